/*
 * Uploads the media of one mass-circle post, submits the post and broadcasts one result. run
 * branches on submitModel.adCoshowType: 0 for images, 1 for a video with an optional first-frame
 * still, 2 for a link with a cover image. Image and video uploads are started together and each is
 * given a shared CountDownLatch; an UploadTaskMonitor holding that latch reports whether they
 * completed, while any failing upload callback clears isUploadCompete. Only when both say success
 * is submit called, which posts the JSON of submitModel through ApiManager. Failures and the
 * submit callback both end in executeResult, which marks taskModel and broadcasts it to
 * MassCircleService.
 */
package com.dordevo.wechatc.views.home.mine.masscircle.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.dordevo.wechatc.App;
import com.dordevo.wechatc.bean.MedialModel;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.utils.FileUtils;
import com.dordevo.wechatc.utils.ThreadUtils;
import com.dordevo.wechatc.utils.app.BitmapUtils;
import com.dordevo.wechatc.utils.app.EncryptionUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.image.qiniu.QiNiuUploadUtils;
import com.dordevo.wechatc.utils.log.LogEnum;
import com.dordevo.wechatc.utils.log.LogService;
import com.dordevo.wechatc.views.common.upload.UploadTask;
import com.dordevo.wechatc.views.common.upload.UploadTaskListener;
import com.dordevo.wechatc.views.common.upload.UploadTaskMonitor;
import com.dordevo.wechatc.views.common.upload.vieouplaod.VideoUploadTask;
import com.dordevo.wechatc.views.home.mine.masscircle.model.MassCircleTaskModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @描述: MassCircleTask
 */
public class MassCircleTask implements Runnable {
    private static final String TAG = MassCircleTask.class.getSimpleName();
    /**
     * Starts true and is only ever set false by upload callbacks, never reset, so a single failed
     * file fails the whole run; each instance is meant for one run.
     */
    private AtomicBoolean isUploadCompete;
    private MassCircleTaskModel taskModel;

    public MassCircleTask(MassCircleTaskModel taskModel) {
        this.isUploadCompete = new AtomicBoolean(true);
        this.taskModel = taskModel;
    }

