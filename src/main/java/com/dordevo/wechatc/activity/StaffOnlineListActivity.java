package com.dordevo.wechatc.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.StaffListBean;
import com.dordevo.wechatc.bean.StaffListBean.StaffBean;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Lists staff currently online. With havePermission, rows can be picked one at a time or in choose
 * mode, and a "下线员工" command is posted for them. Without it the list is read-only.
 */
public class StaffOnlineListActivity extends BaseBaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private ArrayList<StaffBean> staffList = new ArrayList<>();
    private Resources resources;
    private MBaseAdapter mBaseAdapter;
    private LinearLayout lin_staff_choose;
    private SwipeRefreshLayout swipe_staff;
    private ListView lv_staff;
    private boolean isChooseMode;
    private boolean isChooseAll;
    private TextView tv_staff_all;
    private SharedPreferences sp;
    private int chooseNum;
    private ArrayList<MBaseAdapter.ViewHolder> viewHolders = new ArrayList<>();
    private ImageView iv_staff_back;
    private TextView tv_staff_choose;
    private TextView tv_staff_send;
    private TextView tv_staff_cancel;
    private TextView tv_staff_num;
    private boolean havePermission;

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_staff_online_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initConfig();
        // onRefresh only fires on a swipe, so the spinner is turned on by hand for the first load.
        swipe_staff.setRefreshing(true);
        loadData();
    }

    private void init() {
        // Defaults to false, which means no item clicks and a hidden choose button.
        havePermission = getIntent().getBooleanExtra("havePermission", false);
        resources = getResources();
        sp = getSharedPreferences(getString(R.string.sharedPreferences), MODE_PRIVATE);
        swipe_staff = findViewById(R.id.swipe_staff);
        lv_staff = findViewById(R.id.lv_staff);
        tv_staff_all = findViewById(R.id.tv_staff_all);
        lin_staff_choose = findViewById(R.id.lin_staff_choose);
        tv_staff_send = findViewById(R.id.tv_staff_send);
        tv_staff_cancel = findViewById(R.id.tv_staff_cancel);
        tv_staff_choose = findViewById(R.id.tv_staff_choose);
        tv_staff_num = findViewById(R.id.tv_staff_num);
        iv_staff_back = findViewById(R.id.iv_staff_back);

        ObjectsUtils.initSwipeRefreshLayout(swipe_staff, resources, this);
    }

    private void initConfig() {
        mBaseAdapter = new MBaseAdapter();
        lv_staff.setAdapter(mBaseAdapter);
        iv_staff_back.setOnClickListener(this);

        if (havePermission) {
            lv_staff.setOnItemClickListener(new MOnItemClickListener());
            tv_staff_send.setOnClickListener(this);
            tv_staff_cancel.setOnClickListener(this);
            tv_staff_all.setOnClickListener(this);
            tv_staff_choose.setOnClickListener(this);
        } else {
            tv_staff_choose.setVisibility(View.GONE);
        }
    }

    private void initData() {
        swipe_staff.setRefreshing(false);
        tv_staff_num.setText(staffList.size() + "人");
        mBaseAdapter.notifyDataSetChanged();
    }

    private void loadData() {
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + "staffonline/?access_token=" + sp.getString("access_token", ""))
                .get()
                .build();

        // Callbacks run on an OkHttp worker thread; view changes go through runOnUiThread
        // (initData, refreshCompleted).
        NetUtils.client.newCall(request).enqueue(new MCallBack() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                refreshCompleted();
                ToastUtils.showShort(mContext, "获取数据失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == NetUtils.CODE_OK) {
                    // The body can be read only once, so it is kept for the error path as well.
                    String json = response.body().string();
                    StaffListBean listBean;

                    try {
                        listBean = GsonUtils.gson.fromJson(json, StaffListBean.class);
                    } catch (Exception e) {
                        refreshCompleted();
                        ToastUtils.showShort(mContext, NetUtils.getFailedReason(json, "获取数据失败").values);
                        return;
                    }

                    // The list is replaced wholesale; selections made on the old beans do not
                    // carry over.
                    final ArrayList<StaffBean> newList = listBean.values;

                    //不显示自己员工号
                    for (StaffBean staffBean : newList) {
                        if (TextUtils.equals(SPUtils.getString("wechatc_config", "mineStaffCode", ""), staffBean.ad_staff_code)) {
                            newList.remove(staffBean);
                            break;
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            staffList = newList;
                            chooseNum = 0;
                            isChooseAll = false;
                            initData();
                        }
                    });
                } else {
                    response.close();
                    refreshCompleted();
                    ToastUtils.showShort(mContext, "获取数据失败");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_staff_send:
                sendChoose();
                break;

            case R.id.tv_staff_cancel:
                cancelChoose();
                break;

            case R.id.tv_staff_all:
                chooseAll();
                break;

            case R.id.tv_staff_choose:
                openChooseMode();
                break;

            case R.id.iv_staff_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    private void refreshCompleted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipe_staff.setRefreshing(false);
            }
        });
    }

    /**
     * Entering choose mode always starts with nothing selected: all flags and every known checkbox
     * are cleared.
     */
    private void openChooseMode() {
        if (isChooseMode) return;

        isChooseMode = true;
        isChooseAll = false;
        chooseNum = 0;
        tv_staff_choose.setVisibility(View.GONE);
        tv_staff_all.setVisibility(View.VISIBLE);
        lin_staff_choose.setVisibility(View.VISIBLE);
        // viewHolders holds every row view ever created, including ones off screen, so bulk
        // changes also reach rows that getView will reuse.
        for (MBaseAdapter.ViewHolder viewHolder : viewHolders) {
            viewHolder.cb_staff_item.setVisibility(View.VISIBLE);
            viewHolder.cb_staff_item.setChecked(false);
        }

        for (StaffBean staffBean : staffList) {
            staffBean.isChoose = false;
        }
    }

    private void cancelChoose() {
        if (!isChooseMode) return;

        isChooseAll = false;
        isChooseMode = false;
        tv_staff_choose.setVisibility(View.VISIBLE);
        tv_staff_all.setVisibility(View.GONE);
        lin_staff_choose.setVisibility(View.GONE);
        for (MBaseAdapter.ViewHolder viewHolder : viewHolders) {
            viewHolder.cb_staff_item.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles. The first press selects every row and sets chooseNum to the list size; the next
     * press clears all and sets it to 0.
     */
    private void chooseAll() {
        for (StaffBean staffBean : staffList) {
            staffBean.isChoose = !isChooseAll;
        }
        for (MBaseAdapter.ViewHolder viewHolder : viewHolders) {
            viewHolder.cb_staff_item.setVisibility(View.VISIBLE);
            viewHolder.cb_staff_item.setChecked(!isChooseAll);
        }
        if (!isChooseAll)
            chooseNum = staffList.size();
        else chooseNum = 0;

        isChooseAll = !isChooseAll;
    }

    /**
     * Only rows with isChoose set are sent. An empty selection shows a toast instead of a dialog.
     */
    private void sendChoose() {
        ArrayList<StaffBean> cache = new ArrayList<>();
        for (StaffBean staffBean : staffList) {
            if (staffBean.isChoose) cache.add(staffBean);
        }
        if (cache.size() > 0)
            sendDialog(cache);
        else ToastUtils.showShort(mContext, "没有选中的员工");
    }

    private void sendDialog(final ArrayList<StaffBean> cache) {
        // Names are joined with commas until the text passes 50 characters, then "...等N人" with the
        // total count is appended. Example: seven 10-character names give n1,n2,n3,n4,n5...等7人,
        // because the fifth name brings the length to 54.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < cache.size(); i++) {
            stringBuilder.append(cache.get(i).ad_staff_name);
            if (stringBuilder.length() <= 50) {
                if (i < cache.size() - 1)
                    stringBuilder.append(",");
            } else {
                stringBuilder.substring(0,stringBuilder.length()-1);
                stringBuilder.append("...等");
                stringBuilder.append(cache.size());
                stringBuilder.append("人");
                break;
            }
        }

        new AlertDialog.Builder(this)
                .setTitle("下线员工")
                .setMessage(stringBuilder.toString())
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // postStaffList must run before cancelChoose, because cancelChoose resets
                        // isChooseAll, which postStaffList reads.
                        postStaffList(cache);
                        cancelChoose();
                    }
                })
                .create()
                .show();
    }

    /**
     * Single-row path used outside choose mode; it leaves the selection state untouched.
     */
    private void sendDialog(final StaffBean staffBean) {
        new AlertDialog.Builder(this)
                .setTitle("下线员工")
                .setMessage(staffBean.ad_staff_name)
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<StaffBean> staffBeans = new ArrayList<>();
                        staffBeans.add(staffBean);
                        postStaffList(staffBeans);
                    }
                })
                .create()
                .show();
    }

    private void postStaffList(ArrayList<StaffBean> cache) {
        StringBuilder stringBuilder = new StringBuilder();
        // When everything is selected, staffcode is sent empty instead of listing codes. Otherwise
        // codes are comma-joined, e.g. A1 and B2 give "A1,B2".
        if (!isChooseAll) {
            for (int i = 0; i < cache.size(); i++) {
                stringBuilder.append(cache.get(i).ad_staff_code);
                if (i < cache.size() - 1)
                    stringBuilder.append(",");
            }
        }

        // Gson serializes this into a JSON body of the form {"staffcode":"A1,B2"}.
        StaffPost staffPost = new StaffPost();
        staffPost.staffcode = stringBuilder.toString();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.gson.toJson(staffPost));
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + "staffonline/?access_token=" + sp.getString("access_token", ""))
                .post(requestBody)
                .build();

        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                ToastUtils.showShort(mContext, "发送指令失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == NetUtils.CODE_OK) {
                    String json = response.body().string();
                    ToastUtils.showShort(mContext, NetUtils.getFailedReason(json, "发送指令成功").values);
                } else {
                    response.close();
                    ToastUtils.showShort(mContext, "发送指令失败");
                }
            }
        });
    }

    private class MBaseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return staffList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are never looked up through getItem; the click listener indexes staffList by
            // position directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A holder is created only when there is no view to recycle, and each one is recorded
            // in viewHolders.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = holder.view;
                convertView.setTag(holder);
                viewHolders.add(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StaffBean staffBean = staffList.get(position);
            holder.tv_staff_code.setText(staffBean.ad_staff_code);
            holder.tv_staff_name.setText(staffBean.ad_staff_name);
            holder.tv_staff_weight.setText(staffBean.ad_staff_weight + "");

            // Checkbox state is re-applied from isChoose on every bind, because recycled views
            // keep the previous row's state.
            if (isChooseMode) {
                holder.cb_staff_item.setVisibility(View.VISIBLE);
                if (staffBean.isChoose)
                    holder.cb_staff_item.setChecked(true);
                else
                    holder.cb_staff_item.setChecked(false);
            } else {
                holder.cb_staff_item.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            /**
             * Field initializers run in declaration order, so view must stay first; the lookups
             * below read from it.
             */
            private final View view = View.inflate(StaffOnlineListActivity.this, R.layout.activity_staff_lv_item, null);
            private final TextView tv_staff_code = view.findViewById(R.id.tv_staff_code);
            private final TextView tv_staff_name = view.findViewById(R.id.tv_staff_name);
            private final TextView tv_staff_weight = view.findViewById(R.id.tv_staff_weight);
            private final AppCompatCheckBox cb_staff_item = view.findViewById(R.id.cb_staff_item);
        }
    }

    private class StaffPost {
        private String staffcode;
    }

    private class MOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isChooseMode) {
                // The tag set in getView carries this row's ViewHolder.
                MBaseAdapter.ViewHolder holder = (MBaseAdapter.ViewHolder) view.getTag();
                holder.cb_staff_item.setChecked(!holder.cb_staff_item.isChecked());

                StaffBean staffBean = staffList.get(position);
                staffBean.isChoose = holder.cb_staff_item.isChecked();
                // chooseNum counts checked rows. Reaching the list size marks all as selected, so
                // the next all-press clears; any uncheck drops that mark.
                if (staffBean.isChoose) {
                    chooseNum++;
                    if (chooseNum >= staffList.size())
                        isChooseAll = true;
                } else {
                    chooseNum--;
                    isChooseAll = false;
                }
            } else {
                // Outside choose mode, a tap confirms and sends for that one person.
                sendDialog(staffList.get(position));
            }
        }
    }
}
