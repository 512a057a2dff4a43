/*
 * Shows knowledge categories as pages of an indicator layout, with a fixed first page titled
 * "个人收藏". loadClass fetches the category list, drops the first entry named "位置", builds the title
 * and pager arrays, and sends message 0 to the handler, which sets up mIndicatorLayout on the main
 * thread. Pages are created on first request in getPageView and loaded in onPageSelected: page 0
 * calls loadData(false), and page i loads classList entry i-1. The back button finishes with
 * RESULT_CANCELED.
 */
package com.dordevo.wechatc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.KnowledgeClassListBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.pager.LinkPager;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.widget.MIndicatorLayout;

import java.util.ArrayList;

import okhttp3.Call;

public class LinkActivity extends BaseBaseActivity implements View.OnClickListener {

    /**
     * Page i shows entry i-1, because page 0 is the fixed favourites page.
     */
    private ArrayList<KnowledgeClassListBean.KnowledgeClassBean> classList;
    private MIndicatorLayout mIndicatorLayout;
    private String[] className;
    /**
     * One slot per title, filled on first request by getPageView.
     */
    private LinkPager[] linkPagers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        mIndicatorLayout = findViewById(R.id.indicator_link);
        findViewById(R.id.iv_link_back).setOnClickListener(this);
        loadClass();
    }

    private void loadClass() {
        NetWorkRequestUtils.getKnowledgeChannel(1, new NetWorkRequestUtils.RequestCallBack() {
            @Override
            public void setCall(Call call) {

            }

            @Override
            public void setData(String msg) {
                KnowledgeClassListBean bean;
                try {
                    bean = GsonUtils.gson.fromJson(msg, KnowledgeClassListBean.class);
                } catch (Exception e) {
                    bean = null;
                }
                // A parse failure or null result gives an empty title array, which the handler
                // turns into a "暂无数据" toast.
                if (bean == null) {
                    className = new String[0];
                    handler.sendEmptyMessage(0);
                    return;
                }
                classList = bean.getValues();

                // Only the first match is removed, and the break is needed because continuing a
                // for-each after remove would throw.
                for (KnowledgeClassListBean.KnowledgeClassBean classBean : classList) {
                    if (TextUtils.equals(classBean.getAd_knowledge_name(), "位置")) {
                        classList.remove(classBean);
                        break;
                    }
                }

                // Example: 3 categories left after removal give 4 titles: "个人收藏" at 0 and the
                // category names at 1 to 3.
                className = new String[classList.size() + 1];
                className[0] = "个人收藏";
                linkPagers = new LinkPager[className.length];
                for (int i = 1; i < className.length; i++) {
                    className[i] = classList.get(i - 1).getAd_knowledge_name();
                }

                handler.sendEmptyMessage(0);
            }

            @Override
            public void failure(int code) {

            }
        });
    }

    /**
     * Created with the activity on the main thread, so its messages run there even when setData is
     * called from another thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (className.length <= 0) {
                        ToastUtils.showShort(mContext, "暂无数据");
                    } else {
                        mIndicatorLayout.initConfig(className, new MOnPageChangeListener());
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_link_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_link;
    }

    private class MOnPageChangeListener implements MIndicatorLayout.OnPageChangeListener {
        @Override
        public View getPageView(int position) {
            Utils.LogE("testPage", position);
            LinkPager pager = linkPagers[position];
            if (pager == null) {
                pager = new LinkPager(LinkActivity.this);
                linkPagers[position] = pager;
            }
            return pager.getView();
        }

        @Override
        public void onPageSelected(int position) {
            LinkPager pager = linkPagers[position];
            // Only pages already created by getPageView are loaded.
            if (pager != null) {
                if (position == 0) {
                    pager.loadData(false);
                } else {
                    pager.loadData(classList.get(position - 1).getAd_categories_id());
                }
            }
            Utils.LogE("testSelected");
        }
    }
}
