/*
 * Shows one or more friend requests, passed in as a JSON array extra, and sends a
 * pass-verification task for each with an optional remark. Pressing the button runs pass, which
 * may ask for confirmation first. sendMsg then queues one task every 250 ms and arms a 10-second
 * timeout message on the handler. MReceiver collects requests reported back into completedList.
 * When all are reported while the timeout is still pending, or when the timeout fires, postStatus
 * records status 1000 locally and on the server and closes the screen with result 1.
 */
package com.dordevo.wechatc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.CommonBean;
import com.dordevo.wechatc.bean.FriendRequestBean;
import com.dordevo.wechatc.bean.FriendRequestStatusBean;
import com.dordevo.wechatc.bean.TaskExecStatusBean;
import com.dordevo.wechatc.common.IntentAction;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.common.message.TaskType;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class FriendRequestVerifyActivity extends BaseBaseActivity implements View.OnClickListener {

    private TextView tv_tile;
    private TextView bt;
    private TextView tv_verify_nickname;
    private EditText et_verify_remark;
    private LoadingLayout loadingLayout;
    private MReceiver mReceiver;
    /**
     * Set through setCall of the status POST in postStatus.
     */
    public Call call;

    /**
     * Requests in the order of the intent array; sendMsg's timer walks this list by index.
     */
    private ArrayList<FriendRequestBean> friendRequestBeans = new ArrayList<>();
    /**
     * Keyed by request id so broadcast task ids can be matched back; a duplicate id keeps the last
     * bean.
     */
    private HashMap<String, FriendRequestBean> friendRequestBeanHashMap = new HashMap<>();
    /**
     * Requests whose task was reported back; the contains check in MReceiver keeps each at most
     * once.
     */
    private ArrayList<FriendRequestBean> completedList = new ArrayList<>();

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_friend_request_verify;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String stringExtra = getIntent().getStringExtra("friendRequestBean");
        // getAsJsonArray throws if the extra is not a JSON array, so callers must always pass an
        // array.
        JsonArray asJsonArray = Utils.parser.parse(stringExtra).getAsJsonArray();
        for (JsonElement jsonElement : asJsonArray) {
            FriendRequestBean friendRequestBean = GsonUtils.gson.fromJson(jsonElement, FriendRequestBean.class);
            friendRequestBeans.add(friendRequestBean);
            friendRequestBeanHashMap.put(friendRequestBean.id, friendRequestBean);
        }
        init();
        initConfig();
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered in initConfig, so it is unregistered only if that step ran.
        if (mReceiver != null) unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void init() {
        tv_tile = findViewById(R.id.tv_title);
        bt = findViewById(R.id.bt);
        tv_verify_nickname = findViewById(R.id.tv_verify_nickname);
        et_verify_remark = findViewById(R.id.et_verify_remark);
        loadingLayout = findViewById(R.id.loadingLayout);
    }

    private void initConfig() {
        loadingLayout.setLoadingBackgroundColor(Color.TRANSPARENT);
        tv_tile.setText("通过申请");
        bt.setText("完成");
        // Joins nicknames with commas, e.g. A, B, C becomes "A,B,C".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < friendRequestBeans.size(); i++) {
            FriendRequestBean friendRequestBean = friendRequestBeans.get(i);
            builder.append(friendRequestBean.nickname);
            if (i < friendRequestBeans.size() - 1) {
                builder.append(",");
            }
        }
        tv_verify_nickname.setText(builder);
        // A single request prefills the remark with its nickname; with several the remark starts
        // empty.
        if (friendRequestBeans.size() == 1) {
            et_verify_remark.setText(friendRequestBeans.get(0).nickname);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        bt.setOnClickListener(this);
        mReceiver = new MReceiver();
        registerReceiver(mReceiver, new IntentFilter(IntentAction.ACTION_PASS_FRIEND_VERIFY.action));
    }

    private void pass() {
        if (friendRequestBeans.size() == 1) {
            FriendRequestBean friendRequestBean = friendRequestBeans.get(0);
            // 1000 is the status postStatus records after a pass, so resending needs confirmation;
            // 1001 is also confirmed first.
            if (friendRequestBean.status == 1000) {
                alert("已向该联系人发送过通过验证的指令，确认重新发送么？");
            } else if (friendRequestBean.status == 1001) {
                alert("该申请已被忽略，确认发送么？");
            } else {
                sendMsg(false);
            }
        } else {
            // With several requests, a non-empty remark prompts whether to append each nickname as
            // a suffix.
            String remark = et_verify_remark.getText().toString();
            if (TextUtils.isEmpty(remark)) {
                sendMsg(false);
            } else {
                alertAddNickname(remark);
            }
        }
    }

    private void sendMsg(boolean addNickname) {
        loadingLayout.loadStart("正在发送任务");
        String remarkName = et_verify_remark.getText().toString();
        // Spreads task creation out: with 3 requests, tasks go at 0, 250 and 500 ms, then the
        // timer stops.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            // Index into friendRequestBeans, kept across runs of this one TimerTask.
            int i = 0;
            @Override
            public void run() {
                FriendRequestBean friendRequestBean = friendRequestBeans.get(i);
                // With remark "Work" and nickname "Amy", the suffixed remark is "Work-Amy".
                String requestRemark = addNickname ? remarkName + "-" + friendRequestBean.nickname : remarkName;
                ObjectsUtils.generateTask(friendRequestBean.receiverId, "", TaskType.passFriendVerify, friendRequestBean.id,
                        friendRequestBean.nickname, 0, friendRequestBean.originalSayHi, requestRemark, friendRequestBean.username, null);
                // After the last request, the timeout message is posted from the timer thread; the
                // handler delivers it on the thread it was created on.
                if (i >= friendRequestBeans.size() - 1) {
                    timer.cancel();
                    handler.sendEmptyMessageDelayed(0, 1000 * 10);
                }
                i++;
            }
        }, 0, 250);
    }

    /**
     * 根据执行结果提交
     */
    private void postStatus() {
        // No request was reported within the wait, so the task is treated as failed and the screen
        // stays open.
        if (completedList.size() <= 0) {
            loadingLayout.loadCompleted();
            ToastUtils.showShort(mContext, "发送任务失败");
            return;
        }
        //更新视图
        if (DatasSupport.getInstance() != null) {
            // Marks each reported request with status 1000 in the shared data instance, so pass
            // shows the resend prompt for it.
            for (FriendRequestBean friendRequestBean : completedList) {
                DatasSupport.getInstance().setFriendRequestStatus(friendRequestBean.id, 1000);
            }
        }
        //更新后台
        ArrayList<FriendRequestStatusBean> postBeans = new ArrayList<>();
        // Only reported requests are posted; unreported ones keep their old status on the server.
        for (FriendRequestBean friendRequestBean : completedList) {
            FriendRequestStatusBean friendRequestStatusBean = new FriendRequestStatusBean();
            friendRequestStatusBean.notification_id = friendRequestBean.id;
            friendRequestStatusBean.notification_stte = 1000;
            postBeans.add(friendRequestStatusBean);
        }
        // Success and failure both end in postCompleted, so the screen closes either way once the
        // POST returns.
        NetWorkRequestUtils.commonPOST("notification", GsonUtils.gson.toJson(postBeans), "更新状态失败", new NetWorkRequestUtils.RequestCommonBeanCallBack() {
            @Override
            public void setData(CommonBean commonBean) {
                postCompleted();
            }

            @Override
            public void failure(int errorCode) {
                postCompleted();
            }

            @Override
            public void setCall(Call call) {
                FriendRequestVerifyActivity.this.call = call;
            }
        });
    }

    private void postCompleted() {
        loadingLayout.loadCompleted();
        // Result code 1 tells the caller that statuses were posted.
        setResult(1);
        finish();
    }

    private void alertAddNickname(String remark) {
        // The example suffix uses the first request's nickname only.
        new AlertDialog.Builder(this).setTitle("需要加上昵称作为后缀么？").setMessage("例：" + remark + "-" + friendRequestBeans.get(0).nickname).setNegativeButton("不需要", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendMsg(false);
            }
        }).setPositiveButton("需要", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendMsg(true);
            }
        }).create().show();
    }

    private class MReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            TaskExecStatusBean taskExecStatusBean = intent.getParcelableExtra("taskExecStatusBean");
            // Only task type 0 is handled; other types are ignored.
            switch (taskExecStatusBean.taskType) {
                case 0:
                    FriendRequestBean friendRequestBean = friendRequestBeanHashMap.get(taskExecStatusBean.taskId);
                    if (friendRequestBean != null && !completedList.contains(friendRequestBean)) {
                        completedList.add(friendRequestBean);
                        if (completedList.size() >= friendRequestBeans.size()) {
                            // hasMessages is true only while the timeout is still queued; removing
                            // it first means postStatus runs once, either here early or from the
                            // timeout.
                            if (handler.hasMessages(0)) {
                                handler.removeMessages(0);
                                postStatus();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Message 0 is the timeout armed by sendMsg; handling it posts whatever has been reported so
     * far.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                postStatus();
            }
        }
    };


    private void alert(String message) {
        // Cancel only closes the dialog; Send proceeds without a nickname suffix.
        new AlertDialog.Builder(this).setTitle("提示").setMessage(message).setNegativeButton("取消", null).setPositiveButton("发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendMsg(false);
            }
        }).create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt:
                pass();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading layout reports status 0.
        if (loadingLayout.getLoadStatus() == 0) {
            return;
        }
        super.onBackPressed();
    }
}
