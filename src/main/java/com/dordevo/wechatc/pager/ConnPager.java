/*
 * Builds one page of the conversation screen: a swipe-to-refresh list that shows either
 * conversations (type 0) or conversations still waiting for a reply (type 1), chosen once in the
 * constructor. Pulling down calls MainConnFragment.loadConnData or loadNoReplyData with 2.
 * Scrolling to the bottom asks DatasSupport for another page. setConnData and setNoReplyData are
 * where fetched data comes in: they swap in the new list and update the adapter or list view
 * according to a load-state code. The adapters bind rows from those lists and call setIndicator,
 * which writes each row's time text and a day or hour header by comparing the row's timestamp with
 * the row above it. Tapping a row opens ChatActivity; if the fragment's popup is showing, the
 * first touch closes it instead.
 */
package com.dordevo.wechatc.pager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.ConnectionListBean;
import com.dordevo.wechatc.bean.NoReplyListBean;
import com.dordevo.wechatc.fragment.support.ConnFilterSupport;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.home.conversation.MainConnFragment;
import com.dordevo.wechatc.widget.PullUpRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the refresh listener itself, so ObjectsUtils.initSwipeRefreshLayout can register this
 * pager as the swipe callback and onRefresh receives the pull-down gesture.
 */
public class ConnPager implements SwipeRefreshLayout.OnRefreshListener {
    private final PullUpRefreshListView lv_conn_pager;
    private final TextView tv_conn_no_data;
    private final SwipeRefreshLayout swipe_conn_pager;
    //类型
    private int type;//0表示会话列表,1表示未回复列表
    private final MainConnFragment mainConnFragment;
    private View view;
    private final Activity activity;
    /**
     * Conversation row count after the last successful load; a load-more subtracts it from the new
     * size to report how many rows arrived, e.g. 20 before and 35 after gives 15.
     */
    private int oldCountConn;
    /**
     * Same bookkeeping as oldCountConn, but for the no-reply list.
     */
    private int oldCountNoReply;
    /**
     * Starts empty so getCount is 0 before the first result; setConnData replaces this reference
     * with the caller's list rather than filling it.
     */
    private ArrayList<ConnectionListBean.ConnectionBean> connList = new ArrayList<>();
    private ArrayList<NoReplyListBean.NoReplyBean> noReplyList = new ArrayList<>();
    private final Resources resources;
    /**
     * Fetched lazily from the fragment the first time loadMore or setIndicator needs it, then kept
     * for the life of the pager.
     */
    private ConnFilterSupport connFilterSupport;

