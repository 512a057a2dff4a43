/*
 * Glide helpers for showing images in views and for finding an image's cached file. The loadImage
 * overloads share one static RequestOptions that center crops, skips animation and uses a single
 * drawable for both placeholder and error; loadRoundImage applies a circle crop instead.
 * loadImageAndDonwLoad fetches the source file inside a runnable passed to
 * ThreadUtils.runOnSubThread, decodes it, and reports through ImageDownloadListener from inside
 * that runnable. getCacheFile rebuilds the disk cache name from the URL with DataCacheKey and
 * looks it up directly in the on-disk LRU cache.
 */
package com.dordevo.wechatc.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.EmptySignature;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class GlideUtils {

    /**
     * Shared by both loadImage overloads and by loadImageAndDonwLoad, so editing it changes all
     * three.
     */
    public static RequestOptions options = new RequestOptions()
            .centerCrop()
            .dontAnimate()
            .placeholder(R.drawable.rc_image_error)
            .error(R.drawable.rc_image_error);

    /**
     * url加载 本地file加载
     * @param context
     * @param data
     * @param imageView
     */
    public static void loadImage (Context context, String data,ImageView imageView){
        Glide.with(context).load(data).apply(options).into(imageView);
    }
    public static void loadImage (Context context, File data,ImageView imageView){
        Glide.with(context).load(data).apply(options).into(imageView);
    }


    //圆形裁剪
    public static void loadRoundImage (Context context, String data, ImageView imageView){
        Glide.with(context).load(data).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
    }

    /**
     *从本地缓存或网络下载图片，解码为Bitmap后回调
     */
    public static void loadImageAndDonwLoad (Context context,String urlStr ,ImageView showImage,ImageDownloadListener listener){
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                    FutureTarget<File> future = null;
                    File cacheFile = null;
                    try {
                        // downloadOnly yields the fetched source file rather than a decoded image,
                        // and SIZE_ORIGINAL requests it without resizing.
                        future = Glide.with(context)
                                .downloadOnly()
                                .load(urlStr)
                                .apply(GlideUtils.options)
                                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                        // get() blocks the current thread until Glide finishes the download or
                        // fails.
                        cacheFile = future.get();
                    } catch (InterruptedException e) {
                        // On either exception, failure() is reported and the method returns before
                        // any decoding.
                        e.printStackTrace();
                        listener.failure();
                        return;
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        listener.failure();
                        return;
                    }
                    // A null or missing file is also reported as failure, so each branch here
                    // calls the listener exactly once.
                    if(cacheFile != null && cacheFile.exists()){
                        // decodeFile returns null for a file it cannot decode, and that is
                        // reported as a failure.
                        Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                        if (bitmap != null) {
                            listener.success(bitmap);
                        } else {
                            listener.failure();
                        }
                    }else{
                        listener.failure();
                    }
            }
        });


    }

    public interface ImageDownloadListener{
        void success(Bitmap bitmap);
        void failure();
    }



    /**
     * 获取glide缓存文件
     * @param url
     * @return
     */
    public static File getCacheFile(Context context, String url) {
        // Pairs the URL key with the empty signature; SafeKeyGenerator then turns the digest of
        // this pair into the string used as the cache entry name.
        DataCacheKey dataCacheKey = new DataCacheKey(new GlideUrl(url), EmptySignature.obtain());
        SafeKeyGenerator safeKeyGenerator = new SafeKeyGenerator();
        String safeKey = safeKeyGenerator.getSafeKey(dataCacheKey);

        try {
            // Opens the directory under the app cache dir with version 1, one value per entry and
            // a cap of 250 * 1024 * 1024 = 262,144,000 bytes.
            DiskLruCache diskLruCache = DiskLruCache.open(
                    new File(context.getCacheDir(), "image_manager_disk_cache"),
                    1, 1, 250 * 1024 * 1024L);
            DiskLruCache.Value value;
            try {
                value = diskLruCache.get(safeKey);
            } finally {
                // Closed in finally, so the cache handle is released even if get throws.
                diskLruCache.close();
            }
            if (value != null)
                return value.getFile(0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached on a cache miss or after an IOException, so callers must handle null.
        return null;
    }


}
