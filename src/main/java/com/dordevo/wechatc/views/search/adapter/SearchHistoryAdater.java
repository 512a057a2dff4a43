/*
 * Shows conversation history entries that match the search and highlights the matched part of the
 * name or remark using the text typed in SearchActivity. Rows are inflated from one of two
 * layouts, chosen by whether the entry has a remark; pinned entries get a tinted background, and
 * the badge follows the string friendType. A tap opens ChatActivity after the activity saves the
 * search history. A long press opens a popup whose button sends the entry's id to
 * DatasSupport.toTopHistory and then rebinds the list.
 */
package com.dordevo.wechatc.views.search.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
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
import com.dordevo.wechatc.bean.HistoryBean;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.app.DensityUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.search.SearchActivity;

import java.util.ArrayList;
import java.util.Objects;

/**
 * 聊天记录 adapter
 */

public class SearchHistoryAdater extends BaseAdapter {

    private SearchActivity activity;
    /**
     * A single highlight span, built once from colorM17, that matchColor attaches to every
     * highlighted string.
     */
    private final ForegroundColorSpan span;
    /**
     * History results as given by the activity; binding and the long-press bound check read this
     * same list.
     */
    private ArrayList<HistoryBean> searchBeen;

    public SearchHistoryAdater(SearchActivity activity, ArrayList<HistoryBean> searchBeen) {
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
     * An empty remark gives type 0 and any other remark type 1, matching the two layouts. Because
     * getViewTypeCount is 2, recycled views keep their type, which makes the ViewHolder2 cast
     * sound.
     */
    @Override
    public int getItemViewType(int position) {
        HistoryBean bean = searchBeen.get(position);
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
        // A view is inflated only when none is recycled, and its holder is stored in the tag for
        // reuse.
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

        final HistoryBean historyBean = searchBeen.get(i);

        setMatchString(holder, type, historyBean);

        holder.iv_search_icon.setTag(i);


        // friendType is a string here; a null or empty value shows the friend badge. For values
        // other than "0", "1" or "2" the badge is not reset, so a recycled row keeps its old one.
        if (TextUtils.isEmpty(historyBean.friendType)) {
            holder.friendTypeView.setBackgroundResource(R.drawable.icon_friend);
        } else {
            switch (historyBean.friendType) {
                case "0":
                    holder.friendTypeView.setBackgroundResource(R.drawable.icon_friend);
                    break;
                case "1":
                    holder.friendTypeView.setBackgroundResource(R.drawable.icon_public_account);
                    break;
                case "2":
                    holder.friendTypeView.setBackgroundResource(R.drawable.icon_applet);
                    break;
            }
        }
        // Entries with type "1" are pinned and get the colorM6 tint; the else branch resets
        // recycled rows to transparent. Objects.equals copes with a null type.
        if (Objects.equals(historyBean.type, "1")) {
            holder.searchLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorM6));
        } else {
            holder.searchLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
        }

        ImageLoaderUtils.INSTANCE.loadRoudHeadImage(activity, historyBean.avatar, holder.iv_search_icon);