    @Override
    public void run() {
        LogUtils.et("MassCircleTask-start", System.currentTimeMillis());

        LogService.writeLog("发送朋友圈------start",LogEnum.LOG_MASS_CIRCILE);

        // With no model the failure is still broadcast, but it carries a null model.
        if (taskModel == null) {
            LogService.writeLog("群发朋友圈数据为空,请重新填写数据",LogEnum.LOG_MASS_CIRCILE);
            executeResult(false, "群发朋友圈数据为空,请重新填写数据");
            return;
        }
        LogService.writeLog("提交前数据:"+ GsonUtils.gson.toJson(taskModel),LogEnum.LOG_MASS_CIRCILE);
        LogUtils.et(TAG, "提交前数据:" + GsonUtils.gson.toJson(taskModel));

        // Values other than 0, 1 and 2 match no case, so nothing is uploaded or submitted and no
        // result is broadcast.
        switch (taskModel.submitModel.adCoshowType) {
            case 0://无链接无视频--图片
                if (taskModel.imageModels == null || taskModel.imageModels.isEmpty()) {
                    // An empty list rather than null, so the submitted JSON carries an empty image
                    // array instead of omitting the field, since Gson skips null fields by
                    // default.
                    taskModel.submitModel.adCoshowImg = new ArrayList<>();//创建空数据表示不带图
                    LogService.writeLog("图片类型：无图发送朋友圈",LogEnum.LOG_MASS_CIRCILE);
                    submit(taskModel);
                    return;
                }

                //有图
                CountDownLatch latch = new CountDownLatch(taskModel.imageModels.size());
                for (int i = 0; i < taskModel.imageModels.size(); i++) {
                    final int index = i;
                    LogService.writeLog("上传图片:position=" + index, LogEnum.LOG_MASS_CIRCILE);
                    // The loop index is passed as the position, and the callback writes back into
                    // that same slot, so URLs keep the order of the images whatever order the
                    // uploads finish in.
                    UploadTask task = new UploadTask(latch, taskModel.imageModels.get(index), QiNiuUploadUtils.TYPE_IMAGE, index, new UploadTaskListener() {
                        @Override
                        public void uploadSuccess(String imgUrl, int position) {
                            LogUtils.et("MassCircleTask-上传图片", System.currentTimeMillis());

                            // A success callback with an empty URL counts as a failure.
                            if (!TextUtils.isEmpty(imgUrl)) {
                                LogService.writeLog("上传图片成功:position=" + position + " imgUrl=" + imgUrl,LogEnum.LOG_MASS_CIRCILE);
                                LogUtils.et(TAG, "上传图片成功:position=" + position + " imgUrl=" + imgUrl);
                                taskModel.imageModels.get(position).medialUrl = imgUrl;
                                // The local path is cleared so only the uploaded URL goes to the
                                // server.
                                taskModel.imageModels.get(position).mediaPath = null;//清空,提交服务器
                            } else {
                                LogService.writeLog("上传图片失败:position=" + position,LogEnum.LOG_MASS_CIRCILE);
                                LogUtils.et(TAG, "上传图片失败:position=" + position);
                                //代表发送失败
                                isUploadCompete.set(false);
                            }
                        }

                        @Override
                        public void uploadFailure(int position, String error) {
                            LogUtils.et(TAG, "上传图片失败:position=" + position);
                            //代表发送失败
                            isUploadCompete.set(false);
                        }
                    });
                    task.upload();
                }

                UploadTaskMonitor monitor = new UploadTaskMonitor(latch, new UploadTaskMonitor.UploadTaskMonitorListner() {
                    @Override
                    public void uploadResult(boolean isCompete) {
                        LogUtils.et("MassCircleTask-提交数据", System.currentTimeMillis());
                        // Both the monitor's own completion flag and the shared failure flag must
                        // hold before submitting.
                        if (isUploadCompete.get() && isCompete) {//所有文件上传完成
                            LogUtils.et(TAG, "所有文件上传成功！");
                            //提交服务器
                            List<String> listImgs = new ArrayList<>();
                            // Rebuilt in image order, for example three images give adCoshowImg
                            // [url0, url1, url2] and imgCount 3.
                            for (int i = 0; i < taskModel.imageModels.size(); i++) {
                                listImgs.add(taskModel.imageModels.get(i).medialUrl);
                            }
                            taskModel.submitModel.adCoshowImg = listImgs;
                            taskModel.submitModel.imgCount = taskModel.imageModels.size();
                            submit(taskModel);
                        } else {//上传失败
                            executeResult(false, "群发朋友圈图片上传失败,请重新提交");
                        }
                    }
                });
                monitor.monitor();

                break;
            case 1://视频
                //判断是否上传
                if (!TextUtils.isEmpty(taskModel.videoModel.medialUrl)) {
                    //无需上传
                    List<String> listVideoImgs = new ArrayList<>();
                    listVideoImgs.add(taskModel.videoModel.medialUrl);
                    taskModel.submitModel.adCoshowImg = listVideoImgs;
                    LogService.writeLog("视频类型：无需上传视频",LogEnum.LOG_MASS_CIRCILE);
                    submit(taskModel);
                    return;
                }

                //创建空数据
                taskModel.submitModel.adCoshowImg = new ArrayList<>();
                // Index 0 is always the video and index 1, when present, the first-frame still.
                List<MedialModel> mediaModels = new ArrayList<>();
                mediaModels.add(taskModel.videoModel);

                //获取视频第一帧
                Bitmap bm = BitmapUtils.getNetVideoBitmap(taskModel.videoModel.mediaPath);
                if (bm != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    //保存文件
                    String videoMd5Name = EncryptionUtils.md5ForFile(new File(taskModel.videoModel.mediaPath));
                    String picPath = FileUtils.saveImage(baos.toByteArray(), videoMd5Name);
                    // If saving fails no still is added, leaving the latch count at 1.
                    if (!TextUtils.isEmpty(picPath)) {
                        MedialModel videoImg = new MedialModel();
                        videoImg.mediaPath = picPath;
                        videoImg.medialType = 0;
                        mediaModels.add(videoImg);
                    }
                }

                // A count of 2 when the still was saved and 1 when it was not.
                CountDownLatch lt = new CountDownLatch(mediaModels.size());
                // The same video MD5 is given to both upload tasks.
                String uid = EncryptionUtils.md5ForFile(new File(taskModel.videoModel.mediaPath));
                LogUtils.et("uploadVideo", uid);
                for (int i = 0; i < mediaModels.size(); i++) {
                    int position = i;
                    // Only types 0 and 1 start an upload; an item of any other type starts
                    // nothing.
                    switch (mediaModels.get(position).medialType) {
                        case 0://视频第一帧
                            LogService.writeLog("上传视频第一帧",LogEnum.LOG_MASS_CIRCILE);
                            VideoUploadTask videoPicTask = new VideoUploadTask(uid, lt, mediaModels.get(position), QiNiuUploadUtils.TYPE_IMAGE, position, new UploadTaskListener() {
                                @Override
                                public void uploadSuccess(String medialUrl, int position) {
                                    LogUtils.et(TAG, "文件成功!", "url:" + medialUrl);
                                    // The still's URL is only checked and logged, never added to
                                    // adCoshowImg; an empty URL still fails the whole run.
                                    if (TextUtils.isEmpty(medialUrl)) {
                                        //代表发送失败
                                        isUploadCompete.set(false);
                                        LogService.writeLog("视频第一帧上传失败:url为空",LogEnum.LOG_MASS_CIRCILE);
                                    }
                                    LogService.writeLog("视频第一帧上传成功!url:" + medialUrl,LogEnum.LOG_MASS_CIRCILE);
                                }

                                @Override
                                public void uploadFailure(int position, String error) {
                                    //代表发送失败
                                    isUploadCompete.set(false);
                                    LogService.writeLog("视频第一帧上传失败:"+ error,LogEnum.LOG_MASS_CIRCILE);
                                }
                            });
                            ThreadUtils.runOnSubThread(videoPicTask);
                            break;
                        case 1://上传视频
                            LogService.writeLog("上传视频",LogEnum.LOG_MASS_CIRCILE);
                            VideoUploadTask videoTask = new VideoUploadTask(uid, lt, mediaModels.get(position), QiNiuUploadUtils.TYPE_VIDEO, position, new UploadTaskListener() {
                                @Override
                                public void uploadSuccess(String medialUrl, int position) {
                                    LogUtils.et(TAG, "文件成功!", "url:" + medialUrl);
                                    if (!TextUtils.isEmpty(medialUrl)) {
                                        // Only the video URL is appended, so after success
                                        // adCoshowImg holds that one entry.
                                        taskModel.submitModel.adCoshowImg.add(medialUrl);
                                        LogService.writeLog("视频上传成功!url:" + medialUrl,LogEnum.LOG_MASS_CIRCILE);
                                    } else {
                                        isUploadCompete.set(false);//代表发送失败
                                        LogService.writeLog("视频上传失败!url为空",LogEnum.LOG_MASS_CIRCILE);
                                    }
                                }

                                @Override
                                public void uploadFailure(int position, String error) {
                                    isUploadCompete.set(false);//代表发送失败
                                    LogService.writeLog("视频上传失败!"+ error,LogEnum.LOG_MASS_CIRCILE);
                                }
                            });
                            ThreadUtils.runOnSubThread(videoTask);
                            break;
                    }
                }

                UploadTaskMonitor videoMonitor = new UploadTaskMonitor(lt, new UploadTaskMonitor.UploadTaskMonitorListner() {
                    @Override
                    public void uploadResult(boolean isCompete) {
                        // adCoshowImg was filled by the video callback before the monitor reported
                        // back.
                        if (isUploadCompete.get() && isCompete) {//所有文件上传完成
                            //提交服务器
                            submit(taskModel);
                        } else {//上传失败
                            executeResult(false, "群发朋友圈文件上传失败,请重新提交");
                        }
                    }
                });
                videoMonitor.monitor();
                break;
            case 2://带链接
                // The four entries are positional, in the order title, image URL, link, post text;
                // the upload branch below builds them in the same order.
                if (!TextUtils.isEmpty(taskModel.linkImageModel.medialUrl)) {
                    List<String> linkImgs = new ArrayList<>();
                    linkImgs.add(taskModel.linkTitle);
                    linkImgs.add(taskModel.linkImageModel.medialUrl);
                    linkImgs.add(taskModel.link);
                    linkImgs.add(taskModel.submitModel.adCoshowTxt);
                    taskModel.submitModel.adCoshowImg = linkImgs;
                    submit(taskModel);
                    return;
                }

                LogService.writeLog("上传链接图片",LogEnum.LOG_MASS_CIRCILE);
                // This branch uses no latch or monitor; the result comes straight from the
                // QiNiuUploadUtils listener.
                QiNiuUploadUtils.getInstance().upload(false, taskModel.linkImageModel.mediaPath, QiNiuUploadUtils.TYPE_IMAGE, taskModel.linkImageModel.mediaPath, new QiNiuUploadUtils.QiNiuUploadListener() {
                    @Override
                    public void success(String imgUrl, String key) {
                        LogUtils.et(TAG, "上传链接图片成功!", "url:" + imgUrl);
                        // A success callback with an empty URL is turned into a failure result.
                        if (!TextUtils.isEmpty(imgUrl)) {
                            LogService.writeLog("上传链接图片成功!url:"+imgUrl,LogEnum.LOG_MASS_CIRCILE);
                            //上传服务器-群发朋友圈
                            List<String> linkImgs = new ArrayList<>();
                            linkImgs.add(taskModel.linkTitle);
                            linkImgs.add(imgUrl);
                            linkImgs.add(taskModel.link);
                            linkImgs.add(taskModel.submitModel.adCoshowTxt);
                            taskModel.submitModel.adCoshowImg = linkImgs;
                            submit(taskModel);
                        } else {
                            LogService.writeLog("上传链接图片失败!url为空",LogEnum.LOG_MASS_CIRCILE);
                            executeResult(false, "群发朋友圈链接图片上传失败,请重新提交");
                        }
                    }

                    @Override
                    public void failure(String error) {
                        LogUtils.et(TAG, "上传链接图片失败！" + error);
                        executeResult(false, "群发朋友圈图片上传失败,请重新提交");
                        LogService.writeLog("上传链接图片失败!"+error,LogEnum.LOG_MASS_CIRCILE);
                    }
                });
                break;
        }

        // Not reached by the early returns above for posts without images, an already uploaded
        // video or an already uploaded link image.
        LogUtils.et("MassCircleTask-end", System.currentTimeMillis());
    }

