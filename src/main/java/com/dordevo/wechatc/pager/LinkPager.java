/*
 * Shows a list of saved link entries inside LinkActivity and lets the user send or delete one.
 * Entries are fetched in one of two ways: by category id through the shared OkHttp client, or by a
 * fixed type=1 query through NetWorkRequestUtils. Both paths parse the reply with Gson into
 * knowledgeLibBeen and then signal completion on the LoadingLayout, whose status listener builds
 * the adapter and attaches the tap and long-press handlers. A tap confirms and returns the chosen
 * entry to the activity's caller as a result. A long-press confirms a delete POST followed by a
 * forced reload, and the id field decides which fetch path that reload and any retry use.
 */
package com.dordevo.wechatc.pager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.LinkActivity;
import com.dordevo.wechatc.adapter.LinkBaseAdapter;
import com.dordevo.wechatc.bean.CommonBean;
import com.dordevo.wechatc.bean.KnowledgeLibBean;
import com.dordevo.wechatc.bean.KnowledgeLibListBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.MsgBean;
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

public class LinkPager extends KnowladgeBasePager{

    private final TextView tv_link;
    private final LoadingLayout loading_layout;
    private MFooterListView lv_link;
    private LinkActivity activity;
    /**
     * -1 means no category fetch has run yet. loadData(int, boolean) stores the category here, and
     * the retry and post-delete reload use it to choose between the category fetch and the type=1
     * fetch.
     */
    private int id = -1;
    /**
     * Null until the first successful parse, then replaced by each later parse. It is the list the
     * current adapter shows and that every click handler indexes by position, and once it is
     * non-null loadData stops refetching.
     */
    private ArrayList<KnowledgeLibBean> knowledgeLibBeen;
    /**
     * Written by the long-press handler and read by the dialog listener, because the dialog's
     * OnClickListener receives only the pressed button, not the row.
     */
    private int lastLongClickPosition;

    /**
     * Inflates the pager layout and registers the LoadingLayout listener; the list view is looked
     * up again in loadCompleted before each use.
     */
    public LinkPager(LinkActivity activity) {
        this.activity = activity;
        view = View.inflate(activity, R.layout.activity_link_pager, null);
        loading_layout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        lv_link = (MFooterListView)view.findViewById(R.id.lv_link);
        tv_link = (TextView) view.findViewById(R.id.tv_link);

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
     * to 0, and the reload after a delete already holds a list.
     */
    private void loadData(int id, boolean retry) {

        // Returns early once a list has been parsed, or while LoadingLayout reports status 0, so
        // repeated calls don't refetch.
        if (!retry && (knowledgeLibBeen != null || loading_layout.getLoadStatus() == 0)) {
            return; // 不用执行从服务器获取标题数据
        }

        // Stored before the request so that a failed fetch can be retried for the same category.
        this.id = id;

        //loading布局显示
        loading_layout.loadStart();

        // GET by category id; the access token comes from shared preferences and is an empty
        // string when none is stored.
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + "GetWeiChart/getknowledge?ad_categories_id=" + id + "&access_token=" + SPUtils.getString("access_token", ""))
                .get()
                .build();
        // enqueue runs the request asynchronously, so both callbacks below run on OkHttp's
        // background thread rather than the caller's.
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call,e);

