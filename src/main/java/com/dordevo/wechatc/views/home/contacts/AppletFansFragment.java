/*
 * Shows a paged, pull-to-refresh list of friend entries fetched through the DatasSupport
 * singleton. Tapping a row opens a chat screen, and a long press shows a pin-to-top popup.
 * loadData sends requests with the current page number, page size and label filter. Results arrive
 * asynchronously in MOnAppletFansDatasChanageListener, which posts to the handler, replaces or
 * extends mDatas, and updates the end-of-data flag before completeRefresh stops the refresh
 * indicators. The parent ContactsFrament supplies the label filter and scroll-to-top commands
 * through a registered listener, and is asked to reload its own data on each full refresh.
 */
package com.dordevo.wechatc.views.home.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordevo.lrecyclerview.interfaces.OnItemClickListener;
import com.dordevo.lrecyclerview.interfaces.OnLoadMoreListener;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerViewAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.HistoryBean;
import com.dordevo.wechatc.common.base.BaseFragment;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.DensityUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 小程序粉丝
 *
 */
public class AppletFansFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Backing list shared by the adapter, the tap handler and the long-press popup; row positions
     * index straight into it.
     */
    private List<FriendBean> mDatas = new ArrayList<>();

    private LoadingLayout mLoadingLayout;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LuRecyclerView mRvContent;
    private LuRecyclerViewAdapter luRecyclerViewAdapter;
    private MAdapter adapter;
    /**
     * Set when a response is an error or holds fewer than pageSize items; after that, load-more
     * calls only redraw the footer and send no request.
     */
    private boolean isNoMoreData;
    /**
     * Total shown in the footer text, written by onGetAppletFansCountCallback.
     */
    private AtomicInteger appletFansCount = new AtomicInteger(0);
    /**
     * Label filter sent with every request; it stays null until the parent reports a selection.
     */
    private String filterLabels;

    private ContactsFrament mContainerFragment;

    public static AppletFansFragment newInstance() {
        Bundle bundle = new Bundle();
        AppletFansFragment fragment = new AppletFansFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment is cast to ContactsFrament, so this fragment must be nested inside
        // one.
        mContainerFragment = (ContactsFrament) getParentFragment();
    }

    @Override
    public void onDestroy() {
        // Clears the data listener so DatasSupport no longer delivers results to this destroyed
        // fragment.
        DatasSupport.getInstance().setAppletFansDatasChanageListener(null);
        super.onDestroy();
    }

    @Override
    public int contentRes() {
        return R.layout.fragment_applet_fans;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initView() {
        mLoadingLayout = (LoadingLayout) contentView.findViewById(R.id.loading_layout);

        mSwipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_layout);
        mRvContent = (LuRecyclerView) contentView.findViewById(R.id.lrv_content);
    }

    @Override
    protected void initListener() {
        mRvContent.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });

        mLoadingLayout.setOnLoadStatusListener(new LoadingLayout.OnLoadStatusListener() {
            @Override
            public void loadStart() {
            }

            @Override
            public void loadCompleted() {
            }

            @Override
            public void loadAgain() {
                // A retry from the loading layout starts again from the first page.
                loadData(false);
            }

            @Override
            public void loadFailed() {
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(mContext, ChatActivity.class);
                FriendBean friendBean = mDatas.get(position);
                String name = "";
                // A non-empty remark takes precedence over the username as the chat title, the
                // same rule the list rows use.
                if (TextUtils.isEmpty(friendBean.ad_relation_remark)) {
                    name = friendBean.username;
                } else {
                    name = friendBean.ad_relation_remark;
                }
                intent.putExtra("name",name);
                intent.putExtra("fullId", friendBean.id);
                intent.putExtra("icon",friendBean.filePath);
                intent.putExtra("key_friend_type",friendBean.friendType);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        ObjectsUtils.initSwipeRefreshLayout(mSwipeRefreshLayout, getResources(), this);

        // The adapter holds the same mDatas instance that the data listener fills, and
        // LuRecyclerViewAdapter wraps it for the list.
        adapter = new MAdapter(mContext, mDatas);
        luRecyclerViewAdapter = new LuRecyclerViewAdapter(adapter);
        mRvContent.setLayoutManager(new LinearLayoutManager(mContext, OrientationHelper.VERTICAL, false));
        mRvContent.setAdapter(luRecyclerViewAdapter);

        // Responses to getAppletFansDatas come back through this listener, and onDestroy removes
        // it again.
        DatasSupport.getInstance().setAppletFansDatasChanageListener(new MOnAppletFansDatasChanageListener());

        mContainerFragment.addListener(new MOnContactsFramentListener());
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        mRvContent.setRefreshing(true);
        loadData(false);
    }

    @Override
    public void loadData(boolean isLoadMore) {
        // A full refresh goes back to page 1, clears the end-of-data flag and also triggers the
        // parent's reload.
        if (!isLoadMore){
            page = 1;
            isNoMoreData = false;
            if(mContainerFragment!=null) {
                mContainerFragment.loadData();
            }
        } else {
            if(isNoMoreData){
                // The footer hint is set while no-more is off and no-more is then turned back on.
                // With a count of 12 the hint reads "12位联系人". refreshComplete(0) then ends the
                // load-more state without adding rows.
                mRvContent.setNoMore(false);
                mRvContent.setFooterViewHint("", appletFansCount.get() + "位联系人", "");
                mRvContent.setNoMore(true);
                mRvContent.refreshComplete(0);
                return;
            }
            // page advances before the request is sent; a load-more that returns nothing rolls it
            // back in the listener.
            page++;
        }
        DatasSupport.getInstance().getAppletFansDatas(isLoadMore, page, pageSize, filterLabels);
    }

    /**
     * Runs after every response, errors included, to stop the swipe spinner and the list's loading
     * state.
     */
    public void completeRefresh() {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if(isNoMoreData){
            mRvContent.setNoMore(false);
            mRvContent.setFooterViewHint("", appletFansCount.get() + "位联系人", "");
            mRvContent.setNoMore(true);
        }
        mRvContent.refreshComplete(0);
    }

    /**
     * The count can arrive before the view exists; it is kept either way, and the footer is
     * updated only once mRvContent is set.
     */
    public void onGetAppletFansCountCallback(int countAppletFans){
        appletFansCount.set(countAppletFans);
        if(mRvContent!=null) {
            if (isNoMoreData) {
                mRvContent.setNoMore(false);
                mRvContent.setFooterViewHint("", appletFansCount.get() + "位联系人", "");
                mRvContent.setNoMore(true);
            }
            mRvContent.refreshComplete(0);
        }
    }

    public class MOnAppletFansDatasChanageListener implements DatasSupport.OnAppletFansDatasChangeListener {

        @Override
        public void appletFansDataChanged(boolean isLoadMore, boolean isRequestOk, List<FriendBean> friendBeans,String errorMsg) {
            // Posted to handler so that changes to mDatas, the adapter and the views run there
            // rather than on the thread that delivered the callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Any non-empty error message shows a toast, ends paging and leaves mDatas
                    // unchanged.
                    if (!TextUtils.isEmpty(errorMsg)){
                        ToastUtils.showShort(mContext,errorMsg);
                        isNoMoreData = true;
                        completeRefresh();
                        return;
                    }
                    if (isLoadMore) {
                        // An empty load-more rolls page back so the counter matches the last page
                        // actually received: page 3 returning nothing sets page back to 2.
                        if (friendBeans == null || friendBeans.isEmpty()) {
                            page--;
                        }
                        // A short page also ends paging. If pageSize were 20, a page of 15 items
                        // sets the flag, while a full page of 20 leaves it off so another
                        // load-more is allowed.
                        if (friendBeans == null || friendBeans.isEmpty() || friendBeans.size() < pageSize) {
                            isNoMoreData = true;
                        }
                        if (friendBeans != null) {
                            mDatas.addAll(friendBeans);
                        }
                        adapter.refresh(mDatas);
                    } else {
                        // A full refresh replaces the list contents instead of appending to them.
                        mDatas.clear();
                        if (friendBeans != null) {
                            mDatas.addAll(friendBeans);
                        }
                        if (friendBeans == null || friendBeans.isEmpty() || friendBeans.size() < pageSize) {
                            isNoMoreData = true;
                        }
                        adapter.refresh(mDatas);
                    }
                    completeRefresh();
                }
            });
        }
    }

    private class MAdapter extends BaseRecyclerAdapter<FriendBean> {
        private MOnLongClickListener onLongClickListener = new MOnLongClickListener();
        public MAdapter(Context context, List<FriendBean> list) {
            super(context, list);
        }

        @Override
        protected void bindData(BaseViewHolder holder, int position, FriendBean item) {
            ImageView ivAvatar = (ImageView) holder.getView(R.id.iv_avatar);
            TextView tvName = (TextView) holder.getView(R.id.tv_name);
            TextView tvDevice = (TextView) holder.getView(R.id.tv_device);
            // The same remark-over-username rule as the tap handler, so the row title matches the
            // chat title.
            if(!TextUtils.isEmpty(item.ad_relation_remark)){
                tvName.setText(item.ad_relation_remark);
            } else {
                tvName.setText(item.username);
            }
            tvDevice.setText(item.ad_wechat_nick);
            ivAvatar.setTag(position);

            ImageLoaderUtils.INSTANCE.loadRoudHeadImage(mContext, item.avatar, ivAvatar);

            // The row's position is stored as its tag so the single shared long-press listener can
            // look up the entry.
            holder.itemView.setTag(position);
            holder.itemView.setOnLongClickListener(onLongClickListener);
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_layout_fans;
        }

        private class MOnLongClickListener implements View.OnLongClickListener {
            private View topContentView;
            private PopupWindow popup;
            private TextView mTvChatTop;

            private FriendBean currentFriendBean;
            private HistoryBean currentHistoryBean;

            @Override
            public boolean onLongClick(View v) {
                int position = (int) v.getTag();
                // Skips a tag that points past the end of mDatas but still consumes the long
                // press.
                if(position >= mDatas.size()){
                    return true;
                }
                showFunction(v,position);
                return true;
            }

            /**
             * The popup is built once and reused. Its click handler reads currentFriendBean and
             * currentHistoryBean, which are set again each time the popup is shown.
             */
            private void showFunction(View view, int position) {
                if (popup == null) {
                    topContentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout_friend_top, null);
                    mTvChatTop = (TextView) topContentView.findViewById(R.id.tv_chat_top);
                    popup = new PopupWindow(topContentView, DensityUtils.dp2px(getContext(), 100f), DensityUtils.dp2px(getContext(), 35f));
                    popup.setOutsideTouchable(true);
                    mTvChatTop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.dismiss();
                            if (currentFriendBean == null) {
                                return;
                            }
                            // With no history entry for this friend, a new one with type "1" is
                            // added; otherwise the existing entry is passed to toTopHistory.
                            if(currentHistoryBean == null){
                                HistoryBean historyBean = new HistoryBean();
                                historyBean.timestamp = currentFriendBean.lastChatTime;
                                historyBean.content = "";
                                historyBean.avatar = currentFriendBean.avatar;
                                historyBean.mine = false;
                                historyBean.id = currentFriendBean.id;
                                historyBean.type = "1";
                                historyBean.name = currentFriendBean.username;
                                historyBean.friendType =  "2" ;
                                DatasSupport.getInstance().addHistory(historyBean);
                            } else {
                                DatasSupport.getInstance().toTopHistory(currentFriendBean.id);
                            }
                        }
                    });
                }
                currentFriendBean = mDatas.get(position);
                currentHistoryBean = DatasSupport.getInstance().findHistory(currentFriendBean.id);
                if(currentHistoryBean!=null) {
                    // The label depends on whether a history entry exists and has type "1"; a
                    // missing entry or any other type gets the other label.
                    if (TextUtils.equals(currentHistoryBean.type,"1")) {
                        mTvChatTop.setText("取消置顶");
                    } else {
                        mTvChatTop.setText("置顶");
                    }
                }else {
                    mTvChatTop.setText("置顶");
                }
                // A row at or above the list's top edge gets the popup below it with the inverted
                // background. The x offset of half the row width minus 50dp centres the 100dp-wide
                // popup on the row.
                if(view.getTop()<=0){
                    popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_public_service_menu_bg_invert));
                    popup.showAsDropDown(view, view.getWidth() / 2 - DensityUtils.dp2px(getContext(), 50f), 0);
                }else {
                    popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_public_service_menu_bg));
                    // A y offset of minus the row height minus 35dp (the popup height) puts the
                    // popup's bottom edge at the row's top edge.
                    popup.showAsDropDown(view, view.getWidth() / 2 - DensityUtils.dp2px(getContext(), 50f), -view.getHeight()-DensityUtils.dp2px(getContext(), 35f));
                }
            }
        }
    }

    private class MOnContactsFramentListener implements ContactsFrament.OnContactsFramentListener {

        @Override
        public void selectTop(int type) {
            // Only type 2 is handled, by scrolling to the first row; every other type is ignored.
            switch (type){
                case 2:{
                    if (mRvContent == null) return;
                    mRvContent.smoothScrollToPosition(0);
                }
                break;
            }
        }

        @Override
        public void onLabelMenuEnsure(String selectLabel) {
            // A new label selection reloads from the first page with the filter applied.
            filterLabels = selectLabel;
            loadData(false);
        }
    }

    public interface OnAppletFansFragmentListener {
        void onGetAppletFansCountCallback(int countAppletFans);
    }
}
