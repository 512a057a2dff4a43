/*
 * Hosts two swipeable pages, conversations at index 0 and no-reply chats at index 1, kept in step
 * with a generated RadioButton tab row and a sliding indicator view. initView finds the views and
 * initConfig builds the tabs, the filter popup from ConnFilterSupport and the two ConnPager pages,
 * then registers a data listener on the DatasSupport singleton. Loads are requested from
 * DatasSupport using the current filter values. Results and failures come back through that
 * listener and are posted to a main-looper handler before being applied to the matching page. A
 * page does a full load (mode 0) on its first visit and later refreshes (mode 2) only when its
 * last load is more than three minutes old.
 */
package com.dordevo.wechatc.views.home.conversation;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.base.BaseFragment;
import com.dordevo.wechatc.fragment.support.ConnFilterSupport;
import com.dordevo.wechatc.pager.ConnPager;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.app.DensityUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.home.HomeActivity;
import com.dordevo.wechatc.views.search.SearchActivity;
import com.dordevo.wechatc.views.search.SearchType;

import java.util.ArrayList;

/**
 * Desc:会话管理和未回管理
 */

public class MainConnFragment extends BaseFragment implements View.OnClickListener,HomeActivity.Callback {

    private ImageView mIvSearch;
    private View mSearchView;
    private final String TEMP_CONN = "会话(排队)";
    private final String CONN_PRIVATE = "会话(绑定)";
    private final String TEMP_NO_REPLY = "未回(排队)";
    private final String NO_REPLY_PRIVATE = "未回(绑定)";
    private RadioGroup rg_conn_selector;
    /**
     * Parallel lists indexed by page position: titleList sets the adapter count and the indicator
     * width, and idList maps a position to its RadioButton's generated id.
     */
    ArrayList<Integer> idList = new ArrayList<>();
    ArrayList<String> titleList = new ArrayList<>();
    /**
     * Holds the running indicator animation so it can be cancelled before a new one starts;
     * otherwise two animators would fight over translationX.
     */
    private ObjectAnimator anim;//指示器的动画
    private MOnPageChangeListener mOnPageChangeListener;
    private ConnFilterSupport connFilterSupport;
    private HomeActivity homeActivity;
    private View v_indicator;
    private ToggleButton bt_conn;
    public PopupWindow popup;
    private final int MINUTE = 1000 * 60;
    /**
     * Main-looper handler; the set and fail methods post through it so page updates run on the UI
     * thread whatever thread calls them.
     */
    private Handler handler=new Handler(Looper.getMainLooper());
    private MOnDataChangeListener dataChangeListener;

    // 会话和未回自动刷新时间为 3 分钟
    private int RELOAD_INTERVAL = 3 * MINUTE;
    private ViewPager vp_conn;
    /**
     * Pages are created once, keyed by position 0 and 1, and reused by the adapter each time their
     * view is instantiated.
     */
    private SparseArray<ConnPager> pagers = new SparseArray<>();

    public static MainConnFragment newInstance() {
        return new MainConnFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a HomeActivity, or this cast throws ClassCastException.
        homeActivity = (HomeActivity) getActivity();
    }

    @Override
    protected void initView() {
        mIvSearch = contentView.findViewById(R.id.iv_main_search);
        mIvSearch.setOnClickListener(this);
        mSearchView = contentView.findViewById(R.id.v_5);
        rg_conn_selector = contentView.findViewById(R.id.rg_conn_selector);
        bt_conn = contentView.findViewById(R.id.bt_conn);
        v_indicator = contentView.findViewById(R.id.v_indicator);
        vp_conn = contentView.findViewById(R.id.vp_conn);
        // initConfig uses every view found above, so the lookups must come first.
        initConfig();
        setStatusBarHeight();
    }

