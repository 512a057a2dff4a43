/*
 * Lets the user browse picture categories in tabs and pick up to five pictures to return to the
 * caller. loadClass fetches the category list for channel 0 and builds tab titles with one fixed
 * first tab ahead of the fetched categories. It then hands the titles to the indicator through the
 * handler. The indicator asks MOnPageChangeListener for page views, which creates PicturePager
 * objects lazily, and reports selections, which trigger the selected pager's load. The public add,
 * remove and contains methods maintain checkedBeanList and the send label; the send dialog or a
 * result code of 1 ends the activity with a result list.
 */
package com.dordevo.wechatc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.KnowledgeClassListBean;
import com.dordevo.wechatc.bean.KnowledgeLibBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.pager.PicturePager;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.widget.MIndicatorLayout;

import java.util.ArrayList;

import okhttp3.Call;

public class PictureActivity extends BaseBaseActivity implements View.OnClickListener {
    private MIndicatorLayout mIndicatorLayout;
    /**
     * Categories from the server; tab i shows category i - 1, because tab 0 is the fixed extra
     * title.
     */
    private ArrayList<KnowledgeClassListBean.KnowledgeClassBean> classList;
    private String[] className;
    /**
     * One pager per tab, the same length as className; an entry stays null until getPageView first
     * asks for that position.
     */
    private PicturePager[] picturePagers;
    /**
     * Current selection, capped at five by addCheckedBean, and the list the send dialog hands
     * back.
     */
    private ArrayList<KnowledgeLibBean> checkedBeanList = new ArrayList<>();
    private TextView bt_picture_send;

    /**
     * Created on the thread that builds the activity, so message 0 runs initConfig there whichever
     * thread delivered setData; className must be filled before the message is sent.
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

    private void init() {
        mIndicatorLayout = (MIndicatorLayout) findViewById(R.id.indicator_picture);
        bt_picture_send = (TextView) findViewById(R.id.bt_picture_send);

        bt_picture_send.setOnClickListener(this);
        findViewById(R.id.iv_picture_back).setOnClickListener(this);

        // Tabs appear only after this request succeeds; failure and setCall are empty, so a failed
        // request leaves the indicator unconfigured with no message.
        loadClass();
    }

    private void loadClass() {
        NetWorkRequestUtils.getKnowledgeChannel(0
                , new NetWorkRequestUtils.RequestCallBack() {
                    @Override
                    public void setData(String result) {
                        KnowledgeClassListBean knowledgeClassListBean;
                        try {
                            knowledgeClassListBean = GsonUtils.gson.fromJson(result, KnowledgeClassListBean.class);
                        } catch (Exception e) {
                            // Unparseable data shows a toast and leaves classList, className and
                            // picturePagers null, and the handler message is never sent.
                            ToastUtils.showShort(mContext, "暂无数据");
                            return;
                        }

                        classList = knowledgeClassListBean.getValues();
                        // One slot more than the categories for the fixed first tab: 3 categories
                        // give 4 titles, with category 0 at title 1.
                        className = new String[classList.size() + 1];
                        className[0] = "个人收藏";
                        // Sized to match the titles so getPageView and onPageSelected can index it
                        // by tab position.
                        picturePagers = new PicturePager[className.length];
                        for (int i = 1; i < className.length; i++) {
                            className[i] = classList.get(i - 1).getAd_knowledge_name();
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
            case R.id.bt_picture_send:
                sendImgDialog();
                break;
            case R.id.iv_picture_back:
                // The caller gets no selection.
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 sends; any other code, RESULT_OK and RESULT_CANCELED included, is
        // ignored here.
        if (resultCode == 1) {
            sendMsg();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_picture;
    }

    /**
     * Returns just the last clicked bean of the visible tab's pager as a one-element list under
     * the same key the dialog uses, without reading checkedBeanList. The pager at the current item
     * must already exist.
     */
    public void sendMsg() {
        PicturePager currentPager = picturePagers[mIndicatorLayout.getCurrentItem()];
        ArrayList<KnowledgeLibBean> knowledgeLibBeans = new ArrayList<>();
        knowledgeLibBeans.add(currentPager.getLastClickBean());
        Intent data = new Intent();
        data.putParcelableArrayListExtra("checkedBeanList", knowledgeLibBeans);
        setResult(RESULT_OK, data);
        finish();
    }

    private class MOnPageChangeListener implements MIndicatorLayout.OnPageChangeListener {

        @Override
        public void onPageSelected(int i) {
            // A pager not yet built by getPageView is skipped, and nothing loads for that
            // selection.
            PicturePager currentPager = picturePagers[i];
            if (currentPager != null) {
                // The fixed first tab loads with a flag instead of a category id; other tabs map
                // back to classList with i - 1.
                if (i == 0) {
                    currentPager.loadData(false);
                } else {
                    currentPager.loadData(classList.get(i - 1).getAd_categories_id());
                }
            }

            Utils.LogE("testSelected");
        }

        @Override
        public View getPageView(int position) {
            Utils.LogE("testPage", position);

            // Builds each tab's pager once and keeps it, so later requests for the same position
            // return the same view.
            PicturePager picturePager = picturePagers[position];
            if (picturePager == null) {
                picturePager = new PicturePager(PictureActivity.this);
                picturePagers[position] = picturePager;
            }

            return picturePager.getView();
        }
    }

    /**
     * Accepts a bean only while fewer than five are held, so the sixth call returns false and
     * changes nothing. Duplicates are not checked here.
     */
    public boolean addCheckedBean(KnowledgeLibBean bean) {
        if (checkedBeanList.size() < 5) {
            checkedBeanList.add(bean);
            refreshCheckedCount();
            return true;
        }
        return false;
    }

    /**
     * ArrayList.remove uses equals and drops only the first match; a bean not held leaves the list
     * unchanged but still refreshes the label.
     */
    public void removeCheckedBean(KnowledgeLibBean bean) {
        checkedBeanList.remove(bean);
        refreshCheckedCount();
    }

    public boolean checkedBeanContains(KnowledgeLibBean bean) {
        return checkedBeanList.contains(bean);
    }

    /**
     * Refuses with a toast when nothing is checked; otherwise it lists the titles for
     * confirmation, and only the positive button returns the whole list with RESULT_OK.
     */
    public void sendImgDialog() {
        int checkedBeanCount = checkedBeanList.size();
        if (checkedBeanCount <= 0) {
            ToastUtils.showShort(mContext, "未选中图片");
            return;
        }

        StringBuilder messageSB = new StringBuilder();
        for (int i = 0; i < checkedBeanList.size(); i++) {
            // Numbered from 1: titles A and B give "1.<A>\n2.<B>\n".
            messageSB.append(i + 1).append(".<").append(checkedBeanList.get(i).ad_knowledge_title).append(">\n");
        }

        new AlertDialog.Builder(this)
                .setTitle("发送图片")
                .setMessage(messageSB.toString())
                .setNegativeButton("取消",null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent();
                        data.putParcelableArrayListExtra("checkedBeanList", checkedBeanList);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                })
                .create().show();
    }

    /**
     * The label shows the count against the limit of five, so two checked beans give "(2/5)" after
     * the send text; zero falls back to the bare text.
     */
    public void refreshCheckedCount() {
        int checkedBeanCount = checkedBeanList.size();
        if (checkedBeanCount > 0) {
            bt_picture_send.setText("发送(" + checkedBeanCount + "/5)");
        } else {
            bt_picture_send.setText("发送");
        }
    }
}
