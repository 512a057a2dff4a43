/*
 * Lists the accounts a moment post was handed to, with each account's send state and failure
 * reason, from a single request keyed by ad_coshow_id. onCreate reads the extras and starts the
 * request. The response is parsed into a full list and a sublist of entries whose state is not 3.
 * The loading layout's completion callback then shows the count and attaches the adapter, or the
 * empty tip when there are no entries. A mode button swaps the adapter's source between the two
 * lists.
 */
package com.dordevo.wechatc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.PostMomentsDeviceListBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/*
 * 发圈已选择的运营号
 */
public class MomentsDeviceIdActivity extends BaseBaseActivity implements View.OnClickListener {

    private ListView lv_select_device;
    private TextView tv_select_tip;
    private TextView tv_title;
    private TextView tv_mode, tv_device_num;
    private MBaseAdapter mBaseAdapter;
    /**
     * Read from the intent, with -1 when the extra is absent; it is the key for the request.
     */
    private int ad_coshow_id;
    /**
     * Full list from the last response; it starts empty and is replaced only when the response has
     * non-null values.
     */
    private List<PostMomentsDeviceListBean.PostMomentsDeviceBean> postMomentsDeviceBeans = new ArrayList<>();
    /**
     * Entries whose send state is not 3, rebuilt from the full list on each response.
     */
    private List<PostMomentsDeviceListBean.PostMomentsDeviceBean> failedDeviceBeans = new ArrayList<>();
    /**
     * Points at one of the two lists above rather than at a copy; the adapter reads only from it.
     */
    private List<PostMomentsDeviceListBean.PostMomentsDeviceBean> showDeviceBeans = new ArrayList<>();

