/*
 * Binds search hits for contacts to list rows that highlight the typed query, and opens a
 * one-to-one chat when a row is tapped. getView picks a row layout by whether the contact has a
 * remark and reuses the holder kept in the row's tag. It then loads the avatar and hands the row
 * to setMatchString. setMatchString decodes the bean's whichMatch bit mask to decide which of the
 * name, remark, nickname and staff fields get a coloured span from matchColor. Every highlight
 * shares the one span built in the constructor.
 */
package com.dordevo.wechatc.views.search.adapter;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.ConnBaseBean;
import com.dordevo.wechatc.bean.ConnectionListBean;
import com.dordevo.wechatc.bean.NoReplyListBean;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.search.SearchActivity;

import java.util.ArrayList;

public class SearchSessionMangerReplyAdapter extends BaseAdapter {
    /**
     * Created once from colorM17 and reused by matchColor for every highlighted field of every
     * row.
     */
    private final ForegroundColorSpan span;
    private SearchActivity activity;
    /**
     * Held by reference; getCount and getView read it directly by position.
     */
    private ArrayList<ConnectionListBean.ConnectionBean> searchBeen;

    public SearchSessionMangerReplyAdapter(SearchActivity activity, ArrayList<ConnectionListBean.ConnectionBean> searchBeen) {
        this.activity = activity;
        this.searchBeen = searchBeen;
        // 代码里面设置ForegroundColorSpan.
         span = new ForegroundColorSpan(activity.getResources().getColor(R.color.colorM17));
    }

    @Override
    public int getCount() {
        return searchBeen.size();
    }

