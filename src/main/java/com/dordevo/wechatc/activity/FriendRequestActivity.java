/*
 * Shows the list of incoming friend requests held by the DatasSupport singleton and lets the user
 * open, accept or bulk-accept them. onCreate registers a listener on DatasSupport and then asks it
 * for the first page. DatasSupport answers through MOnFriendRequestListener, which moves to the UI
 * thread, re-reads the shared list into friendRequestBeans and routes by mode to loadSuccessful or
 * loadFailure. Swipe-to-refresh and scroll-to-bottom request further loads, which arrive through
 * the same listener. Accept buttons and the bulk button start FriendRequestVerifyActivity with a
 * JSON array of requests. Tapping a row opens FriendRequestDetailsActivity with the request as a
 * Parcelable extra.
 */
package com.dordevo.wechatc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.FriendRequestBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.widget.PullUpRefreshListView;

import java.util.ArrayList;

public class FriendRequestActivity extends BaseBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private PullUpRefreshListView lv_new_contacts;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Replaced by the list from DatasSupport on every successful load; the adapter reads this
     * field on each call, so it always sees the latest list.
     */
    private ArrayList<FriendRequestBean> friendRequestBeans = new ArrayList<>();
    private MBaseAdapter mBaseAdapter;
    /**
     * Size of friendRequestBeans after the previous load, used to work out how many rows a
     * load-more appended.
     */
    private int friendRequestNum;
    /**
     * Every holder the adapter has inflated, kept so a status change can find the on-screen accept
     * button for a request id; it grows only when a new row view is inflated, not when a row is
     * rebound.
     */
    private ArrayList<MBaseAdapter.ViewHolder> viewHolders = new ArrayList<>();
    private TextView bt;
    private TextView tv_title;

    private int colorText2;
    private int colorWhite;

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_new_contacts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorText2 = ContextCompat.getColor(mContext, R.color.colorText2);
        colorWhite = ContextCompat.getColor(mContext, R.color.colorWhite);
        init();
        initConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so later DatasSupport callbacks no longer point at this finished
        // activity and its views.
        DatasSupport.getInstance().setOnFriendRequestListener(null);
    }

    /**
     * 初始化控件
     */
    private void init() {
        bt = (TextView) findViewById(R.id.bt);
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_new_contacts = (PullUpRefreshListView) findViewById(R.id.lv_new_contacts);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_new_contacts);
    }

    /**
     * 初始化配置
     */
    private void initConfig() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        bt.setOnClickListener(this);
        bt.setText("全部");
        tv_title.setText("新的联系人");
        lv_new_contacts.setOnLoadMoreListener(new MOnLoadMoreListener());
        ObjectsUtils.initSwipeRefreshLayout(swipeRefreshLayout, getResources(), this);
        // The spinner stays visible until loadSuccessful or loadFailure handles mode 0 or 2.
        swipeRefreshLayout.setRefreshing(true);
        // The listener is registered before the first load is requested, so the result has a
        // receiver here.
        DatasSupport.getInstance().setOnFriendRequestListener(new MOnFriendRequestListener());
        DatasSupport.getInstance().clearUnreadFriendRequestNum();
        DatasSupport.getInstance().loadFriendRequestData(0, false);
    }

    private class MOnFriendRequestListener implements DatasSupport.OnFriendRequestListener {
        @Override
        public void setFriendRequest(final int mode) {
            // The list and views are touched only inside runOnUiThread, so this callback can be
            // invoked from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    friendRequestBeans = DatasSupport.getInstance().getFriendRequestBeans();
                    loadSuccessful(mode);
                }
            });
        }

        @Override
        public void setFriendRequestStatus(final String id, final int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView tv_accept = null;
                    // Scans all holders and keeps the last one whose current position maps to the
                    // request with this id; holders whose position lies past the end of a shrunken
                    // list are skipped so get() cannot go out of range. If no row on screen shows
                    // the request, nothing is restyled.
                    for (MBaseAdapter.ViewHolder viewHolder : viewHolders) {
                        if (viewHolder.getPosition()>friendRequestBeans.size()-1){
                            continue;
                        }
                        if (TextUtils.equals(friendRequestBeans.get(viewHolder.getPosition()).id,id)){
                            tv_accept = viewHolder.tv_accept;
                        }
                    }
                    if (tv_accept==null){
                        return;
                    }
                    setStatus(status, tv_accept);
                }
            });
        }

        @Override
        public void failToLoad(final int mode, final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadFailure(mode, message);
                }
            });
        }
    }

    //数据加载成功的回调，0：首次加载，1：加载更多，2：刷新
    private void loadSuccessful(int mode) {
        switch (mode) {
            case 0:
            case 2:
                // The adapter and item click listener are created on the first success and only
                // notified afterwards; both modes reset friendRequestNum so the next load-more
                // counts from the refreshed size.
                if (mBaseAdapter == null) {
                    mBaseAdapter = new MBaseAdapter();
                    lv_new_contacts.setAdapter(mBaseAdapter);
                    lv_new_contacts.setOnItemClickListener(new MOnItemClickListener());
                } else {
                    mBaseAdapter.notifyDataSetChanged();
                }
                swipeRefreshLayout.setRefreshing(false);
                friendRequestNum = friendRequestBeans.size();
                break;
            case 1:
                // Passes the number of newly appended rows, e.g. 20 rows before and 35 after gives
                // 15.
                lv_new_contacts.loadCompleted(true, friendRequestBeans.size() - friendRequestNum);
                friendRequestNum = friendRequestBeans.size();
                break;
            default:
                //其他模式只记录数量
                friendRequestNum = friendRequestBeans.size();
                break;
        }
    }

    //数据加载失败的回调
    private void loadFailure(int mode, String message) {
        switch (mode) {
            case 0:
            case 2:
                ToastUtils.showShort(mContext, message);
                swipeRefreshLayout.setRefreshing(false);
                break;
            case 1:
                // A failed load-more reports zero new rows so the list view can end its loading
                // state.
                lv_new_contacts.loadCompleted(false, 0);
                break;
            default:
                //其他模式不处理
                break;
        }
    }

    /**
     * 进入好友申请确认界面
     *
     * @param position
     */
    private void friendRequestVerify(int position) {
        FriendRequestBean friendRequestBean = friendRequestBeans.get(position);
        Intent intent = new Intent(this, FriendRequestVerifyActivity.class);
        // The single request is wrapped in a list so FriendRequestVerifyActivity receives a JSON
        // array here just as it does from passAllContacts.
        ArrayList<FriendRequestBean> friendRequestBeans = new ArrayList<>();
        friendRequestBeans.add(friendRequestBean);
        intent.putExtra("friendRequestBean", GsonUtils.gson.toJson(friendRequestBeans));
        startActivityForResult(intent, 0);
    }

    /**
     * Alert提示
     */
    private void alert() {
        MDialogOnClickListener mDialogOnClickListener = new MDialogOnClickListener();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Explains which requests the bulk accept skips; both buttons lead to
        // MDialogOnClickListener.
        builder.setTitle("提示").setMessage("全部接受不包括\"已忽略\"和\"已发送\"的好友申请").setNegativeButton("不再提示", mDialogOnClickListener).setPositiveButton("确定", mDialogOnClickListener).create().show();
    }

    private class MDialogOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Both buttons go on to the bulk accept; the negative one also stores false under
            // alertPassAllContacts so onClick skips this dialog from then on.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                SPUtils.putBoolean("alertPassAllContacts", false);
            }
            passAllContacts();
        }
    }

    //全部接受
    private void passAllContacts() {
        ArrayList<FriendRequestBean> beans = new ArrayList<>();
        // Only status 0 requests are collected, which leaves out added (1), sent (1000) and
        // ignored (1001) ones; if none remain the user gets a toast and no activity is started.
        for (FriendRequestBean friendRequestBean : friendRequestBeans) {
            if (friendRequestBean.status == 0) {
                beans.add(friendRequestBean);
            }
        }

        if (beans.size() <= 0) {
            ToastUtils.showShort(mContext, "没有需接受的联系人");
            return;
        }

        Intent intent = new Intent(this, FriendRequestVerifyActivity.class);
        intent.putExtra("friendRequestBean", GsonUtils.gson.toJson(beans));
        startActivityForResult(intent, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt: //全部
                // The preference defaults to true, so the dialog keeps appearing until the user
                // picks its negative button.
                if (SPUtils.getBoolean("alertPassAllContacts", true)) {
                    alert();
                } else {
                    passAllContacts();
                }
                break;
            case R.id.iv_back: //返回
                finish();
                break;
            case R.id.tv_accept: //接受
                // The tag is the row position set in getView, so the click accepts the request
                // currently bound to that row.
                friendRequestVerify((Integer) view.getTag());
                break;
        }
    }

    @Override
    public void onRefresh() {
        DatasSupport.getInstance().loadFriendRequestData(0, true);
    }

    private class MOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i indexes friendRequestBeans directly; getItem is not used.
            FriendRequestBean friendRequestBean = friendRequestBeans.get(i);
            Intent intent = new Intent(FriendRequestActivity.this, FriendRequestDetailsActivity.class);
            intent.putExtra("friendRequestBean", friendRequestBean);
            startActivityForResult(intent, 0);
        }
    }

    private class MOnLoadMoreListener implements PullUpRefreshListView.OnLoadMoreListener {
        @Override
        public void loadMore() {
            DatasSupport.getInstance().loadFriendRequestData(1, false);
        }
    }

    private class MBaseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return friendRequestBeans.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new holder is created only when no view is recycled; it registers this activity
            // for accept clicks once and is remembered in viewHolders.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = holder.view;
                holder.tv_accept.setOnClickListener(FriendRequestActivity.this);
                viewHolders.add(holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                FriendRequestBean friendRequestBean = friendRequestBeans.get(position);
                holder.tv_item_say_hi.setText(friendRequestBean.sayHi);
                holder.tv_item_name.setText(friendRequestBean.nickname);
                // Recording the position lets setFriendRequestStatus map a recycled holder back to
                // the request it now shows.
                holder.setPosition(position);

                // onClick reads this tag to know which request the accept button belongs to.
                holder.tv_accept.setTag(position);
                holder.iv_item_icon.setTag(position);

                setStatus(friendRequestBean.status, holder.tv_accept);

                ImageLoaderUtils.INSTANCE.loadRoudHeadImage(mContext, friendRequestBean.smallheadimgurl, holder.iv_item_icon);
            } catch (Exception ignored) {
            }
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // Returns no item; callers use positions into friendRequestBeans instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private class ViewHolder {
            View view;
            TextView tv_item_name;
            TextView tv_item_say_hi;
            TextView tv_accept;
            ImageView iv_item_icon;
            private int position;

            ViewHolder() {
                view = View.inflate(FriendRequestActivity.this, R.layout.activity_new_contacts_item, null);
                tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
                tv_item_say_hi = (TextView) view.findViewById(R.id.tv_item_say_hi);
                tv_accept = (TextView) view.findViewById(R.id.tv_accept);
                iv_item_icon = (ImageView) view.findViewById(R.id.iv_item_icon);
            }

            void setPosition(int position) {
                this.position = position;
            }

            int getPosition() {
                return position;
            }
        }

    }

    private void setStatus(int status, TextView textView) {
        //设置当前样式
        if (status == 0){
            textView.setBackgroundResource(R.drawable.selector_button1);
            textView.setTextColor(colorWhite);
            textView.setClickable(true);
        }else{
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(colorText2);
            textView.setClickable(false);
        }

        //设置文本内容
        switch (status) {
            // Codes not listed here fall to the error label, e.g. status 2 shows it.
            case 0:
                textView.setText("接受");
                break;
            case 1:
                textView.setText("已添加");
                break;
            case 1000:
                textView.setText("已发送");
                break;
            case 1001:
                textView.setText("已忽略");
                break;
            default:
                textView.setText("异常");
        }
    }
}
