/*
 * Shows a list of knowledge-library documents inside DocumentActivity and lets the user open or
 * delete an entry. The list comes either from one category id or from the general type=0 endpoint.
 * Each fetch calls loadStart on the LoadingLayout, then loadCompleted or loadFailed. The layout's
 * status callbacks go to MOnLoadStatusListener, which binds the list on completion and repeats the
 * last kind of fetch on retry. groupId records which kind of fetch filled knowledgeLibBeen, with
 * -1 meaning the general one, so deletes and retries reload from the same source.
 */
package com.dordevo.wechatc.pager;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.DocumentActivity;
import com.dordevo.wechatc.activity.DownloadFile2Activity;
import com.dordevo.wechatc.adapter.DocumentBaseAdapter;
import com.dordevo.wechatc.bean.CommonBean;
import com.dordevo.wechatc.bean.KnowledgeLibBean;
import com.dordevo.wechatc.bean.KnowledgeLibListBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.ShareSomethingBean;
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

/**
 * Pager listing knowledge-library documents. The list is fetched at most once per pager, unless a
 * retry or loadData(true) forces a reload.
 */
public class DocumentPager extends KnowladgeBasePager {

    private final TextView tv_document;
    /**
     * Null until the first successful fetch. The null check in both loadData guards stops a filled
     * list from being fetched again, and every click handler indexes into this list by position.
     */
    private ArrayList<KnowledgeLibBean> knowledgeLibBeen;
    private MFooterListView lv_document;
    private DocumentActivity activity;
    private final LoadingLayout loading_layout;
    private DocumentBaseAdapter documentBaseAdapter;
    /**
     * Set only by item clicks. getLastClickBean reads it against the current list, so it is 0
     * until the first click.
     */
    private int lastClickPosition;
    /**
     * Carries the long-pressed position from the long-click listener to the dialog button
     * listener, which only receives the button that was pressed.
     */
    private int lastLongClickPosition;
    /**
     * Category id of the last per-category fetch, or -1 after loadData(boolean). loadAgain and the
     * delete path branch on it to repeat the same request.
     */
    private int groupId;

    public DocumentPager(DocumentActivity activity) {
        this.activity = activity;
        view = View.inflate(activity, R.layout.activity_document_pager, null);
        loading_layout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        tv_document = (TextView) view.findViewById(R.id.tv_document);
        // Registers the listener that reacts to this layout's load states; the list view is bound
        // there, not here.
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
     * retry skips the guard: loadAgain runs after LoadingLayout has already set the status to 0.
     */
    private void loadData(int id, boolean retry) {
        // && binds tighter than ||, so this reads retry || (no list yet && status != 0). A forced
        // load always runs; otherwise only a pager with no list and a status other than 0 fetches.
        if (retry || knowledgeLibBeen == null && loading_layout.getLoadStatus() != 0) {
            groupId = id;
            loading_layout.loadStart();
            // The category id and the stored access token ("" when none is saved) go in as query
            // parameters on a plain GET.
            Request build = new Request.Builder().url(Urls.LOCAL_URL + "GetWeiChart/getknowledge?ad_categories_id=" + id + "&access_token=" + SPUtils.getString("access_token", "")).get().build();

            NetUtils.client.newCall(build).enqueue(new MCallBack() {

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    loading_layout.loadFailed();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // Only CODE_OK is parsed. body().string() reads the whole body and closes it,
                    // while the other branch closes the response itself before reporting failure.
                    if (response.code() == NetUtils.CODE_OK) {
                        String result = response.body().string();
                        Utils.LogE(result);
                        KnowledgeLibListBean knowledgeLibListBean = GsonUtils.gson.fromJson(result, KnowledgeLibListBean.class);
                        // The list is replaced wholesale, not merged, so a reload after a delete
                        // shows the server's current set.
                        knowledgeLibBeen = knowledgeLibListBean.values;
                        loading_layout.loadCompleted();
                    } else {
                        response.close();
                        loading_layout.loadFailed();
                    }
                }
            });

        }
    }

    /**
     * Fetches the general list from the type=0 endpoint instead of a category. deleteOrCollect
     * plays the same role as retry, forcing a reload past the guard.
     */
    public void loadData(boolean deleteOrCollect) {
        if (deleteOrCollect || knowledgeLibBeen == null && loading_layout.getLoadStatus() != 0) {
            // -1 tells loadAgain and the delete path to come back here rather than to the
            // per-category request.
            groupId = -1;
            loading_layout.loadStart();
            NetWorkRequestUtils.commonGET("knowledge?type=0", new NetWorkRequestUtils.RequestCallBack() {
                @Override
                public void setData(String result) {
                    Utils.LogE(result);
                    KnowledgeLibListBean knowledgeLibListBean = GsonUtils.gson.fromJson(result, KnowledgeLibListBean.class);
                    knowledgeLibBeen = knowledgeLibListBean.values;
                    loading_layout.loadCompleted();
                }

                @Override
                public void failure(int msgFailure) {
                    loading_layout.loadFailed();
                }

                @Override
                public void setCall(Call call) {
                }
            });
        }
    }

