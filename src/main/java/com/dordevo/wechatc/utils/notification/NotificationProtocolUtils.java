package com.dordevo.wechatc.utils.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.StringDef;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dordevo.wechatc.App;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.FriendRequestDetailsActivity;
import com.dordevo.wechatc.activity.SingleMomentsActivity;
import com.dordevo.wechatc.activity.SystemNotificationActivity;
import com.dordevo.wechatc.bean.FriendRequestBean;
import com.dordevo.wechatc.bean.NewMsgBean;
import com.dordevo.wechatc.bean.SnsCommentBean;
import com.dordevo.wechatc.utils.BitmapUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.AppRunningState;
import com.dordevo.wechatc.utils.app.AppUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.home.launch.LaunchActivity;
import com.dordevo.wechatc.views.home.mine.masscircle.MassCircleRecordActivity;
import com.dordevo.wechatc.views.home.mine.masscircle.model.MassCircleTaskModel;

import java.util.HashMap;
import java.util.Random;

/**
 * 通知协议工具类
 */
public class NotificationProtocolUtils {

    public static final String SCHEME = "wchatc://";

    // 前景
    public static final String PROTOCOL_FOREGROUND = SCHEME + "foreground";
    // 朋友圈评论点赞
    public static final String PROTOCOL_SNS_COMMENT = SCHEME + "sns_comment?";
    // 好友请求通知
    public static final String PROTOCOL_FRIEND_REQUEST = SCHEME + "friend_request?";
    // 群发圈
    public static final String PROTOCOL_MASS_CIRCLE = SCHEME + "mass_circle/";
    // 透传新消息
    public static final String PROTOCOL_NEW_MSG = SCHEME + "new_msg?";

    /**
     * Lint flags any string other than these five constants where this annotation is applied.
     */
    @StringDef({PROTOCOL_FOREGROUND, PROTOCOL_SNS_COMMENT, PROTOCOL_FRIEND_REQUEST, PROTOCOL_MASS_CIRCLE, PROTOCOL_NEW_MSG})
    @interface Protocol {

    }

    /**
     * Maps a friend request id to its PendingIntent request code. Reusing a code with
     * FLAG_UPDATE_CURRENT makes later requests from the same friend update the earlier
     * PendingIntent's extras instead of adding a new one.
     */
    private static HashMap<String, Integer> freindNotificationIds = new HashMap<>();

    /**
     * The id serves as both the notification id and the PendingIntent request code, so later
     * messages replace the same notification. num counts the messages since the entry was created.
     */
    public static class NotificationInfo {
        public int id;
        public int num;
    }

    /**
     * Maps a conversation target id to its NotificationInfo; entries stay, and counts keep
     * growing, until clearNewMsgNotificaionInfo runs.
     */
    private static HashMap<String, NotificationInfo> newMsgNotificationIds = new HashMap<>();

    /**
     * After this, the next request from any friend draws a fresh request code.
     */
    public static void clearFriendNotificaionInfo() {
        if (freindNotificationIds == null) {
            return;
        }
        freindNotificationIds.clear();
    }

    /**
     * After this, the next message from any conversation starts again at 1 and takes the id the
     * caller passes in.
     */
    public static void clearNewMsgNotificaionInfo() {
        if (freindNotificationIds == null) {
            return;
        }
        newMsgNotificationIds.clear();
    }