    public ConnPager(Activity activity, final MainConnFragment mainConnFragment, int type) {
        this.type = type;
        this.mainConnFragment = mainConnFragment;
        this.activity = activity;
        resources = activity.getResources();
        view = View.inflate(activity, R.layout.activity_conn_vp_pager, null);
        tv_conn_no_data = (TextView) view.findViewById(R.id.tv_conn_no_data);
        lv_conn_pager = (PullUpRefreshListView) view.findViewById(R.id.lv_conn_pager);
        swipe_conn_pager = (SwipeRefreshLayout) view.findViewById(R.id.swipe_conn_pager);
        ObjectsUtils.initSwipeRefreshLayout(swipe_conn_pager, resources, this);
        // Only the adapter for this page's type is created, so the other adapter field stays null
        // for as long as the pager exists.
        if (type == 0) {
            connAdapter = new MConnBaseAdapter();
            lv_conn_pager.setAdapter(connAdapter);
        } else {
            noReplyAdapter = new MNoReplyBaseAdapter();
            lv_conn_pager.setAdapter(noReplyAdapter);
        }
        // The list stays hidden until setConnData or setNoReplyData receives state 0 or 2, both of
        // which make it visible.
        lv_conn_pager.setVisibility(View.GONE);
        lv_conn_pager.setOnLoadMoreListener(new PullUpRefreshListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                if (connFilterSupport == null)
                    connFilterSupport = mainConnFragment.getConnFilterSupport();
                if (type == 0) {//会话列表
                    // In conversation mode 2 the footer is finished at once, reporting success
                    // with zero new rows, so no request is made.
                    if (connFilterSupport.getOne_conn() == 2) {//此模式不支持滚动加载
                        lv_conn_pager.loadCompleted(true, 0);
                    } else
                        DatasSupport.getInstance().getConnectionList(connFilterSupport.getOne_conn(), connFilterSupport.getConnTypeParams(), 1, connFilterSupport.getConnFriendTypeParams());
                } else {//未回复列表
                    // No-reply paging also sends the time window saved in SPUtils under
                    // noReplyStartTime and noReplyEndTime; -1 is used when a key is absent.
                    DatasSupport.getInstance().getNoReplyList(connFilterSupport.getOne_noReply(), connFilterSupport.getNoReplyTypeParams(), 1, SPUtils.getLong("noReplyStartTime", -1L), SPUtils.getLong("noReplyEndTime", -1L), connFilterSupport.getNoReplyFriendTypeParams());
                }
            }
        });
        lv_conn_pager.setOnItemClickListener(new MOnItemClickListener());

        //点击空白处,查询隐藏
        lv_conn_pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the popup is showing, the touch is consumed to close it, so that touch
                // neither scrolls nor clicks a row; returning false otherwise lets the list handle
                // touches normally.
                if (mainConnFragment.popup != null && mainConnFragment.popup.isShowing()) {
                    mainConnFragment.popupDismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public View getView() {
        return view;
    }

    @Override
    public void onRefresh() {
        // Passes 2, the same code that setConnData and setNoReplyData handle as a refresh by
        // notifying the adapter and jumping to the top.
        if (type == 0)
            mainConnFragment.loadConnData(2);
        else
            mainConnFragment.loadNoReplyData(2);
    }

    public void refreshCompleted() {
        // Stops the swipe spinner; setConnData and setNoReplyData call this whenever they receive
        // a non-null list.
        swipe_conn_pager.setRefreshing(false);
    }

    public void refreshStart() {
        // Shows the spinner without a user gesture, e.g. when a load is started from outside this
        // page.
        swipe_conn_pager.setRefreshing(true);
    }

    public PullUpRefreshListView getLv_conn_pager() {
        return lv_conn_pager;
    }

    //========会话列表====
    private MConnBaseAdapter connAdapter;

    //请求会话列表信息回来,回调
    public void setConnData(int loadState, ArrayList<ConnectionListBean.ConnectionBean> connList) {
        // A null list keeps the current data and does not stop the spinner, so only the switch
        // below reacts to the state, e.g. a -1 failure.
        if (connList != null) {
            refreshCompleted();
            // The adapter reads this field on each getCount, so the new list is what the next
            // notify or layout pass shows.
            this.connList = connList;
        }
        switch (loadState) {
            case 2://刷新
                connAdapter.notifyDataSetChanged();
                // A refresh may replace every row, so the list jumps back to the first row.
                lv_conn_pager.setSelection(0);
                lv_conn_pager.setVisibility(View.VISIBLE);
                oldCountConn = this.connList.size();
                break;
            case 0://显示数据
                connAdapter.notifyDataSetChanged();
                tv_conn_no_data.setVisibility(View.VISIBLE);
                lv_conn_pager.setVisibility(View.VISIBLE);
                oldCountConn = this.connList.size();
                break;
            case 1://加载更多
                // Tells the footer how many rows were appended, e.g. 20 before and 35 now reports
                // 15, then moves the baseline so the next page counts from 35.
                lv_conn_pager.loadCompleted(true, this.connList.size() - oldCountConn);
                oldCountConn = this.connList.size();
                break;
            case -1://加载失败
                // A failure leaves oldCountConn unchanged, so the next successful page still
                // counts from the last good size.
                lv_conn_pager.loadCompleted(false, 0);
                break;
        }
    }

    //=======未回复列表========
    private MNoReplyBaseAdapter noReplyAdapter;

    //请求未回复列表信息回来,回调,
    public void setNoReplyData(int loadState, ArrayList<NoReplyListBean.NoReplyBean> noReplyList) {
        // Mirrors setConnData for the no-reply list and its own counter, oldCountNoReply.
        if (noReplyList != null) {
            refreshCompleted();
            this.noReplyList = noReplyList;
        }
        switch (loadState) {
            case 2://刷新
                noReplyAdapter.notifyDataSetChanged();
                lv_conn_pager.setSelection(0);
                tv_conn_no_data.setVisibility(View.VISIBLE);
                lv_conn_pager.setVisibility(View.VISIBLE);
                oldCountNoReply = this.noReplyList.size();
                break;
            case 0://显示数据
                noReplyAdapter.notifyDataSetChanged();
                tv_conn_no_data.setVisibility(View.VISIBLE);
                lv_conn_pager.setVisibility(View.VISIBLE);
                oldCountNoReply = this.noReplyList.size();
                break;
            case 1://加载更多
                // Reports the appended count against the no-reply baseline, e.g. 10 before and 18
                // now gives 8.
                lv_conn_pager.loadCompleted(true, this.noReplyList.size() - oldCountNoReply);
                oldCountNoReply = this.noReplyList.size();
                break;
            case -1://加载失败
                lv_conn_pager.loadCompleted(false, 0);
                break;
        }
    }

    /**
     * 会话列表的适配器,两种item布局
     */
    private class MConnBaseAdapter extends BaseAdapter {
        /**
         * Read once per adapter: colorM17 for names whose ad_expand is set, colorText3 for all
         * other names.
         */
        private final int colorAccent = activity.getResources().getColor(R.color.colorM17);
        private final int colorText3 = activity.getResources().getColor(R.color.colorText3);

        @Override
        public int getCount() {
            return connList.size();
        }

        @Override
        public Object getItem(int i) {
            // Placeholders only; rows and clicks read connList by position, so nothing here
            // depends on getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make ListView recycle each layout only into rows of the same type,
            // which the cast on the reused tag in getView depends on.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // A row with neither ad_expand nor ad_staff_code uses the plain layout; if either is
            // present, the layout with the extra staff line is needed.
            ConnectionListBean.ConnectionBean connection = connList.get(position);
            if (TextUtils.isEmpty(connection.ad_expand) && TextUtils.isEmpty(connection.ad_staff_code))//普通布局
                return 0;
            return 1;//带员工信息的布局
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            int itemViewType = getItemViewType(position);
            ViewHolder1 viewHolder;
            if (convertView == null) {
                if (itemViewType == 0) {
                    viewHolder = new ViewHolder1();
                    convertView = viewHolder.view;
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = new ViewHolder2();
                    convertView = viewHolder.view;
                    convertView.setTag(viewHolder);
                }
            } else {
                // Casting to ViewHolder1 works for both layouts because ViewHolder2 extends it;
                // the cast to ViewHolder2 happens only where itemViewType is 1.
                viewHolder = (ViewHolder1) convertView.getTag();
            }
            ConnectionListBean.ConnectionBean connection = connList.get(position);
            //设置头像
            viewHolder.iv_conn_icon.setTag(position);
            ImageLoaderUtils.INSTANCE.loadRoudHeadImage(activity, connection.ad_friend_photo, viewHolder.iv_conn_icon);
            //设置名字颜色
            if (TextUtils.isEmpty(connection.ad_expand)) {
                viewHolder.tv_conn_name.setTextColor(colorText3);
            } else {
                viewHolder.tv_conn_name.setTextColor(colorAccent);
            }
            String content = connection.ad_last_content;
            //根据不同消息类型,解析消息
            viewHolder.tv_conn_content.setText(ObjectsUtils.parseMsgType(content));
            //判断是否存在备注,若存在,名字就显示备注
            if (!TextUtils.isEmpty(connection.ad_relation_remark)) {
                // When a remark exists it replaces the friend name in the name field.
                viewHolder.tv_conn_name.setText(connection.ad_relation_remark);
            } else {
                viewHolder.tv_conn_name.setText(connection.ad_friend_name);
            }
            if (!TextUtils.isEmpty(connection.ad_wechat_nick)) {
                viewHolder.tv_conn_code.setText(connection.ad_wechat_nick);
            } else {
                // Cleared explicitly, because a recycled row would otherwise keep the previous
                // contact's nickname.
                viewHolder.tv_conn_code.setText("");
            }
            if (itemViewType == 1) {
                ViewHolder2 viewHolder2 = (ViewHolder2) viewHolder;
                // ad_expand wins over ad_staff_code. Because this is a type-1 row, an empty
                // ad_expand means the staff code is the non-empty value.
                if (TextUtils.isEmpty(connection.ad_expand)) {
                    viewHolder2.tv_conn_staff.setText(connection.ad_staff_code);
                } else {
                    viewHolder2.tv_conn_staff.setText(connection.ad_expand);
                }
            }
            switch (connection.friendType) {
                case 0:
                    viewHolder.friendTypeView.setBackgroundResource(R.drawable.icon_friend);
                    break;
                case 1:
                    viewHolder.friendTypeView.setBackgroundResource(R.drawable.icon_public_account);
                    break;
                case 2:
                    viewHolder.friendTypeView.setBackgroundResource(R.drawable.icon_applet);
                    break;
            }
            // Type 0 makes setIndicator read timestamps from connList rather than noReplyList.
            setIndicator(viewHolder.tv_main_conn_indicator, viewHolder.tv_conn_time, position, 0);
            return convertView;
        }
    }

    /**
     * 未回复列表的适配器
     */
    private class MNoReplyBaseAdapter extends BaseAdapter {
        /**
         * Same color choice as the conversation adapter: colorM17 when ad_expand is set,
         * colorText3 otherwise.
         */
        private final int colorAccent = activity.getResources().getColor(R.color.colorM17);
        private final int colorText3 = activity.getResources().getColor(R.color.colorText3);

        @Override
        public int getCount() {
            return noReplyList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            NoReplyListBean.NoReplyBean noReply = noReplyList.get(position);
            // Here the extra line depends on departname instead of a staff code; it still applies
            // when ad_expand is set.
            if (TextUtils.isEmpty(noReply.ad_expand) && TextUtils.isEmpty(noReply.departname))//普通布局
                return 0;
            return 1;//带部门信息的布局
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            int itemViewType = getItemViewType(position);
            ViewHolder1 viewHolder;
            if (convertView == null) {
                if (itemViewType == 0) {
                    viewHolder = new ViewHolder1();
                    convertView = viewHolder.view;
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = new ViewHolder2();
                    convertView = viewHolder.view;
                    convertView.setTag(viewHolder);
                }
            } else {
                viewHolder = (ViewHolder1) convertView.getTag();
            }
            NoReplyListBean.NoReplyBean noReply = noReplyList.get(position);
            //设置头像
            viewHolder.iv_conn_icon.setTag(position);
            // This list loads the avatar with loadImage, whereas the conversation adapter uses
            // loadRoudHeadImage.
            ImageLoaderUtils.INSTANCE.loadImage(activity, noReply.ad_friend_photo, viewHolder.iv_conn_icon);
            String content = noReply.ad_last_content;
            //根据不同消息类型,解析消息
            viewHolder.tv_conn_content.setText(ObjectsUtils.parseMsgType(content));
            //设置名字
            if (TextUtils.isEmpty(noReply.ad_expand)) {
                viewHolder.tv_conn_name.setTextColor(colorText3);
            } else {
                viewHolder.tv_conn_name.setTextColor(colorAccent);
            }
            if (!TextUtils.isEmpty(noReply.ad_relation_remark)) {
                viewHolder.tv_conn_name.setText(noReply.ad_relation_remark);
            } else {
                viewHolder.tv_conn_name.setText(noReply.ad_friend_name);
            }
            if (!TextUtils.isEmpty(noReply.ad_wechat_nick)) {
                viewHolder.tv_conn_code.setText(noReply.ad_wechat_nick);
            } else {
                viewHolder.tv_conn_code.setText("");
            }
            if (itemViewType == 1) {
                ViewHolder2 viewHolder2 = (ViewHolder2) viewHolder;
                if (TextUtils.isEmpty(noReply.ad_expand)) {
                    // ad_expand wins; departname is shown only when ad_expand is empty, which in a
                    // type-1 row means departname is non-empty.
                    viewHolder2.tv_conn_staff.setText(noReply.departname);
                } else {
                    viewHolder2.tv_conn_staff.setText(noReply.ad_expand);
                }
            }
            switch (noReply.friendType) {
                case 0:
                    viewHolder.friendTypeView.setBackgroundResource(R.drawable.icon_friend);
                    break;
                case 1:
                    viewHolder.friendTypeView.setBackgroundResource(R.drawable.icon_public_account);
                    break;
                case 2:
                    viewHolder.friendTypeView.setBackgroundResource(R.drawable.icon_applet);
                    break;
            }
            // Type 1 makes setIndicator read timestamps from noReplyList.
            setIndicator(viewHolder.tv_main_conn_indicator, viewHolder.tv_conn_time, position, 1);
            return convertView;
        }
    }

    /**
     * Writes the row's time text and decides whether its header label is shown. It works from this
     * row's ad_updatechatting_time (seconds, multiplied by 1000 below) and from the previous row's
     * time.
     */
    private void setIndicator(TextView tv_main_conn_indicator, TextView
            tv_conn_time, int position, int type) {
        Date now = new Date();
        Date conn;
        String indicator = null;
        long lastUpdateTime;

        try {
            // Each of the four parses falls back to 0 on any exception. This happens for a missing
            // or non-numeric value, for index -1 on the first row, and for an index past the end
            // of the other list, since both lists are read whatever the type.
            lastUpdateTime = Long.parseLong(connList.get(position).ad_updatechatting_time);
        } catch (Exception e) {
            lastUpdateTime = 0;
        }
        long previousUpdateTime;

        try {
            previousUpdateTime = Long.parseLong(connList.get(position - 1).ad_updatechatting_time);
        } catch (Exception e) {
            previousUpdateTime = 0;
        }
        long noReplyLastUpdateTime;
        try {
            noReplyLastUpdateTime = Long.parseLong(noReplyList.get(position).ad_updatechatting_time);
        } catch (Exception e) {
            noReplyLastUpdateTime = 0;
        }
        long previousNoReplyUpdateTime;
        try {
            previousNoReplyUpdateTime = Long.parseLong(noReplyList.get(position - 1).ad_updatechatting_time);
        } catch (Exception e) {
            previousNoReplyUpdateTime = 0;
        }
        // After this block, now holds the previous row's time for every row after the first; every
        // later read of now is guarded by position > 0.
        if (type == 0) {
            conn = new Date(lastUpdateTime * 1000);
            if (position > 0) {
                now.setTime(previousUpdateTime * 1000);
            }
        } else {
            conn = new Date(noReplyLastUpdateTime * 1000);
            if (position > 0) {
                now.setTime(previousNoReplyUpdateTime * 1000);
            }
        }

        long nowMillis = System.currentTimeMillis();
        // Created once and reused for every row to read hours and dates in the default time zone.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        //时间化天
        long nowDay = (nowMillis + 28800000) / (24 * 60 * 60 * 1000);
        long connDay = (conn.getTime() + 28800000) / (24 * 60 * 60 * 1000);
        StringBuilder stringBuilder = new StringBuilder();

        // Same day: the text is a period-of-day word plus HH:mm, e.g. 10:40 gives 上午10:40, and the
        // header is the hour as HH:00.
        if (connDay == nowDay) {

            calendar.setTime(conn);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Hours 0–4 give 凌晨, 5–11 give 上午, 12–13 give 中午, 14–17 give 下午 and 18–23 give 晚上.
            if (hour < 5) {
                stringBuilder.append("凌晨");
            } else if (hour < 12) {
                stringBuilder.append("上午");
            } else if (hour < 14) {
                stringBuilder.append("中午");
            } else if (hour < 18) {
                stringBuilder.append("下午");
            } else {
                stringBuilder.append("晚上");
            }
            if (position <= 0) {
                indicator = new SimpleDateFormat("HH:00").format(conn);
            } else {
                calendar.setTime(now);
                int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
                // An hour header appears only when the hour differs from the row above: a 10:40
                // row under an 11:05 row gets 10:00, while 10:05 under 10:40 gets none.
                if (hour != nowHour) {
                    indicator = new SimpleDateFormat("HH:00").format(conn);
                }
            }
            stringBuilder.append(new SimpleDateFormat("HH:mm").format(conn));
        } else if (connDay - nowDay == -1) {
            // One day back: the header appears on the first row, or when the row above falls on a
            // different day number, so consecutive rows from yesterday share one header.
            if (position <= 0 || (now.getTime() + 28800000) / (24 * 60 * 60 * 1000) != connDay) {
                indicator = "昨天";
            }
            stringBuilder.append("昨天");
            stringBuilder.append(new SimpleDateFormat("HH:mm").format(conn));

        } else if (connDay - nowDay == -2) {
            // Two days back uses the same rule: a header only at the first row or where the day
            // changes from the row above.
            if (position <= 0 || (now.getTime() + 28800000) / (24 * 60 * 60 * 1000) != connDay) {
                indicator = "前天";
            }
            stringBuilder.append("前天");
            stringBuilder.append(new SimpleDateFormat("HH:mm").format(conn));
        } else {
            // The header is shown on the first row, or when the previous row's day is no more than
            // two days before today.
            if (position <= 0 || (now.getTime() + 28800000) / (24 * 60 * 60 * 1000) + 2 >= nowDay) {
                indicator = "很久前";
            }
            // Every other day difference ends up here, including later days. The text is month 月
            // day 日, with the year and 年 added in front when the year is not the current one.
            calendar.setTime(conn);
            int connYear = calendar.get(Calendar.YEAR);
            int connMonth = calendar.get(Calendar.MONTH) + 1;
            int connDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTimeInMillis(nowMillis);
            int nowYear = calendar.get(Calendar.YEAR);
            if (connYear == nowYear) {
                stringBuilder.append(connMonth);
                stringBuilder.append("月");
                stringBuilder.append(connDayOfMonth);
                stringBuilder.append("日");
            } else {
                stringBuilder.append(connYear);
                stringBuilder.append("年");
                stringBuilder.append(connMonth);
                stringBuilder.append("月");
                stringBuilder.append(connDayOfMonth);
                stringBuilder.append("日");
            }
        }
        // A zero timestamp from a failed parse reaches the branch above; where it formats with the
        // year 1970, the text starts with 1970 and is blanked rather than shown.
        if (stringBuilder.toString().startsWith("1970")) {
            tv_conn_time.setText("");
        } else {
            tv_conn_time.setText(stringBuilder.toString());
        }
        // In conversation mode 2 every header is hidden. In that same mode, loadMore skips paging.
        if (type == 0) {
            if (connFilterSupport == null)
                connFilterSupport = mainConnFragment.getConnFilterSupport();
            if (connFilterSupport.getOne_conn() == 2) {
                tv_main_conn_indicator.setVisibility(View.GONE);
                return;
            }
        }
        // A null indicator means the previous row already carries the same header, so the label is
        // hidden; a recycled row might otherwise still show an old one.
        if (indicator == null) {
            tv_main_conn_indicator.setVisibility(View.GONE);
        } else {
            tv_main_conn_indicator.setVisibility(View.VISIBLE);
            tv_main_conn_indicator.setText(indicator);
        }
    }

    /**
     * Plain row layout with its views. The field initializer inflates the layout before the
     * instance block runs init(), so every view field is bound once construction ends.
     */
    private class ViewHolder1 {
        View view = View.inflate(activity, R.layout.activity_conn_vp_pager_item, null);
        TextView tv_conn_name;
        TextView tv_conn_content;
        TextView tv_conn_time;
        TextView tv_conn_unread;
        TextView tv_conn_code;
        ImageView iv_conn_icon;
        ImageView friendTypeView;
        LinearLayout lin_conn_item;
        TextView tv_main_conn_indicator;

        {
            init();
        }

        /**
         * Looks up every shared view in the current view. ViewHolder2 calls this again after
         * swapping in its own layout.
         */
        void init() {
            tv_conn_name = (TextView) view.findViewById(R.id.tv_conn_name);
            tv_main_conn_indicator = (TextView) view.findViewById(R.id.tv_main_conn_indicator);
            tv_conn_content = (TextView) view.findViewById(R.id.tv_conn_content);
            tv_conn_time = (TextView) view.findViewById(R.id.tv_conn_time);
            tv_conn_unread = (TextView) view.findViewById(R.id.tv_conn_unread);
            tv_conn_code = (TextView) view.findViewById(R.id.tv_conn_code);
            iv_conn_icon = (ImageView) view.findViewById(R.id.iv_conn_icon);
            lin_conn_item = (LinearLayout) view.findViewById(R.id.lin_conn_item);
            friendTypeView = (ImageView) view.findViewById(R.id.friend_type_view);
        }
    }


    /**
     * Row layout with an extra tv_conn_staff line, used for view type 1 by both adapters.
     */
    private class ViewHolder2 extends ViewHolder1 {
        private TextView tv_conn_staff;

        {
            // This runs after ViewHolder1's initializers have already inflated the plain layout
            // and bound the fields to it. So the view is replaced here and init() is called again
            // to rebind each shared field; without that call, the fields would point into the
            // discarded layout.
            view = View.inflate(activity, R.layout.activity_conn_vp_pager_item2, null);
            tv_conn_staff = (TextView) view.findViewById(R.id.tv_conn_staff);
            init();
        }
    }

    private class MOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(activity, ChatActivity.class);
            if (type == 0) {//会话
                // A position at or past the end of the data is ignored instead of throwing.
                if (position >= connList.size()) return;
                ConnectionListBean.ConnectionBean connectionBean = connList.get(position);
                // Sends the same name the row shows: the remark when present, otherwise the friend
                // name.
                if (TextUtils.isEmpty(connectionBean.ad_relation_remark))
                    intent.putExtra("name", connectionBean.ad_friend_name);
                else
                    intent.putExtra("name", connectionBean.ad_relation_remark);
                intent.putExtra("fullId", connectionBean.fullId);
                intent.putExtra("icon", connectionBean.filePath);
                // When the fragment's conversation type params are 4 or 5, otherGroup=true is
                // added; for any other value the extra is not set.
                int connTypeParams = mainConnFragment.getConnTypeParams();
                if (connTypeParams == 4 || connTypeParams == 5)
                    intent.putExtra("otherGroup", true);
                intent.putExtra("key_friend_type", connectionBean.friendType);
            } else {//未回复
                if (position >= noReplyList.size()) return;
                NoReplyListBean.NoReplyBean noReplyBean = noReplyList.get(position);
                // No-reply rows always send the friend name, even when the row itself displays a
                // remark.
                intent.putExtra("name", noReplyBean.ad_friend_name);
                intent.putExtra("fullId", noReplyBean.fullId);
                intent.putExtra("icon", noReplyBean.filePath);
                int noReplyTypeParams = mainConnFragment.getNoReplyTypeParams();
                if (noReplyTypeParams == 4 || noReplyTypeParams == 5)
                    intent.putExtra("otherGroup", true);
                intent.putExtra("key_friend_type", noReplyBean.friendType);
            }
            intent.putExtra("checkPrivate", false);//是否校验跳转

            // Both branches share this launch; the two return statements above are the only way to
            // leave without opening ChatActivity.
            activity.startActivity(intent);
        }
    }

    public void selectTop() {
        // Scrolls back to the first row without reloading data.
        lv_conn_pager.setSelection(0);
    }

    /**
     * Initialized lazily and only used inside setIndicator, where it is reset with setTime or
     * setTimeInMillis before each read.
     */
    private Calendar calendar;
}
