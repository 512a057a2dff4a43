/*
 * Keeps decoded bitmaps in an LRU memory cache keyed by the MD5 of their URL, capped at one sixth
 * of the maximum heap.
 */
package com.dordevo.wechatc.utils.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.dordevo.wechatc.utils.app.EncryptionUtils;

public enum MemeoryCacheUtils {
    INSTANCE;

    private int memorySize = (int)Runtime.getRuntime().maxMemory();
    private int maxSize = memorySize/6;


    public LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(maxSize){
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counts bytes as row bytes times height, so a 256 MB heap caps the cache at 268435456
            // / 6 = 44739242 bytes.
            return value.getRowBytes() * value.getHeight();
        }
    };

    /**
     * 从内存中获取图片
     */
    public Bitmap getCache(String url){
        url = EncryptionUtils.md5(url);
        return cache.get(url);
    }

    /**
     * 把图片加入到内存中
     */
    public void addCache(String url, Bitmap bitmap){
        url = EncryptionUtils.md5(url);
        if(bitmap != null) {
            // Existing entries are never replaced.
            if(cache.get(url) == null){
                cache.put(url, bitmap);
            }
        }
    }
}
