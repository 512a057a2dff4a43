/*
 * Reads a text file from the app's assets on a background thread through ThreadUtils, then hands
 * the whole content, or the IOException, to a callback.
 */
package com.dordevo.wechatc.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * assets下json文件获取
 */

public class AssetFileUtils {

    /**
     * Both methods are called from inside the background runnable, not on the caller's thread, so
     * any UI work in them must be posted back.
     */
    public interface OnGetGsonFileCallback {
        void onSuccess(String json);

        void onFailure(Exception e);
    }

    /**
     * 子线程获取asset下gson文件
     */
    public static void getJson(final Context context, final String fileName, final OnGetGsonFileCallback callback) {

        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder stringBuilder = new StringBuilder();
                //获取assets资源管理器
                AssetManager assetManager = context.getAssets();
                //通过管理器打开文件并读取
                BufferedReader bf = null;
                try {
                    bf = new BufferedReader(new InputStreamReader(
                            assetManager.open(fileName), "utf-8"));
                    String line;
                    // Lines are appended without their line breaks, so "a\nb" arrives as "ab";
                    // JSON stays valid, but text whose line breaks matter is changed.
                    while ((line = bf.readLine()) != null) {
                        stringBuilder.append(line);
                    }

                    if (null != callback) {
                        callback.onSuccess(stringBuilder.toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (null != callback) {
                        callback.onFailure(e);
                    }
                } finally {
                    // Closing the reader also closes the asset stream it wraps. A failure on close
                    // is ignored because the callback has already received the result.
                    if (bf != null) {
                        try {
                            bf.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });


    }

}
