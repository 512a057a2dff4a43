package com.dordevo.wechatc;

import android.content.Intent;
import android.view.View;

import com.dordevo.wechatc.activity.FriendRequestActivity;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.receiver.RongYunConnectManager;
import com.dordevo.wechatc.service.MPushService;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.home.HomeActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imlib.RongIMClient;
import standin.portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push service: the RongCloud connection and what the operating phones send to the app. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private static final String ZHANG = "f1\u2014op001";
    private PortalServer portal;

    @Before
    public void setUp() {
        AppTestSupport.loginBehindLicence();
        portal = AppTestSupport.portal();
    }

    /** The home screen as Android shows it, and the push service that it starts. */
    private static ActivityController<HomeActivity> homeWithItsService() {
        AppTestSupport.bindableServices();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Intent started = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (MPushService.class.getName().equals(i.getComponent().getClassName())) started = i;
        }
        assertNotNull("the home screen starts the push service", started);
        Robolectric.buildService(MPushService.class, started).create().startCommand(0, 1);
        return home;
    }


    private static String chatMessage(String content) throws Exception {
        return new JSONObject().put("targetId", ZHANG).put("username", "张三").put("content", content)
                .put("type", 1).put("isSend", 0).put("time", System.currentTimeMillis() / 1000).toString();
    }

    private static String taskResult(String taskId, int taskType) throws Exception {
        return new JSONObject().put("taskId", taskId).put("friendId", ZHANG).put("taskType", taskType)
                .put("taskTime", 60000).toString();
    }

    // The phones' messages and task results reach the open chat; logout stops the service
    @Test
    public void phoneMessagesAndTaskResultsReachTheOpenChat() throws Exception {
        homeWithItsService();
        AppTestSupport.waitFor(AppTestSupport::rongConnected);
        assertEquals("tok-demo01", portal.requests("api/GetWeiChart/GetRongToken").get(0).accessToken());

        ChatActivity chat = ChatSendTest.open(ZHANG, "张三", 0);
        RongIMClient.deliver(chatMessage("货到了吗"));
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("货到了吗"));

        chat.et_chat.setText("明天发货");
        chat.findViewById(R.id.tv_chat_send).performClick();
        AppTestSupport.waitFor(() -> RongIMClient.getSentMessages().size() == 1);
        JsonObject task = JsonParser.parseString(RongIMClient.getSentMessages().get(0).content).getAsJsonObject()
                .getAsJsonArray("taskList").get(0).getAsJsonObject();
        MsgBean bubble = chat.chatBaseAdapter.list.get(chat.chatBaseAdapter.getCount() - 1);
        assertEquals("明天发货", bubble.ad_chatting_content);
        RongIMClient.deliver(taskResult(task.get("taskId").getAsString(), 0));   // started
        AppTestSupport.waitFor(() -> bubble.sendStatus == 1);
        RongIMClient.deliver(taskResult(task.get("taskId").getAsString(), 3));   // done
        AppTestSupport.waitFor(() -> bubble.sendStatus == 4);

        LoginSupport.INSTANCE.logout(chat, "");
        List<String> stopped = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            stopped.add(i.getComponent().getClassName());
        }
        assertTrue(stopped.contains(MPushService.class.getName()));
    }

    @Test
    public void messageForAClosedChatCountsUnreadAndInTheBackgroundNotifiesItsChat() throws Exception {
        ActivityController<HomeActivity> home = homeWithItsService();
        AppTestSupport.waitFor(AppTestSupport::rongConnected);
        RongIMClient.deliver(chatMessage("在吗"));
        AppTestSupport.waitFor(() -> home.get().iv_main_unread.getVisibility() == View.VISIBLE);
        assertEquals("1", home.get().iv_main_unread.getText().toString());

        home.pause().stop();   // the app goes to the background
        NotificationTest.uiTaskInBackground(true);
        RongIMClient.deliver(chatMessage("还在吗"));
        AppTestSupport.waitFor(() -> NotificationTest.tapNotification("张三") != null);
        Intent tap = NotificationTest.tapNotification("张三");
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(ZHANG, tap.getStringExtra("fullId"));
    }

    @Test
    public void friendRequestFromThePhoneShowsInTheRequestList() throws Exception {
        homeWithItsService();
        AppTestSupport.waitFor(AppTestSupport::rongConnected);
        FriendRequestActivity requests = AppTestSupport.start(FriendRequestActivity.class, new Intent());
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(requests).contains("孙七"));
        RongIMClient.deliver(new JSONObject().put("notification_id", "n2").put("notification_deviceid", "op001")
                .put("ad_wechat_id", "op001").put("notification_updatedatetime", System.currentTimeMillis())
                .put("notification_extend", "{\"username\":\"wxid_n2\",\"nickname\":\"周八\",\"sayHi\":\"我是周八\",\"scene\":3}")
                .toString());
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(requests).containsAll(Arrays.asList("周八", "孙七")));
    }

    @Test
    public void lostConnectionIsRestoredWithTheKeptTokenWhenTheHomeScreenResumes() {
        ActivityController<HomeActivity> home = homeWithItsService();
        AppTestSupport.waitFor(AppTestSupport::rongConnected);
        RongIMClient.getInstance().disconnect();
        home.pause().resume();   // asks for action.CONNECT_RONG
        AppTestSupport.waitFor(AppTestSupport::rongConnected);
        assertEquals(1, portal.requests("api/GetWeiChart/GetRongToken").size());
        assertEquals("rong-S001-demo01", SPUtils.getString(Constant.SP_KEY_RONG_YUN_TOKEN, ""));
    }

    @Test
    public void refusedTokenLeavesTheClientUnconnectedAndReportsTheFailure() {
        SPUtils.putString("access_token", "tok-unknown");
        List<Integer> states = new ArrayList<>();
        RongYunConnectManager.OnRongYunConnectChangeListener listener = states::add;
        RongYunConnectManager.registerRongYunConnectMonitor(listener);
        homeWithItsService();
        AppTestSupport.waitFor(() -> !states.isEmpty());
        RongYunConnectManager.unregisterRongYunConnectMonitor(listener);
        assertEquals(RongYunConnectManager.RONG_CONNECT_STATE_FAILURE, (int) states.get(0));
        assertFalse(AppTestSupport.rongConnected());
        assertEquals("", SPUtils.getString(Constant.SP_KEY_RONG_YUN_TOKEN, ""));
    }
}
