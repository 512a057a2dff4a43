package com.dordevo.wechatc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dordevo.wechatc.activity.DownloadFile2Activity;
import com.dordevo.wechatc.activity.IdCardActivity;
import com.dordevo.wechatc.bean.ShareSomethingBean;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.widget.LoadingLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick from the knowledge base through the chat's "+" grid; the pick goes to 张三's phone as a task. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

    private static final String IMG = "http://img-cdn.example/k/";
    private PortalServer portal;
    private ChatActivity chat;
    private ShadowActivity.IntentForResult started;
    private Activity picker;

    @Before
    public void setUp() {
        AppTestSupport.loginBehindLicence();
        portal = AppTestSupport.portal();
        RongIMClient.clearSentMessages();
        openChat("张三", "f1—op001");
    }

    /** Lets answers still on their way come in, so that none reaches the next test's fresh app data. */
    @After
    public void tearDown() {
        AppTestSupport.waitFor(() -> NetUtils.client.dispatcher().runningCallsCount() == 0);
    }

    /** Opens a chat the way the contact and conversation lists do. */
    private void openChat(String name, String fullId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("fullId", fullId);
        chat = AppTestSupport.start(ChatActivity.class, intent);
        AppTestSupport.waitFor(() -> chat.friendDetail != null);
    }

    /** The "+" grid, opened. */
    private GridView grid() {
        chat.findViewById(R.id.iv_chat_more).performClick();
        return chat.findViewById(R.id.gv_chat_function);
    }

    /** Taps the "+" grid entry (then the dialog's knowledge choice, if any) and runs the picker the chat started. */
    private Activity openPicker(String entry, int dialogChoice) throws Exception {
        GridView grid = grid();
        int pos = 0;
        while (AppTestSupport.viewWithText(grid.getAdapter().getView(pos, null, grid), entry) == null) pos++;
        grid.setSelection(pos);   // scrolls the entry into view, as a finger would
        AppTestSupport.settle(0);
        grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, 0);
        if (dialogChoice != 0) ShadowDialog.getLatestDialog().findViewById(dialogChoice).performClick();
        started = shadowOf(chat).getNextStartedActivityForResult();
        Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        return AppTestSupport.start(cls, started.intent);
    }

    /** Taps the nearest tappable view around the text, once the screen shows it. */
    private static void tap(Activity a, String text) {
        View v = shown(a, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        AppTestSupport.settle(0);
    }

    /** Taps the view with the id in the row that shows the text (e.g. a row's check box). */
    private static void tapIn(Activity a, String text, int id) {
        View v = shown(a, text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        v.findViewById(id).performClick();
        AppTestSupport.settle(0);
    }

    private static View shown(Activity a, String text) {
        AppTestSupport.waitFor(() -> AppTestSupport.viewWithText(a.getWindow().getDecorView(), text) != null);
        return AppTestSupport.viewWithText(a.getWindow().getDecorView(), text);
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppTestSupport.settle(0);
    }

    /** Hands the finished picker's result back to the chat as Android does. */
    private void returnResult(Activity picker) {
        assertTrue(picker.isFinishing());
        shadowOf(chat).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Confirms the picker's dialog, returns the result and gives the task sent to the operating phone. */
    private JSONObject send(Activity picker) throws Exception {
        press(DialogInterface.BUTTON_POSITIVE);
        returnResult(picker);
        AppTestSupport.waitFor(() -> !RongIMClient.getSentMessages().isEmpty());
        RongIMClient.SentMessage sent = RongIMClient.getSentMessages().get(0);
        assertEquals("op001", sent.targetId);
        JSONObject task = new JSONObject(sent.content).getJSONArray("taskList").getJSONObject(0);
        assertEquals("f1—op001", task.getString("friendId"));
        return task;
    }

    /** Opens the type's picker, expands the group, taps the entry and sends it: the task the phone gets. */
    private JSONObject pick(String gridEntry, int dialogChoice, String group, String entry) throws Exception {
        picker = openPicker(gridEntry, dialogChoice);
        tap(picker, group);
        tap(picker, entry);
        return send(picker);
    }

    private static void assertTask(int type, String content, JSONObject task) throws Exception {
        assertEquals(type, task.getInt("taskType"));
        assertEquals(content, task.getString("taskContent"));
    }

    @Test
    public void text() throws Exception {
        assertTask(0, "您好，很高兴为您服务！", pick("文本", 0, "常用话术", "问候"));
    }

    @Test
    public void picture() throws Exception {
        assertTask(9, IMG + "p102.jpg", pick("图片", R.id.tv_knowledge, "产品图", "细节图"));
    }

    @Test
    public void video() throws Exception {
        JSONObject task = pick("视频", R.id.tv_video_knowledge, "产品视频", "开箱视频");
        assertTask(26, IMG + "v4101.mp4", task);
        assertEquals("开箱视频", task.getString("taskRemark"));
    }

    @Test
    public void link() throws Exception {
        assertTask(10, "[\"官网首页\",\"\",\"http://www.shop.example/\",\"新品上市，欢迎选购\"]", pick("链接", 0, "公司官网", "官网首页"));
        assertNull(AppTestSupport.viewWithText(picker.getWindow().getDecorView(), "个人收藏"));   // nothing collected: no such group
    }

    @Test
    public void file() throws Exception {
        picker = openPicker("文件", R.id.tv_file_knowledge);
        tap(picker, "产品资料");
        tapIn(picker, "产品手册.pdf", R.id.cb_layout);
        tap(picker, "发送(1/5)");
        JSONObject task = send(picker);
        assertTask(22, "产品手册.pdf", task);
        assertEquals(IMG + "f5101.pdf", task.getString("expand1"));
    }

    @Test
    public void aFileWhoseUrlHasNoExtensionIsDownloaded() {
        ShareSomethingBean bean = new ShareSomethingBean();
        bean.url = portal.baseUrl() + "c1_img1";   // a stored file whose key has no extension
        bean.md5 = "c1_img1";
        bean.title = "样图";
        Activity dl = AppTestSupport.start(DownloadFile2Activity.class, new Intent(RuntimeEnvironment.getApplication(),
                DownloadFile2Activity.class).putExtra("fileInfo", GsonUtils.gson.toJson(bean)));
        TextView button = dl.findViewById(R.id.bt_down_apply);
        button.performClick();
        press(DialogInterface.BUTTON_POSITIVE);   // the mobile-data prompt
        AppTestSupport.waitFor(button::isClickable);
        assertEquals("打开", button.getText().toString());   // old: "下载" again and the toast 下载文件失败
        assertTrue(((TextView) dl.findViewById(R.id.tv_down_path)).getText().toString().endsWith("/样图"));
    }

    @Test
    public void card() throws Exception {
        JSONObject task = pick("名片", 0, "同事名片", "wxid_s02");
        assertTask(11, "wxid_s02", task);
        assertEquals("0", task.getString("taskRemark"));
    }

    @Test
    public void aCardGroupWithoutCardsEndsLoadingAndShowsItsHint() throws Exception {
        picker = AppTestSupport.start(IdCardActivity.class, new Intent());   // the older card screen
        tap(picker, "客户名片");   // the portal has no cards in it
        View[] emptyPage = new View[1];
        AppTestSupport.waitFor(() -> {
            List<LoadingLayout> pages = new ArrayList<>();
            loadingLayouts(picker.getWindow().getDecorView(), pages);
            for (LoadingLayout l : pages) {
                View page = (View) l.getParent();
                if (l.getLoadStatus() == LoadingLayout.LOAD_COMPLETED && ((android.widget.ListView) page.findViewById(R.id.lv_id_card)).getCount() == 0)
                    emptyPage[0] = page;
            }
            return emptyPage[0] != null;
        });
        assertEquals(View.VISIBLE, emptyPage[0].findViewById(R.id.tv_id_card).getVisibility());
    }

    private static void loadingLayouts(View v, List<LoadingLayout> out) {
        if (v instanceof LoadingLayout) out.add((LoadingLayout) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) loadingLayouts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void shareCard() throws Exception {
        JSONObject task = pick("分享", 0, "同事名片", "wxid_s03");
        assertTask(11, "张三", task);   // the name the phone finds the customer by
        assertEquals("1", task.getString("taskRemark"));
        assertEquals("wxid_s03", task.getString("weChatId"));
        assertEquals("客服03", task.getString("expand1"));
    }

    @Test
    public void aListThatCannotLoadEndsTheRefresh() throws Exception {
        picker = openPicker("名片", 0);
        shown(picker, "同事名片");
        android.support.v4.widget.SwipeRefreshLayout swipe = picker.findViewById(R.id.swipe_refersh_layout);
        String portalApi = com.dordevo.wechatc.common.Urls.LOCAL_URL;
        com.dordevo.wechatc.common.Urls.LOCAL_URL = "http://127.0.0.1:1/api/";   // the portal cannot be reached
        try {
            swipe.setRefreshing(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) picker).onRefresh();
            AppTestSupport.waitFor(() -> AppTestSupport.lastToast() != null);
        } finally {
            com.dordevo.wechatc.common.Urls.LOCAL_URL = portalApi;
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void applet() throws Exception {
        assertTask(46, "微商城", pick("小程序", 0, "商城", "微商城"));
    }

    @Test
    public void collectionComesFirstAndItsEntryCanBeDeleted() throws Exception {
        picker = openPicker("文本", 0);
        tap(picker, "个人收藏");
        List<String> texts = AppTestSupport.visibleTexts(picker);
        assertEquals(0, texts.indexOf("个人收藏"));
        assertTrue(texts.indexOf("收藏问候") < texts.indexOf("常用话术") && texts.indexOf("常用话术") < texts.indexOf("售后话术"));
        View row = shown(picker, "收藏问候");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor(() -> "删除成功！".equals(AppTestSupport.lastToast()));
        assertEquals("9001", portal.requests("api/knowledge/delknowledge").get(0).param("ad_knowledge_id"));
        assertNull(AppTestSupport.viewWithText(picker.getWindow().getDecorView(), "收藏问候"));
    }

    @Test
    public void textTakenForEditingGoesToTheInputBoxUnsent() throws Exception {
        picker = openPicker("文本", 0);
        tap(picker, "售后话术");
        tap(picker, "退换");
        press(DialogInterface.BUTTON_NEUTRAL);
        returnResult(picker);
        assertEquals("七天内可无理由退换。", chat.et_chat.getText().toString());
        AppTestSupport.settle(300);
        assertTrue(RongIMClient.getSentMessages().isEmpty());
    }

    @Test
    public void picturesPickedTogetherAreAllSent() throws Exception {
        picker = openPicker("图片", R.id.tv_knowledge);
        tap(picker, "多选");
        tap(picker, "产品图");
        tapIn(picker, "新品主图", R.id.operation_layout);
        tapIn(picker, "细节图", R.id.operation_layout);
        tap(picker, "发送(2/5)");
        send(picker);
        AppTestSupport.waitFor(() -> RongIMClient.getSentMessages().size() == 2);
        assertTrue(RongIMClient.getSentMessages().get(1).content.contains(IMG + "p102.jpg"));
    }

    @Test
    public void withoutRole72TheOldPicturePickerIsUsed() throws Exception {
        chat.mineBean.status = "{\"role\":[\"79\",\"114\"]}";
        picker = openPicker("图片", 0);
        tap(picker, "产品图");
        tapIn(picker, "新品主图", R.id.lin_send);
        tap(picker, "发送(1/5)");
        JSONObject task = send(picker);
        assertEquals(9, task.getInt("taskType"));
        assertEquals(IMG + "p101.jpg", task.getString("taskContent"));
    }

    @Test
    public void groupChatsOfferKnowledgeButNoCardSharing() {
        openChat("客户群", "g1@chatroom—op001");
        GridView grid = grid();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            entries.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_function)).getText().toString());
        assertTrue(entries.containsAll(Arrays.asList("文本", "图片", "视频", "链接", "名片", "文件", "小程序")));
        assertFalse(entries.contains("分享"));
    }
}
