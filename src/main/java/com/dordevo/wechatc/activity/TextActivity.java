/*
 * Loads the knowledge categories for channel 2 and builds a tabbed indicator. The first tab is
 * fixed personal favorites, followed by one tab per category. The network callback fills className
 * and sizes textPagers, then posts message 0 to the Handler, which configures the indicator.
 * Pagers are created lazily when the indicator asks for a page view, and they load data when their
 * tab is selected.
 */
package com.dordevo.wechatc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.KnowledgeClassListBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.pager.TextPager;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.widget.MIndicatorLayout;

import java.util.ArrayList;

import okhttp3.Call;

public class TextActivity extends BaseBaseActivity implements View.OnClickListener {
    private MIndicatorLayout mIndicatorLayout;
    private String[] className;
    private TextPager[] textPagers;
    private ArrayList<KnowledgeClassListBean.KnowledgeClassBean> classList;
    /**
     * Created without a Looper, this Handler binds to the thread that constructs the activity (the
     * main thread), so indicator setup runs there whatever thread the network callback uses.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // className has at least the favorites slot after a successful parse. It is
                    // empty only on the parse-failure path, which leads to the "no data" toast
                    // instead of tabs.
                    if (className.length > 0) {
                        mIndicatorLayout.initConfig(className, new MOnPageChangeListener());
                    } else {
                        ToastUtils.showShort(mContext, "暂无数据");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        mIndicatorLayout = (MIndicatorLayout) findViewById(R.id.indicator_text);
        findViewById(R.id.iv_text_back).setOnClickListener(this);

        loadKnowledgeChannel();
    }

    private void loadKnowledgeChannel() {
        NetWorkRequestUtils.getKnowledgeChannel(2, new NetWorkRequestUtils.RequestCallBack() {
            @Override
            public void setData(String data) {
                KnowledgeClassListBean classListBean;
                try {
                    classListBean = GsonUtils.gson.fromJson(data, KnowledgeClassListBean.class);
                } catch (Exception e) {
                    // If parsing fails, className is left empty and the message is still sent, so
                    // the user is told that there is no data.
                    className = new String[0];
                    handler.sendEmptyMessage(0);
                    return;
                }
                classList = classListBean.getValues();
                // One extra slot for favorites: 3 categories give 4 tabs, and tab i (i ≥ 1) maps
                // to classList.get(i - 1).
                className = new String[classList.size() + 1];
                className[0] = "个人收藏";
                for (int i = 1; i < className.length; i++) {
                    className[i] = classList.get(i - 1).getAd_knowledge_name();
                }
                // Same length as className. Entries stay null until getPageView creates them.
                textPagers = new TextPager[className.length];
                handler.sendEmptyMessage(0);
            }

            @Override
            public void failure(int code) {

            }

            @Override
            public void setCall(Call call) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_text_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_text;
    }

    private class MOnPageChangeListener implements MIndicatorLayout.OnPageChangeListener {
        @Override
        public View getPageView(int position) {
            TextPager textPager = textPagers[position];
            // Each position's pager is created once and cached, so later requests reuse the same
            // view.
            if (textPager == null) {
                textPager = new TextPager(TextActivity.this);
                textPagers[position] = textPager;
            }
            return textPager.getView();
        }

        @Override
        public void onPageSelected(int position) {
            TextPager textPager = textPagers[position];
            // Data loads only when the pager already exists. Position 0 loads the favorites with
            // false, and any other position loads the category at position - 1.
            if (textPager != null) {
                if (position == 0) {
                    textPager.loadData(false);
                } else {
                    textPager.loadData(classList.get(position - 1).getAd_categories_id());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
