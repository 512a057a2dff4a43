/*
 * Loads images into ImageViews from a memory cache, from local files or by download, showing a
 * placeholder meanwhile. setBitmap uses the given file name or derives one from the URL. It then
 * decodes the local file on a thread pool, or shows the placeholder and downloads the file with
 * OkHttp, writes it to disk and decodes it. Decoded images are scaled to fit a maximum box, made
 * round for type 0, and cached in iconMap with FIFO eviction. Each ImageView must carry an Integer
 * tag; the tag is captured first and compared again before any image is set, so a view re-tagged
 * meanwhile is left alone.
 */
package com.dordevo.wechatc.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

class BitmapHandler {

    private static final String DEFAULT_BITMAP = "defaultBitmap";
    private static final String DEFAULT_ROUND_BITMAP = "defaultRoundBitmap";
    /**
     * Cache of decoded images keyed by file name, which also holds the two placeholders under
     * fixed keys. It and iconList are touched only under the BitmapHandler class lock, shared by
     * the synchronized static methods and the block in setBitmapHaveFileName.
     */
    private static HashMap<String, Bitmap> iconMap = new HashMap<>();
    private static ArrayList<String> iconList = new ArrayList<>();
    /**
     * Decode jobs from setBitmapHaveFileName run here, but addBitmap holds the class lock while
     * decoding, so only one decode-and-cache step runs at a time.
     */
    private static ExecutorService
            threadPool = Executors.newFixedThreadPool(50);

    /**
     * 加载网络图片
     *
     * @return fileName
     */
    static String setBitmap(Activity activity, String url, String fileName,
                            ImageView imageView, int type, boolean refresh,
                            double maxWidthPixels, double maxHeightPixels) {

        // With a non-empty fileName the URL is ignored and the name is returned unchanged.
        // Otherwise the name is derived from the URL, and the result is null when the URL is empty
        // too.
        if (TextUtils.isEmpty(fileName)) {
            return setBitmapNoFileName(activity, url, imageView, type, refresh,
                    maxWidthPixels, maxHeightPixels);

        } else {
            setBitmapHaveFileName(activity, fileName, imageView, type, refresh,
                    maxWidthPixels, maxHeightPixels);
            return fileName;
        }
    }

