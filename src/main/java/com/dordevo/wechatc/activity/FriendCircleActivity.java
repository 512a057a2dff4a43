package com.dordevo.wechatc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.FriendInfoBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.common.message.TaskType;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows two friend-circle screenshots and sends a task that makes the device upload new ones, with
 * a countdown of MAX_TIME seconds between requests.
 */
public class FriendCircleActivity extends BaseBaseActivity implements View.OnClickListener {

    private ImageView iv_fc_1;
    private ImageView iv_fc_2;
    private int position;   //0第一张，1第二张
    private Button bt_fc_refresh;
    private TextView tv_fc_time;
    private DatasSupport.OnFriendDetailsChangeListener listener;
    private SharedPreferences sp;
    private String weChatOriginalId;
    private int weChatIdType;
    private String weChatId;
    private String fullId;
    private final int MAX_TIME = 300;
    /**
     * Remaining countdown seconds. A value of MAX_TIME or more means a new refresh task may be
     * sent.
     */
    private long time;  //刷新时间，单位s
    Timer timer;

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_friend_circle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initConfig();
    }

    private void initView() {
        sp = getSharedPreferences("wechatc_fc", MODE_PRIVATE);
        iv_fc_1 = findViewById(R.id.iv_fc_1);
        iv_fc_2 = findViewById(R.id.iv_fc_2);
        tv_fc_time = findViewById(R.id.tv_fc_time);
        bt_fc_refresh = findViewById(R.id.bt_fc_refresh);
    }

    private void initConfig() {
        Intent intent = getIntent();
        String object = intent.getStringExtra("data");
        fullId = intent.getStringExtra("fullId");
        weChatId = intent.getStringExtra("weChatId");
        weChatIdType = intent.getIntExtra("weChatIdType", 0);
        weChatOriginalId = intent.getStringExtra("weChatOriginalId");
        bt_fc_refresh.setOnClickListener(this);
        findViewById(R.id.iv_fc_back).setOnClickListener(this);

        // Stored by finish as "<millis>|<seconds>"; the split below relies on that format.
        String oldTimeStr = sp.getString(weChatOriginalId+"Time","");
        if (!TextUtils.isEmpty(oldTimeStr)) {
            String[] split = oldTimeStr.split("\\|");
            long t = Long.parseLong(split[1]);
            // Example: saved with 120 s left and reopened 50 s later gives 70; once the time has
            // run out it becomes MAX_TIME. If the stored value is MAX_TIME or more, time stays 0.
            if (t < MAX_TIME) {
                time = t - (System.currentTimeMillis() - Long.parseLong(split[0]))/1000;  //时间差
                if (time <= 0) {
                    time = MAX_TIME;
                }
            }
        } else {
            time = MAX_TIME;
        }
        // Resumes an unfinished countdown. No task is sent, because refresh() needs time >=
        // MAX_TIME.
        if (time < MAX_TIME) {
            onClick(bt_fc_refresh);
        }
        // "{}" means the server has no screenshots for this friend.
        if (!TextUtils.isEmpty(object)
                && !TextUtils.equals(object, "{}")) {
            ImgBean imgBean = GsonUtils.gson.fromJson(object, ImgBean.class);
            tv_fc_time.setText(imgBean.time);
            download(imgBean);
        }

        listener = new DatasSupport.OnFriendDetailsChangeListener() {
            @Override
            public void setFriendDetail(FriendInfoBean friendInfoBean) {
                // The listener receives updates for every friend, so anything for another fullId
                // is ignored.
                if (!TextUtils.equals(fullId, friendInfoBean.fullId)) {
                    return;
                }
                String ad_ring = friendInfoBean.ad_ring;
                FriendCircleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(ad_ring)
                                && !TextUtils.equals(ad_ring, "{}")) {
                            ImgBean imgBean = GsonUtils.gson.fromJson(ad_ring, ImgBean.class);
                            tv_fc_time.setText(imgBean.time);
                            download(imgBean);
                        }
                        // Ends the running countdown: the next timer tick resets time to MAX_TIME
                        // and restores the "刷新" label.
                        time = 0;
                        ToastUtils.showShort(mContext, "更新成功");
                    }
                });
            }
        };
        DatasSupport.getInstance().setOnFriendDetailsChangeListener(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DatasSupport.getInstance().removeOnFriendDetailsChangeListener(listener);
    }

    @Override
    public void finish() {
        // Saves the current time with the remaining seconds so the countdown can resume on reopen.
        sp.edit().putString(weChatOriginalId+"Time",
                System.currentTimeMillis()+"|"+time).apply();
        super.finish();
    }

    /**
     * Gson fills these from the ad_ring JSON: two image URLs and the time they were taken.
     */
    private class ImgBean {
        private String img1;
        private String img2;
        private String time;
    }

    /**
     * Loads img1 into iv_fc_1, then calls itself for img2 into iv_fc_2; position tracks which of
     * the two is in progress.
     */
    private void download(final ImgBean bean) {
        String url;
        if (position == 0) {
            url = bean.img1;
        } else {
            url = bean.img2;
        }
        // The file is named after the last URL segment, so two URLs with the same file name share
        // one cached file.
        final String path = Utils.IMAGE_PATH + "friend/" + url.substring(url.lastIndexOf("/"));
        // Holds the bean time of the last pair that finished downloading. It is written only after
        // the second image, so a partly downloaded pair is fetched again.
        String time = sp.getString(weChatOriginalId, "");
        if (TextUtils.equals(time, bean.time)
                && new File(path).exists()) {   //已经保存过了
            if (position == 0) {
                position = 1;
                iv_fc_1.setImageBitmap(BitmapFactory.decodeFile(path));
                download(bean);
            } else {
                position = 0;
                iv_fc_2.setImageBitmap(BitmapFactory.decodeFile(path));
            }
            return;
        }
        Request request = new Request.Builder().url(url).get().build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if(response.code() == NetUtils.CODE_OK){
                    byte[] bytes = response.body().bytes();
                    Utils.createDir(Utils.IMAGE_PATH + "friend/");
                    FileOutputStream fos = new FileOutputStream(path);
                    try {
                        fos.write(bytes);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    FriendCircleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (position == 0) {
                                iv_fc_1.setImageBitmap(BitmapFactory.decodeFile(path));
                                position = 1;
                                download(bean);
                            } else {
                                position = 0;
                                iv_fc_2.setImageBitmap(BitmapFactory.decodeFile(path));
                                sp.edit().putString(weChatOriginalId, bean.time).apply();
                            }
                        }
                    });
                }
            }
        });
    }

    private void refresh() {
        // The physical ID is the text after the first "—"; without one, indexOf returns -1 and the
        // whole fullId is used.
        String physicalID = fullId.substring(fullId.indexOf("—") + 1);
        ObjectsUtils.generateTask(physicalID, fullId,
                TaskType.uploadMachineFriendCirle, "", weChatId,
                weChatIdType, weChatOriginalId, null, null,
                null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                ToastUtils.showShort(mContext, "任务发送失败");
            }

            @Override
            public void onSuccess(Integer integer) {
                ToastUtils.showShort(mContext, "任务已发送，请等待刷新");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fc_back:
                finish();
                break;
            case R.id.bt_fc_refresh:
                // The label is "刷新" only when idle; during a countdown it shows the remaining
                // seconds.
                if (bt_fc_refresh.getText().toString().equals("刷新")) {
                    // Sends a task only after a full wait; otherwise this only restarts the
                    // countdown display.
                    if (time >= MAX_TIME) {
                        refresh();
                    }
                    timer = new Timer();
                    // Ticks every second on the Timer thread, and each tick updates the label on
                    // the UI thread.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            FriendCircleActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (time <= 0) {
                                        time = MAX_TIME;
                                        timer.cancel();
                                        bt_fc_refresh.setText("刷新");
                                    } else {
                                        bt_fc_refresh.setText(time-- + "");
                                    }
                                }
                            });
                        }
                    }, 0, 1000);
                } else {
                    ToastUtils.showShort(mContext, "等待刷新");
                }
                break;
        }
    }
}
