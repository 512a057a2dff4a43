package com.dordevo.wechatc.utils.app;

import android.util.Log;

/**
 * Logcat helpers. The parts of a message are joined with spaces. e and i log under the default
 * tag; et takes the tag first.
 */
public class LogUtils {

    /**
     * Set to false to silence all output.
     */
    public static boolean isDebug = true;

    private static final String TAG = "wechatc";
    /**
     * Logcat cuts a line at about 4 KB, so longer messages are written in pieces.
     */
    private static final int MAX_LENGTH = 3000;

    public static void e(Object... msgs) {
        print(Log.ERROR, TAG, msgs);
    }

    public static void i(Object... msgs) {
        print(Log.INFO, TAG, msgs);
    }

    public static void et(String tag, Object... msgs) {
        print(Log.ERROR, tag, msgs);
    }

    private static void print(int priority, String tag, Object... msgs) {
        if (!isDebug) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (msgs != null) {
            for (int i = 0; i < msgs.length; i++) {
                if (i > 0) {
                    builder.append(' ');
                }
                builder.append(msgs[i]);
            }
        }
        String message = builder.toString();
        if (tag == null) {
            tag = TAG;
        }
        if (message.isEmpty()) {
            Log.println(priority, tag, "");
            return;
        }
        for (int start = 0; start < message.length(); start += MAX_LENGTH) {
            Log.println(priority, tag, message.substring(start, Math.min(message.length(), start + MAX_LENGTH)));
        }
    }
}
