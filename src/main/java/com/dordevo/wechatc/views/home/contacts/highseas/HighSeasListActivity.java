/*
 * Shows a searchable, tag-filterable, paged list of high-seas friends and lets the user
 * multi-select entries and assign them through the affiliation button. initView finds the views
 * and puts a CustomLabelFragment into the drawer. initData builds the adapters, and initListener
 * then wires them up; it relies on labelFragment from initView and adapter from initData, so it
 * must run after both. Typing, confirming tags and pull-to-refresh all go through refresh() →
 * loadData(false) → HighSeasSupport.getHighSeasList, and completeRefresh() ends each load.
 * Selections live in mSelectedDatas, which is shared with the horizontal selected strip and with
 * the affiliation flow in onClick.
 */
package com.dordevo.wechatc.views.home.contacts.highseas;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.lrecyclerview.ItemDecoration.sticky.LuStickyItemDecoration;
import com.dordevo.lrecyclerview.interfaces.OnItemClickListener;
import com.dordevo.lrecyclerview.interfaces.OnLoadMoreListener;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerViewAdapter;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.FriendInfoBean;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.SimpleTextChangedListener;
import com.dordevo.wechatc.utils.app.DensityUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.ScreenUtils;
import com.dordevo.wechatc.utils.app.SoftInputUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.recyclerview.decoration.LinearDividerDecoration;
import com.dordevo.wechatc.views.common.label.CustomLabelFragment;
import com.dordevo.wechatc.views.common.label.LabelEntity;
import com.dordevo.wechatc.views.home.contacts.highseas.model.GroupHighSeasModel;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 好友公海列表
 */
public class HighSeasListActivity extends BaseActivity1 implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener{
    //手势抽屉相关
    private DrawerLayout mDrawerLayout;
    /**
     * Gets the shared touch listener, so a touch on the content area takes focus away from the
     * search box.
     */
    private View mContentLayout;
    private View mMenuView;
    /**
     * Set only by the drawer listener callbacks, so toggleMenu decides from the last finished open
     * or close, not from one still in progress.
     */
    private boolean isMenuOpened;//菜单是否打开了
    private CustomLabelFragment labelFragment;

    //标题栏相关
    private ImageView mIvBack;
    private TextView mTvFriendAffiliation;//好友归属

    //底部刷新器和列表
    private LoadingLayout mLoadingLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LuRecyclerView mRvContent;
    private ImageView mIvBackTop;//回到顶部
    /**
     * Refreshed on every pre-draw; onScrolled compares each scroll delta against three times this
     * height.
     */
    private int mRvContentHeight;//控制显示回到顶部按钮

    //Tag搜索相关
    private View mFilterView;//筛选试图
    /**
     * Set by the tag confirm callback before the drawer closes; the drawer state listener then
     * keeps the chosen tags instead of cancelling them, and resets the flag after one use.
     */
    private boolean isClickEnsrue;//标签是否点击了确定按钮
    private List<Tag<LabelEntity>> mSelectedTags = new ArrayList<>();
    /**
     * Sent to getHighSeasList as the tag filter; null until tags are first confirmed.
     */
    private String labelString;//拼接后的Tag字符串

    //搜索相关
    private View mEtLayout;//SEARCHTEXT布局
    private ImageView mIvClear;//清空SEARCHTEXT
    private EditText mEtSearch;//SEARCHTEXT
    /**
     * Null until the first text change; stored trimmed, while the watcher compares it to the
     * untrimmed input.
     */
    private String searchText;//输入文本
    private GradientDrawable gradientDrawable;
    /**
     * A single instance, so removeCallbacks can cancel a pending search before a new one is
     * posted.
     */
    private MSearchTask mSearchTask = new MSearchTask(this);
    /**
     * Set before searches, tag confirms and affiliation runs; completeRefresh() clears it after
     * each load.
     */
    private boolean isForceReqeust;//是否重新刷新接口网络拉取数据

    //item中选择的
    private RecyclerView mRvSelectedContent;//选中的列表
    /**
     * Width cap for the selected strip, 60% of the screen: a 1080px-wide screen gives 648.
     */
    private int maxWidth;

