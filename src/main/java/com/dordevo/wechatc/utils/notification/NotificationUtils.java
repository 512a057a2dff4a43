/*
 * Posts the app's notifications through one lazily created singleton that owns the
 * NotificationManager and three channel ids read from SharedPreferences. Each show method builds a
 * base builder, lets a NotificationProtocolUtils getter fill the content and return a
 * PendingIntent, and posts only when that intent is not null. Sound and vibration follow per-login
 * settings. On Android O and later they live in channels made in the constructor; on older
 * versions they are set on each builder, throttled by the shared lastMsgHintTime.
 * updateNotificationChannel swaps the chat channel for one built from the current settings.
 */
package com.dordevo.wechatc.utils.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dordevo.wechatc.App;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.NewMsgBean;
import com.dordevo.wechatc.utils.app.DateUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class NotificationUtils {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile NotificationUtils INSTANCE;
    private static Object lock = new Object();
    private Map<Integer, Notification> map = new HashMap<>();
    private Random random = new Random(100000);
    private NotificationManager notificationManager;
    /**
     * Sound and vibration are applied to builders at most once per this many milliseconds; a
     * builder created inside the window gets none of them. Channels always get them.
     */
    private static final long MSG_HINT_DELAY = 1000;//消息提示间隔时间
    /**
     * Starts at 0, so the first check passes. On Android O and later, the constructor's channel
     * setup stamps it, so a builder made within a second of getInstance gets no sound or vibration
     * settings.
     */
    private long lastMsgHintTime;//上次提示的时间点
    /**
     * These are the preference file and keys where channel ids are kept, so a chat channel
     * replaced by updateNotificationChannel is found again.
     */
    private static String SP_NAME_NOTIFICATION_CHANNELIDS = "notification_channelids";
    private static String SP_KEY_CHANNELID_CHAT = "channelId_chat";
    private static String SP_KEY_CHANNELID_SERVICE = "channelId_service";
    private static String SP_KEY_CHANNELID_MESSAGE = "channelId_message";

    private String channelIdChat;
    private String channelIdService;
    private String channelIdSystemMessage;


    public void clearNotification() {
        notificationManager.cancelAll();
    }

    private NotificationUtils() {
        notificationManager = (NotificationManager) App.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // These defaults apply until updateNotificationChannel stores a new chat id.
        channelIdChat = SPUtils.getString(SP_NAME_NOTIFICATION_CHANNELIDS, SP_KEY_CHANNELID_CHAT, "chat");
        channelIdService = SPUtils.getString(SP_NAME_NOTIFICATION_CHANNELIDS, SP_KEY_CHANNELID_SERVICE, "service");
        channelIdSystemMessage = SPUtils.getString(SP_NAME_NOTIFICATION_CHANNELIDS, SP_KEY_CHANNELID_MESSAGE, "channelIdSystemMessage");

        // Settings are stored per login under "<merchantid>@<mineStaffCode>"; vibration and bell
        // default to on when unset.
        String loginId = SPUtils.getString("merchantid", "") + "@" + SPUtils.getString("mineStaffCode", "");

        boolean vibrate = SPUtils.getBoolean("personal_setting", loginId, "setting_vibrate", true);
        boolean bell = SPUtils.getBoolean("personal_setting", loginId, "setting_bell", true);

        // 注册通知 channel
        createNotificationChannel(vibrate, bell, channelIdChat, "聊天消息", NotificationManager.IMPORTANCE_HIGH, "Y3微聊的聊天信息");
        // Creating a channel whose id already exists keeps the sound and vibration it was first
        // made with, so repeating this at each start changes neither; updateNotificationChannel
        // uses a new id for that reason.
        createNotificationChannel(vibrate, bell, channelIdService, "微聊服务", NotificationManager.IMPORTANCE_HIGH, "Y3微聊的服务");
        createNotificationChannel(vibrate, bell, channelIdSystemMessage, "系统消息", NotificationManager.IMPORTANCE_HIGH, "Y3微聊的服务");
    }

    /**
     * The unsynchronized read skips the lock once the instance exists; the second check inside
     * stops two threads that both saw null from each building one.
     */
    public static NotificationUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (lock) {
                if (INSTANCE == null) {
                    INSTANCE = new NotificationUtils();
                }
            }
        }
        return INSTANCE;
    }

    public void showSnsContentNotification(String protocol, String subText) {
        // Like and comment notices can be turned off per login with setting_like, which defaults
        // to on.
        String key = SPUtils.getString("merchantid", "") + "@" + SPUtils.getString("mineStaffCode", "");
        boolean isNeedNotify = SPUtils.getBoolean("personal_setting", key, "setting_like", true);
        if (!isNeedNotify) {
            return;
        }

        // This is the notification id and request code: the current time plus a random int,
        // truncated by the cast, so separate posts rarely share an id and each stays on screen.
        int i = (int) (System.currentTimeMillis() + random.nextInt());

        // 自定义Notification构建器
        NotificationCompat.Builder builder = createCustomNotificationBuilder(channelIdChat);
        builder.setAutoCancel(true);
        PendingIntent pendingIntent = NotificationProtocolUtils.getSnsCommentPendingIntent(protocol, i, subText, builder);

        if (pendingIntent == null) {
            return;
        }

        builder.setContentIntent(pendingIntent);

        // 发送该通知
        notificationManager.notify(i, builder.build());
    }

    /**
     * The fixed id ties the notification to the service, and calling again replaces it. The
     * protocol passed is never empty, so the broadcast PendingIntent is always set.
     */
    public void showForegroundService(Service service) {
        NotificationCompat.Builder builder = createCustomNotificationBuilder(channelIdService);
        PendingIntent pendingIntent = NotificationProtocolUtils.getMPushPendingIntent(NotificationProtocolUtils.PROTOCOL_FOREGROUND, builder);
        builder.setContentIntent(pendingIntent);
        service.startForeground(9999999, builder.build());
    }

    public void showFriendRequestNotification(String protocol) {
        int i = (int) (System.currentTimeMillis() + random.nextInt());

        // 自定义Notification构建器
        NotificationCompat.Builder builder = createCustomNotificationBuilder(channelIdChat);
        builder.setAutoCancel(true);
        // i serves only as the notification id; the PendingIntent uses a per-friend code chosen in
        // NotificationProtocolUtils.
        PendingIntent pendingIntent = NotificationProtocolUtils.getFriendReuqestPendingIntent(protocol, i, builder);

        if (pendingIntent == null) {
            return;
        }

        builder.setContentIntent(pendingIntent);

        // 发送该通知
        notificationManager.notify(i, builder.build());
    }


    public void showMassCircleNotification(String protocol) {
        int i = (int) (System.currentTimeMillis() + random.nextInt());

        // 自定义Notification构建器
        NotificationCompat.Builder builder = createCustomNotificationBuilder(channelIdChat);
        // No auto-cancel is set, so tapping leaves this notice in place.
        PendingIntent pendingIntent = NotificationProtocolUtils.getMassCirclePendingIntent(protocol, i, builder);

        if (pendingIntent == null) {
            return;
        }

        builder.setContentIntent(pendingIntent);

        // 发送该通知
        notificationManager.notify(i, builder.build());
    }

    public void showNewMsgRequestNotification(String protocol, String contextText) {
        if (TextUtils.isEmpty(protocol)) {
            return;
        }


        // The payload is parsed here to get targetId; the getter takes both the bean and the raw
        // protocol for its LaunchActivity fallback.
        String substring = protocol.replace(NotificationProtocolUtils.PROTOCOL_NEW_MSG, "");

        if (TextUtils.isEmpty(substring)) {
            return;
        }

        try {
            NewMsgBean newMsgBean = GsonUtils.gson.fromJson(substring, NewMsgBean.class);

            if (newMsgBean == null) {
                return;
            }

            int i = (int) (System.currentTimeMillis() + random.nextInt());

            // 获得通知信息
            NotificationProtocolUtils.NotificationInfo notificationInfo = NotificationProtocolUtils.getNotificationInfo(newMsgBean.targetId);

            if (notificationInfo != null) {
                i = notificationInfo.id;
            }

            // 自定义Notification构建器
            NotificationCompat.Builder builder = createCustomNotificationBuilder(channelIdChat);
            builder.setAutoCancel(true);

            PendingIntent pendingIntent = NotificationProtocolUtils.getNewMsgPendingIntent(protocol, newMsgBean, i, contextText, builder);

            if (pendingIntent == null) {
                return;
            }

            builder.setContentIntent(pendingIntent);

            // 发送该通知
            notificationManager.notify(i, builder.build());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示授权到期通知
     */
    public void showAuthtNotification(long endTime) {

        int i = (int) (System.currentTimeMillis() + random.nextInt());
        NotificationCompat.Builder builder = createCustomNotificationBuilder(channelIdSystemMessage);
        // setDefaults here replaces whatever defaults createCustomNotificationBuilder chose,
        // requesting default sound, vibration and lights.
        builder.setContentTitle("系统通知")
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentText("客户端授权即将于" + DateUtils.format(endTime, "yyyy-MM-dd HH:mm:ss") + "过期").setAutoCancel(true);
        notificationManager.notify(i, builder.build());

    }

    /**
     * Base for every notice: small icon, public visibility, maximum priority and the post time.
     */
    private NotificationCompat.Builder createCustomNotificationBuilder(String channelId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getInstance(), channelId);
        builder.setSmallIcon(R.mipmap.ic_small);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());

        // 是否需要通知
        String key = SPUtils.getString("merchantid", "") + "@" + SPUtils.getString("mineStaffCode", "");
        boolean vibrate = SPUtils.getBoolean("personal_setting", key, "setting_vibrate", true);
        boolean bell = SPUtils.getBoolean("personal_setting", key, "setting_bell", true);

        // Hints are set only if more than MSG_HINT_DELAY ms have passed. With the last hint at
        // 5000 and now at 5800, the gap of 800 sets nothing; at 6001, the gap of 1001 sets them
        // and moves the mark.
        long nowTime = System.currentTimeMillis();
        boolean isNeedNotification = (nowTime - lastMsgHintTime > MSG_HINT_DELAY);
        if (isNeedNotification) {
            lastMsgHintTime = nowTime;
            if (vibrate) {
                // The pattern in ms is wait 0, vibrate 200, pause 100, vibrate 200; {0} gives no
                // vibration.
                builder.setVibrate(new long[]{0, 200, 100, 200});
            } else {
                builder.setVibrate(new long[]{0});
            }

            if (bell) {
                Uri notification = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                builder.setSound(notification);
            } else {
                builder.setSound(null);
            }


            // Only when both vibration and bell are on do lights come from the system defaults.
            if (vibrate && bell) {
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
            } else {
                builder.setDefaults(32);
            }
        }

        return builder;
    }

    /**
     * Does nothing below Android O. The channel takes the user's vibration and bell choices and
     * shows badges, with lights only when both are on. It also advances lastMsgHintTime once the
     * throttle window has passed, which delays the next builder's hint.
     */
    public void createNotificationChannel(boolean vibrate, boolean bell, String channelId, String channelName,
                                          int notificationImportance, String channelDescription) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(channelId, channelName, notificationImportance);
        channel.setDescription(channelDescription);
        channel.setShowBadge(true);

        long nowTime = System.currentTimeMillis();
        boolean isNeedNotification = (nowTime - lastMsgHintTime > MSG_HINT_DELAY);
        if (isNeedNotification) {
            lastMsgHintTime = nowTime;
        }
        if (vibrate) {
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{0, 200, 100, 200});
        } else {
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
        }

        if (bell) {
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            channel.setSound(defaultUri, null);
        } else {
            channel.setSound(null, null);
        }

        if (vibrate && bell) {
            channel.enableLights(true);
        } else {
            channel.enableLights(false);
        }

        notificationManager.createNotificationChannel(channel);
    }

    /**
     * 更新通知 channel
     */
    public void updateNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // The new chat id is the old one with a random int appended, so "chat" might become
        // "chat123"; the id grows with each update.
        String s = channelIdChat + random.nextInt();

        if (TextUtils.equals(s, channelIdChat)) {
            return;
        }

        // The system restores a deleted channel's old settings if the same id is created again, so
        // the replacement must use the fresh id built above.
        notificationManager.deleteNotificationChannel(channelIdChat);

        String key = SPUtils.getString("merchantid", "") + "@" + SPUtils.getString("mineStaffCode", "");
        boolean vibrate = SPUtils.getBoolean("personal_setting", key, "setting_vibrate", true);
        boolean bell = SPUtils.getBoolean("personal_setting", key, "setting_bell", true);
        createNotificationChannel(vibrate, bell, s, "聊天消息", NotificationManager.IMPORTANCE_HIGH, "Y3微聊的聊天信息");

        // From now on, new builders use the new channel. The id is stored, so a restart reads it.
        channelIdChat = s;
        SPUtils.putString(SP_NAME_NOTIFICATION_CHANNELIDS, SP_KEY_CHANNELID_CHAT, s);
    }


    /**
     * Opens the system settings page for the channel only when the user has set its importance to
     * NONE; in any other state it does nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void jumToNotificationChannelSetting(String channelId) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
        if (notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {

            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, App.getInstance().getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, notificationChannel.getId());

            App.getInstance().startActivity(intent);
        }
    }
}
