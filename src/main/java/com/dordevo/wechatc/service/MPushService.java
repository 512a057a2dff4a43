package com.dordevo.wechatc.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.dordevo.wechatc.bean.AutoTaskBean;
import com.dordevo.wechatc.bean.NewMsgBean;
import com.dordevo.wechatc.bean.NotificationBean;
import com.dordevo.wechatc.bean.PushBean;
import com.dordevo.wechatc.bean.TaskExecStatusBean;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.common.IntentAction;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.receiver.RongYunConnectManager;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;
import com.dordevo.wechatc.utils.http.callback.UIRequestCallBack;
import com.dordevo.wechatc.utils.notification.NotificationUtils;
import com.dordevo.wechatc.views.common.message.TaskType;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Keeps the logged-in session connected to RongCloud, through which the operating phones answer,
 * and hands what they send to the app. It runs in the foreground from the home screen's start until
 * logout.
 * <p>
 * The token: GET {@link #TOKEN_PATH} with the access token, values a {@link PushBean}; no endpoint is
 * named in Urls, so this path follows the GetWeiChart calls. A new session fetches it anew and keeps
 * it under {@link Constant#SP_KEY_RONG_YUN_TOKEN}; action.CONNECT_RONG reconnects with the kept one.
 * <p>
 * How a message tells its kind: the text of each TextMessage is one JSON object. With
 * "notification_id" it is a friend request (a NotificationBean), with "taskId" the result of a task
 * (a TaskExecStatusBean), else a chat message (read by NewMsgBean(JSONObject)).
 */
public class MPushService extends Service {

    public static final String TOKEN_PATH = "GetWeiChart/GetRongToken";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConnectReceiver connectReceiver = new ConnectReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationUtils.getInstance().showForegroundService(this);
        registerReceiver(connectReceiver, new IntentFilter("action.CONNECT_RONG"));
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                if (!(message.getContent() instanceof TextMessage)) return false;
                final String text = ((TextMessage) message.getContent()).getContent();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        received(text);
                    }
                });
                return true;
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        fetchToken();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        RongIMClient.setOnReceiveMessageListener(null);
        unregisterReceiver(connectReceiver);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void fetchToken() {
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().get(Urls.LOCAL_URL + TOKEN_PATH, params, new UIRequestCallBack() {
            @Override
            public void onSuccess(String content) {
                PushBean pushBean = null;
                try {
                    JSONObject o = new JSONObject(content);
                    if (o.optBoolean("succeed")) {
                        pushBean = GsonUtils.gson.fromJson(o.get("values").toString(), PushBean.class);
                    }
                } catch (Exception e) {
                    pushBean = null;
                }
                if (pushBean == null || TextUtils.isEmpty(pushBean.token)) {
                    onFailure(content);
                    return;
                }
                SPUtils.putString(Constant.SP_KEY_RONG_YUN_TOKEN, pushBean.token);
                connect(pushBean.token);
            }

            @Override
            public void onError(Exception error) {
                onFailure(error.getMessage());
            }

            @Override
            public void onFailure(String msg) {
                RongYunConnectManager.sendBroadcastRongYunConnectState(RongYunConnectManager.RONG_CONNECT_STATE_FAILURE);
            }
        });
    }

    private void connect(String token) {
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                RongYunConnectManager.sendBroadcastRongYunConnectState(RongYunConnectManager.RONG_CONNECT_STATE_SUCCESS);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                RongYunConnectManager.sendBroadcastRongYunConnectState(RongYunConnectManager.RONG_CONNECT_STATE_FAILURE);
            }

            @Override
            public void onTokenIncorrect() {
                // The next reconnect asks the portal for a new token.
                SPUtils.remove(Constant.SP_KEY_RONG_YUN_TOKEN);
                RongYunConnectManager.sendBroadcastRongYunConnectState(RongYunConnectManager.RONG_CONNECT_STATE_TOKEN_INCORRECT);
            }
        });
    }

    private void received(String text) {
        try {
            JSONObject o = new JSONObject(text);
            if (o.has("notification_id")) {
                DatasSupport.getInstance().newFriendRequest(GsonUtils.gson.fromJson(text, NotificationBean.class), false);
            } else if (o.has("taskId")) {
                taskResult(GsonUtils.gson.fromJson(text, TaskExecStatusBean.class));
            } else {
                DatasSupport.getInstance().newMsg(new NewMsgBean(o), 0, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result goes to the chat records and to the screen that waits for the task: the task sent
     * under that id tells which; results of other tasks are for the chat.
     */
    private void taskResult(TaskExecStatusBean status) {
        DatasSupport.getInstance().changeMsgStatus(status);
        String action = "action.REFRESH_MSG_STATUS";
        String key = "TaskExecStatusBean";
        TaskType task = sentTaskType(status.taskId);
        if (task == TaskType.uploadFile) {
            action = "action.UPLOAD_FILE_TASK";
        } else if (task == TaskType.uploadHdImage) {
            action = IntentAction.ACTION_UPLOAD_HD_IMAGE.action;
        } else if (task == TaskType.uploadMahineCircle || task == TaskType.uploadMachineFriendCirle) {
            action = IntentAction.ACTION_UPLOAD_FRIEND_CIRCLE.action;
        } else if (task == TaskType.passFriendVerify) {
            action = IntentAction.ACTION_PASS_FRIEND_VERIFY.action;
            key = "taskExecStatusBean";
        } else if (task == TaskType.circlePraise || task == TaskType.circleComment || task == TaskType.circleReply) {
            action = "action.SNS_COMMENT_STATUS";
        }
        sendBroadcast(new Intent(action).putExtra(key, status));
    }

    private static TaskType sentTaskType(String taskId) {
        for (AutoTaskBean task : ObjectsUtils.executingTasks) {
            for (AutoTaskBean.AutoTaskItem item : task.taskList) {
                if (TextUtils.equals(item.taskId, taskId)) return item.originTaskType;
            }
        }
        return null;
    }

    private class ConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String token = SPUtils.getString(Constant.SP_KEY_RONG_YUN_TOKEN, "");
            if (TextUtils.isEmpty(token)) {
                fetchToken();
            } else {
                connect(token);
            }
        }
    }
}
