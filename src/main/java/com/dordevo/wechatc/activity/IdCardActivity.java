/*
 * Shows knowledge categories as indicator pages. loadClass requests channel 3 through
 * NetWorkRequestUtils and parses the reply with Gson. It then fills the parallel classList,
 * className and idCardPagers arrays and posts message 0, so handleMessage configures
 * MIndicatorLayout with the names. MOnPageChangeListener builds an IdCardPager for a position on
 * demand in getPageView. When a page is selected, it asks that pager to load data for the
 * position's category id. Position i means the same category in the indicator, className,
 * idCardPagers and classList.
 */
package com.dordevo.wechatc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.KnowledgeClassListBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.pager.IdCardPager;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.widget.MIndicatorLayout;

import java.util.ArrayList;

import okhttp3.Call;

public class IdCardActivity extends BaseBaseActivity implements View.OnClickListener {

    private MIndicatorLayout mIndicatorLayout;
    private IdCardPager[] idCardPagers;
    private String[] className;
    private ArrayList<KnowledgeClassListBean.KnowledgeClassBean> classList;
    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main looper and runs the indicator setup there, whatever thread the network
     * callback uses.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                // A zero-length className, from an empty list or an unparsable reply, stops before
                // initConfig, so no pages are built.
                if(className.length <= 0){
                    ToastUtils.showShort(mContext,"暂无数据");
                    return;
                }
                mIndicatorLayout.initConfig(className,new MOnPageChangeListener());
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_id_card;
    }

    private void init() {
        findViewById(R.id.iv_id_card_back).setOnClickListener(this);
        mIndicatorLayout = (MIndicatorLayout) findViewById(R.id.indicator_id_card);
        loadClass();
    }

    private void loadClass() {
        NetWorkRequestUtils.getKnowledgeChannel(3, new NetWorkRequestUtils.RequestCallBack() {
            @Override
            public void setData(String responseStr) {
                KnowledgeClassListBean knowledgeClassListBean;
                try{
                    knowledgeClassListBean = GsonUtils.gson.fromJson(responseStr,KnowledgeClassListBean.class);
                }catch(Exception e){
                    // An unparsable body shows 暂无数据.
                    className = new String[0];
                    handler.sendEmptyMessage(0);
                    return;
                }
                classList = knowledgeClassListBean.getValues();
                className = new String[classList.size()];
                // Sized like className but left empty; getPageView fills slots lazily, so
                // onPageSelected may find null for a page that has never been shown.
                idCardPagers = new IdCardPager[className.length];
                for(int i = 0; i < className.length;i++){
                    className[i] = classList.get(i).getAd_knowledge_name();
                }
                handler.sendEmptyMessage(0);
            }

            @Override
            public void failure(int failureType) {

            }

            @Override
            public void setCall(Call call) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_id_card_back:
                // The back button returns RESULT_CANCELED to the caller before closing.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class MOnPageChangeListener implements MIndicatorLayout.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            IdCardPager idCardPager = idCardPagers[position];
            if (idCardPager != null) {
                // Indexes classList with the same position, which lines up because className was
                // filled from classList in order.
                idCardPager.loadData(classList.get(position).getAd_categories_id());
            }
            Utils.LogE("testSelected");
        }

        @Override
        public View getPageView(int i) {
            Utils.LogE("testPage", i);
            IdCardPager idCardPager = idCardPagers[i];
            if (idCardPager == null) {
                idCardPager = new IdCardPager(IdCardActivity.this);
                idCardPagers[i] = idCardPager;
            }
            return idCardPager.getView();
        }
    }
}
