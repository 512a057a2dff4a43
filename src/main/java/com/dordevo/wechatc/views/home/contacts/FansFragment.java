/*
 * Shows the contacts' fans as a paged, pull-to-refresh list and opens a chat for a tapped row. A
 * swipe refresh, load-more, retry or label filter all call loadData, which picks the page and asks
 * the DatasSupport singleton for it. The results come back later to MOnFansDatasChanageListener,
 * which posts to the handler, replaces or extends mDatas, sets isNoMoreData and calls
 * completeRefresh. The parent ContactsFrament sends label and tab-reselect events, is asked to
 * reload on every full reload, and the fans count it delivers through onGetFansCountCallback fills
 * the end-of-list footer. A long press on a row opens a popup that pins the contact in chat
 * history.
 */
package com.dordevo.wechatc.views.home.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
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
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FansFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private LoadingLayout mLoadingLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LuRecyclerView mRvContent;
    /**
     * The one list the adapter is built on; the data listener changes it in place and then hands
     * it back through adapter.refresh.
     */
    private List<FriendBean> mDatas = new ArrayList<>();
    private MAdapter adapter;
    private LuRecyclerViewAdapter luRecyclerViewAdapter;
    /**
     * Set to true on an error or when a page comes back shorter than pageSize; only a full reload
     * (loadData(false)) clears it.
     */
    private boolean isNoMoreData;
    private ContactsFrament mContainerFragment;
    /**
     * Stays null until the label menu is confirmed; it is passed unchanged to every getFansDatas
     * request.
     */
    private String filterLabels;
    /**
     * Written only by onGetFansCountCallback and read only to build the footer text.
     */
    private AtomicInteger fansCount = new AtomicInteger(0);

    public static FansFragment newInstance() {
        Bundle args = new Bundle();
        FansFragment fragment = new FansFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the parent is a ContactsFrament; initData uses this reference without a null
        // check, so a different parent would fail there.
        mContainerFragment = (ContactsFrament) getParentFragment();
    }

    @Override
    public void onDestroy() {
        // Clears the singleton's listener so that page results arriving later no longer reach a
        // destroyed fragment.
        DatasSupport.getInstance().setFansDatasChanageListener(null);
        super.onDestroy();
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
                // Scrolling to the end asks for the next page.
                loadData(true);
            }
        });
        mLoadingLayout.setOnLoadStatusListener(new LoadingLayout.OnLoadStatusListener() {
            @Override
            public void loadAgain() {
                // A retry from the loading layout starts again from page 1.
                loadData(false);
            }

            @Override
            public void loadStart() {

            }

            @Override
            public void loadCompleted() {

            }

            @Override
            public void loadFailed() {

            }
        });
        // adapter is only created in initData, so this call needs initData to have run before
        // initListener.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LogUtils.e("FansFragment", "position=" + position);
                Intent intent = new Intent(mContext, ChatActivity.class);
                // The click position is used directly as an index into mDatas.
                FriendBean friendBean = mDatas.get(position);
                // The chat title uses the remark when one is set and the username otherwise, the
                // same rule bindData uses for the row name.
                if (TextUtils.isEmpty(friendBean.ad_relation_remark)) {
                    intent.putExtra("name", friendBean.username);
                } else {
                    intent.putExtra("name", friendBean.ad_relation_remark);
                }
                intent.putExtra("fullId", friendBean.id);
                intent.putExtra("icon", friendBean.filePath);
                intent.putExtra("key_friend_type", friendBean.friendType);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        ObjectsUtils.initSwipeRefreshLayout(mSwipeRefreshLayout, getResources(), this);

        adapter = new MAdapter(mContext, mDatas);

        // mRvContent is given the wrapping adapter, but data updates go through MAdapter.refresh.
        luRecyclerViewAdapter = new LuRecyclerViewAdapter(adapter);

        mRvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        mRvContent.setAdapter(luRecyclerViewAdapter);

        // Registered here and cleared in onDestroy.
        DatasSupport.getInstance().setFansDatasChanageListener(new MOnFansDatasChanageListener());

        mContainerFragment.addListener(new MOnContactsFramentListener());
    }

    @Override
    public void onRefresh() {
        // Both refresh indicators are switched on here; completeRefresh later switches them off.
        mSwipeRefreshLayout.setRefreshing(true);

        mRvContent.setRefreshing(true);

        loadData(false);
    }

    @Override
    public void loadData(boolean isLoadMore) {
        // A full reload goes back to page 1, forgets any earlier end of data and also reloads the
        // parent.
        if (!isLoadMore) {
            page = 1;
            isNoMoreData = false;
            if (mContainerFragment != null) {
                mContainerFragment.loadData();
            }
        } else {
            // Once the list is exhausted no request is sent; the footer is rebuilt instead, e.g.
            // "12位联系人" when fansCount is 12, and loading ends.
            if (isNoMoreData) {
                mRvContent.setNoMore(false);
                mRvContent.setFooterViewHint("", fansCount.get() + "位联系人", "");
                mRvContent.setNoMore(true);
                mRvContent.refreshComplete(0);
                return;
            }
            // For example, after page 2 has loaded, the next load-more asks for page 3.
            page++;
        }
        // page and pageSize are not declared in this class, so they come from BaseFragment.
        DatasSupport.getInstance().getFansDatas(isLoadMore, page, pageSize, filterLabels);
    }

    /**
     * Ends both refresh indicators and, if the list is exhausted, puts the fans count into the
     * footer.
     */
    public void completeRefresh() {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (isNoMoreData) {
            mRvContent.setNoMore(false);
            mRvContent.setFooterViewHint("", fansCount.get() + "位联系人", "");
            mRvContent.setNoMore(true);
        }
        mRvContent.refreshComplete(0);
    }

    @Override
    public int contentRes() {
        return R.layout.fragment_fans;
    }

    public class MOnFansDatasChanageListener implements DatasSupport.OnFansDatasChanageListener {

        @Override
        public void fansDataChanged(final boolean isLoadMore, boolean isRefresh, final List<FriendBean> beans, final String errorMsg) {
            // The work is posted to the inherited handler, so mDatas and the views are changed on
            // that handler's thread rather than on the thread DatasSupport calls from.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // On an error the list is left as it is; the message is toasted and further
                    // load-more is stopped until the next full reload.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.showShort(mContext, errorMsg);
                        isNoMoreData = true;
                        completeRefresh();
                        return;
                    }

                    if (isLoadMore) {
                        if (beans == null || beans.isEmpty()) {
                            // An empty page undoes the page++ from loadData. For example, if page
                            // 3 comes back empty, page goes back to 2, and a full reload resets it
                            // anyway.
                            page--;
                        }
                        // With a pageSize of 20, a page of 12 items marks the end, so the next
                        // load-more sends no request.
                        if (beans == null || beans.isEmpty() || beans.size() < pageSize) {
                            isNoMoreData = true;
                        }
                        if (beans != null) {
                            mDatas.addAll(beans);
                        }
                        adapter.refresh(mDatas);
                    } else {
                        // A full reload replaces the list instead of adding to it.
                        mDatas.clear();
                        if (beans != null) {
                            mDatas.addAll(beans);
                        }
                        if (beans == null || beans.isEmpty() || beans.size() < pageSize) {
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
        /**
         * One listener is shared by every row; each row's position is read from its view tag.
         */
        private MOnLongClickListener onLongClickListener = new MOnLongClickListener();

        public MAdapter(Context context, List<FriendBean> datas) {
            super(context, datas);
        }

        @Override
        protected void bindData(BaseViewHolder holder, final int position, FriendBean item) {
            ImageView ivAvatar = (ImageView) holder.getView(R.id.iv_avatar);
            TextView tvName = (TextView) holder.getView(R.id.tv_name);
            TextView tvDevice = (TextView) holder.getView(R.id.tv_device);

            final FriendBean bean = item;
            if (!TextUtils.isEmpty(bean.ad_relation_remark)) {
                tvName.setText(bean.ad_relation_remark);
            } else {
                tvName.setText(bean.username);
            }
            tvDevice.setText(bean.ad_wechat_nick);

            ivAvatar.setTag(position);

            ImageLoaderUtils.INSTANCE.loadRoudHeadImage(mContext, bean.avatar, ivAvatar);

            // This tag is what onLongClick reads back to find the row in mDatas.
            holder.itemView.setTag(position);
            holder.itemView.setOnLongClickListener(onLongClickListener);
        }

        @Override
        protected int getLayoutId(int position) {
            return R.layout.item_layout_fans;
        }

        private class MOnLongClickListener implements View.OnLongClickListener {
            private View topContentView;
            private TextView mTvChatTop;
            private PopupWindow popup;
            private FriendBean currentFriendBean;
            private HistoryBean currentHistoryBean;

            @Override
            public boolean onLongClick(View v) {
                int position = (int) v.getTag();
                // Ignores a tag that points past the current list, which can happen after the list
                // has shrunk.
                if (position >= mDatas.size()) {
                    return true;
                }
                showFunction(v, position);
                return true;
            }

            private void showFunction(final View v, final int position) {
                // The popup and its click handler are built on the first long press and then
                // reused; the handler reads currentFriendBean and currentHistoryBean, which are
                // refreshed on every show.
                if (null == popup) {
                    topContentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout_friend_top, null);
                    mTvChatTop = (TextView) topContentView.findViewById(R.id.tv_chat_top);
                    popup = new PopupWindow(topContentView, DensityUtils.dp2px(getContext(), 100), DensityUtils.dp2px(getContext(), 35));
                    popup.setOutsideTouchable(true);
                    mTvChatTop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popup.dismiss();
                            if (currentFriendBean == null) {
                                return;
                            }
                            // If the contact has no history entry, a new one is built from the
                            // friend and added; otherwise the existing entry is moved to the top.
                            if (currentHistoryBean == null) {
                                HistoryBean historyBean = new HistoryBean();
                                historyBean.timestamp = currentFriendBean.lastChatTime;
                                historyBean.content = "";
                                historyBean.avatar = currentFriendBean.avatar;
                                historyBean.mine = false;
                                historyBean.id = currentFriendBean.id;
                                historyBean.type = "1";
                                historyBean.name = currentFriendBean.username;
                                historyBean.friendType = "1";
                                DatasSupport.getInstance().addHistory(historyBean);
                            } else {
                                DatasSupport.getInstance().toTopHistory(currentFriendBean.id);
                            }
                        }
                    });
                }
                // The current friend and its history entry are set before the popup is shown, so
                // the click handler acts on the row that was just pressed.
                currentFriendBean = mDatas.get(position);
                currentHistoryBean = DatasSupport.getInstance().findHistory(currentFriendBean.id);
                if (currentHistoryBean != null) {
                    // The label is "取消置顶" when the history entry's type is "1" and "置顶" otherwise,
                    // including when there is no entry.
                    if (TextUtils.equals(currentHistoryBean.type, "1")) {
                        mTvChatTop.setText("取消置顶");
                    } else {
                        mTvChatTop.setText("置顶");
                    }
                } else {
                    mTvChatTop.setText("置顶");
                }
                // A row at or above the top edge of its parent gets the popup below it; any other
                // row gets it above. The x offset of width/2 minus 50dp centres the 100dp popup:
                // on a 720px row at density 2 that is 360 − 100 = 260px.
                if (v.getTop() <= 0) {
                    popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_public_service_menu_bg_invert));
                    popup.showAsDropDown(v, v.getWidth() / 2 - DensityUtils.dp2px(getContext(), 50), 0);
                } else {
                    popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_public_service_menu_bg));
                    // A y offset of minus the row height minus 35dp (the popup height) puts the
                    // popup just above the row.
                    popup.showAsDropDown(v, v.getWidth() / 2 - DensityUtils.dp2px(getContext(), 50), -v.getHeight() - DensityUtils.dp2px(getContext(), 35));
                }
            }
        }
    }

    private class MOnContactsFramentListener implements ContactsFrament.OnContactsFramentListener {
        @Override
        public void onLabelMenuEnsure(String labels) {
            // The chosen labels are stored and the list is reloaded from page 1 with them.
            filterLabels = labels;
            loadData(false);
        }

        @Override
        public void selectTop(int position) {
            // Only the fans tab (index 1) scrolls back to the top
            if (position != 1) {
                return;
            }
            if (mRvContent == null) {
                return;
            }
            mRvContent.smoothScrollToPosition(0);
        }
    }

    /**
     * Carries the fans count from the parent to this fragment.
     */
    public interface OnFansFragmentListener {
        void onGetFansCountCallback(int fansCount);
    }

    /**
     * Stores the count and, if the list is already exhausted, shows it in the footer right away;
     * refreshComplete also ends any load still showing.
     */
    public void onGetFansCountCallback(int result) {
        this.fansCount.set(result);
        if (mRvContent != null) {
            if (isNoMoreData) {
                mRvContent.setNoMore(false);
                mRvContent.setFooterViewHint("", fansCount.get() + "位联系人", "");
                mRvContent.setNoMore(true);
            }
            mRvContent.refreshComplete(0);
        }
    }
}
