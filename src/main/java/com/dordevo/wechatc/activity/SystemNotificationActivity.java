/*
 * Shows the system notifications held by DatasSupport as a list with two row layouts. On creation
 * it clears the unread count for the notification conversation. It registers a listener that
 * rebuilds the list whenever DatasSupport reports new notifications, then does one initial build.
 * Each build parses every stored message's content as JSON into systemNotification, in reverse
 * order. On finish, the first parsed entry is written back to the history list, and onDestroy
 * clears the listener so DatasSupport stops calling into this activity.
 */
package com.dordevo.wechatc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.SystemNotificationBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;

import java.util.ArrayList;

public class SystemNotificationActivity extends BaseBaseActivity implements View.OnClickListener {
    private ListView lv_system;
    private ImageView iv_system_back;
    private MBaseAdapter mBaseAdapter;
    /**
     * Each holder built by getView for a new row view is appended here, so the list grows with
     * every inflation.
     */
    private ArrayList<MBaseAdapter.ViewHolder> viewHolders = new ArrayList<>();
    /**
     * Parsed notifications in reverse order of DatasSupport's list; both the adapter and finish()
     * read it.
     */
    private ArrayList<SystemNotificationBean> systemNotification = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initConfig();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The null check skips the unread reset when the DatasSupport singleton does not exist.
        if (DatasSupport.getInstance() != null)
            DatasSupport.getInstance().updateUnreadNum("comagsoftwechatx");
    }

    @Override
    protected void onDestroy() {
        if (DatasSupport.getInstance() != null)
            DatasSupport.getInstance().setOnSystemNotificationListener(null);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Element 0 is the last MsgBean from DatasSupport, because initData reverses the order.
        // Its ShowTime is converted from seconds to milliseconds, e.g. 1500000000 becomes
        // 1500000000000. The L suffix makes the multiplication happen in long, so it cannot
        // overflow int.
        if (DatasSupport.getInstance() != null && systemNotification.size() > 0) {
            SystemNotificationBean systemNotificationBean = systemNotification.get(0);
            DatasSupport.getInstance().updateHistoryList("comagsoftwechatx", systemNotificationBean.Failure, 2, false, false, systemNotificationBean.ShowTime * 1000L, null, null, null);
        }
        super.finish();
    }

    private void init() {
        lv_system = (ListView) findViewById(R.id.lv_system);
        iv_system_back = (ImageView) findViewById(R.id.iv_system_back);
    }

    /**
     * Unlike onNewIntent and onDestroy, this calls DatasSupport.getInstance() without a null
     * check, so the singleton must exist when the activity is created.
     */
    private void initConfig() {
        iv_system_back.setOnClickListener(this);

        DatasSupport.getInstance().updateUnreadNum("comagsoftwechatx");
        // initData swaps the adapter through runOnUiThread, so this callback may arrive on any
        // thread.
        DatasSupport.getInstance().setOnSystemNotificationListener(new DatasSupport.OnSystemNotificationListener() {
            @Override
            public void setSystemNotification() {
                initData(DatasSupport.getInstance().getSystemNotification());
            }
        });

        initData(DatasSupport.getInstance().getSystemNotification());
    }

    private void initData(ArrayList<MsgBean> systemNot) {
        // Clearing first keeps repeated rebuilds from the listener from duplicating entries. A
        // null source leaves the list empty.
        systemNotification.clear();
        if (systemNot == null) {
            systemNotification = new ArrayList<SystemNotificationBean>();
        } else {
            for (MsgBean msgBean : systemNot) {
                try {
                    // A message whose content fails to parse is skipped silently, so the list can
                    // be shorter than the source.
                    SystemNotificationBean systemNotificationBean = GsonUtils.gson.fromJson(msgBean.ad_chatting_content, SystemNotificationBean.class);
                    // Inserting at index 0 reverses the order: source [A, B, C] becomes [C, B, A].
                    systemNotification.add(0, systemNotificationBean);
                } catch (Exception e) {
                }
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh adapter is set on each rebuild rather than notifying the old one, so
                // every row is bound again.
                mBaseAdapter = new MBaseAdapter();
                lv_system.setAdapter(mBaseAdapter);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_system_back:
                finish();
                break;
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_system_notification;
    }

    private class MBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return systemNotification.size();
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
        public int getItemViewType(int position) {
            // The row type is the bean's notType. getViewTypeCount declares two types, so only 0
            // and 1 get a matching layout and holder below.
            return systemNotification.get(position).notType;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int ItemViewType = getItemViewType(position);
            // ListView passes a recycled view only for the same type, so the tag's holder class
            // matches ItemViewType in the switch below.
            if (convertView == null) {
                switch (ItemViewType) {
                    case 0:
                        ViewHolder1 viewHolder1 = new ViewHolder1();
                        convertView = viewHolder1.view;
                        convertView.setTag(viewHolder1);
                        viewHolders.add(viewHolder1);
                        break;
                    case 1:
                        ViewHolder2 viewHolder2 = new ViewHolder2();
                        convertView = viewHolder2.view;
                        convertView.setTag(viewHolder2);
                        viewHolders.add(viewHolder2);
                        break;
                }
            }
            SystemNotificationBean systemNotificationBean = systemNotification.get(position);
            switch (ItemViewType) {
                case 0:
                    ViewHolder1 viewHolder1 = (ViewHolder1) convertView.getTag();
                    viewHolder1.tv_system_num.setText(systemNotificationBean.PlaneNo);
                    viewHolder1.tv_system_error.setText(systemNotificationBean.Failure);
                    // Type 0 rows show TaskTxt, falling back to the Failure text when TaskTxt is
                    // null or empty.
                    if (TextUtils.isEmpty(systemNotificationBean.TaskTxt))
                        viewHolder1.tv_system_content.setText(systemNotificationBean.Failure);
                    else
                        viewHolder1.tv_system_content.setText(systemNotificationBean.TaskTxt);
                    // ShowTime is in seconds, and Utils.timeParse receives milliseconds.
                    viewHolder1.tv_system_time.setText(Utils.timeParse(systemNotificationBean.ShowTime * 1000L));
                    break;
                case 1:
                    ViewHolder2 viewHolder2 = (ViewHolder2) convertView.getTag();
                    viewHolder2.tv_system_content.setText(systemNotificationBean.TaskTxt);
                    viewHolder2.tv_system_num.setText(systemNotificationBean.PlaneNo);
                    viewHolder2.tv_system_error.setText(systemNotificationBean.Failure);
                    viewHolder2.tv_system_name.setText(systemNotificationBean.NickName);
                    viewHolder2.tv_system_type.setText(systemNotificationBean.taskType);
                    viewHolder2.tv_system_time.setText(Utils.timeParse(systemNotificationBean.ShowTime * 1000L));
                    break;
            }

            return convertView;
        }

        /**
         * Base holder for the four views both layouts share. A subclass must assign view before
         * calling init, because init looks its children up inside view.
         */
        private class ViewHolder {
            TextView tv_system_num;
            TextView tv_system_content;
            TextView tv_system_error;
            TextView tv_system_time;
            View view;

            private void init() {
                tv_system_num = (TextView) view.findViewById(R.id.tv_system_num);
                tv_system_content = (TextView) view.findViewById(R.id.tv_system_content);
                tv_system_error = (TextView) view.findViewById(R.id.tv_system_error);
                tv_system_time = (TextView) view.findViewById(R.id.tv_system_time);
            }
        }

        private class ViewHolder1 extends ViewHolder {
            private ViewHolder1() {
                view = View.inflate(SystemNotificationActivity.this, R.layout.activity_system_not_lv_item1, null);
                super.init();
            }
        }

        private class ViewHolder2 extends ViewHolder {
            TextView tv_system_name;
            TextView tv_system_type;

            /**
             * Type 1 rows also carry a name and a task type, found in the second layout before the
             * shared fields.
             */
            private ViewHolder2() {
                view = View.inflate(SystemNotificationActivity.this, R.layout.activity_system_not_lv_item2, null);
                tv_system_name = (TextView) view.findViewById(R.id.tv_system_name);
                tv_system_type = (TextView) view.findViewById(R.id.tv_system_type);
                super.init();
            }
        }

    }
}
