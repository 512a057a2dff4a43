package com.dordevo.wechatc.views.home.message;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.SystemNotificationActivity;
import com.dordevo.wechatc.bean.HistoryBean;
import com.dordevo.wechatc.common.base.BaseFragment;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.service.support.HistorySupport;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.home.HomeActivity;
import com.dordevo.wechatc.views.search.SearchActivity;
import com.dordevo.wechatc.views.search.SearchType;

import java.util.ArrayList;

/**
 * Home tab 0 (聊天): the recent conversations from DatasSupport's history list, pinned ones first,
 * with draft / send-state text, time and unread count. A tap opens the chat (or the system
 * notifications for the system account), a long press pins or deletes the conversation. It also
 * keeps the unread badge of the home tab up to date.
 */
public class MainChatFragment extends BaseFragment implements HomeActivity.Callback {

    private HomeActivity homeActivity;
    private ListView lv;
    private TextView tv_empty;
    private ImageView mIvSearch;
    private View mSearchView;
    private MBaseAdapter mBaseAdapter;
    /**
     * The rows shown: a copy of the history list taken at each refresh.
     */
    private ArrayList<HistoryBean> historyList = new ArrayList<>();
    private MOnDataChangeListener dataChangeListener;
    private MReloadReceiver mReloadReceiver;

    public static MainChatFragment newInstance() {
        return new MainChatFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof HomeActivity) {
            homeActivity = (HomeActivity) getActivity();
        }
        dataChangeListener = new MOnDataChangeListener();
        DatasSupport.getInstance().setOnDataChangeListener(dataChangeListener);

