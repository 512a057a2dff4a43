/*
 * Shows a tabbed set of knowledge channels. loadClass requests channel 3, turns the returned
 * classes into tab names and signals the handler, which configures MIndicatorLayout or shows 暂无数据
 * when there are none. Page views are built lazily per position and kept in idCardPagers, and
 * selecting a tab asks its pager to load data for that class's category id. classList, className
 * and idCardPagers are filled together in setData before the indicator is configured.
 */
package com.dordevo.wechatc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.KnowledgeClassListBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.pager.ShareIdCardPager;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.widget.MIndicatorLayout;

import java.util.ArrayList;

import okhttp3.Call;

public class ShareIdCardActivity extends BaseBaseActivity implements View.OnClickListener {

    private MIndicatorLayout mIndicatorLayout;
    private String[] className;
    private ArrayList<KnowledgeClassListBean.KnowledgeClassBean> classList;

    // 按位置缓存已创建的页面
    private ShareIdCardPager[] idCardPagers;
    /**
     * Message 0 is sent after className has been set, on success and on a parse failure alike;
     * tabs are configured only when at least one name exists.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (className.length > 0) {
                    mIndicatorLayout.initConfig(className,new MOnPageChangeListener());
                } else {
                    ToastUtils.showShort(mContext, "暂无数据");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init() {

        findViewById(R.id.iv_id_card_back).setOnClickListener(this);

        mIndicatorLayout = (MIndicatorLayout) findViewById(R.id.indicator_id_card);

        loadClass();
    }

    private void loadClass() {
        NetWorkRequestUtils.getKnowledgeChannel(3, new NetWorkRequestUtils.RequestCallBack() {
            @Override
            public void setCall(Call call) {
            }
            @Override
            public void setData(String bodyStr) {
                KnowledgeClassListBean knowledgeClassListBean;
                try {
                    knowledgeClassListBean = GsonUtils.gson.fromJson(bodyStr, KnowledgeClassListBean.class);
                } catch (Exception e) {
                    // An unparsable body shows 暂无数据.
                    className = new String[0];
                    handler.sendEmptyMessage(0);
                    return;
                }
                classList = knowledgeClassListBean.getValues();
                // className and idCardPagers are sized from classList, so one indicator position
                // indexes all three.
                className = new String[classList.size()];
                idCardPagers = new ShareIdCardPager[className.length];
                for (int i = 0; i < className.length; i ++) {
                    className[i] = classList.get(i).getAd_knowledge_name();
                }
                handler.sendEmptyMessage(0);
            }
            @Override
            public void failure(int errCode) {}
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_id_card_back:
                // Leaving by the back arrow reports RESULT_CANCELED to a caller that started this
                // page for a result.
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
        return R.layout.activity_share_id_card;
    }

    private class MOnPageChangeListener implements MIndicatorLayout.OnPageChangeListener {
        @Override
        public View getPageView(int position) {
            Utils.LogE("testPage", position);
            // A pager is created the first time its position is requested and reused after that,
            // so each tab keeps one view.
            ShareIdCardPager pager = idCardPagers[position];
            if (pager == null) {
                pager = new ShareIdCardPager(ShareIdCardActivity.this);
                idCardPagers[position] = pager;
            }
            return pager.getView();
        }
        @Override
        public void onPageSelected(int position) {
            ShareIdCardPager myPager = idCardPagers[position];
            // A tab selected before its view was requested has no pager yet and loads nothing.
            if (myPager != null) {
                myPager.loadData(classList.get(position).getAd_categories_id());
            }
            Utils.LogE("testSelected");
        }
    }
}
