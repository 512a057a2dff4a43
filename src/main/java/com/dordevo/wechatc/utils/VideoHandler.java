/*
 * Shows a bitmap in an ImageView for an item that has either a local file name or a download url.
 * setBitmap picks the route: a known name goes to setBitmapHaveFileName, otherwise a name is
 * derived from the url and the file is either decoded or first downloaded through NetUtils.client.
 * Decoding runs off the UI thread, and setToUI posts the result to the view. The view's tag must
 * hold an Integer; each stage reads it again and drops its result if it changed, so a reused view
 * never shows an image meant for an earlier tag.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 1.首先判断fileName有没有，有直接设置图片
 2.无即代表第一次加载，先设置缺省图片，然后更新
 如果能获取图片，直接设置图片 -> finish
 如果获取不到图片，判断url有无
 如果无url，不加载
 有url即下载，下载完成后，再次获取图片
 如果获取得到，刷新图片
 获取不到，取消加载
 */
public class VideoHandler {

    private final static String DEFAULT_BITMAP = "defaultBitmap";
    /**
     * Bitmap cache keyed by file name. Every access holds the VideoHandler.class monitor, which is
     * also the lock taken by the static synchronized defaultBitmap.
     */
    private static HashMap<String, Bitmap> iconMap = new HashMap<>();
    /**
     * Keys in insertion order. addBitmap evicts from the front once the list exceeds 120, so the
     * cache is first-in first-out. The placeholder key is listed too, so it can be evicted and
     * then decoded again by defaultBitmap.
     */
    private static ArrayList<String> iconList = new ArrayList<>();
    private static ExecutorService threadPool = Executors.newFixedThreadPool(20);

    /**
     * Returns the name to remember for this item. That is fileName when it is given, otherwise the
     * name derived from url, or null when both are empty. Passing it back as fileName later skips
     * the url step.
     */
    static String setBitmap(final Activity activity, String url, final String fileName,
                            final ImageView imageView, final boolean refresh, final double maxWidthPixels, final double maxHeightPixels){
        String localUrl;

        // 本地有资源
        if(!TextUtils.isEmpty(fileName)){
            setBitmapHaveFileName(activity, fileName,imageView,refresh,maxWidthPixels,maxHeightPixels);
            localUrl = fileName;
        }
        // 本地没有资源
        else{
            localUrl = setBitmapNoFileName(activity,url,imageView,refresh,maxWidthPixels,maxHeightPixels);
        }

        return localUrl;
    }

    private static String setBitmapNoFileName(final Activity activity,final String url,final ImageView imageView,
                                              final boolean refresh,final double maxWidthPixels,final double maxHeightPixels){
        // 判断url是否为空
        if (TextUtils.isEmpty(url)) {
            imageView.setImageBitmap(defaultBitmap(activity.getResources()));
            return null;
        }

        final String localUrl;
        // If Utils.getMD5 yields nothing, a random name such as video4821 is used instead. A later
        // call usually draws a different name, so it will not find this file.
        String fileName = Utils.getMD5(url);
        if (TextUtils.isEmpty(fileName)) {
            fileName = "video" + (new Random().nextInt(10000));
        }
        localUrl = fileName;
        String localPath = ObjectsUtils.composeLocalVideoPath(fileName, true);
        File videoFile = new File(localPath + "/" + localUrl);
        // 本地无资源
        if(!videoFile.exists()){
            // The placeholder goes up first so the view does not keep an earlier item's image
            // while the download runs.
            imageView.setImageBitmap(defaultBitmap(activity.getResources()));
            downloadVideo(activity,imageView, url, localPath, localUrl,maxWidthPixels,maxHeightPixels);
        }else{
            setBitmapHaveFileName(activity,fileName,imageView,refresh,maxWidthPixels,maxHeightPixels);
        }

        return fileName;
    }