    private void initConfig() {
        connFilterSupport = new ConnFilterSupport(this);
        bt_conn.setOnClickListener(this);
        rg_conn_selector.setOnCheckedChangeListener(new MOnCheckedChangeListener());
        mOnPageChangeListener = new MOnPageChangeListener();
        vp_conn.addOnPageChangeListener(mOnPageChangeListener);
        //RadioGroup生成子TAB
        initPagesIndicator();
        //筛选popup
        connFilterSupport.initFilter();
        // Read after initFilter, which builds the popup this field caches.
        popup = connFilterSupport.getPopup();

        // Both pages must exist before setAdapter, since instantiateItem reads them from pagers.
        pagers.put(0,new ConnPager(mActivity,this,0));
        pagers.put(1,new ConnPager(mActivity,this,1));
        vp_conn.setAdapter(new MPageAdapter());
        // The listener is kept in a field so onDestroy can remove the same instance.
        DatasSupport.getInstance().setOnDataChangeListener(dataChangeListener=new MOnDataChangeListener());
        // No scroll event fires at start-up, so the first load of page 0 is triggered directly;
        // this also marks page 0 as loaded.
        mOnPageChangeListener.changeItem(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DatasSupport.getInstance().removeOnDataChangeListener(dataChangeListener);
    }

    @Override
    protected void initData() {
        // Registers for HomeActivity callbacks such as selectTop and onBackPress.
        homeActivity.addCallback(this);
    }

    private class MPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager's root view is the page key: isViewFromObject compares by identity and
            // destroyItem removes that view, while the ConnPager stays in pagers for reuse.
            ConnPager pager = pagers.get(position);
            container.addView(pager.getView());
            return pager.getView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 初始化会话Fragment Tab
     */
    private void initPagesIndicator() {
        // 会话管理绑定
        titleList.add(CONN_PRIVATE);
        // 未回管理绑定
        titleList.add(NO_REPLY_PRIVATE);
        final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
        for (int i = 0; i < titleList.size(); i++) {
            RadioButton mRadioButton = (RadioButton) View.inflate(mContext, R.layout.activity_conn_selector_item, null);
            rg_conn_selector.addView(mRadioButton);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, MATCH_PARENT);
            params.weight = 1;
            // A unique generated id is stored at index i, so the id's index in idList equals the
            // page position.
            mRadioButton.setId(View.generateViewId());
            idList.add(mRadioButton.getId());

            mRadioButton.setLayoutParams(params);
            mRadioButton.setText(titleList.get(i));
        }
        //生成指示器宽度为一个tab的大小
        rg_conn_selector.post(new Runnable() {
            @Override
            public void run() {
                v_indicator.getLayoutParams().width = rg_conn_selector.getWidth() / titleList.size();
                v_indicator.requestLayout();
            }
        });
    }

