/*
 * Runs the contacts screen. It holds a three-page ViewPager with tabs, a side drawer that is
 * locked shut by default and holds a label-filter fragment, and a search icon that pops a small
 * menu offering either label filtering or name search. Confirming labels turns the selected tags
 * into a filter string, shows them as chips and passes the string to every registered listener;
 * the clear button does the same with an empty string. loadData fetches the fans and applet counts
 * with the current filter and posts the results through handler to update the title total and the
 * matching child pages. The open state of the drawer lives in isOpenedLableMenu, which only the
 * drawer listener changes and which other methods read.
 */
package com.dordevo.wechatc.views.home.contacts;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.base.BaseFragment;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.utils.app.DensityUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.views.common.label.CustomLabelFragment;
import com.dordevo.wechatc.views.common.label.LabelEntity;
import com.dordevo.wechatc.views.home.HomeActivity;
import com.dordevo.wechatc.views.search.SearchActivity;
import com.dordevo.wechatc.views.search.SearchType;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides being a fragment, it receives the count callbacks from its fans pages, handles clicks
 * for both its own views and the popup buttons, and gets selectTop from HomeActivity once initData
 * registers it.
 */
public class ContactsFrament extends BaseFragment implements FansFragment.OnFansFragmentListener, AppletFansFragment.OnAppletFansFragmentListener, View.OnClickListener, HomeActivity.Callback {
    private Context mContext;
    private HomeActivity homeActivity;
    private DrawerLayout mDrawerLayout;
    private CustomLabelFragment labelFragment;
    /**
     * Set by the confirm callback just before the drawer is closed; the next drawer state change
     * clears it instead of cancelling, so a confirmed selection is not thrown away.
     */
    private boolean isClickEnsrue;
    private View mMenuView;
    /**
     * True only between onDrawerOpened and onDrawerClosed; toggleMenu, setUserVisibleHint and the
     * popup placement all branch on it.
     */
    private boolean isOpenedLableMenu;

    private TabLayout mTabLayout;
    private ViewPager mVpContent;
    private ImageView mIvSearch, mIvClear;
    private View mSearchView;
    private TextView mTvTitle;
    private MainFriendFragment mFriendFragment;
    private FansFragment mFansFragment;
    private AppletFansFragment mAppletFansFragment;
    private LinearLayout mfilterLabelsLayout; // 筛选好友的标签展示
    private View mfilterLabelsRootLayout; // 筛选好友的标签展示

    private List<Tag<LabelEntity>> mSelectedTags = new ArrayList<>(); // 选择的标签
    /**
     * Starts as null, so a loadData call before any confirm or clear passes null as the filter.
     */
    private String filterString; // 筛选字符串

    /**
     * Index order is the page order: the adapter maps 0, 1 and 2 to friends, fans and applet fans,
     * and its page count is this array's length.
     */
    private String[] menuTitles = new String[]{
            "微信好友", "公众号", "小程序"
    };

    private List<OnContactsFramentListener> listeners = new ArrayList<>();

    public void addListener(OnContactsFramentListener listener) {
        // A listener that is already registered (by equals) is not added again, so it is not
        // notified twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnContactsFramentListener listener) {
        listeners.remove(listener);
    }

    public static ContactsFrament newInstance() {
        return new ContactsFrament();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        homeActivity = (HomeActivity) getActivity();
    }

    @Override
    protected void initParams() {
        mFriendFragment = MainFriendFragment.newInstance();
        mFansFragment = FansFragment.newInstance();
        mAppletFansFragment = AppletFansFragment.newInstance();
    }