    public int getLastClickPosition() {
        return lastClickPosition;
    }

    public KnowledgeLibBean getLastClickBean() {
        // Reads the current list at the last clicked position, so it needs a loaded list. After a
        // reload it returns whatever now sits at that index.
        return knowledgeLibBeen.get(lastClickPosition);
    }

    private class MOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Saved before the dialog opens because MDialogOnClickListener looks the bean up again
            // from this field.
            lastLongClickPosition = position;
            final KnowledgeLibBean knowledgeLibBean = knowledgeLibBeen.get(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            MDialogOnClickListener mDialogOnClickListener = new MDialogOnClickListener();
            builder.setTitle("删除收藏").setMessage("<" + knowledgeLibBean.ad_knowledge_title + ">").setNegativeButton("取消", mDialogOnClickListener).setPositiveButton("删除", mDialogOnClickListener).create().show();
            // Returning true consumes the long press, so the ordinary item click does not fire as
            // well.
            return true;
        }
    }

    private class MDialogOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            final KnowledgeLibBean knowledgeLibBean = knowledgeLibBeen.get(lastLongClickPosition);
            // Both buttons share this listener. Only BUTTON_POSITIVE has a case, so Cancel falls
            // through the switch and the dialog simply closes.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    NetWorkRequestUtils.commonPOST("knowledge/delknowledge?ad_knowledge_id=" + knowledgeLibBean.ad_knowledge_id, "", "删除失败", new NetWorkRequestUtils.RequestCommonBeanCallBack() {
                        @Override
                        public void setData(CommonBean commonBean) {
                            // When succeed is false the server refused the delete, and its values
                            // text is shown as the toast.
                            if (commonBean.succeed) {
                                // Removing the bean from the activity and reloading both run on
                                // the UI thread through runOnUiThread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.removeCheckedBean(knowledgeLibBean);
                                        // The shown list is fetched again even though one is
                                        // already held.
                                        if (groupId != -1) loadData(groupId, true); else loadData(true);
                                    }
                                });
                            } else {
                                ToastUtils.showShort(activity, commonBean.values);
                            }
                        }

                        @Override
                        public void failure(int msgFailure) {
                            ToastUtils.showShort(activity, "删除失败");
                        }

                        @Override
                        public void setCall(Call call) {
                        }
                    });
                    break;
            }
        }
    }

    private class MOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            KnowledgeLibBean knowledgeLibBean = knowledgeLibBeen.get(position);
            Intent intent = new Intent(activity, DownloadFile2Activity.class);
            ShareSomethingBean shareSomethingBean = new ShareSomethingBean();
            shareSomethingBean.url = knowledgeLibBean.ad_knowledge_content;
            // The file key is the part of the URL after the last '/', so for .../files/a1b2.pdf it
            // is a1b2.pdf. With no '/', lastIndexOf gives -1, +1 makes it 0, and the whole string
            // is used.
            shareSomethingBean.md5 = knowledgeLibBean.ad_knowledge_content.substring(knowledgeLibBean.ad_knowledge_content.lastIndexOf("/") + 1);
            shareSomethingBean.title = knowledgeLibBean.ad_knowledge_title;
            // The target activity receives the bean as a JSON string under fileInfo, not as a
            // serialized object.
            intent.putExtra("fileInfo", GsonUtils.gson.toJson(shareSomethingBean));
            activity.startActivity(intent);
            lastClickPosition = position;
        }
    }

    private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {
        @Override
        public void loadStart() {
        }

        @Override
        public void loadCompleted() {
            // The empty-state text starts visible and is hidden only when rows arrived; an empty
            // result leaves it showing.
            if (knowledgeLibBeen.size() > 0) {
                tv_document.setVisibility(View.GONE);
            }
            // A fresh adapter is built on every completion, so each reload replaces the previous
            // rows and listeners.
            lv_document = (MFooterListView) view.findViewById(R.id.lv_document);
            documentBaseAdapter = new DocumentBaseAdapter(activity, knowledgeLibBeen);
            lv_document.setAdapter(documentBaseAdapter);
            lv_document.setOnItemClickListener(new MOnItemClickListener());
            lv_document.setOnItemLongClickListener(new MOnItemLongClickListener());

        }

        @Override
        public void loadFailed() {
        }

        @Override
        public void loadAgain() {
            // Repeats whichever fetch filled the list last, forcing it because the status is
            // already 0 at this point.
            if (groupId != -1) {
                loadData(groupId, true);
            } else {
                loadData(true);
            }
        }
    }
}
