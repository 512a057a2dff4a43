package com.dordevo.wechatc;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.IsLocalBean;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.service.AuthorizationNoticeService;
import com.dordevo.wechatc.views.chat.forwardfriend.service.TaskService;
import com.dordevo.wechatc.views.chat.massfriend.service.MassFriendService;
import com.dordevo.wechatc.views.common.message.SendMsgService;
import com.dordevo.wechatc.views.home.mine.masscircle.service.MassCircleService;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.utils.image.qiniu.QiNiuUploadUtils;
import com.qiniu.android.common.FixedZone;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the portal stand-in, points the app at it and drives screens the way Android would:
 * runs the main looper while network answers come in and starts the activities the app asks for.
 */
public final class AppTestSupport {

    public static final String ACCOUNT = "demo01";
    public static final String PASSWORD = "demo123";
    private static PortalServer portal;

    private AppTestSupport() {
    }

    /** The stand-in, started once per JVM; its recorded requests are cleared. */
    public static PortalServer portal() {
        if (portal == null) {
            portal = new PortalServer();
            try {
                portal.start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        portal.clear();
        Urls.PERMISSION_URL = portal.baseUrl();
        Urls.loginPermission = portal.baseUrl() + "v1/stafflocal/staffpermission";
        Urls.ROOT_URL = portal.apiUrl();
        Urls.LOCAL_URL = portal.apiUrl();
        Urls.isLocal = portal.apiUrl() + "LoginY3";
        QiNiuUploadUtils.URL_QINIU_TOKEN = portal.apiUrl() + "LoginToken/QiNiuGettoken";
        QiNiuUploadUtils.URL_QINIU_DOMAIN = portal.baseUrl();
        ImageLoaderUtils.INSTANCE.URL_QINIU_DOMAIN = portal.baseUrl();   // media files come from the stand-in's store
        ImageLoaderUtils.INSTANCE.URL_VOID_DOMAIN = portal.baseUrl();
        QiNiuUploadUtils.QINIU_ZONE = new FixedZone(new String[]{"127.0.0.1:" + portal.getPort()});
        com.qiniu.android.collect.Config.isUpload = false;   // no upload statistics to QiNiu's hosts
        freshProcess();
        return portal;
    }

    /**
     * As after a new start of the app: calls of an earlier test are cancelled, and no main-thread work,
     * no data singleton (with its lists), no RongCloud connection and no sent messages are left over.
     */
    public static void freshProcess() {
        for (okhttp3.OkHttpClient client : new okhttp3.OkHttpClient[]{NetUtils.client, httpUtilsClient()}) {
            if (client == null) continue;
            okhttp3.Dispatcher calls = client.dispatcher();
            long end = System.currentTimeMillis() + 3000;
            while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
            calls.cancelAll();
        }
        // answers of the earlier test that are still queued for the main thread are dropped with it
        ((org.robolectric.shadows.ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).reset();
        try {
            java.lang.reflect.Field instance = DatasSupport.class.getDeclaredField("dInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        io.rong.imlib.RongIMClient.clearSentMessages();
        io.rong.imlib.RongIMClient.getInstance().logout();
        io.rong.imlib.RongIMClient.setOnReceiveMessageListener(null);
    }

    /** The client of the app's second HTTP helper, HttpUtils (private there). */
    private static okhttp3.OkHttpClient httpUtilsClient() {
        try {
            java.lang.reflect.Field client = com.dordevo.wechatc.utils.http.HttpUtils.class.getDeclaredField("client");
            client.setAccessible(true);
            return (okhttp3.OkHttpClient) client.get(com.dordevo.wechatc.utils.http.HttpUtils.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, or fails after 10 s. Like settle, it does not
     * move the looper's clock: delayed posts need shadowOf(mainLooper).idleFor(..).
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper for a while, for work that has no visible end. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Leaves the state that a passed licence check leaves: the portal grants the permission and the
     * licence, the app's own login and mine-info steps run against the stand-in and store their keys.
     */
    public static void loginBehindLicence() {
        portal();
        IsLocalBean passed = GsonUtils.gson.fromJson("{\"succeed\":true,\"values\":{\"clientstate\":0,\"ad_is_local\":0,"
                + "\"ad_m_pc_maturity\":\"2099-12-31 00:00:00\"}}", IsLocalBean.class);
        SPUtils.putString("authorization_overdue_date", "authorization_overdue_date", GsonUtils.gson.toJson(passed));
        final boolean[] done = new boolean[1];
        final String[] failure = new String[1];
        ApiManager.login(ACCOUNT, PASSWORD, new ApiManager.RequestCallBack() {
            @Override
            public void onSucess() {
                LoginSupport.INSTANCE.getUserInfo(new LoginSupport.LoginCallback() {
                    @Override
                    public void loginSuccess() {
                        done[0] = true;
                    }

                    @Override
                    public void loginFailure(String errorMsg) {
                        failure[0] = errorMsg;
                        done[0] = true;
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                failure[0] = errorMsg;
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    private static android.app.Application servicesBoundFor;

    /** Lets bindService reach the app's services as on a device: each is created and hands out its binder. */
    @SuppressWarnings("unchecked")
    public static void bindableServices() {
        android.app.Application app = RuntimeEnvironment();
        if (servicesBoundFor == app) return;
        servicesBoundFor = app;
        Class<?>[] services = {AuthorizationNoticeService.class, SendMsgService.class, TaskService.class,
                MassCircleService.class, MassFriendService.class};
        for (Class<?> c : services) {
            Intent intent = new Intent(app, c);
            Service service = Robolectric.buildService((Class<? extends Service>) c, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), service.onBind(intent));
        }
    }

    /** The push service as the home screen starts it, connected to the RongCloud stand-in. */
    public static void pushServiceConnected() {
        Robolectric.buildService(com.dordevo.wechatc.service.MPushService.class).create().startCommand(0, 1);
        waitFor(AppTestSupport::rongConnected);
    }

    public static boolean rongConnected() {
        return io.rong.imlib.RongIMClient.getInstance().getCurrentConnectionStatus()
                == io.rong.imlib.RongIMClient.ConnectionStatus.CONNECTED;
    }

    /** Creates and shows an activity as Android does. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        bindableServices();
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** Starts the activity that the app asked for last (following startActivity), or null. */
    @SuppressWarnings("unchecked")
    public static Activity followStarted() {
        Intent next = null;
        Intent i;
        // Robolectric hands out the most recent start first; intents without a component (such as a
        // permission request) are no screens of the app.
        while ((i = shadowOf(RuntimeEnvironment()).getNextStartedActivity()) != null) {
            if (next == null && i.getComponent() != null) next = i;
        }
        if (next == null) return null;
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(cls, next);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the screen of that class that the app asked to open (other starts are passed over). */
    public static <T extends Activity> T opened(Class<T> cls) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return start(cls, i);
        }
        throw new AssertionError(cls.getSimpleName() + " was not opened");
    }

    /** Opens the Mine tab of the home screen, taps one of its entries and returns the screen it opens. */
    public static <T extends Activity> T fromMine(int entry, Class<T> screen) {
        com.dordevo.wechatc.views.home.HomeActivity home = start(com.dordevo.wechatc.views.home.HomeActivity.class, null);
        home.findViewById(entry).performClick();
        return opened(screen);
    }

    /** The first view below root that shows exactly this text, or null. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static android.app.Application RuntimeEnvironment() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** The texts a person sees on the screen, in order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0 && ((TextView) v).getTransformationMethod() instanceof PasswordTransformationMethod)
                out.add(t.toString().replaceAll(".", "•"));
            else if (t != null && t.length() > 0) out.add(t.toString());
            else if (((TextView) v).getHint() != null) out.add("[" + ((TextView) v).getHint() + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
