package com.dordevo.wechatc.utils.app;

/**
 * Result of AppUtils.isAppRunningState.
 */
public enum AppRunningState {
    /**
     * application running in foreground
     */
    FOREGROUND,
    /**
     * application running in background
     */
    BACKGROUND,
    /**
     * application inexistence
     */
    INEXISTENCE

}
