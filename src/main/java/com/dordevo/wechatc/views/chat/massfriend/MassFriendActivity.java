/*
 * Shows a two-tab screen for picking mass-send recipients, either as individual friends or by
 * label, and swaps the matching fragment into R.id.fl_content. The tabs use custom TextViews
 * tagged with their index. A tap on one goes through OnTabClickListener and a confirmation dialog,
 * and only then does toggleTab select the tab and commit a new fragment. Both child fragments
 * report loading through their callback interfaces, and those calls drive the single shared
 * LoadingLayout. The screen is started for a result; when a RESULT_OK comes back with the same
 * request code, it forwards that result and closes.
 */
package com.dordevo.wechatc.views.chat.massfriend;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.lang.reflect.Field;

/**
 * 群发好友列表
 */
public class MassFriendActivity extends BaseActivity1 implements View.OnClickListener
        , MassFriendContactsFragment.ContactsFragmentCallback
        , MassFriendLabelFragment.Callback {

    private ImageView mIvBack;
    private TabLayout mTabLayout;
    /**
     * Fragment from the last commit. toggleTab reads it to close the outgoing fragment's label
     * drawer before replacing it.
     */
    private Fragment currentFragment;
    private LoadingLayout mLoadingLayout;
    /**
     * Index of the tab whose fragment is showing. It starts at 0 to match the contacts fragment
     * committed in initData, and only toggleTab changes it, after the user confirms.
     */
    private int currentPosition = 0;

    @Override
    protected void initParams() {

    }

    @Override
    protected void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mTabLayout = findViewById(R.id.tab_layout);
        mLoadingLayout = findViewById(R.id.loading_layout);

    }

    @Override
    protected void initData() {
        // Each tab gets a custom TextView whose tag is its index. OnTabClickListener switches on
        // that tag, so each tag must equal the position passed to addTab below.
        TabLayout.Tab friendTab = mTabLayout.newTab();
        TextView textView1 = new TextView(mContext);
        textView1.setGravity(Gravity.CENTER);
        textView1.setText("好友");
        friendTab.setCustomView(textView1);
        textView1.setOnClickListener(new OnTabClickListener());
        textView1.setTag(0);

        TabLayout.Tab labelTab = mTabLayout.newTab();
        TextView textView2 = new TextView(mContext);
        textView2.setGravity(Gravity.CENTER);
        textView2.setText("标签");
        labelTab.setCustomView(textView2);
        textView2.setTag(1);
        textView2.setOnClickListener(new OnTabClickListener());

        mTabLayout.addTab(friendTab, 0);
        mTabLayout.addTab(labelTab, 1);

        // Must run after both addTab calls, because it loops over getTabCount; called earlier, the
        // count is 0 and no tab view is changed.
        resetTabClick();

        // The first fragment is always the contacts one, which matches currentPosition 0.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        currentFragment = new MassFriendContactsFragment();
        transaction.replace(R.id.fl_content, currentFragment);
        transaction.commit();
    }

    /**
     * 重置Tab点击事件
     */
    private void resetTabClick() {
        // Reads each Tab's private "mView" field by reflection and makes that view non-clickable.
        // If the support library has no field of that name, the exception is printed and that tab
        // keeps its default click handling.
        int count = mTabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tabAt = mTabLayout.getTabAt(i);
            if (null != tabAt) {
                Class<? extends TabLayout.Tab> tabClass = tabAt.getClass();
                Field tabViewField = null;
                try {
                    tabViewField = tabClass.getDeclaredField("mView");
                    if (null != tabViewField) {
                        tabViewField.setAccessible(true);
                        View tabView = (View) tabViewField.get(tabAt); // 遍历获取对应tab的mView
                        if (null != tabView) {
                            tabView.setClickable(false);// 设置mView不可点击，但是不影响Tab本身的点击事件
                        }
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void initListener() {
        mIvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void loadDataStart() {
        mLoadingLayout.loadStart();
    }

    @Override
    public void loadDataComplete() {
        mLoadingLayout.loadCompleted();
    }

    @Override
    public void lableLoadStart() {
        mLoadingLayout.loadStart();
    }

    @Override
    public void lableLoadEnd() {
        mLoadingLayout.loadCompleted();
    }


    class OnTabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the Integer set in initData. Tapping the tab already shown returns here,
            // so no dialog appears.
            int position = (int) v.getTag();
            if (currentPosition == position) return;
            switch (position) {
                case 0:
                    LogUtils.et(TAG, "切换到好友");
                    // The switch happens only on the positive button. Dismissing the dialog leaves
                    // the tab, the fragment and currentPosition as they were.
                    AlertDialog.Builder builder0 = new AlertDialog.Builder(mContext);
                    builder0.setMessage("是否选择切换到选好友发送?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    toggleTab(position);
                                }
                            });
                    builder0.show();
                    break;
                case 1:
                    LogUtils.et(TAG, "切换到标签");
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                    builder1.setMessage("是否选择切换到选标签发送?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    toggleTab(position);
                                }
                            });
                    builder1.show();
                    break;
            }
        }
    }

    /*
     * 切换Tab
     * */
    private void toggleTab(int position) {
        // The tab is selected here in code, once the user has confirmed in the dialog.
        mTabLayout.getTabAt(position).select();

        currentPosition = position;

        // Each switch builds a fresh fragment instance, so the list, selection and label filter of
        // the outgoing fragment are not carried over.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        switch (position) {
            case 0:
                MassFriendContactsFragment contactsFragment = new MassFriendContactsFragment();
                // If the outgoing label fragment still has its drawer open, it is closed before
                // the replace.
                if (null != currentFragment && currentFragment instanceof MassFriendLabelFragment) {
                    MassFriendLabelFragment fragment = (MassFriendLabelFragment) currentFragment;
                    if (fragment.isOpenedLableMenu()) {
                        fragment.toggleMenu();
                    }
                }
                currentFragment = contactsFragment;
                transaction.replace(R.id.fl_content, currentFragment);
                break;
            case 1:
                MassFriendLabelFragment labelFragment = new MassFriendLabelFragment();
                // Same as above, for the outgoing contacts fragment.
                if (null != currentFragment && currentFragment instanceof MassFriendContactsFragment) {
                    MassFriendContactsFragment fragment = (MassFriendContactsFragment) currentFragment;
                    if (fragment.isOpenedLableMenu()) {
                        fragment.toggleMenu();
                    }
                }
                currentFragment = labelFragment;
                transaction.replace(R.id.fl_content, currentFragment);
                break;
        }

        transaction.commit();
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MassFriendActivity.class);
        // The request code used here is the one onActivityResult checks below.
        activity.startActivityForResult(intent, Constant.REQ_CODE_MASS_FRIEND_TASK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with REQ_CODE_MASS_FRIEND_TASK is handled. The intent is handed back to
        // this screen's caller unchanged and this screen then closes; any other result is ignored
        // here.
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.REQ_CODE_MASS_FRIEND_TASK) {
            setResult(resultCode, data);
            onBackPressed();
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_mass_friend;
    }
}
