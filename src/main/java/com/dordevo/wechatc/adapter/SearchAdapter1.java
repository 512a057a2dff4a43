/*
 * Shows FriendBean rows in a ListView with two row layouts, chosen by whether the bean's
 * ad_relation_remark is empty. In getView, a new row gets a holder built for its view type and a
 * reused row reads its holder back from the tag. setMatchString then reads the bean's whichMatch
 * code and asks matchColor for highlighted copies of the flagged fields. matchColor colors the
 * first case-insensitive occurrence of the activity's current search box text. The avatar goes
 * through BitmapManager, and the path it returns is written back onto the bean.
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
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.utils.BitmapManager;

import java.util.ArrayList;

/**
 * 搜索查询结果的ListView适配器
 */

public class SearchAdapter1 extends BaseAdapter {
    /**
     * Rows to display. The list passed to the constructor is kept as it is, and getCount and
     * getView read it by position on every call.
     */
    private ArrayList<FriendBean> searchBeen;

    /**
     * Gives the inflation context and resources, and also the search box that matchColor reads on
     * each call.
     */
    private SearchActivity activity;
    /**
     * One blue foreground span, built once in the constructor and reused for every highlight this
     * adapter makes.
     */
    private final ForegroundColorSpan span;

    public SearchAdapter1(SearchActivity activity, ArrayList<FriendBean> searchBeen) {
        this.activity = activity;
        span = new ForegroundColorSpan(activity.getResources().getColor(R.color.colorBlue1));
        this.searchBeen = searchBeen;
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
     * Returns type 0 when the remark is null or empty and type 1 otherwise. Values must stay
     * within 0..getViewTypeCount()-1. The ListView then hands a recycled row only to a position of
     * the same type, which keeps the ViewHolder2 cast in setMatchString valid.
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
        // The switch covers both values getItemViewType can return, so holder is always assigned
        // before it is stored as the tag.
        if (convertView == null) {
            ViewHolder holder = null;
            switch (itemViewType) {
                case 0:
                    ViewHolder1 holder0 = new ViewHolder1();
                    convertView = holder0.view;
                    holder = holder0;
                    break;
                case 1:
                    ViewHolder2 holder1 = new ViewHolder2();
                    convertView = holder1.view;
                    holder = holder1;
                    break;
            }
            convertView.setTag(holder);
        }

        // New and recycled rows alike get their holder back from the tag set when the row was
        // created.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        FriendBean bean = searchBeen.get(position);
        setMatchString(holder, itemViewType, bean);
        // Puts the current row position in the icon's tag before the icon view is passed to
        // setRoundBitmap.
        holder.iv_search_icon.setTag(position);
        // setRoundBitmap gets the avatar and the bean's current filePath. Its return value is
        // stored back on the bean, so the next bind of this row passes it in again.
        bean.filePath = BitmapManager.setRoundBitmap(activity, bean.avatar, bean.filePath, holder.iv_search_icon);
        return convertView;
    }

    /**
     * Cases follow the file's own comments: 1 name, 2 remark, 4 nick, with sums for combinations,
     * so 3 means name and remark. Only name and remark text reach the views. A value outside 0..7
     * highlights nothing. Every bind sets the name text, so text left over from a recycled row is
     * replaced.
     */
    private void setMatchString(ViewHolder holder, int itemViewType, FriendBean bean) {
        int whichMatch = bean.whichMatch;
        SpannableStringBuilder builderName = null;
        SpannableStringBuilder builderRemark = null;
        switch (whichMatch) {
            case 0:
                break;
            case 1: //name
                builderName = matchColor(bean.username);
                break;
            case 2:     //remark
                builderRemark = matchColor(bean.ad_relation_remark);
                break;
            case 3:     //name,remark
                builderName = matchColor(bean.username);
                builderRemark = matchColor(bean.ad_relation_remark);
                break;
            case 4:     //nick
                SpannableStringBuilder builderNickname = matchColor(bean.ad_wechat_nick);
                break;
            case 5:     //name,nick
                builderName = matchColor(bean.username);
                SpannableStringBuilder builderNickname1 = matchColor(bean.ad_wechat_nick);
                break;
            case 6:     //remark,nick
                builderRemark = matchColor(bean.ad_relation_remark);
                SpannableStringBuilder builderNickname2 = matchColor(bean.ad_wechat_nick);
                break;
            case 7:     //name,remark,nick
                builderName = matchColor(bean.username);
                builderRemark = matchColor(bean.ad_relation_remark);
                SpannableStringBuilder builderNickname3 = matchColor(bean.ad_wechat_nick);
                break;
        }
        if (builderName != null) {
            holder.tv_search_name.setText(builderName);
        } else {
            holder.tv_search_name.setText(bean.username);
        }
        // Only type-1 rows have a remark view. The cast holds because a type-1 row was always
        // built as a ViewHolder2.
        if (itemViewType == 1) {
            ViewHolder2 holder1 = (ViewHolder2) holder;
            if (builderRemark != null) {
                holder1.tv_search_remark.setText(builderRemark);
            } else {
                holder1.tv_search_remark.setText(bean.ad_relation_remark);
            }
        }
    }

    /**
     * Views shared by both layouts. A subclass must assign view before calling init, because the
     * findViewById lookups run on that view.
     */
    private class ViewHolder {
        View view;

        TextView tv_search_name;//username
        TextView tv_search_indicator;
        ImageView iv_search_icon;
        int position;

        private void init() {
            tv_search_name = (TextView) view.findViewById(R.id.tv_search_name);
            tv_search_indicator = (TextView) view.findViewById(R.id.tv_search_indicator);
            iv_search_icon = (ImageView) view.findViewById(R.id.iv_search_icon);
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Holder for rows without a remark. It inflates activity_search_item, then looks up the shared
     * views in it.
     */
    private class ViewHolder1 extends ViewHolder {
        private ViewHolder1() {
            view = View.inflate(activity, R.layout.activity_search_item, null);
            super.init();
        }
    }

    /**
     * Holder for rows with a remark. activity_search_item4 also contains tv_search_remark, which
     * is looked up here alongside the shared views.
     */
    private class ViewHolder2 extends ViewHolder {
        private TextView tv_search_remark;
        private ViewHolder2() {
            view = View.inflate(activity, R.layout.activity_search_item4, null);
            tv_search_remark = (TextView) view.findViewById(R.id.tv_search_remark);
            super.init();
        }
    }

    /**
     * Reads and trims the search box text on each call, so highlights follow whatever is typed
     * when the row binds. For example, text "AN" and content "Dan" match at index 1, giving a span
     * over 1..3. Empty search text or no match returns the content with no span.
     */
    private SpannableStringBuilder matchColor(String searchFriendContent) {
        String mSearchContent = activity.et_search_search.getText().toString().trim();

        SpannableStringBuilder builder = new SpannableStringBuilder(searchFriendContent);
        if (!TextUtils.isEmpty(mSearchContent)) {
            int i = searchFriendContent.toLowerCase().indexOf(mSearchContent.toLowerCase());
            if (i != -1) {
                builder.setSpan(span, i, i + mSearchContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

}
