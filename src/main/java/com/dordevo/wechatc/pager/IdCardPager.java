/*
 * Lists card entries for one knowledge category and lets the user pick one to send back to
 * IdCardActivity. loadData fetches the category, and the LoadingLayout callbacks go to
 * MOnLoadStatusListener. That listener binds the list on completion and repeats the fetch for the
 * stored id on retry. Choosing an entry and confirming puts a MsgBean and the entry title into the
 * result intent and finishes the activity, so the caller gets them in its result callback.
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
import com.dordevo.wechatc.activity.IdCardActivity;
import com.dordevo.wechatc.adapter.IdCardBaseAdapter;
import com.dordevo.wechatc.bean.KnowledgeLibBean;
import com.dordevo.wechatc.bean.KnowledgeLibListBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.dordevo.wechatc.widget.MFooterListView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class IdCardPager extends KnowladgeBasePager {

    private final TextView tv_id_card;
    private ArrayList<KnowledgeLibBean> knowledgeLibBeen;
    private MFooterListView lv_id_card;
    private Activity activity;
    private final LoadingLayout loading_layout;
    /**
     * Category id of the last fetch that passed the guard; loadAgain reloads it with the guard
     * skipped.
     */
    private int id;

    public IdCardPager(IdCardActivity activity) {
        this.activity = activity;
        view = View.inflate(activity, R.layout.activity_id_card_pager, null);
        loading_layout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        lv_id_card = (MFooterListView) view.findViewById(R.id.lv_id_card);
        tv_id_card = (TextView) view.findViewById(R.id.tv_id_card);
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
        // Parsed as retry || (no list && status != 0), so once a list is held only a retry fetches
        // again.
        if (retry || knowledgeLibBeen == null && loading_layout.getLoadStatus() != 0) {
            this.id = id;
            loading_layout.loadStart();
            // Same GET as the document list: the category id and the stored access token ("" if
            // none) as query parameters.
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
                    if (response.code() == NetUtils.CODE_OK) {
                        String result = response.body().string();
                        Utils.LogE(result);
                        KnowledgeLibListBean knowledgeLibListBean = GsonUtils.gson.fromJson(result, KnowledgeLibListBean.class);
                        knowledgeLibBeen = knowledgeLibListBean.values;
                        // An empty result completes too, so the empty hint shows.
                        loading_layout.loadCompleted();
                    } else {
                        // Closed here because only the success branch reads, and so closes, the
                        // body.
                        response.close();
                        loading_layout.loadFailed();
                    }
                }
            });

        }
    }

    private class MOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            KnowledgeLibBean knowledgeLibBean = knowledgeLibBeen.get(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Cancel has a null listener, so it only closes the dialog; only Send builds the
            // result.
            builder.setTitle("发送名片").setMessage("<" + knowledgeLibBean.ad_knowledge_title + ">").setNegativeButton("取消", null)
                    .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MsgBean msgBean = new MsgBean();
                            // Seconds, not milliseconds: 12,345,678 ms becomes 12,345 by integer
                            // division.
                            msgBean.ad_chatting_time = (System.currentTimeMillis() / 1000L);
                            msgBean.ad_chatting_sate = 8;
                            msgBean.ad_chatting_issend = 1;
                            // The card description is wrapped as MP[...], so a description x gives
                            // the content MP[x].
                            msgBean.ad_chatting_content = "MP[" + knowledgeLibBean.ad_knowledge_description + "]";
                            Intent intent = new Intent();
                            intent.putExtra("wechatId", knowledgeLibBean.ad_knowledge_title);
                            // putExtra here takes a Serializable or Parcelable, so MsgBean must be
                            // one of them to travel in the intent.
                            intent.putExtra("msgBean", msgBean);
                            // RESULT_OK plus finish hands the intent to whoever started the
                            // activity for a result, with the entry title under wechatId.
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    }).create().show();
        }
    }

    private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {
        @Override
        public void loadStart() {
        }

        @Override
        public void loadCompleted() {
            // The empty hint stays visible for an empty list and is hidden only when rows arrived.
            if (knowledgeLibBeen.size() > 0) {
                tv_id_card.setVisibility(View.GONE);
            }
            // Each completion sets a new IdCardBaseAdapter over the freshly fetched list,
            // replacing any earlier one.
            lv_id_card = (MFooterListView) view.findViewById(R.id.lv_id_card);
            lv_id_card.setAdapter(new IdCardBaseAdapter(activity, knowledgeLibBeen));
            lv_id_card.setOnItemClickListener(new MOnItemClickListener());
        }

        @Override
        public void loadFailed() {
        }

        @Override
        public void loadAgain() {
            loadData(id, true);
        }
    }
}