    @Override
    protected void initView() {
        mDrawerLayout = (DrawerLayout) contentView.findViewById(R.id.drawer_layout);
        // Locked closed so a swipe cannot open it; toggleMenu opens it, and onDrawerOpened unlocks
        // it so it can then be swiped shut.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.addDrawerListener(new MDrawerListener());
        mMenuView = contentView.findViewById(R.id.menu_layout);

        mTabLayout = (TabLayout) contentView.findViewById(R.id.tab_layout);
        mVpContent = (ViewPager) contentView.findViewById(R.id.vp_content);

        // With three pages, a limit of three keeps every page alive while the user switches tabs.
        mVpContent.setOffscreenPageLimit(3);
        mVpContent.setAdapter(new MViewPagerAdpater(getChildFragmentManager()));
        // The tabs take their labels from the adapter's getPageTitle.
        mTabLayout.setupWithViewPager(mVpContent);

        mfilterLabelsRootLayout = contentView.findViewById(R.id.filter_labels_layout);
        mfilterLabelsLayout = (LinearLayout) contentView.findViewById(R.id.lin_friend_label);
        mIvClear = (ImageView) contentView.findViewById(R.id.iv_friend_close);
        mIvSearch = (ImageView) contentView.findViewById(R.id.iv_main_search);
        mSearchView = contentView.findViewById(R.id.v_5);
        mTvTitle = (TextView) contentView.findViewById(R.id.tv_main_title_1);
        setStatusBarHeight();

        // The label menu is placed through this fragment's child fragment manager into
        // menu_layout of its layout. The callback is set on the instance right away, while the
        // commit runs later.
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.replace(R.id.menu_layout, labelFragment = new CustomLabelFragment());
        trans.commit();

        // The flag is set before toggleMenu so that the drawer state changes caused by closing see
        // it and skip labelFragment.cancel(). The selection is then read, joined into
        // filterString, drawn as chips and sent to each listener.
        labelFragment.setLabelCallback(new CustomLabelFragment.LabelCallback() {
            @Override
            public void onEnsrue() {
                isClickEnsrue = true;
                toggleMenu();
                mSelectedTags = labelFragment.getSelectedTags();
                filterString = LabelEntity.spliceLabels(mSelectedTags);
                refresSelectedLabelLayout();
                for (OnContactsFramentListener listener : listeners) {
                    listener.onLabelMenuEnsure(filterString); // 通知更新全部列表
                }
            }
        });
    }

