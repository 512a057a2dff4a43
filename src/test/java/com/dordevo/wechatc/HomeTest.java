package com.dordevo.wechatc;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.wechatc.bean.IsLocalBean;
import com.dordevo.wechatc.bean.NewMsgBean;
import com.dordevo.wechatc.service.AuthorizationNoticeService;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.tag.TagListView;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.common.label.CustomLabelFragment;
import com.dordevo.wechatc.views.home.HomeActivity;
import com.dordevo.wechatc.views.home.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen and its tabs, and the licence watcher it binds. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private PortalServer portal;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        portal = AppTestSupport.portal();
        AppTestSupport.loginBehindLicence();
    }

    private void startHome() {
        home = AppTestSupport.start(HomeActivity.class, new Intent());
        run(600);
        // Forget what the start asked for (the permission request), so that followStarted sees
        // only what comes next.
        while (shadowOf(home).getNextStartedActivity() != null) ;
    }

    /** Runs the main looper with the clock moving, for the app's delayed posts. */
    private static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            AppTestSupport.settle(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void tab(int id, int page) {
        home.findViewById(id).performClick();
        assertEquals(page, ((ViewPager) home.findViewById(R.id.main_vp)).getCurrentItem());
    }

    /** The texts of a list's rows (header and footer rows left out), bound by its adapter. */
    private static List<String> rows(ListView lv, int textId) {
        List<String> out = new ArrayList<>();
        Adapter adapter = lv.getAdapter();
        for (int i = lv.getHeaderViewsCount(); i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, lv).findViewById(textId)).getText().toString());
        }
        return out;
    }

    @Test
    public void tabsSwitchPagesAndTheChatTabCountsAnIncomingMessage() {
        startHome();
        assertEquals(View.VISIBLE, home.iv_main_chat_check.getVisibility());
        tab(R.id.rb3, 2);
        assertEquals(View.VISIBLE, home.iv_main_conn_check.getVisibility());
        assertEquals(View.INVISIBLE, home.iv_main_chat_check.getVisibility());
        assertEquals(View.INVISIBLE, home.iv_main_unread.getVisibility());

        NewMsgBean msg = new NewMsgBean();
        msg.targetId = "f1\u2014op001";
        msg.username = "张三";
        msg.content = "你好";
        msg.type = 1;
        DatasSupport.getInstance().newMsg(msg, 0, true);
        run(200);
        assertEquals(View.VISIBLE, home.iv_main_unread.getVisibility());
        assertEquals("1", home.iv_main_unread.getText().toString());

        tab(R.id.rb1, 0);
        assertEquals("1", home.iv_main_unread.getText().toString());
        ListView chats = home.mainChatFragment.getView().findViewById(R.id.home_lv_main_chat);
        assertEquals("[张三]", rows(chats, R.id.tv_chat_name).toString());

        // A screen going through the chats while another message comes in (on the push thread).
        java.util.Iterator<?> shown = DatasSupport.getInstance().getHistory().iterator();
        shown.next();
        msg.targetId = "f2\u2014op001";
        msg.username = "李四";
        DatasSupport.getInstance().newMsg(msg, 0, true);
        assertFalse(shown.hasNext());
    }

    @Test
    public void recentChatKeptOnTheDeviceOpensItsChat() throws Exception {
        // A chat left earlier and stored when the app went to the background.
        DatasSupport.getInstance().updateHistoryList("f2\u2014op001", "在吗", 2, true, true,
                System.currentTimeMillis(), "李四", "", null);
        DatasSupport.getInstance().postHistoryList();
        AppTestSupport.freshProcess();
        startHome();

        ListView chats = home.mainChatFragment.getView().findViewById(R.id.home_lv_main_chat);
        assertEquals("[李四]", rows(chats, R.id.tv_chat_name).toString());
        chats.getAdapter().getView(0, null, chats).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("f2\u2014op001", chat.getStringExtra("fullId"));
        assertEquals("李四", chat.getStringExtra("name"));
    }

    @Test
    public void aLabelNarrowsTheContacts() {
        startHome();
        tab(R.id.rb2, 1);
        View contacts = home.contactsFrament.getView();
        TextView title = contacts.findViewById(R.id.tv_main_title_1);
        ListView friends = contacts.findViewById(R.id.lv_main_friend);
        assertEquals("联系人(4)", title.getText().toString());
        assertEquals("[李四, 张三]", rows(friends, R.id.tv_main_friend_name).toString());

        contacts.findViewById(R.id.iv_main_search).performClick();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_filtrate_label).performClick();
        run(500);
        View drawer = contacts.findViewById(R.id.menu_layout);
        AppTestSupport.viewWithText(drawer, "VIP").performClick();
        drawer.findViewById(R.id.tv_ensure).performClick();
        run(800);
        assertEquals("10", portal.requests("api/GetWeiChart/getstafffan").get(1).param("label"));
        assertEquals("[张三]", rows(friends, R.id.tv_main_friend_name).toString());
        assertEquals("联系人(3)", title.getText().toString());
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.filter_labels_layout).getVisibility());

        // VIP taken off and confirmed: closing the menu later without 确定 does not bring it back.
        AppTestSupport.viewWithText(drawer, "VIP").performClick();
        drawer.findViewById(R.id.tv_ensure).performClick();
        run(800);
        assertEquals("[李四, 张三]", rows(friends, R.id.tv_main_friend_name).toString());
        CustomLabelFragment labels = (CustomLabelFragment) home.contactsFrament.getChildFragmentManager().findFragmentById(R.id.menu_layout);
        labels.cancel();
        assertTrue(labels.getSelectedTags().isEmpty());
    }

    @Test
    public void theFriendTypeFilterNarrowsTheSessionsToFans() {
        startHome();
        tab(R.id.rb3, 2);
        View conn = home.mainConnFragment.getView();
        ListView sessions = conn.findViewById(R.id.lv_conn_pager);
        assertEquals("[张三, 李四]", rows(sessions, R.id.tv_conn_name).toString());

        conn.findViewById(R.id.bt_conn).performClick();
        View filter = home.mainConnFragment.popup.getContentView();
        // Without role codes 86 and 47 only the own group can be chosen for bound sessions.
        assertEquals(1, ((TagListView<?>) filter.findViewById(R.id.tlv_conn_group)).getTags().size());
        // A friend type picked and then cancelled is not applied by the next 确认.
        filter.findViewById(R.id.cb_public_account).performClick();
        filter.findViewById(R.id.tv_conn_cancel).performClick();
        conn.findViewById(R.id.bt_conn).performClick();
        filter.findViewById(R.id.tv_conn_submit).performClick();
        run(1000);
        assertEquals("[张三, 李四]", rows(sessions, R.id.tv_conn_name).toString());
        assertTrue(portal.requests("api/WxProducts/getconnectionlist").isEmpty());

        conn.findViewById(R.id.bt_conn).performClick();
        filter.findViewById(R.id.cb_public_account).performClick();
        filter.findViewById(R.id.tv_conn_submit).performClick();
        run(1000);
        assertEquals("[王五]", rows(sessions, R.id.tv_conn_name).toString());
        assertEquals("1", portal.requests("api/WxProducts/getconnectionlist").get(0).jsonField("ad_wechat_lei"));
    }

    @Test
    public void goingOnlineWithWeightZeroRevertsTheSwitchWithTheMessage() {
        // What the login stores for a staff to whom the portal gives no incoming weight.
        SPUtils.putInt("ad_staff_weight", 0);
        startHome();
        tab(R.id.rb4, 3);
        CompoundButton line = home.mainSettingFragment.getView().findViewById(R.id.sw_setting_line);
        assertTrue(line.isChecked());
        line.performClick();
        run(300);
        assertFalse(line.isChecked());
        assertEquals("0", portal.requests("api/GetWeiChart/Online").get(0).param("weight"));

        line.performClick();
        run(300);
        assertEquals("进线权重为0", AppTestSupport.lastToast());
        assertFalse(line.isChecked());
        assertFalse(SPUtils.getBoolean("ad_connection", true));
        assertEquals(1, portal.requests("api/GetWeiChart/Online").size());
    }

    @Test
    public void logOutAfterConfirmReturnsToLoginAndClearsTheSession() {
        startHome();
        tab(R.id.rb4, 3);
        home.mainSettingFragment.getView().findViewById(R.id.tv_setting_quit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(200);
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class, AppTestSupport.followStarted().getClass());
        assertEquals("", SPUtils.getString("access_token", ""));
        assertEquals("", SPUtils.getString("cipher", ""));
    }

    @Test
    public void theLicenceWatcherLogsOutWhenTheStoredMaturityHasPassed() {
        IsLocalBean expired = GsonUtils.gson.fromJson("{\"succeed\":true,\"values\":{\"clientstate\":0,\"ad_is_local\":0,"
                + "\"ad_m_pc_maturity\":\"2020-01-01 00:00:00\"}}", IsLocalBean.class);
        SPUtils.putString("authorization_overdue_date", "authorization_overdue_date", GsonUtils.gson.toJson(expired));
        startHome();
        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AuthorizationNoticeService.class.getName(), start.getComponent().getClassName());

        // Android hands the start to the running service that the home screen is bound to.
        final AuthorizationNoticeService[] running = new AuthorizationNoticeService[1];
        app.bindService(new Intent(app, AuthorizationNoticeService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                running[0] = ((AuthorizationNoticeService.AuthorizationBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        run(100);
        running[0].onStartCommand(start, 0, 1);
        run(200);
        Activity login = AppTestSupport.followStarted();
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("客户端授权已经到期！请联系业务续费！", AppTestSupport.lastToast());
        assertEquals("", SPUtils.getString("access_token", ""));
        assertTrue(home.isFinishing());
    }
}
