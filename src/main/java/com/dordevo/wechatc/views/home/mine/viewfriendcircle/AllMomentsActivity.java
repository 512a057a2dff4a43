/*
 * Shows the moments feed through a MomentsPager, loads its pages from the server, and lets the
 * user write comments in an edit panel with an emoji picker. onCreate wires things in order:
 * views, title and touch handling, the pager, the edit panel, then the first load. The pager asks
 * for each page through its handle listener, and getData answers with a GET request whose result
 * or failure goes back to the pager. Unsent text is handed to the pager as a draft whenever the
 * edit panel is closed by a touch outside it or by back.
 */
package com.dordevo.wechatc.views.home.mine.viewfriendcircle;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.fragment.EmojiFunctionFragment;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.widget.EditLayout;

import okhttp3.Call;

public class AllMomentsActivity extends BaseBaseActivity implements View.OnClickListener {
    /*朋友圈*/
    private MomentsPager momentsPager;

    private EditLayout editLayout;
    private TextView tv_title;
    private RelativeLayout lin_base;//主布局
    private View cover_lin;
    private float density;
    /**
     * Set by the pager through its isSend callback and returned by the cover touch listener, so it
     * decides whether touches on the cover are consumed.
     */
    private boolean isSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
        initConfig();
        initViewPager();
        initEditLayout();
        initBindService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing video when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {

        momentsPager.onDestroy();
        super.onDestroy();
    }

    private void init() {
        DisplayMetrics metric = getResources().getDisplayMetrics();
        density = metric.density;

        tv_title = findViewById(R.id.tv_title);
        editLayout = (EditLayout) findViewById(R.id.edit_layout);

        lin_base = (RelativeLayout) findViewById(R.id.lin_base);
        cover_lin = findViewById(R.id.lin);
    }

    private void initConfig() {
        tv_title.setText("查看朋友圈");
        findViewById(R.id.iv_back).setOnClickListener(this);

        cover_lin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // If the edit panel was open and is now hidden, the typed text is kept as a draft
                // and isSend is reset. Returning true swallows the touch; false lets it pass
                // through.
                if (editLayout.hindAllAndGone()) {//隐藏编辑视图
                    saveReadyContent();
                    isSend = false;
                }
                return isSend;
            }
        });
    }

    private void initViewPager() {
        momentsPager = new MomentsPager(this);

        // Index 0 places the pager under the root layout's other children, so the cover and edit
        // panel stay drawn on top of it.
        lin_base.addView(momentsPager.getView(), 0);
        momentsPager.setHandleListener(new MomentsPager.HandleListener() {
            @Override
            public void getData(int page, int loadType) {
                // Always asks for data type 1 with no staff code or friend number, so only the
                // page number and load type vary.
                AllMomentsActivity.this.getData(momentsPager, loadType, 1, page, null, null);
            }

            @Override
            public void isSend(boolean isSend) {
                AllMomentsActivity.this.isSend = isSend;
            }
        });
        momentsPager.setEditView(editLayout);
        momentsPager.setShowDevice(true);
        ObjectsUtils.initMomentsPager(momentsPager, 1, null);
    }


    private void initEditLayout() {
        EmojiFunctionFragment emojiFunctionFragment = new EmojiFunctionFragment();
        emojiFunctionFragment.setHandleListener(new EmojiFunctionFragment.HandleListener() {
            @Override
            public void delete() {
                editLayout.deleteText();
            }

            @Override
            public void input(String emoticon) {
                editLayout.inputEmoticon(emoticon);
            }
        });
        editLayout.setFunctionModule(getSupportFragmentManager(), emojiFunctionFragment);
        editLayout.setHandleListener(new EditLayout.HandleListener() {
            @Override
            public void send(String text, int commentid) {
                //隐藏编辑视图
                editLayout.hindAllAndGone();
                // The commentid from the panel is not used here; only the text goes to the pager.
                momentsPager.addCommentStep1(2, text);
            }
        });
    }

    private void initBindService() {
        // Runs last, after the handle listener and edit panel are set up.
        momentsPager.loadMomentsData(0);
    }

    private void saveReadyContent() {
        //保存信息
        momentsPager.saveReadyContent(editLayout.getEditViewText());
        //清除edit对的内容
        editLayout.clear();
    }

    /**
     * Builds the URL step by step. Page 2 with data type 1 and no staff code or friend number
     * gives "Friends/getclientfriend?page=2&pagesize=15&ad_friend_lei=1", and a non-empty
     * StaffCode or friendNumber adds its own parameter. The result or failure is reported to the
     * pager with the same loadType, so it can tell which load finished.
     */
    private void getData(final MomentsPager momentsPager, final int loadType, int dataType, final int pageIndex, String StaffCode, String friendNumber) {

        String urlStr = "Friends/getclientfriend?page=" + pageIndex + "&pagesize=15";


        if (!TextUtils.isEmpty(StaffCode))
            urlStr += "&ad_friend_wenober=" + StaffCode;

        urlStr += "&ad_friend_lei=" + dataType;
        if (!TextUtils.isEmpty(friendNumber))
            urlStr += "&ad_original_nober=" + friendNumber;

        NetWorkRequestUtils.commonGET(urlStr, new NetWorkRequestUtils.RequestCallBack() {
            @Override
            public void setData(String data) {
                momentsPager.loadFinished(loadType, data);
                Utils.LogE("moments", data);
            }

            @Override
            public void failure(int code) {
                momentsPager.loadFailure(loadType);
                Utils.LogE("moments", Integer.valueOf(code));
            }

            @Override
            public void setCall(Call call) {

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

    //返回键
    @Override
    public void onBackPressed() {
        // A video player gets the back key first. If the player does not take it, an open edit
        // panel closes and its text is kept as a draft. Only when neither applies does the
        // activity go back.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        if (editLayout.back()) {
            saveReadyContent();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_all_moments;
    }
}