    @Override
    public int getItemViewType(int position) {
        ConnectionListBean.ConnectionBean bean = searchBeen.get(position);
        // Type 0 rows have no remark and use the plain layout; type 1 rows use the ViewHolder2
        // layout with a remark view, which the remark check in setMatchString relies on.
        return TextUtils.isEmpty(bean.ad_relation_remark) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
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
        int type = getItemViewType(position);
        ViewHolder1 holder1 = null;
        if (convertView == null) {
            switch (type) {
                case 0:
                    holder1 = new ViewHolder1();
                    convertView = holder1.view;
                    convertView.setTag(holder1);
                    break;
                case 1:
                    holder1 = new ViewHolder2();
                    convertView = holder1.view;
                    convertView.setTag(holder1);
                    break;
            }

        } else {
            // The list recycles a row only into a position of the same view type, so for type 1
            // the holder in the tag is a ViewHolder2.
            holder1 = (ViewHolder1) convertView.getTag();
        }

        // Final so the click listener captures this position's contact; the listener is replaced
        // on every bind, so a recycled row never opens the contact it showed before.
        final ConnectionListBean.ConnectionBean bean = searchBeen.get(position);
        // 异步加载图片
        holder1.iv_search_icon.setTag(position);
        ImageLoaderUtils.INSTANCE.loadRoudHeadImage(activity, bean.ad_friend_photo, holder1.iv_search_icon);

        setMatchString(holder1, bean);

        holder1.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单聊界面

                Intent intent = new Intent(activity, ChatActivity.class);

                // The chat title prefers the remark and falls back to the friend's name.
                if (TextUtils.isEmpty(bean.ad_relation_remark)) {
                    intent.putExtra("name", bean.ad_friend_name);

                } else {
                    intent.putExtra("name", bean.ad_relation_remark);// 联系人的备注
                }

                intent.putExtra("fullId", bean.fullId);

                intent.putExtra("checkPrivate", false);

                // 联系人类型
                intent.putExtra("key_friend_type", bean.friendType);

                // Search history is saved before the chat screen is started.
                activity.saveSearchHistory(0);

                activity.startActivity(intent);

            }
        });

        return convertView;
    }

    /**
     * 设置匹配关键字
     */
    private void setMatchString(ViewHolder1 holder1, ConnectionListBean.ConnectionBean bean) {
        // Read on each bind so highlights follow the current query; trimmed so surrounding spaces
        // do not spoil the indexOf lookup in matchColor.
        String searchText = activity.et_search_search.getText().toString().trim();

        // whichMatch is a bit mask peeled from the top: 8 staff code or expand text, 4 nickname, 2
        // remark, 1 friend name. For 13 the 8 branch leaves 5, the 4 branch leaves 1, and the name
        // is highlighted while the remark is not.
        int which = bean.whichMatch;

        SpannableStringBuilder matchStaffCode = null;
        if (which >= 8) {

            // Highlights the same field the unmatched case shows: ad_expand when present,
            // otherwise the staff code.
            if (TextUtils.isEmpty(bean.ad_expand)) {
                matchStaffCode = matchColor(searchText, bean.ad_staff_code);

            } else {
                matchStaffCode = matchColor(searchText, bean.ad_expand);
            }

            which -= 8;
        }

        SpannableStringBuilder matchCode = null;
        if (which >= 4) {

            matchCode = matchColor(searchText, bean.ad_wechat_nick);

            which -= 4;
        }

        SpannableStringBuilder matchRemark = null;
        if (which >= 2) {

            matchRemark = matchColor(searchText, bean.ad_relation_remark);

            which -= 2;
        }

        SpannableStringBuilder matchName = null;
        if (which >= 1) {

            matchName = matchColor(searchText, bean.ad_friend_name);
        }



        // 1. 联系人昵称
        if (matchName != null) {
            holder1.tv_search_name.setText(matchName);
        } else {
            holder1.tv_search_name.setText(bean.ad_friend_name);
        }

        // 2. 设置备注
        if (!TextUtils.isEmpty(bean.ad_relation_remark)) {
            // Only rows with a non-empty remark were built as ViewHolder2, the same check
            // getItemViewType uses.
            ViewHolder2 holder2 = (ViewHolder2) holder1;

            if (matchRemark != null) {
                holder2.tv_search_remark.setText(matchRemark);

            } else {
                holder2.tv_search_remark.setText(bean.ad_relation_remark);
            }
        }

         // 3. 微信昵称
        if (matchCode != null) {
            holder1.tv_search_code.setText(matchCode);

        } else {
            holder1.tv_search_code.setText(bean.ad_wechat_nick);
        }

         // 4. 员工部门路径, 员工编号
        if (matchStaffCode != null) {
            holder1.tv_search_staff.setText(matchStaffCode);

        } else {
            // 设置员工编号
            if (TextUtils.isEmpty(bean.ad_expand)) {
                holder1.tv_search_staff.setText(bean.ad_staff_code);

            } else {
                holder1.tv_search_staff.setText(bean.ad_expand);
            }

        }


    }

    /**
     * 设置员工编号
     * @param bean
     */
    private String getStaffCode(ConnBaseBean bean) {

        // With no expand text, tries the bean as a NoReplyBean for its department name; a
        // ClassCastException falls through to a ConnectionBean's staff code, and any other type
        // gives an empty string.
        if (TextUtils.isEmpty(bean.ad_expand)) {

            try {
                return ((NoReplyListBean.NoReplyBean)bean).departname;

            } catch (Exception e) {

                try {

                    return ((ConnectionListBean.ConnectionBean)bean).ad_staff_code;

                } catch (Exception e1) {
                    return "";
                }

            }

        } else {

            return bean.ad_expand;
        }
    }

    /**
     * 匹配字符串颜色变化
     */
    private SpannableStringBuilder matchColor(String searchText, String matchString) {
        SpannableStringBuilder builder = new SpannableStringBuilder(matchString);

        // Expects matchString to contain searchText, ignoring case: for "ab" in "XAbc", start is
        // 1, end is 3 and "Ab" is coloured.
        int start = matchString.toLowerCase().indexOf(searchText.toLowerCase());
        int end = searchText.length() + start;
        builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Caches one row's views so findViewById runs only when the row is first inflated; view is the
     * row root that carries the tag and click listener.
     */
    private class ViewHolder1 {
        ImageView iv_search_icon;
        TextView tv_search_name;
        TextView tv_main_conn_indicator;
        TextView tv_search_code;
        TextView tv_search_staff;
        View view;

        private ViewHolder1() {
            view = View.inflate(activity, R.layout.activity_search_item3, null);
            init();
        }

        /**
         * Separate from the constructor so ViewHolder2 can repeat the lookups against its own
         * layout.
         */
        void init() {
            tv_search_name = (TextView) view.findViewById(R.id.tv_search_name);
            tv_main_conn_indicator = (TextView) view.findViewById(R.id.tv_main_conn_indicator);
            tv_search_code = (TextView) view.findViewById(R.id.tv_search_code);
            tv_search_staff = (TextView) view.findViewById(R.id.tv_search_staff);
            iv_search_icon = (ImageView) view.findViewById(R.id.iv_search_icon);
        }
    }

    private class ViewHolder2 extends ViewHolder1 {
        private TextView tv_search_remark;

        private ViewHolder2() {
            // The implicit ViewHolder1 constructor has already inflated the plain layout; this
            // replaces view with the remark layout and re-runs init so the shared fields point
            // into it.
            view = View.inflate(activity, R.layout.activity_search_item2, null);
            init();
            tv_search_remark = (TextView) view.findViewById(R.id.tv_search_remark);

        }
    }
}
