/*
 * Shows a two-page pager of conversation and unanswered lists, with a radio-button tab row, a
 * sliding indicator under it and a filter popup run by ConnFilterSupport. Setup needs both the
 * inflated view from onCreateView and the MainPage handed in through setArguments, plus a
 * logged-in page; initData is called from both entry points and does nothing until all three hold.
 * Each page loads its data the first time it is shown, and again when its last load time from
 * page.mBinderService is more than RELOAD_INTERVAL old. Load requests go to page.mBinderService,
 * and results and failures come back through setConnData, setNoReplyData and the failTo methods,
 * which route them to the ConnPager at index 0 or 1.
 */
package com.dordevo.wechatc.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.MainActivity;
import com.dordevo.wechatc.activity.main.MainPage;
import com.dordevo.wechatc.bean.ConnectionListBean;
import com.dordevo.wechatc.bean.NoReplyListBean;
import com.dordevo.wechatc.fragment.support.ConnFilterSupport;
import com.dordevo.wechatc.pager.ConnPager;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MainConnFragment extends Fragment implements View.OnClickListener {
    private Resources resources;
    private MainActivity activity;
    private RadioGroup rg_conn_selector;
    private View v_indicator;
    private SharedPreferences sp;
    private ToggleButton bt_conn;
    private ViewPager vp_conn;
    private MainPage page;
    private View view;
    private MOnPageChangeListener mOnPageChangeListener;
    /**
     * Only the bound titles reach titleList, because initPagesIndicator switches on the constant
     * 0; the queued titles are kept for its case 1 branches.
     */
    private final String TEMP_CONN = "会话(排队)", CONN_PRIVATE = "会话(绑定)", TEMP_NO_REPLY = "未回(排队)", NO_REPLY_PRIVATE = "未回(绑定)";
    /**
     * idList and titleList share indexes with the pager: entry i is the generated RadioButton id
     * and title for page i.
     */
    ArrayList<Integer> idList = new ArrayList<>();
    ArrayList<String> titleList = new ArrayList<>();
    private final int MINUTE = 60 * 1000;
    /**
     * 3 * 60 * 1000 = 180000 ms; a page is reloaded only when its last load time plus this value
     * is before now.
     */
    private int RELOAD_INTERVAL = 3 * MINUTE;
    /**
     * Key 0 holds the conversation pager and key 1 the unanswered pager, matching the ViewPager
     * positions.
     */
    private SparseArray<ConnPager> pagers = new SparseArray<>();
    private PopupWindow popup;
    private ObjectAnimator anim;
    private Gson gson;
    private float density;
    private boolean viewInited, bindInited, initCompleted;
    private ConnFilterSupport connFilterSupport;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity must be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) getActivity();
        resources = getResources();
        sp = activity.getSharedPreferences(resources.getString(R.string.sharedPreferences), Context.MODE_PRIVATE);
        gson = new Gson();
        density = resources.getDisplayMetrics().density;
        // initView sets viewInited before initData runs, so a fragment already bound through
        // setArguments finishes setup here.
        initView();
        initData();
        return view;
    }

    private void initView() {
        view = View.inflate(activity, R.layout.activity_main_pager_conn, null);
        rg_conn_selector = (RadioGroup) view.findViewById(R.id.rg_conn_selector);
        bt_conn = (ToggleButton) view.findViewById(R.id.bt_conn);
        v_indicator = view.findViewById(R.id.v_indicator);
        vp_conn = (ViewPager) view.findViewById(R.id.vp_conn);
        viewInited = true;
    }

    private void initConfig() {
        bt_conn.setOnClickListener(this);
        rg_conn_selector.setOnCheckedChangeListener(new MOnCheckedChangeListener());
        mOnPageChangeListener = new MOnPageChangeListener();
        vp_conn.addOnPageChangeListener(mOnPageChangeListener);
    }

    //这里只绑定
    public void setArguments(MainPage page) {
        // Later calls are ignored, so the first MainPage passed in stays bound.
        if (bindInited) return;
        this.page = page;
        bindInited = true;
        initData();
    }

    private void initData() {
        // bindInited is checked first, so page is never dereferenced while still null.
        if (!(bindInited && viewInited && page.isLogin())) return;

        connFilterSupport = new ConnFilterSupport(this);
        initConfig();
        // titleList must be filled here before the adapter is set, since getCount reads its size.
        initPagesIndicator();
        connFilterSupport.initFilter();

        popup = connFilterSupport.getPopup();
        // Both pagers are created before setAdapter, so instantiateItem always finds an entry for
        // positions 0 and 1.
        pagers.put(0, new ConnPager(activity, this, page.mBinderService, 0));
        pagers.put(1, new ConnPager(activity, this, page.mBinderService, 1));
        vp_conn.setAdapter(new MPageAdapter());
        // The first page is loaded directly because no scroll-state change fires for the page
        // shown at start.
        mOnPageChangeListener.changeItem(0);
        initCompleted = true;
    }

    private class MPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ConnPager pager = pagers.get(position);
            container.addView(pager.getView());
            // The pager's view doubles as the page key, which isViewFromObject matches by
            // identity.
            return pager.getView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class MOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * These flags decide between a first full load (type 0) and a timed reload (type 2) for
         * each page.
         */
        private boolean isLoadedConn, isLoadedNoReply;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    changeItem(vp_conn.getCurrentItem());
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    // Checking the radio button here fires onCheckedChanged, which calls
                    // setCurrentItem only when the index differs, so the two listeners do not
                    // loop.
                    rg_conn_selector.check(idList.get(vp_conn.getCurrentItem()));
                    break;
            }
        }

        private void changeItem(int position) {
            if (position == 0) {
                if (!isLoadedConn) {
                    isLoadedConn = true;
                    loadConnData(0);
                } else if (page.mBinderService.getConnLoadTime() + RELOAD_INTERVAL < System.currentTimeMillis()) {
                    loadConnData(2);
                }
            } else {
                if (!isLoadedNoReply) {
                    isLoadedNoReply = true;
                    // The time picker is set up before the first unanswered load, which reads its
                    // range through initTime.
                    connFilterSupport.initTimePicker();
                    loadNoReplyData(0);
                } else if (page.mBinderService.getNoReplyLoadTime() + RELOAD_INTERVAL < System.currentTimeMillis()) {
                    loadNoReplyData(2);
                }
            }
        }
    }

    private class MOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // Finds the page index of the checked button by its position in idList.
            for (int index = 0; index < idList.size(); index++) {
                if (idList.get(index) == checkedId) {
                    // Switching tabs closes an open filter popup and unchecks its toggle.
                    if (popup != null && popup.isShowing()) {
                        bt_conn.setChecked(false);
                        popup.dismiss();
                    }

                    if (vp_conn.getCurrentItem() != index)
                        vp_conn.setCurrentItem(index);
                    indicatorSelect(index);
                    return;
                }
            }
        }

        private void indicatorSelect(int position) {
            int startX = (int) v_indicator.getX();
            // The indicator is one tab wide, so page i starts at i times its width.
            int targetX = position * v_indicator.getWidth();
            int distance = Math.abs(targetX - startX);

            if (anim != null) anim.cancel();
            anim = ObjectAnimator.ofFloat(v_indicator, "TranslationX", startX, targetX);
            // Duration is the distance in dp as milliseconds, e.g. 360 px at density 3 gives 120
            // ms.
            anim.setDuration((long) (distance / density));
            anim.setInterpolator(new LinearInterpolator());
            v_indicator.clearAnimation();
            anim.start();
        }
    }

    private void initPagesIndicator() {
        switch (0) {
            case 0:
                titleList.add(CONN_PRIVATE);
                break;
            case 1:
                titleList.add(TEMP_CONN);
                break;
        }
        switch (0) {
            case 0:
                titleList.add(NO_REPLY_PRIVATE);
                break;
            case 1:
                titleList.add(TEMP_NO_REPLY);
                break;
        }

        for (int i = 0; i < titleList.size(); i++) {
            RadioButton button = (RadioButton) View.inflate(activity, R.layout.activity_conn_selector_item, null);
            rg_conn_selector.addView(button);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            button.setId(View.generateViewId());
            idList.add(button.getId());
            button.setLayoutParams(params);
            button.setText(titleList.get(i));
        }

        // Posted so the group has been laid out; with two titles the indicator gets half the
        // group's width.
        rg_conn_selector.post(new Runnable() {
            @Override
            public void run() {
                v_indicator.getLayoutParams().width = rg_conn_selector.getWidth() / titleList.size();
                v_indicator.requestLayout();
            }
        });
    }

    //当前页面滚至顶部
    public void selectTop() {
        // vp_conn is null until the view is inflated, and a page may be missing before initData
        // has run.
        if (vp_conn != null && pagers.get(vp_conn.getCurrentItem()) != null)
            pagers.get(vp_conn.getCurrentItem()).selectTop();
    }

    //加载会话失败时的错误处理
    public void failToLoadConn(int code, String s) {
        // Error code 2 ends the pull-to-refresh and shows the message; any other code passes -1
        // and a null list to the pager.
        if (!initCompleted) return;
        ConnPager pager = pagers.get(0);
        if (code == 2) {
            pager.refreshCompleted();
            activity.showToast(s);
        } else pager.setConnData(-1, null);
    }

    //加载未回失败时的错误处理
    public void failToLoadNoReply(int code, String s) {
        if (!initCompleted) return;
        ConnPager pager = pagers.get(1);
        // For unanswered loads the refresh-and-toast path is taken on code 4 rather than 2.
        if (code == 4) {
            pager.refreshCompleted();
            activity.showToast(s);
        } else pager.setNoReplyData(-1, null);
    }

    public int getCurrentItem() {
        // -1 tells callers that setup has not finished.
        if (!initCompleted) return -1;
        return vp_conn.getCurrentItem();
    }

    //距上次加载超过间隔时重新加载当前页数据
    public void refreshData() {
        if (!initCompleted) return;
        // Uses the same threshold as changeItem, but checks only the page now shown.
        if (vp_conn.getCurrentItem() == 0) {
            if (page.mBinderService.getConnLoadTime() + RELOAD_INTERVAL < System.currentTimeMillis()) {
                loadConnData(2);
            }
        } else {
            if (page.mBinderService.getNoReplyLoadTime() + RELOAD_INTERVAL < System.currentTimeMillis()) {
                loadNoReplyData(2);
            }
        }
    }

    /**
     * type is passed through to the service; this class sends 0 for a first load and 2 for a
     * refresh. Relies on initData having created the pagers.
     */
    public void loadConnData(int type) {
        ConnPager pager = pagers.get(0);
        pager.refreshStart();
        int one_conn = connFilterSupport.getOne_conn();
        // Both filter values come from the saved selections in ConnFilterSupport.
        int connTypeParams = connFilterSupport.getConnTypeParams();
        page.mBinderService.getConnectionList(one_conn, connTypeParams, type);
    }

    /**
     * Forwards the service result to the conversation pager; relies on initData having run, since
     * pagers is empty before that.
     */
    public void setConnData(int code, ArrayList<ConnectionListBean.ConnectionBean> resultList) {
        ConnPager pager = pagers.get(0);
        pager.setConnData(code, resultList);
    }

    public void loadNoReplyData(int type) {
        ConnPager pager = pagers.get(1);
        pager.refreshStart();
        int one_noReply = connFilterSupport.getOne_noReply();
        int noReplyTypeParams = connFilterSupport.getNoReplyTypeParams();
        // The first and second elements are the start and end of the time range sent with the
        // request.
        long[] ls = connFilterSupport.initTime();
        page.mBinderService.getNoReplyList(one_noReply, noReplyTypeParams, type, ls[0], ls[1]);
    }

    public void setNoReplyData(int code, ArrayList<NoReplyListBean.NoReplyBean> resultList) {
        ConnPager pager = pagers.get(1);
        pager.setNoReplyData(code, resultList);
    }

    public void popupDismiss() {
        if (connFilterSupport != null)
            connFilterSupport.popupDismiss();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until setup is complete, since connFilterSupport and the popup are
        // created there.
        if (!initCompleted) return;
        switch (v.getId()) {
            case R.id.bt_conn:
                // The filter button toggles the popup: an open one is dismissed, otherwise it is
                // shown.
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                } else {
                    connFilterSupport.popupShow();
                }
                break;

            case R.id.tv_conn_cancel:
                connFilterSupport.popupDismiss();
                break;

            case R.id.tv_conn_submit:
                // Submit does nothing unless the popup is showing; -1 means no type is chosen,
                // which is reported with a toast and keeps the popup open.
                if (popup == null || !popup.isShowing()) return;
                if (connFilterSupport.getCurrentGroupChecked() == -1) {
                    activity.showToast("未选择类型");
                    return;
                }
                popup.dismiss();
                bt_conn.setChecked(false);

                // Saves the filter levels that belong to the current page, passing that page's tab
                // button, then refreshes only that page with type 2.
                if (vp_conn.getCurrentItem() == 0) {
                    connFilterSupport.saveOneConnCheckItem((RadioButton) rg_conn_selector.getChildAt(0));
                    connFilterSupport.saveTwoConnCheckItem();
                    loadConnData(2);
                } else {
                    connFilterSupport.saveOneNoReplyCheckItem((RadioButton) rg_conn_selector.getChildAt(1));
                    connFilterSupport.saveTwoNoReplyCheckItem();
                    connFilterSupport.saveThreeNoReplyCheckItem();
                    loadNoReplyData(2);
                }
                break;

        }
    }

    public ToggleButton getBt_conn() {
        return bt_conn;
    }

    public ViewPager getVp_conn() {
        return vp_conn;
    }

    public SharedPreferences getSp() {
        return sp;
    }

    public ConnFilterSupport getConnFilterSupport() {
        return connFilterSupport;
    }

    public int getConnTypeParams() {
        return connFilterSupport.getConnTypeParams();
    }

    public int getNoReplyTypeParams() {
        return connFilterSupport.getNoReplyTypeParams();
    }

    /**
     * The status string of the bound page's user bean is returned as the permission value.
     */
    public String getPermissions() {
        return page.getMineBean().status;
    }
}
