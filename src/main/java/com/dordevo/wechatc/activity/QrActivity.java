/*
 * Lists QR codes from the server and logs each one the user opens. The LoadingLayout status
 * listener ties the steps together: loadStart and loadAgain call getQr, whose result moves the
 * layout to completed or failed, and loadCompleted shows the list through MBaseAdapter. Clicking a
 * row opens the code large with ImageActivity2 and starts postShowAction, which posts a log entry
 * and retries through the handler. qrList, ad_wechat_id and reCallCount are shared between the
 * network callbacks, the handler and the list.
 */
package com.dordevo.wechatc.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.QrBean;
import com.dordevo.wechatc.bean.QrListBean;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class QrActivity extends BaseBaseActivity implements View.OnClickListener {
    private ListView lv_qr;
    private LoadingLayout loadingLayout;

    /**
     * Replaced as a whole by getQr on success; the adapter and the click handler read it by
     * position.
     */
    private ArrayList<QrBean> qrList = new ArrayList<>();
    /**
     * Attempts made for the current click; reset to 0 on each click and capped by postShowAction.
     */
    private int reCallCount;
    private Resources resources;
    private DisplayMetrics displayMetrics;
    /**
     * Id of the most recently clicked code; a pending retry uses whatever value it holds when it
     * fires.
     */
    private String ad_wechat_id;

    /**
     * Bound to the activity's thread; message 1 runs the next postShowAction attempt there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                postShowAction();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }


    private void init() {
        resources = getResources();
        displayMetrics = resources.getDisplayMetrics();

        lv_qr = (ListView) findViewById(R.id.lv_qr);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);

        findViewById(R.id.iv_qr_back).setOnClickListener(this);

        loadingLayout.setOnLoadStatusListener(new MOnLoadStatusListener());
        loadingLayout.loadStart();

        lv_qr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is the ViewHolder set in getView, which supplies the icon used for
                // the shared transition.
                ViewHolder holder = (ViewHolder) view.getTag();
                QrBean qrBean = qrList.get(position);
                ad_wechat_id = qrBean.ad_wechat_id;
                // Resetting before the first attempt gives each click its own five tries.
                reCallCount = 0;
                postShowAction();
                ImageActivity2.launch(QrActivity.this, holder.iv_qr_icon, qrBean.ad_wechat_qrcode);
            }
        });
    }

    private void initLv() {
        lv_qr.setVisibility(View.VISIBLE);
        lv_qr.setAdapter(new MBaseAdapter());
    }

    private void getQr() {
        // The token comes from stored preferences; an absent one is sent as the default value.
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + "GetWeiChart?access_token=" + SPUtils.getString("access_token", ""))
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
                    QrListBean qrListBean;
                    try {
                        qrListBean = GsonUtils.gson.fromJson(resStr, QrListBean.class);
                    } catch (Exception e) {
                        loadingLayout.loadFailed();
                        return;
                    }

                    if (qrListBean.succeed) {
                        // values is spliced back into JSON text and parsed again to fill qrList:
                        // values [{...}] becomes {"qrList":[{...}]}.
                        String json = "{\"qrList\":" + qrListBean.values + "}";
                        qrListBean = GsonUtils.gson.fromJson(json, QrListBean.class);
                        qrList = qrListBean.qrList;
                        // A null or empty list fails with its own message; every other path past
                        // this block ends in the generic failure.
                        if (qrList != null && qrList.size() > 0) {
                            loadingLayout.loadCompleted();
                        } else {
                            loadingLayout.loadFailed("无可用二维码");
                        }
                        return;
                    }
                }
                // Reached for a non-OK code or a response whose succeed is false.
                loadingLayout.loadFailed();
            }
        });
    }

    private void postShowAction() {
        // The counter rises before the check, so calls 1 to 5 send and the sixth returns; with
        // 3000 ms between failed tries, the log is attempted at most five times per click.
        reCallCount++;
        if (reCallCount > 5) {
            return;
        }

        // An empty JSON-typed body; the id travels in the query string.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + "GetWeiChart/addqrcodelog?access_token=" +
                        SPUtils.getString("access_token", "")
                        + "&id=" + ad_wechat_id
                )
                .post(requestBody)
                .build();

        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // A network failure schedules another attempt 3 seconds later through the handler.
                handler.sendEmptyMessageDelayed(1, 3000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);

                // Stops only on an OK code whose body reports success; anything else falls through
                // to the delayed retry.
                if (response.code() == NetUtils.CODE_OK) {
                    String resStr = response.body().string();
                    Utils.LogE(resStr);
                    if (NetUtils.getFailedReason(resStr, "获取数据失败").succeed) {
                        return;
                    }
                }

                handler.sendEmptyMessageDelayed(1, 3000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_qr_back:
                finish();
                break;
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_qr;
    }

    private class MBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return qrList.size();
        }

        /**
         * Nothing uses the item or its id; rows are looked up in qrList by position.
         */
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
            ViewHolder viewHolder;
            // Each row is built once through ViewHolder and taken back from the tag when the list
            // recycles it.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = viewHolder.view;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            QrBean qrBean = qrList.get(position);
            viewHolder.tv_qr_nickname.setText(qrList.get(position).ad_wechat_nickname);
            viewHolder.tv_qr_num.setText(qrBean.ad_wechat_nick);

            ImageView imageView = viewHolder.iv_qr_icon;
            imageView.setTag(position);
            // 加载图片
            ImageLoaderUtils.INSTANCE.loadImage(mContext, qrBean.ad_wechat_qrcode, viewHolder.iv_qr_icon);

            return convertView;
        }
    }

    /**
     * Inflates one row without a parent and caches its three child views.
     */
    private class ViewHolder {
        final View view;
        final TextView tv_qr_nickname;
        final TextView tv_qr_num;
        final ImageView iv_qr_icon;

        public ViewHolder() {
            view = View.inflate(QrActivity.this, R.layout.activity_qr_item, null);
            tv_qr_nickname = (TextView) view.findViewById(R.id.tv_qr_nickname);
            tv_qr_num = (TextView) view.findViewById(R.id.tv_qr_num);
            iv_qr_icon = (ImageView) view.findViewById(R.id.iv_qr_icon);
        }
    }

    /**
     * Maps LoadingLayout events onto loading and showing the list; loadFailed does nothing here.
     */
    private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {

        @Override
        public void loadStart() {
            getQr();
        }

        @Override
        public void loadFailed() {

        }

        @Override
        public void loadCompleted() {
            initLv();
        }

        @Override
        public void loadAgain() {
            getQr();
        }
    }
}
