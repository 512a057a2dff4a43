package com.dordevo.wechatc;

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
        super.onCreate();
    }
}