    //apter适配器相关
    private List<GroupHighSeasModel> mDatas = new ArrayList<>();
    /**
     * Holds the same selected models as the main adapter and is also the backing list of
     * mSelectedAdapter, so changes are made in place and then notified.
     */
    private List<GroupHighSeasModel> mSelectedDatas = new ArrayList<>();
    private HighSeasAdapter adapter;//主列表Adapter
    private HighSeasSelectAdapter mSelectedAdapter;//选中列表Adapter
    private LuRecyclerViewAdapter luRecyclerViewAdapter;
    /**
     * Edit mode: when true, the main list allows multi-select and the button shows "确认(n/max)";
     * otherwise it shows "归属".
     */
    private boolean isEidt;//是否进入可以多选的界面
    /**
     * Read from the logged-in user when the activity is constructed; a value of 0 hides the
     * affiliation button in initData.
     */
    private int mMaxSelectCount=LoginSupport.INSTANCE.mineBean.maxHighSeas;//多选的最大数量

    //归属接口返回的数据
    private List<GroupHighSeasModel> mUpdateSucessDatas = new ArrayList<>();
    /**
     * Filled by the affiliation callbacks; each failed model also gets updateFailureMsg set.
     */
    private List<GroupHighSeasModel> mUpdateFailueDatas = new ArrayList<>();
    /**
     * One listener instance shared by several views, so every touch outside the search box clears
     * its focus.
     */
    private MOnTouchListener touchListener = new MOnTouchListener();

