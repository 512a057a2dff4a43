package com.dordevo.wechatc;

import com.dordevo.wechatc.service.UnCeHandler;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * The app as tests and the start run it: Bugly's own switch is off, so the real SDK sends no crash
 * or upgrade reports to its hosts, and a thread that dies does what it does on a plain JVM (its stack
 * is printed) instead of ending the test process through the crash handlers.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        CrashReport.enableBugly(false);
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                e.printStackTrace();
            });
        }
        // The app's crash logger hands on to the handler it finds when first made: made here, that is
        // the printer above, not the crash handler that Bugly.init installs (which ends the process).
        UnCeHandler.getInstance(this);
        super.onCreate();
    }
}
