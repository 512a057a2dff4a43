package com.dordevo.wechatc;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dordevo.wechatc.activity.DetailsActivity;
import com.dordevo.wechatc.activity.IconActivity;
import com.dordevo.wechatc.activity.LabelActivity;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.views.bind.BindActivity;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.chat.chatroom.ChatRoomDetailsActivity;
import com.dordevo.wechatc.views.search.SearchActivity;
import com.dordevo.wechatc.views.search.SearchType;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.dordevo.wheelview.view.WheelView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import io.rong.imlib.RongIMClient;
import standin.portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contacts and customer work: search, group chats, binding, customer details, editing them,
 * labels and remark, each from the screen that opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsWorkTest {

    private static final String ZHANG_SAN = "f1\u2014op001";
    private static final String GROUP = "g1@chatroom\u2014op001";
    private PortalServer portal;

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
        AppTestSupport.loginBehindLicence();
        DatasSupport.getInstance();   // the app's data singleton, made on the main thread as at a start
    }

    /** Lets answers still on their way come in, so that none reaches the next test's fresh app data. */
    @After
    public void tearDown() {
        AppTestSupport.waitFor(() -> NetUtils.client.dispatcher().runningCallsCount() == 0);
    }

    // ---- Search ---------------------------------------------------------------------------------

    @Test
    public void searchFindsAContactAndOpensItsChat() {
        SearchActivity search = openFriendSearch();
        search.et_search_search.setText("李");
        AppTestSupport.settle(100);
        assertTrue(AppTestSupport.visibleTexts(search).contains("李四"));
        assertFalse(AppTestSupport.visibleTexts(search).contains("张三"));
        row(search.findViewById(R.id.lv_search), "李四").findViewById(R.id.search_layout).performClick();
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("f2\u2014op001", chat.getStringExtra("fullId"));
        assertEquals("李四", chat.getStringExtra("name"));
    }

    @Test
    public void searchWarnsOnOverlongKey() {
        SearchActivity search = openFriendSearch();
        search.et_search_search.setText("李四李四李四李四李四李四李四李四李四李四");
        assertEquals("输入字符过多", AppTestSupport.lastToast());
    }

    // ---- Group chats ----------------------------------------------------------------------------

    @Test
    public void createGroupChatFromChat() {
        ChatActivity chat = openChat(ZHANG_SAN);
        Activity create = fromChat(chat, "新建群聊");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(create).contains("确定(1)"));   // the chat's customer
        tapRow(create.findViewById(R.id.lv_select_friend), "李四");
        create.findViewById(R.id.bt_select_ok).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et)).setText("新客户群");
        button(name, DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(create::isFinishing);
        PortalServer.RecordedRequest flag = portal.requests("api/GetWeiChart/addqrcodelog").get(0);
        assertEquals("新客户群", flag.param("QunName"));
        assertEquals("1001", flag.param("id"));
        returnResult(chat, create);
        String task = sentTask(49);
        assertTrue(task, task.contains("wxid_c1") && task.contains("wxid_c2") && task.contains("新客户群"));
    }

    @Test
    public void createGroupChatNeedsTwoPeople() {
        Activity create = fromChat(openChat(ZHANG_SAN), "新建群聊");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(create).contains("确定(1)"));
        create.findViewById(R.id.bt_select_ok).performClick();
        assertEquals("最少选择2人", AppTestSupport.lastToast());
        assertTrue(portal.requests("api/GetWeiChart/addqrcodelog").isEmpty());
    }

    @Test
    public void labelFilterNarrowsTheContactsToChooseFrom() {
        Activity create = fromChat(openChat(ZHANG_SAN), "新建群聊");
        AdapterView<?> list = create.findViewById(R.id.lv_select_friend);
        row(list, "李四");
        filterByLabel(create, null);
        assertEquals("未选中任何标签", AppTestSupport.lastToast());
        filterByLabel(create, "VIP");
        AppTestSupport.waitFor(() -> position(list, "李四") < 0);
        assertTrue(portal.requests("api/GetWeiChart/getstafffan").stream().anyMatch(r -> "10".equals(r.param("label"))));
        assertTrue(position(list, "张三") >= 0);
    }

    @Test
    public void inviteToGroupChat() {
        Activity invite = openInvite();
        AdapterView<?> list = invite.findViewById(R.id.lv_select_friend);
        row(list, "李四");
        invite.findViewById(R.id.bt_select_ok).performClick();
        assertEquals("未选中联系人", AppTestSupport.lastToast());
        tapRow(list, "李四");
        invite.findViewById(R.id.bt_select_ok).performClick();
        AppTestSupport.waitFor(() -> "发送指令成功".equals(AppTestSupport.lastToast()));
        String task = sentTask(48);
        assertTrue(task, task.contains("wxid_c2") && !task.contains("wxid_c1"));
    }

    @Test
    public void inviteScreenFiltersByLabel() {
        Activity invite = openInvite();
        AdapterView<?> list = invite.findViewById(R.id.lv_select_friend);
        row(list, "李四");
        filterByLabel(invite, null);
        assertEquals("未选中任何标签", AppTestSupport.lastToast());
        filterByLabel(invite, "VIP");
        AppTestSupport.waitFor(() -> position(list, "李四") < 0);
        assertTrue(position(list, "张三") >= 0);
    }

    @Test
    public void disbandGroupChat() {
        ChatActivity chat = openChat(GROUP);
        ChatRoomDetailsActivity details = (ChatRoomDetailsActivity) openDetails(chat);
        details.findViewById(R.id.tv_break_up).performClick();
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
        returnResult(chat, details);
        String task = sentTask(54);
        assertTrue(task, task.contains("\"expand1\":\"1\""));
    }

    // ---- Bind a customer to a staff member ------------------------------------------------------

    @Test
    public void bindCustomerToAStaffMemberOfAnotherDepartment() {
        BindActivity bind = openBind();
        row(bind.findViewById(R.id.lv_bind), "客服01");
        bind.findViewById(R.id.lin_bind_dep).performClick();
        AdapterView<?> departments = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_bind_popup);
        departments.performItemClick(null, 2, 0);
        row(bind.findViewById(R.id.lv_bind), "客服02");
        assertTrue(AppTestSupport.visibleTexts(bind).contains("售后部"));
        tapRow(bind.findViewById(R.id.lv_bind), "客服02");
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(() -> "绑定成功".equals(AppTestSupport.lastToast()));
        assertEquals("解绑", ((TextView) bind.findViewById(R.id.bt_unbind)).getText().toString());
        PortalServer.RecordedRequest r = posts("api/chatbanding").get(0);
        assertEquals("S002", r.param("ad_staff_code"));
        assertEquals("f1", r.param("friend"));
        assertEquals("1001", r.param("ad_wechat_id"));
        assertEquals("2", portal.requests("api/chatbanding/getstaff").get(1).param("ad_departid"));
    }

    @Test
    public void unbindingMyCustomerClosesTheScreen() {
        BindActivity bind = openBind();
        TextView unbind = bind.findViewById(R.id.bt_unbind);
        assertEquals("解绑", unbind.getText().toString());
        unbind.performClick();
        AppTestSupport.waitFor(() -> "解绑成功,联系人已移除".equals(AppTestSupport.lastToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // the screen closes half a second later
        assertTrue(bind.isFinishing());
        assertEquals("", posts("api/chatbanding").get(0).param("ad_staff_code"));
    }

    @Test
    public void markRepliedFromTheBindScreen() {
        BindActivity bind = openBind();
        bind.findViewById(R.id.bt_rep).performClick();
        AppTestSupport.waitFor(() -> "修改成功".equals(AppTestSupport.lastToast()));
        PortalServer.RecordedRequest r = posts("api/chatbanding/Postdefault").get(0);
        assertEquals("0", r.param("lei"));
        assertEquals("f1", r.param("friend"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(bind.isFinishing());
    }

    // ---- Customer details -----------------------------------------------------------------------

    @Test
    public void customerDetailsShowProfileRecordsAndAvatar() {
        DetailsActivity details = (DetailsActivity) openDetails(openChat(ZHANG_SAN));
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(details).contains("电话回访，客户有意向"));
        List<String> texts = AppTestSupport.visibleTexts(details);
        assertTrue(texts.toString(), texts.contains("经理") && texts.contains("广东省 广州市 越秀区 ") && texts.contains("企业"));
        // The tabs load at once, so their requests come in any order: the "all" tab's is type 0.
        PortalServer.RecordedRequest all = portal.requests("api/User_Info/GetUserDetail").stream()
                .filter(r -> "0".equals(r.jsonField("type"))).findFirst().get();
        assertEquals("wxid_c1", all.jsonField("wechat"));
        details.findViewById(R.id.iv_details_icon).performClick();
        assertTrue(AppTestSupport.followStarted() instanceof IconActivity);
    }

    @Test
    public void toDoTabFiltersByStatus() {
        DetailsActivity details = (DetailsActivity) openDetails(openChat(ZHANG_SAN));
        ((TabLayout) details.findViewById(R.id.tab_layout)).getTabAt(1).select();
        AppTestSupport.settle(200);
        click(details, "待处理");
        AppTestSupport.waitFor(() -> portal.requests("api/User_Info/GetUserDetail").stream()
                .anyMatch(r -> "1".equals(r.jsonField("type")) && "0".equals(r.jsonField("statusType"))));
    }

    // ---- Edit contact details -------------------------------------------------------------------

    @Test
    public void editContactDetailsSavesWhatWasTypedAndChosen() {
        Activity edit = openEdit();
        ((EditText) edit.findViewById(R.id.et_name)).setText("张三丰");
        ((EditText) edit.findViewById(R.id.et_phone)).setText("13912345678");
        ((EditText) edit.findViewById(R.id.et_address)).setText("");    // the address is cleared
        edit.findViewById(R.id.area_layout).performClick();
        AppTestSupport.settle(100);
        Dialog picker = ShadowDialog.getLatestDialog();
        pick(picker, "广东省", "广州市", "天河区");
        picker.findViewById(R.id.widget_picker_submit).performClick();
        assertEquals("广东省 广州市 天河区", ((TextView) edit.findViewById(R.id.tv_area)).getText().toString());
        click(edit, "个人");
        edit.findViewById(R.id.tv_save).performClick();
        AppTestSupport.waitFor(edit::isFinishing);
        assertEquals("修改成功", AppTestSupport.lastToast());
        JsonObject body = JsonParser.parseString(portal.requests("api/User_Info/UpdateUserInfo").get(0).body).getAsJsonObject();
        assertEquals("wxid_c1", body.get("weChat").getAsString());
        Map<String, JsonElement> fields = new HashMap<>();
        for (JsonElement f : body.getAsJsonArray("fields")) {
            fields.put(f.getAsJsonObject().get("fieldsName").getAsString(), f.getAsJsonObject().get("fieldsValue"));
        }
        assertEquals("张三丰", fields.get("name").getAsString());
        assertEquals("13912345678", fields.get("moble").getAsString());
        assertEquals("440106", fields.get("area").getAsString());
        assertEquals("", fields.get("address").getAsString());
        assertEquals("[{\"1\":\"个人\"}]", fields.get("extend").toString());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(shadowOf(edit).getResultIntent().hasExtra("userInfo"));
    }

    @Test
    public void areaPickerReopensOnTheAreaChosenBefore() {
        Activity edit = openEdit();
        edit.findViewById(R.id.area_layout).performClick();
        AppTestSupport.settle(100);
        Dialog picker = ShadowDialog.getLatestDialog();
        pick(picker, "广东省", "广州市", "天河区");
        picker.findViewById(R.id.widget_picker_submit).performClick();
        edit.findViewById(R.id.area_layout).performClick();
        AppTestSupport.settle(100);
        Dialog again = ShadowDialog.getLatestDialog();
        WheelView third = (WheelView) ((ViewGroup) again.findViewById(R.id.widget_picker_wheels)).getChildAt(2);
        assertEquals("天河区", third.getItem(third.getCurrentItem()));
        again.findViewById(R.id.widget_picker_submit).performClick();
        assertEquals("广东省 广州市 天河区", ((TextView) edit.findViewById(R.id.tv_area)).getText().toString());
    }

    @Test
    public void editRefusesAPhoneNumberOfWrongLength() {
        Activity edit = openEdit();
        ((EditText) edit.findViewById(R.id.et_phone)).setText("1391234567");
        edit.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入11位正确的手机号码！", AppTestSupport.lastToast());
        AppTestSupport.settle(200);
        assertTrue(portal.requests("api/User_Info/UpdateUserInfo").isEmpty());
        assertFalse(edit.isFinishing());
    }

    // ---- Labels and remark ----------------------------------------------------------------------

    @Test
    public void labelsAndRemarkAreSavedAndShown() {
        DetailsActivity details = (DetailsActivity) openDetails(openChat(ZHANG_SAN));
        LabelActivity label = openLabels(details);
        click(label, "VIP");
        label.findViewById(R.id.v_et).performClick();
        ((EditText) label.findViewById(R.id.et_label_remark)).setText("老张");
        label.findViewById(R.id.tv_label_save).performClick();
        AppTestSupport.waitFor(label::isFinishing);
        PortalServer.RecordedRequest save = portal.requests("api/GetWeiChart/UpdateUserInfo").get(0);
        assertEquals("5", save.param("type"));
        assertEquals("[\"10\"]", save.param("val"));
        assertEquals("老张", save.param("myname"));
        assertEquals("wxid_c1", save.param("ad_friend_wenober"));
        String task = sentTask(39);
        assertTrue(task, task.contains("VIP") && task.contains("老张"));
        // (sv_details, the shared element of the label screen's transition, stays hidden under
        // Robolectric, so its views are read directly)
        assertEquals("老张", ((TextView) details.findViewById(R.id.tv_details1)).getText().toString());
        assertTrue(find(details.findViewById(R.id.tlv_details_label), "VIP") != null);
    }

    @Test
    public void leavingLabelsWithChangesAsksAndCanDiscard() {
        DetailsActivity details = (DetailsActivity) openDetails(openChat(ZHANG_SAN));
        LabelActivity label = openLabels(details);
        click(label, "展会");
        label.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing() && find(ask.getWindow().getDecorView(), "保存本次编辑？") != null);
        button(ask, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(label.isFinishing());
        assertTrue(portal.requests("api/GetWeiChart/UpdateUserInfo").isEmpty());
        assertTrue(find(details.findViewById(R.id.tlv_details_label), "展会") == null);
    }

    @Test
    public void markRepliedFromChat() {
        tapFunction(openChat(ZHANG_SAN), "已回复");
        AppTestSupport.waitFor(() -> "设置成功".equals(AppTestSupport.lastToast()));
        PortalServer.RecordedRequest r = posts("api/GetWeiChart/UpdateUserInfo").get(0);
        assertEquals("4", r.param("type"));
        assertEquals("f1", r.param("findid"));
        assertEquals("wxid_c1", r.param("ad_friend_wenober"));
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The contacts tab's friend load, then its search box. */
    private SearchActivity openFriendSearch() {
        DatasSupport.getInstance().getFriendData(true, 0, null);
        AppTestSupport.waitFor(() -> DatasSupport.getInstance().getFriend(0).size() == 2);
        Intent intent = new Intent(app(), SearchActivity.class).putExtra("SearchType", SearchType.FRIEND_LIST);
        return AppTestSupport.start(SearchActivity.class, intent);
    }

    /** The chat with a customer or group, loaded: the screen that opens most of these jobs. */
    private ChatActivity openChat(String fullId) {
        ChatActivity chat = AppTestSupport.start(ChatActivity.class, new Intent(app(), ChatActivity.class).putExtra("fullId", fullId));
        LoadingLayout loading = chat.findViewById(R.id.loadingLayout);
        AppTestSupport.waitFor(() -> loading.getLoadStatus() == LoadingLayout.LOAD_COMPLETED);
        AppTestSupport.settle(500);   // user info, custom attributes and labels come in beside
        return chat;
    }

    private Activity openDetails(ChatActivity chat) {
        chat.findViewById(R.id.iv_chat_details).performClick();
        return followWhenStarted();
    }

    /** The group's details, then its "invite" cell. */
    private Activity openInvite() {
        ChatRoomDetailsActivity details = (ChatRoomDetailsActivity) openDetails(openChat(GROUP));
        assertTrue(AppTestSupport.visibleTexts(details).contains("共2人"));
        tapRow(details.findViewById(R.id.gv), "邀请");
        return AppTestSupport.followStarted();
    }

    /**
     * Applies a label (none when null) on the label page of a contact picker, which shows while
     * the empty search box has focus.
     */
    private static void filterByLabel(Activity picker, String label) {
        picker.findViewById(R.id.et_select_search).requestFocus();
        AppTestSupport.waitFor(() -> find(picker.getWindow().getDecorView(), "VIP") != null);
        if (label != null) click(picker, label);
        picker.findViewById(R.id.tv_label_ok).performClick();
    }

    private BindActivity openBind() {
        return (BindActivity) fromChat(openChat(ZHANG_SAN), "绑定人员");
    }

    private Activity openEdit() {
        openDetails(openChat(ZHANG_SAN)).findViewById(R.id.fl_edit).performClick();
        return AppTestSupport.followStarted();
    }

    private LabelActivity openLabels(DetailsActivity details) {
        AppTestSupport.waitFor(() -> DatasSupport.getInstance().getLabelTypeNameList().size() == 2);
        details.findViewById(R.id.lin_label_title).performClick();
        return (LabelActivity) AppTestSupport.followStarted();
    }

    private static Activity followWhenStarted() {
        AppTestSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return AppTestSupport.followStarted();
    }

    /** Hands a finished screen's result back to the screen that started it for one. */
    private static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The task of that type the app sent to the operating phone (JSON text). */
    private static String sentTask(int taskType) {
        AppTestSupport.waitFor(() -> RongIMClient.getSentMessages().stream().anyMatch(m -> m.content.contains("\"taskType\":" + taskType)));
        return RongIMClient.getSentMessages().stream().filter(m -> m.content.contains("\"taskType\":" + taskType)).findFirst().get().content;
    }

    /** The screen that an entry of the chat's "+" panel opens. */
    private static Activity fromChat(ChatActivity chat, String function) {
        tapFunction(chat, function);
        return followWhenStarted();
    }

    /** Taps an entry of the chat's "+" panel. */
    private static void tapFunction(ChatActivity chat, String name) {
        chat.findViewById(R.id.iv_chat_more).performClick();
        AppTestSupport.settle(100);
        GridView grid = chat.findViewById(R.id.gv_chat_function);
        for (int i = 0; i < grid.getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) item.findViewById(R.id.tv_function)).getText().toString())) {
                grid.performItemClick(item, i, 0);
                return;
            }
        }
        throw new AssertionError("no function " + name);
    }

    /** The row of a list showing that text, once the list has it. */
    private static View row(AdapterView<?> list, String text) {
        AppTestSupport.waitFor(() -> position(list, text) >= 0);
        return list.getAdapter().getView(position(list, text), null, (ViewGroup) list);
    }

    private static int position(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (find(adapter.getView(i, null, (ViewGroup) list), text) != null) return i;
        }
        return -1;
    }

    private static void tapRow(AdapterView<?> list, String text) {
        View row = row(list, text);
        list.performItemClick(row, position(list, text), 0);
    }

    private List<PortalServer.RecordedRequest> posts(String path) {
        return portal.requests(path).stream().filter(r -> r.method.equals("POST")).collect(Collectors.toList());
    }

    /** Taps the visible view showing that text (the touch goes to it or the row holding it). */
    private static void click(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("nothing shows " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void button(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        AppTestSupport.settle(50);
    }

    /** Turns each wheel of a picker to the item with that text, by tapping it as a person would. */
    private static void pick(Dialog picker, String... items) {
        ViewGroup wheels = picker.findViewById(R.id.widget_picker_wheels);
        for (int w = 0; w < items.length; w++) {
            WheelView wheel = (WheelView) wheels.getChildAt(w);
            int target = -1;
            for (int i = 0; i < wheel.getItemsCount(); i++) if (items[w].equals(wheel.getItem(i))) target = i;
            assertTrue(items[w], target >= 0);
            float itemHeight = wheel.getHeight() / 5f;
            float y = wheel.getHeight() / 2f + (target - wheel.getCurrentItem()) * itemHeight;
            long t = SystemClock.uptimeMillis();
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
            assertEquals(items[w], wheel.getItem(wheel.getCurrentItem()));
        }
    }
}
