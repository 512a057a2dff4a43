/*
 * Downloads a URL through HttpUtils.donwload and, on a status equal to NetUtils.CODE_OK, streams
 * the body into DiskCacheUtils under the URL as key. It then reports success(url). For IMAGE
 * downloads it also reads the bitmap back from disk, puts it into MemeoryCacheUtils and reports
 * success(bitmap). Every other outcome reaches the caller as a failure message.
 */
package com.dordevo.wechatc.utils.cache;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;
import com.dordevo.wechatc.utils.http.callback.BaseCallback;

import okhttp3.Call;
import okhttp3.Response;

public enum NetworkCacheUtils {
    INSTANCE;
    private SQLiteDatabase configDb;

    /**
     * For IMAGE type one download can produce two callbacks: success(url) first, then either
     * success(bitmap) or failure if the cached file cannot be decoded back into a bitmap.
     */
    public void dowload(String url, DownloadCallback callback, DiskCacheUtils.DiskCacheType type) {
        HttpUtils.getInstance().donwload(url, new BaseCallback() {
            @Override
            public void sucess(Call call, Response response) {
                if (response.code() == NetUtils.CODE_OK) {
                    // The body stream is handed straight to the disk cache, so the file is written
                    // while the response is still being read; a false return means nothing usable
                    // was cached.
                    if (DiskCacheUtils.INSTANCE.addCache(url, response.body().byteStream(), type)) {
                        callback.success(url);
                        if (type == DiskCacheUtils.DiskCacheType.IMAGE) {
                            Bitmap bitmap = DiskCacheUtils.INSTANCE.getImageCache(url);
                            if (bitmap != null) {
                                MemeoryCacheUtils.INSTANCE.addCache(url, bitmap);
                                callback.success(bitmap);
                            } else {
                                callback.failure("下载失败!");
                            }
                        }
                    } else {
                        callback.failure("下载成功,添加本地缓存失败!");
                    }
                } else {
                    callback.failure("文件不存在");
                }
            }

            @Override
            public void failure(String message) {
                // Failures from HttpUtils, such as a URL rejected before any request is sent, are
                // passed through unchanged.
                callback.failure(message);

            }

            @Override
            public void error(Exception e) {
                // Network-level IOExceptions are mapped to one fixed message; the exception itself
                // is not forwarded.
                callback.failure("服务器异常!");
            }
        });
    }

    /**
     * Both success overloads are empty, so a caller overrides only the ones it needs; failure must
     * always be handled.
     */
    public static abstract class DownloadCallback {
        public void success(Bitmap b) {
        }

        public void success(String path) {
        }

        public abstract void failure(String errorMsg);
    }

}
