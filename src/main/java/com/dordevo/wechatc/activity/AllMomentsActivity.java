/*
 * Shows a moments feed from a MomentsPager placed under a touch overlay, with an EditLayout for
 * writing comments. The first feed load waits until DataService is bound. Page requests are built
 * in getData, and each result or failure goes back to the pager with its loadType. The pager sets
 * isSend, which decides whether the overlay consumes touches. Closing the editor by touch or back
 * saves its unsent text to the pager and resets isSend.
 */
package com.dordevo.wechatc.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.fragment.EmojiFunctionFragment;
import com.dordevo.wechatc.pager.MomentsPager;
import com.dordevo.wechatc.service.DataService;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.widget.EditLayout;

import okhttp3.Call;

public class AllMomentsActivity extends BaseActivity implements View.OnClickListener {
    private float density;
    private RelativeLayout lin_base;
    private TextView tv_title;
    private MomentsPager momentsPager;
    private EditLayout editLayout;
    private View cover_lin;
    private boolean isSend;
    private DataService mBinderService;
    private ServiceConnection mServiceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStateBar(this);
        setContentView(R.layout.activity_all_moments);
        // Order matters: init looks up the views the later steps use, and initViewPager must run
        // before initBindService because the connection callback uses momentsPager.
        init();
        initConfig();
        initViewPager();
        initEditLayout();
        initBindService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing video when the activity leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in initBindService: the entry in the shared list and the
        // binding itself.
        if (mServiceConnection != null) {
            ObjectsUtils.serviceConnections.remove(mServiceConnection);
            unbindService(mServiceConnection);
        }
        momentsPager.onDestroy();
        super.onDestroy();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        tv_title = (TextView) findViewById(R.id.tv_title);
        editLayout = (EditLayout) findViewById(R.id.edit_layout);
        lin_base = (RelativeLayout) findViewById(R.id.lin_base);
        cover_lin = findViewById(R.id.lin);
    }

    private void initConfig() {
        tv_title.setText("查看朋友圈");
        findViewById(R.id.iv_back).setOnClickListener(this);
        // If this touch closes an open editor, the draft is saved and isSend is cleared, so the
        // touch passes through. Otherwise the current isSend value decides whether the overlay
        // swallows the touch.
        cover_lin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
        // Index 0 puts the pager below the other children of lin_base, so the overlay and editor
        // draw above it.
        lin_base.addView(momentsPager.getView(), 0);
        momentsPager.setHandleListener(new MomentsPager.HandleListener() {
            @Override
            public void getData(int type, int loadType) {
                // The pager's type becomes the page number, leiX is fixed at 1, and no optional
                // filters are sent. For example, type 2 gives
                // "Friends/getclientfriend?page=2&pagesize=15&ad_friend_lei=1".
                AllMomentsActivity.this.getData(momentsPager, loadType, 1, type, null, null);
            }

            @Override
            public void isSend(boolean b) {
                isSend = b;
            }
        });
        momentsPager.setEditView(editLayout);
        momentsPager.setShowDevice(true);
        ObjectsUtils.initMomentsPager(momentsPager, 1, null);
    }

    private void initEditLayout() {
        EmojiFunctionFragment functionFragment = new EmojiFunctionFragment();
        functionFragment.setHandleListener(new EmojiFunctionFragment.HandleListener() {
            @Override
            public void delete() {
                editLayout.deleteText();
            }

            @Override
            public void input(String emoji) {
                editLayout.inputEmoticon(emoji);
            }
        });
        editLayout.setFunctionModule(getSupportFragmentManager(), functionFragment);
        editLayout.setHandleListener(new EditLayout.HandleListener() {
            @Override
            public void send(String s, int type) {
                // The editor is hidden before the text goes to the pager. The send type is ignored
                // and 2 is always passed.
                editLayout.hindAllAndGone();
                momentsPager.addCommentStep1(2, s);
            }
        });
    }

    private void initBindService() {
        Intent intent = new Intent(this, DataService.class);
        mServiceConnection = new MServiceConnection();
        ObjectsUtils.serviceConnections.add(mServiceConnection);
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
    }

    private void saveReadyContent() {
        momentsPager.saveReadyContent(editLayout.getEditViewText());
        editLayout.clear();
    }

    private void getData(final MomentsPager momentsPager, final int loadType, int leiX, int load, String wenober, String lastnober) {
        // Each optional parameter is appended only when it is non-empty. With wenober "a" and
        // lastnober "b", the URL ends "&ad_friend_wenober=a&ad_friend_lei=1&ad_original_nober=b".
        NetWorkRequestUtils.commonGET("Friends/getclientfriend?page=" + load + "&pagesize=15" + (!TextUtils.isEmpty(wenober) ? "&ad_friend_wenober=" + wenober : "") + "&ad_friend_lei=" + leiX + (!TextUtils.isEmpty(lastnober) ? "&ad_original_nober=" + lastnober : ""), "获取失败", new NetWorkRequestUtils.RequestCallBack() {
            @Override
            public void setData(String res) {
                // loadType is passed back so the pager knows which kind of load finished.
                momentsPager.loadFinished(loadType, res);
                Utils.LogE("moments", res);
            }

            @Override
            public void setCall(Call call) {
            }

            @Override
            public void failure(int errorCode) {
                momentsPager.loadFailure(loadType);
                Utils.LogE("moments", errorCode);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes a fullscreen video first, then an open editor (saving its draft), and
        // finishes the activity only when neither applies.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        if (editLayout.back()) {
            saveReadyContent();
            isSend = false;
            return;
        }
        super.onBackPressed();
    }

    private class MServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The first loadMomentsData(0) happens only here, so the feed stays empty until the
            // service connects.
            DataService.MBinder binder = (DataService.MBinder) service;
            mBinderService = binder.getService();
            momentsPager.setBindService(mBinderService);
            momentsPager.loadMomentsData(0);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; mBinderService and the pager keep the old reference.
            Utils.LogE("BindDismiss");
        }
    }

}
