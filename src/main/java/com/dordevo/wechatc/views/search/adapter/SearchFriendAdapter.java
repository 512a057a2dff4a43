/*
 * Shows contact search results in a list and highlights the part of each name, remark or nick that
 * matches the text typed in the owning SearchActivity. Each row is built from one of two layouts,
 * chosen by whether the friend has a remark, and the view holder keeps the found child views so
 * recycled rows skip the lookups. A tap opens ChatActivity for the friend after asking the
 * activity to save the search history. A long press opens a small popup that adds the friend's
 * conversation to history pinned, or passes its id to DatasSupport.toTopHistory if it already
 * exists there.
 */
package com.dordevo.wechatc.views.search.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.HistoryBean;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.app.DensityUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.search.SearchActivity;

import java.util.ArrayList;

/**
 * 联系人搜索结果adapter
 */

public class SearchFriendAdapter extends BaseAdapter {

    private SearchActivity activity;
    /**
     * A single highlight span, built once from colorM17, that matchColor attaches to every
     * highlighted string.
     */
    private final ForegroundColorSpan span;
    /**
     * Result list as passed in by the activity; getCount, binding and the long-press guard all
     * read this same reference.
     */
    private ArrayList<FriendBean> searchBeen;

    public SearchFriendAdapter(SearchActivity activity, ArrayList<FriendBean> searchBeen) {
        this.activity = activity;
        Resources res = activity.getResources();
        span = new ForegroundColorSpan(res.getColor(R.color.colorM17));
        this.searchBeen = searchBeen;
    }

