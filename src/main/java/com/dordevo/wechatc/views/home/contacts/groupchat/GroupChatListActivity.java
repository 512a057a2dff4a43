/*
 * Shows the group chats as a list under a search header, with pull-to-refresh and a side drawer
 * holding a label filter fragment. initView finds the views and puts the fragment into the drawer,
 * initData wraps the row adapter with the header, and initListener wires clicks and the label
 * callback. Confirming labels stores them as a filter string, closes the drawer and reloads.
 * loadData asks GroupChatSupport for the list with that filter and copies it into mDatas, which
 * the rows and the long-press popup both read. Long-pressing a row offers to pin that chat in the
 * history kept by DatasSupport.
 */
package com.dordevo.wechatc.views.home.contacts.groupchat;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordevo.lrecyclerview.recyclerview.LuRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerViewAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.HistoryBean;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.DensityUtils;
import com.dordevo.wechatc.utils.app.ScreenUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.common.label.CustomLabelFragment;
import com.dordevo.wechatc.views.common.label.LabelEntity;
import com.dordevo.wechatc.views.search.SearchActivity;
import com.dordevo.wechatc.views.search.SearchType;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊列表
 */
public class GroupChatListActivity extends BaseActivity1 implements View.OnClickListener , SwipeRefreshLayout.OnRefreshListener {

    /**
     * Starts the screen with a plain intent and no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, GroupChatListActivity.class);
        context.startActivity(intent);
    }

    private View mFilterView;
    private DrawerLayout mDrawerLayout;
    private View mMenuView;
    private ImageView mIvBack;
    private LoadingLayout mLoadingLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LuRecyclerView mRvContent;
    private MAdapter adapter;
    private LuRecyclerViewAdapter luRecyclerViewAdapter;
    private View mSearchHeaderLayout;
    private View mSearchRootLayout;
    private EditText mEtSearch;
    private CustomLabelFragment labelFragment;
    /**
     * Mirrors whether the drawer is fully open; only MDrawerListener sets it, once an open or
     * close has finished.
     */
    private boolean isMenuOpened;
    /**
     * Set just before a confirm closes the drawer, so the next drawer state change skips
     * cancelling the label fragment and clears the flag instead.
     */
    private boolean isClickEnsrue;
    private List<Tag<LabelEntity>> mSelectedTags = new ArrayList<>();
    /**
     * Filter passed to GroupChatSupport on each load; null until labels are first confirmed.
     */
    private String lableString;


    private List<FriendBean> mDatas = new ArrayList<>();

    @Override
    protected void initView() {
        mFilterView = findViewById(R.id.filter_view);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed so the drawer cannot be swiped open; only toggleMenu opens it, and the
        // listener unlocks it while open so it can be swiped shut.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mMenuView = findViewById(R.id.menu_layout);
        int left = mMenuView.getPaddingLeft();
        // Adds the status bar height to the top padding so the menu content starts below the
        // status bar.
        int top = mMenuView.getPaddingTop() + ScreenUtils.getStatusHeight(mContext);
        int right = mMenuView.getPaddingLeft();
        int bottom = mMenuView.getPaddingBottom();
        mMenuView.setPadding(left, top, right, bottom);
        mIvBack = findViewById(R.id.iv_back);
        mLoadingLayout = findViewById(R.id.loading_layout);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refersh_layout);
        mRvContent = findViewById(R.id.rv_content);

        // Inflated without a parent because it is added later as the list header in initData.
        mSearchHeaderLayout = LayoutInflater.from(mContext).inflate(R.layout.view_search_layout, null);
        mSearchRootLayout = mSearchHeaderLayout.findViewById(R.id.rl_search);
        mEtSearch = mSearchHeaderLayout.findViewById(R.id.et_search);