    private class MOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Linear search turns the checked id into a page position; ids not in idList are
            // ignored.
            for (int i = 0; i < idList.size(); i++) {
                //校验所有ID，找到当前的RadioButton
                if (idList.get(i) == checkedId) {
                    // Switching tabs closes an open filter popup and unchecks its toggle so the
                    // two stay consistent.
                    if (popup != null && popup.isShowing()) {
                        bt_conn.setChecked(false);
                        popup.dismiss();
                    }
                    // The guard stops a redundant page change when the check came from the pager's
                    // own settling step.
                    if (vp_conn.getCurrentItem() != i) {
                        vp_conn.setCurrentItem(i);
                    }
                    indicatorSelect(i);
                    break;
                }
            }
        }

        //指示器处理方法
        private void indicatorSelect(int position) {
            int distance, toXDelta, fromXDelta;
            // Starts from the indicator's current x, which may be mid-animation, and ends at width
            // times position; for example width 540 and position 1 give 0 to 540.
            fromXDelta = (int) v_indicator.getX();//起点
            toXDelta = v_indicator.getWidth() * position;//终点
            distance = Math.abs(toXDelta - fromXDelta);
            //动画移动特效
            if (anim != null) {
                anim.cancel();
            }
            anim = ObjectAnimator.ofFloat(v_indicator, "TranslationX", fromXDelta, toXDelta);

            // 时长随移动距离变化
            anim.setDuration(DensityUtils.px2dp(mContext, distance));
            //用于平移动画的速度匀速
            anim.setInterpolator(new LinearInterpolator());

            // This clears only view animations; the ObjectAnimator was cancelled above.
            v_indicator.clearAnimation();

            //开启动画
            anim.start();
        }
    }

    /**
     * Called from the data listener with which 2 or 3: mode 2 ends the refresh spinner and shows
     * the message, any other mode passes -1 and null to the page.
     */
    public void failToLoadConn(int loadMode,String message){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ConnPager connPager = pagers.get(0);
                if (loadMode== 2){
                    connPager.refreshCompleted();
                    ToastUtils.showLong(mContext,message);
                }else {
                    connPager.setConnData(-1,null);
                }
            }
        });
    }

    /**
     * Same as failToLoadConn for page 1, with mode 4 ending the refresh and toasting and any other
     * mode passing -1 and null.
     */
    public void failToLoadNoReply(int loadMode,String message){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ConnPager connPager = pagers.get(1);
                if (loadMode== 4){
                    connPager.refreshCompleted();
                    ToastUtils.showLong(mContext,message);
                }else {
                    connPager.setNoReplyData(-1,null);
                }
            }
        });
    }

    /**
     * 会话管理和未回复小组变化监听
     */
    private class MOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Per-page first-visit flags: false means the next visit does a full load with mode 0
         * rather than a staleness check.
         */
        private boolean isLoadedConn;
        private boolean isLoadedNoReply;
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
                    // When a swipe or tab change comes to rest, the page now showing is loaded or
                    // refreshed.
                    changeItem(vp_conn.getCurrentItem());
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:

                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    // While settling, the tab is checked to match the page; that fires
                    // MOnCheckedChangeListener, which moves the indicator.
                    rg_conn_selector.check(idList.get(vp_conn.getCurrentItem()));
                    break;
            }
        }

        /**
         * Position 0 is conversations and any other position is no-reply; the first visit loads
         * with mode 0, later visits reload with mode 2 only when stale.
         */
        private void changeItem(int position){
            if (position==0){
                if (!isLoadedConn){
                    isLoadedConn=true;
                    loadConnData(0);
                }else {
                    long loadConnTime = DatasSupport.getInstance().getConnLoadTime();
                    if ((loadConnTime + RELOAD_INTERVAL) < System.currentTimeMillis()) {
                        loadConnData(2);
                    }
                }
            }else{
                if (!isLoadedNoReply){
                    isLoadedNoReply=true;
                    // The time picker is set up only once, before the first no-reply load, since
                    // loadNoReplyData reads its time range through initTime.
                    connFilterSupport.initTimePicker();
                    loadNoReplyData(0);
                }else{
                    long loadNoReplyTime = DatasSupport.getInstance().getNoReplyLoadTime();
                    if ((loadNoReplyTime + RELOAD_INTERVAL) < System.currentTimeMillis()) {
                        loadNoReplyData(2);
                    }
                }
            }
        }
    }

    public int getCurrentItem(){
        return vp_conn.getCurrentItem();
    }

    /**
     * 超过刷新间隔后重新请求一次数据
     */
    public void refreshData() {
        if (vp_conn.getCurrentItem() == 0) {
           long loadConnTime = DatasSupport.getInstance().getConnLoadTime();
            if ((loadConnTime + RELOAD_INTERVAL) < System.currentTimeMillis()) {
                loadConnData(2);
            }
        } else {
            long loadNoReplyTime = DatasSupport.getInstance().getNoReplyLoadTime();
            if ((loadNoReplyTime + RELOAD_INTERVAL) < System.currentTimeMillis()) {
                loadNoReplyData(2);
            }
        }
    }

    /**
     * 加载会话数据
     * @param loadMode 0.第一次加载,2.刷新
     */
    public void loadConnData(int loadMode) {
        ConnPager connPager = pagers.get(0);
        // The page shows loading first; the result arrives later through the data listener, which
        // calls setConnData or failToLoadConn.
        connPager.refreshStart();
        int one_conn = connFilterSupport.getOne_conn();
        int type = connFilterSupport.getConnTypeParams();
        int openId = connFilterSupport.getConnFriendTypeParams();
        // Arguments come from the saved filter state, so saving new filter choices before this
        // call changes what is requested.
        DatasSupport.getInstance().getConnectionList(one_conn,type,loadMode,openId);
    }

    public void setConnData(final int loadMode){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ConnPager connPager = pagers.get(0);
                // The list is read from DatasSupport when the posted runnable runs, not when the
                // callback fired.
                connPager.setConnData(loadMode, DatasSupport.getInstance().getConnectionList());
            }
        });
    }

    /**
     * 加载未回复数据
     * @param loadMode 0.第一次加载,2.刷新
     */
    public void loadNoReplyData(int loadMode) {
        ConnPager connPager = pagers.get(1);
        connPager.refreshStart();
        int one_noReply = connFilterSupport.getOne_noReply();
        int typeParams = connFilterSupport.getNoReplyTypeParams();
        int openId = connFilterSupport.getNoReplyFriendTypeParams();
        // The first two entries of the returned array are passed as the two time arguments of the
        // request.
        long[] time = connFilterSupport.initTime();
        DatasSupport.getInstance().getNoReplyList(one_noReply,typeParams,loadMode, time[0], time[1], openId);
    }

    public void setNoReplyData(final int loadMode){
        handler.post(new Runnable() {
            @Override
            public void run() {
                ConnPager connPager = pagers.get(1);
                connPager.setNoReplyData(loadMode,DatasSupport.getInstance().getNoReplyList());
            }
        });
    }

    /**
     * 关闭筛选popup
     */
    public void popupDismiss(){
        if(connFilterSupport!=null) {
            connFilterSupport.popupDismiss();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The filter popup is closed whenever the fragment stops being visible, so it does not
        // stay over another tab.
        if (!isVisibleToUser){
           popupDismiss();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private class MOnDataChangeListener extends DatasSupport.OnDataChangeListener{

        @Override
        public void setConnectionList(int loadMode) {
            setConnData(loadMode);
        }

        @Override
        public void setNoReplyList(int loadMode) {
            setNoReplyData(loadMode);
        }

        @Override
        public void failToLoad(int which, String message) {
            // Codes 2 and 3 belong to the conversation page and 4 and 5 to the no-reply page; any
            // other code is ignored.
            if (which==2||which==3){
                failToLoadConn(which,message);
            }else if (which==4||which==5){
                failToLoadNoReply(which,message);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_main_search:
                popupDismiss();
                // The search type follows the page now showing.
                SearchType type=getCurrentItem()==0?SearchType.SESSION_MANAGER_REPLY:SearchType.SESSION_MANAGER_UNREPLY;
                SearchActivity.launch(getActivity(), mSearchView,type);
                break;
            case R.id.bt_conn:
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                } else {
                    connFilterSupport.popupShow();
                }
                break;
            case R.id.tv_conn_cancel:
                //取消
                connFilterSupport.popupDismiss();
                break;
            case R.id.tv_conn_submit:
                //确认filter筛选
                if (popup != null && popup.isShowing()) {
                    // -1 means no type was chosen in the popup; the toast is shown and the popup
                    // stays open.
                    if (connFilterSupport.getCurrentGroupChecked() == -1) {
                        //toast 未选择类型
                        ToastUtils.showLong(mContext, "未选择类型");
                        return;
                    }
                    popup.dismiss();
                    bt_conn.setChecked(false);
                    // The current page's filter choices are saved before reloading with mode 2, so
                    // loadConnData or loadNoReplyData read the new values.
                    if (vp_conn.getCurrentItem() == 0) {
                        connFilterSupport.saveConnCheckedFriendType();
                        connFilterSupport.saveOneConnCheckItem((RadioButton) rg_conn_selector.getChildAt(0));
                        connFilterSupport.saveTwoConnCheckItem();
                        loadConnData(2);
                    } else {
                        connFilterSupport.saveNoReplyCheckedFriendType();
                        connFilterSupport.saveOneNoReplyCheckItem((RadioButton) rg_conn_selector.getChildAt(1));
                        connFilterSupport.saveTwoNoReplyCheckItem();
                        connFilterSupport.saveThreeNoReplyCheckItem();
                        loadNoReplyData(2);
                    }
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

    public ConnFilterSupport getConnFilterSupport() {
        return connFilterSupport;
    }

    public int getConnTypeParams() {
        return connFilterSupport.getConnTypeParams();
    }

    public int getNoReplyTypeParams() {
        return connFilterSupport.getNoReplyTypeParams();
    }

    @Override
    public int contentRes() {
        return R.layout.activity_main_pager_conn;
    }

    /**
     * Only position 2 reacts; the null checks cover calls that arrive before initView has run.
     */
    @Override
    public void selectTop(int position) {
        switch (position){
            case 2:
                if (vp_conn!=null&&pagers.get(vp_conn.getCurrentItem())!=null){
                    pagers.get(vp_conn.getCurrentItem()).selectTop();
                }

                break;
        }
    }

    @Override
    public boolean onBackPress() {
        // Returning false leaves back handling to the host.
        return false;
    }

}