        holder.searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ChatActivity.class);
                // The chat title is the remark when there is one, otherwise the history name.
                if (!TextUtils.isEmpty(historyBean.ad_relation_remark)) {
                    intent.putExtra("name", historyBean.ad_relation_remark);
                } else {
                    intent.putExtra("name", historyBean.name);
                }
                intent.putExtra("fullId", historyBean.id);
                intent.putExtra("key_friend_type", historyBean.friendType);
                activity.saveSearchHistory(0);
                activity.startActivity(intent);
            }
        });
        // The position tag lets the long-press listener find the entry; each bind attaches a new
        // listener.
        holder.searchLayout.setTag(i);
        holder.searchLayout.setOnLongClickListener(new MOnLongClickListener());
        return view;
    }

    private void setMatchString(ViewHolder holder, int type, HistoryBean bean) {
        SpannableStringBuilder remarkMatch = null, nameMatch = null;
        // History rows show no robot nick, so case 4 (robot only) falls to the default, and cases
        // 5 and 6 highlight just the name or the remark.
        switch (bean.whichMatch) {
            case 1:
                //只匹配到名字
                nameMatch = matchColor(bean.name);
                break;
            case 2:
                //只匹配到备注
                remarkMatch = matchColor(bean.ad_relation_remark);
                break;
            case 3:
                //都匹配
                nameMatch = matchColor(bean.name);
                remarkMatch = matchColor(bean.ad_relation_remark);
                break;
            case 5:
                //匹配到中文名和机器人
                nameMatch = matchColor(bean.name);
                break;
            case 6:
                //匹配到备注名和机器
                remarkMatch = matchColor(bean.ad_relation_remark);
                break;
            case 7:
                //都匹配
                nameMatch = matchColor(bean.name);
                remarkMatch = matchColor(bean.ad_relation_remark);
                break;
            default:
                break;

        }
        // The name is always rewritten, so recycled rows never keep an old highlight.
        if (nameMatch != null) {
            holder.tv_search_name.setText(nameMatch);
        } else {
            holder.tv_search_name.setText(bean.name);
        }
        // Only remark rows have tv_search_remark.
        if (type == 1) {
            ViewHolder2 holder1 = (ViewHolder2) holder;
            if (remarkMatch != null) {
                holder1.tv_search_remark.setText(remarkMatch);
            } else {
                holder1.tv_search_remark.setText(bean.ad_relation_remark);
            }
        }
    }

    //高亮搜索到的字符
    private SpannableStringBuilder matchColor(String searchString) {
        // The word is read live from the search box and trimmed, so highlights follow the current
        // input.
        String searchWord = activity.et_search_search.getText().toString().trim();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(searchString);

        if (!TextUtils.isEmpty(searchWord)) {
            // The match is case-insensitive and only the first hit is coloured. Example: "Team
            // Chat" with "chat" gives index 5, and the span runs from 5 to 9.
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
         * Exists only in the activity_search_item4 layout.
         */
        private TextView tv_search_remark;

        private ViewHolder2() {
            // view has to be inflated before super.init(), which looks up every shared child in
            // it.
            view = View.inflate(activity, R.layout.activity_search_item4, null);
            tv_search_remark = (TextView) view.findViewById(R.id.tv_search_remark);
            super.init();
        }
    }

    //没有备注
    private class ViewHolder1 extends ViewHolder {

        private ViewHolder1() {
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
         * Looks up the children shared by both row layouts inside view.
         */
        private void init() {
            searchLayout = view.findViewById(R.id.search_layout);
            tv_search_name = view.findViewById(R.id.tv_search_name);
            tv_search_indicator = view.findViewById(R.id.tv_search_indicator);
            iv_search_icon = view.findViewById(R.id.iv_search_icon);
            friendTypeView = view.findViewById(R.id.friend_type_view);
            tvMachine = view.findViewById(R.id.tv_machine);
            tvStaffCode = view.findViewById(R.id.tv_staff_code);
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    private class MOnLongClickListener implements View.OnLongClickListener {
        private TextView mTvChatTop;
        private PopupWindow popup;
        private View topContentView;
        //当前选择的好友的对话
        private HistoryBean currentHistoryBean;

        @Override
        public boolean onLongClick(View view) {
            int position = (int) view.getTag();
            // Positions left from an older, longer list are ignored.
            if (position >= searchBeen.size()) {
                return true;
            }
            showFunction(view, position);
            // true consumes the press, so no tap follows.
            return true;
        }

        /**
         * 显示功能弹窗
         */
        private void showFunction(View view, int position) {
            // The popup is created once per listener, and its button reads currentHistoryBean at
            // tap time.
            if (popup == null) {
                topContentView = LayoutInflater.from(activity).inflate(R.layout.popup_layout_friend_top, null);
                mTvChatTop = topContentView.findViewById(R.id.tv_chat_top);
                popup = new PopupWindow(topContentView, DensityUtils.dp2px(activity, 100), DensityUtils.dp2px(activity, 35));
                popup.setOutsideTouchable(true);
                mTvChatTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                        if (currentHistoryBean == null) {
                            return;
                        }
                        // The stored entry's id is passed on, and notifyDataSetChanged then
                        // rebinds the visible rows.
                        DatasSupport.getInstance().toTopHistory(currentHistoryBean.id);
                        notifyDataSetChanged();
                    }
                });
            }
            HistoryBean bean = searchBeen.get(position);
            // The entry is looked up again in DatasSupport so the pin label shows the stored
            // state, not the search copy.
            currentHistoryBean = DatasSupport.getInstance().findHistory(bean.id);
            if (currentHistoryBean != null) {
                // type "1" gives the unpin label; a missing entry or any other type gives the pin
                // label.
                if (TextUtils.equals(currentHistoryBean.type, "1")) {
                    mTvChatTop.setText("取消置顶");
                } else {
                    mTvChatTop.setText("置顶");
                }
            } else {
                mTvChatTop.setText("置顶");
            }
            // A row touching the top edge gets the popup below it; any other row gets it above.
            if (view.getTop() <= 0) {
                popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rc_public_service_menu_bg_invert));
                // width/2 minus 50dp centres the 100dp-wide popup on the row.
                popup.showAsDropDown(view, view.getWidth() / 2 - DensityUtils.dp2px(activity,50), 0);
            } else {
                popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rc_public_service_menu_bg));
                // The y shift is the row height plus the 35dp popup height, so the popup sits
                // right above the row.
                popup.showAsDropDown(view, view.getWidth() / 2 - DensityUtils.dp2px(activity,50), -view.getHeight() - DensityUtils.dp2px(activity, 35));
            }
        }
    }
}
