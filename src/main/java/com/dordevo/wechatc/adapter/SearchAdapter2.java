/*
 * Shows ConnectionBean rows in a ListView, adding a remark line when the bean's ad_relation_remark
 * is non-empty. getView creates or reuses a holder for the row type, requests the avatar through
 * BitmapManager and then calls setMatchString. setMatchString splits whichMatch into flags for the
 * staff/expand, ad_wechat_nick, remark and name fields. It colors the search box keyword in each
 * flagged field and writes plain text into the unflagged ones. The staff line shows ad_expand when
 * it is present and ad_staff_code otherwise.
 */
package com.dordevo.wechatc.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.SearchActivity;
import com.dordevo.wechatc.bean.ConnBaseBean;
import com.dordevo.wechatc.bean.ConnectionListBean;
import com.dordevo.wechatc.bean.NoReplyListBean;
import com.dordevo.wechatc.utils.BitmapManager;

import java.util.ArrayList;

/**
 * 联系人搜索结果的ListView适配器
 */

public class SearchAdapter2 extends BaseAdapter {
    /**
     * Inflation context, and the source of the search keyword read on every bind.
     */
    private SearchActivity activity;
    /**
     * Rows to display. The list is kept as passed in, and getCount and getView read it directly.
     */
    private ArrayList<ConnectionListBean.ConnectionBean> searchBeen;

    /**
     * One blue span created once and reused for every highlighted field.
     */
    private final ForegroundColorSpan span;

    public SearchAdapter2(SearchActivity activity, ArrayList<ConnectionListBean.ConnectionBean> searchBeen) {
        this.activity = activity;
        this.searchBeen = searchBeen;
        span = new ForegroundColorSpan(activity.getResources().getColor(R.color.colorBlue1));
    }