    private static void downloadVideo(final Activity activity,final ImageView imageView, String url, final String localPath, final String localUrl,final double maxWidthPixels,final double maxHeightPixels){
        // The tag is read here, on the caller's thread, and compared again when the response
        // arrives. A changed tag means the view was reused, so the result is not shown.
        final int tag = (Integer) imageView.getTag();
        try {
            Request request = new Request.Builder().url(url).get().build();
            // enqueue runs the call on OkHttp's threads, so onResponse and the decode in
            // handleBitmap run off the UI thread.
            NetUtils.client.newCall(request).enqueue(new MCallBack() {
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    super.onResponse(call, response);
                    if(response.code() == NetUtils.CODE_OK){
                        Utils.createDir(localPath);
                        byte[] mBuffer = new byte[1024 * 10];
                        InputStream is = response.body().byteStream();
                        try {
                            FileOutputStream fos = new FileOutputStream(localPath + "/" + localUrl);
                            try {
                                int len;
                                while ((len = is.read(mBuffer)) != -1) {
                                    fos.write(mBuffer, 0, len);
                                }
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                        } catch (IOException e) {
                            // A failed copy deletes the partial file, so the exists check in
                            // setBitmapNoFileName downloads it again next time instead of decoding
                            // a truncated file. The exception is then rethrown out of onResponse.
                            new File(localPath + "/" + localUrl).delete();
                            throw e;
                        } finally {
                            is.close();
                        }

                        if(tag == (Integer) imageView.getTag()){
                            handleBitmap(activity,localUrl,imageView,tag,maxWidthPixels,maxHeightPixels);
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
     * Decodes and caches the downloaded file, falling back to the placeholder if that fails. It
     * then waits 200 ms and checks the tag again before posting, because the view may have been
     * reused while decoding.
     */
    private static void handleBitmap(final Activity activity,final String localUrl,final ImageView imageView,final int tag,final double maxWidthPixels,final double maxHeightPixels){
        Bitmap bitmap = addBitmap(localUrl, maxWidthPixels, maxHeightPixels);
        if (bitmap == null) {
            bitmap = defaultBitmap(activity.getResources());
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (((Integer) imageView.getTag()) != tag) {
            return;
        }
        setToUI(activity,bitmap,imageView);
    }

    /**
     * ImageView may only be changed on the UI thread, so worker threads hand the bitmap over
     * through runOnUiThread.
     */
    private static void setToUI(Activity activity,final Bitmap bitmap,final ImageView imageView){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    // 已有本地url图片缓存加载
    static void setBitmapHaveFileName(final Activity activity, final String fileName, final ImageView imageView,
                                      final boolean refresh, final double maxWidthPixels, final double maxHeightPixels){

        // 刷新缓存->即使有缓存，也重新读取一次本地资源数据
        final int position = (Integer) imageView.getTag();
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // With refresh set, the cache is skipped and the file is decoded again; addBitmap
                // then appends the fresh bitmap as another entry.
                if (!refresh) {
                    synchronized (VideoHandler.class) {
                        bitmap = iconMap.get(fileName);
                    }
                }

                // 缓存加载
                if (bitmap == null) {
                    // 设置缺省图
                    setToUI(activity,defaultBitmap(activity.getResources()),imageView);

                    // On a miss, the placeholder is shown at once and the job pauses 200 ms. If
                    // the tag changed meanwhile, the job ends without decoding. Any exception
                    // leaves bitmap null, so the placeholder is used below.
                    try {
                        Thread.sleep(200);
                        // 校验
                        if(((Integer) imageView.getTag()) != position){
                            return;
                        }
                        bitmap = addBitmap(fileName,maxWidthPixels,maxHeightPixels);
                    } catch (Exception e) {

                    }
                }

                // 如果都未能加载
                if (bitmap == null) {
                    bitmap = defaultBitmap(activity.getResources());
                }

                // 校验
                if(((Integer) imageView.getTag()) != position){
                    return;
                }

                setToUI(activity,bitmap,imageView);

            }
        });
    }

    /**
     * Decodes the error drawable once and caches it under DEFAULT_BITMAP. Later calls return the
     * cached copy until it is evicted.
     */
    static synchronized Bitmap defaultBitmap(Resources res) {
        Bitmap bitmap = iconMap.get(DEFAULT_BITMAP);
        if (bitmap != null) {
            return bitmap;
        }

        bitmap = BitmapFactory.decodeResource(res, R.drawable.rc_image_error);
        iconMap.put(DEFAULT_BITMAP, bitmap);
        iconList.add(DEFAULT_BITMAP);

        return bitmap;
    }

    /**
     * A failed decode caches nothing and returns null, which callers turn into the placeholder.
     * Example: with 120 keys listed, one more add makes 121, so the oldest key is removed from
     * both structures and 120 remain.
     */
    private static Bitmap addBitmap(String icon, double maxWidthPixels, double maxHeightPixels) {
        Bitmap bitmap = getBitmap(icon, maxWidthPixels, maxHeightPixels);
        if (bitmap == null) {

            return null;
        }

        synchronized (VideoHandler.class) {
            iconMap.put(icon, bitmap);
            iconList.add(icon);

            if (iconList.size() > 120) {
                iconMap.remove(iconList.get(0));
                iconList.remove(0);
            }
        }

        System.gc();

        return bitmap;
    }

    /**
     * Reads the cache only and never touches disk. A blank icon or a miss returns the placeholder.
     */
    static Bitmap getBitmap(Resources res, String icon) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(icon)) {
            synchronized (VideoHandler.class) {
                bitmap = iconMap.get(icon);
            }
        }

        if (bitmap == null) {
            bitmap = defaultBitmap(res);
        }

        return bitmap;
    }

    // 转成适合的图片
    static Bitmap getBitmap(String icon, double maxWidthPixels, double maxHeightPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        String url = ObjectsUtils.composeLocalImgPath(icon, false);

        Bitmap oldBitmap = BitmapFactory.decodeFile(url, options);

        if(oldBitmap == null){
            return null;
        }

        double oldWidth = oldBitmap.getWidth();
        double oldHeight = oldBitmap.getHeight();

        // A limit of -1 keeps that side's original size. The four steps first enlarge the image
        // until both sides reach the limits, then shrink it until neither exceeds them, keeping
        // the aspect ratio. Example with limits 200 x 200 and a 400 x 100 image: height 100 < 200
        // gives 800 x 200, then width 800 > 200 gives 200 x 50.
        double newWidth = maxWidthPixels == -1 ? oldWidth : maxWidthPixels;
        double newHeight = maxHeightPixels == -1 ? oldHeight : maxHeightPixels;

        if (oldHeight < newHeight) {
            oldWidth = oldWidth * newHeight / oldHeight;
            oldHeight = newHeight;
        }

        if (oldWidth < newWidth) {
            oldHeight = oldHeight * newWidth / oldWidth;
            oldWidth = newWidth;
        }

        if (oldHeight > newHeight) {
            oldWidth = oldWidth * newHeight / oldHeight;
            oldHeight = newHeight;
        }

        if (oldWidth > newWidth) {
            oldHeight = oldHeight * newWidth / oldWidth;
            oldWidth = newWidth;
        }

        Matrix matrix = new Matrix();
        // The factors are target size over decoded size; decodeFile filled in outWidth and
        // outHeight. Going from 400 x 100 to 200 x 50 scales by 0.5 on both axes.
        matrix.postScale((float) oldWidth / options.outWidth, (float) oldHeight / options.outHeight);

        return Bitmap.createBitmap(oldBitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);

    }


}
