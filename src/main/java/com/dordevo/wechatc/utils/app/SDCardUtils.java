package com.dordevo.wechatc.utils.app;

import android.os.Environment;

import java.io.File;

/**
 * External storage space.
 */
public class SDCardUtils {

    /**
     * Free bytes on external storage that the app may use, or 0 when it is not mounted.
     */
    public static long getSDCardFreeSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        File dir = Environment.getExternalStorageDirectory();
        return dir == null ? 0 : dir.getUsableSpace();
    }
}
