/*
 * Uploads one media item through the QiNiu upload helper, reports the result for the item's
 * position to a listener, and then counts down a CountDownLatch shared by the batch. upload first
 * checks for a null model, an existing URL, an empty path and a missing file; each of these early
 * exits calls the listener and counts down once. Otherwise the count goes down in whichever upload
 * callback fires, so a monitor waiting on the latch is released only after every task has
 * reported.
 */
package com.dordevo.wechatc.views.common.upload;

import android.text.TextUtils;

import com.dordevo.wechatc.bean.MedialModel;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.image.qiniu.QiNiuUploadUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * 七牛上传task
 */

public class UploadTask {

    /**
     * Shared with the other tasks and the monitor; each task must count it down so the monitor's
     * wait can end.
     */
    private CountDownLatch downLatch;
    private MedialModel medialModel;
    private int position;
    private UploadTaskListener listener;
    private int mineType;
    public UploadTask(CountDownLatch downLatch, MedialModel medialModel,int mineType,int position,
                      UploadTaskListener listener) {
        this.downLatch = downLatch;
        this.medialModel = medialModel;
        this.listener = listener;
        this.position = position;
        LogUtils.et("UploadTask","position="+position);
        this.mineType = mineType;
    }


    public void upload(){

        if (medialModel == null){

            // The listener is called before countDown so the result is recorded before a waiting
            // monitor can go on.
            listener.uploadFailure(position,"上传文件不存在");
            downLatch.countDown();
            return;
        }
        // An item that already has a URL is reported as uploaded, and nothing is sent.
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
        if (!file.exists()){

            listener.uploadFailure(position,"上传文件不存在");
            downLatch.countDown();
            return;
        }

        // The local path is passed for both path arguments; the result comes back only through the
        // two callbacks below.
        QiNiuUploadUtils.getInstance().upload(
                false,medialModel.mediaPath,mineType,medialModel.mediaPath,new QiNiuUploadUtils.QiNiuUploadListener() {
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