        //标签布局
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        labelFragment = CustomLabelFragment.newInstance(false);
        // The fragment replaces whatever is in menu_layout; the commit is scheduled rather than
        // run at once, but initListener only needs the instance to set its callback.
        beginTransaction.replace(R.id.menu_layout, labelFragment);
        beginTransaction.commit();
    }

    @Override
    protected void initData() {
        mEtSearch.setHint("搜索");
        // Passes this activity as the refresh listener, so a pull calls onRefresh.
        ObjectsUtils.initSwipeRefreshLayout(mSwipeRefreshLayout, getResources(), this);
        adapter = new MAdapter(mContext, mDatas);
        luRecyclerViewAdapter = new LuRecyclerViewAdapter(adapter);
        luRecyclerViewAdapter.addHeaderView(mSearchHeaderLayout);
        mRvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRvContent.setAdapter(luRecyclerViewAdapter);
        mRvContent.setLoadMoreEnabled(true);
        // Shows the loading state until the first result or failure reaches completeRefresh.
        mLoadingLayout.loadStart();
    }

    @Override
    protected void initListener() {
        mFilterView.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mEtSearch.setOnClickListener(this);
        mSearchRootLayout.setOnClickListener(this);
        mDrawerLayout.addDrawerListener(new MDrawerListener());
        labelFragment.setLabelCallback(new CustomLabelFragment.LabelCallback() {
            @Override
            public void onEnsrue() {
                // The flag must be set before toggleMenu closes the drawer, or the resulting state
                // change would cancel the selection just confirmed; refresh runs last so the
                // request uses the new lableString.
                isClickEnsrue = true;
                mSelectedTags = labelFragment.getSelectedTags();
                lableString = LabelEntity.spliceLabels(mSelectedTags);
                toggleMenu();
                refresh();
            }
        });
    }

    class MDrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {
            isMenuOpened = true;
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {
            isMenuOpened = false;
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            // Runs on each drag, settle and idle change. While isMenuOpened is true, a change
            // without a confirm calls cancel on the fragment, and after a confirm the first change
            // only clears the flag. While it is false, including the change that starts an
            // opening, showData is called.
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

    /**
     * 展开/合上 菜单
     */
    public void toggleMenu() {
        // Decides by isMenuOpened, which changes only when an animation finishes, so a tap during
        // the animation acts on the previous state.
        if (isMenuOpened) {
            mDrawerLayout.closeDrawer(mMenuView, true);
        } else {
            mDrawerLayout.openDrawer(mMenuView, true);
        }
    }


    @Override
    protected void loadData(boolean isRefresh) {
        // refresh passes false, which becomes forceRefresh true, so a pull or a label confirm
        // always goes to the network instead of the five-minute cache.
        boolean forceRefresh = !isRefresh;
        GroupChatSupport.INSTANCE.getChatGroupList(forceRefresh, lableString, new GroupChatSupport.Callback() {
            @Override
            public void success(List<FriendBean> datas) {
                // A null result is treated as empty, so the footer reads 0 个群聊.
                if (datas == null) {
                    datas = new ArrayList<>();
                }
                // mDatas is cleared and refilled rather than reassigned, so the long-press popup,
                // which indexes mDatas, sees the new rows.
                mDatas.clear();
                mDatas.addAll(datas);
                adapter.refresh(mDatas);
                mRvContent.setNoMore(false);
                // The footer shows the count in its no-more state; with 12 groups it reads 12 个群聊.
                mRvContent.setFooterViewHint("", mDatas.size() + " 个群聊", "");
                mRvContent.setNoMore(true);
                completeRefresh();
            }

            @Override
            public void failure(String msg) {
                // On failure mDatas is left as it was, so the footer repeats the count from the
                // last successful load.
                ToastUtils.showLong(mContext, msg);
                mRvContent.setNoMore(false);
                mRvContent.setFooterViewHint("", mDatas.size() + " 个群聊", "");
                mRvContent.setNoMore(true);
                completeRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh() {
        // Turning the spinner on here lets completeRefresh see isRefreshing and schedule its hide.
        mSwipeRefreshLayout.setRefreshing(true);
        loadData(false);
    }

    private void completeRefresh() {
        if (mSwipeRefreshLayout.isRefreshing()) {
            // The spinner is hidden 300 ms later rather than at once; the loading layout and the
            // list's refresh state finish immediately.
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 300);
        }
        mLoadingLayout.loadCompleted();
        mRvContent.refreshComplete(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.filter_view:
                toggleMenu();
                break;
            case R.id.et_search:
            // Tapping either the search field or its container opens the search screen for group
            // chats, passing the field along.
            case R.id.rl_search:
                SearchActivity.launch(this, mEtSearch, SearchType.CHAT_GROUP_LIST);
                break;
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_group_chat_list;
    }

    class MAdapter extends BaseRecyclerAdapter<FriendBean> {
        private MOnLongClickListener onLongClickListener = new MOnLongClickListener();
        public MAdapter(Context context, List<FriendBean> datas) {
            super(context, datas);
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_layout_grou_chat;
        }

        @Override
        protected void bindData(BaseViewHolder holder, int position, FriendBean friendBean) {
            TextView tvFriendName = holder.getView(R.id.tv_main_friend_name);
            TextView tvFriendLastChat = holder.getView(R.id.tv_main_friend_device);
            ImageView ivFriendIcon = holder.getView(R.id.iv_main_friend_icon);
            // The remark wins over the username when it is not empty; the chat intent below
            // applies the same rule to its name extra.
            if (!TextUtils.isEmpty(friendBean.ad_relation_remark)) {
                tvFriendName.setText(friendBean.ad_relation_remark);
            } else {
                tvFriendName.setText(friendBean.username);
            }
            tvFriendLastChat.setText(friendBean.ad_wechat_nick);
            ivFriendIcon.setTag(position);
            ImageLoaderUtils.INSTANCE.loadRoudHeadImage(mContext, friendBean.avatar, ivFriendIcon);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent toChat = new Intent(mContext, ChatActivity.class);
                    if (TextUtils.isEmpty(friendBean.ad_relation_remark)) {
                        toChat.putExtra("name" , friendBean.username);
                    } else {
                        toChat.putExtra("name" , friendBean.ad_relation_remark);
                    }

                    // ChatActivity receives the group's id as fullId and its do-not-disturb
                    // setting.
                    toChat.putExtra("fullId", friendBean.id);
                    toChat.putExtra("isNotDisturb", friendBean.isNotDisturb);
                    startActivity(toChat);
                }
            });
            // The row's position is stored as its tag because one long-click listener serves every
            // row and reads the position back from it.
            holder.itemView.setTag(position);
            holder.itemView.setOnLongClickListener(onLongClickListener);
        }

        private class MOnLongClickListener implements View.OnLongClickListener {
            private PopupWindow popup;
            private TextView mTvChatTop;
            private View topContentView;
            private FriendBean currentFriendBean;
            private HistoryBean currentHistoryBean;

            @Override
            public boolean onLongClick(View v) {
                // Guards against a tag left from an earlier, longer list; returning true in both
                // cases consumes the press so no click follows.
                int position = (int) v.getTag();
                if (position >= mDatas.size()) {
                    return true;
                }
                showFunction(v, position);
                return true;
            }

            private  void showFunction(View v, int position) {
                // The popup is built once and reused; its click handler reads currentFriendBean
                // and currentHistoryBean, which each long press resets below.
                if (popup == null) {
                    topContentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout_friend_top, null);
                    mTvChatTop = topContentView.findViewById(R.id.tv_chat_top);
                    popup = new PopupWindow(topContentView, DensityUtils.dp2px(mContext, 100), DensityUtils.dp2px(mContext, 35));
                    popup.setOutsideTouchable(true);
                    mTvChatTop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.dismiss();
                            if (currentFriendBean == null) {
                                return;
                            }
                            // With no history entry a new one is added with type 1, empty content
                            // and the group's last chat time; otherwise the existing entry is
                            // moved to the top.
                            if (currentHistoryBean == null) {
                                HistoryBean historyBean = new HistoryBean();
                                historyBean.timestamp = currentFriendBean.lastChatTime;
                                historyBean.content = "";
                                historyBean.avatar = currentFriendBean.avatar;
                                historyBean.mine = false;
                                historyBean.id = currentFriendBean.id;
                                historyBean.type = "1";
                                historyBean.name = currentFriendBean.username;
                                DatasSupport.getInstance().addHistory(historyBean);
                            } else {
                                DatasSupport.getInstance().toTopHistory(currentFriendBean.id);
                            }
                        }
                    });
                }
                currentFriendBean = mDatas.get(position);
                currentHistoryBean = DatasSupport.getInstance().findHistory(currentFriendBean.id);
                if (currentHistoryBean != null) {
                    // The label reads 取消置顶 only for a history entry of type 1; any other type or
                    // no entry shows 置顶.
                    if (TextUtils.equals(currentHistoryBean.type, "1")) {
                        mTvChatTop.setText("取消置顶");
                    } else {
                        mTvChatTop.setText("置顶");
                    }
                } else {
                    mTvChatTop.setText("置顶");
                }
                // A row whose top is at or above the list's top edge gets the popup below it with
                // the inverted background; any other row gets it above. The x offset centres the
                // 100 dp popup: a 1080 px row where 50 dp is 150 px gives 540 - 150 = 390 px. The
                // y offset of minus the row height minus 35 dp puts the 35 dp popup just above the
                // row.
                if (v.getTop() <= 0) {
                    popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_public_service_menu_bg_invert));
                    popup.showAsDropDown(v, v.getWidth() / 2 - DensityUtils.dp2px(mContext, 50), 0);
                } else {
                    popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_public_service_menu_bg));
                    popup.showAsDropDown(v, v.getWidth() / 2 - DensityUtils.dp2px(mContext, 50), -v.getHeight() - DensityUtils.dp2px(mContext, 35));
                }
            }
        }
    }

}
