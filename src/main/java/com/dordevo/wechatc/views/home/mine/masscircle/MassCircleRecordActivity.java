/*
 * Shows a list of mass circle records with a title search box and a side drawer that holds a label
 * and time filter. initView puts a record fragment in the content area and a label fragment in the
 * drawer. The fragments report loading through loadDataStart and loadDataComplete, and the
 * drawer's confirm comes back through onEnsrue. The current title, tags and time range are kept in
 * fields and exposed by public getters. Each change of search text or confirmed filter stores the
 * new value and then forces the record fragment to refresh.
 */
package com.dordevo.wechatc.views.home.mine.masscircle;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.utils.SimpleTextChangedListener;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.views.home.mine.masscircle.model.CircleLabelModel;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

public class MassCircleRecordActivity extends BaseActivity1 implements View.OnClickListener, MassCircleRecordFragment.CircleRecordFragmentCallback,
        MassCircleLabelRecordFragment.LabelCallback {

    private DrawerLayout mDrawerLayout;

    private ImageView mIvBack;

    private View mViewNewMassCircle;

    private EditText mEtSearch;

    private ImageView mIvClear;

    private View mDrawerView, mFilterView;

    private LoadingLayout mLoadingLayout;

    /**
     * Starts empty and is replaced as a whole by the label fragment's list in onEnsrue, never
     * edited in place here.
     */
    private List<Tag<CircleLabelModel>> mSelectedTags = new ArrayList<>();

    /**
     * Both bounds stay 0 until the first confirm, because onEnsrue is the only place that sets
     * them.
     */
    private long mStartTime, mEndTime;

    public List<Tag<CircleLabelModel>> getSelectedTags() {
        return mSelectedTags;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    private MassCircleRecordFragment recordFragment;

    private MassCircleLabelRecordFragment labelRecordFragment;

    /**
     * Stays null until the search text first changes.
     */
    private String circleTitle;

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_mass_friend_circle;
    }

    protected void initView() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed so users cannot swipe it open; it opens only through toggleMenu from the
        // filter view.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerView = findViewById(R.id.layout_label);
        mIvBack = findViewById(R.id.iv_back);
        mViewNewMassCircle = findViewById(R.id.new_mass_circle_view);
        mEtSearch = findViewById(R.id.et_search);
        mIvClear = findViewById(R.id.iv_clear);
        mFilterView = findViewById(R.id.filter_view);
        mLoadingLayout = findViewById(R.id.loading_layout);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        recordFragment = new MassCircleRecordFragment();
        // Both replacements share one transaction, so the content and drawer fragments are
        // attached together; the fields keep them for later refresh, cancel and showData calls.
        fragmentTransaction.replace(R.id.layout_content, recordFragment);
        labelRecordFragment = new MassCircleLabelRecordFragment();
        fragmentTransaction.replace(R.id.layout_label, labelRecordFragment);
        fragmentTransaction.commit();
    }

    protected void initData() {
        mEtSearch.setHint("输入朋友圈主题搜索");
        mEtSearch.setFocusable(true);
        mEtSearch.setFocusableInTouchMode(true);
        mEtSearch.requestFocus();
        // contains is a substring test on the logged-in user's status string, so a status such as
        // "194" also shows the new-record entry.
        if (LoginSupport.INSTANCE.mineBean.status.contains("94")) {
            mViewNewMassCircle.setVisibility(View.VISIBLE);
        } else {
            mViewNewMassCircle.setVisibility(View.GONE);
        }
    }

    public String getCircleTitle() {
        return circleTitle;
    }

    protected void initListener() {
        mIvBack.setOnClickListener(this);
        mDrawerLayout.addDrawerListener(new MDrawerListener());
        mViewNewMassCircle.setOnClickListener(this);
        mIvClear.setOnClickListener(this);
        mFilterView.setOnClickListener(this);
        mEtSearch.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while there is text to clear.
                if (s == null || TextUtils.isEmpty(s.toString())) {
                    mIvClear.setVisibility(View.GONE);
                } else {
                    mIvClear.setVisibility(View.VISIBLE);
                }
                // Each keystroke stores the title and refreshes at once, so typing five characters
                // triggers five forced refreshes.
                circleTitle = s == null ? null : s.toString();
                recordFragment.forceRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.new_mass_circle_view:
                MassCircleContentActivity.launch(mContext);
                break;
            case R.id.iv_clear:
                // Setting the text fires the watcher above, which hides the icon, updates the
                // title and refreshes the list.
                mEtSearch.setText("");
                break;
            case R.id.filter_view:
                toggleMenu();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Mirrors the drawer only after an open or close finishes, so a second toggle during an
     * opening animation calls openDrawer again.
     */
    private boolean isOpenedLableMenu;

    /**
     * Chooses the direction from the flag rather than asking the DrawerLayout whether it is open.
     */
    public void toggleMenu() {
        if (isOpenedLableMenu) {
            mDrawerLayout.closeDrawer(mDrawerView);
        } else {
            mDrawerLayout.openDrawer(mDrawerView);
        }
    }

    @Override
    public void loadDataStart() {
        mLoadingLayout.loadStart();
    }

    @Override
    public void loadDataComplete() {
        mLoadingLayout.loadCompleted();
    }

    private class MDrawerListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            LogUtils.et(TAG, "onDrawerSlide");
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            LogUtils.et(TAG, "onDrawerOpened");
            isOpenedLableMenu = true;
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            LogUtils.et(TAG, "onDrawerClosed");
            isOpenedLableMenu = false;
        }

        /**
         * Runs on every drag and settle state change. While the drawer is marked open, a close
         * that did not come from a confirm cancels the label fragment's selection. While it is
         * marked closed, the label fragment is told to show its data.
         */
        @Override
        public void onDrawerStateChanged(int newState) {
            LogUtils.et(TAG, "onDrawerStateChanged");
            if (isOpenedLableMenu) {
                if (!isClickEnsrue){
                    labelRecordFragment.cancel();
                }else{
                    isClickEnsrue = false;
                }
            }else{
                labelRecordFragment.showData();
            }
        }
    }

    /**
     * Set by onEnsrue so the close that follows a confirm keeps the selection, and reset by the
     * next state change seen while open.
     */
    private boolean isClickEnsrue;

    @Override
    public void onEnsrue(long startTime, long endTime) {
        isClickEnsrue = true;
        mSelectedTags = labelRecordFragment.getSelectedTags();
        mStartTime = startTime;
        mEndTime = endTime;
        toggleMenu();
        recordFragment.forceRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the mass circle task request reloads the list, and it uses
        // refresh rather than forceRefresh.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constant.REQ_CODE_MASS_CIRCLE_TASK) {
                if (recordFragment != null) {
                    recordFragment.refresh();
                }
            }
        }
    }

    /**
     * Starts the screen with no extras, so the search and filter always begin empty.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MassCircleRecordActivity.class);
        context.startActivity(intent);
    }
}