    /**
     * Starts this screen with a plain intent that carries no extras.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, HighSeasListActivity.class));
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_high_seas_list;
    }

    @Override
    protected void initView() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed so it can't be swiped open; onDrawerOpened unlocks it and onDrawerClosed
        // locks it again.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mContentLayout = findViewById(R.id.content_layout);
        mMenuView = findViewById(R.id.menu_layout);
        int paddingLeft = mMenuView.getPaddingLeft();
        // Adds the status bar height to the top padding so the menu content starts below the
        // status bar.
        int paddingTop = mMenuView.getPaddingTop() + ScreenUtils.getStatusHeight(mContext);
        int paddingRight = mMenuView.getPaddingLeft();
        int paddingBottom = mMenuView.getPaddingBottom();
        mMenuView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        mIvBack = findViewById(R.id.iv_back);
        mTvFriendAffiliation = findViewById(R.id.tv_friend_affiliation);

        mLoadingLayout = findViewById(R.id.loading_view);
        swipeRefreshLayout = findViewById(R.id.swipe_refersh_layout);
        mRvContent = findViewById(R.id.rv_content);
        mIvBackTop = findViewById(R.id.iv_back_top);

        mEtLayout = findViewById(R.id.et_layout);
        mIvClear = findViewById(R.id.iv_clear);
        mEtSearch = findViewById(R.id.et_search);

        mFilterView = findViewById(R.id.filter_view);
        mRvSelectedContent = findViewById(R.id.rv_selected_content);

        // 加载tag
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // labelFragment is assigned inside the call; initListener later sets its callback, so the
        // assignment must come first.
        transaction.replace(R.id.menu_layout, labelFragment = CustomLabelFragment.newInstance(false));
        transaction.commit();
    }

    @Override
    protected void initData() {
        ObjectsUtils.initSwipeRefreshLayout(swipeRefreshLayout, getResources(), this);
        adapter = new HighSeasAdapter(mContext, mDatas);
        // The wrapper is the adapter attached to LuRecyclerView and given to the sticky
        // decoration, while item data stays in adapter and mDatas.
        luRecyclerViewAdapter = new LuRecyclerViewAdapter(adapter);
        mRvContent.setAdapter(luRecyclerViewAdapter);
        mRvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRvContent.setLoadMoreEnabled(true);

        LuStickyItemDecoration mStickyItemDecoration = new LuStickyItemDecoration(luRecyclerViewAdapter);
        mRvContent.addItemDecoration(mStickyItemDecoration);

        // Horizontal strip of selected items; its width is recomputed in updateSelectLayoutParams.
        mRvSelectedContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mSelectedAdapter = new HighSeasSelectAdapter(mContext, mSelectedDatas);
        mRvSelectedContent.setAdapter(mSelectedAdapter);
        // A transparent 10-unit divider gives spacing between chips without a visible line.
        LinearDividerDecoration decoration = new LinearDividerDecoration.Builder(mContext)
                .setHeight(10f).setColor(ContextCompat.getColor(mContext, R.color.transparent))
                .build();
        mRvSelectedContent.addItemDecoration(decoration);
        maxWidth = (int) (ScreenUtils.getScreenWidth(mContext) * 0.6);

        // The listener is never removed and returns true so each frame still draws; it only keeps
        // mRvContentHeight current.
        mRvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mRvContentHeight = mRvContent.getHeight();
                return true;
            }
        });

        mTvFriendAffiliation.setVisibility(mMaxSelectCount==0?View.GONE:View.VISIBLE);
    }

    @Override
    protected void initListener() {
        mTvFriendAffiliation.setOnClickListener(this);
        mFilterView.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvClear.setOnClickListener(this);

        mRvContent.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more asks for the next page; success appends to mDatas instead of clearing
                // it.
                loadData(true);
            }
        });

        // The loading state stays until completeRefresh() calls loadCompleted.
        mLoadingLayout.loadStart();
        mDrawerLayout.addDrawerListener(new MDrawerListener());
        labelFragment.setLabelCallback(new CustomLabelFragment.LabelCallback() {
            @Override
            public void onEnsrue() {
                isClickEnsrue = true;//标签是否点击了确定
                mSelectedTags = labelFragment.getSelectedTags();
                labelString = LabelEntity.spliceLabels(mSelectedTags);
                toggleMenu();
                isForceReqeust = true;
                refresh();
            }
        });

        adapter.setMaxSelectCount(mMaxSelectCount);
        adapter.setItemSelectedListener(new HighSeasAdapter.OnItemSelectedListener() {
            @Override
            public void itemSelectedListener(boolean isSelected, int position, List<GroupHighSeasModel> datas) {
                mSelectedDatas.clear();
                mSelectedDatas.addAll(datas);
                mTvFriendAffiliation.setText(isEidt?"确认("+mSelectedDatas.size()+"/"+mMaxSelectCount+")":"归属");
                updateSelectLayoutParams(datas);
            }
        });

        mEtSearch.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new search is scheduled only when the input differs from the stored text;
                // since the stored text is trimmed, adding a trailing space still schedules a
                // search with the same trimmed text.
                if (!TextUtils.equals(s, searchText)) {
                    searchText = s == null ? "" : s.toString().trim();
                    mEtSearch.removeCallbacks(mSearchTask);
                    // Each change cancels the pending task, so the search only runs after 200 ms
                    // with no further typing.
                    mEtSearch.postDelayed(mSearchTask, 200);//延迟搜索
                }

                // The clear icon shows only while the field has text.
                mIvClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        // Requires the layout background to be a LayerDrawable with a GradientDrawable layer whose
        // id is shape; the casts fail otherwise.
        LayerDrawable layerDrawable = (LayerDrawable) mEtLayout.getBackground();
        gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape);
        mEtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.getId()==mEtSearch.getId()) {
                    if (hasFocus) {
                        // A 1dp primary-colour border while focused, and gray when focus is lost,
                        // which also hides the keyboard.
                        gradientDrawable.setStroke(DensityUtils.dp2px(mContext, 1), ContextCompat.getColor(mContext, R.color.colorPrimary));
                    } else {
                        gradientDrawable.setStroke(DensityUtils.dp2px(mContext, 1), ContextCompat.getColor(mContext, R.color.color_CCCCCC));
                        SoftInputUtils.closedSoftInput(HighSeasListActivity.this);
                    }
                }
            }
        });

        // These views share one listener that drops search focus; it returns false so their own
        // touch handling still runs.
        mContentLayout.setOnTouchListener(touchListener);
        mRvContent.setOnTouchListener(touchListener);
        mFilterView.setOnTouchListener(touchListener);
        mTvFriendAffiliation.setOnTouchListener(touchListener);
        mRvContent.setLScrollListener(new LuRecyclerView.LScrollListener() {
            @Override
            public void onScrolled(int dx, int dy) {
                //控制那个回到顶部
                if (dy > mRvContentHeight * 3) {
                    mIvBackTop.setVisibility(View.VISIBLE);
                } else {
                    mIvBackTop.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(int newState) { }

            @Override
            public void onScrollUp() { }

            @Override
            public void onScrollDown() { }
        });

        mEtSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focusability is turned back on here because MOnTouchListener turns it off;
                // returning false lets the EditText still place the cursor.
                mEtSearch.setFocusable(true);
                mEtSearch.setFocusableInTouchMode(true);
                mEtSearch.requestFocus();
                return false;
            }
        });

        mEtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A delete key release on an empty field removes chips in two steps: the first
                // press marks the last chip isPreDeleted, and a second press unchecks and removes
                // it. The event is consumed either way.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP
                        && TextUtils.isEmpty(mEtSearch.getText())) {
                    LogUtils.et(TAG, "软键盘删除按钮点击事件!");
                    if (mSelectedDatas != null && !mSelectedDatas.isEmpty()) {
                        int position = mSelectedDatas.size() - 1;
                        GroupHighSeasModel model = mSelectedDatas.get(position);
                        if (model.isPreDeleted) {
                            //删除已标记的最后一项
                            model.isChecked = false;
                            model.isPreDeleted = false;
                            mSelectedDatas.remove(position);
                            mSelectedAdapter.notifyItemRemoved(position);

                            // Passes the chip's index within mSelectedDatas to the main adapter.
                            adapter.unSelectedData(position);
                        } else {
                            //标记删除
                            model.isPreDeleted = true;
                            mSelectedAdapter.notifyItemChanged(position);
                        }
                        // The main list is refreshed fully because the changed model's row
                        // position there is not tracked.
                        adapter.notifyDataSetChanged();
                        mTvFriendAffiliation.setText(isEidt?"确认("+mSelectedDatas.size()+"/"+mMaxSelectCount+")":"归属");
                        updateSelectLayoutParams(mSelectedDatas);
                    }
                    return true;
                }
                return false;
            }
        });

        mSelectedAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //取消选中
                if (position>=0&&position < mSelectedDatas.size()) {
                    GroupHighSeasModel model = mSelectedDatas.get(position);
                    model.isChecked=false;
                    model.isPreDeleted = false;
                    mSelectedDatas.remove(position);
                    updateSelectLayoutParams(mSelectedDatas);//刷新布局
                    mSelectedAdapter.notifyItemRemoved(position);
                    // Passes the index within mSelectedDatas, as in the delete-key path.
                    adapter.unSelectedData(position);
                    adapter.notifyDataSetChanged();
                    mTvFriendAffiliation.setText(isEidt?"确认("+mSelectedDatas.size()+"/"+mMaxSelectCount+")":"归属");
                }
            }
        });

        mIvBackTop.setOnClickListener(this);
    }

    /**
     * Sizes the strip at 40dp per item, capped at maxWidth. At density 3 five items give 600px,
     * under a 648px cap, and six give 720px, which is capped to 648. It then scrolls to the last
     * chip, or to 0 when the list is empty.
     */
    private void updateSelectLayoutParams(List<GroupHighSeasModel> datas) {
        //重新设置宽度
        ViewGroup.LayoutParams layoutParams = mRvSelectedContent.getLayoutParams();
        int width = datas.size() * DensityUtils.dp2px(mContext, 40);
        layoutParams.width = width > maxWidth ? maxWidth : width;//宽度不超过maxWidth
        mRvSelectedContent.setLayoutParams(layoutParams);
        mSelectedAdapter.notifyDataSetChanged();

        //滚动到最后一项
        int index = datas.size() - 1 >= 0 ? datas.size() - 1 : 0;
        mRvSelectedContent.scrollToPosition(index);
    }