        mReloadReceiver = new MReloadReceiver();
        IntentFilter filter = new IntentFilter("action.HISTORY_RELOAD");
        // Sent by this app only, so the receiver is not exported where the platform asks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReloadReceiver, filter);
        }
    }

    @Override
    public int contentRes() {
        return R.layout.home_fragment_main_chat;
    }

    @Override
    protected void initView() {
        lv = contentView.findViewById(R.id.home_lv_main_chat);
        tv_empty = contentView.findViewById(R.id.home_tv_main_chat_empty);
        mIvSearch = contentView.findViewById(R.id.iv_main_search);
        mSearchView = contentView.findViewById(R.id.v_5);
        if (mBaseAdapter == null) {
            mBaseAdapter = new MBaseAdapter();
        }
        lv.setAdapter(mBaseAdapter);
        setStatusBarHeight();
    }

    @Override
    protected void initData() {
        if (homeActivity != null) {
            homeActivity.addCallback(this);
        }
    }

    @Override
    protected void initListener() {
        mIvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.launch(getActivity(), mSearchView, SearchType.SESSION_LIST);
            }
        });
    }

    @Override
    public void loadData(boolean isReLoad) {
        DatasSupport.getInstance().loadHistoryList();
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drafts and send states may have changed in a chat opened from here.
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DatasSupport.getInstance().removeOnDataChangeListener(dataChangeListener);
        if (mReloadReceiver != null) {
            mContext.unregisterReceiver(mReloadReceiver);
        }
    }

    /**
     * Shows the current history list and the unread total on the tab badge.
     */
    private void refresh() {
        if (lv == null) {
            return;
        }
        historyList = new ArrayList<>(DatasSupport.getInstance().getHistory());
        mBaseAdapter.notifyDataSetChanged();
        tv_empty.setVisibility(historyList.isEmpty() ? View.VISIBLE : View.GONE);
        if (homeActivity != null) {
            homeActivity.initUnreadNum(DatasSupport.getInstance().computeUnreadNum());
        }
    }

    private void openChat(HistoryBean bean) {
        if (HistorySupport.SYSTEM_ID.equals(bean.id)) {
            startActivity(new Intent(mContext, SystemNotificationActivity.class));
            return;
        }
        Intent intent = new Intent(mContext, ChatActivity.class);
        if (!TextUtils.isEmpty(bean.ad_relation_remark)) {
            intent.putExtra("name", bean.ad_relation_remark);
        } else {
            intent.putExtra("name", bean.name);
        }
        intent.putExtra("fullId", bean.id);
        int friendType = 0;
        try {
            if (!TextUtils.isEmpty(bean.friendType)) {
                friendType = Integer.parseInt(bean.friendType);
            }
        } catch (NumberFormatException e) {
            friendType = 0;
        }
        intent.putExtra("key_friend_type", friendType);
        startActivity(intent);
    }

    private void showFunction(final HistoryBean bean) {
        final boolean pinned = TextUtils.equals(bean.type, "1");
        String[] items = {pinned ? "取消置顶" : "置顶", "删除该聊天"};
        new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    DatasSupport.getInstance().toTopHistory(bean.id);
                } else {
                    DatasSupport.getInstance().deleteHistory(bean.id);
                }
                refresh();
            }
        }).show();
    }

    @Override
    public void selectTop(int position) {
        if (position == 0 && lv != null && lv.getFirstVisiblePosition() != 0) {
            lv.setSelection(0);
        }
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    private class MOnDataChangeListener extends DatasSupport.OnDataChangeListener {

        @Override
        public void setHistory() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }

        @Override
        public void setUnread(final int unreadNum) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (homeActivity != null) {
                        homeActivity.initUnreadNum(unreadNum);
                    }
                }
            });
        }

        @Override
        public void failToLoad(int requestCode, String code) {
            // The history list is read from the device; the codes sent here belong to other tabs.
        }
    }

    // 重新加载会话列表的广播
    private class MReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DatasSupport.getInstance().loadHistoryList()) {
                refresh();
            }
        }
    }

    private class MBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return historyList.size();
        }

        @Override
        public Object getItem(int position) {
            return historyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = holder.view;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HistoryBean bean = historyList.get(position);

            if (!TextUtils.isEmpty(bean.ad_relation_remark)) {
                holder.tv_chat_name.setText(bean.ad_relation_remark);
            } else if (!TextUtils.isEmpty(bean.name)) {
                holder.tv_chat_name.setText(bean.name);
            } else {
                holder.tv_chat_name.setText(bean.id);
            }
            holder.tv_chat_content.setText(content(bean));
            holder.tv_chat_time.setText(Utils.timeParse(bean.timestamp));

            int unread = HistorySupport.unreadOf(bean.id);
            if (unread > 0) {
                holder.tv_main_chat_unread.setVisibility(View.VISIBLE);
                holder.tv_main_chat_unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            } else {
                holder.tv_main_chat_unread.setVisibility(View.GONE);
            }

            holder.iv_main_chat_icon.setTag(position);
            ImageLoaderUtils.INSTANCE.loadRoudHeadImage(mContext, bean.avatar, holder.iv_main_chat_icon);

            // Pinned rows are shaded; both branches set a colour so a recycled row is redrawn.
            convertView.setBackgroundColor(TextUtils.equals(bean.type, "1")
                    ? ContextCompat.getColor(mContext, R.color.home_pinned_bg)
                    : ContextCompat.getColor(mContext, android.R.color.transparent));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChat(bean);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showFunction(bean);
                    return true;
                }
            });
            return convertView;
        }

        /**
         * A draft wins ("[草稿]" in red, then the draft); otherwise the send-state prefix and the
         * last message.
         */
        private CharSequence content(HistoryBean bean) {
            String draft = DatasSupport.getInstance().getEditContent(bean.id);
            if (!TextUtils.isEmpty(draft)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(ObjectsUtils.DRAFT_STRING + draft);
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.home_draft_red)),
                        0, ObjectsUtils.DRAFT_STRING.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return builder;
            }
            String text = TextUtils.isEmpty(bean.content) ? "" : ObjectsUtils.parseMsgType(bean.content);
            String status = DatasSupport.getInstance().getSendStatus(bean.id);
            if (TextUtils.isEmpty(status)) {
                return text;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(status + text);
            if (ObjectsUtils.SEND_FAILURE_STRING.equals(status)) {
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.home_draft_red)),
                        0, status.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return builder;
        }

        private class ViewHolder {
            private View view = View.inflate(mContext, R.layout.activity_main_pager_chat_item, null);
            private TextView tv_chat_name = view.findViewById(R.id.tv_chat_name);
            private TextView tv_chat_content = view.findViewById(R.id.tv_chat_content);
            private TextView tv_chat_time = view.findViewById(R.id.tv_chat_time);
            private TextView tv_main_chat_unread = view.findViewById(R.id.tv_main_chat_unread);
            private ImageView iv_main_chat_icon = view.findViewById(R.id.iv_main_chat_icon);
        }
    }
}
