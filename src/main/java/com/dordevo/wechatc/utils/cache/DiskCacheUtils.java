/*
 * Provides a disk cache for images, voice, video and other files, keyed by the MD5 of a URL and
 * stored under the app's cache directory. Each public call opens its own DiskLruCache in a folder
 * chosen by type and by a path derived from the hashed URL, does one lookup or write, and closes
 * the cache before returning. Images read back from disk are also placed in the in-memory cache.
 * Writes are skipped for URLs that already have an existing file.
 */
package com.dordevo.wechatc.utils.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.dordevo.wechatc.App;
import com.dordevo.wechatc.utils.FileUtils;
import com.dordevo.wechatc.utils.app.EncryptionUtils;
import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public enum DiskCacheUtils {
    INSTANCE;

    private String TAG = "DiskCacheUtils";
    /**
     * 存放缓存文件的根目录
     */
    public static String ROOT_PATH = App.getInstance().getCacheDir().getAbsolutePath()+"/com.dordevo.wechatc/";

    /**
     * Each folder path is concatenated from ROOT_PATH once, when the enum is initialized.
     */
    public static final String IMAGE_PATH = ROOT_PATH+"image/";

    public static final String FILE_PATH = ROOT_PATH+"file/";

    public static final String VIDEO_PATH = ROOT_PATH+"video/";

    public static final String VOICE_PATH = ROOT_PATH+"voice/";

    public enum DiskCacheType {
        /**
         * 图片的缓存
         */
        IMAGE,
        /**
         * 音频文件的缓存
         */
        VOICE,

        /**
         * 视频文件的缓存
         */
        VIDEO,
        /**
         * 文件的缓存
         */
        FILE
    }

    /**
     * Opens a cache whose single-file entries live in a folder made from the type's base path plus
     * a segment derived from the MD5 of the URL. It returns null if opening fails, and the caller
     * must close the returned cache.
     */
    private DiskLruCache getDiskLruCache(DiskCacheType type, String url) {
        try {
            url = EncryptionUtils.md5(url);
            String paste = "";// 缓存的文件夹
            // 50 MB is 50 × 1024 × 1024; images lower the limit to 20 MB, 20 × 1024 × 1024.
            int maxSize = 52428800; // 缓存的最大大小50M

            switch (type) {
                case VOICE:
                    paste = VOICE_PATH+FileUtils.getLocalImgPath(url, true);
                    break;
                case IMAGE:
                    paste = IMAGE_PATH+FileUtils.getLocalImgPath(url, true);
                    maxSize = 20971520; // 缓存的最大大小20M
                    break;
                case VIDEO:
                    paste = VIDEO_PATH+FileUtils.getLocalImgPath(url, true);
                    break;
                case FILE:
                    paste = FILE_PATH+FileUtils.getLocalImgPath(url, true);
                    break;
                default:
                    maxSize = 0;
                    break;
            }

            File cacheDir = new File(paste);
            if (!cacheDir.exists()) cacheDir.mkdirs();

            Log.e(TAG, "缓存文件夹创建成功");
            // App version 1 with one value per entry, so each entry's data is always file index 0.
            return DiskLruCache.open(cacheDir, 1, 1, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 输入流的缓存
     * @param inputStream 输入流
     */
    public boolean addCache(String url, InputStream inputStream, DiskCacheType type) {
        // Returns false if the cache cannot be opened, the stream is null, or writing fails.
        // Returns true without reading the stream when the URL already has a file on disk.
        boolean result = false;
        DiskLruCache diskLruCache = getDiskLruCache(type, url);
        if (diskLruCache == null) return result;
        if (inputStream == null) {
            closeCache(diskLruCache);
            return result;
        }
        if (getCachePath(url, diskLruCache) != null) {
            closeCache(diskLruCache);
            return true;
        }
        DiskLruCache.Editor editor = null;
        OutputStream outputStream = null;
        try {
            // The editor's file is written in place. commit publishes it under the hashed key,
            // while abort in the finally block discards a partial write.
            editor = diskLruCache.edit(EncryptionUtils.md5(url));
            outputStream = new FileOutputStream(editor.getFile(0));
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1 KB blocks until read returns -1, so an empty stream still commits an
            // empty entry.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            editor.commit();
            result = true;
            Log.e(TAG, "本地缓存成功");
        } catch (IOException e) {
            // 失败在finally中处理
        } finally{
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                // On this path the method closes the caller's input stream, whether or not the
                // copy succeeded.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (editor != null) {
                    if (!result) {
                        editor.abort();
                        Log.e(TAG, "本地缓存失败");
                    }
                } else {
                    Log.e(TAG, "本地缓存失败");
                }

            }catch (IOException e){
                e.printStackTrace();
            }
            closeCache(diskLruCache);
        }
        return result;
    }

    /**
     * byte[] 文件的缓存.
     * @param buffer   byte[]
     */
    public boolean addCache(String url, byte[] buffer, DiskCacheType type) {
        // Same flow as the stream version, but the whole array is written in one call. A null
        // array returns false, and an already cached URL returns true.
        boolean result = false;
        DiskLruCache diskLruCache = getDiskLruCache(type, url);
        if (diskLruCache == null) return result;
        if (buffer == null) {
            closeCache(diskLruCache);
            return result;
        }
        if (getCachePath(url, diskLruCache) != null) {
            closeCache(diskLruCache);
            return true;
        }
        DiskLruCache.Editor editor = null;
        OutputStream outputStream = null;
        try {
            editor = diskLruCache.edit(EncryptionUtils.md5(url));
            outputStream = new FileOutputStream(editor.getFile(0));
            outputStream.write(buffer);
            outputStream.flush();
            editor.commit();
            result = true;
            Log.e(TAG, "本地缓存成功");
        } catch (IOException e) {
            // 失败在finally中处理
        } finally{
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (editor != null) {
                    if (!result) {
                        editor.abort();
                        Log.e(TAG, "本地缓存失败");
                    }
                } else {
                    Log.e(TAG, "本地缓存失败");
                }

            }catch (IOException e){
                e.printStackTrace();
            }
            closeCache(diskLruCache);
        }
        return result;
    }


    /**
     * Returns null on a miss, a read error or data that cannot be decoded.
     */
    public Bitmap getImageCache(String url){
        // Opens the image cache for this URL and decodes the stored file. Any decoded bitmap is
        // copied into the memory cache so the next lookup can skip the disk.
        DiskLruCache diskLruCache = getDiskLruCache(DiskCacheType.IMAGE, url);
        if(diskLruCache == null) return null;
        Bitmap bitmap = null;
        DiskLruCache.Value snapshot = null;
        try {
            //根据key获取存储数据的快照对象
            snapshot = diskLruCache.get(EncryptionUtils.md5(url));
            // Returning here still runs the finally block, so the cache is closed on a miss too.
            if(snapshot == null) return null;
            bitmap = BitmapFactory.decodeFile(snapshot.getFile(0).getAbsolutePath());
            if(bitmap != null){
                MemeoryCacheUtils.INSTANCE.addCache(url, bitmap);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeCache(diskLruCache);
        }
        return bitmap;
    }

    /**
     * 获取缓存的文件路径
     */
    private String getCachePath(String url, DiskLruCache diskLruCache) {
        // Returns a path only if the snapshot's file still exists on disk.
        if (diskLruCache == null) return null;
        // Unlike the public overload, this leaves the given cache open; callers close it
        // themselves.
        url = EncryptionUtils.md5(url);
        DiskLruCache.Value snapshot = null;
        try {
            snapshot = diskLruCache.get(url);
            if (snapshot != null) {
                String result = null;
                File file = snapshot.getFile(0);
                if (file.exists()) result = file.getAbsolutePath();
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取缓存的文件路径
     */
    public String getCachePath(String url, DiskCacheType type) {
        // Returns the absolute path of the stored file, or null on a miss, a read error, or an
        // entry whose file has been removed from disk.
        DiskLruCache diskLruCache = getDiskLruCache(type, url);
        if (diskLruCache == null) return null;
        url = EncryptionUtils.md5(url);
        DiskLruCache.Value snapshot = null;
        try {
            snapshot = diskLruCache.get(url);
            if (snapshot != null) {
                String result = null;
                File file = snapshot.getFile(0);
                if (file.exists()) result = file.getAbsolutePath();
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeCache(diskLruCache);
        }

        return null;
    }

    /**
     * Close errors are printed and not rethrown, so cleanup never fails a cache call.
     */
    private void closeCache(DiskLruCache diskLruCache) {
        try {
            diskLruCache.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getCachePath(String url) {
        // Tries the types in declaration order (IMAGE, VOICE, VIDEO, then FILE), opening and
        // closing one cache per type, and keeps the first non-empty path. If none match, the
        // result is null.
        DiskCacheType[] diskCacheTypes = DiskCacheType.values();
        if(diskCacheTypes == null) return null;
        String path = null;
        for(int i = 0 ; i < diskCacheTypes.length ; i++){
            path = getCachePath(url, diskCacheTypes[i]);
            if(!TextUtils.isEmpty(path)){
                break;
            }
        }
        return path;
    }
}
