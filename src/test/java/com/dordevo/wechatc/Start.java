package com.dordevo.wechatc;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dordevo.wechatc.views.home.launch.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: `mvn -B -q test -Dtest=Start` prints the screen that launching reaches; with
 * -Daccount=… -Dpassword=… it types them into the login screen, taps login and prints again.
 * The portal stand-in runs in this JVM; no licence is passed here.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        AppTestSupport.portal();
        Activity screen = AppTestSupport.start(LaunchActivity.class, null);
        Activity next = AppTestSupport.followStarted();
        if (next != null) screen = next;
        AppTestSupport.settle(500);
        print(screen);
        String account = System.getProperty("account");
        if (account == null) return;
        ((TextView) screen.findViewById(R.id.tv_name)).setText(account);
        ((EditText) screen.findViewById(R.id.tv_pw)).setText(System.getProperty("password", ""));
        screen.findViewById(R.id.bt_login).performClick();
        AppTestSupport.settle(3000);
        next = AppTestSupport.followStarted();
        if (next != null) screen = next;
        print(screen);
    }

    private static void print(Activity screen) {
        System.out.println("== screen: " + screen.getClass().getName());
        for (String t : AppTestSupport.visibleTexts(screen)) System.out.println("   " + t);
        System.out.println("== last toast: " + AppTestSupport.lastToast());
    }
}
