/*
 * Binds search hits for unreplied contacts to list rows that highlight the typed query, and opens
 * a one-to-one chat when a row is tapped. getView chooses a layout by whether the contact has a
 * remark and reuses the holder stored in the row's tag. It loads the avatar and passes the row to
 * setMatchString. That method decodes whichMatch bits to colour the matching name, remark,
 * nickname or department text through matchColor, using one span shared by all rows. The staff
 * line shows the department name where the replied-list rows show a staff code.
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

public class SearchSessionMangerUnReplyAdapter extends BaseAdapter {
    /**
     * Built once from colorM17; matchColor attaches this same instance to every highlight.
     */
    private final ForegroundColorSpan span;
    private SearchActivity activity;
    /**
     * Held by reference and indexed directly by getCount and getView.
     */
    private ArrayList<NoReplyListBean.NoReplyBean> searchBeen;

    public SearchSessionMangerUnReplyAdapter(SearchActivity activity, ArrayList<NoReplyListBean.NoReplyBean> searchBeen) {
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
        NoReplyListBean.NoReplyBean bean = searchBeen.get(position);
        // 0 selects the plain layout, 1 the layout with a remark view; setMatchString casts to
        // ViewHolder2 on the same remark check.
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
            // Views are recycled only within one view type, so a type 1 row's tag always holds a
            // ViewHolder2.
            holder1 = (ViewHolder1) convertView.getTag();
        }

        // Captured by the click listener, which is set anew on each bind so a reused row opens
        // this contact rather than an earlier one.
        final NoReplyListBean.NoReplyBean bean = searchBeen.get(position);
        // 异步加载图片
        holder1.iv_search_icon.setTag(position);
        ImageLoaderUtils.INSTANCE.loadRoudHeadImage(activity, bean.ad_friend_photo, holder1.iv_search_icon);

        setMatchString(holder1, bean);

        holder1.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 单聊界面

                Intent intent = new Intent(activity, ChatActivity.class);

                // Uses the remark as the chat title when there is one, otherwise the friend's
                // name.
                if (TextUtils.isEmpty(bean.ad_relation_remark)) {
                    intent.putExtra("name", bean.ad_friend_name);

                } else {
                    intent.putExtra("name", bean.ad_relation_remark);// 联系人的备注
                }

                intent.putExtra("fullId", bean.fullId);

                intent.putExtra("checkPrivate", false);

                // 联系人类型
                intent.putExtra("key_friend_type", bean.friendType);

                // Search history is saved before leaving for the chat.
                activity.saveSearchHistory(0);

                activity.startActivity(intent);

            }
        });

        return convertView;
    }

    /**
     * 设置匹配关键字
     */
    private void setMatchString(ViewHolder1 holder1, NoReplyListBean.NoReplyBean bean) {
        // Fetched per bind from the activity's search field and trimmed, so the highlight tracks
        // the live query.
        String searchText = activity.et_search_search.getText().toString().trim();

        // Bits are tested from 8 down to 1 and subtracted as they are consumed: 8 department or
        // expand text, 4 nickname, 2 remark, 1 name. For 6 the 8 branch is skipped, 4 leaves 2,
        // and the remark is highlighted but not the name.
        int which = bean.whichMatch;
        SpannableStringBuilder matchStaffCode = null;

        if (which >= 8) {

            // Highlights ad_expand when present, otherwise the department name, mirroring the
            // unmatched case below.
            if (TextUtils.isEmpty(bean.ad_expand)) {
                matchStaffCode = matchColor(searchText, bean.departname);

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
            // Rows with a non-empty remark were created as ViewHolder2, so this cast follows the
            // same test as getItemViewType.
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
            // 设置部门名称
            if (TextUtils.isEmpty(bean.ad_expand)) {
                holder1.tv_search_staff.setText(bean.departname);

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

        // Without expand text, casts to NoReplyBean for the department name; on a
        // ClassCastException it tries ConnectionBean's staff code, and it returns an empty string
        // for any other bean.
        if (TextUtils.isEmpty(bean.ad_expand)) {

            try {// 未回复实体bean
                return ((NoReplyListBean.NoReplyBean)bean).departname;

            } catch (Exception e) {

                try {// 已回复实体bean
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

        // Case-insensitive position of the query, assumed present: "Li" in "ali" gives start 1 and
        // end 3, colouring "li".
        int start = matchString.toLowerCase().indexOf(searchText.toLowerCase());
        int end = searchText.length() + start;
        builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Keeps one row's views so lookups happen only on inflation; view is the root that holds the
     * tag and listener.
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
         * Kept apart from the constructor so ViewHolder2 can rerun it on its own layout.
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
            // Replaces the plain layout already inflated by the ViewHolder1 constructor, then
            // re-runs init so the shared fields point into this remark layout.
            view = View.inflate(activity, R.layout.activity_search_item2, null);
            init();
            tv_search_remark = (TextView) view.findViewById(R.id.tv_search_remark);

        }
    }
}