    /**
     * 加载网络图片 无filename
     */
    private static String setBitmapNoFileName(final Activity activity,
                                              String url, final ImageView imageView, int type, boolean refresh,
                                              double maxWidthPixels, double maxHeightPixels) {
        // This path calls setImageBitmap directly instead of going through setToUI, so setBitmap
        // must be called on the UI thread.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageBitmap(defaultBitmap(activity.getResources(),
                    type));
            return null;
        }
        // The MD5 of the URL maps the same URL to the same file on every call. If Utils.getMD5
        // yields an empty name, a random one from "pic0" to "pic9999" is used, and a later call
        // for that URL will not find it again.
        String fileName = Utils.getMD5(url);
        if (TextUtils.isEmpty(fileName))
            fileName = "pic" + new Random().nextInt(10000);

        //  本地图片目录
        String directoryPath = ObjectsUtils.composeLocalImgPath(fileName, true);

        File file = new File(directoryPath + "/" + fileName);
        if (file.exists()) {
            setBitmapHaveFileName(activity, fileName, imageView, type, refresh,
                    maxWidthPixels, maxHeightPixels);
        } else {
            Bitmap defaultBitmap = defaultBitmap(activity.getResources(), type);
            setToUI(activity, defaultBitmap, imageView);
            downloadImage(activity, imageView, url, directoryPath, fileName,
                    type, maxWidthPixels, maxHeightPixels);
        }
        return fileName;
    }

    /**
     * 下载网络图片
     */
    private static void downloadImage(final Activity activity, final ImageView imageView, String imgUrl, final String directoryPath, final String fileName,
                                      final int type, final double maxWidthPixels, final double maxHeightPixels) {
        try {

            // The view's tag is captured before the request, so the callback can tell whether the
            // view was re-tagged while the download ran.
            final int position = (int) imageView.getTag();

            Request request = new Request.Builder().url(imgUrl).get().build();
            Call call = NetUtils.client.newCall(request);
            call.enqueue(new MCallBack() {

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    // Only a response matching NetUtils.CODE_OK is written and decoded; any other
                    // response is closed and the placeholder stays. The file is written even if
                    // the view was re-tagged, so a later request for the same URL finds it on
                    // disk.
                    if (response.code() == NetUtils.CODE_OK) {
                        byte[] body = response.body().bytes();

                        /* 写入本地文件 */
                        FileUtils.writeFile(directoryPath, fileName, body);

                        if (position == (int) imageView.getTag()) {
                            handleBitmap(activity, fileName, imageView, position, type, maxWidthPixels, maxHeightPixels);
                        }
                    } else {
                        response.close();
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 处理Bitmap
     */
    private static void handleBitmap(Activity activity, String fileName,
                                     ImageView imageView, int position, int type, double maxWidthPixels, double maxHeightPixels) {

        // Runs on the OkHttp callback thread. It decodes and caches the fresh file, falls back to
        // the placeholder, waits 200 ms and sets the image only if the tag still equals position.
        Bitmap bitmap = addBitmap(fileName, type, maxWidthPixels, maxHeightPixels);
        if (bitmap == null)
            bitmap = defaultBitmap(activity.getResources(), type);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (((int) imageView.getTag()) == position)
            setToUI(activity, bitmap, imageView);
    }

    private static void setToUI(final Activity activity, final Bitmap bitmap,
                                final ImageView imageView) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Precondition: imageView carries an Integer tag. The tag is read on the calling thread, while
     * all decoding runs on threadPool.
     */
    static void setBitmapHaveFileName(final Activity activity, final String fileName, final ImageView imageView, final int type,
                                      final boolean refresh, final double maxWidthPixels, final double maxHeightPixels) {

        // Lookup order is the memory cache (skipped when refresh is set), then a scaled decode of
        // the file through addBitmap, which caches it, and finally the placeholder.
        final int position = (int) imageView.getTag();
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // With refresh true the cached copy is skipped, so a changed file under the same
                // name is decoded again and its cache entry is overwritten.
                if (refresh == false)
                    synchronized (BitmapHandler.class) {
                        bitmap = iconMap.get(fileName);
                    }

                if (bitmap == null & new File(ObjectsUtils.composeLocalImgPath(fileName, false)).exists())
                    bitmap = addBitmap(fileName, type, maxWidthPixels, maxHeightPixels);

                // When nothing is available yet, the placeholder is shown first. After 200 ms, one
                // more decode is tried if the tag is unchanged, which picks up a file written in
                // the meantime, for example by a download.
                if (bitmap == null) {
                    setToUI(activity, defaultBitmap(activity.getResources(), type), imageView);
                    try {
                        Thread.sleep(200);
                        if (((int) imageView.getTag()) != position)
                            return;
                        else {
                            bitmap = addBitmap(fileName, type, maxWidthPixels, maxHeightPixels);
                        }
                    } catch (Exception e) {
                    }
                }

                if (bitmap == null)
                    bitmap = defaultBitmap(activity.getResources(), type);

                if (((int) imageView.getTag()) == position) {
                    setToUI(activity, bitmap, imageView);

                }
            }
        });

    }

    /**
     * 获取默认图片
     */
    synchronized static Bitmap defaultBitmap(Resources resources, int type) {
        Bitmap bitmap;
        // Type 0 gives the round portrait placeholder and any other type gives the error image.
        // Each placeholder is decoded once, then served from iconMap until it is evicted.
        if (type == 0) {
            bitmap = iconMap.get(DEFAULT_ROUND_BITMAP);
            if (bitmap != null)
                return bitmap;
            bitmap = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(
                    resources, R.drawable.rc_ic_def_msg_portrait));
            iconMap.put(DEFAULT_ROUND_BITMAP, bitmap);
            // Placeholders count in iconList like any other entry, so they can be evicted and are
            // then decoded again on the next call.
            iconList.add(DEFAULT_ROUND_BITMAP);

        } else {
            bitmap = iconMap.get(DEFAULT_BITMAP);
            if (bitmap != null)
                return bitmap;
            bitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.rc_image_error);
            iconMap.put(DEFAULT_BITMAP, bitmap);
            iconList.add(DEFAULT_BITMAP);
        }

        return bitmap;
    }

    /**
     * 添加Bitmap
     */
    private synchronized static Bitmap addBitmap(String fileName, int type,
                                                 double maxWidthPixels, double maxHeightPixels) {
        Bitmap bitmap = getBitmap(fileName, type, maxWidthPixels,
                maxHeightPixels);
        if (bitmap == null) {
            return null;
        }
        iconMap.put(fileName, bitmap);
        iconList.add(fileName);
        // First-in first-out eviction: once iconList exceeds 120 names, the name inserted earliest
        // is dropped from both structures, however recently it was used.
        if (iconList.size() > 120) {
            iconMap.remove(iconList.get(0));
            iconList.remove(0);
        }
        System.gc();
        return bitmap;
    }

    /**
     * 获取Bitmap
     */
    synchronized static Bitmap getBitmap(Resources resources, String fileName, int type) {
        // Memory lookup only, with no disk read. It returns the placeholder for an empty name or a
        // cache miss.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(fileName))
            bitmap = iconMap.get(fileName);
        return bitmap == null ? defaultBitmap(resources, type) : bitmap;
    }

    /*
     * 获取 Bitmap
     */
    static Bitmap getBitmap(String fileName, int type, double maxWidthPixels,
                            double maxHeightPixels) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = BitmapFactory.decodeFile(ObjectsUtils.composeLocalImgPath(fileName, false), options);
        if (bitmap == null) {
            return null;
        }
        // The steps below scale the image, keeping its aspect ratio, until it fits inside the
        // maximum box and touches at least one side; smaller images are enlarged. For 200x100 into
        // 100x100, neither enlarging step runs. Height 100 is not over 100, so maxHeight stays
        // 100; width 200 exceeds 100, so maxHeight becomes 100*100/200 = 50, giving 100x50. A
        // 50x25 image is first enlarged to 200x100 and ends at the same 100x50.
        double bitmapWidth = bitmap.getWidth();
        double bitmapHeight = bitmap.getHeight();

        /* -1 表示使用图片自身尺寸 */
        if (maxWidthPixels == -1.0) {
            maxWidthPixels = bitmapWidth;
        }
        if (maxHeightPixels == -1.0) {
            maxHeightPixels = bitmapHeight;
        }

        /* 比较 */
        if (bitmapHeight < maxHeightPixels) {
            bitmapWidth = bitmapWidth * maxHeightPixels / bitmapHeight;
            bitmapHeight = maxHeightPixels;
        }
        if (bitmapWidth < maxWidthPixels) {
            bitmapHeight = bitmapHeight * maxWidthPixels / bitmapWidth;
            bitmapWidth = maxWidthPixels;
        }

        /* 确定宽高 */
        if (bitmapHeight > maxHeightPixels) {
            bitmapWidth = bitmapWidth * maxHeightPixels / bitmapHeight;
        } else {
            maxHeightPixels = bitmapHeight;
        }
        if (bitmapWidth > maxWidthPixels) {
            maxHeightPixels = maxHeightPixels * maxWidthPixels / bitmapWidth;
        } else {
            maxWidthPixels = bitmapWidth;
        }

        /* 转换成指定大小bitmap */
        Matrix matrix = new Matrix();
        // decodeFile fills outWidth and outHeight with the decoded size, so these factors map the
        // bitmap onto the target size; in the 200x100 example both factors are 0.5.
        matrix.postScale((float) maxWidthPixels / options.outWidth,
                (float) maxHeightPixels / options.outHeight);
        bitmap = Bitmap.createBitmap(bitmap,
                0,
                0,
                options.outWidth,
                options.outHeight,
                matrix,
                true);

        return type == 0 ? BitmapUtils.toRoundBitmap(bitmap) : bitmap;
    }
}
