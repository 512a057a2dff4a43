package com.dordevo.wechatc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dordevo.mediaselector.media.PictureSelectorActivity;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.utils.image.qiniu.QiNiuUploadUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import io.rong.imlib.RongIMClient;
import standin.portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An upload whose token the portal does not give reaches the chat's failure handling. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Test
    public void pictureWhoseUploadTokenIsRefusedIsMarkedFailedAndNotSent() throws Exception {
        AppTestSupport.loginBehindLicence();
        PortalServer portal = AppTestSupport.portal();
        QiNiuUploadUtils.URL_QINIU_TOKEN = portal.baseUrl() + "LoginToken/gone";   // answers 404
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("name", "张三").putExtra("fullId", "f1\u2014op001");
        ChatActivity chat = AppTestSupport.start(ChatActivity.class, open);
        until(() -> chat.friendDetail != null && !chat.loadingLayout.isLoading());
        File photo = new File(chat.getExternalCacheDir(), "photo.png");
        Files.copy(new File("stubs/portal/data/files/c1_img1").toPath(), photo.toPath());

        chat.findViewById(R.id.iv_chat_more).performClick();
        until(() -> ((GridView) chat.findViewById(R.id.gv_chat_function)).getAdapter() != null);
        GridView functions = chat.findViewById(R.id.gv_chat_function);
        for (int i = 0; i < functions.getAdapter().getCount(); i++) {
            View item = functions.getAdapter().getView(i, null, functions);
            if ("图片".equals(((TextView) item.findViewById(R.id.tv_function)).getText().toString())) {
                functions.performItemClick(item, i, 0);
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        // The app's picker asks the system picker, which answers with the photo.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        until(picker::isFinishing);
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        until(() -> chat.chatBaseAdapter.getCount() > 0
                && photo.getPath().equals(chat.chatBaseAdapter.list.get(chat.chatBaseAdapter.getCount() - 1).mediaLocalPath));
        MsgBean bubble = chat.chatBaseAdapter.list.get(chat.chatBaseAdapter.getCount() - 1);
        until(() -> bubble.sendStatus == 3);   // failed
        assertFalse(portal.requests("LoginToken/gone").isEmpty());
        assertTrue(portal.requests("").isEmpty());                  // nothing went to the file store
        assertTrue(RongIMClient.getSentMessages().isEmpty());      // no task to the phone
        View row = chat.chatBaseAdapter.getView(chat.chatBaseAdapter.getCount() - 1, null, chat.lv_chat);
        row.findViewById(R.id.iv_chat_send_state).performClick();
        assertEquals(bubble.failedCause, AppTestSupport.lastToast());
        assertFalse(bubble.failedCause.isEmpty());
    }

    @Test
    public void thePickerRefusesTheAppsPrivateFilesAndAnswersFromTheScreenThatReplacedIt() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PictureSelectorActivity.class);
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.png");
        Files.copy(new File("stubs/portal/data/files/c1_img1").toPath(), own.toPath());
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, open).setup().get();
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(own)));
        until(picker::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertEquals("1个文件读取失败", AppTestSupport.lastToast());

        // Turned while the picked photo is taken in: the screen that replaced it gives the answer.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "photo.png");
        Files.copy(new File("stubs/portal/data/files/c1_img1").toPath(), photo.toPath());
        ActivityController<PictureSelectorActivity> turned = Robolectric.buildActivity(PictureSelectorActivity.class, open).setup();
        system = shadowOf(turned.get()).getNextStartedActivityForResult();
        shadowOf(turned.get()).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        turned.recreate();
        until(turned.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(turned.get()).getResultCode());
    }

    /** Runs the main looper, with its clock, until the condition holds. */
    private static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