    /**
     * 获得朋友圈评论点赞的 PendingIntent
     */
    public static PendingIntent getSnsCommentPendingIntent(String protocol, int random, String subText, NotificationCompat.Builder builder) {
        // The target depends on whether the process runs and the app state is not INEXISTENCE. In
        // the fallback, LaunchActivity gets the raw protocol so it can route after startup.
        Intent intent = null;

        if (App.getInstance() != null && AppUtils.isProgressRunning(App.getInstance()) && AppUtils.isAppRunningState(App.getInstance()) != AppRunningState.INEXISTENCE) {
            intent = new Intent(App.getInstance(), SingleMomentsActivity.class);
        } else {
            intent = new Intent(App.getInstance(), LaunchActivity.class);
            intent.putExtra("isOpenedPush", true);
            intent.putExtra("protocol", protocol);
        }

        if (TextUtils.isEmpty(protocol)) {
            return null;
        }

        // If the string holds only the prefix, msg is empty and no notification is made.
        String msg = protocol.replace(PROTOCOL_SNS_COMMENT, "");

        if (TextUtils.isEmpty(msg)) {
            return null;
        }

        // A malformed payload makes Gson throw JsonSyntaxException, which this method does not
        // catch.
        SnsCommentBean snsCommentBean = GsonUtils.gson.fromJson(msg, SnsCommentBean.class);

        intent.putExtra("SnsCommentBean", snsCommentBean);

        builder.setSubText(subText);

        // The large icon is the launcher icon cut to a circle.
        Bitmap targetBitmap = BitmapFactory.decodeResource(App.getInstance().getResources(), R.mipmap.ic_launcher);
        Bitmap roundBitmap = BitmapUtils.toRoundBitmap(targetBitmap);
        builder.setLargeIcon(roundBitmap);

        // Type 1 marks a failed like, which has no text of its own; any other type is a failed
        // comment and shows its content.
        if (snsCommentBean.type == 1) {
            builder.setTicker("朋友圈点赞失败");
            builder.setContentTitle("朋友圈点赞失败");
            builder.setContentText("点击查看");
        } else {
            builder.setTicker("朋友圈评论失败");
            builder.setContentTitle("朋友圈评论失败");
            builder.setContentText(snsCommentBean.content);
        }
        // random is the request code; a PendingIntent matching an existing one with the same code
        // gets its extras replaced.
        return PendingIntent.getActivity(App.getInstance(), random, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 获得前景服务的 PendingIntent
     */
    public static PendingIntent getMPushPendingIntent(String protocol, NotificationCompat.Builder builder) {
        // Only checks that a protocol was given, since the text is fixed to the app name plus
        // "正在后台运行". The broadcast uses request code 0, so every call updates one shared
        // PendingIntent.
        PendingIntent pendingIntent = null;
        if (TextUtils.isEmpty(protocol)) {
            return pendingIntent;
        } else {
            String packageName = App.getInstance().getResources().getString(R.string.app_name);
            builder.setContentText(packageName + "正在后台运行");
            builder.setContentTitle(packageName);
            Intent mIntent = new Intent("actionFront");
            mIntent.putExtra("intent", new Intent());
            pendingIntent = PendingIntent.getBroadcast(App.getInstance(), 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            return pendingIntent;
        }
    }

    /**
     * 获得好友请求的 PendingIntent
     */
    public static PendingIntent getFriendReuqestPendingIntent(String protocol, int random, NotificationCompat.Builder builder) {
        Intent intent = null;

        if (App.getInstance() != null && AppUtils.isProgressRunning(App.getInstance()) && AppUtils.isAppRunningState(App.getInstance()) != AppRunningState.INEXISTENCE) {
            intent = new Intent(App.getInstance(), FriendRequestDetailsActivity.class);
        } else {
            intent = new Intent(App.getInstance(), LaunchActivity.class);
            intent.putExtra("isOpenedPush", true);
            intent.putExtra("protocol", protocol);
        }

        if (TextUtils.isEmpty(protocol)) {
            return null;
        }

        String msg = protocol.replace(PROTOCOL_FRIEND_REQUEST, "");

        if (TextUtils.isEmpty(msg)) {
            return null;
        }

        FriendRequestBean friendRequestBean = GsonUtils.gson.fromJson(msg, FriendRequestBean.class);


        builder.setTicker(friendRequestBean.nickname);
        builder.setContentTitle(friendRequestBean.nickname);

        builder.setContentText("请求添加你为好友");

        // The request code is stable per friend id. The first request draws a value in
        // 100000..199999 (nextInt(100000) returns 0..99999, so 42 gives 100042), and later
        // requests reuse it.
        Integer integer = freindNotificationIds.get(friendRequestBean.id);

        if (integer == null) {
            integer = new Random().nextInt(100000) + 100000;
            freindNotificationIds.put(friendRequestBean.id, integer);
        }

        intent.putExtra("friendRequestBean", friendRequestBean);
        return PendingIntent.getActivity(App.getInstance(), integer, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * 获得群发圈任务的 PendingIntent
     */
    public static PendingIntent getMassCirclePendingIntent(String protocol, int random, NotificationCompat.Builder builder) {
        Intent intent = null;

        if (App.getInstance() != null && AppUtils.isProgressRunning(App.getInstance()) && AppUtils.isAppRunningState(App.getInstance()) != AppRunningState.INEXISTENCE) {
            intent = new Intent(App.getInstance(), MassCircleRecordActivity.class);
        } else {
            intent = new Intent(App.getInstance(), LaunchActivity.class);
            intent.putExtra("isOpenedPush", true);
            intent.putExtra("protocol", protocol);
        }

        if (TextUtils.isEmpty(protocol)) {
            return null;
        }

        String msg = protocol.replace(PROTOCOL_MASS_CIRCLE, "");

        if (TextUtils.isEmpty(msg)) {
            return null;
        }

        MassCircleTaskModel massCircleTaskModel = GsonUtils.gson.fromJson(msg, MassCircleTaskModel.class);


        // The title comes from the nested submitModel, so the payload must carry it; errMsg is
        // appended on failure.
        builder.setTicker(massCircleTaskModel.submitModel.adCoshowTitle);
        builder.setContentTitle(massCircleTaskModel.submitModel.adCoshowTitle);

        if (massCircleTaskModel.isSuccess) {
            builder.setContentText("群发朋友圈任务提交成功！");
        } else {
            builder.setContentText("群发朋友圈任务提交失败！失败原因：" + massCircleTaskModel.errMsg);
        }


        // Unlike the other getters, this one adds no bean to the intent, so the running-app target
        // receives no extras.
        return PendingIntent.getActivity(App.getInstance(), random, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 获得新消息 PendingIntent
     */
    public static PendingIntent getNewMsgPendingIntent(String protocol, NewMsgBean newMsgBean, int random, String contentText, NotificationCompat.Builder builder) {
        Intent intent = null;

        if (App.getInstance() != null && AppUtils.isProgressRunning(App.getInstance()) && AppUtils.isAppRunningState(App.getInstance()) != AppRunningState.INEXISTENCE) {
            // The fixed target id "comagsoftwechatx" selects the system notification screen; every
            // other target opens the chat.
            boolean isChatTarget = !"comagsoftwechatx".equals(newMsgBean.targetId);

            if (isChatTarget) {
                intent = new Intent(App.getInstance(), ChatActivity.class);
                intent.putExtra("isJumpToChat", true);
            } else {
                intent = new Intent(App.getInstance(), SystemNotificationActivity.class);
                intent.putExtra("isJumpToChat", false);
            }
        } else {
            intent = new Intent(App.getInstance(), LaunchActivity.class);
            intent.putExtra("isOpenedPush", true);
            intent.putExtra("protocol", protocol);
            // HomeActivity opens the chat, or the system notifications, by this flag.
            intent.putExtra("isJumpToChat", !"comagsoftwechatx".equals(newMsgBean.targetId));
        }

        intent.putExtra("name", newMsgBean.username);
        intent.putExtra("fullId", newMsgBean.targetId);
        // time is in seconds and becomes milliseconds here, so 5 becomes 5000; the long literal
        // keeps the product from overflowing int.
        intent.putExtra("endTime", newMsgBean.time * 1000L);
        if (!TextUtils.isEmpty(newMsgBean.userAvatar)){
            // Only an MD5 of the avatar URL is passed, as the icon key; with no avatar the extra
            // is left out.
            intent.putExtra("icon", Utils.getMD5(newMsgBean.userAvatar));
        }

        // The first message for a target stores random as its id with a count of 1. Later messages
        // only increment, so the id passed on those calls is ignored, and the caller looks up the
        // stored id first and posts with it.
        NotificationInfo notificationInfo = newMsgNotificationIds.get(newMsgBean.targetId);

        if (notificationInfo == null) {
            // 第一次

            notificationInfo = new NotificationInfo();
            notificationInfo.id = random;
            notificationInfo.num = 1;
            newMsgNotificationIds.put(newMsgBean.targetId, notificationInfo);


        } else {
            // 之后
            notificationInfo.num++;

        }

        // The count is prefixed to the text, so a third message "hi" shows "[3条]hi".
        builder.setTicker("[" + notificationInfo.num + "条]" + contentText);

        builder.setContentText("[" + notificationInfo.num + "条]" + contentText);
        builder.setContentTitle(newMsgBean.username);


        return PendingIntent.getActivity(App.getInstance(), notificationInfo.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns null for an empty id or for one not seen since the last clear; the caller uses the
     * result to post under the conversation's existing id.
     */
    public static NotificationInfo getNotificationInfo(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        if (!newMsgNotificationIds.containsKey(id)) {
            return null;
        } else {
            return newMsgNotificationIds.get(id);
        }
    }
}