    /**
     * onDrawerStateChanged fires on each drag, settle and idle transition, so these branches can
     * run more than once per open or close.
     */
    private class MDrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerStateChanged(int newState) {
            // While the drawer is open, a state change cancels the label menu's pending edits
            // unless a confirm just happened; in that case the first change only clears the flag.
            // While it is closed, any state change, such as the start of opening, reloads the menu
            // data through showData.
            if (isOpenedLableMenu) {
                if (!isClickEnsrue) {
                    labelFragment.cancel();
                } else {
                    isClickEnsrue = false;
                }
            } else {
                labelFragment.showData();
            }
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            LogUtils.et(TAG, "onDrawerSlide");
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            LogUtils.et(TAG, "onDrawerOpened");
            isOpenedLableMenu = true;
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            LogUtils.et(TAG, "onDrawerClosed");
            isOpenedLableMenu = false;
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Closes the drawer when the pager moves this fragment out of view, so it is not left open
        // on a hidden page.
        if (!isVisibleToUser && isOpenedLableMenu) {
            mDrawerLayout.closeDrawer(mMenuView);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Opens or closes depending on the tracked state rather than asking the DrawerLayout.
     */
    public void toggleMenu() {
        if (isOpenedLableMenu) {
            mDrawerLayout.closeDrawer(mMenuView);
        } else {
            mDrawerLayout.openDrawer(mMenuView);
        }
    }

    @Override
    protected void initData() {
        // Registers for the home screen's selectTop callback.
        homeActivity.addCallback(this);
    }

    @Override
    protected void initListener() {
        mIvClear.setOnClickListener(this);
        mIvSearch.setOnClickListener(this);
    }

    private int friendCount;
    private int fansCount;
    private int appletFansCount;

    /**
     * Type 0 is friends, 1 is fans and 2 is applet fans; any other value only redraws the title.
     * Example: friend 10, fans 3, applet 2 gives a title total of 15.
     */
    public void setContactsCount(int count, int type) {
        if (type == 0) {
            friendCount = count;
        } else if (type == 1) {
            fansCount = count;
        } else if (type == 2) {
            appletFansCount = count;
        }
        // The title sums the three last-known counts, so a count that has not arrived yet adds its
        // previous value, 0 at the start.
        mTvTitle.setText("联系人" + "(" + (friendCount + fansCount + appletFansCount) + ")");
    }

    /**
     * Issues two independent requests with the current filter; their results can arrive in either
     * order. A failure only logs, leaving that count and the title as they were.
     */
    public void loadData() {
        ApiManager.getFansCount(filterString, 1, new ApiManager.RequestCallBack() {
            @Override
            public void onGetFansCount(boolean isSuccess, final int fansCount, String msg) {
                if (!isSuccess) {
                    LogUtils.et(TAG, "getFansCount failed: " + msg);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ContactsFrament.this.fansCount = fansCount;
                        // Posts again, so the fans page gets its count one handler turn after the
                        // title is updated.
                        onGetFansCountCallback(ContactsFrament.this.fansCount);
                        setContactsCount(ContactsFrament.this.fansCount, 1);
                    }
                });
            }
        });
        ApiManager.getFansCount(filterString, 2, new ApiManager.RequestCallBack() {
            @Override
            public void onGetFansCount(boolean isSuccess, final int fansCount, String msg) {
                if (!isSuccess) {
                    LogUtils.et(TAG, "getFansCount failed: " + msg);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ContactsFrament.this.appletFansCount = fansCount;
                        onGetAppletFansCountCallback(ContactsFrament.this.appletFansCount);
                        setContactsCount(ContactsFrament.this.appletFansCount,2);
                    }
                });
            }
        });
    }

    @Override
    public void onGetFansCountCallback(final int fansCount) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mFansFragment.onGetFansCountCallback(fansCount);
            }
        });
    }

    @Override
    public void onGetAppletFansCountCallback(final int appletFansCount) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mAppletFansFragment.onGetAppletFansCountCallback(appletFansCount);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The popup buttons use this listener too, so their ids are handled here alongside the
        // fragment's own views.
        switch (v.getId()) {
            case R.id.iv_friend_close:
                // Clears the tags, resets the label fragment so its checked state matches, empties
                // the filter and hides the chip row before notifying the listeners.
                mSelectedTags.clear();
                labelFragment.reset();
                filterString = "";
                refresSelectedLabelLayout();
                for (OnContactsFramentListener listener : listeners) {
                    listener.onLabelMenuEnsure(filterString); // 清空标签筛选，此时筛选字符串为空
                }
                break;
            case R.id.iv_main_search:
                popupFiltrateChoice();
                break;
            case R.id.bt_filtrate_label:
                // The popup is dismissed before acting, so it does not stay over the drawer or the
                // search screen.
                popupFiltrateChoice.dismiss();
                toggleMenu();
                break;
            case R.id.bt_filtrate_name:
                popupFiltrateChoice.dismiss();
                SearchActivity.launch(getActivity(), mSearchView, SearchType.FRIEND_LIST);
                break;
        }
    }

    private PopupWindow popupFiltrateChoice;
    /**
     * Time of the last popup dismissal, used to debounce reopening.
     */
    private long dismissTime = 0l;

    private void popupFiltrateChoice() {
        // A tap on the search icon while the popup is open dismisses it as an outside touch and
        // then reaches onClick within this 100 ms window, so the popup closes instead of
        // immediately reopening.
        if ((System.currentTimeMillis() - dismissTime) < 100l) return;
        View view = View.inflate(mContext, R.layout.popup_friend_filtrate, null);
        // 按钮事件绑定
        view.findViewById(R.id.bt_filtrate_label).setOnClickListener(this);
        view.findViewById(R.id.bt_filtrate_name).setOnClickListener(this);

        // A new window is built on each call and replaces the previous reference.
        popupFiltrateChoice = new PopupWindow(mContext);
        popupFiltrateChoice.setWidth(DensityUtils.dp2px(mContext, 100f));
        popupFiltrateChoice.setHeight(DensityUtils.dp2px(mContext, 90f));

        popupFiltrateChoice.setContentView(view);

        // 设置背景
        popupFiltrateChoice.setBackgroundDrawable(new BitmapDrawable());

        // 设置外部可点击
        popupFiltrateChoice.setOutsideTouchable(true);

        popupFiltrateChoice.setClippingEnabled(false);

        popupFiltrateChoice.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissTime = System.currentTimeMillis();
            }
        });

        // 设置弹窗位置
        if (!isOpenedLableMenu) {
            // On Android N and later the content is measured with no size limit and the height is
            // set to that measured height in place of 90dp; earlier versions keep 90dp. In both
            // cases it drops from the search icon shifted 80dp left and 5dp up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                view.measure(w, h);
                popupFiltrateChoice.setHeight(view.getMeasuredHeight());
                popupFiltrateChoice.showAsDropDown(mIvSearch, -DensityUtils.dp2px(mContext, 80f), -DensityUtils.dp2px(mContext, 5f));
            } else {
                popupFiltrateChoice.showAsDropDown(mIvSearch, -DensityUtils.dp2px(mContext, 80f), -DensityUtils.dp2px(mContext, 5f));
            }
        }

    }

    /**
     * getItem hands back the fragments created in initParams, so they must exist before the pager
     * first asks for pages.
     */
    private class MViewPagerAdpater extends FragmentStatePagerAdapter {

        public MViewPagerAdpater(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menuTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Any position from 2 up returns the applet page; getCount limits positions to 0 to 2.
            if (position == 0) {
                return mFriendFragment;
            } else if (position == 1) {
                return mFansFragment;
            } else {
                return mAppletFansFragment;
            }
        }

        @Override
        public int getCount() {
            return menuTitles.length;
        }
    }

    /**
     * Rebuilds the chip row from mSelectedTags. A null tag or a tag with no LabelEntity returns
     * from the whole method, skipping later tags and the visibility update.
     */
    private void refresSelectedLabelLayout() {
        mfilterLabelsLayout.removeAllViews();
        for (int i = 0; i < mSelectedTags.size(); i++) {
            Tag<LabelEntity> tag = mSelectedTags.get(i);
            if (tag == null) return;
            LabelEntity labelEntity = tag.getExpandData();
            if (labelEntity == null) return;
            TextView labelTextView = (TextView) View.inflate(getContext(), R.layout.activity_pager_friend_header_item, null);
            labelTextView.setText(labelEntity.labelChildName);
            mfilterLabelsLayout.addView(labelTextView);
            if (i != 0) {
                // The cast works because addView has already given the inflated view LinearLayout
                // params; every chip after the first gets a start margin of 20 px.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) labelTextView.getLayoutParams();
                params.setMarginStart(20);
                labelTextView.setLayoutParams(params);
            }
        }
        // The row is hidden when no tags are selected, as after the clear button.
        mfilterLabelsRootLayout.setVisibility(mSelectedTags.size() == 0 ? View.GONE : View.VISIBLE);
    }

    // 主页回调，仅在 position 为 1 时把当前页签通知给监听者
    @Override
    public void selectTop(int position) {
        switch (position) {
            case 1:
                // The view may not exist yet, so nothing is sent before initView has run.
                if (mVpContent == null) return;
                for (OnContactsFramentListener listener : listeners) {
                    // Listeners receive the pager's current page index (0 to 2), not the home
                    // position.
                    listener.selectTop(mVpContent.getCurrentItem());
                }
                break;
            case 0:
                break;
        }
    }

    @Override
    public boolean onBackPress() {
        if (popupFiltrateChoice != null && popupFiltrateChoice.isShowing()) {
            popupFiltrateChoice.dismiss();
            return true;
        }
        return false;
    }

    /**
     * onLabelMenuEnsure receives the joined label string, which is empty after the clear button.
     */
    public interface OnContactsFramentListener {
        void selectTop(int position);

        void onLabelMenuEnsure(String filterString);
    }

    @Override
    public int contentRes() {
        return R.layout.fragment_contacts_frament;
    }
}
