package com.dordevo.wechatc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.wechatc.activity.SystemNotificationActivity;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.HistoryBean;
import com.dordevo.wechatc.bean.NewMsgBean;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.home.HomeActivity;
import com.dordevo.wechatc.views.home.launch.LaunchActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** System notifications, and opening the app from a notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private static final String SYSTEM = "comagsoftwechatx";

    @Before
    public void setUp() {
        AppTestSupport.loginBehindLicence();
    }

    /** A message comes in for the conversation, as the push service hands it to the app. */
    private static void arrive(String fullId, String username, String content, long time) {
        try {
            JSONObject o = new JSONObject().put("targetId", fullId).put("username", username)
                    .put("content", content).put("type", 1).put("isSend", 0).put("time", time);
            DatasSupport.getInstance().newMsg(new NewMsgBean(o), 0, true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        AppTestSupport.settle(50);
    }

    private static String systemNotice(String failure, long time) {
        return "{\"PlaneNo\":\"op001\",\"Failure\":\"" + failure + "\",\"TaskTxt\":\"你好\",\"ShowTime\":" + time + ",\"notType\":0}";
    }

    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The screen that tapping the newest notification with this title opens: the intent its PendingIntent sends (null: none shown). */
    static Intent tapNotification(String title) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification newest = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && (newest == null || n.when >= newest.when)) newest = n;
        }
        return newest == null ? null : shadowOf(newest.contentIntent).getSavedIntent();
    }

    /** The app's UI task is (or is not) still there, in the background. */
    static void uiTaskInBackground(boolean present) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), HomeActivity.class);
        shadowOf(am).setTasks(present ? Collections.singletonList(task) : Collections.<ActivityManager.RunningTaskInfo>emptyList());
    }

    @Test
    public void systemNotificationsOpenFromTheChatListNewestFirst() {
        HomeActivity home = AppTestSupport.start(HomeActivity.class, null);
        AppTestSupport.followStarted();
        long now = System.currentTimeMillis() / 1000;   // newer than notices of earlier tests
        arrive(SYSTEM, "", systemNotice("对方不是好友", now), now);
        ListView chats = home.findViewById(R.id.home_lv_main_chat);
        ListAdapter adapter = chats.getAdapter();
        int row = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (SYSTEM.equals(((HistoryBean) adapter.getItem(i)).id)) row = i;
        }
        adapter.getView(row, null, chats).performClick();
        Activity notices = AppTestSupport.followStarted();
        assertEquals(SystemNotificationActivity.class, notices.getClass());
        ListView list = notices.findViewById(R.id.lv_system);
        int shown = list.getAdapter().getCount();
        assertEquals("对方不是好友", rowText(list, 0, R.id.tv_system_error));

        arrive(SYSTEM, "", systemNotice("设备离线", now + 1), now + 1);
        assertEquals(shown + 1, list.getAdapter().getCount());
        assertEquals("设备离线", rowText(list, 0, R.id.tv_system_error));
    }

    // The app runs in the background; the notification opens its target directly
    @Test
    public void notificationOpensItsTargetWhileTheAppRuns() {
        uiTaskInBackground(true);
        long now = System.currentTimeMillis() / 1000 + 10;
        arrive(SYSTEM, "系统通知", systemNotice("任务已过期", now), now);
        Intent target = tapNotification("系统通知");
        assertEquals(SystemNotificationActivity.class.getName(), target.getComponent().getClassName());
        Activity notices = AppTestSupport.start(SystemNotificationActivity.class, target);
        assertEquals("任务已过期", rowText(notices.findViewById(R.id.lv_system), 0, R.id.tv_system_error));
    }

    // No UI task left; the notification goes through the launch screen, and once the licence
    // check has passed the home screen opens the chat of the message.
    @Test
    public void coldStartGoesThroughLaunchAndThenOpensTheChat() {
        uiTaskInBackground(false);
        arrive("f1—op001", "张三", "在吗", 1714528800);
        Intent launch = tapNotification("张三");
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.getBooleanExtra("isOpenedPush", false));

        LoginSupport.INSTANCE.loginSuccessInit(RuntimeEnvironment.getApplication(), launch);   // LaunchActivity, check passed
        Intent homeIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppTestSupport.start(HomeActivity.class, homeIntent);
        Intent chat = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && ChatActivity.class.getName().equals(i.getComponent().getClassName())) chat = i;
        }
        assertEquals("f1—op001", chat.getStringExtra("fullId"));
        assertEquals("张三", chat.getStringExtra("name"));
    }
}