    /**
     * 打开/关闭抽屉
     */
    public void toggleMenu() {
        if (isMenuOpened) {
            mDrawerLayout.closeDrawer(mMenuView, true);
        } else {
            mDrawerLayout.openDrawer(mMenuView, true);
        }
    }

    @Override
    protected void loadData(final boolean isLoadMore) {
        // The callback below reads the field again, and completeRefresh() resets it to false.
        HighSeasSupport.INSTANCE.getHighSeasList(isForceReqeust, isLoadMore, searchText, labelString, 0,new HighSeasSupport.Callback() {
            @Override
            public void success(boolean isEnd, List<GroupHighSeasModel> result) {
                // A first-page load replaces the list; load-more keeps the current items.
                if (!isLoadMore) {
                    mDatas.clear();//先将原结果清空
                }

                //重新拉取数据后，将之记录的数据重新设置
                if (HighSeasListActivity.this.isForceReqeust&&mSelectedDatas!=null&&!mSelectedDatas.isEmpty()){
                    for (GroupHighSeasModel selectedModel:mSelectedDatas) {
                        for(GroupHighSeasModel newModel:result){
                            if (TextUtils.equals(selectedModel.id,newModel.id)){
                                newModel.isChecked =selectedModel.isChecked;
                                newModel.isPreDeleted =selectedModel.isPreDeleted;
                            }
                        }
                    }
                }

                mDatas.addAll(result);
                adapter.notifyDataSetChanged();

                // Only the last page puts the footer into the all-loaded state; otherwise
                // load-more stays active.
                if (isEnd) {
                    mRvContent.setNoMore(false);//隐藏加载更多
                    mRvContent.setFooterViewHint("", "已全部加载完", "");
                    mRvContent.setNoMore(true);
                }

                completeRefresh();
            }

            // A failure also puts the footer into the all-loaded state after showing the error.
            @Override
            public void failure(String info) {
                ToastUtils.showShort(mContext, info);
                mRvContent.setNoMore(false);//隐藏加载更多
                mRvContent.setFooterViewHint("", "已全部加载完", "");
                mRvContent.setNoMore(true);

                completeRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_friend_affiliation:
                // The affiliation flow runs only in edit mode with at least one selection; any
                // other tap, including confirming with none selected, just toggles edit mode.
                if (isEidt&&mSelectedDatas.size()>0){
                    //走归属流程
                    mLoadingLayout.loadStart();

                    mUpdateSucessDatas.clear();
                    mUpdateFailueDatas.clear();
                    // Marks the next load as forced, so it re-applies selection flags by id.
                    isForceReqeust = true;
                    // One count per selected item; each item counts down exactly once, either
                    // after the update result or when the detail lookup fails.
                    final CountDownLatch countDownLatch = new CountDownLatch(mSelectedDatas.size());
                    for (final GroupHighSeasModel data:mSelectedDatas){
                        // Detail lookup comes first because updateAffiliation needs the friend's
                        // ad_wechat_id and ad_friend_id; an empty second argument is passed.
                        ApiManager.getFriendDetails(data.id, "", new ApiManager.RequestCallBack() {
                            @Override
                            public void onGetFriendDetailResult(FriendInfoBean friendInfoBean, String errMsg) {
                                if (friendInfoBean!=null){
                                    //走更新归属流程
                                    ApiManager.updateAffiliation(friendInfoBean.ad_wechat_id, friendInfoBean.ad_friend_id, data.friendType, new ApiManager.RequestCallBack() {
                                        @Override
                                        public void onUpdateAffiliationReuslt(boolean isSuccess, String msg) {
                                            if (!isSuccess){
                                                data.updateFailureMsg=msg;
                                                mUpdateFailueDatas.add(data);
                                            }else{
                                                mUpdateSucessDatas.add(data);
                                            }

                                            countDownLatch.countDown();
                                        }
                                    });
                                }else{
                                    data.updateFailureMsg=errMsg;
                                    mUpdateFailueDatas.add(data);

                                    countDownLatch.countDown();
                                }
                            }
                        });
                    }
                    try {
                        // Blocks this thread until every item has counted down; an interrupt only
                        // prints the trace and the flow continues with whatever results are in.
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //将成功的数据从mDatas中删除
                    mDatas.removeAll(mUpdateSucessDatas);

                    //加载完成!!
                    mLoadingLayout.loadCompleted();
                    // On partial failure the failed items stay selected and edit mode stays on; if
                    // all succeed, the selection is cleared and edit mode is left.
                    if (mUpdateFailueDatas!=null&&!mUpdateFailueDatas.isEmpty()){
                        mSelectedDatas.removeAll(mUpdateSucessDatas);
                        ToastUtils.showShort(mContext, "有部分好友归属失败");
                    }else{
                        mSelectedDatas.clear();
                        ToastUtils.showShort(mContext, "归属成功");
                        isEidt=!isEidt;
                        adapter.setEdit(isEidt);
                    }
                    //重新更新选中的UI
                    updateSelectLayoutParams(mSelectedDatas);
                    mTvFriendAffiliation.setText(isEidt?"确认("+mSelectedDatas.size()+"/"+mMaxSelectCount+")":"归属");
                }else{
                    isEidt=!isEidt;
                    adapter.setEdit(isEidt);
                    mTvFriendAffiliation.setText(isEidt?"确认("+mSelectedDatas.size()+"/"+mMaxSelectCount+")":"归属");
                }
            break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_back_top:
                mRvContent.smoothScrollToPosition(0);
                break;
            case R.id.iv_clear:
                // searchText is set to "" first, so the watcher sees no change and posts nothing;
                // the search is then scheduled here explicitly.
                mEtSearch.setText(searchText = "");
                mEtSearch.removeCallbacks(mSearchTask);
                mEtSearch.postDelayed(mSearchTask,200);
                break;
            case R.id.filter_view:
                toggleMenu();
                break;
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Shows the spinner first, then loads the first page.
     */
    private void refresh() {
        swipeRefreshLayout.setRefreshing(true);
        loadData(false);
    }

    /**
     * The spinner closes 300 ms later, and only if it was showing; the load-more footer and
     * loading layout finish at once, and the force flag is cleared for the next load.
     */
    private void completeRefresh() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HighSeasListActivity.this.swipeRefreshLayout.setRefreshing(false);
                }
            }, 300);//延迟关闭下拉刷新
        }

        mLoadingLayout.loadCompleted();
        mRvContent.refreshComplete(0);
        isForceReqeust = false;
    }

