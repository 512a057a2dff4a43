package com.dordevo.wechatc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dordevo.mediaselector.media.PictureSelectorActivity;
import com.dordevo.wechatc.utils.image.qiniu.QiNiuUploadUtils;
import com.dordevo.wechatc.views.chat.massfriend.FriendDetailActivity;
import com.dordevo.wechatc.views.chat.massfriend.MassFriendActivity;
import com.dordevo.wechatc.views.chat.massfriend.MassFriendContentActivity;
import com.dordevo.wechatc.views.chat.massfriend.MassFriendRecordActivity;
import com.dordevo.wechatc.views.home.HomeActivity;
import com.dordevo.wechatc.views.home.mine.masscircle.MassCircleContentActivity;
import com.dordevo.wechatc.views.home.mine.masscircle.MassCircleRecordActivity;
import com.dordevo.wechatc.views.home.mine.masscircle.MassCircleSendObjectActivity;
import com.dordevo.wechatc.views.home.mine.masscircle.circlelocation.CircleLocationSeletActivity;
import com.dordevo.wechatc.views.home.mine.masscircle.detail.MassCircleRecordDetailActivity;
import com.dordevo.wechatc.views.home.mine.masscircle.detail.MassCircleRecordFriendDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import standin.portal.PortalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Post moments to many accounts, manage the mass-circle records, mass messages to friends. */
@RunWith(RobolectricTestRunner.class)
public class MassCircleTest {

    private PortalServer portal;

    @Before
    public void setUp() {
        AppTestSupport.loginBehindLicence();
        portal = AppTestSupport.portal();
    }

