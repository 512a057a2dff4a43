package com.dordevo.wechatc.utils.audio.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs each Runnable later on the main thread.
 */
public class UIThread implements ThreadAction {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
