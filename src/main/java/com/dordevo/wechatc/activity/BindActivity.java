/*
 * Lets the user attach a chat contact (friendId under adWeChatId) to a staff member, detach it, or
 * send one of two status changes for it. Choosing a department fills departmentId and opens the
 * group dropdown source. Choosing a group fills groupId and loads the staff list, and a confirmed
 * tap on a staff row posts the binding. The two dropdowns share one PopupWindow, and whichLin
 * records which list it last showed. A bound DataService refreshes data after a successful bind.
 * Closing shows a touch-blocking cover, then sends an "action.FINISH" broadcast that this
 * activity's own receiver turns into finish().
 */
package com.dordevo.wechatc.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.CommonBean;
import com.dordevo.wechatc.bean.DepartmentListBean;
import com.dordevo.wechatc.bean.GroupListBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.StaffListBean;
import com.dordevo.wechatc.service.DataService;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/*** 绑定员工页面 */
public class BindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced as a whole by getStaff, and read by position in both MBaseAdapter and
     * MOnItemClickListener, so the adapter and the click handler always index the same list.
     */
    private ArrayList<StaffListBean.StaffBean> /*最终集合*/ staffList = new ArrayList<>(); //员工联系人
    /**
     * Made visible by closeActivity; its touch listener consumes every touch, so the screen cannot
     * be used during the 500 ms before the finish broadcast.
     */
    private View /*覆盖全界面*/ v_cover;
    /**
     * Inflated once in initView and reused as the content of the single popup for both the
     * department list and the group list.
     */
    private View /*popup布局*/ popup_view;
    private PopupWindow popup;
    private LinearLayout /*选择部门*/ lin_bind_dep;
    private LinearLayout /*选择群组*/ lin_bind_group;
    private EditText /*选中部门显示*/ et_bind_dep;
    private EditText /*选中群组显示*/ et_bind_group;
    private ListView /*绑定员工listView*/ lv_bind;
    private ListView /*下拉popListView*/ lv_bind_popup;
    /**
     * 0 means the popup last held departments and 1 means groups; as an int field it starts at 0.
     */
    private int /*下拉popupId*/ whichLin;
    /**
     * Holds "-1" when "全部" is picked, otherwise the chosen departid; it goes into the URL path of
     * getGroup and into the query of getStaff.
     */
    private String /*部门id*/ departmentId;
    private String /*群组id*/ groupId;
    private Gson gson;
    /**
     * Comes from the intent and is compared with friendCode to pick the button label; it is also
     * the code sent by the "绑定自己" action.
     */
    private String /*员工id*/ staffCode;
    private MBaseAdapter /*员工Adapter*/ mBaseAdapter;
    private SharedPreferences sp;
    private MServiceConnection /*用于service*/ mServiceConnection;
    private DataService mBinderService;
    private MFinishReceiver mFinishReceiver;
    /**
     * Used as a one-dp pixel offset: showAsDropDown gets -density as its y offset, so the popup
     * overlaps its anchor by one dp.
     */
    private float density;   // 获取屏幕密度
    /**
     * The "fullId" extra, passed to DataService.getFriendDetails and deleteHistory.
     */
    private String id;
    private String adWeChatId;
    private String friendId;
    private String friendCode;
    private TextView /*解绑*/ bt_unbind;
    private TextView bt_rep;
    private TextView bt_invalid;

    /**
     * The extras are read before initConfig runs, because initConfig compares staffCode with
     * friendCode to set the button label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStateBar(this);
        setContentView(R.layout.activity_bind);
        Intent intent = getIntent();
        id = intent.getStringExtra("fullId");
        friendId = intent.getStringExtra("friendId");
        staffCode = intent.getStringExtra("staffCode");
        friendCode = intent.getStringExtra("friendCode");
        adWeChatId = intent.getStringExtra("adWeChatId");
        sp = getSharedPreferences(getResources().getString(R.string.sharedPreferences), MODE_PRIVATE);
        density = getResources().getDisplayMetrics().density;
        gson = new Gson();
        initView();
        initConfig();
    }

    /**
     * Releases what initConfig set up: it drops the connection from the shared ObjectsUtils list,
     * unbinds the service and unregisters the finish receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mServiceConnection != null) {
            ObjectsUtils.serviceConnections.remove(mServiceConnection);
            unbindService(mServiceConnection);
        }
        if (mFinishReceiver != null) {
            unregisterReceiver(mFinishReceiver);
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

        // The popup layout is inflated with no parent because it is shown in a PopupWindow, not
        // inside this activity's layout.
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
        // The popup gets no size here; getDepartment and getGroup set its width to the anchor's
        // current width and wrap its height each time before showing it.
        popup = new PopupWindow(popup_view);
        popup.setOutsideTouchable(false);
        // Example: staffCode "A1" and friendCode "A1" give UNBIND; friendCode "B2", or an empty
        // staffCode, gives BIND_SELF.
        if (TextUtils.isEmpty(staffCode) || !TextUtils.equals(friendCode, staffCode)) {
            bt_unbind.setText(BIND_SELF);
        } else {
            bt_unbind.setText(UNBIND);
        }
        v_cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so nothing under the cover receives touches
                // while it is visible.
                return true;
            }
        });
        mBaseAdapter = new MBaseAdapter();
        lv_bind.setAdapter(mBaseAdapter);
        lv_bind.setOnItemClickListener(new MOnItemClickListener());
        // mBinderService stays null until onServiceConnected runs; bindStaff and closeActivity
        // call into it.
        Intent intent = new Intent(this, DataService.class);
        mServiceConnection = new MServiceConnection();
        ObjectsUtils.serviceConnections.add(mServiceConnection);
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        mFinishReceiver = new MFinishReceiver();
        // The broadcast that closeActivity sends after its delay arrives here and ends the
        // activity.
        registerReceiver(mFinishReceiver, new IntentFilter("action.FINISH"));
    }

    /**
     * These strings are both the button text and the state: onClick compares the current text with
     * UNBIND to choose between unbinding and binding to self.
     */
    private final String BIND_SELF = "绑定自己";
    private final String UNBIND = "解绑";

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_bind_back:
                finish();
                break;
            // When the popup is open with departments (whichLin 0), a tap only closes it. When it
            // is open with groups, the tap closes it and loads departments. When it is closed, the
            // tap loads departments. whichLin is set right away, before the request answers.
            case R.id.lin_bind_dep:
                if (popup.isShowing()) {
                    popup.dismiss();
                    if (whichLin != 0) {
                        getDepartment();
                        whichLin = 0;
                    }
                } else {
                    getDepartment();
                    whichLin = 0;
                }
                break;
            // Mirrors the department case with whichLin 1, so repeated taps on the group row
            // toggle its list.
            case R.id.lin_bind_group:
                if (popup.isShowing()) {
                    popup.dismiss();
                    if (whichLin != 1) {
                        getGroup();
                        whichLin = 1;
                    }
                } else {
                    getGroup();
                    whichLin = 1;
                }
                break;
            case R.id.bt_unbind:
                // An empty staff code tells bindStaff to unbind. When the label is BIND_SELF and
                // staffCode is empty, the tap does nothing.
                if (bt_unbind.getText().toString().equals(UNBIND)) {
                    bindStaff("");
                } else if (!TextUtils.isEmpty(staffCode)) {
                    bindStaff(staffCode);
                }
                break;
            // The two buttons differ only in the lei value sent: 0 for bt_rep and 1 for
            // bt_invalid.
            case R.id.bt_rep:
                modify(0);
                break;
            case R.id.bt_invalid:
                modify(1);
                break;
        }
    }

    /*获取部门列表*/
    private void getDepartment() {
        Request request = new Request.Builder().url(Utils.LOCAL_URL + "chatbanding?access_token=" + sp.getString("access_token", ""))
                .get().build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == 200) {
                    String str = response.body().string();
                    final DepartmentListBean departmentListBean = gson.fromJson(str, DepartmentListBean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ArrayList<String> departmentList = new ArrayList<>();
                            // "全部" is prepended, so popup positions run one ahead of the indices
                            // in departmentListBean.values.
                            departmentList.add("全部");
                            for (DepartmentListBean.DepartmentBean departmentBean : departmentListBean.values) {
                                departmentList.add(departmentBean.departname);
                            }
                            lv_bind_popup.setAdapter(new ArrayAdapter<>(BindActivity.this, R.layout.activity_bind_department, departmentList));
                            popup.setWidth(lin_bind_dep.getWidth());
                            popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                            popup.showAsDropDown(lin_bind_dep, 0, (int) -density);
                            lv_bind_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Example: position 2 maps to values[1].departid, and position
                                    // 0 ("全部") stores "-1".
                                    if (position > 0) {
                                        departmentId = departmentListBean.values.get(position - 1).departid;
                                    } else {
                                        departmentId = "-1";
                                    }
                                    et_bind_dep.setText(departmentList.get(position));
                                    // Moves the cursor to the end of the chosen name.
                                    et_bind_dep.setSelection(departmentList.get(position).length());
                                    // Clears the shown group, because the group list is fetched
                                    // per department through departmentId.
                                    et_bind_group.setText("");
                                    popup.dismiss();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /*获取组列表*/
    private void getGroup() {
        Request request = new Request.Builder().url(Utils.LOCAL_URL + "chatbanding/" + departmentId + "?access_token=" + sp.getString("access_token", ""))
                .get().build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == 200) {
                    String str = response.body().string();
                    final GroupListBean groupListBean = gson.fromJson(str, GroupListBean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ArrayList<String> groupList = new ArrayList<>();
                            // As with departments, "全部" at position 0 shifts every group one place
                            // past its index in values.
                            groupList.add("全部");
                            for (GroupListBean.GroupBean groupBean : groupListBean.values) {
                                groupList.add(groupBean.departgroupname);
                            }
                            lv_bind_popup.setAdapter(new ArrayAdapter<>(BindActivity.this, R.layout.activity_bind_department, groupList));
                            popup.setWidth(lin_bind_group.getWidth());
                            popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                            popup.showAsDropDown(lin_bind_group, 0, (int) -density);
                            lv_bind_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if (position > 0) {
                                        groupId = groupListBean.values.get(position - 1).departgroupid;
                                    } else {
                                        groupId = "-1";
                                    }
                                    // Starts the staff request right after groupId is set, so it
                                    // uses the new group together with the current departmentId.
                                    getStaff();
                                    et_bind_group.setText(groupList.get(position));
                                    et_bind_group.setSelection(groupList.get(position).length());
                                    popup.dismiss();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /*获取员工列表*/
    private void getStaff() {
        Request request = new Request.Builder().url(Utils.LOCAL_URL + "chatbanding/getstaff?ad_departid=" + departmentId + "&ad_departgroupid=" + groupId + "&ad_staff_role=-1&access_token=" + sp.getString("access_token", ""))
                .get().build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                Utils.LogE(response.code());
                if (response.code() == 200) {
                    String str = response.body().string();
                    final StaffListBean staffListBean = gson.fromJson(str, StaffListBean.class);
                    // The field is replaced with the parsed list on the UI thread, just before
                    // notifyDataSetChanged.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            staffList = staffListBean.values;
                            mBaseAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * POSTs an empty body with ad_wechat_id, friend and lei in the query through
     * NetWorkRequestUtils.commonPOST, with "修改失败" as its fallback text. On success it closes the
     * page; otherwise it shows the server's values text.
     */
    private void modify(int lei) {
        String url = "chatbanding/Postdefault?ad_wechat_id=" + adWeChatId + "&friend=" + friendId + "&lei=" + lei;
        NetWorkRequestUtils.commonPOST(url, "", "修改失败", new NetWorkRequestUtils.RequestCommonBeanCallBack() {
            @Override
            public void setData(CommonBean common) {
                if (common.succeed) {
                    // closeActivity posts its own work to the UI thread, so it can be called from
                    // this callback.
                    closeActivity();
                    showToast("修改成功");
                } else {
                    showToast(common.values);
                }
            }

            @Override
            public void failure(int code) {
                showToast("修改失败");
            }

            @Override
            public void setCall(Call call) {
            }
        });
    }


    /*绑定联系人到员工*/
    private void bindStaff(final String staffCode) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
        Request request = new Request.Builder().url(Utils.LOCAL_URL + "chatbanding?ad_staff_code=" + staffCode + "&ad_wechat_id=" + adWeChatId + "&friend=" + friendId + "&access_token=" + sp.getString("access_token", ""))
                .post(body).build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                Utils.LogE(response.code());
                if (response.code() == 200) {
                    // NetUtils.getFailedReason turns the body into a CommonBean, with "绑定失败" as
                    // the fallback text, before switching to the UI thread.
                    final CommonBean commonBean = NetUtils.getFailedReason(response.body().string(), "绑定失败");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (commonBean.succeed) {
                                // An empty code means this was an unbind: the label returns to
                                // BIND_SELF and the page closes. A bind sets the label to UNBIND
                                // and keeps the page open, so the same button can undo it.
                                if (TextUtils.isEmpty(staffCode)) {
                                    bt_unbind.setText(BIND_SELF);
                                    closeActivity();
                                    showToast("解绑成功,联系人已移除");
                                } else {
                                    bt_unbind.setText(UNBIND);
                                    showToast("绑定成功");
                                }
                                // Asks the bound service to reload this friend's details and the
                                // friend data; this relies on onServiceConnected having already
                                // run.
                                mBinderService.getFriendDetails(id, true);
                                mBinderService.getFriendData(true, 0, null);
                            } else {
                                showToast(commonBean.values);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Wraps its work in runOnUiThread so it can be called from network callbacks. It deletes the
     * history for id, shows the touch-blocking cover, and 500 ms later broadcasts "action.FINISH",
     * which MFinishReceiver turns into finish().
     */
    private void closeActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBinderService.deleteHistory(id);
                v_cover.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendBroadcast(new Intent("action.FINISH"));
                    }
                }, 500);
            }
        });
    }

    /**
     * Backed directly by staffList. getItem returns null and getItemId returns 0, so clicks use
     * the position to index staffList instead of going through the adapter.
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
            // New rows get a ViewHolder, whose field initialisers inflate the row, and store it as
            // the tag. Recycled rows reuse the holder from the tag, so findViewById runs only once
            // per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = holder.view;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            StaffListBean.StaffBean staffBean = staffList.get(position);
            holder.tv_bind_department.setText(staffBean.departname);
            holder.tv_bind_group.setText(staffBean.departgroupname);
            holder.tv_bind_name.setText(staffBean.ad_staff_name);
            holder.tv_bind_staff.setText(staffBean.ad_staff_code);
            return convertView;
        }
    }

    /**
     * Field initialisers run at construction, so "new ViewHolder()" yields an inflated row with
     * all four TextViews already found.
     */
    private class ViewHolder {
        private final View view = View.inflate(BindActivity.this, R.layout.activity_bind_item, null);
        private final TextView tv_bind_department = view.findViewById(R.id.tv_bind_department);
        private final TextView tv_bind_group = view.findViewById(R.id.tv_bind_group);
        private final TextView tv_bind_staff = view.findViewById(R.id.tv_bind_staff);
        private final TextView tv_bind_name = view.findViewById(R.id.tv_bind_name);
    }

    /**
     * Asks for confirmation before binding. The staff bean is captured at click time, so the
     * dialog binds the row that was tapped.
     */
    private class MOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final StaffListBean.StaffBean staffBean = staffList.get(position);
            new AlertDialog.Builder(BindActivity.this)
                    .setTitle("绑定到该员工")
                    .setMessage("<" + staffBean.ad_staff_code + ">")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bindStaff(staffBean.ad_staff_code);
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Stores the service instance from DataService.MBinder. A disconnect is only logged and leaves
     * mBinderService as it was.
     */
    private class MServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DataService.MBinder mBinder = (DataService.MBinder) service;
            mBinderService = mBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Utils.LogE("BindDismiss");
        }
    }

    /**
     * Registered in initConfig for "action.FINISH" and unregistered in onDestroy.
     */
    private class MFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * Created during construction on the main thread, so the delayed broadcast in closeActivity
     * runs on the main looper.
     */
    private Handler handler = new Handler();

}
