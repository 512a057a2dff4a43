package com.dordevo.wechatc;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.wechatc.activity.AboutActivity;
import com.dordevo.wechatc.activity.CallModeActivity;
import com.dordevo.wechatc.activity.FormActivity;
import com.dordevo.wechatc.activity.FuncActivity;
import com.dordevo.wechatc.activity.GatheringActivity;
import com.dordevo.wechatc.activity.HelpActivity;
import com.dordevo.wechatc.activity.ImageActivity2;
import com.dordevo.wechatc.activity.QrActivity;
import com.dordevo.wechatc.activity.ResetPasswordActivity;
import com.dordevo.wechatc.activity.StaffOnlineListActivity;
import com.dordevo.wechatc.activity.Y3SystemActivity;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.notification.NotificationUtils;
import com.dordevo.wechatc.utils.log.MailService;
import com.dordevo.wechatc.views.home.HomeActivity;
import com.dordevo.wechatc.views.home.mine.setting.SettingActivity;
import com.dordevo.wechatc.widget.IOSTogglebutton;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.portal.PortalServer;
import standin.portal.PortalServer.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab's password, settings, order system, staff online and info pages. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private PortalServer portal;

    @Before
    public void setUp() {
        AppTestSupport.loginBehindLicence();
        portal = AppTestSupport.portal();
    }

    /** Opens the Mine tab of the home screen, taps one of its entries and returns the screen it opens. */
    private Activity fromMine(int entry) {
        HomeActivity home = AppTestSupport.start(HomeActivity.class, null);
        AppTestSupport.followStarted();
        home.findViewById(entry).performClick();
        return AppTestSupport.followStarted();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row of a list as a person would (the row view comes from the list's adapter). */
    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** Picks an item of the dialog on screen (none when item < 0) and confirms it. */
    private static void confirm(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (item >= 0) tapRow(dialog.getListView(), item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(50);
    }

    /** The first POST to the path, once it came in. */
    private RecordedRequest waitForPost(String path) {
        AppTestSupport.waitFor(() -> portal.requests(path).stream().anyMatch(r -> "POST".equals(r.method)));
        return portal.requests(path).stream().filter(r -> "POST".equals(r.method)).findFirst().get();
    }

    @Test
    public void changePasswordRefusesAMismatchAndPostsAGoodOne() {
        Activity reset = fromMine(R.id.lin_setting_password);
        type(reset, R.id.et_reset_1, AppTestSupport.PASSWORD);
        type(reset, R.id.et_reset_2, "pass2468");
        type(reset, R.id.et_reset_3, "pass2469");
        reset.findViewById(R.id.bt_reset_apply).performClick();
        assertEquals("两次密码不相同", AppTestSupport.lastToast());
        assertTrue(portal.requests("api/GetWeiChart/updatepassword").isEmpty());

        type(reset, R.id.et_reset_3, "pass2468");
        reset.findViewById(R.id.bt_reset_apply).performClick();
        AppTestSupport.waitFor(() -> "修改成功".equals(AppTestSupport.lastToast()));
        RecordedRequest post = portal.requests("api/GetWeiChart/updatepassword").get(0);
        assertEquals(AppTestSupport.PASSWORD, post.jsonField("jpassword"));
        assertEquals("pass2468", post.jsonField("npassword"));
        assertEquals("pass2468", Utils.decryptMode(SPUtils.getString("cipher", "")));
        assertNull("a change from Mine stays on Mine", AppTestSupport.followStarted());
    }

    // The password change, forced on the first password: the rules refuse weak passwords, the
    // server's refusal is shown, and a good change goes on to the home screen.
    @Test
    public void forcedChangeChecksTheRulesAndContinuesToHome() {
        Intent intent = new Intent().putExtra("PageSource", ResetPasswordActivity.PAGE_SOURCE_LOGIN);
        Activity reset = AppTestSupport.start(ResetPasswordActivity.class, intent);
        assertFalse(reset.findViewById(R.id.iv_reset_back).isShown());
        String[][] refused = {{"00000", "pass2468", "原密码小于6位"}, {"000000", "pass246", "密码不能小于8位"},
                {"000000", "abcdefgh", "密码不能是纯数字或纯字母!"}, {"000000", "ab9876cd", "密码不能含有4位以上连续数字!"}};
        for (String[] r : refused) {
            type(reset, R.id.et_reset_1, r[0]);
            type(reset, R.id.et_reset_2, r[1]);
            type(reset, R.id.et_reset_3, r[1]);
            reset.findViewById(R.id.bt_reset_apply).performClick();
            assertEquals(r[2], AppTestSupport.lastToast());
        }
        assertTrue(portal.requests("api/GetWeiChart/updatepassword").isEmpty());

        type(reset, R.id.et_reset_1, "wrong123");
        type(reset, R.id.et_reset_2, "pass2468");
        type(reset, R.id.et_reset_3, "pass2468");
        reset.findViewById(R.id.bt_reset_apply).performClick();
        AppTestSupport.waitFor(() -> "原密码错误".equals(AppTestSupport.lastToast()));
        assertNull(AppTestSupport.followStarted());

        type(reset, R.id.et_reset_1, "000000");
        reset.findViewById(R.id.bt_reset_apply).performClick();
        AppTestSupport.waitFor(() -> "修改成功".equals(AppTestSupport.lastToast()));
        assertEquals(HomeActivity.class, AppTestSupport.followStarted().getClass());
    }

    @Test
    public void settingToggleSurvivesARestartOfItsScreen() throws Exception {
        newNotificationUtils();   // as in a fresh process
        Activity settings = fromMine(R.id.setting_layout);
        IOSTogglebutton bell = settings.findViewById(R.id.toggle_btn_bell);
        assertTrue(bell.isChecked());
        bell.performClick();
        settings.finish();

        Activity again = AppTestSupport.start(SettingActivity.class, null);
        assertFalse(((IOSTogglebutton) again.findViewById(R.id.toggle_btn_bell)).isChecked());
        assertTrue(((IOSTogglebutton) again.findViewById(R.id.toggle_btn_vibrate)).isChecked());

        // After a restart of the app there is still one chat channel, the one the change made.
        newNotificationUtils();
        NotificationUtils.getInstance();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<NotificationChannel> chat = new ArrayList<>();
        for (NotificationChannel channel : manager.getNotificationChannels())
            if ("聊天消息".equals(channel.getName().toString())) chat.add(channel);
        assertEquals(1, chat.size());
        assertNull(chat.get(0).getSound());
    }

    private static void newNotificationUtils() throws ReflectiveOperationException {
        Field instance = NotificationUtils.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void callModeIsSavedOnTheServerAndShown() {
        Activity callMode = fromMine(R.id.lin_setting_call);
        assertEquals(CallModeActivity.class, callMode.getClass());
        assertEquals("手机", text(callMode, R.id.tv_call_pc));
        callMode.findViewById(R.id.lin_call_pc).performClick();
        confirm(0);
        RecordedRequest post = waitForPost("api/GetWeiChart/updateexttype");
        assertEquals("0", post.param("pctype"));
        assertEquals("1", post.param("mobiletype"));
        AppTestSupport.waitFor(() -> "SIP分机".equals(text(callMode, R.id.tv_call_pc)));
        assertEquals(0, LoginSupport.INSTANCE.mineBean.pcMode);
    }

    // Bind the order-system account
    @Test
    public void orderAccountBindIsCheckedAndPosted() {
        assertNull(fromMine(R.id.lin_setting_y3));   // role 75 alone: the toast, and the page stays shut
        assertEquals("没有订单系统的权限哦!请联系业务开通相应权限", AppTestSupport.lastToast());
        LoginSupport.INSTANCE.mineBean.adOrderLogin = 1;   // a merchant with the order system
        Activity form = fromMine(R.id.lin_setting_y3);
        assertEquals(FormActivity.class, form.getClass());
        form.findViewById(R.id.bt_y3_bind).performClick();
        assertEquals("账号为空", AppTestSupport.lastToast());
        type(form, R.id.et_y3_account, "y3demo");
        form.findViewById(R.id.bt_y3_bind).performClick();
        assertEquals("密码为空", AppTestSupport.lastToast());
        type(form, R.id.et_y3_pw, "y3pass");
        form.findViewById(R.id.bt_y3_bind).performClick();
        AppTestSupport.waitFor(() -> "绑定成功".equals(AppTestSupport.lastToast()));
        RecordedRequest post = portal.requests("api/GetWeiChart/updatestaffinfo").get(0);
        assertEquals("y3demo", post.jsonField("y3user"));
        assertEquals("y3pass", post.jsonField("y3pwd"));
        assertEquals("0", post.jsonField("ordertype"));
        AppTestSupport.waitFor(() -> "y3demo".equals(text(form, R.id.tv_y3_current)));
        assertEquals("y3demo", LoginSupport.INSTANCE.mineBean.y3user);
    }

    // Data centre (order lookup) and dialling from its page
    @Test
    public void dataCentreNeedsTheOrderSystemThenLoadsItsPageAndDials() {
        assertNull(fromMine(R.id.lin_setting_form));
        assertEquals("没有订单系统的权限哦!请联系业务开通相应权限", AppTestSupport.lastToast());

        LoginSupport.INSTANCE.mineBean.adOrderLogin = 1;   // a merchant with the order system
        Activity y3 = fromMine(R.id.lin_setting_form);
        assertEquals(Y3SystemActivity.class, y3.getClass());
        assertEquals("0", waitForPost("api/GetWeiChart/getinfo").jsonField("wechat_id"));
        WebView web = y3.findViewById(R.id.wv_y3);
        AppTestSupport.waitFor(() -> "http://127.0.0.1/y3/orders".equals(shadowOf(web).getLastLoadedUrl()));

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://127.0.0.1/y3/ZZZZZZZZZZ.aspx?Tel=13800000000"));
        RecordedRequest call = waitForPost("api/GetWeiChart/callphone");
        assertEquals("1", call.param("exttype"));
        assertEquals("13800000000", call.jsonField("tel"));
        AppTestSupport.waitFor(() -> "拨号成功".equals(AppTestSupport.lastToast()));
    }

    @Test
    public void staffOnlineListHidesMeAndTakesTheChosenStaffOffline() {
        Activity list = fromMine(R.id.lin_setting_offline);
        assertEquals(StaffOnlineListActivity.class, list.getClass());
        AppTestSupport.waitFor(() -> "2人".equals(text(list, R.id.tv_staff_num)));
        list.findViewById(R.id.tv_staff_choose).performClick();
        list.findViewById(R.id.tv_staff_send).performClick();
        assertEquals("没有选中的员工", AppTestSupport.lastToast());

        tapRow(list.findViewById(R.id.lv_staff), 0);
        list.findViewById(R.id.tv_staff_send).performClick();
        confirm(-1);
        RecordedRequest post = waitForPost("api/staffonline");
        assertEquals("S002", post.jsonField("staffcode"));
        AppTestSupport.waitFor(() -> "下线指令已发送".equals(AppTestSupport.lastToast()));
    }

    // A cancelled choice is not counted again, so ticking one row does not mean "all"
    @Test
    public void aCancelledChoiceDoesNotTakeEveryoneOffline() {
        Activity list = fromMine(R.id.lin_setting_offline);
        AppTestSupport.waitFor(() -> "2人".equals(text(list, R.id.tv_staff_num)));
        ListView lv = list.findViewById(R.id.lv_staff);
        list.findViewById(R.id.tv_staff_choose).performClick();
        tapRow(lv, 0);                                              // S002
        list.findViewById(R.id.tv_staff_cancel).performClick();
        list.findViewById(R.id.tv_staff_choose).performClick();
        tapRow(lv, 1);                                              // only S003 now
        list.findViewById(R.id.tv_staff_send).performClick();
        confirm(-1);
        assertEquals("S003", waitForPost("api/staffonline").jsonField("staffcode"));   // "" would mean all
    }

    // QR codes
    @Test
    public void qrListOpensACodeFullScreenAndLogsTheView() {
        Activity qr = fromMine(R.id.lin_setting_qr);
        assertEquals(QrActivity.class, qr.getClass());
        AppTestSupport.waitFor(() -> ((ListView) qr.findViewById(R.id.lv_qr)).getAdapter() != null);
        tapRow(qr.findViewById(R.id.lv_qr), 0);
        Activity image = AppTestSupport.followStarted();
        assertEquals(ImageActivity2.class, image.getClass());
        assertEquals("http://127.0.0.1/qr/op001.png", image.getIntent().getStringExtra("url"));
        assertEquals("1001", waitForPost("api/GetWeiChart/addqrcodelog").param("id"));
    }

    // About, upgrade check, feature list, send logs
    @Test
    public void aboutChecksUpgradeListsFeaturesAndMailsTheLogs() throws Exception {
        Activity about = fromMine(R.id.lin_setting_about);
        assertEquals(AboutActivity.class, about.getClass());
        about.findViewById(R.id.lin_about_version).performClick();
        about.findViewById(R.id.lin_about_func).performClick();
        assertEquals(FuncActivity.class, AppTestSupport.followStarted().getClass());

        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        int settingBefore = MailService.SMTP_PORT;
        MailService.SMTP_PORT = port;
        GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        try {
            sendLogs(about);   // no mail server yet
            AppTestSupport.waitFor(() -> "日志发送失败".equals(AppTestSupport.lastToast()));
            smtp.start();
            sendLogs(about);
            AppTestSupport.waitFor(() -> "日志发送成功！".equals(AppTestSupport.lastToast()));
            assertTrue(smtp.getReceivedMessages()[0].getSubject().contains(AppTestSupport.ACCOUNT));
            assertFalse(about.findViewById(R.id.loading_view).isShown());
        } finally {
            smtp.stop();
            MailService.SMTP_PORT = settingBefore;
        }
    }

    /** Taps "send logs"; the mail service the screen starts runs as Android would run it. */
    private static void sendLogs(Activity about) {
        about.findViewById(R.id.log_layout).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MailService.class, started).create().startCommand(0, 1);
    }

    // Help centre and payment records
    @Test
    public void helpAndPaymentScreensShowTheirData() {
        Activity help = fromMine(R.id.lin_about_help);
        assertEquals(HelpActivity.class, help.getClass());
        ListView questions = help.findViewById(R.id.lv_help);
        assertEquals(View.GONE, questions.getAdapter().getView(0, null, questions).findViewById(R.id.tv_answer).getVisibility());
        tapRow(questions, 0);
        assertEquals(View.VISIBLE, questions.getAdapter().getView(0, null, questions).findViewById(R.id.tv_answer).getVisibility());

        Activity gathering = fromMine(R.id.lin_setting_gathering);
        assertEquals(GatheringActivity.class, gathering.getClass());
        ListView records = gathering.findViewById(R.id.lv_gathering);
        AppTestSupport.waitFor(() -> records.getAdapter().getCount() == 1);
        View row = records.getAdapter().getView(0, null, records);
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_hongbao)).getText().toString().contains("已收1个(¥8.80)"));
    }
}
