/*
 * Lets the user browse category videos for channel 4 and choose up to five to return to the
 * calling activity. Categories arrive from the network, fill className and size videoPagers, then
 * message 0 on the Handler configures the indicator, one tab per category. The selection lives in
 * checkedBeanList and is changed through the public add/remove methods, which keep the send
 * button's counter current. Sending confirms in a dialog and returns the list as a parcelable
 * extra with RESULT_OK. Playback is released on pause, and back presses go to the player first.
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

import cn.jzvd.JZVideoPlayer;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.KnowledgeClassListBean;
import com.dordevo.wechatc.bean.KnowledgeLibBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.pager.VideoPager;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.widget.MIndicatorLayout;

import java.util.ArrayList;

import okhttp3.Call;

public class VideoActivity extends BaseBaseActivity implements View.OnClickListener {
    private MIndicatorLayout mIndicatorLayout;
    private String[] className;
    private VideoPager[] videoPagers;
    private ArrayList<KnowledgeClassListBean.KnowledgeClassBean> classList;
    /**
     * The chosen videos, capped at five by addCheckedBean; the send dialog returns this list.
     */
    private ArrayList<KnowledgeLibBean> checkedBeanList = new ArrayList<>();
    private TextView bt_video_send;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mIndicatorLayout.initConfig(className, new MOnPageChangeListener());
                    break;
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
        // Stops every player whenever the activity leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    private void init() {
        mIndicatorLayout = (MIndicatorLayout) findViewById(R.id.indicator_video);
        bt_video_send = (TextView) findViewById(R.id.bt_video_send);

        bt_video_send.setOnClickListener(this);
        findViewById(R.id.iv_video_back).setOnClickListener(this);

        loadClass();
    }

    private void loadClass() {
        NetWorkRequestUtils.getKnowledgeChannel(4, new NetWorkRequestUtils.RequestCallBack() {
            @Override
            public void setData(String data) {
                KnowledgeClassListBean classListBean;
                try {
                    classListBean = GsonUtils.gson.fromJson(data, KnowledgeClassListBean.class);
                } catch (Exception e) {
                    // On parse failure only a toast is shown; the Handler gets no message, so the
                    // indicator is never configured.
                    ToastUtils.showShort(mContext, "暂无数据");
                    return;
                }
                classList = classListBean.getValues();
                // One tab per category with no extra slot, so tab i maps directly to
                // classList.get(i).
                className = new String[classList.size()];
                videoPagers = new VideoPager[className.length];
                for (int i = 0; i < className.length; i++) {
                    className[i] = classList.get(i).getAd_knowledge_name();
                }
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
            case R.id.iv_video_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.bt_video_send:
                sendVideoDialog(checkedBeanList);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // let the video player leave fullscreen first
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_video;
    }

    private class MOnPageChangeListener implements MIndicatorLayout.OnPageChangeListener {
        @Override
        public View getPageView(int position) {
            Utils.LogE("testPage", position);
            VideoPager videoPager = videoPagers[position];
            if (videoPager == null) {
                videoPager = new VideoPager(VideoActivity.this);
                videoPagers[position] = videoPager;
            }
            return videoPager.getView();
        }

        @Override
        public void onPageSelected(int position) {
            VideoPager videoPager = videoPagers[position];
            if (videoPager != null) {
                // Loads only if getPageView has already created this position's pager.
                videoPager.loadData(classList.get(position).getAd_categories_id());
            }
            Utils.LogE("testSelected");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Returns false and changes nothing once five are chosen. Duplicates are not checked here;
     * checkedBeanContains lets callers test first.
     */
    public boolean addCheckedBean(KnowledgeLibBean knowledgeLibBean) {
        if (checkedBeanList.size() >= 5)
            return false;
        checkedBeanList.add(knowledgeLibBean);
        refreshCheckedCount();
        return true;
    }

    public void removeCheckedBean(KnowledgeLibBean knowledgeLibBean) {
        // Removal matches by equals. If the bean is absent, the list is unchanged but the counter
        // is still refreshed.
        checkedBeanList.remove(knowledgeLibBean);
        refreshCheckedCount();
    }

    public boolean checkedBeanContains(KnowledgeLibBean knowledgeLibBean) {
        return checkedBeanList.contains(knowledgeLibBean);
    }

    /**
     * The parameter shadows the field, and onClick passes the field itself. One video gives
     * ".<A>\n"; several are numbered, e.g. "1.<A>\n2.<B>\n".
     */
    public void sendVideoDialog(ArrayList<KnowledgeLibBean> checkedBeanList) {
        StringBuilder stringBuilder = new StringBuilder();
        if (checkedBeanList.size() <= 0) {
            ToastUtils.showShort(mContext, "未选中视频");
            return;
        }
        if (checkedBeanList.size() == 1) {
            stringBuilder.append(".<");
            stringBuilder.append(checkedBeanList.get(0).ad_knowledge_title);
            stringBuilder.append(">\n");
        } else {
            for (int i = 0; i < checkedBeanList.size(); i++) {
                stringBuilder.append(i + 1);
                stringBuilder.append(".<");
                stringBuilder.append(checkedBeanList.get(i).ad_knowledge_title);
                stringBuilder.append(">\n");
            }
        }

        new AlertDialog.Builder(this).setTitle("发送视频").setMessage(stringBuilder.toString()).setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // The extra holds the same list the user built; KnowledgeLibBean must be
                        // Parcelable for this call to compile.
                        intent.putParcelableArrayListExtra("checkedBeanList", checkedBeanList);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }).create().show();
    }

    public void refreshCheckedCount() {
        int size = checkedBeanList.size();
        // With three chosen, the button reads "发送(3/5)". With none, it reads just "发送".
        if (size > 0)
            bt_video_send.setText("发送" + "(" + size + "/5)");
        else
            bt_video_send.setText("发送");
    }
}