    /** Starts the activity that the screen asked for with startActivityForResult. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        return AppTestSupport.start(cls, next.intent);
    }

    /** The list row (a child of a RecyclerView) that shows the text, once it is there. */
    private static View row(Activity activity, String text) {
        AppTestSupport.waitFor(() -> AppTestSupport.viewWithText(activity.getWindow().getDecorView(), text) != null);
        View v = AppTestSupport.viewWithText(activity.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Hands the result of a finished screen back to the screen that started it, as Android does. */
    private static void giveBack(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Picks the files in the gallery that the picker opened, as a person does, and returns its result. */
    private static void pick(Activity screen, File... files) {
        Activity picker = follow(screen, PictureSelectorActivity.class);
        ShadowActivity.IntentForResult toGallery = shadowOf(picker).getNextStartedActivityForResult();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        shadowOf(picker).receiveResult(toGallery.intent, Activity.RESULT_OK, chosen);
        AppTestSupport.waitFor(picker::isFinishing);
        giveBack(picker, screen);
    }

    private static File picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        Files.write(f.toPath(), name.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void aNewMassCircleWithTextAndTwoPicturesIsSentForTwoMachines() throws Exception {
        Activity records = AppTestSupport.fromMine(R.id.view_mass_circle, MassCircleRecordActivity.class);
        records.findViewById(R.id.new_mass_circle_view).performClick();
        Activity content = follow(records, MassCircleContentActivity.class);
        ((EditText) content.findViewById(R.id.et_title)).setText("春季上新");
        ((EditText) content.findViewById(R.id.et_content)).setText("新款到店");
        content.findViewById(R.id.iv_image).performClick();
        File one = picture("spring1.jpg");
        File two = picture("spring2.jpg");
        pick(content, one, two);
        RecyclerView pictures = content.findViewById(R.id.rv_content);
        AppTestSupport.waitFor(() -> pictures.getAdapter().getItemCount() == 3);
        content.findViewById(R.id.location_layout).performClick();
        Activity location = follow(content, CircleLocationSeletActivity.class);
        location.findViewById(R.id.custom_location_layout).performClick();
        Dialog place = ShadowDialog.getLatestDialog();
        ((EditText) place.findViewById(R.id.et_custom_location)).setText("人民广场");
        place.findViewById(R.id.btn_ensure).performClick();
        location.findViewById(R.id.tv_complete).performClick();
        giveBack(location, content);
        assertEquals("人民广场", ((TextView) content.findViewById(R.id.tv_location)).getText().toString());

        content.findViewById(R.id.tv_next_single).performClick();
        Activity objects = follow(content, MassCircleSendObjectActivity.class);
        row(objects, "客服一号").performClick();
        row(objects, "客服二号").performClick();
        objects.findViewById(R.id.tv_next).performClick();
        AppTestSupport.waitFor(objects::isFinishing);
        assertEquals("发送朋友圈任务提交成功！", AppTestSupport.lastToast());
        // Both screens close and the record list reloads.
        giveBack(objects, content);
        int asked = portal.requests("api/Friends/getsendfriend").size();
        giveBack(content, records);
        AppTestSupport.waitFor(() -> portal.requests("api/Friends/getsendfriend").size() > asked);

        JSONObject task = new JSONObject(portal.requests("api/Friends/sendfriend").get(0).body);
        assertEquals("春季上新", task.getString("ad_coshow_title"));
        assertEquals("新款到店", task.getString("ad_coshow_txt"));
        assertEquals(0, task.getInt("ad_coshow_send"));
        assertEquals("人民广场", task.getString("ad_send_location"));
        assertEquals("[\"op001\",\"op002\"]", task.getJSONArray("ad_coshow_wecaht").toString());
        JSONArray images = task.getJSONArray("ad_coshow_img");
        assertEquals(2, images.length());
        assertEquals(2, task.getInt("imgnum"));
        String key = images.getString(1).substring(QiNiuUploadUtils.URL_QINIU_DOMAIN.length());
        assertArrayEquals(Files.readAllBytes(two.toPath()), portal.storedFile(key));
    }

    @Test
    public void picturesKeepTheirAddCellWhenTheSendScreenIsLeft() throws Exception {
        Activity content = AppTestSupport.start(MassCircleContentActivity.class, new Intent());
        ((EditText) content.findViewById(R.id.et_title)).setText("春季上新");
        content.findViewById(R.id.iv_image).performClick();
        pick(content, picture("spring1.jpg"), picture("spring2.jpg"));
        RecyclerView pictures = content.findViewById(R.id.rv_content);
        AppTestSupport.waitFor(() -> pictures.getAdapter().getItemCount() == 3);
        content.findViewById(R.id.tv_next_single).performClick();
        Activity objects = follow(content, MassCircleSendObjectActivity.class);
        objects.finish();                                              // back, nothing sent
        giveBack(objects, content);
        AppTestSupport.settle(100);
        assertEquals(3, pictures.getAdapter().getItemCount());         // two pictures and the add cell
    }

    @Test
    public void missingTitleTimeOrMachineIsRefused() {
        Activity content = AppTestSupport.start(MassCircleContentActivity.class, new Intent());
        content.findViewById(R.id.tv_next_single).performClick();
        assertEquals("请输入发送朋友圈主题！", AppTestSupport.lastToast());
        content.findViewById(R.id.rb_send_type_timing).performClick();
        content.findViewById(R.id.tv_next).performClick();
        assertEquals("请选择执行时间！", AppTestSupport.lastToast());
        assertNull(shadowOf(content).getNextStartedActivityForResult());

        content.findViewById(R.id.rb_send_type_immediately).performClick();
        ((EditText) content.findViewById(R.id.et_title)).setText("春季上新");
        content.findViewById(R.id.tv_next_single).performClick();
        Activity objects = follow(content, MassCircleSendObjectActivity.class);
        row(objects, "客服一号");
        objects.findViewById(R.id.tv_next).performClick();
        assertEquals("请选择需要发送朋友圈的机号!", AppTestSupport.lastToast());
        AppTestSupport.settle(200);
        assertTrue(portal.requests("api/Friends/sendfriend").isEmpty());
    }

    @Test
    public void aRecordIsDeletedAndOthersShowHowEachMachineOrFriendFared() {
        Activity records = AppTestSupport.fromMine(R.id.view_mass_circle, MassCircleRecordActivity.class);
        View draft = row(records, "新品预告");
        assertEquals("草稿箱", text(draft, R.id.tv_send_state));
        draft.findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(records).contains("新品预告"));
        assertEquals("删除成功", AppTestSupport.lastToast());
        assertEquals("502", portal.requests("api/Friends/delfriend").get(0).form.get("ad_coshow_id"));

        row(records, "周末促销").performClick();
        Activity detail = AppTestSupport.opened(MassCircleRecordDetailActivity.class);
        row(detail, "客服二号");
        assertTrue(AppTestSupport.visibleTexts(detail).containsAll(Arrays.asList("机号详情", "发送成功", "含失败", "手机离线")));
        assertEquals("501", portal.requests("api/Friends/getstaffclient").get(0).param("ad_coshow_id"));

        row(records, "会员专享").performClick();
        Activity friends = AppTestSupport.opened(MassCircleRecordFriendDetailActivity.class);
        row(friends, "张三");
        assertTrue(AppTestSupport.visibleTexts(friends).contains("发送成功"));
    }

    @Test
    public void aPartlyFailedRecordIsResentAndTheSearchAsksByTitle() throws Exception {
        Activity records = AppTestSupport.fromMine(R.id.view_mass_circle, MassCircleRecordActivity.class);
        View failed = row(records, "周末促销");
        assertEquals("含失败", text(failed, R.id.tv_send_state));
        failed.findViewById(R.id.tv_resend).performClick();
        AppTestSupport.waitFor(() -> "重发成功".equals(AppTestSupport.lastToast()));
        JSONObject resend = new JSONObject(portal.requests("api/Friends/appresend").get(0).body);
        assertEquals("501", resend.getString("ad_coshow_id"));
        assertEquals(0, resend.getInt("ad_coshow_choose"));
        View again = row(records, "周末促销");
        assertEquals("提交到手机", text(again, R.id.tv_send_state));
        assertEquals(View.GONE, again.findViewById(R.id.tv_resend).getVisibility());

        int asked = portal.requests("api/Friends/getsendfriend").size();
        ((EditText) records.findViewById(R.id.et_search)).setText("促销");
        AppTestSupport.waitFor(() -> portal.requests("api/Friends/getsendfriend").size() > asked);
        JSONObject search = new JSONObject(portal.requests("api/Friends/getsendfriend").get(asked).body);
        assertEquals("促销", search.getString("ad_coshow_title"));
    }

    /** The new-message screens up to the content of a message for 张三 and 李四. */
    private Activity writeToBothFriends(Activity records) {
        records.findViewById(R.id.new_mass_view).performClick();
        Activity mass = follow(records, MassFriendActivity.class);
        row(mass, "张三").performClick();
        row(mass, "李四").performClick();
        mass.findViewById(R.id.tv_next).performClick();
        return follow(mass, MassFriendContentActivity.class);
    }

    @Test
    public void aMassMessageIsSentToTheChosenFriends() throws Exception {
        Activity records = AppTestSupport.fromMine(R.id.view_mass_manager, MassFriendRecordActivity.class);
        row(records, "节前问候").performClick();
        Activity recipients = AppTestSupport.opened(FriendDetailActivity.class);
        row(recipients, "张三");

        Activity content = writeToBothFriends(records);
        ((EditText) content.findViewById(R.id.et_title)).setText("中秋问候");
        ((EditText) content.findViewById(R.id.et_text_content)).setText("中秋快乐");
        content.findViewById(R.id.text_layout).performClick();
        content.findViewById(R.id.image_layout).performClick();
        content.findViewById(R.id.video_layout).performClick();
        content.findViewById(R.id.tv_send).performClick();
        AppTestSupport.waitFor(content::isFinishing);
        assertEquals("群发好友任务提交成功！", AppTestSupport.lastToast());

        JSONObject task = new JSONObject(portal.requests("api/mass/SendAddMes").get(0).body);
        assertEquals("中秋问候", task.getString("ad_mass_theme"));
        assertEquals("中秋快乐", task.getString("ad_mass_content"));
        assertEquals(0, task.getInt("ad_mass_type"));
        assertEquals("[0,1,2]", task.getString("ad_type_send_order"));
        JSONArray friends = task.getJSONArray("ad_friend_json");
        assertEquals(2, friends.length());
        assertEquals("wxid_c1", friends.getJSONObject(0).getString("ad_friend_wenober"));
        assertEquals("wxid_c2", friends.getJSONObject(1).getString("ad_friend_wenober"));
    }

    @Test
    public void noFriendNoThemeOrNoContentIsRefused() {
        Activity records = AppTestSupport.fromMine(R.id.view_mass_manager, MassFriendRecordActivity.class);
        records.findViewById(R.id.new_mass_view).performClick();
        Activity mass = follow(records, MassFriendActivity.class);
        row(mass, "张三");
        mass.findViewById(R.id.tv_next).performClick();
        assertEquals("请选择需要发送的好友！", AppTestSupport.lastToast());

        Activity content = writeToBothFriends(records);
        content.findViewById(R.id.tv_send).performClick();
        assertEquals("请填写群发主题！", AppTestSupport.lastToast());
        ((EditText) content.findViewById(R.id.et_title)).setText("中秋问候");
        content.findViewById(R.id.tv_send).performClick();
        assertEquals("群发内容、图片和视频至少填选一项！", AppTestSupport.lastToast());
        AppTestSupport.settle(200);
        assertTrue(portal.requests("api/mass/SendAddMes").isEmpty());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
