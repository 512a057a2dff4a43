/*
 * Lets the user pick a location to send in a chat, either from a server-provided list or from the
 * device's current position adjusted on a map, and hands the choice back to the calling screen as
 * an activity result. On creation it checks runtime permissions, starts location updates and
 * fetches the category list; the first category named "位置" supplies the id for a second request
 * whose entries fill the list. Tapping an entry asks for confirmation and finishes with a "link"
 * string and a "msgBean" extra. Tapping the current-location row opens MapActivity, and whatever
 * it returns is forwarded in the same two extras.
 */
package com.dordevo.wechatc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.KnowledgeClassListBean;
import com.dordevo.wechatc.bean.KnowledgeLibBean;
import com.dordevo.wechatc.bean.KnowledgeLibListBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class LocationActivity extends BaseBaseActivity implements View.OnClickListener {
    private SharedPreferences sp;
    private TextView tv_loc_current;
    private LinearLayout lin_loc_current;
    private TencentLocationManager locationManager;
    private ListView lv_location;
    private TencentLocationListener tencentLocationListener;
    /**
     * Last successful fix from the location listener, 0 until one arrives; these are the start
     * coordinates handed to MapActivity.
     */
    private double latitude, longitude;
    /**
     * The adapter reads knowledgeLibBeen directly, so replacing that field and calling
     * notifyDataSetChanged is how the list refreshes.
     */
    private com.dordevo.wechatc.activity.LocationActivity.MBaseAdapter mBaseAdapter;
    /**
     * Backing list for both the adapter and item clicks; it stays empty, showing no rows, until
     * the server reply replaces it wholesale.
     */
    private ArrayList<KnowledgeLibBean> knowledgeLibBeen = new ArrayList<>();
    /**
     * Set on the first successful fix so the current-location row gets its click listener only
     * once, and only after real coordinates exist.
     */
    private boolean loc;
    private ArrayList<MBaseAdapter.ViewHolder> viewHolders = new ArrayList<>();
    /**
     * The three permissions checked in checkPermission and requested together under request code
     * 0.
     */
    String permission1 = "android.permission.ACCESS_COARSE_LOCATION"; //位置信息
    String permission2 = "android.permission.READ_PHONE_STATE"; //设备信息
    String permission3 = "android.permission.WRITE_EXTERNAL_STORAGE"; //存储信息

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init starts asynchronous location and network requests before initConfig creates the
        // adapter; the network reply later calls initData, which needs mBaseAdapter to exist by
        // then.
        init();
        initConfig();
    }

    @Override
    protected void onDestroy() {
        // locationManager is assigned only in getLocation, so the null check covers a destroy
        // before that call finished.
        if (locationManager != null) {
            locationManager.removeUpdates(tencentLocationListener);
        }
        super.onDestroy();
    }

    private void init() {
        // Preferences file holding the access_token that loadData appends to its request.
        sp = getSharedPreferences(getString(R.string.sharedPreferences), Context.MODE_PRIVATE);
        lv_location = (ListView) findViewById(R.id.lv_loc);

        lin_loc_current = (LinearLayout) findViewById(R.id.lin_loc_current);
        tv_loc_current = (TextView) findViewById(R.id.tv_loc_current);

        findViewById(R.id.iv_loc_back).setOnClickListener(this);
        getLocation();
        loadClass();

    }

    private void initConfig() {
        mBaseAdapter = new MBaseAdapter();
        lv_location.setAdapter(mBaseAdapter);

        lv_location.setOnItemClickListener(new MOnItemClickListener());
    }

    /**
     * Must run on the UI thread after knowledgeLibBeen is replaced; loadData posts it with
     * runOnUiThread for that reason.
     */
    private void initData() {
        mBaseAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches categories for channel 1 and starts loadData for the matching one; a parse error, a
     * failure callback or no match all leave the list empty without any message.
     */
    private void loadClass() {

        NetWorkRequestUtils.getKnowledgeChannel(1, new NetWorkRequestUtils.RequestCallBack() {
            @Override
            public void setData(String json) {
                KnowledgeClassListBean knowledgeClassListBean = null;
                // A malformed reply throws here and is swallowed by returning, so nothing further
                // is requested.
                try {
                    knowledgeClassListBean = GsonUtils.gson.fromJson(json, KnowledgeClassListBean.class);
                } catch (Exception e) {
                    return;
                }
                // The break stops at the first category named "位置", so at most one loadData
                // request is made.
                for (KnowledgeClassListBean.KnowledgeClassBean be : knowledgeClassListBean.getValues()) {
                    if (TextUtils.equals(be.getAd_knowledge_name(), "位置")) {
                        loadData(be.getAd_categories_id());
                        break;
                    }
                }
            }

            @Override
            public void failure(int failure) {

            }

            @Override
            public void setCall(Call call) {

            }
        });

    }

    /**
     * Builds a GET request from the category id and stored token, e.g. id 5 gives a query of
     * ad_categories_id=5&access_token= followed by the token, or by nothing if no token is stored.
     */
    public void loadData(int Ad_categories_id) {
        String access_token = sp.getString("access_token", "");
        Request request = new Request.Builder().url(Urls.LOCAL_URL + "GetWeiChart/getknowledge?ad_categories_id=" + (Ad_categories_id) + "&access_token=" +
                access_token).get().build();
        Call call = NetUtils.client.newCall(request);
        call.enqueue(new MCallBack() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // Only a CODE_OK response is parsed; any other status code leaves the current list
                // unchanged.
                if (response.code() == NetUtils.CODE_OK) {
                    // Read on OkHttp's background thread, which is why the list update below is
                    // posted to the UI thread.
                    String json = response.body().string();
                    final KnowledgeLibListBean knowledgeLibListBean = GsonUtils.gson.fromJson(json, KnowledgeLibListBean.class);
                    // The list is replaced as a whole, not appended to, on the UI thread just
                    // before initData runs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            knowledgeLibBeen = knowledgeLibListBean.values;
                            initData();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_loc_back:
                // Leaving via the back icon reports RESULT_CANCELED with no extras.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.lin_loc_current:
                // Passes the last fix; the map screen's answer comes back through onActivityResult
                // under REQ_CODE_CHOOSE_CHAT_LOCATION.
                Intent intent = new Intent(this, MapActivity.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                startActivityForResult(intent, Constant.REQ_CODE_CHOOSE_CHAT_LOCATION);
                break;
        }
    }

    private class MOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes knowledgeLibBeen directly, the same list getCount reports, so
            // rows and entries stay aligned.
            sendDialog(knowledgeLibBeen.get(position));

        }
    }

    /**
     * Confirms the chosen entry, then finishes with a MsgBean and a pipe-separated link built from
     * the entry's fields.
     */
    private void sendDialog(final KnowledgeLibBean knowledgeLibBean) {
        new AlertDialog.Builder(this).setTitle("发送位置").setMessage(knowledgeLibBean.ad_knowledge_title).
                setNegativeButton("取消", null).setPositiveButton("发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MsgBean msgBean = new MsgBean();
                // Timestamp in whole seconds, not milliseconds.
                msgBean.ad_chatting_time = System.currentTimeMillis() / 1000;
                msgBean.ad_chatting_sate = 6;
                msgBean.ad_chatting_issend = 1;
                // For title "Home" and content "X" this gives "a(X)[Home]".
                msgBean.ad_chatting_content = "a(" + knowledgeLibBean.ad_knowledge_content + ")[" + knowledgeLibBean.ad_knowledge_title + "]";
                // Field order is title, image, content, description, e.g. "Home|img|X|desc";
                // MapActivity builds the same layout.
                String link = knowledgeLibBean.ad_knowledge_title + "|" +
                        knowledgeLibBean.ad_knowledge_image + "|" +
                        knowledgeLibBean.ad_knowledge_content + "|" +
                        knowledgeLibBean.ad_knowledge_description;
                Intent intent = new Intent();
                intent.putExtra("link", link);
                intent.putExtra("msgBean", msgBean);
                setResult(RESULT_OK, intent);
                finish();
            }
        }).create().show();
    }

    /**
     * Permission is requested without waiting for the answer; updates are requested at once, and a
     * denial is handled in onRequestPermissionsResult by closing the screen.
     */
    private void getLocation() {
        // 申请权限
        // 检查权限
        checkPermission();
        tencentLocationListener = new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
                // Failed fixes are ignored, keeping the previous coordinates and text.
                if (i != TencentLocation.ERROR_OK) {
                    return;
                }
                latitude = tencentLocation.getLatitude();
                longitude = tencentLocation.getLongitude();
                // Shows the address followed directly by the place name, with no separator.
                tv_loc_current.setText(tencentLocation.getAddress() + tencentLocation.getName());
                if (!loc) {
                    loc = true;
                    lin_loc_current.setOnClickListener(LocationActivity.this);
                }
            }

            @Override
            public void onStatusUpdate(String s, int i, String s1) {

            }
        };
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setRequestLevel(3);

        locationManager = TencentLocationManager.getInstance(this);
        locationManager.requestLocationUpdates(request, tencentLocationListener);
    }

    /**
     * Collects only the missing permissions and returns early if none are missing, so the dialog
     * appears just for what is still ungranted.
     */
    private void checkPermission() {
        // android 6.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (isLacksOfPermission(permission1)) {
                permissions.add(permission1);
            }
            if (isLacksOfPermission(permission2)) {
                permissions.add(permission2);
            }
            if (isLacksOfPermission(permission3)) {
                permissions.add(permission3);
            }
            if (permissions.size() <= 0) {
                return;
            }
            String[] requestPermissions = new String[permissions.size()];
            for (int i = 0; i < permissions.size(); i++) {
                requestPermissions[i] = permissions.get(i);
            }
            // 请求权限
            ActivityCompat.requestPermissions(this, requestPermissions, 0);
        }
    }

    /**
     * Returns true only on Android 6.0 or later when the permission is not yet granted.
     */
    private boolean isLacksOfPermission(String permission) {
        // 小于android 6.0 无需权限申请
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;
        //权限已获取
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        //权限未获取
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // p turns false if any single permission is denied; an empty grantResults array
                // leaves it true.
                boolean p = true;
                for (int g : grantResults) {
                    if (g != PackageManager.PERMISSION_GRANTED)
                        p = false;
                }
                if (p) {
                    ToastUtils.showShort(mContext, "权限已获取");
                } else {
                    ToastUtils.showShort(mContext, "权限未获取");
                    // Closing on any denial means the list and location row are unusable without
                    // all three permissions.
                    finish();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards MapActivity's link and msgBean unchanged, so the caller receives the same
        // extras whichever way the location was chosen.
        if (requestCode == Constant.REQ_CODE_CHOOSE_CHAT_LOCATION && resultCode == RESULT_OK) {
            String link = data.getStringExtra("link");
            MsgBean msgBean = data.getParcelableExtra("msgBean");
            Intent intent = new Intent();
            intent.putExtra("link", link);
            intent.putExtra("msgBean", msgBean);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Row views come from ViewHolder; the click listener reads knowledgeLibBeen itself, so getItem
     * and getItemId are not consulted.
     */
    private class MBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return knowledgeLibBeen.size();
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
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new holder inflates a fresh row and is stored as the view's tag, so recycled rows
            // recover their TextViews without another lookup.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = viewHolder.view;
                convertView.setTag(viewHolder);
                viewHolders.add(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            KnowledgeLibBean knowledgeLibBean = knowledgeLibBeen.get(i);
            viewHolder.tv_location_item.setText(knowledgeLibBean.ad_knowledge_title);
            viewHolder.tv_desc.setText(knowledgeLibBean.ad_knowledge_description);
            return convertView;
        }

        /**
         * The instance initializer inflates the row at construction, so each ViewHolder owns
         * exactly one row view and its two TextViews.
         */
        private class ViewHolder {
            private final View view;
            private final TextView tv_location_item;
            private final TextView tv_desc;

            {
                view = View.inflate(LocationActivity.this, R.layout.activity_location_lv_item, null);
                tv_location_item = (TextView) view.findViewById(R.id.tv_location_item);
                tv_desc = (TextView) view.findViewById(R.id.tv_desc);
            }
        }
    }

}