    /**
     * 提交数据
     */
    private void submit(MassCircleTaskModel taskModel) {
        // Only submitModel is serialised and sent, not the whole task model.
        String submitJson = GsonUtils.gson.toJson(taskModel.submitModel);
        LogUtils.et(TAG, "群发朋友圈参数：" + submitJson);
        ApiManager.submitMassCircleTask(submitJson, new ApiManager.RequestCallBack() {
            @Override
            public void onSubmitMassCircleTask(boolean success, String reMsg) {
                // The server's success flag and message go straight through; the message becomes
                // errMsg only when success is false.
                executeResult(success, reMsg);
            }
        });
    }

    /**
     * 返回结果给外部监听
     */
    private void executeResult(boolean success, String errMsg) {
        Intent intent = new Intent("broadcast_intent_action_mass_circle_result");
        Bundle bundle = new Bundle();
        // On success errMsg is left as it was; only isSuccess changes.
        if (success) {
            LogService.writeLog("发送朋友圈成功",LogEnum.LOG_MASS_CIRCILE);
            if (taskModel != null) {
                taskModel.isSuccess = true;
            }
        } else {
            LogService.writeLog("发送朋友圈失败",LogEnum.LOG_MASS_CIRCILE);
            if (taskModel != null) {
                taskModel.isSuccess = false;
                taskModel.errMsg = errMsg;
            }
        }
        LogService.writeLog("发送朋友圈------end",LogEnum.LOG_MASS_CIRCILE);
        // The key must match the one MassCircleService's receiver reads.
        bundle.putParcelable("kye_mass_circle_task_entity", taskModel);
        intent.putExtras(bundle);
        // Setting the package keeps the broadcast inside this app, matching the non-exported
        // receiver registration in MassCircleService.
        intent.setPackage(App.getInstance().getPackageName());
        App.getInstance().sendBroadcast(intent);
    }

}