                loading_layout.loadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);

                // Any status other than NetUtils.CODE_OK counts as a failure, and the body is not
                // read.
                if (response.code() == NetUtils.CODE_OK){

                    //json
                    String json = response.body().string();
                    Utils.LogE(json);

                    //解析json
                    KnowledgeLibListBean knowledgeLibListBean = GsonUtils.gson.fromJson(json, KnowledgeLibListBean.class);
                    // values replaces the whole list; loadCompleted calls size() on it, so a
                    // parsed reply must carry a values array.
                    knowledgeLibBeen = knowledgeLibListBean.values;

                    //loading布局完成
                    loading_layout.loadCompleted();

                }else{

                    // Closing the unread response releases its connection before the failure is
                    // reported.
                    response.close();
                    loading_layout.loadFailed();
                }
            }
        });

    }

    /**
     * 重载loadData方法
     */
    public void loadData(boolean isRequest) {

        // isRequest true forces the fetch. This path never sets id, so a retry comes back to
        // type=1 only while id is still -1.
        if (!isRequest && (knowledgeLibBeen != null || loading_layout.getLoadStatus() == 0)) {
            return; // 不用执行从服务器获取标题数据
        }

        //loading布局显示
        loading_layout.loadStart();

        // Only the relative path with type=1 is given here; the helper supplies the rest of the
        // request, and failure's int argument is not used.
        NetWorkRequestUtils.commonGET("knowledge?type=1", new NetWorkRequestUtils.RequestCallBack() {
            @Override
            public void setCall(Call call) {

            }

            @Override
            public void setData(String result) {
                //result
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
     * Reacts to LoadingLayout status changes; only completion and retry do any work.
     */
    private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {
        @Override
        public void loadCompleted() {

            //隐藏这个提示TextView
            if (knowledgeLibBeen.size() > 0){
                // The empty-state text is hidden when the list has entries and shown when it is
                // empty.
                tv_link.setVisibility(View.GONE);
            } else {
                tv_link.setVisibility(View.VISIBLE);
            }

            //listview设置适配器
            lv_link = (MFooterListView)view.findViewById(R.id.lv_link);
            // A new adapter is built on every completion, so a reload after a delete shows the
            // freshly parsed list.
            lv_link.setAdapter(new LinkBaseAdapter(activity, knowledgeLibBeen));

            //item设置监听
            lv_link.setOnItemClickListener(new MOnItemClickListener());

            //长按
            lv_link.setOnItemLongClickListener(new MOnItemLongClickListener());

        }

        @Override
        public void loadStart() {

        }

        @Override
        public void loadAgain() {

            // An id of -1 sends the retry to the type=1 list. true skips the cache check, which
            // the status LoadingLayout has already set to 0 would trip.
            if (id != -1){
                loadData(id, true);
            }else{
                loadData(true);
            }

        }

        @Override
        public void loadFailed() {

        }
    }

    /**
     * 给listview item设置监听
     */
    private class MOnItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Asks for confirmation before sending. The entry is read by position from the list
         * current at tap time and captured for the dialog's button.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            //得到当前点击模板
            final KnowledgeLibBean knowledgeLibBean = knowledgeLibBeen.get(position);

            //弹出确认发送dialog
            new AlertDialog.Builder(activity)
                    .setTitle("发送链接")
                    .setMessage("<"+ knowledgeLibBean.ad_knowledge_title + ">")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            //点击确定发送按钮

                            //msgBean
                            MsgBean msgBean = new MsgBean();
                            // Seconds, not milliseconds: 5,999 ms becomes 5 through integer
                            // division.
                            msgBean.ad_chatting_time = System.currentTimeMillis()/1000L;
                            msgBean.ad_chatting_sate = 6;// 转发链接
                            msgBean.ad_chatting_issend = 1;
                            // Content wrapped as a(...)[...]: content x with title T gives
                            // a(x)[T].
                            msgBean.ad_chatting_content = "a(" + knowledgeLibBean.ad_knowledge_content + ")" + "[" + knowledgeLibBean.ad_knowledge_title + "]";

                            // Title, image, content and description are joined in that order with
                            // '|' between them, giving four fields and three separators.
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(knowledgeLibBean.ad_knowledge_title).append("|");
                            stringBuilder.append(knowledgeLibBean.ad_knowledge_image).append("|");
                            stringBuilder.append(knowledgeLibBean.ad_knowledge_content).append("|");
                            stringBuilder.append(knowledgeLibBean.ad_knowledge_description);

                            //将拼接的链接信息和msgBean作为结果返回
                            Intent intent = new Intent();
                            intent.putExtra("link", stringBuilder.toString());
                            intent.putExtra("msgBean", msgBean);
                            // Hands both extras to whoever started the activity for a result, then
                            // closes it. Choosing cancel leaves the activity open with no result
                            // set.
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    })
                    .create()
                    .show();

        }
    }

    /**
     * listview 长按监听
     */
    private class MOnItemLongClickListener implements AdapterView.OnItemLongClickListener{
        /**
         * Only records the row and asks for confirmation; the delete itself runs in
         * MDialogOnClickListener.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

            //记录position
            lastLongClickPosition = position;

            //当前长按的KnowledgeBean
            KnowledgeLibBean knowledgeLibBean = knowledgeLibBeen.get(position);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // One listener serves both buttons and branches on which.
            MDialogOnClickListener listener = new MDialogOnClickListener();
            AlertDialog dialog = builder.setTitle("删除收藏")
                    .setMessage("<" + knowledgeLibBean.ad_knowledge_title + ">")
                    .setNegativeButton("取消", listener)
                    .setPositiveButton("删除", listener)
                    .create();
            dialog.show();

            // Returning true consumes the long-press so the normal item click does not also fire.
            return true;
        }
    }

    /**
     * dialogOnClickListener
     */
    private class MDialogOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Looked up for either button, but used only when Delete was pressed.
            KnowledgeLibBean knowledgeLibBean = knowledgeLibBeen.get(lastLongClickPosition);
            if (which == DialogInterface.BUTTON_POSITIVE){//点击了删除按钮

                // Delete POST with an empty body; the entry id travels in the query string.
                NetWorkRequestUtils.commonPOST("knowledge/delknowledge?ad_knowledge_id=" + knowledgeLibBean.ad_knowledge_id, "", "删除失败", new NetWorkRequestUtils.RequestCommonBeanCallBack() {
                    @Override
                    public void setCall(Call call) {

                    }

                    @Override
                    public void setData(CommonBean bean) {

                        // Success triggers a full refetch rather than a local removal, so the list
                        // matches the server's.
                        if (bean.succeed){ //删除成功,重新加载数据

                            // Reloads the shown list, bypassing the cache guard, so the deleted
                            // item disappears.
                            if (id != -1) loadData(id, true); else loadData(true);

                        }else{ //删除失败
                            // When the server refuses the delete, its values text is shown as the
                            // toast.
                            ToastUtils.showShort(activity, bean.values);
                        }

                    }

                    @Override
                    public void failure(int t) {

                        // A request failure shows a fixed message and leaves the list as it is.
                        ToastUtils.showShort(activity, "删除失败");

                    }

                });

            }

        }
    }
}
