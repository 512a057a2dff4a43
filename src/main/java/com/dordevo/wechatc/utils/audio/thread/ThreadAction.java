/*
 * Runs a Runnable on whatever thread or executor an implementation chooses.
 */
package com.dordevo.wechatc.utils.audio.thread;

public interface ThreadAction {
    void execute(Runnable runnable);
}