    private int colorRed;
    private int colorBlue;
    private int colorText2;
    private LoadingLayout loadingLayout;
    /**
     * 0 shows the full list, 1 shows only entries not in state 3.
     */
    private int mode;

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_device_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initConfig();
    }

    private void init() {
        Intent intent = getIntent();
        colorRed = getResources().getColor(R.color.colorRed);
        colorBlue = getResources().getColor(R.color.colorM17);
        colorText2 = getResources().getColor(R.color.colorText2);
        ad_coshow_id = intent.getIntExtra("ad_coshow_id", -1);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_mode = (TextView) findViewById(R.id.tv_mode);
        tv_device_num = (TextView) findViewById(R.id.tv_device_num);
        lv_select_device = (ListView) findViewById(R.id.lv_select_device);
        tv_select_tip = (TextView) findViewById(R.id.tv_select_tip);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        loadingLayout.setOnLoadStatusListener(new MOnLoadStatusListener());
    }


    /**
     * The title is fixed here, and the first load starts as soon as the views are set up.
     */
    private void initConfig() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_mode.setOnClickListener(this);
        tv_title.setText("已选择的运营号");
        loadData();
    }

    /**
     * Also the retry path from loadAgain, so every attempt restarts the loading state and hides
     * the empty tip. A response that fails to parse is reported the same way as a request failure.
     */
    private void loadData() {
        loadingLayout.loadStart();
        tv_select_tip.setVisibility(View.GONE);
        NetWorkRequestUtils.getCheckedContacts(ad_coshow_id, new NetWorkRequestUtils.RequestCallBack() {
            @Override
            public void setData(String response) {
                try {
                    PostMomentsDeviceListBean postMomentsDeviceListBean = GsonUtils.gson.fromJson(response, PostMomentsDeviceListBean.class);
                    //设备已选列表
                    if (postMomentsDeviceListBean.getValues() != null) {
                        // With null values the previous list is kept, so a first response without
                        // values leads to the empty tip.
                        postMomentsDeviceBeans = postMomentsDeviceListBean.getValues();
                    }
                    //设备失败列表
                    failedDeviceBeans.clear();
                    for (PostMomentsDeviceListBean.PostMomentsDeviceBean postMomentsDeviceBean : postMomentsDeviceBeans) {
                        if (postMomentsDeviceBean.getAd_send_sate() != 3) {
                            failedDeviceBeans.add(postMomentsDeviceBean);
                        }
                    }
                    // Always returns the view to the full list after a load.
                    showDeviceBeans = postMomentsDeviceBeans;

                    loadingLayout.loadCompleted();
                } catch (Exception e) {
                    loadingLayout.loadFailed();
                }
            }

            @Override
            public void failure(int errorCode) {
                loadingLayout.loadFailed();
            }

            @Override
            public void setCall(Call call) {

            }
        });
    }


    /**
     * Does nothing until the adapter exists, which is only after a load with at least one entry.
     * Each press swaps the source list and updates the count to match it; unlike the contacts
     * screen, nothing is re-sorted.
     */
    private void setMode() {
        if (mBaseAdapter != null) {
            if (mode == 0) {
                mode = 1;
                showDeviceBeans = failedDeviceBeans;
                tv_mode.setText("其它");
            } else {
                mode = 0;
                showDeviceBeans = postMomentsDeviceBeans;
                tv_mode.setText("全部");
            }
            tv_device_num.setText(showDeviceBeans.size() + "个");

            mBaseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_mode:
                setMode();
                break;
        }
    }

    private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {

        @Override
        public void loadFailed() {

        }

        @Override
        public void loadStart() {

        }

        @Override
        public void loadCompleted() {
            // Counts the full list regardless of mode. With no entries, it shows the empty tip and
            // attaches no adapter, so the mode button stays inert.
            tv_device_num.setText(postMomentsDeviceBeans.size() + "个");
            if (postMomentsDeviceBeans.size() <= 0) {
                tv_select_tip.setVisibility(View.VISIBLE);
            } else {

                mBaseAdapter = new MBaseAdapter();
                lv_select_device.setAdapter(mBaseAdapter);
            }
        }

        @Override
        public void loadAgain() {
            loadData();
        }
    }

    private class MBaseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return showDeviceBeans.size();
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
         * Recycles the row view through its tag holder and then refills every field, so no value
         * from a previous row survives.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = viewHolder.view;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PostMomentsDeviceListBean.PostMomentsDeviceBean postMomentsDeviceBean = showDeviceBeans.get(position);
            viewHolder.tv_device_id.setText(postMomentsDeviceBean.getAd_wechat_nick());
            viewHolder.tv_device_wechat.setText(postMomentsDeviceBean.getAd_wechat_nober());
            viewHolder.tv_device_status.setText(Utils.parseMomentsSendStatus(postMomentsDeviceBean.getAd_send_sate()));

            // State 4 is drawn red, state 3 in colorM17, and any other state in the secondary text
            // color.
            if (postMomentsDeviceBean.getAd_send_sate() == 4) {
                viewHolder.tv_device_status.setTextColor(colorRed);
            } else if (postMomentsDeviceBean.getAd_send_sate() == 3) {
                viewHolder.tv_device_status.setTextColor(colorBlue);
            } else {
                viewHolder.tv_device_status.setTextColor(colorText2);
            }

            // The reason line shows only for state 4 with a non-empty reason, and is hidden
            // otherwise for recycled rows.
            if (!TextUtils.isEmpty(postMomentsDeviceBean.getAd_fail_reason()) && postMomentsDeviceBean.getAd_send_sate() == 4) {
                viewHolder.tv_device_reason.setVisibility(View.VISIBLE);
                viewHolder.tv_device_reason.setText(postMomentsDeviceBean.getAd_fail_reason());
            } else {
                viewHolder.tv_device_reason.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Inflates the row and looks up its children in field initializers, so each new holder
         * brings a fresh row view.
         */
        @SuppressLint("InflateParams")
        private class ViewHolder {
            View view = View.inflate(MomentsDeviceIdActivity.this, R.layout.activity_device_id_item, null);
            TextView tv_device_id = (TextView) view.findViewById(R.id.tv_device_id);
            TextView tv_device_wechat = (TextView) view.findViewById(R.id.tv_device_wechat);
            TextView tv_device_status = (TextView) view.findViewById(R.id.tv_device_status);
            TextView tv_device_reason = (TextView) view.findViewById(R.id.tv_device_reason);
            private int position;

            public void setPosition(int p) {
                position = p;
            }
        }
    }

}
