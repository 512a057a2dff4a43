package com.dordevo.wechatc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordevo.wechatc.activity.DetailsActivity;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.chat.forwardfriend.ForwardFriendActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.rong.imlib.RongIMClient;
import standin.portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Actions on chat messages (张三's history), forwarding and the customer's resource library. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageActionsTest {

    private PortalServer portal;
    private ChatActivity chat;

    @Before
    public void openChatWithZhangSan() {
        AppTestSupport.loginBehindLicence();
        portal = AppTestSupport.portal();
        ImageLoaderUtils.INSTANCE.URL_QINIU_DOMAIN = portal.baseUrl();   // media files come from the stand-in
        RongIMClient.clearSentMessages();
        // the device's media player knows every voice file (1.5 s long)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("name", "张三");
        intent.putExtra("fullId", "f1—op001");
        chat = AppTestSupport.start(ChatActivity.class, intent);
        AppTestSupport.waitFor(() -> chat.friendDetail != null && chat.chatBaseAdapter.getCount() >= 6);
    }

    /** Row position of the message whose (parsed) content is this. */
    private int row(String content) {
        for (int i = 0; i < chat.chatBaseAdapter.list.size(); i++) {
            if (content.equals(chat.chatBaseAdapter.list.get(i).ad_chatting_content)) return i;
        }
        throw new AssertionError("no message " + content);
    }

    /** The on-screen bubble of a row (the view carrying the row's position). */
    private View bubble(int position) {
        // delayed list refreshes run, and a layout pass takes in data changes (the list keeps to
        // its bottom on those) before the row is scrolled to
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView lv = chat.lv_chat;
        layout(lv);
        lv.setSelection(position + lv.getHeaderViewsCount());
        layout(lv);
        View found = find(lv, position);
        assertNotNull("row " + position + " not on screen", found);
        return found;
    }

    /** Lays a list out now (a view not laid out yet gets 480 x 800 px). */
    private static void layout(View v) {
        int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getLeft() + w, v.getTop() + h);
    }

    private static View find(View v, int position) {
        if ((v.getId() == R.id.tv_chat_left_text || v.getId() == R.id.tv_chat_right_text || v.getId() == R.id.lin_chat) && Integer.valueOf(position).equals(v.getTag())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), position);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Long-presses a row and returns its menu. */
    private View menu(int position) {
        bubble(position).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private JSONObject sent(int index) throws Exception {
        AppTestSupport.waitFor(() -> RongIMClient.getSentMessages().size() > index);
        return new JSONObject(RongIMClient.getSentMessages().get(index).content);
    }

    @Test
    public void recallSendsTheTypeEightCommandForARunningTask() throws Exception {
        ((EditText) chat.findViewById(R.id.et_chat)).setText("请稍等");
        chat.findViewById(R.id.tv_chat_send).performClick();
        String taskId = sent(0).getJSONArray("taskList").getJSONObject(0).getString("taskId");
        int position = row("请稍等");

        // the operating phone reports that it started the task
        AppTestSupport.pushServiceConnected();
        RongIMClient.deliver("{\"friendId\":\"f1—op001\",\"taskId\":\"" + taskId + "\",\"taskType\":0,\"taskTime\":60000}");
        AppTestSupport.settle(50);

        View recall = menu(position).findViewById(R.id.tv_chat_delete);
        assertEquals(View.VISIBLE, recall.getVisibility());
        recall.performClick();
        JSONObject command = sent(1);
        assertEquals(8, command.getInt("type"));
        assertEquals(taskId, command.getString("taskId"));
        assertEquals("op001", RongIMClient.getSentMessages().get(1).targetId);
    }

    @Test
    public void receivedTextCanBeCopiedAndCollectedButNotRecalled() throws Exception {
        int position = row("你好，我想了解一下产品");
        View menu = menu(position);
        assertEquals(View.GONE, menu.findViewById(R.id.tv_chat_delete).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tv_chat_save_customer_info).getVisibility());
        menu.findViewById(R.id.tv_chat_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好，我想了解一下产品", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("文本已复制", AppTestSupport.lastToast());

        menu(position).findViewById(R.id.tv_chat_collect).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText("咨询");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> "保存成功".equals(AppTestSupport.lastToast()));
        PortalServer.RecordedRequest saved = portal.requests("api/knowledge").get(0);
        assertEquals("2", saved.jsonField("ad_categories_id"));
        assertEquals("你好，我想了解一下产品", saved.jsonField("ad_knowledge_content"));
        assertEquals("咨询", saved.jsonField("ad_knowledge_title"));
    }

    @Test
    public void tappingMediaOpensTheirScreens() throws Exception {
        bubble(row("c1_img1")).performClick();
        Intent image = shadowOf(chat).getNextStartedActivity();
        assertEquals(portal.baseUrl() + "c1_img1", image.getStringExtra("path"));
        assertTrue(image.getBooleanExtra("canViewHdImage", false));

        bubble(row("c1file1.pdf")).performClick();
        Intent file = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("m5", file.getStringExtra("ad_sermsgid"));
        assertTrue(URLDecoder.decode(file.getStringExtra("fileInfo"), "UTF-8").contains("报价单.pdf"));

        bubble(row("MP[李四]")).performClick();
        ShadowActivity.IntentForResult card = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(10023, card.requestCode);
        assertEquals("李四", card.intent.getStringExtra("nickname"));

        // playing an unread voice tells the portal it has been read
        bubble(row("c1_voice1")).performClick();
        AppTestSupport.waitFor(() -> !portal.requests("api/GetWeiChart/updatechatting").isEmpty());
        assertEquals("m4", portal.requests("api/GetWeiChart/updatechatting").get(0).param("sermsgid"));
    }

    @Test
    public void forwardSendsOneTaskPerChosenFriend() throws Exception {
        menu(row("c1_img1")).findViewById(R.id.tv_chat_send_friend).performClick();
        AppTestSupport.waitFor(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(chat).getNextStartedActivityForResult().intent;
        ForwardFriendActivity forward = AppTestSupport.start(ForwardFriendActivity.class, next);
        ListView friends = forward.findViewById(R.id.lv_select_friend);
        AppTestSupport.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() >= 2);

        TextView ok = forward.findViewById(R.id.bt_select_ok);
        ok.performClick();                                   // multiple choice
        layout(friends);
        for (int i = 0; i < forward.getFriendBeans().size(); i++) {
            if (Arrays.asList("张三", "李四").contains(forward.getFriendBeans().get(i).username)) {
                friends.performItemClick(friends.getChildAt(i - friends.getFirstVisiblePosition()), i, 0);
            }
        }
        assertEquals("发送(2)", ok.getText().toString());
        ok.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_send).performClick();

        sent(1);
        Set<String> friendIds = new HashSet<>();
        for (RongIMClient.SentMessage m : RongIMClient.getSentMessages()) {
            assertEquals("op001", m.targetId);
            JSONObject task = new JSONObject(m.content).getJSONArray("taskList").getJSONObject(0);
            assertEquals(9, task.getInt("taskType"));
            assertEquals(portal.baseUrl() + "c1_img1_hd", task.getString("taskContent"));   // the original picture
            friendIds.add(task.getString("friendId"));
        }
        assertEquals(new HashSet<>(Arrays.asList("f1—op001", "f2—op001")), friendIds);
        AppTestSupport.waitFor(forward::isFinishing);
        assertEquals(2, RongIMClient.getSentMessages().size());
    }

    @Test
    public void forwardToAnotherStaffsCustomerSendsNothing() throws Exception {
        SPUtils.putString("wechatc_config", "mineStaffCode", "S009");      // 张三's last staff is S001
        int asked = portal.requests("api/connectionlist/getlaststaff").size();
        menu(row("c1_img1")).findViewById(R.id.tv_chat_send_friend).performClick();
        AppTestSupport.waitFor(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        ForwardFriendActivity forward = AppTestSupport.start(ForwardFriendActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent);
        ListView friends = forward.findViewById(R.id.lv_select_friend);
        AppTestSupport.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() >= 2);
        layout(friends);
        int i = 0;
        while (!"张三".equals(forward.getFriendBeans().get(i).username)) i++;
        friends.performItemClick(friends.getChildAt(i - friends.getFirstVisiblePosition()), i, 0);   // single choice
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.et_leave_word)).setText("在吗");
        confirm.findViewById(R.id.tv_send).performClick();
        AppTestSupport.waitFor(() -> portal.requests("api/connectionlist/getlaststaff").size() > asked);
        AppTestSupport.settle(500);
        assertTrue(RongIMClient.getSentMessages().isEmpty());             // not even the typed "在吗"
    }

    @Test
    public void aSavedPictureJoinsThePicturesSavedBefore() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File saved = new File(android.os.Environment.getExternalStorageDirectory(), "com.dordevo.wechatc/saveImage");
        assertTrue(saved.mkdirs() || saved.isDirectory());
        File before = new File(saved, "earlier.png");
        Files.write(before.toPath(), new byte[]{1});
        String url = portal.baseUrl() + "c1_img1";
        File copy = new File(saved, com.dordevo.wechatc.utils.Utils.getMD5(url) + ".png");   // the type read from its first bytes
        new com.dordevo.wechatc.views.chat.msgoperation.MediaResourceSaveDialog(chat).saveCicleMediaResource(url, true);
        try {
            AppTestSupport.waitFor(copy::isFile);
        } catch (RuntimeException galleryInsert) {
            // the copy is made; Robolectric's image decoder cannot read a file for the gallery insert that follows
        }
        assertTrue(before.exists());
        assertTrue(Arrays.equals(Files.readAllBytes(new File(portal.dataDir(), "files/c1_img1").toPath()), Files.readAllBytes(copy.toPath())));
    }

    /** Asks to save the picture to the customer's resources and answers the title dialog. */
    private AlertDialog savePictureWithTitle(String title) {
        menu(row("c1_img1")).findViewById(R.id.tv_chat_save_customer_info).performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog titleDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) titleDialog.findViewById(R.id.et)).setText(title);
        titleDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(50);   // the dialog hands the click over through its handler
        return titleDialog;
    }

    @Test
    public void pictureIsSavedToTheChosenResourceCategory() throws Exception {
        AlertDialog titleDialog = savePictureWithTitle("产品图");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet != titleDialog && sheet.isShowing());
        RecyclerView categories = sheet.findViewById(R.id.rv_content);
        AppTestSupport.waitFor(() -> categories.getAdapter().getItemCount() == 3);
        layout(categories);
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();    // 产品图片

        AppTestSupport.waitFor(() -> "保存成功!".equals(AppTestSupport.lastToast()));
        PortalServer.RecordedRequest saved = portal.requests("api/User_Info/UpdateUserData").get(0);
        assertEquals("wxid_c1", saved.jsonField("weChat"));
        assertEquals("0", saved.jsonField("from"));
        assertEquals("2", saved.jsonField("ad_client_id"));
        assertEquals("产品图", saved.jsonField("title"));
        // the original picture was uploaded to the file store under the address the portal keeps
        String url = saved.jsonField("uploadurl");
        assertTrue(url.startsWith(portal.baseUrl()));
        byte[] original = Files.readAllBytes(new File(portal.dataDir(), "files/c1_img1_hd").toPath());
        assertTrue(Arrays.equals(original, portal.storedFile(url.substring(portal.baseUrl().length()))));
    }

    @Test
    public void savingNeedsATitle() {
        AlertDialog titleDialog = savePictureWithTitle("");
        assertEquals("标题不能为空!", AppTestSupport.lastToast());
        assertSame(titleDialog, ShadowDialog.getLatestDialog());
        AppTestSupport.settle(300);
        assertTrue(portal.requests("api/User_Info/GetclienttypeList").isEmpty());
    }

    @Test
    public void resourceLibraryShowsSavedResourcesByCategory() {
        chat.findViewById(R.id.iv_chat_details).performClick();
        AppTestSupport.waitFor(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        Activity details = AppTestSupport.start(DetailsActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent);
        details.findViewById(R.id.bt).performClick();
        Activity library = AppTestSupport.followStarted();
        assertEquals("CustomerSaveResourceDetailActivity", library.getClass().getSimpleName());
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(library).contains("已经全部加载完成"));
        List<String> texts = AppTestSupport.visibleTexts(library);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("合同", "产品图片")));
        assertFalse(texts.contains("其他"));   // a category without resources is left out

        listRow(library, "合同").performClick();     // opens the category
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(library).contains("报价单"));
        assertFalse(AppTestSupport.visibleTexts(library).contains("产品图"));
    }

    /** The list row (RecyclerView child) that shows this text. */
    private static View listRow(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }
}
