/*
 * Lets the user browse program categories in tabs and return one chosen URL. loadClass fetches
 * channel 6 and turns each category into a tab title, and the handler then passes the titles to
 * the indicator. MOnPageChangeListener builds ProgramPager instances lazily per tab and has the
 * selected one load its category. sendProgramDialog asks for confirmation and ends the activity
 * with RESULT_OK and the URL under "program".
 */
package com.dordevo.wechatc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.KnowledgeClassListBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.pager.ProgramPager;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.widget.MIndicatorLayout;

import java.util.ArrayList;

import okhttp3.Call;

public class ProgramActivity extends BaseBaseActivity implements View.OnClickListener {
    private MIndicatorLayout mIndicatorLayout;
    private ArrayList<KnowledgeClassListBean.KnowledgeClassBean> classList;
    private String[] className;
    /**
     * Same length as className, with tab i matching classList entry i; an entry stays null until
     * getPageView asks for it.
     */
    private ProgramPager[] programPager;
    /**
     * Created on the activity's thread, so initConfig runs there after setData has filled
     * className.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mIndicatorLayout.initConfig(className, new MOnPageChangeListener());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void init() {
        mIndicatorLayout = (MIndicatorLayout) findViewById(R.id.indicator_video);

        findViewById(R.id.iv_video_back).setOnClickListener(this);

        // failure and setCall are empty, so a failed request leaves the screen with no tabs and no
        // message.
        loadClass();
    }

    private void loadClass() {
        NetWorkRequestUtils.getKnowledgeChannel(6
                , new NetWorkRequestUtils.RequestCallBack() {
                    @Override
                    public void setData(String result) {
                        KnowledgeClassListBean knowledgeClassListBean;
                        try {
                            knowledgeClassListBean = GsonUtils.gson.fromJson(result, KnowledgeClassListBean.class);
                        } catch (Exception e) {
                            // A parse error shows a toast and leaves the arrays null, so the
                            // handler message is never sent.
                            ToastUtils.showShort(mContext, "暂无数据");
                            return;
                        }

                        classList = knowledgeClassListBean.getValues();
                        // There is no extra leading tab here: 4 categories give 4 titles at the
                        // same indexes as classList.
                        className = new String[classList.size()];
                        programPager = new ProgramPager[className.length];
                        for (int i = 0; i < className.length; i++) {
                            className[i] = classList.get(i).getAd_knowledge_name();
                        }

                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void failure(int what) {

                    }

                    @Override
                    public void setCall(Call call) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_video_back:
                // The caller gets no program.
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_program;
    }

    private class MOnPageChangeListener implements MIndicatorLayout.OnPageChangeListener {

        @Override
        public void onPageSelected(int i) {
            // A pager not yet created is skipped, and nothing loads for that selection.
            ProgramPager currentPager = programPager[i];
            if (currentPager != null) {
                currentPager.loadData(classList.get(i).getAd_categories_id());
            }

            Utils.LogE("testSelected");
        }

        @Override
        public View getPageView(int position) {
            Utils.LogE("testPage", position);

            // Created once per position and reused for later requests.
            ProgramPager programPage = programPager[position];
            if (programPage == null) {
                programPage = new ProgramPager(ProgramActivity.this);
                programPager[position] = programPage;
            }

            return programPage.getView();
        }
    }

    /**
     * Public, so code outside this class can ask to send. The URL is shown in angle brackets and
     * returned only if the positive button is pressed; cancel just closes the dialog and keeps the
     * activity open.
     */
    public void sendProgramDialog(final String ad_knowledge_url) {
        new AlertDialog.Builder(this)
                .setTitle("发送小程序")
                .setMessage("<" + ad_knowledge_url + ">\n")
                .setNegativeButton("取消",null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent();
                        data.putExtra("program", ad_knowledge_url);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                })
                .create().show();
    }
}
