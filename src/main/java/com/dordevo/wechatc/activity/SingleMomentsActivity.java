package com.dordevo.wechatc.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.SnsCommentBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.fragment.EmojiFunctionFragment;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.home.mine.viewfriendcircle.MomentsPager;
import com.dordevo.wechatc.widget.EditLayout;

import okhttp3.Call;

/**
 * Shows a single moment described by the SnsCommentBean extra. momentsType is 0 when the sender is
 * this device, otherwise 1, and it drives both the time limit and the request filter.
 */
public class SingleMomentsActivity extends BaseBaseActivity implements View.OnClickListener {
    int momentsType;
    private RelativeLayout lin_base;
    private View cover_lin;
    private boolean isSend;
    private EditLayout editLayout;
    private MomentsPager momentsPager;
    private SnsCommentBean snsCommentBean;
    private TextView tv_title;
    private String[] split;

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_single_moments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: init binds the views later steps use, and initData must set
        // snsCommentBean and momentsType before the pager is configured and loaded.
        super.onCreate(savedInstanceState);
        init();
        initData(getIntent());
        initConfig();
        initViewPager();
        initEditLayout();
        initBindService();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(intent);
        // The instance is reused here, so type, contact and time limit are re-applied for the new
        // bean, data is reloaded from level 0, and any editor left open from the previous moment
        // is closed.
        ObjectsUtils.initMomentsPager(momentsPager, momentsType, snsCommentBean.currentContact);
        setLimitDay();
        momentsPager.loadMomentsData(0);
        editLayout.hindAllAndGone();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        momentsPager.onDestroy();
        super.onDestroy();
    }

    private void init() {
        tv_title = findViewById(R.id.tv_title);
        editLayout = findViewById(R.id.edit_layout);
        lin_base = findViewById(R.id.lin_base);
        cover_lin = findViewById(R.id.lin);
    }

    private void initData(Intent intent) {
        // The extra is required; a missing bean fails on the next line.
        snsCommentBean = intent.getParcelableExtra("SnsCommentBean");
        // getData reads split[1] and split[2], so the id needs at least three dot-separated parts.
        split = snsCommentBean.id.split("\\.");
        //设置朋友圈类型：发送者为本设备时为0，否则为1
        if (TextUtils.equals(snsCommentBean.deviceId, snsCommentBean.senderId))
            momentsType = 0;
        else momentsType = 1;

        //复制评论内容
        if (!TextUtils.isEmpty(snsCommentBean.content)) {
            copyText(snsCommentBean.content);
        }
    }

    private void initConfig() {
        tv_title.setText("朋友圈详情");
        findViewById(R.id.iv_back).setOnClickListener(this);

        cover_lin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // If the editor was open, tapping the cover closes it, keeps the typed text as a
                // draft and clears isSend. Returning true consumes the touch, so the list is
                // blocked only while isSend stays set.
                if (editLayout.hindAllAndGone()) {
                    saveReadyContent();
                    isSend = false;
                }
                return isSend;
            }
        });
    }

    private void initViewPager() {
        momentsPager = new MomentsPager(this);
        // Index 0 puts the pager below the other children, so the cover and edit layout draw above
        // it.
        lin_base.addView(momentsPager.getView(), 0);
        momentsPager.setHandleListener(new MomentsPager.HandleListener() {
            @Override
            public void getData(int page, int loadType) {
                // page and loadType are ignored; the request always asks for page 1 of 15.
                SingleMomentsActivity.this.getData();
            }

            @Override
            public void isSend(boolean is) {
                isSend = is;
            }
        });
        momentsPager.setSingleMoments(true);
        momentsPager.setShowDevice(true);
        momentsPager.setEditView(editLayout);

        setLimitDay();

        ObjectsUtils.initMomentsPager(momentsPager, momentsType, snsCommentBean.currentContact);
    }

    private void initEditLayout() {
        EmojiFunctionFragment emojiFunctionFragment = new EmojiFunctionFragment();
        emojiFunctionFragment.setHandleListener(new EmojiFunctionFragment.HandleListener() {
            @Override
            public void delete() {
                editLayout.deleteText();
            }

            @Override
            public void input(String emoji) {
                editLayout.inputEmoticon(emoji);
            }
        });

        editLayout.setFunctionModule(getSupportFragmentManager(), emojiFunctionFragment);

        editLayout.setHandleListener(new EditLayout.HandleListener() {
            @Override
            public void send(String text, int type) {
                editLayout.hindAllAndGone();
                momentsPager.addCommentStep1(2, text);
            }
        });
    }

    private void initBindService() {
        momentsPager.loadMomentsData(0);
    }

    private void setLimitDay() {
        //设置朋友圈显示时间限制
        if (momentsType == 1) {
            momentsPager.setLimitDay(7);
        } else {
            momentsPager.setLimitDay(30);
        }
    }

    private void saveReadyContent() {
        momentsPager.saveReadyContent(editLayout.getEditViewText());
        editLayout.clear();
    }

    private void getData() {
        // Example: type 1, sender s1 and id a.111.222 give
        // ...&ad_friend_lei=1&ad_friend_wenober=s1&ad_original_nober=222&ad_snsid=111. Type 0
        // omits the sender parameter.
        NetWorkRequestUtils.commonGET("Friends/getclientfriend?page=1&pagesize=15" +
                (momentsType == 0 ? "&ad_friend_lei=" + momentsType :
                        "&ad_friend_lei=" + momentsType + "&ad_friend_wenober=" + snsCommentBean.senderId) +
                "&ad_original_nober=" + split[2] +
                "&ad_snsid=" + split[1], new NetWorkRequestUtils.RequestCallBack() {
            @Override
            public void setCall(Call call) {
            }

            @Override
            public void setData(String json) {
                momentsPager.loadFinished(0, json);
                Utils.LogE("moments", json);
            }

            @Override
            public void failure(int code) {
                momentsPager.loadFailure(0);
                Utils.LogE("moments", code);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A full-screen video takes the back press first. Next the editor gets it, and its text is
        // kept as a draft if it handled the press. Only after both is the activity closed.
        if (JZVideoPlayer.backPress()) {
            return;
        }

        if (editLayout.back())
            saveReadyContent();
        else super.onBackPressed();
    }

    /**
     * 复制内容
     */
    private void copyText(CharSequence text) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtils.showShort(mContext, "评论内容已复制");
    }
}