    @Override
    public int getCount() {
        return searchBeen.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Type 1 exactly when the remark is non-empty. setMatchString uses the same test before
     * casting to ViewHolder2, so the two checks must stay in step.
     */
    @Override
    public int getItemViewType(int position) {
        if (TextUtils.isEmpty(searchBeen.get(position).ad_relation_remark)) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        // ViewHolder2 extends ViewHolder1, so this one variable can refer to either row type.
        ViewHolder1 holder;
        if (convertView == null) {
            if (itemViewType == 0) {
                holder = new ViewHolder1();
                convertView = holder.view;
                convertView.setTag(holder);
            } else {
                ViewHolder2 holder2 = new ViewHolder2();
                holder = holder2;
                convertView = holder2.view;
                convertView.setTag(holder);
            }
        } else {
            // A recycled row comes from the same view type, so its tag holds the matching holder
            // class.
            holder = (ViewHolder1) convertView.getTag();
        }

        ConnectionListBean.ConnectionBean bean = searchBeen.get(position);
        // Puts the row position in the icon's tag before the icon is passed to setRoundBitmap.
        holder.iv_search_icon.setTag(position);
        // The path returned by setRoundBitmap is saved on the bean and passed back on the next
        // bind of this row.
        bean.filePath = BitmapManager.setRoundBitmap(activity, bean.ad_friend_photo, bean.filePath, holder.iv_search_icon);
        setMatchString(holder, bean);
        return convertView;
    }

    /**
     * Holder for rows without a remark. The field initializer inflates activity_search_item3
     * before the constructor body runs, so init finds its children there.
     */
    private class ViewHolder1 {
        View view = View.inflate(activity, R.layout.activity_search_item3, null);
        TextView tv_search_name;//用户昵称
        TextView tv_main_conn_indicator;
        TextView tv_search_code;//微信昵称
        TextView tv_search_staff;//员工号；expand扩展字段不为空时，显示它
        ImageView iv_search_icon;

        void init() {
            tv_search_name = (TextView) view.findViewById(R.id.tv_search_name);
            tv_main_conn_indicator = (TextView) view.findViewById(R.id.tv_main_conn_indicator);
            tv_search_code = (TextView) view.findViewById(R.id.tv_search_code);
            tv_search_staff = (TextView) view.findViewById(R.id.tv_search_staff);
            iv_search_icon = (ImageView) view.findViewById(R.id.iv_search_icon);
        }

        private ViewHolder1() {
            init();
        }

    }

    /**
     * Holder for rows with a remark. The superclass first inflates item3 and runs init on it. This
     * constructor then replaces view with activity_search_item2 and runs init again, so every
     * inherited field points into the new layout.
     */
    private class ViewHolder2 extends ViewHolder1 {
        private TextView tv_search_remark;

        private ViewHolder2() {
            view = View.inflate(activity, R.layout.activity_search_item2, null);
            init();
            tv_search_remark = (TextView) view.findViewById(R.id.tv_search_remark);
        }
    }

    /**
     * Keyword is the trimmed search box text at the moment the row binds.
     */
    private void setMatchString(ViewHolder1 holder, ConnectionListBean.ConnectionBean bean) {
        String keyWord = activity.et_search_search.getText().toString().trim();

        int whichMatch = bean.whichMatch;

        // whichMatch 按位标记匹配字段：8 员工号/扩展，4 微信昵称，2 备注，1 名称
        SpannableStringBuilder builderStaff = null;
        // Flags are taken off from the largest down. For whichMatch 11: it passes >= 8 (staff,
        // leaving 3), fails >= 4, passes >= 2 (remark, leaving 1) and passes >= 1 (name). A value
        // of 16 or more still leaves at least 8 after this step, so every later flag fires.
        if (whichMatch >= 8) {
            // Highlights the same field that the staff line shows below: ad_expand when it is
            // non-empty, otherwise ad_staff_code.
            if (TextUtils.isEmpty(bean.ad_expand)) {
                builderStaff = matchColor(keyWord, bean.ad_staff_code);
            } else {
                builderStaff = matchColor(keyWord, bean.ad_expand);
            }
            whichMatch -= 8;
        }
        SpannableStringBuilder builderNickname = null;
        if (whichMatch >= 4) {
            builderNickname = matchColor(keyWord, bean.ad_wechat_nick);
            whichMatch -= 4;
        }
        SpannableStringBuilder builderRemark = null;
        if (whichMatch >= 2) {
            builderRemark = matchColor(keyWord, bean.ad_relation_remark);
            whichMatch -= 2;
        }
        SpannableStringBuilder builderName = null;
        if (whichMatch >= 1) {
            builderName = matchColor(keyWord, bean.ad_friend_name);
        }

        if (builderName != null) {
            holder.tv_search_name.setText(builderName);
        } else {
            holder.tv_search_name.setText(bean.ad_friend_name);
        }
        // Name, nickname and staff are set on every bind, so recycled rows lose stale text. The
        // remark is set only on rows that have the remark view.
        if (!TextUtils.isEmpty(bean.ad_relation_remark)) {
            ViewHolder2 holder2 = (ViewHolder2) holder;
            if (builderRemark != null) {
                holder2.tv_search_remark.setText(builderRemark);
            } else {
                holder2.tv_search_remark.setText(bean.ad_relation_remark);
            }
        }
        if (builderNickname != null) {
            holder.tv_search_code.setText(builderNickname);
        } else {
            holder.tv_search_code.setText(bean.ad_wechat_nick);
        }
        // Falls back in the same order as the highlight source above, so highlighted and plain
        // text come from the same field.
        if (builderStaff != null) {
            holder.tv_search_staff.setText(builderStaff);
        } else if (TextUtils.isEmpty(bean.ad_expand)) {
            holder.tv_search_staff.setText(bean.ad_staff_code);
        } else {
            holder.tv_search_staff.setText(bean.ad_expand);
        }

    }

    //员工号、部门名；expand扩展字段不为空时，返回它
    private String getStaffCode(ConnBaseBean bean) {
        return TextUtils.isEmpty(bean.ad_expand) ? (
                (bean instanceof NoReplyListBean.NoReplyBean) ? ((NoReplyListBean.NoReplyBean) bean).departname : (bean instanceof ConnectionListBean.ConnectionBean) ? ((ConnectionListBean.ConnectionBean) bean).ad_staff_code : ""
        ) : bean.ad_expand;
    }

    //只高亮第一个匹配的子串，不区分大小写
    private SpannableStringBuilder matchColor(String keyWord, String original) {
        SpannableStringBuilder builder = new SpannableStringBuilder(original);
        int index = original.toLowerCase().indexOf(keyWord.toLowerCase());
        builder.setSpan(span, index, index + keyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
