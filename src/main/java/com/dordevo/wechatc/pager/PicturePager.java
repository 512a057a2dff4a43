/*
 * Shows saved pictures inside PictureActivity, loaded either by category id through the shared
 * OkHttp client or by a fixed type=0 query through NetWorkRequestUtils. Both replies are parsed
 * with Gson into knowledgeLibBeen. On completion, the status listener rebuilds the adapter and
 * attaches tap and long-press handlers. A tap opens PictureLargeActivity for that row and records
 * the position, which getLastClickPosition and getLastClickBean then expose. A long-press confirms
 * a delete POST, and on success the activity drops the bean from its checked list and the list is
 * refetched on the UI thread.
 */
package com.dordevo.wechatc.pager;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.PictureActivity;
import com.dordevo.wechatc.activity.PictureLargeActivity;
import com.dordevo.wechatc.adapter.PictureBaseAdapter;
import com.dordevo.wechatc.bean.CommonBean;
import com.dordevo.wechatc.bean.KnowledgeLibBean;
import com.dordevo.wechatc.bean.KnowledgeLibListBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.dordevo.wechatc.widget.MFooterListView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class PicturePager extends KnowladgeBasePager {
    private final TextView tv_picture;
    private final LoadingLayout loading_layout;
    private MFooterListView lv_picture;
    private PictureActivity activity;
    private ArrayList<KnowledgeLibBean> knowledgeLibBeen;
    /**
     * -1 until a category fetch runs; retries and post-delete reloads use it to pick the category
     * path over the type=0 path.
     */
    private int groupId = -1;
    /**
     * Set only by taps and starts at 0, so before any tap getLastClickBean returns the first
     * entry.
     */
    private int lastClickPosition;
    /**
     * Shared between the long-press handler and the dialog listener, which receives only the
     * pressed button.
     */
    private int lastLongClickPosition;
    /**
     * Replaced on every completed load, so it always refers to the adapter currently set on the
     * list.
     */
    private PictureBaseAdapter pictureBaseAdapter;

    /**
     * The empty-state text and LoadingLayout are found once here; the list view is looked up in
     * loadCompleted instead.
     */
    public PicturePager(PictureActivity activity) {
        this.activity = activity;
        view = View.inflate(activity, R.layout.activity_picture_pager, null);

        loading_layout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        tv_picture = (TextView) view.findViewById(R.id.tv_picture);
        //给LoadingLayout设置监听
        loading_layout.setOnLoadStatusListener(new MOnLoadStatusListener());
    }

    @Override
    public View getView() {

        return view;
    }

    @Override
    public void loadData(int id) {
        loadData(id, false);
    }

    /**
     * retry skips the early return: loadAgain runs after LoadingLayout has already set the status
     * to 0, so the guard would always stop it.
     */
    private void loadData(int id, boolean retry) {
        // After the first parse, only a retry or a post-delete reload gets past this check to the
        // network.
        if (!retry && (knowledgeLibBeen != null || loading_layout.getLoadStatus() == 0)) {
            return; // 不用执行从服务器获取标题数据
        }

        // Remembered before the call so loadAgain can retry the same category.
        this.groupId = id;

        //loading布局显示
        loading_layout.loadStart();

        // Category query with the stored access token, or an empty string when none is saved.
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + "GetWeiChart/getknowledge?ad_categories_id=" + id + "&access_token=" + SPUtils.getString("access_token", ""))
                .get()
                .build();
        // enqueue is asynchronous, so both callbacks run on OkHttp's background thread.
        NetUtils.client.newCall(request).enqueue(new MCallBack() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);

                loading_layout.loadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);

                // Any code other than NetUtils.CODE_OK is reported as a failure without parsing.
                if (response.code() == NetUtils.CODE_OK) {

                    //json
                    String json = response.body().string();
                    Utils.LogE(json);

                    //解析json
                    KnowledgeLibListBean knowledgeLibListBean = GsonUtils.gson.fromJson(json, KnowledgeLibListBean.class);
                    knowledgeLibBeen = knowledgeLibListBean.values;

                    //loading布局完成
                    loading_layout.loadCompleted();

                } else {

                    // Closing the body also closes the response, releasing the connection.
                    response.body().close();
                    loading_layout.loadFailed();
                }
            }
        });
    }

    /**
     * 重载loadData方法
     */
    public void loadData(boolean isRequest) {

        // isRequest true bypasses the cache check. groupId is left unchanged here, so loadAgain
        // returns to type=0 only while groupId is still -1.
        if (!isRequest && (knowledgeLibBeen != null || loading_layout.getLoadStatus() == 0)) {
            return; // 不用执行从服务器获取标题数据
        }

        //loading布局显示
        loading_layout.loadStart();

        // type=0 selects the picture list; the helper builds the rest of the request.
        NetWorkRequestUtils.commonGET("knowledge?type=0", new NetWorkRequestUtils.RequestCallBack() {
            @Override
            public void setCall(Call call) {

            }

            @Override
            public void setData(String result) {
                Utils.LogE(result);

                //解析json
                KnowledgeLibListBean knowledgeLibListBean = GsonUtils.gson.fromJson(result, KnowledgeLibListBean.class);
                knowledgeLibBeen = knowledgeLibListBean.values;

                //loading布局完成
                loading_layout.loadCompleted();

            }

            @Override
            public void failure(int t) {

                //loading布局失败
                loading_layout.loadFailed();
            }
        });

    }

    /**
     * 获取listview点击位置
     */
    public int getLastClickPosition() {
        return lastClickPosition;
    }

    /**
     * 获取最后一个点击的Bean
     */
    public KnowledgeLibBean getLastClickBean(){

        // Indexes the current list with the last tapped position. After a reload that position
        // refers to the new list, and the call throws if the list is null or has no entry at that
        // position.
        return knowledgeLibBeen.get(lastClickPosition);
    }

    /**
     * 加载监听
     */
    private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {
        @Override
        public void loadCompleted() {

            //隐藏这个提示TextView
            if (knowledgeLibBeen.size() > 0) {

                tv_picture.setVisibility(View.GONE);
            } else {

                tv_picture.setVisibility(View.VISIBLE);
            }

            //listview设置适配器
            lv_picture = (MFooterListView) view.findViewById(R.id.lv_picture);
            // A fresh adapter on each completion, built over the list just parsed.
            pictureBaseAdapter = new PictureBaseAdapter(activity, knowledgeLibBeen);
            lv_picture.setAdapter(pictureBaseAdapter);

            //item设置监听
            lv_picture.setOnItemClickListener(new MOnItemClickListener());

            //长按
            lv_picture.setOnItemLongClickListener(new MOnItemLongClickListener());
        }

        @Override
        public void loadStart() {

        }

        @Override
        public void loadAgain() {

            // Retries the fetch that produced the list: the category path when groupId is set,
            // otherwise type=0, with true forcing it past the check.
            if (groupId != -1) {

                loadData(groupId, true);
            } else {

                loadData(true);
            }
        }

        @Override
        public void loadFailed() {

        }
    }

    /**
     * listview 长按监听
     */
    private class MOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        /**
         * Only records the row and asks for confirmation; the delete runs in
         * MDialogOnClickListener.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

            //记录position
            lastLongClickPosition = position;

            //当前长按的KnowledgeBean
            KnowledgeLibBean knowledgeLibBean = knowledgeLibBeen.get(position);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            MDialogOnClickListener listener = new MDialogOnClickListener();
            AlertDialog dialog = builder.setTitle("删除收藏")
                    .setMessage("<" + knowledgeLibBean.ad_knowledge_title + ">")
                    .setNegativeButton("取消", listener)
                    .setPositiveButton("删除", listener)
                    .create();
            dialog.show();

            // Returning true consumes the long-press so the item click does not fire as well.
            return true;
        }
    }


    /**
     * dialogOnClickListener
     */
    private class MDialogOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Declared final so the Runnable below can use it. It is looked up for either button
            // but used only for Delete.
            final KnowledgeLibBean knowledgeLibBean = knowledgeLibBeen.get(lastLongClickPosition);
            if (which == DialogInterface.BUTTON_POSITIVE) {//点击了删除按钮

                // Delete POST with an empty body; the entry id goes in the query string.
                NetWorkRequestUtils.commonPOST("knowledge/delknowledge?ad_knowledge_id=" + knowledgeLibBean.ad_knowledge_id, "", "删除失败", new NetWorkRequestUtils.RequestCommonBeanCallBack() {
                    @Override
                    public void setCall(Call call) {

                    }

                    @Override
                    public void setData(CommonBean bean) {

                        if (bean.succeed) { //删除成功,重新加载数据

                            // runOnUiThread runs the removal and reload on the main thread
                            // whatever thread setData is called on. The bean leaves the activity's
                            // checked list before the refetch, so a deleted picture does not stay
                            // selected.
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    //删除checkList中对应Bean
                                    activity.removeCheckedBean(knowledgeLibBean);

                                    // Forced reload through whichever path produced the list.
                                    if (groupId != -1) loadData(groupId, true); else loadData(true);
                                }
                            });


                        } else { //删除失败
                            // When the server refuses the delete, its values text is shown as the
                            // toast.
                            ToastUtils.showShort(activity, bean.values);
                        }

                    }

                    @Override
                    public void failure(int t) {

                        // A request failure shows a fixed message and does not reload.
                        ToastUtils.showShort(activity, "删除失败");

                    }

                });

            }

        }
    }


    /**
     * 给listview item设置监听
     */
    private class MOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            //执行大图Activity
            PictureBaseAdapter.ViewHolder tag = (PictureBaseAdapter.ViewHolder)view.getTag();
            // The row's ViewHolder tag supplies the image view passed to the large view along with
            // the entry's content string. The cast throws if the tag is not that holder type.
            PictureLargeActivity.launch(activity, tag.iv_picture_item, knowledgeLibBeen.get(position).ad_knowledge_content);

            //记录lastClickPosition
            lastClickPosition = position;
        }
    }
}
