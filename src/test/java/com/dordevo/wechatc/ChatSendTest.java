package com.dordevo.wechatc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordevo.mediaselector.media.PictureSelectorActivity;
import com.dordevo.wechatc.activity.ImageHistoryActivity;
import com.dordevo.wechatc.activity.LocationActivity;
import com.dordevo.wechatc.activity.MapActivity;

import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.utils.EmoticonUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.widget.audiorecord.AudioRecordButton;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import com.tencent.map.geolocation.TencentLocationManager;

import io.rong.imlib.RongIMClient;
import standin.portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending from the chat with 张三 (and the fan 王五) to the RongCloud and portal stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendTest {

    private static final String ZHANG = "f1—op001";
    private PortalServer portal;

    @Before
    public void setUp() {
        AppTestSupport.loginBehindLicence();
        portal = AppTestSupport.portal();
    }

    @Test
    public void typedTextGoesToThePhoneAsTextTaskAndShowsAsBubble() {
        ChatActivity chat = open(ZHANG, "张三", 0);
        chat.et_chat.setText("  明天发货 ");
        chat.findViewById(R.id.tv_chat_send).performClick();
        until(() -> RongIMClient.getSentMessages().size() == 1);

        JsonObject task = lastTask();
        assertEquals(0, task.get("taskType").getAsInt());
        assertEquals("明天发货", task.get("taskContent").getAsString());
        assertEquals(ZHANG, task.get("friendId").getAsString());
        assertEquals("op001", RongIMClient.getSentMessages().get(0).targetId);
        assertEquals("wxid_c1", portal.requests("api/connectionlist/getlaststaff").get(0).param("ad_friend_wenober"));
        assertEquals("", chat.et_chat.getText().toString());
        until(() -> AppTestSupport.visibleTexts(chat).contains("明天发货"));
    }

    @Test
    public void blankOrTooLongTextIsNotSent() {
        ChatActivity chat = open(ZHANG, "张三", 0);
        chat.et_chat.setText("   ");
        chat.findViewById(R.id.tv_chat_send).performClick();
        assertEquals("不能发送空白内容", AppTestSupport.lastToast());

        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 2001; i++) longText.append('字');
        chat.et_chat.setText(longText);
        chat.findViewById(R.id.tv_chat_send).performClick();
        until(() -> "输入文本过长，发送失败".equals(AppTestSupport.lastToast()));
        settle(1000);
        assertTrue(RongIMClient.getSentMessages().isEmpty());
    }

    @Test
    public void emojiFromThePanelIsSentAsItsCode() {
        ChatActivity chat = open(ZHANG, "张三", 0);
        chat.findViewById(R.id.iv_chat_emoji).performClick();
        settle(200);
        GridView qq = findGrid(chat, R.id.gv_emoji);
        qq.performItemClick(null, 0, 0);
        String code = EmoticonUtils.sQqEmoticonList.get(0);
        assertEquals(code, chat.et_chat.getText().toString());
        chat.findViewById(R.id.tv_chat_send).performClick();
        until(() -> RongIMClient.getSentMessages().size() == 1);
        assertEquals(code, lastTask().get("taskContent").getAsString());
    }

    @Test
    public void textToAFanGoesToTheMessageServiceAndIsSaved() {
        String messageService = Urls.fansSendMsg;
        Urls.fansSendMsg = portal.apiUrl() + "v1/WxMessage/Send";   // the portal stand-in takes this host's part too
        try {
            ChatActivity chat = open("101", "王五", 1);
            chat.et_chat.setText("欢迎关注");
            chat.findViewById(R.id.tv_chat_send).performClick();
            until(() -> portal.requests("api/GetWeiChart/SenadMes").size() == 1);

            PortalServer.RecordedRequest sent = portal.requests("api/v1/WxMessage/Send").get(0);
            assertEquals("欢迎关注", sent.jsonField("Text"));
            assertEquals("oFan101", sent.jsonField("ToUserName"));
            assertEquals("欢迎关注", portal.requests("api/GetWeiChart/SenadMes").get(0).jsonField("Content"));
            assertTrue(RongIMClient.getSentMessages().isEmpty());
        } finally {
            Urls.fansSendMsg = messageService;
        }
    }

    @Test
    public void customerBoundToAnotherStaffIsAskedAboutNotSent() {
        ChatActivity chat = open("f1—op002", "张三", 0);
        chat.et_chat.setText("你好");
        chat.findViewById(R.id.tv_chat_send).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogTexts().contains("该会话当前绑定:S002,是否修改绑定为本账号？"));
        settle(1000);
        assertTrue(RongIMClient.getSentMessages().isEmpty());
    }

    @Test
    public void heldVoiceIsRecordedUploadedAndSentAsAudioTask() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The microphone: 8 kHz, 16 bit, mono, delivered as fast as it is spoken.
                try {
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++) data[offset + i] = (byte) (i * 7);
                return size;
            }
        });
        ChatActivity chat = open(ZHANG, "张三", 0);
        chat.findViewById(R.id.audio_toggle_view).performClick();
        AudioRecordButton button = chat.findViewById(R.id.audio_record_view);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performLongClick();
        Thread.sleep(1700);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        until(() -> RongIMClient.getSentMessages().size() == 1);

        JsonObject task = lastTask();
        assertEquals(60, task.get("taskType").getAsInt());
        String url = task.get("taskContent").getAsString();
        String key = url.substring(portal.baseUrl().length());
        long recorded = Long.parseLong(task.get("expand1").getAsString());
        byte[] wav = portal.storedFile(key);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // Within one read of the microphone (the app pulls a fraction of a second at a time).
        assertEquals(recorded, (wav.length - 44) * 1000L / 16000, 750);
        Cursor row = chat.openOrCreateDatabase("config.db", 0, null)
                .rawQuery("select duration from voice where voicePath = ?", new String[]{key});
        assertTrue(row.moveToFirst());
        assertEquals(recorded, row.getLong(0));
        row.close();
        assertEquals(5, chat.chatBaseAdapter.getItemViewType(chat.chatBaseAdapter.getCount() - 1));
    }

    @Test
    public void galleryPictureIsUploadedRecordedAndSentAsImageTask() throws Exception {
        ChatActivity chat = open(ZHANG, "张三", 0);
        File photo = new File(chat.getExternalCacheDir(), "photo.png");
        Files.copy(new File("stubs/portal/data/files/c1_img1").toPath(), photo.toPath());
        tapFunction(chat, "图片");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        pickThroughSystemPicker(chat, photo);
        until(() -> RongIMClient.getSentMessages().size() == 1);

        PortalServer.RecordedRequest history = portal.requests("api/GetWeiChart/AddSendImg").get(0);
        String key = history.param("addsendimg_name");
        assertEquals(ZHANG, history.param("friend_id"));
        assertTrue(portal.storedFile(key).length > 0);
        JsonObject task = lastTask();
        assertEquals(9, task.get("taskType").getAsInt());
        assertEquals(portal.baseUrl() + key, task.get("taskContent").getAsString());
        MsgBean bubble = chat.chatBaseAdapter.list.get(chat.chatBaseAdapter.getCount() - 1);
        assertEquals(photo.getPath(), bubble.mediaLocalPath);
        assertEquals(3, chat.chatBaseAdapter.getItemViewType(chat.chatBaseAdapter.getCount() - 1));
        until(() -> bubble.sendStatus == 2);   // the send task reports back: no longer pending
    }

    @Test
    public void pictureFromTheSentHistoryIsSentAgainWithoutUpload() {
        ChatActivity chat = open(ZHANG, "张三", 0);
        tapFunction(chat, "图片");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_image_history).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        ImageHistoryActivity history = Robolectric.buildActivity(ImageHistoryActivity.class, pick.intent).setup().get();
        List<View> lists = new java.util.ArrayList<>();
        until(() -> {
            lists.clear();
            collect(history.getWindow().getDecorView(), R.id.lv_picture, lists);
            return !lists.isEmpty() && ((ListView) lists.get(0)).getAdapter() != null;
        });
        ListView pictures = (ListView) lists.get(0);
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.lin_send).performClick();
        history.findViewById(R.id.bt_image_history_send).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(history::isFinishing);
        shadowOf(chat).receiveResult(pick.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        until(() -> RongIMClient.getSentMessages().size() == 1);

        assertEquals("c1_img1", portal.requests("api/GetWeiChart/AddSendImg").get(0).param("addsendimg_name"));
        assertTrue(portal.requests("").isEmpty());   // nothing uploaded again
        JsonObject task = lastTask();
        assertEquals(9, task.get("taskType").getAsInt());
        assertTrue(task.get("taskContent").getAsString().endsWith("/c1_img1"));
    }

    @Test
    public void pickedVideoIsUploadedWithItsThumbnailAndSentAsVideoTask() throws Exception {
        ChatActivity chat = open(ZHANG, "张三", 0);
        File video = new File(chat.getExternalCacheDir(), "clip.mp4");
        Files.write(video.toPath(), "stand-in video bytes".getBytes("UTF-8"));
        // The device's decoder gives the clip's first frame (Robolectric keys getFrameAtTime() at 1 µs).
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        tapFunction(chat, "视频");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_video).performClick();
        pickThroughSystemPicker(chat, video);
        until(() -> RongIMClient.getSentMessages().size() == 1);

        JsonObject task = lastTask();
        assertEquals(26, task.get("taskType").getAsInt());
        String key = task.get("taskContent").getAsString().substring(portal.baseUrl().length());
        assertEquals("stand-in video bytes", new String(portal.storedFile(key), "UTF-8"));
        assertNotNull(portal.storedFile(key.replace("_video", "")));
        assertEquals(13, chat.chatBaseAdapter.getItemViewType(chat.chatBaseAdapter.getCount() - 1));
    }

    @Test
    public void chosenFileIsUploadedAndSentAsFileTask() throws Exception {
        ChatActivity chat = open(ZHANG, "张三", 0);
        File doc = new File(Environment.getExternalStorageDirectory(), "合同.txt");
        Files.write(doc.toPath(), "stand-in contract".getBytes("UTF-8"));
        tapFunction(chat, "文件");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_file).performClick();
        Activity selector = AppTestSupport.followStarted();
        ListView files = selector.findViewById(R.id.fsel_list);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (doc.equals(files.getAdapter().getItem(i))) files.performItemClick(null, i, i);
        }
        selector.findViewById(R.id.fsel_tv_confirm).performClick();
        until(() -> RongIMClient.getSentMessages().size() == 1);

        JsonObject task = lastTask();
        assertEquals(22, task.get("taskType").getAsInt());
        assertEquals("合同.txt", task.get("taskContent").getAsString());
        String key = task.get("expand1").getAsString().substring(portal.baseUrl().length());
        assertEquals("stand-in contract", new String(portal.storedFile(key), "UTF-8"));
        assertTrue(lastBubbleTexts(chat).contains("合同.txt"));
    }

    @Test
    public void currentPositionIsGeocodedAndSentAsLocationTask() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatActivity chat = open(ZHANG, "张三", 0);
        tapFunction(chat, "位置");
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, pick.intent).setup().get();
        until(() -> ((TextView) location.findViewById(R.id.tv_loc_current)).length() > 0);
        location.findViewById(R.id.lin_loc_current).performClick();
        ShadowActivity.IntentForResult mapPick = shadowOf(location).getNextStartedActivityForResult();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, mapPick.intent).setup().get();
        map.findViewById(R.id.bt_map_send).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The geocoder's address for the device's position.
        String address = String.format(Locale.US, "%.6f,%.6f", (float) TencentLocationManager.latitude,
                (float) TencentLocationManager.longitude);
        assertTrue(dialogTexts().contains(address));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(map::isFinishing);
        shadowOf(location).receiveResult(mapPick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        shadowOf(chat).receiveResult(pick.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        until(() -> RongIMClient.getSentMessages().size() == 1);

        JsonObject task = lastTask();
        assertEquals(10, task.get("taskType").getAsInt());
        assertTrue(task.get("taskContent").getAsString().startsWith(address + "|"));
        assertEquals(7, chat.chatBaseAdapter.getItemViewType(chat.chatBaseAdapter.getCount() - 1));
        assertTrue(lastBubbleTexts(chat).contains(address));
    }

    // ---- helpers

    /** Opens the chat as the contact and fan lists do, once its details have loaded. */
    static ChatActivity open(String fullId, String name, int friendType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("fullId", fullId);
        if (friendType != 0) intent.putExtra("key_friend_type", friendType);
        ChatActivity chat = AppTestSupport.start(ChatActivity.class, intent);
        until(() -> chat.friendDetail != null && !chat.loadingLayout.isLoading());
        return chat;
    }

    /** Opens the "+" panel and taps the function with that name. */
    private static void tapFunction(ChatActivity chat, String name) {
        chat.findViewById(R.id.iv_chat_more).performClick();
        until(() -> ((GridView) chat.findViewById(R.id.gv_chat_function)).getAdapter() != null);
        GridView grid = chat.findViewById(R.id.gv_chat_function);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) item.findViewById(R.id.tv_function)).getText().toString())) {
                grid.performItemClick(item, i, 0);
                return;
            }
        }
        throw new AssertionError("no function " + name);
    }

    /** The app's picker asks the system picker, which answers with the file; its result goes back to the chat. */
    private static void pickThroughSystemPicker(ChatActivity chat, File file) {
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        until(picker::isFinishing);
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static List<String> lastBubbleTexts(ChatActivity chat) {
        return bubbleTexts(chat, chat.chatBaseAdapter.getCount() - 1);
    }

    /** The texts of a row of the chat, as the list shows it. */
    static List<String> bubbleTexts(ChatActivity chat, int position) {
        List<android.view.View> views = new java.util.ArrayList<>();
        collect(chat.chatBaseAdapter.getView(position, null, chat.lv_chat), android.view.View.NO_ID - 1, views);
        List<String> texts = new java.util.ArrayList<>();
        for (android.view.View v : views) texts.add(((TextView) v).getText().toString());
        return texts;
    }

    static List<String> dialogTexts() {
        List<android.view.View> views = new java.util.ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.view.View.NO_ID - 1, views);
        List<String> texts = new java.util.ArrayList<>();
        for (android.view.View v : views) texts.add(((android.widget.TextView) v).getText().toString());
        return texts;
    }

    private static JsonObject lastTask() {
        List<RongIMClient.SentMessage> sent = RongIMClient.getSentMessages();
        JsonObject message = JsonParser.parseString(sent.get(sent.size() - 1).content).getAsJsonObject();
        return message.getAsJsonArray("taskList").get(0).getAsJsonObject();
    }

    /** The emoji page with the built-in emoticons (the recent page is empty on a first chat). */
    private static GridView findGrid(Activity activity, int id) {
        List<android.view.View> grids = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, grids);
        for (android.view.View g : grids) {
            if (((GridView) g).getAdapter().getCount() > 0) return (GridView) g;
        }
        throw new AssertionError("no emoji page");
    }

    /** Views with the id, or with id NO_ID - 1 every TextView. */
    static void collect(android.view.View v, int id, List<android.view.View> out) {
        if (v.getId() == id || (id == android.view.View.NO_ID - 1 && v instanceof android.widget.TextView)) out.add(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, out);
        }
    }

    /** Runs the main looper, with its clock, until the condition holds (network answers come on other threads). */
    static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() > end);
    }
}
