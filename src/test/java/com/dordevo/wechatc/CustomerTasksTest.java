package com.dordevo.wechatc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.wechatc.activity.FriendRequestActivity;
import com.dordevo.wechatc.activity.FriendRequestDetailsActivity;
import com.dordevo.wechatc.activity.FriendRequestVerifyActivity;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.PopupWindowUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.home.contacts.addfriend.AddFreindActivity;
import com.dordevo.wechatc.views.home.contacts.addfriend.AddFriendRecordActivity;
import com.dordevo.wechatc.views.home.contacts.groupchat.GroupChatListActivity;
import com.dordevo.wechatc.views.home.contacts.groupchat.GroupChatSupport;
import com.dordevo.wechatc.views.home.contacts.highseas.HighSeasListActivity;
import com.dordevo.wechatc.views.home.contacts.newfollowup.NewFollowUpActivity;
import com.dordevo.wechatc.views.home.contacts.newmission.NewMissionActivity;
import com.dordevo.wechatc.views.home.mine.mission.MineMissionActivity;
import com.dordevo.wechatc.views.home.mine.mission.MineMissionDetailActivity;
import com.dordevo.wechatc.widget.LoadingLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import io.rong.imlib.RongIMClient;
import standin.portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** To-dos, follow-ups, friend requests, adding friends, public pool, group chats. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTasksTest {

    private PortalServer portal;

    @Before
    public void setUp() {
        AppTestSupport.loginBehindLicence();
        portal = AppTestSupport.portal();
        // The app keeps its drop-down popups in static fields; each test is a fresh process.
        PopupWindowUtils.executePersonPopup = null;
        PopupWindowUtils.followUpStatePopup = null;
        PopupWindowUtils.addFriendPopupWindow = null;
        PopupWindowUtils.addFriendTypePopupWindow = null;
    }

    /** Lets answers still on their way come in, so that none reaches the next test's fresh app data. */
    @After
    public void tearDown() {
        AppTestSupport.waitFor(() -> NetUtils.client.dispatcher().runningCallsCount() == 0);
    }

    @Test
    public void newMissionIsSavedWithContentTimeAndChosenExecutor() {
        Activity mission = fromCustomerDetails(R.id.fab_mission);   // 新增待办
        assertEquals(NewMissionActivity.class, mission.getClass());
        AppTestSupport.waitFor(() -> "客服01".equals(text(mission, R.id.tv_execute_person)));

        // Harmless mistakes: nothing is sent without content, or without a reminder time.
        mission.findViewById(R.id.tv_save).performClick();
        assertEquals("请您填写代办内容", AppTestSupport.lastToast());
        ((EditText) mission.findViewById(R.id.et_content)).setText("回访张三");
        mission.findViewById(R.id.tv_save).performClick();
        assertEquals("请您选择通知时间", AppTestSupport.lastToast());
        assertTrue(portal.requests("api/ChargeDaffaires/AddRecord").isEmpty());

        mission.findViewById(R.id.rl_execute_person).performClick();
        clickText(PopupWindowUtils.executePersonPopup.getContentView(), "客服02");
        assertEquals("客服02", text(mission, R.id.tv_execute_person));
        mission.findViewById(R.id.rl_execute_date).performClick();
        confirmPicker();
        String executeTime = text(mission, R.id.tv_execute_date);
        mission.findViewById(R.id.rl_notification_date).performClick();
        confirmPicker();
        String remindTime = text(mission, R.id.tv_notification_date);
        mission.findViewById(R.id.tv_save).performClick();

        AppTestSupport.waitFor(() -> "创建代办成功".equals(AppTestSupport.lastToast()));
        PortalServer.RecordedRequest saved = portal.requests("api/ChargeDaffaires/AddRecord").get(0);
        assertEquals("回访张三", saved.jsonField("followupsiTuation"));
        assertEquals(remindTime, saved.jsonField("remindTime"));
        assertEquals(executeTime, saved.jsonField("returnvisitTime"));
        assertEquals("wxid_c1", saved.jsonField("weixin"));
        assertTrue(saved.body, saved.body.contains("\"recipient\":[\"S002\"]"));
        assertEquals(Activity.RESULT_OK, shadowOf(mission).getResultCode());
        assertEquals(1, shadowOf(mission).getResultIntent().getIntExtra("position", 0));
    }

    @Test
    public void followUpIsSavedWithContentAndChosenState() {
        Activity followUp = fromCustomerDetails(R.id.fab_follow_up);   // 新增跟进
        assertEquals(NewFollowUpActivity.class, followUp.getClass());
        AppTestSupport.waitFor(() -> !portal.requests("api/FollowupRecord/GetFollowupStatusList").isEmpty());
        ((EditText) followUp.findViewById(R.id.et_content)).setText("客户想要报价单");
        AppTestSupport.settle(100);
        followUp.findViewById(R.id.follow_up_state_layout).performClick();
        clickText(PopupWindowUtils.followUpStatePopup.getContentView(), "已成交");
        assertEquals("已成交", text(followUp, R.id.tv_follow_up_state));
        followUp.findViewById(R.id.tv_save).performClick();

        AppTestSupport.waitFor(() -> "新增跟进记录成功！".equals(AppTestSupport.lastToast()));
        PortalServer.RecordedRequest saved = portal.requests("api/FollowupRecord/AddRecord").get(0);
        assertEquals("客户想要报价单", saved.jsonField("situation"));
        assertEquals("2", saved.jsonField("status"));
        assertEquals("wxid_c1", saved.jsonField("wechat"));
        assertEquals("1001", saved.jsonField("adWecharId"));
        assertEquals(2, shadowOf(followUp).getResultIntent().getIntExtra("position", 0));
    }

    @Test
    public void myToDoIsExecutedWithRemarkAndListsReload() {
        MineMissionActivity list = AppTestSupport.start(MineMissionActivity.class, new Intent());
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(list).contains("回访张三的订单"));
        // Only the shown tab (我执行的) loads; it asks for type 2 in all states (2).
        assertTrue(portal.requests("api/ChargeDaffaires/GetListForMy").stream()
                .anyMatch(r -> "2".equals(r.jsonField("type")) && "2".equals(r.jsonField("status"))));
        assertTrue(AppTestSupport.visibleTexts(list).containsAll(Arrays.asList("张三", "客服02", "待处理")));
        View mine = list.getSupportFragmentManager().getFragments().get(0).getView();   // tab 我执行的
        clickText(mine, "待处理");   // filter button
        AppTestSupport.waitFor(() -> "0".equals(lastPost("api/ChargeDaffaires/GetListForMy").jsonField("status")));
        assertEquals("2", lastPost("api/ChargeDaffaires/GetListForMy").jsonField("type"));

        clickText(mine, "回访张三的订单");
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertTrue(open.getBooleanExtra("isExecutePerson", false)); // S001 is a recipient
        Activity detail = AppTestSupport.start(MineMissionDetailActivity.class, open);
        AppTestSupport.waitFor(() -> "2024-05-03 10:00:00".equals(text(detail, R.id.tv_execute_time)));
        ((EditText) detail.findViewById(R.id.et_remark)).setText("已回访");
        detail.findViewById(R.id.tv_save).performClick();

        AppTestSupport.waitFor(() -> "执行成功！".equals(AppTestSupport.lastToast()));
        PortalServer.RecordedRequest exe = portal.requests("api/ChargeDaffaires/Exe").get(0);
        assertEquals("7001", exe.jsonField("id"));
        assertEquals("已回访", exe.jsonField("rematk"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        int before = portal.requests("api/ChargeDaffaires/GetListForMy").size();
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
        AppTestSupport.waitFor(() -> portal.requests("api/ChargeDaffaires/GetListForMy").size() >= before + 2);
    }

    @Test
    public void onlyTheExecutorMayExecuteAToDo() {
        Activity detail = startForResult(host -> MineMissionDetailActivity.launch(host, 7001L, false));
        AppTestSupport.waitFor(() -> "张三".equals(text(detail, R.id.tv_nickname)));
        detail.findViewById(R.id.tv_save).performClick();
        assertEquals("只有执行人才能进行此操作", AppTestSupport.lastToast());
        AppTestSupport.settle(200);
        assertTrue(portal.requests("api/ChargeDaffaires/Exe").isEmpty());
    }

    @Test
    public void friendRequestIsPassedThroughTheOperatingPhone() {
        AppTestSupport.pushServiceConnected();
        Activity requests = friendRequests();
        Activity details = openFirstRequest(requests);
        assertTrue(AppTestSupport.visibleTexts(details).containsAll(Arrays.asList("孙七", "op001", "对方通过搜索微信号添加", "通过验证")));

        details.findViewById(R.id.bt_pass).performClick();
        Intent openVerify = shadowOf(details).getNextStartedActivityForResult().intent;
        Activity verify = AppTestSupport.start(FriendRequestVerifyActivity.class, openVerify);
        assertEquals("孙七", text(verify, R.id.et_verify_remark));
        ((EditText) verify.findViewById(R.id.et_verify_remark)).setText("孙七-展会");
        RongIMClient.clearSentMessages();
        verify.findViewById(R.id.bt).performClick();

        // The pass-verify task goes to the phone that received the request.
        AppTestSupport.waitFor(() -> RongIMClient.getSentMessages().size() == 1);
        RongIMClient.SentMessage task = RongIMClient.getSentMessages().get(0);
        assertEquals("op001", task.targetId);
        assertTrue(task.content, task.content.contains("\"taskType\":27") && task.content.contains("\"taskId\":\"n1\"")
                && task.content.contains("\"taskRemark\":\"孙七-展会\"") && task.content.contains("\"originalWeChatId\":\"wxid_n1\""));
        // The phone's receipt, through the push service.
        AppTestSupport.settle(300);
        RongIMClient.deliver("{\"taskId\":\"n1\",\"taskType\":0}");
        AppTestSupport.waitFor(verify::isFinishing);
        PortalServer.RecordedRequest status = lastPost("api/notification");
        assertEquals("[{\"notification_id\":\"n1\",\"notification_stte\":1000}]", status.body);
        assertEquals(1, shadowOf(verify).getResultCode());
        shadowOf(details).receiveResult(openVerify, 1, null);
        assertTrue(details.isFinishing());
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(requests).contains("已发送"));
    }

    @Test
    public void ignoredRequestLeavesNothingToAcceptAll() {
        Activity requests = friendRequests();
        Activity details = openFirstRequest(requests);
        details.findViewById(R.id.bt_ignore).performClick();
        AppTestSupport.waitFor(details::isFinishing);
        assertEquals("[{\"notification_id\":\"n1\",\"notification_stte\":1001}]", lastPost("api/notification").body);
        assertEquals(2, shadowOf(details).getResultCode());
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(requests).contains("已忽略"));

        requests.findViewById(R.id.bt).performClick();   // 全部 (accept all), after its notice
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(50);
        assertEquals("没有需接受的联系人", AppTestSupport.lastToast());
        assertNull(shadowOf(requests).getNextStartedActivityForResult());
    }

    @Test
    public void friendIsAddedThroughTheChosenPhoneAndShownInTheRecord() {
        Activity add = AppTestSupport.start(AddFreindActivity.class, new Intent());
        AppTestSupport.waitFor(() -> !portal.requests("api/User_Info/GetMachineList").isEmpty());
        // Harmless mistakes, in the order the screen checks them: target, greeting, phone.
        add.findViewById(R.id.tv_add).performClick();
        assertEquals("请输入需要添加的手机号码", AppTestSupport.lastToast());
        ((EditText) add.findViewById(R.id.et_phone)).setText("1380000000199");   // cut to 11 digits
        add.findViewById(R.id.tv_add).performClick();
        assertEquals("请输入验证信息！", AppTestSupport.lastToast());
        ((EditText) add.findViewById(R.id.et_verification_information)).setText("你好，我是客服01");
        add.findViewById(R.id.tv_add).performClick();
        assertEquals("请选择机号", AppTestSupport.lastToast());
        AppTestSupport.settle(100);
        assertTrue(portal.requests("api/User_Info/AddFriend").isEmpty());

        add.findViewById(R.id.machine_layout).performClick();
        clickText(PopupWindowUtils.addFriendPopupWindow.getContentView(), "op001(0)");
        assertEquals("op001", text(add, R.id.tv_execute_machine));
        ((EditText) add.findViewById(R.id.et_remark)).setText("展会客户");
        add.findViewById(R.id.tv_add).performClick();

        AppTestSupport.waitFor(() -> "添加成功！".equals(AppTestSupport.lastToast()));
        PortalServer.RecordedRequest sent = lastPost("api/User_Info/AddFriend");
        assertEquals("13800000001", sent.jsonField("addWechat"));
        assertEquals("op001", sent.jsonField("operationWechat"));
        assertEquals("你好，我是客服01", sent.jsonField("greeTing"));
        assertEquals("展会客户", sent.jsonField("remark"));
        Activity record = AppTestSupport.followStarted();
        assertTrue(record instanceof AddFriendRecordActivity);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(record).containsAll(Arrays.asList("13800000001", "已发送", "展会客户")));
        assertEquals("1", lastPost("api/User_Info/GetAddFriendrecord").jsonField("page"));
    }

    @Test
    public void publicPoolCustomerIsClaimedForMe() {
        Activity pool = AppTestSupport.start(HighSeasListActivity.class, new Intent());
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(pool).contains("展会客户群"));
        PortalServer.RecordedRequest listed = lastPost("api/GetWeiChart/getPublicfan");
        assertEquals("1", listed.jsonField("page"));

        pool.findViewById(R.id.tv_friend_affiliation).performClick();          // 归属: choose customers
        assertEquals("确认(0/100)", text(pool, R.id.tv_friend_affiliation));
        clickText(pool.findViewById(R.id.rv_content), "展会客户群");
        assertEquals("确认(1/100)", text(pool, R.id.tv_friend_affiliation));
        pool.findViewById(R.id.tv_friend_affiliation).performClick();          // confirm

        assertEquals("归属成功", AppTestSupport.lastToast());
        PortalServer.RecordedRequest claim = lastPost("api/chatbanding");
        assertEquals("1001", claim.param("ad_wechat_id"));
        assertEquals("S001", claim.param("ad_staff_code"));
        assertEquals("g2", claim.param("friend"));
        assertEquals("0", claim.param("ad_wechat_lei"));
        AppTestSupport.settle(100);
        assertFalse(AppTestSupport.visibleTexts(pool).contains("展会客户群"));
        assertEquals("归属", text(pool, R.id.tv_friend_affiliation));

        // The search box losing its focus puts the keyboard away.
        View search = pool.findViewById(R.id.et_search);
        search.requestFocus();
        search.clearFocus();
        assertFalse(shadowOf((android.view.inputmethod.InputMethodManager) pool.getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void aClaimThatFailsStaysSelectedForTheNextConfirm() {
        Activity pool = AppTestSupport.start(HighSeasListActivity.class, new Intent());
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(pool).contains("展会客户群"));
        pool.findViewById(R.id.tv_friend_affiliation).performClick();
        clickText(pool.findViewById(R.id.rv_content), "展会客户群");
        ((android.support.v7.widget.RecyclerView) pool.findViewById(R.id.rv_content)).scrollToPosition(2);
        clickText(pool.findViewById(R.id.rv_content), "客户群");   // the portal refuses this one
        pool.findViewById(R.id.tv_friend_affiliation).performClick();

        assertEquals("有部分好友归属失败", AppTestSupport.lastToast());
        assertEquals("确认(1/100)", text(pool, R.id.tv_friend_affiliation));
        pool.findViewById(R.id.tv_friend_affiliation).performClick();   // tried again: only the refused one
        assertEquals("g1", lastPost("api/chatbanding").param("friend"));
    }

    @Test
    public void groupChatsAreListedAndOpenTheirChat() {
        Activity groups = AppTestSupport.start(GroupChatListActivity.class, new Intent());
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(groups).containsAll(Arrays.asList("客户群", "客服一号")));
        assertEquals("1", portal.requests("api/GetWeiChart/getstafffan").get(0).param("ad_relation_isflock"));

        clickText(groups.findViewById(R.id.rv_content), "客户群");
        Intent chat = shadowOf(groups).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g1@chatroom\u2014op001", chat.getStringExtra("fullId"));
        assertEquals("客户群", chat.getStringExtra("name"));

        View row = AppTestSupport.viewWithText(groups.findViewById(R.id.rv_content), "客户群");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();   // long press: pin to the chat list
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "置顶");
        assertEquals("1", DatasSupport.getInstance().findHistory("g1@chatroom\u2014op001").type);
    }

    @Test
    public void aGroupChatRefreshWithoutListenerStillFillsTheCache() throws Exception {
        java.lang.reflect.Field cache = GroupChatSupport.class.getDeclaredField("mDatas");
        cache.setAccessible(true);
        cache.set(GroupChatSupport.INSTANCE, new java.util.ArrayList<>());   // as in a fresh process
        GroupChatSupport.INSTANCE.getChatGroupList(true, "", null);
        AppTestSupport.waitFor(() -> !GroupChatSupport.INSTANCE.getChatGroupList().isEmpty());
    }

    @Test
    public void acceptWithoutThePhonesReceiptReportsFailure() {
        Activity requests = friendRequests();
        clickText(requests.findViewById(R.id.lv_new_contacts), "接受");
        Activity verify = AppTestSupport.start(FriendRequestVerifyActivity.class, shadowOf(requests).getNextStartedActivityForResult().intent);
        RongIMClient.clearSentMessages();
        verify.findViewById(R.id.bt).performClick();
        AppTestSupport.waitFor(() -> RongIMClient.getSentMessages().size() == 1);
        AppTestSupport.settle(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));   // no receipt within 10 s
        assertEquals("发送任务失败", AppTestSupport.lastToast());
        assertFalse(verify.isFinishing());
        for (PortalServer.RecordedRequest r : portal.requests("api/notification")) assertEquals("GET", r.method);
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private interface Launcher {
        void launch(Activity host);
    }

    /** Lets the screen's own launch(...) start it for a result from a host screen, then shows it. */
    private static Activity startForResult(Launcher launcher) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.launch(host);
        return shown(shadowOf(host).getNextStartedActivityForResult().intent);
    }

    /** Shows the screen an intent names. */
    @SuppressWarnings("unchecked")
    private static Activity shown(Intent intent) {
        try {
            return AppTestSupport.start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** 张三's details, opened with the chat's details button, then an entry of their action menu. */
    private static Activity fromCustomerDetails(int entry) {
        ChatActivity chat = AppTestSupport.start(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("fullId", "f1\u2014op001"));
        LoadingLayout loading = chat.findViewById(R.id.loadingLayout);
        AppTestSupport.waitFor(() -> loading.getLoadStatus() == LoadingLayout.LOAD_COMPLETED);
        chat.findViewById(R.id.iv_chat_details).performClick();
        AppTestSupport.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Activity details = AppTestSupport.followStarted();
        details.findViewById(R.id.fab_menu).performClick();
        details.findViewById(entry).performClick();
        return shown(shadowOf(details).getNextStartedActivityForResult().intent);
    }

    /**
     * The friend-request list as the screen loads it on opening (each test is a fresh process, so it
     * asks the portal). No pull-down: its answer would swap in new beans at some later moment.
     */
    private static Activity friendRequests() {
        FriendRequestActivity requests = AppTestSupport.start(FriendRequestActivity.class, new Intent());
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(requests).containsAll(Arrays.asList("孙七", "我是孙七", "接受")));
        return requests;
    }

    private static Activity openFirstRequest(Activity requests) {
        ListView rows = requests.findViewById(R.id.lv_new_contacts);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        return AppTestSupport.start(FriendRequestDetailsActivity.class, shadowOf(requests).getNextStartedActivityForResult().intent);
    }

    private PortalServer.RecordedRequest lastPost(String path) {
        PortalServer.RecordedRequest last = null;
        for (PortalServer.RecordedRequest r : portal.requests(path)) if ("POST".equals(r.method)) last = r;
        assertNotNull("no POST " + path, last);
        return last;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the clickable row that shows this text. */
    private static void clickText(View root, String text) {
        AppTestSupport.settle(50);
        View v = AppTestSupport.viewWithText(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        AppTestSupport.settle(50);
    }

    /** Confirms the time picker dialog at the time it shows. */
    private static void confirmPicker() {
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.widget_picker_submit).performClick();
        AppTestSupport.settle(50);
    }
}
