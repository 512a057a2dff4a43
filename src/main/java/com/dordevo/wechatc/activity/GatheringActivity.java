package com.dordevo.wechatc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.GatheringListBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 收款记录: per customer, the red packets (counts, received amount) and transfers (amounts) taken
 * through the operating phones. Prefix y = 已收, w = 未收, gq = 过期.
 */
public class GatheringActivity extends BaseBaseActivity implements View.OnClickListener {

    /**
     * No endpoint for these records is named in Urls; this path follows the GetWeiChart list calls
     * answered with an int errmsg (GetSendImg, getstafffan). GET with the token in the query.
     */
    public static final String GATHERING_PATH = "GetWeiChart/GetGathering";

    private ListView lv_gathering;
    private LoadingLayout loadingLayout;
    private ArrayList<GatheringListBean.GatheringBean> gatheringList = new ArrayList<>();
    private MBaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.tv_title)).setText("收款记录");
        findViewById(R.id.iv_back).setOnClickListener(this);
        lv_gathering = (ListView) findViewById(R.id.lv_gathering);
        lv_gathering.setAdapter(adapter = new MBaseAdapter());
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        loadingLayout.setOnLoadStatusListener(new MOnLoadStatusListener());
        loadingLayout.loadStart();
    }

    private void getGathering() {
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + GATHERING_PATH + "?access_token=" + SPUtils.getString("access_token", ""))
                .get()
                .build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                loadingLayout.loadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                String resStr = response.body().string();
                if (response.code() == NetUtils.CODE_OK) {
                    Utils.LogE(resStr);
                    GatheringListBean bean;
                    try {
                        bean = GsonUtils.gson.fromJson(resStr, GatheringListBean.class);
                    } catch (Exception e) {
                        loadingLayout.loadFailed();
                        return;
                    }
                    if (bean != null && bean.getSucceed()) {
                        final ArrayList<GatheringListBean.GatheringBean> values = bean.getValues();
                        if (values == null || values.isEmpty()) {
                            loadingLayout.loadFailed("暂无收款记录");
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gatheringList = values;
                                adapter.notifyDataSetChanged();
                                loadingLayout.loadCompleted();
                            }
                        });
                        return;
                    }
                }
                loadingLayout.loadFailed();
            }
        });
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.screen_activity_gathering;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private static String money(float value) {
        return String.format(Locale.CHINA, "%.2f", value);
    }

    /**
     * Remark, then nickname, then the chat id.
     */
    private static String customerName(GatheringListBean.GatheringBean bean) {
        if (!TextUtils.isEmpty(bean.getAd_relation_remark())) return bean.getAd_relation_remark();
        if (!TextUtils.isEmpty(bean.getAd_friend_name())) return bean.getAd_friend_name();
        return bean.getAd_friend_uwenober();
    }

    private class MBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gatheringList.size();
        }

        @Override
        public Object getItem(int position) {
            return gatheringList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = viewHolder.view;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            GatheringListBean.GatheringBean bean = gatheringList.get(position);
            viewHolder.tv_name.setText(customerName(bean));
            // ad_wechat_nick is the operating account's number, as on the QR list.
            String wechat = !TextUtils.isEmpty(bean.getAd_wechat_nick()) ? bean.getAd_wechat_nick() : bean.getAd_wechat_nober();
            viewHolder.tv_wechat.setText(TextUtils.isEmpty(wechat) ? "" : "机号: " + wechat);
            viewHolder.tv_hongbao.setText(String.format(Locale.CHINA, "红包: 共%d个  已收%d个(¥%s)  未收%d个  过期%d个",
                    bean.getHongbaosum(), bean.getYchongbao(), money(bean.getYchongbaomoney()), bean.getWchongbao(), bean.getGqhongbao()));
            viewHolder.tv_transfer.setText(String.format(Locale.CHINA, "转账: 共¥%s  已收¥%s  未收¥%s  过期¥%s",
                    money(bean.getSjsum()), money(bean.getYcsj()), money(bean.getWcsj()), money(bean.getGqsj())));
            if (TextUtils.isEmpty(bean.getResult()) || "null".equals(bean.getResult())) {
                viewHolder.tv_result.setVisibility(View.GONE);
            } else {
                viewHolder.tv_result.setVisibility(View.VISIBLE);
                viewHolder.tv_result.setText(bean.getResult());
            }
            return convertView;
        }

        private class ViewHolder {
            private final View view;
            private final TextView tv_name;
            private final TextView tv_wechat;
            private final TextView tv_hongbao;
            private final TextView tv_transfer;
            private final TextView tv_result;

            ViewHolder() {
                view = View.inflate(GatheringActivity.this, R.layout.screen_item_gathering, null);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_wechat = (TextView) view.findViewById(R.id.tv_wechat);
                tv_hongbao = (TextView) view.findViewById(R.id.tv_hongbao);
                tv_transfer = (TextView) view.findViewById(R.id.tv_transfer);
                tv_result = (TextView) view.findViewById(R.id.tv_result);
            }
        }
    }

    private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {

        @Override
        public void loadStart() {
            getGathering();
        }

        @Override
        public void loadCompleted() {
        }

        @Override
        public void loadFailed() {
        }

        @Override
        public void loadAgain() {
            getGathering();
        }
    }
}
