/*
 * Runnable version of the single-item upload for video, so an executor can run many items while a
 * monitor waits on their shared latch. run checks the media item and, for a null model, an
 * existing URL, an empty path or a missing file, calls the listener and then counts down.
 * Otherwise it hands the local file to the QiNiu helper's video upload under a key supplied by the
 * caller. Both callbacks report the result for the item's position before counting down, so each
 * path reaches the latch.
 */
package com.dordevo.wechatc.views.common.upload.vieouplaod;

import android.text.TextUtils;

import com.dordevo.wechatc.bean.MedialModel;
import com.dordevo.wechatc.utils.image.qiniu.QiNiuUploadUtils;
import com.dordevo.wechatc.views.common.upload.UploadTaskListener;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class VideoUploadTask implements Runnable{

    private CountDownLatch downLatch;
    private MedialModel medialModel;
    private int position;
    private UploadTaskListener listener;
    private int mineType;
    /**
     * Supplied by the caller and passed unchanged as the first argument of uploadVideo.
     */
    private String fileKey;
    public VideoUploadTask(String key,CountDownLatch downLatch, MedialModel medialModel,int mineType,int position,
                           UploadTaskListener listener) {
        this.downLatch = downLatch;
        this.medialModel = medialModel;
        this.listener = listener;
        this.position = position;
        this.mineType = mineType;
        this.fileKey = key;
    }

    @Override
    public void run() {

        // A null model reports the path-missing message here, while UploadTask reports
        // file-missing for the same case.
        if (medialModel == null) {
            listener.uploadFailure(position,"上传文件路径不存在");
            downLatch.countDown();
            return;
        }
        // An item that already has a URL is reported as done with that URL, and nothing is
        // uploaded.
        if (!TextUtils.isEmpty(medialModel.medialUrl)){

            listener.uploadSuccess(medialModel.medialUrl,position);
            downLatch.countDown();
            return;
        }

        if (TextUtils.isEmpty(medialModel.mediaPath)){

            listener.uploadFailure(position,"上传文件路径不存在");
            downLatch.countDown();
            return;
        }
        File file = new File(medialModel.mediaPath);
        // A path that no longer exists on disk fails at once, reporting its position.
        if (!file.exists()){

            listener.uploadFailure(position,"上传文件不存在");
            downLatch.countDown();
            return;
        }

        // The latch counts down only inside these callbacks, so the monitor waits until the helper
        // answers or its own timeout runs out.
        QiNiuUploadUtils.getInstance().uploadVideo(fileKey,
                medialModel.mediaPath,mineType,medialModel.mediaPath,new QiNiuUploadUtils.QiNiuUploadListener() {
                    @Override
                    public void success(String url,String key) {
                        listener.uploadSuccess(url,position);
                        downLatch.countDown();
                    }

                    @Override
                    public void failure(String msg) {

                        listener.uploadFailure(position,msg);
                        downLatch.countDown();
                    }
                });
    }
}
