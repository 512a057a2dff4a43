/*
 * Public entry points that delegate to BitmapHandler. Each method fixes the type (0 round, 1
 * plain), the refresh flag and, when no size is given, a 100x100 maximum. The set* methods load
 * asynchronously into an ImageView and need its Integer tag, while the get* methods return a
 * bitmap immediately.
 */
package com.dordevo.wechatc.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 对于加载图片
 */
public class BitmapManager {

    /**
     * Default maximum box in pixels for overloads without explicit sizes. In the explicit
     * overloads, -1 keeps the image's own dimension.
     */
    private static final double DEFAULT_MAX_WIDTH = 100.0D;
    private static final double DEFAULT_MAX_HEIGHT = 100.0D;

    /**
     * 初始化圆形图片
     *
     * @param fileName 图片名
     * @return 文件名
     */
    public static String setRoundBitmap(Activity activity, String url, String fileName, ImageView imageView) {
        return BitmapHandler.setBitmap(activity, url, fileName, imageView, 0, false, DEFAULT_MAX_WIDTH, DEFAULT_MAX_HEIGHT);
    }


    public static String setBitmap(Activity activity, String url, String fileName, ImageView imageView) {
        return BitmapHandler.setBitmap(activity, url, fileName, imageView, 1, false, DEFAULT_MAX_WIDTH, DEFAULT_MAX_HEIGHT);
    }


    public static String setRoundBitmap(Activity activity, String url, String fileName, ImageView imageView, double maxWidthPixels, double maxHeightPixels) {
        return BitmapHandler.setBitmap(activity, url, fileName, imageView, 0, false, maxWidthPixels, maxHeightPixels);
    }


    public static String setBitmap(Activity activity, String url, String fileName, ImageView imageView, double maxWidthPixels, double maxHeightPixels) {
        return BitmapHandler.setBitmap(activity, url, fileName, imageView, 1, false, maxWidthPixels, maxHeightPixels);
    }


    /**
     * The only entry point that passes refresh true: it skips the memory cache so a changed file
     * under the same name is decoded again.
     */
    public static String setBitmapRefresh(Activity activity, String url, String fileName, ImageView imageView, double maxWidthPixels, double maxHeightPixels) {
        return BitmapHandler.setBitmap(activity, url, fileName, imageView, 1, true, maxWidthPixels, maxHeightPixels);
    }


    /**
     * Memory cache only; returns the round placeholder when the name is empty or not cached.
     */
    public static Bitmap getRoundBitmap(Resources resources, String fileName) {
        return BitmapHandler.getBitmap(resources, fileName, 0);
    }


    public static Bitmap getBitmap(Resources resources, String fileName) {
        return BitmapHandler.getBitmap(resources, fileName, 1);
    }


    /**
     * Decodes the file on each call without caching it, and falls back to the round placeholder
     * when decoding fails.
     */
    public static Bitmap getRoundBitmap(Resources resources, String fileName, double maxWidthPixels, double maxHeightPixels) {
        Bitmap bitmap = BitmapHandler.getBitmap(fileName, 0, maxWidthPixels, maxHeightPixels);

        return bitmap == null ? defaultBitmap(resources, 0) : bitmap;
    }


    /**
     * Unlike the round variant, returns null when the file cannot be decoded.
     */
    public static Bitmap getBitmap(String fileName, double maxWidthPixels, double maxHeightPixels) {
        return BitmapHandler.getBitmap(fileName, 1, maxWidthPixels, maxHeightPixels);
    }


    public static Bitmap defaultBitmap(Resources resources, int type) {
        return BitmapHandler.defaultBitmap(resources, type);
    }


    /**
     * Needs a name whose file is already on disk or cached, because no URL is available to
     * download from.
     */
    public static void setBitmapHaveFileName(Activity activity, String fileName, ImageView imageView) {
        BitmapHandler.setBitmapHaveFileName(activity, fileName, imageView, 1, false, DEFAULT_MAX_WIDTH, DEFAULT_MAX_HEIGHT);
    }


    public static void setBitmapHaveFileName(Activity activity, String fileName, ImageView imageView, double maxWidthPixels, double maxHeightPixels) {
        BitmapHandler.setBitmapHaveFileName(activity, fileName, imageView, 1, false, maxWidthPixels, maxHeightPixels);
    }
}
