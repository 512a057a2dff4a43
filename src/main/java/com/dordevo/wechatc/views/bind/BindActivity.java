/*
 * Screen for binding a chat contact to a staff member, unbinding it, or sending one of two modify
 * requests for it. onCreate reads the contact and staff identifiers from the Intent, then
 * initConfig wires listeners, registers a receiver for the "action.FINISH" broadcast and asks
 * BindPageSupport for the department/group tree. When that tree arrives, getStaff requests the
 * staff list for the selected department and group and fills the ListView through MBaseAdapter.
 * Two dropdowns share one PopupWindow, and whichLin records which one owns it. A successful unbind
 * or modify covers the screen and broadcasts the finish action, which the receiver turns into
 * finish().
 */
package com.dordevo.wechatc.views.bind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.CommonBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.StaffListBean;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;
import com.dordevo.wechatc.views.bind.model.BindModel;
import com.dordevo.wechatc.views.bind.model.PacketModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BindActivity extends BaseBaseActivity implements View.OnClickListener {
    /**
     * Contact key passed to DatasSupport, both to refresh details and to delete history in
     * closeActivity.
     */
    private String id;
    private String friendId;
    private String staffCode;
    private String friendCode;
    private String adWeChatId;
    private LinearLayout lin_bind_dep;
    private LinearLayout lin_bind_group;
    private TextView et_bind_dep;
    private TextView et_bind_group;
    private ListView lv_bind;
    private ArrayList<StaffListBean.StaffBean> staffList = new ArrayList<>();
    private MBaseAdapter mBaseAdapter;
    private TextView bt_unbind;
    private TextView bt_rep;
    private TextView bt_invalid;
    private int friendType;
    private MFinishReceiver mFinishReceiver;
    private View v_cover;
    private PopupWindow popup;
    private View popup_view;
    private ListView lv_bind_popup;
    private float density;
    /**
     * 0 means the department bar owns the popup, 1 means the group bar does.
     */
    private int whichLin;//当前点击的是哪个栏
    /**
     * The button's current label doubles as the bind state: onClick compares the text against
     * UNBIND to decide which request to send.
     */
    private final String BIND_SELF = "绑定自己";
    private final String UNBIND = "解绑";
    /**
     * Created during field initialisation, which happens on the main thread, so its posted
     * runnables run on the UI thread.
     */
    private Handler handler = new Handler();
    private List<BindModel> mDatas = new ArrayList<>();
    /**
     * Index into mDatas, and lastSelectedPacket indexes that entry's childs; getStaff checks both
     * against the list sizes before using them.
     */
    private int lastSelectedDepartment;
    private int lastSelectedPacket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        id = intent.getStringExtra("fullId");
        friendId = intent.getStringExtra("friendId");
        staffCode = intent.getStringExtra("staffCode");
        friendCode = intent.getStringExtra("friendCode");
        adWeChatId = intent.getStringExtra("adWeChatId");
        friendType = intent.getIntExtra("key_friend_type", 0); //微信类型
        // Used to shift the dropdowns up by one dp so they overlap the bar's bottom edge.
        density = getResources().getDisplayMetrics().density;

        initView();
        initConfig();
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_bind;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mFinishReceiver is only null if initConfig never ran, and unregistering a receiver that
        // was never registered would throw.
        if (mFinishReceiver != null) {
            unregisterReceiver(mFinishReceiver);//取消注册
        }
    }

    private void initView() {
        lin_bind_dep = findViewById(R.id.lin_bind_dep);
        lin_bind_group = findViewById(R.id.lin_bind_group);
        et_bind_dep = findViewById(R.id.et_bind_dep);
        et_bind_group = findViewById(R.id.et_bind_group);
        lv_bind = findViewById(R.id.lv_bind);
        bt_unbind = findViewById(R.id.bt_unbind);
        bt_rep = findViewById(R.id.bt_rep);
        bt_invalid = findViewById(R.id.bt_invalid);
        v_cover = findViewById(R.id.v_cover);

        // Inflated once with no parent; the department and group dropdowns reuse it by swapping
        // its adapter.
        popup_view = View.inflate(this, R.layout.activity_bind_popup, null);
        lv_bind_popup = popup_view.findViewById(R.id.lv_bind_popup);
    }

    private void initConfig() {
        findViewById(R.id.iv_bind_back).setOnClickListener(this);
        lin_bind_dep.setOnClickListener(this);
        lin_bind_group.setOnClickListener(this);
        bt_unbind.setOnClickListener(this);
        bt_rep.setOnClickListener(this);
        bt_invalid.setOnClickListener(this);

        popup = new PopupWindow(popup_view);
        popup.setOutsideTouchable(false);

        // The label is chosen by comparing the contact's staff code with the user's own; an empty
        // staffCode always gives the bind-self label.
        if (!TextUtils.isEmpty(staffCode) && TextUtils.equals(friendCode, staffCode)) {//绑定的是自己
            bt_unbind.setText(UNBIND);
        } else {//没有绑定自己
            bt_unbind.setText(BIND_SELF);
        }

        //覆盖布局点击不了任何东西
        v_cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mBaseAdapter = new MBaseAdapter();
        lv_bind.setAdapter(mBaseAdapter);
        lv_bind.setOnItemClickListener(new MOnItemClickListener());

        mFinishReceiver = new MFinishReceiver();
        registerReceiver(mFinishReceiver, new IntentFilter("action.FINISH"));

        // onSuccess posts its work to handler so mDatas and the views are changed on the UI
        // thread; onFailure only clears mDatas, leaving the staff list empty.
        BindPageSupport.INSTANCE.getBindPageDatas(new BindPageSupport.Callback() {
            @Override
            public void onSuccess(List<BindModel> bindModels, int selectDepartmentPosition, int selectPacketPosition) {
                LogUtils.et("BindActivity", "onSuccess");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDatas.clear();
                        mDatas.addAll(bindModels);

                        lastSelectedDepartment = selectDepartmentPosition;
                        lastSelectedPacket = selectPacketPosition;

                        // getStaff reads the positions just stored, so this fills both bars and
                        // loads the initially selected group's staff.
                        getStaff();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                LogUtils.et("BindActivity", msg);
                mDatas.clear();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bind_back:
                finish();
                break;
            case R.id.lin_bind_dep:
                // Tapping the bar whose dropdown is open just closes it; tapping the other bar
                // while one is open closes it and reopens it with the other list. For example,
                // with whichLin 0 and the popup showing, tapping the group bar dismisses it, sets
                // whichLin to 1 and shows the groups.
                if (popup.isShowing()) {
                    popup.dismiss();

                    if (whichLin != 0) {
                        whichLin = 0;
                        setDepartmentPopupDatas();
                    }
                } else {
                    whichLin = 0;
                    setDepartmentPopupDatas();
                }
                break;
            case R.id.lin_bind_group:
                if (popup.isShowing()) {
                    popup.dismiss();

                    if (whichLin != 1) {
                        whichLin = 1;
                        setPacketPopupDatas();
                    }
                } else {
                    whichLin = 1;
                    setPacketPopupDatas();
                }
                break;
            case R.id.bt_unbind:
                if (bt_unbind.getText().toString().equals(UNBIND)) {
                    bindStaff("", friendType);
                } else if (!TextUtils.isEmpty(staffCode)) {
                    bindStaff(staffCode, friendType);
                }
                break;
            case R.id.bt_rep:
                // The modify request sends the mode as lei: 0 for this button and 1 for
                // bt_invalid.
                modify(0);
                break;

            case R.id.bt_invalid:
                modify(1);
                break;
        }
    }

    /**
     * Lists the groups of the currently selected department, or nothing if the index is out of
     * range. The dropdown is anchored under the group bar, with the same width, and raised by
     * density truncated to whole pixels (2.75 becomes 2).
     */
    private void setPacketPopupDatas() {
        final ArrayList<String> list = new ArrayList<>();
        if (mDatas != null && !mDatas.isEmpty() && lastSelectedDepartment < mDatas.size()) {
            for (PacketModel model : mDatas.get(lastSelectedDepartment).childs) {
                list.add(model.departgroupname);
            }
        }
        lv_bind_popup.setAdapter(new ArrayAdapter<>(this, R.layout.activity_bind_department, list));
        popup.setWidth(lin_bind_group.getWidth());
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAsDropDown(lin_bind_group, 0, (int) -density);

        // Uses the captured list, so the text shown matches the row tapped; getStaff then reloads
        // staff for the new group.
        lv_bind_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lastSelectedPacket = position;
                getStaff();
                et_bind_group.setText(list.get(position));
                popup.dismiss();
            }
        });
    }

    /**
     * Lists every department name in mDatas order, so a popup position maps directly to a mDatas
     * index.
     */
    private void setDepartmentPopupDatas() {
        final ArrayList<String> list = new ArrayList<>();
        if (mDatas != null && !mDatas.isEmpty()) {
            for (BindModel bindModel : mDatas) {
                list.add(bindModel.parent.departname);
            }
        }
        lv_bind_popup.setAdapter(new ArrayAdapter<>(this, R.layout.activity_bind_department, list));
        popup.setWidth(lin_bind_dep.getWidth());
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAsDropDown(lin_bind_dep, 0, (int) -density);
        lv_bind_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lastSelectedDepartment = position;
                et_bind_dep.setText(list.get(position));
                // A new department resets the group selection to its first child, so the staff
                // request never pairs a department with another department's group index.
                if (mDatas != null && !mDatas.isEmpty() && lastSelectedDepartment < mDatas.size()) {
                    List<PacketModel> childs = mDatas.get(lastSelectedDepartment).childs;
                    lastSelectedPacket = 0;
                    et_bind_group.setText(childs.get(0).departgroupname);
                } else {
                    et_bind_group.setText("");
                }
                getStaff();
                popup.dismiss();
            }
        });
    }

    /**
     * Builds the staff query from the selected department and group ids, leaving either at 0 when
     * its index is out of range, and also rewrites both bars with the matching names. Example:
     * department id 12 and group id 30 give
     * "…getstaff?ad_departid=12&ad_departgroupid=30&ad_staff_role=-1", with the token appended
     * only to the URL actually sent.
     */
    private void getStaff() {
        long departid = 0;
        long groupId = 0;
        if(lastSelectedDepartment < mDatas.size()) {
            departid = mDatas.get(lastSelectedDepartment).parent.departid;
            et_bind_dep.setText(mDatas.get(lastSelectedDepartment).parent.departname);

            List<PacketModel> childs = mDatas.get(lastSelectedDepartment).childs;
            if (childs != null && lastSelectedPacket < childs.size()) {
                groupId = childs.get(lastSelectedPacket).departgroupid;
                et_bind_group.setText(childs.get(lastSelectedPacket).departgroupname);
            }
        }

        //日志中不记录access_token
        String logUrl = Urls.LOCAL_URL + "chatbanding/getstaff?ad_departid=" +
                departid + "&ad_departgroupid=" +
                groupId + "&ad_staff_role=" + -1;
        String url = logUrl +
                "&access_token=" + SPUtils.getString("access_token", "");
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        //异步请求
        NetUtils.client.newCall(request)
                .enqueue(new MCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                        HttpUtils.writeRequestLog(logUrl, "GET", "", "请求异常:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        super.onResponse(call, response);
                        Utils.LogE(response.code());
                        if (response.code() == NetUtils.CODE_OK) {
                            // string() reads and closes the body; the non-OK branch closes the
                            // body explicitly because it never reads it.
                            String result = response.body().string();
                            HttpUtils.writeRequestLog(logUrl, "GET", "", "请求成功:" + result);
                            final StaffListBean staffListBean = GsonUtils.gson.fromJson(result, StaffListBean.class);
                            // The adapter reads staffList directly, so the list is swapped and
                            // the refresh runs together on the UI thread.

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The parsed list replaces the field instead of being copied
                                    // into it, so getCount and getView read the new data on the
                                    // next refresh.
                                    staffList = staffListBean.values;
                                    mBaseAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            response.body().close();
                            HttpUtils.writeRequestLog(logUrl, "GET", "", "请求失败:" + response.message());
                        }
                    }
                });
    }

    /**
     * Uses a relative path plus NetWorkRequestUtils.commonPOST, unlike bindStaff, which builds the
     * full URL itself; a successful response closes the screen through closeActivity.
     */
    private void modify(final int type) {
        String url = "chatbanding/Postdefault?ad_wechat_id=" +
                adWeChatId +
                "&friend=" + friendId +
                "&lei=" + type + "&ad_wechat_lei=" + friendType;
        NetWorkRequestUtils.commonPOST(url, "", "修改失败", new NetWorkRequestUtils.RequestCommonBeanCallBack() {

            @Override
            public void setData(CommonBean commonBean) {
                if (commonBean.succeed) {
                    closeActivity();
                    ToastUtils.showShort(mContext, "修改成功");
                } else {
                    ToastUtils.showShort(mContext, commonBean.values);
                }
            }

            @Override
            public void failure(int code) {
                ToastUtils.showShort(mContext, "修改失败");
            }

            @Override
            public void setCall(Call call) {
            }
        });
    }

    //绑定和解绑
    private void bindStaff(final String staffCode, final int friendType) {
        // The request carries an empty body; every parameter goes in the query string, and an
        // empty staffCode parameter means unbind.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + "chatbanding?ad_staff_code=" + staffCode +
                        "&ad_wechat_id=" + adWeChatId +
                        "&friend=" + friendId +
                        "&access_token=" + SPUtils.getString("access_token", "") + "&ad_wechat_lei=" + friendType)
                .post(body)
                .build();

        NetUtils.client.newCall(request)
                .enqueue(new MCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        super.onFailure(call, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        super.onResponse(call, response);
                        Utils.LogE(response.code());
                        if (response.code() == NetUtils.CODE_OK) {
                            // The staffCode parameter shadows the field, so the empty check below
                            // looks at the code sent in this request, not the user's own code.
                            final String result = response.body().string();
                            final CommonBean commonBean = NetUtils.getFailedReason(result, "绑定失败");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (commonBean.succeed) {
                                        if (TextUtils.isEmpty(staffCode)) {//解绑成功
                                            bt_unbind.setText(BIND_SELF);
                                            closeActivity();
                                            ToastUtils.showShort(mContext, "解绑成功,联系人已移除");
                                        } else {//绑定成功
                                            bt_unbind.setText(UNBIND);
                                            ToastUtils.showShort(mContext, "绑定成功");
                                        }

                                        //更新详情
                                        DatasSupport.getInstance().getFriendDetails(id, friendType, true);
                                        //更新主页面
                                        DatasSupport.getInstance().getFriendData(true, 0, null);
                                    } else {
                                        ToastUtils.showShort(mContext, commonBean.values);
                                    }
                                }
                            });
                        } else {
                            response.body().close();
                        }
                    }
                });
    }

    /**
     * Deletes the local history for id and covers the screen against repeat taps. After 500 ms it
     * broadcasts "action.FINISH", which MFinishReceiver turns into finish(), so the caller's toast
     * is visible during the delay.
     */
    private void closeActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DatasSupport.getInstance().deleteHistory(id);

                v_cover.setVisibility(View.VISIBLE);//防止多次点击
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendBroadcast(new Intent("action.FINISH"));
                    }
                },500);
            }

        });
    }

    /**
     * Reads staffList directly; getItem and getItemId return placeholders, so the click listener
     * looks rows up in staffList by position.
     */
    private class MBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return staffList.size();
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
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; a recycled row gets its
            // ViewHolder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = holder.view;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StaffListBean.StaffBean staff = staffList.get(position);
            holder.tv_bind_department.setText(staff.departname);
            holder.tv_bind_group.setText(staff.departgroupname);
            holder.tv_bind_name.setText(staff.ad_staff_name);
            holder.tv_bind_staff.setText(staff.ad_staff_code);

            return convertView;
        }
    }

    /**
     * Inflates its own row layout and caches the four text fields, so getView does not repeat
     * findViewById lookups.
     */
    private class ViewHolder {
        private final View view;
        private final TextView tv_bind_department;
        private final TextView tv_bind_group;
        private final TextView tv_bind_staff;
        private final TextView tv_bind_name;

        public ViewHolder() {
            view = View.inflate(BindActivity.this, R.layout.activity_bind_item, null);
            tv_bind_department = view.findViewById(R.id.tv_bind_department);
            tv_bind_group = view.findViewById(R.id.tv_bind_group);
            tv_bind_staff = view.findViewById(R.id.tv_bind_staff);
            tv_bind_name = view.findViewById(R.id.tv_bind_name);
        }
    }

    /**
     * Finishes the activity when "action.FINISH" arrives, including the broadcast sent by
     * closeActivity.
     */
    private class MFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    private class MOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog shows the staff code, and only the positive button sends the bind request
            // for that staff member.
            final StaffListBean.StaffBean staffBean = staffList.get(position);
            new AlertDialog.Builder(BindActivity.this)
                    .setTitle("绑定到该员工")
                    .setMessage("<" + staffBean.ad_staff_code + ">")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bindStaff(staffBean.ad_staff_code, friendType);
                        }
                    })
                    .create()
                    .show();
        }
    }
}
