/*
 * Lists program entries for ProgramActivity from a single category fetch over the shared OkHttp
 * client, parsed with Gson into knowledgeLibBeen. When loading completes, the status listener
 * builds a ProgramBaseAdapter and a tap handler that passes the chosen entry's title to the
 * activity. groupId records the category so a retry repeats the same request.
 */
package com.dordevo.wechatc.pager;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.ProgramActivity;
import com.dordevo.wechatc.adapter.ProgramBaseAdapter;
import com.dordevo.wechatc.bean.KnowledgeLibBean;
import com.dordevo.wechatc.bean.KnowledgeLibListBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.dordevo.wechatc.widget.MFooterListView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Pager that lists program entries inside ProgramActivity. A tap passes the entry's title to the
 * activity's send dialog. This pager has no delete; only a retry forces a reload.
 */
public class ProgramPager extends KnowladgeBasePager {
    private final TextView tv_program;
    private final LoadingLayout loading_layout;
    private MFooterListView lv_program;
    /**
     * Has no initializer, so it is 0 until loadData runs; loadAgain always retries with this
     * value.
     */
    private int groupId;
    /**
     * Null until a successful parse; once set, later calls to loadData that are not retries return
     * at once.
     */
    private ArrayList<KnowledgeLibBean> knowledgeLibBeen;
    private ProgramBaseAdapter programBaseAdapter;
    private ProgramActivity activity;

    public ProgramPager(ProgramActivity activity) {

        this.activity = activity;
        view = View.inflate(activity, R.layout.activity_program_pager, null);
        loading_layout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        tv_program = (TextView) view.findViewById(R.id.tv_program);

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
        // Apart from a retry, once a list has been parsed this pager never refetches it.
        if (!retry && (knowledgeLibBeen != null || loading_layout.getLoadStatus() == 0)) {
            return; // 不用执行从服务器获取标题数据
        }

        // Saved before the request so that a retry reuses it.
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
                super.onFailure(call,e);

                loading_layout.loadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);

                // Non-OK codes close the response unread and report failure; unlike the other
                // pagers, the OK body is not logged here.
                if (response.code() == NetUtils.CODE_OK){

                    //json
                    String json = response.body().string();

                    //解析json
                    KnowledgeLibListBean knowledgeLibListBean = GsonUtils.gson.fromJson(json, KnowledgeLibListBean.class);
                    // Must be non-null, because loadCompleted calls size() on it.
                    knowledgeLibBeen = knowledgeLibListBean.values;

                    //loading布局完成
                    loading_layout.loadCompleted();

                }else{

                    response.close();
                    loading_layout.loadFailed();
                }
            }
        });
    }


    /**
     * 加载监听
     */
    private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {
        @Override
        public void loadCompleted() {

            //隐藏这个提示TextView
            if (knowledgeLibBeen.size() > 0){
                // Only hides the empty-state text. Nothing here makes it visible again, so an
                // empty result keeps whatever visibility the layout gave it.
                tv_program.setVisibility(View.GONE);
            }

            //listview设置适配器
            lv_program = (MFooterListView)view.findViewById(R.id.lv_program);
            // A new adapter is built on each completion over the list just parsed.
            programBaseAdapter = new ProgramBaseAdapter(activity, knowledgeLibBeen);
            lv_program.setAdapter(programBaseAdapter);

            //item设置监听
            lv_program.setOnItemClickListener(new MOnItemClickListener());

        }

        @Override
        public void loadStart() {

        }

        @Override
        public void loadAgain() {

                // There is no type-based fallback: a retry always goes by category id and is
                // forced past the cache check.
                loadData(groupId, true);
        }

        @Override
        public void loadFailed() {

        }
    }

    /**
     * 给listview item设置监听
     */
    private class MOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Read from the list current at tap time; only its title reaches the activity.
            KnowledgeLibBean knowledgeLibBean = knowledgeLibBeen.get(position);

            activity.sendProgramDialog(knowledgeLibBean.ad_knowledge_title);

        }
    }
}