    /**
     * Turns off focusability rather than only clearing focus, so a stray touch can't re-focus the
     * field; the search box's own touch listener turns it back on.
     */
    private class MOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mEtSearch.hasFocus()) {
                mEtSearch.setFocusableInTouchMode(false);
                mEtSearch.setFocusable(false);
                mEtSearch.clearFocus();
            }
            return false;
        }
    }

    /**
     * Static and holding only a weak reference, so a pending posted search doesn't keep the
     * activity alive; if the activity is gone, the task does nothing.
     */
    public static class MSearchTask implements Runnable {
        WeakReference<HighSeasListActivity> weakReference;

        public MSearchTask(HighSeasListActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (weakReference != null && weakReference.get() != null) {
                weakReference.get().isForceReqeust = true;
                weakReference.get().refresh();
            }
        }
    }

    /**
     * Keeps isMenuOpened and the drawer lock mode in step with the real drawer state, and syncs
     * the tag fragment.
     */
    class MDrawerListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            isMenuOpened = true;
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            isMenuOpened = false;
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        /**
         * Runs on every drawer state change. While the drawer is marked open, the fragment's
         * choices are cancelled unless the confirm flag is set, which is used up once. While it is
         * marked closed, the fragment shows its data again.
         */
        @Override
        public void onDrawerStateChanged(int newState) {
            if (isMenuOpened) {
                if (!isClickEnsrue) {
                    labelFragment.cancel();
                } else {
                    isClickEnsrue = false;
                }
            } else {
                labelFragment.showData();
            }
        }
    }

}
