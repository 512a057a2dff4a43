package com.dordevo.wechatc;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * The app as tests and the start run it: Bugly's own switch is off, so the real SDK sends no crash
 * or upgrade reports to its hosts (no run reaches a host outside 127.0.0.1).
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        CrashReport.enableBugly(false);
        super.onCreate();
    }
}