    @Override
    public int getCount() {
        return searchBeen.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Type 0 is a row without a remark and type 1 a row with one. With getViewTypeCount returning
     * 2, ListView only hands back a recycled view of the same type, so the holder cast in
     * setMatchString is sound.
     */
    @Override
    public int getItemViewType(int position) {
        FriendBean bean = searchBeen.get(position);
        if (TextUtils.isEmpty(bean.ad_relation_remark)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final int type = getItemViewType(i);
        // A new row is inflated only when there is nothing to recycle; the holder is stored as the
        // view's tag so later binds can reuse its child views.
        if (view == null) {
            if (type == 0) {
                ViewHolder1 holder = new ViewHolder1();
                view = holder.view;
                view.setTag(holder);
            } else if (type == 1) {
                ViewHolder2 holder1 = new ViewHolder2();
                view = holder1.view;
                view.setTag(holder1);
            }
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        final FriendBean friendBean = searchBeen.get(i);

        holder.iv_search_icon.setTag(i);

        // friendType 0, 1 and 2 pick the friend, public account and applet badges; any other value
        // leaves whatever badge the recycled row last showed.
        switch (friendBean.friendType) {
            case 0:
                holder.friendTypeView.setBackgroundResource(R.drawable.icon_friend);
                break;
            case 1:
                holder.friendTypeView.setBackgroundResource(R.drawable.icon_public_account);
                break;
            case 2:
                holder.friendTypeView.setBackgroundResource(R.drawable.icon_applet);
                break;
        }

        ImageLoaderUtils.INSTANCE.loadRoudHeadImage(activity, friendBean.avatar, holder.iv_search_icon);

        // The plain nick is set first so that setMatchString can then overwrite it with a
        // highlighted copy when the nick matched.
        holder.tvMachine.setText(friendBean.ad_wechat_nick);

        // Name and remark text are always reset here, so a recycled row never keeps another
        // friend's text.
        setMatchString(holder, type, friendBean);


        holder.searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ChatActivity.class);
                // The chat title is the remark when there is one, otherwise the username.
                if (!TextUtils.isEmpty(friendBean.ad_relation_remark)) {
                    intent.putExtra("name", friendBean.ad_relation_remark);
                } else {
                    intent.putExtra("name", friendBean.username);
                }
                intent.putExtra("fullId", friendBean.id);
                intent.putExtra("key_friend_type", friendBean.friendType);
                // The history is saved before the chat starts, using the activity's own
                // saveSearchHistory with argument 0.
                activity.saveSearchHistory(0);
                activity.startActivity(intent);
            }
        });
        holder.searchLayout.setTag(i);
        // The row position goes in the tag so the long-press listener can find the bean; a fresh
        // listener is made on each bind, so its popup is built again on the first long press after
        // that.
        holder.searchLayout.setOnLongClickListener(new MOnLongClickListener());
        return view;
    }

    private void setMatchString(ViewHolder holder, int type, FriendBean bean) {
        SpannableStringBuilder remarkMatch = null, nameMatch = null, machineMatch = null;
        // whichMatch holds which fields the search hit; cases 1 to 7 mix name, remark and robot
        // nick, and any other value leaves all three unhighlighted.
        switch (bean.whichMatch) {
            case 1:
                //只匹配到名字
                nameMatch = matchColor(bean.username);
                break;
            case 2:
                //只匹配到备注
                remarkMatch = matchColor(bean.ad_relation_remark);
                break;
            case 3:
                //都匹配
                nameMatch = matchColor(bean.username);
                remarkMatch = matchColor(bean.ad_relation_remark);
                break;
            case 4:
                //只匹配到机器人
                machineMatch = matchColor(bean.ad_wechat_nick);
                break;
            case 5:
                //匹配到中文名和机器人
                nameMatch = matchColor(bean.username);
                machineMatch = matchColor(bean.ad_wechat_nick);
                break;
            case 6:
                //匹配到备注名和机器
                remarkMatch = matchColor(bean.ad_relation_remark);
                machineMatch = matchColor(bean.ad_wechat_nick);
                break;
            case 7:
                //都匹配
                nameMatch = matchColor(bean.username);
                remarkMatch = matchColor(bean.ad_relation_remark);
                machineMatch = matchColor(bean.ad_wechat_nick);
                break;
            default:
                break;

        }
        if (nameMatch != null) {
            holder.tv_search_name.setText(nameMatch);
        } else {
            holder.tv_search_name.setText(bean.username);
        }
        // Only a type 1 holder has a remark view, so the remark is written only for rows that were
        // built with the remark layout.
        if (type == 1) {
            ViewHolder2 holder1 = (ViewHolder2) holder;
            if (remarkMatch != null) {
                holder1.tv_search_remark.setText(remarkMatch);
            } else {
                holder1.tv_search_remark.setText(bean.ad_relation_remark);
            }
        }
        // With no match the nick keeps the plain text already set in getView.
        if (machineMatch != null) {
            holder.tvMachine.setText(machineMatch);
        }
    }

    //高亮搜索到的字符
    private SpannableStringBuilder matchColor(String searchString) {
        // The search word is read fresh from the activity's input box at bind time, trimmed, so
        // highlighting always follows what is typed now.
        String searchWord = activity.et_search_search.getText().toString().trim();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(searchString);

        if (!TextUtils.isEmpty(searchWord)) {
            // The search is case-insensitive and finds only the first match. Example: "Alice Chen"
            // with the word "ch" gives index 6, so the span covers 6 to 8, which is "Ch".
            int startMatch = searchString.toLowerCase().indexOf(searchWord.toLowerCase());
            if (startMatch != -1) {
                spannableStringBuilder.setSpan(span, startMatch, startMatch + searchWord.length(),
                        SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    //有需要备注
    private class ViewHolder2 extends ViewHolder {
        /**
         * Remark view, present only in the activity_search_item4 layout.
         */
        private TextView tv_search_remark;

        private ViewHolder2() {
            // view must be set before super.init(), since init looks up every shared child in it.
            view = View.inflate(activity, R.layout.activity_search_item4, null);
            tv_search_remark = (TextView) view.findViewById(R.id.tv_search_remark);
            super.init();
        }
    }

    //没有备注
    private class ViewHolder1 extends ViewHolder {

        private ViewHolder1() {
            // Layout with no remark view; only the shared children are looked up.
            view = View.inflate(activity, R.layout.activity_search_item, null);
            super.init();
        }

    }

    //初始化控件
    private class ViewHolder {
        int position;
        View searchLayout;
        ImageView iv_search_icon;
        ImageView friendTypeView;
        TextView tv_search_indicator, tv_search_name, tvMachine, tvStaffCode;
        View view;

        /**
         * Finds the child views shared by both layouts; the caller must inflate view first.
         */
        private void init() {
            searchLayout = view.findViewById(R.id.search_layout);
            tv_search_name = (TextView) view.findViewById(R.id.tv_search_name);
            tv_search_indicator = (TextView) view.findViewById(R.id.tv_search_indicator);
            iv_search_icon = (ImageView) view.findViewById(R.id.iv_search_icon);
            friendTypeView = view.findViewById(R.id.friend_type_view);
            tvMachine = view.findViewById(R.id.tv_machine);
            tvStaffCode = view.findViewById(R.id.tv_staff_code);
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    private class MOnLongClickListener implements View.OnLongClickListener {

        /**
         * Popup state is made on first use and then reused for every later long press this
         * listener gets.
         */
        private TextView mTvChatTop;
        private PopupWindow popup;
        private View topContentView;
        //当前选择的好友
        private FriendBean currentFriendBean;
        //当前选择的好友的对话
        private HistoryBean currentHistoryBean;

        @Override
        public boolean onLongClick(View view) {
            // The position comes from the tag set in getView.
            int position = (int) view.getTag();
            // The list may have shrunk since the row was bound, so stale positions are ignored.
            if (position >= searchBeen.size()) {
                return true;
            }
            showFunction(view, position);
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        }

        /**
         * 显示功能弹窗
         */
        private void showFunction(View view, int position) {
            // The popup and its button listener are built once; the listener reads
            // currentFriendBean and currentHistoryBean, which are updated on each show below.
            if (popup == null) {
                topContentView = LayoutInflater.from(activity).inflate(R.layout.popup_layout_friend_top, null);
                mTvChatTop = topContentView.findViewById(R.id.tv_chat_top);
                // The popup is 100dp wide and 35dp tall, and the offsets below depend on these
                // sizes.
                popup = new PopupWindow(topContentView, DensityUtils.dp2px(activity, 100), DensityUtils.dp2px(activity, 35));
                popup.setOutsideTouchable(true);
                mTvChatTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                        if (currentFriendBean == null) {
                            return;
                        }
                        // A friend with no history yet gets a new entry with type "1", the value
                        // the label check below reads as pinned, taking its time from lastBindTime
                        // and an empty content.
                        if (currentHistoryBean == null) {
                            HistoryBean bean = new HistoryBean();
                            bean.timestamp = currentFriendBean.lastBindTime;
                            bean.content = "";
                            bean.avatar = currentFriendBean.avatar;
                            bean.mine = false;
                            bean.id = currentFriendBean.id;
                            bean.type = "1";
                            bean.name = currentFriendBean.username;
                            bean.friendType = "1";
                            DatasSupport.getInstance().addHistory(bean);
                        } else {
                            DatasSupport.getInstance().toTopHistory(currentFriendBean.id);
                        }
                    }
                });
            }
            // These are refreshed on every show so the button acts on the friend pressed now, not
            // the first one.
            currentFriendBean = searchBeen.get(position);
            currentHistoryBean = DatasSupport.getInstance().findHistory(currentFriendBean.id);
            if (currentHistoryBean != null) {
                // The label reads unpin when the history entry has type "1", and pin otherwise or
                // when there is no entry.
                if (TextUtils.equals(currentHistoryBean.type, "1")) {
                    mTvChatTop.setText("取消置顶");
                } else {
                    mTvChatTop.setText("置顶");
                }
            } else {
                mTvChatTop.setText("置顶");
            }
            // A row at or above the list's top edge gets the popup below it with the inverted
            // background; otherwise the popup goes above the row.
            if (view.getTop() <= 0) {
                popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rc_public_service_menu_bg_invert));
                // The x offset centres the 100dp popup on the row: at 3x density a 360px row gives
                // 180 - 150 = 30, so the 300px popup spans 30 to 330.
                popup.showAsDropDown(view, view.getWidth() / 2 - DensityUtils.dp2px(activity,50), 0);
            } else {
                popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rc_public_service_menu_bg));
                // Moving up by the row height plus the 35dp popup height places the popup's bottom
                // edge on the row's top edge.
                popup.showAsDropDown(view, view.getWidth() / 2 - DensityUtils.dp2px(activity,50), -view.getHeight() - DensityUtils.dp2px(activity, 35));
            }
        }
    }
}
