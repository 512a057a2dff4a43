/*
 * Shows the contact list: a ListView with four fixed header rows, a letter side bar,
 * pull-to-refresh and a footer with the contact count. On setup the fragment registers a data
 * listener with the DatasSupport singleton and requests friend data. Each callback is posted to
 * the handler and ends in setFriend, which swaps in the new spellMap and friendList and tells the
 * LoadingLayout loading is complete. The adapter is rebuilt in the status listener's
 * loadCompleted. The adapter, click listeners and side bar all read the shared friendList and
 * spellMap fields by index, so they must stay consistent with each other.
 */
package com.dordevo.wechatc.views.home.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.FriendRequestActivity;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.HistoryBean;
import com.dordevo.wechatc.common.base.BaseFragment;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.BitmapUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.DensityUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.home.HomeActivity;
import com.dordevo.wechatc.views.home.contacts.addfriend.AddFreindActivity;
import com.dordevo.wechatc.views.home.contacts.groupchat.GroupChatListActivity;
import com.dordevo.wechatc.views.home.contacts.highseas.HighSeasListActivity;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.dordevo.wechatc.widget.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class MainFriendFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, ContactsFrament.OnContactsFramentListener {

    /**
     * Kept as a field so that the same instance registered in initConfig can be removed from
     * DatasSupport in onDestroy.
     */
    private MOnDataChangeListener dataChangeListener;
    private HomeActivity homeActivity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView lv;
    private LoadingLayout loadingLayout;
    private SideBar sb;
    private TextView tv_choose;
    /**
     * Badge in the new-friend header; initFriendRequestUnReadNum sets its text and visibility.
     */
    private TextView iv_unread;// 未读消息
    private MReloadListener mReloadListener;
    private MBaseAdapter mBaseAdapter;
    private Context mContext;
    private LinearLayout newFriendHeader;
    private View mHighSeas;
    private View mGroupChat;
    private TextView footer;
    private View v_cover;
    /**
     * setFriend can run many times, and this flag keeps the footer from being added to the list
     * more than once.
     */
    private boolean listViewInited; // listview是否已经被初始化
    /**
     * Maps a side bar key to an index in friendList, which does not count headers; the touch
     * listener adds the header count itself.
     */
    private HashMap<String, Integer> spellMap;
    /**
     * Kept so that a pull-to-refresh repeats the same filtered request that the label menu last
     * set.
     */
    private String filterString; // 过滤数据
    private View mAddFriendHeader;
    /**
     * Replaced as a whole by setFriend; the adapter, the click listeners and the long-press popup
     * all index into whichever list is current.
     */
    private ArrayList<FriendBean> friendList;
    /**
     * Null when the fragment has no parent; a parent of another type makes the cast in onCreate
     * throw.
     */
    private ContactsFrament mContainerFragment;

    public static MainFriendFragment newInstance() {
        return new MainFriendFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        mContainerFragment = (ContactsFrament) getParentFragment();
        homeActivity = (HomeActivity) getActivity();
    }

    @Override
    public int contentRes() {
        return R.layout.activity_main_pager_friend;
    }

    @Override
    protected void initView() {
        // 初始化控件
        loadingLayout = contentView.findViewById(R.id.loading_layout);
        v_cover = contentView.findViewById(R.id.v_cover);
        sb = contentView.findViewById(R.id.sb_main_friend);
        sb.setShowSearch(false);
        tv_choose = contentView.findViewById(R.id.tv_main_friend_choose);
        swipeRefreshLayout = contentView.findViewById(R.id.sw_main_pager_friend);
        lv = contentView.findViewById(R.id.lv_main_friend);
        // The header rows are inflated with no parent; ListView gives them layout params when they
        // are added as headers.
        newFriendHeader = (LinearLayout) View.inflate(mContext,
                R.layout.activity_main_pager_new_friend_head, null);
        ImageView view = newFriendHeader.findViewById(R.id.iv_new_friend);
        iv_unread = newFriendHeader.findViewById(R.id.iv_unread);
        // Only the new-friend icon is cropped round; the other three header icons are decoded and
        // set as they are.
        view.setImageBitmap(BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.new_contact)));

        mAddFriendHeader = View.inflate(mContext, R.layout.item_layout_contacts_add_friend, null);
        ((ImageView) mAddFriendHeader.findViewById(R.id.iv_add_friend)).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_add_friend));

        mHighSeas = LayoutInflater.from(mContext).inflate(R.layout.item_layout_contacts_high_seas, null);
        ((ImageView) mHighSeas.findViewById(R.id.iv_high_seas)).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_high_seas));
        mGroupChat = LayoutInflater.from(mContext).inflate(R.layout.item_layout_contacts_group_chat, null);
        ((ImageView) mGroupChat.findViewById(R.id.iv_group_chat)).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_group_chat));

        // Runs last because initConfig uses every view looked up above.
        initConfig();
    }

    private void initConfig() {
        sb.setTextView(tv_choose);
        sb.setOnTouchingLetterChangedListener(new MOnTouchingLetterChangedListener());

        // 设置SwipeRefreshLayout
        ObjectsUtils.initSwipeRefreshLayout(swipeRefreshLayout, getResources(), this);
        // While a refresh is running the cover consumes all touches, so rows can't be tapped
        // during a reload; otherwise it returns false and touches reach the list.
        v_cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipeRefreshLayout.isRefreshing();
            }
        });

        loadingLayout.setOnLoadStatusListener(new MOnLoadStatusListener());
        // The loading state is shown before the first request, so the list stays hidden until data
        // arrives.
        loadingLayout.loadStart();

        mReloadListener = new MReloadListener();
        // Any "action.FRIEND_RELOAD" broadcast triggers MReloadListener; it is unregistered in
        // onDestroy with the same context.
        mContext.registerReceiver(mReloadListener, new IntentFilter("action.FRIEND_RELOAD"));

        dataChangeListener = new MOnDataChangeListener();
        DatasSupport.getInstance().setOnDataChangeListener(dataChangeListener);

        // First fetch. It uses the same arguments as the reload broadcast, and its result comes
        // back through dataChangeListener.
        DatasSupport.getInstance().getFriendData(false, 0, null);

        if (mContainerFragment != null) {
            // Registers for label-filter and tab-reselect callbacks (onLabelMenuEnsure,
            // selectTop).
            mContainerFragment.addListener(this);
        }
        // 添加headview并设置点击事件
        addHeader();
        setHeaderListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销广播
        if (mReloadListener != null)
            mContext.unregisterReceiver(mReloadListener);
        // 取消注册
        DatasSupport.getInstance().removeOnDataChangeListener(dataChangeListener);
    }

    /**
     * Types -1 and 0 both read dataset 0; -1 is what onLabelMenuEnsure passes to restore the
     * unfiltered list locally. Type 1 reads dataset 1 and also sets the friend status flag in
     * DatasSupport. Any other type is ignored and leaves the list unchanged.
     */
    public void setFriend(int type) {
        switch (type) {
            case -1:
            case 0:
                spellMap = DatasSupport.getInstance().getSpellMap(0);
                friendList = DatasSupport.getInstance().getFriend(0);
                initListView();
                loadingLayout.loadCompleted();
                break;
            case 1:
                spellMap = DatasSupport.getInstance().getSpellMap(1);
                friendList = DatasSupport.getInstance().getFriend(1);
                DatasSupport.getInstance().setFriendStatus(true);
                initListView();
                loadingLayout.loadCompleted();
                break;
        }
    }

    private void initListView() {
        if (!listViewInited) {
            listViewInited = true;
            footer = (TextView) View.inflate(mContext,
                    R.layout.activity_main_pager_friend_footer, null);
            // The footer is not selectable; loadCompleted fills in its text.
            lv.addFooterView(footer, null, false);
            // The list container becomes visible only once the first data set has arrived.
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void addHeader() {
        // The order of these calls is the display order. The four headers shift every friend row,
        // so ListView positions equal adapter positions plus getHeaderViewsCount().
        lv.addHeaderView(newFriendHeader, null, true);
        lv.addHeaderView(mAddFriendHeader, null, true);
        lv.addHeaderView(mHighSeas, null, true);
        lv.addHeaderView(mGroupChat, null, true);
    }

    private void setHeaderListener() {
        newFriendHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, FriendRequestActivity.class));
            }
        });
        mAddFriendHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddFreindActivity.launch(mContext);
            }
        });
        mHighSeas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HighSeasListActivity.launch(mContext);
            }
        });
        mGroupChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupChatListActivity.launch(mContext);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Asks for dataset 1 with the current filter, which may be null, then clears the spinner
        // at once instead of waiting for the result.
        DatasSupport.getInstance().getFriendData(true, 1, filterString);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLabelMenuEnsure(String queryContent) {
        // An empty or null query restores the full list from dataset 0 with no request. Otherwise
        // the spinner is turned on, which also makes v_cover block touches, until loadCompleted or
        // loadFailed turns it off.
        filterString = queryContent;
        if (TextUtils.isEmpty(filterString)) {
            setFriend(-1);
        } else {
            swipeRefreshLayout.setRefreshing(true);
            DatasSupport.getInstance().getFriendData(true, 1, filterString);
        }
    }

    @Override
    public void selectTop(int index) {
        // Only index 0 is handled: it scrolls smoothly to the top unless the first row is already
        // at the top.
        switch (index) {
            case 0: {
                if (lv != null && lv.getFirstVisiblePosition() != 0) {
                    lv.smoothScrollToPosition(0);
                }
                break;
            }
        }
    }

    // 修改是否有新朋友的标红
    public void initFriendRequestUnReadNum(int unReadNum) {
        // Example: 5 shows "5", 150 shows "99+", and 0 or a negative count hides the badge.
        // INVISIBLE keeps its layout space.
        if (unReadNum > 0) {
            iv_unread.setVisibility(View.VISIBLE);
            if (unReadNum > 99) {
                iv_unread.setText("99+");
            } else {
                iv_unread.setText(unReadNum + "");
            }
        } else {
            iv_unread.setVisibility(View.INVISIBLE);
        }
    }

    // 监听数据发生变化
    private class MOnDataChangeListener extends DatasSupport.OnDataChangeListener {

        @Override
        public void setFriend(final int type) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    MainFriendFragment.this.setFriend(type);
                }
            });
        }

        @Override
        public void setUnreadFriendRequest(final int unReadNum) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    initFriendRequestUnReadNum(unReadNum);
                    // The same count is forwarded to the host activity so both badges show the
                    // same value.
                    homeActivity.initFriendRequestUnReadNum(unReadNum);
                }
            });
        }

        @Override
        public void failToLoad(int code, final String msg) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.showShort(mContext, msg);
                    // Marks loading as failed; the status listener then stops the refresh spinner.
                    loadingLayout.loadFailed();
                }
            });
        }
    }

    // 监听界面的加载状态
    private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {
        @Override
        public void loadCompleted() {
            // A new adapter is created over the current friendList each time data loads, rather
            // than updating the old one.
            swipeRefreshLayout.setRefreshing(false);
            mBaseAdapter = new MBaseAdapter();
            lv.setAdapter(mBaseAdapter);
            mContainerFragment.setContactsCount(friendList.size(), 0);
            // Example: 12 friends gives "12位联系人". The footer exists by now because setFriend calls
            // initListView before it reports completion.
            footer.setText(friendList.size() + "位联系人");
        }

        @Override
        public void loadFailed() {
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void loadStart() {

        }

        @Override
        public void loadAgain() {
            // Waits 500 ms, then message 0 in handler forces a reload of dataset 0.
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    // 重新加载数据的广播
    private class MReloadListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The loading view is restarted only when getFriendData returns false.
            if (!DatasSupport.getInstance().getFriendData(false, 0, null)) {
                loadingLayout.loadStart();
            }
        }
    }

    // 索引侧边栏的触摸事件
    private class MOnTouchingLetterChangedListener implements SideBar.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            // Keys with no entry are ignored. The "-1" key jumps to position 0, the first header.
            // Other keys are shifted past the headers: with four headers, a key mapped to 3
            // selects ListView position 7.
            if (spellMap == null)
                return;
            Integer position = spellMap.get(s);
            if (position != null) {
                if (s.equals("-1")) {
                    lv.setSelection(0);
                } else {
                    lv.setSelection(position + lv.getHeaderViewsCount());
                }
            }
        }
    }

    /**
     * getItem and getItemId are placeholders. Taps are handled by listeners on each row's
     * friendLayout, which carries the adapter position as its tag.
     */
    private class MBaseAdapter extends BaseAdapter {

        private MOnLongClickListener onLongClickListener;
        private MOnClickListener onClickListener;

        public MBaseAdapter() {
            onLongClickListener = new MOnLongClickListener();
            onClickListener = new MOnClickListener();
        }

        @Override
        public int getCount() {
            return friendList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            // A new row inflates its own ViewHolder and stores it as a tag; a recycled row gets
            // its holder back from that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = holder.view;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            try {
                FriendBean friendBean = friendList.get(position);
                // The remark is shown when it is set and the username otherwise; MOnClickListener
                // uses the same rule for the chat title.
                if (!TextUtils.isEmpty(friendBean.ad_relation_remark)) {
                    holder.tv_main_friend_name.setText(friendBean.ad_relation_remark);
                } else {
                    holder.tv_main_friend_name.setText(friendBean.username);
                }
                holder.tv_main_friend_device.setText(friendBean.ad_wechat_nick);
                holder.iv_main_friend_icon.setTag(position);
                ImageLoaderUtils.INSTANCE.loadRoudHeadImage(mContext, friendBean.avatar, holder.iv_main_friend_icon);

                // Rows are grouped by the first character of spell. When it matches the previous
                // row, the letter indicator is hidden and the divider shown. Otherwise the
                // indicator shows the letter and the divider becomes INVISIBLE. Example: "bill"
                // after "bob" gets no indicator, while "carl" after "bob" shows "c".
                if (position != 0 && Objects.equals(friendBean.spell.charAt(0)
                        , friendList.get(position - 1).spell.charAt(0))) {
                    if (holder.tv_main_friend_indicator.getVisibility() == View.VISIBLE) {
                        holder.tv_main_friend_indicator.setVisibility(View.GONE);
                        holder.v_divider.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.tv_main_friend_indicator.setText("" + friendBean.spell.charAt(0));
                    holder.tv_main_friend_indicator
                            .setVisibility(View.VISIBLE);
                    holder.v_divider.setVisibility(View.INVISIBLE);
                }

                // The tag is the adapter position, not the ListView position; both click listeners
                // read it back.
                holder.friendLayout.setTag(position);
                holder.friendLayout.setOnClickListener(onClickListener);
                holder.friendLayout.setOnLongClickListener(onLongClickListener);
            } catch (Exception e) {
            }

            return view;
        }

        private class ViewHolder {
            View view;
            TextView tv_main_friend_name;
            TextView tv_main_friend_device;
            TextView tv_main_friend_indicator; // 索引头
            ImageView iv_main_friend_icon; // 朋友头像
            View v_divider; // 分割线
            View friendLayout;

            /**
             * Each holder inflates its own row, and getView returns holder.view for new rows.
             */
            public ViewHolder() {
                view = View.inflate(mContext, R.layout.activity_main_pager_friend_item,
                        null);

                tv_main_friend_name = view.findViewById(R.id.tv_main_friend_name);
                tv_main_friend_device = view.findViewById(R.id.tv_main_friend_device);
                tv_main_friend_indicator = view.findViewById(R.id.tv_main_friend_indicator);
                iv_main_friend_icon = view.findViewById(R.id.iv_main_friend_icon);
                v_divider = view.findViewById(R.id.v_divider);
                friendLayout = view.findViewById(R.id.friend_layout);
            }
        }
    }

    private class MOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Integer index = (Integer) view.getTag();
            // A tag from an earlier, longer list can exceed the current size; such clicks are
            // ignored.
            if (index >= friendList.size()) {
                return;
            }

            Intent intent = new Intent(mContext, ChatActivity.class);
            FriendBean friendBean = friendList.get(index);
            if (TextUtils.isEmpty(friendBean.ad_relation_remark)) {
                intent.putExtra("name", friendBean.username);
            } else {
                intent.putExtra("name", friendBean.ad_relation_remark);
            }
            // The chat screen gets the friend id and do-not-disturb flag along with the display
            // name.
            intent.putExtra("fullId", friendBean.id);
            intent.putExtra("isNotDisturb", friendBean.isNotDisturb);

            startActivity(intent);
        }
    }

    private class MOnLongClickListener implements View.OnLongClickListener {

        /**
         * The popup is built once and reused. The current beans record the row from the most
         * recent long press, so the single pin handler acts on that row.
         */
        private PopupWindow popup;
        private TextView mTvChatTop;
        private View topContentView;

        private FriendBean currentFriendBean;

        private HistoryBean currentHistoryBean;

        @Override
        public boolean onLongClick(View view) {
            int position = (Integer) view.getTag();
            if (position >= friendList.size()) {
                // Returns true in both cases, which consumes the long press so no click follows
                // it.
                return true;
            }

            showFunction(view, position);
            return true;
        }


        private void showFunction(View v, final int index) {
            if (popup == null) {
                topContentView = LayoutInflater.from(mContext).inflate(R.layout.popup_layout_friend_top, null);
                mTvChatTop = topContentView.findViewById(R.id.tv_chat_top);
                popup = new PopupWindow(topContentView, DensityUtils.dp2px(getContext(), 100),
                        DensityUtils.dp2px(getContext(), 35));
                // 点击外部区域可关闭
                popup.setOutsideTouchable(true);

                mTvChatTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();

                        // Without a history entry, a pinned entry of type "1" is created from the
                        // friend's data. With one, toTopHistory is called with the friend's id.
                        if (currentFriendBean == null) {
                            return;
                        }

                        if (currentHistoryBean == null) {
                            HistoryBean bean = new HistoryBean();
                            bean.timestamp = currentFriendBean.lastChatTime;
                            bean.content = "";
                            bean.avatar = currentFriendBean.avatar;
                            bean.mine = false;
                            bean.id = currentFriendBean.id;
                            bean.type = "1";
                            bean.name = currentFriendBean.username;
                            bean.friendType = "0";
                            DatasSupport.getInstance().addHistory(bean);
                        } else {
                            DatasSupport.getInstance().toTopHistory(currentFriendBean.id);
                        }
                    }
                });
            }

            currentFriendBean = friendList.get(index);

            // The label depends on the history entry: if there is none, or its type is not "1", it
            // shows the pin text; type "1" shows the unpin text.
            currentHistoryBean = DatasSupport.getInstance().findHistory(currentFriendBean.id);
            if (currentHistoryBean == null) {
                mTvChatTop.setText("置顶");
            } else {
                if (TextUtils.equals("1", currentHistoryBean.type)) {
                    mTvChatTop.setText("取消置顶");
                } else {
                    mTvChatTop.setText("置顶");
                }
            }


            // A row at or above the list's top edge gets the popup below it with the inverted
            // background; any other row gets it above. A y-offset of minus the row height minus
            // 35dp lifts the 35dp-tall popup clear of the row. The x-offset centres the 100dp-wide
            // popup: with a 1080px row at 3x density, 1080/2 - 150 = 390, so 390 to 690 is centred
            // on 540.
            if (v.getTop() <= 0) {
                popup.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.rc_public_service_menu_bg_invert));
                popup.showAsDropDown(v, v.getWidth() / 2
                        - DensityUtils.dp2px(getContext(), 50), 0);
            } else {
                popup.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.rc_public_service_menu_bg));
                popup.showAsDropDown(v, v.getWidth() / 2
                                - DensityUtils.dp2px(getContext(), 50),
                        -v.getHeight() - DensityUtils.dp2px(getContext(), 35));
            }
        }
    }

    /**
     * Message 0 comes from loadAgain. It forces a reload of dataset 0 and also sends
     * "action.HISTORY_RELOAD" when DatasSupport reports a false history status.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                DatasSupport.getInstance().getFriendData(true, 0, null);
                // 刷新会话列表
                if (!DatasSupport.getInstance().getHistoryStatus()) {
                    mContext.sendBroadcast(new Intent("action.HISTORY_RELOAD"));
                }
            }
        }
    };

}
