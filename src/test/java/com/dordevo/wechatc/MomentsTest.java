package com.dordevo.wechatc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.activity.MomentsActivity;
import com.dordevo.wechatc.activity.MomentsContactsActivity;
import com.dordevo.wechatc.activity.MomentsDeviceIdActivity;
import com.dordevo.wechatc.activity.MomentsPlanActivity;
import com.dordevo.wechatc.activity.MomentsSelectContactsActivity;
import com.dordevo.wechatc.activity.SingleMomentsActivity;
import com.dordevo.wechatc.bean.FriendInfoBean;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.views.common.message.TaskType;
import com.dordevo.wechatc.views.home.HomeActivity;
import com.dordevo.wechatc.views.home.mine.viewfriendcircle.AllMomentsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import io.rong.imlib.RongIMClient;
import standin.portal.PortalServer;
import standin.portal.PortalServer.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A customer's moments, all moments and one moment, the moments plan. */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest {

    @Before
    public void setUp() throws Exception {
        // A fresh app process: no comments of earlier tests kept in the data singleton.
        Field instance = DatasSupport.class.getDeclaredField("dInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppTestSupport.loginBehindLicence();
        RongIMClient.clearSentMessages();
    }

    /** Opens a customer's moments as the chat's "+" grid does. */
    private Activity openMoments() {
        FriendInfoBean friend = new FriendInfoBean();
        friend.fullId = "f1—op001";
        friend.ad_friend_id = "f1";
        friend.ad_friend_wenober = "wxid_c1";
        friend.ad_friend_name = "张三";
        friend.ad_original_nober = "op001";
        Intent intent = new Intent();
        intent.putExtra("friendDetails", friend);
        return AppTestSupport.start(MomentsActivity.class, intent);
    }

    /** The list row (a child of a ListView) that shows the text, once it is there. */
    private static View row(Activity activity, String text) {
        AppTestSupport.waitFor(() -> AppTestSupport.viewWithText(activity.getWindow().getDecorView(), text) != null);
        View v = AppTestSupport.viewWithText(activity.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        return v;
    }

    /** Taps a list row as a person does. */
    private static void tapRow(Activity activity, String text) {
        View row = row(activity, text);
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** Types into the comment box that the screen opened and sends. */
    private static void comment(Activity activity, String text) {
        AppTestSupport.settle(600);
        ((EditText) activity.findViewById(R.id.et_chat)).setText(text);
        activity.findViewById(R.id.tv_chat_send).performClick();
    }

    /** Taps the first comment under a moment. */
    private static void tapComment(View row) {
        ListView comments = row.findViewById(R.id.lv_comment);
        comments.performItemClick(comments.getChildAt(0), 0, 0);
    }

    /** The task item of the n-th message sent to the operating phone, once sent. */
    private static JSONObject task(int n) throws Exception {
        AppTestSupport.waitFor(() -> RongIMClient.getSentMessages().size() > n);
        RongIMClient.SentMessage sent = RongIMClient.getSentMessages().get(n);
        assertEquals("op001", sent.targetId);
        return new JSONObject(sent.content).getJSONArray("taskList").getJSONObject(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void likeCommentAndReplyGoToTheOperatingPhone() throws Exception {
        Activity moments = openMoments();
        View moment = row(moments, "新品上架");
        moment.findViewById(R.id.tv_like_bt).performClick();
        JSONObject like = task(0);
        assertEquals(TaskType.circlePraise.value, like.getInt("taskType"));
        assertEquals("wxid_c1", like.getString("originalWeChatId"));
        assertEquals("s1", like.getString("expand1"));
        AppTestSupport.waitFor(() -> "已赞".equals(text(moment, R.id.tv_like_bt)));
        assertEquals("我", text(moment, R.id.tv_like));

        moment.findViewById(R.id.tv_comment_bt).performClick();
        comment(moments, "欢迎选购");
        JSONObject comment = task(1);
        assertEquals(TaskType.circleComment.value, comment.getInt("taskType"));
        assertEquals("欢迎选购", comment.getString("taskContent"));
        assertEquals("wxid_c1", comment.getString("originalWeChatId"));
        ListView comments = (ListView) row(moments, "我:欢迎选购").getParent();
        assertTrue(comments.getLayoutParams().height > 0);   // as tall as its comment rows

        // The operating account's own moment: a reply to the customer's comment.
        AppTestSupport.viewWithText(moments.getWindow().getDecorView(), "运营号").performClick();
        ViewPager pager = moments.findViewById(R.id.vp_moment);
        for (int i = 0; i < 60; i++) {   // the frames in which the page slides over
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        tapComment(row(moments, "本周活动"));
        assertEquals("回复张三:", ((EditText) moments.findViewById(R.id.et_chat)).getHint().toString());
        comment(moments, "下周一开始");
        JSONObject reply = task(2);
        assertEquals(TaskType.circleReply.value, reply.getInt("taskType"));
        assertEquals("下周一开始", reply.getString("taskContent"));
        assertEquals("wxid_c1", reply.getString("originalWeChatId"));
        assertEquals("s9", reply.getString("expand1"));
        row(moments, "我回复张三:下周一开始");
    }

    @Test
    public void oldMomentsSecondLikesAndRepeatedFetchesAreRefused() throws Exception {
        Activity moments = openMoments();
        row(moments, "新年快乐").findViewById(R.id.tv_like_bt).performClick();
        assertEquals("只能互动7天内的朋友圈", AppTestSupport.lastToast());

        View moment = row(moments, "新品上架");
        moment.findViewById(R.id.tv_like_bt).performClick();
        AppTestSupport.waitFor(() -> "已赞".equals(text(moment, R.id.tv_like_bt)));
        moment.findViewById(R.id.tv_like_bt).performClick();
        AppTestSupport.settle(200);
        assertEquals(1, RongIMClient.getSentMessages().size());

        // "更多" asks the phone to upload fresh moments, at most once in 5 s.
        moments.findViewById(R.id.tv_more).performClick();
        assertEquals(TaskType.uploadMahineCircle.value, task(1).getInt("taskType"));
        moments.findViewById(R.id.tv_more).performClick();
        assertEquals("请勿连续发送", AppTestSupport.lastToast());
        AppTestSupport.settle(200);
        assertEquals(2, RongIMClient.getSentMessages().size());
    }

    @Test
    public void aFailedCommentIsWithdrawnAndItsNotificationOpensTheMoment() throws Exception {
        Activity all = AppTestSupport.fromMine(R.id.lin_setting_look_moments, AllMomentsActivity.class);
        View moment = row(all, "周末去哪玩");
        assertEquals("客服一号", text(moment, R.id.tv_device));
        row(all, "新品上架");
        moment.findViewById(R.id.tv_comment_bt).performClick();
        comment(all, "推荐去公园");
        JSONObject comment = task(0);
        assertEquals("wxid_c2", comment.getString("originalWeChatId"));
        row(all, "我:推荐去公园");

        // The phone reports that the comment failed, while the app is in front.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = all.getComponentName();
        shadowOf((ActivityManager) all.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
        AppTestSupport.pushServiceConnected();
        RongIMClient.deliver("{\"taskId\":\"" + comment.getString("taskId") + "\",\"taskType\":2,\"content\":\"李四\"}");
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(all).contains("我:推荐去公园"));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = new java.util.ArrayList<>(shadowOf(nm).getAllNotifications());
        shown.remove(shadowOf(nm).getNotification(9999999));   // the push service's own, while it runs
        assertEquals(1, shown.size());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        Activity single = AppTestSupport.start(SingleMomentsActivity.class, open);
        row(single, "周末去哪玩");
        assertTrue(AppTestSupport.visibleTexts(single).contains("朋友圈详情"));
        assertFalse(AppTestSupport.visibleTexts(single).contains("新品上架"));
        assertEquals("评论内容已复制", AppTestSupport.lastToast());
    }

    @Test
    public void planCalendarOpensAPlanAndSavesWhoMaySeeIt() throws Exception {
        PortalServer portal = AppTestSupport.portal();
        Activity plan = AppTestSupport.fromMine(R.id.lin_setting_moments, MomentsPlanActivity.class);
        row(plan, "新品预告");
        assertTrue(AppTestSupport.visibleTexts(plan).containsAll(Arrays.asList("今天", "早安问候", "已发送", "定时", "部分可见", "可编辑")));
        long today = Long.parseLong(portal.requests("api/Friends").get(0).param("starttime"));
        assertEquals(today + 86399, Long.parseLong(portal.requests("api/Friends").get(0).param("endtime")));
        plan.findViewById(R.id.iv_plan_last).performClick();
        AppTestSupport.waitFor(() -> portal.requests("api/Friends").size() == 2);
        AppTestSupport.waitFor(() -> NetUtils.client.dispatcher().runningCallsCount() == 0);   // yesterday's list is in
        assertEquals(today - 86400, Long.parseLong(portal.requests("api/Friends").get(1).param("starttime")));
        assertEquals("昨天", ((TextView) plan.findViewById(R.id.tv_plan_current)).getText().toString());

        // A timed plan still to come: choose who may see it.
        tapRow(plan, "新品预告");
        Activity select = AppTestSupport.opened(MomentsSelectContactsActivity.class);
        row(select, "李四");
        tapRow(select, "张三");
        tapRow(select, "李四");
        select.findViewById(R.id.bt_select_ok).performClick();
        AppTestSupport.waitFor(select::isFinishing);
        assertEquals("保存成功", AppTestSupport.lastToast());
        RecordedRequest saved = portal.requests("api/Friends").get(2);
        assertEquals("POST", saved.method);
        assertEquals("3", saved.param("ad_coshow_id"));
        JSONObject body = new JSONObject(saved.body);
        assertEquals("wxid_c1", body.getJSONArray("addlist").getJSONObject(0).getString("ad_friend_wenober"));
        assertEquals("wxid_c2", body.getJSONArray("dellist").getJSONObject(0).getString("ad_friend_wenober"));
    }

    @Test
    public void sentPlansListTheirAccountsAndContactsAndTheCalendarStopsThirtyDaysBack() {
        PortalServer portal = AppTestSupport.portal();
        Activity plan = AppTestSupport.fromMine(R.id.lin_setting_moments, MomentsPlanActivity.class);
        tapRow(plan, "早安问候");
        Activity devices = AppTestSupport.opened(MomentsDeviceIdActivity.class);
        row(devices, "客服一号");
        assertTrue(AppTestSupport.visibleTexts(devices).containsAll(Arrays.asList("1个", "发送失败", "手机离线")));
        tapRow(plan, "周末活动");
        Activity contacts = AppTestSupport.opened(MomentsContactsActivity.class);
        row(contacts, "张三");
        assertTrue(AppTestSupport.visibleTexts(contacts).containsAll(Arrays.asList("可见的联系人", "1个", "发送成功")));

        for (int day = 1; day <= 31; day++) {
            int requests = day + 1;
            plan.findViewById(R.id.iv_plan_last).performClick();
            AppTestSupport.waitFor(() -> portal.requests("api/Friends").size() == requests);
            AppTestSupport.waitFor(() -> !((SwipeRefreshLayout) plan.findViewById(R.id.swipe_plan)).isRefreshing());
        }
        List<RecordedRequest> days = portal.requests("api/Friends");
        long today = Long.parseLong(days.get(0).param("starttime"));
        assertEquals(today - 30 * 86400, Long.parseLong(days.get(30).param("starttime")));
        assertEquals(days.get(30).param("starttime"), days.get(31).param("starttime"));
    }
}
