/*
 * Performs one mass-send request. It converts the chosen contacts or machines into the submit
 * model's recipient list, uploads any attached image and/or video plus a PNG cover frame taken
 * from the video, then posts the submit model as JSON through ApiManager. The parallel uploads are
 * coordinated by a CountDownLatch sized to the number of uploads started, and by a shared
 * AtomicBoolean that any failing upload callback clears. UploadTaskMonitor watches that latch and
 * then either submits or reports failure. Each path shown ends in executeResult, which records
 * success or the error message on the model and broadcasts it to MassFriendService.
 */
package com.dordevo.wechatc.views.chat.massfriend.service;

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
import com.dordevo.wechatc.utils.log.LogEnum;
import com.dordevo.wechatc.utils.log.LogService;
import com.dordevo.wechatc.views.chat.massfriend.model.ContactsModel;
import com.dordevo.wechatc.views.chat.massfriend.model.MachineModel;
import com.dordevo.wechatc.views.chat.massfriend.model.MassContactsModel;
import com.dordevo.wechatc.views.common.upload.UploadTask;
import com.dordevo.wechatc.views.common.upload.UploadTaskListener;
import com.dordevo.wechatc.views.common.upload.UploadTaskMonitor;
import com.dordevo.wechatc.views.common.upload.vieouplaod.VideoUploadTask;
import com.dordevo.wechatc.views.home.mine.masscircle.service.MassCircleTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 群发好友任务类
 */

public class MassFriendTask implements Runnable {

    /**
     * Shared with every upload callback and the submit callback, which fill in its submitModel
     * lists and result fields.
     */
    private MassFriendTaskModel taskModel;
    /**
     * The tag is taken from MassCircleTask, so these log lines appear under that class's name.
     */
    private static final String TAG = MassCircleTask.class.getSimpleName();

    /***
     * 多图/视频/视屏封面图是否全部上传成功，默认成功
     */
    private AtomicBoolean isUploadCompete = new AtomicBoolean(true);

    /**
     * 等待所有上传结束的计数器
     */
    private CountDownLatch countDownLatch = null;

    public MassFriendTask(MassFriendTaskModel taskModel) {
        this.taskModel = taskModel;
    }

    @Override
    public void run() {

        LogService.writeLog("群发消息------start" ,LogEnum.LOG_MASS_MESSAGE);

        if (taskModel == null) {
            executeResult(false, "群发朋友圈数据为空,请重新填写数据");
            return;
        }

        LogService.writeLog("群发前数据:" + GsonUtils.gson.toJson(taskModel) ,LogEnum.LOG_MASS_MESSAGE);

        // Contacts take precedence: when both lists are set, the machine list is ignored. When
        // neither is set, the task fails without uploading anything.
        if (taskModel.contactsModels != null) {

            // 选好友群发
            LogService.writeLog("群发类型:选好友群发",LogEnum.LOG_MASS_MESSAGE);

            List<MassContactsModel> massContactsModels = new ArrayList<>();
            for (ContactsModel contactsModel: taskModel.contactsModels){
                massContactsModels.add(MassContactsModel.getModel(contactsModel));
            }
            // Replaces any recipient list already on the submit model with the mapped contacts.
            taskModel.submitModel.adFriendJson = massContactsModels;

        } else if (taskModel.machineModels != null) {

            // 选机器群发
            LogService.writeLog("群发类型:选机器群发",LogEnum.LOG_MASS_MESSAGE);

            List<MassContactsModel> massMachineModels = new ArrayList<>();
            for (MachineModel machineModel: taskModel.machineModels){
                massMachineModels.add(MassContactsModel.getModel(machineModel));
            }
            taskModel.submitModel.adFriendJson = massMachineModels;

        } else {
            executeResult(false, "群发朋友圈数据为空,请重新填写数据");
            return;
        }
        LogUtils.et(TAG,"提交的好友参数" + GsonUtils.gson.toJson(taskModel.submitModel.adFriendJson));

        // Text-only send: both media paths are empty, so the two URL lists are set to empty lists
        // and the model is submitted right away, with no latch or monitor.
        if (TextUtils.isEmpty(taskModel.imageModel.mediaPath) && TextUtils.isEmpty(taskModel.videoModel.mediaPath)){
            taskModel.submitModel.adImageUrl = new ArrayList<>();
            taskModel.submitModel.adYiPingUrl = new ArrayList<>();
            LogService.writeLog("群发纯文本",LogEnum.LOG_MASS_MESSAGE);
            // 直接提交
            submit(taskModel);
        }else{
            // Only on the media path does empty or missing text become "", before any upload
            // starts.
            if (TextUtils.isEmpty(taskModel.submitModel.adMassContent)){
                taskModel.submitModel.adMassContent = "";
            }

        /**
         * 上传多张图片
         * 上传视频和其第一帧
         * 上传视频封面图
         */
        if (!TextUtils.isEmpty(taskModel.imageModel.mediaPath) && !TextUtils.isEmpty(taskModel.videoModel.mediaPath)){

            // Each upload method assigns countDownLatch synchronously before returning. The
            // monitor below captures the field after this call, so it must not be moved ahead of
            // these branches. In this else branch at least one path is non-empty, so one of the
            // three branches always runs.
            uploadAll();

        }else if (!TextUtils.isEmpty(taskModel.imageModel.mediaPath)){

            uploadImage();

        }else if (!TextUtils.isEmpty(taskModel.videoModel.mediaPath)){

            uploadVideo();

        }

        // 监听上传结果后提交
            UploadTaskMonitor uploadTaskMonitor = new UploadTaskMonitor(countDownLatch, new UploadTaskMonitor.UploadTaskMonitorListner() {
                @Override
                public void uploadResult(boolean isSuccess) {
                    // Submission needs both the monitor's success and the shared flag still being
                    // true. Any callback that got an empty URL or a failure has already cleared
                    // the flag.
                    if (isUploadCompete.get()){
                        if (isSuccess){
                            // 全部上传成功
                            LogUtils.et(TAG,"所有文件上传成功！");
                            submit(taskModel);
                        }else{
                            // 上传失败
                            LogUtils.et(TAG,"所有文件上传失败！");
                            executeResult(false,"文件上传失败,请重新提交！");
                        }
                    }else{
                        // 上传失败
                        LogUtils.et(TAG,"所有文件上传失败！");
                        executeResult(false,"文件上传失败,请重新提交！");
                    }}
            });
            uploadTaskMonitor.monitor();
        }
    }

    /**
     * 上传所有类型:多张照片和视频切第一帧和视频封面图
     */
    private void uploadAll() {

        // Fresh lists are needed because the upload callbacks append into them.
        LogService.writeLog("群发图片和视频",LogEnum.LOG_MASS_MESSAGE);

        taskModel.submitModel.adYiPingUrl = new ArrayList<>();
        taskModel.submitModel.adImageUrl = new ArrayList<>();

        // Index 0 is always the video. Index 1 is the cover frame, but only if it is extracted and
        // saved below.
        List<MedialModel> medials = new ArrayList<>();
        // 先把视频添加
        medials.add(taskModel.videoModel);

        // 在把视频封面图添加到列表中
        Bitmap bitmap = BitmapUtils.getNetVideoBitmap(taskModel.videoModel.mediaPath);
        // If no frame can be extracted, the cover is skipped and only the video is uploaded.
        if (bitmap!=null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            // The cover file is named after the MD5 of the video file, so the same video always
            // produces the same cover file name.
            String uuid_fmp4_filename = EncryptionUtils.md5ForFile(new File(taskModel.videoModel.mediaPath));

            String localPicPath = FileUtils.saveImage(baos.toByteArray(),uuid_fmp4_filename);
            // If saving fails, the cover is silently left out and the latch count shrinks to
            // match.
            if (!TextUtils.isEmpty(localPicPath)){
                MedialModel picFirstFmp4Media = new MedialModel();
                picFirstFmp4Media.mediaPath = localPicPath;
                picFirstFmp4Media.medialType = 0;

                // 再把封面添加进集合中
                medials.add(picFirstFmp4Media);
            }
        }

        // One count is reserved for each media item, plus one for the image upload started at the
        // end. For example, video plus cover gives 2 + 1 = 3; if the cover could not be saved, the
        // count is 1 + 1 = 2.
        countDownLatch = new CountDownLatch(medials.size() + 1);

        /**
         *  上传视频和其第一帧
         */
        // 以视频文件的MD5作为名称
        String videoFileName = EncryptionUtils.md5ForFile(new File(taskModel.videoModel.mediaPath));

        for (int j = 0;j<medials.size(); j++){
            // Case 0 matches the cover built above with type 0. The video goes through case 1 only
            // if its own medialType is 1.
            switch (medials.get(j).medialType){
                case 0:
                    // The cover's URL is only logged and never added to a submit list. An empty
                    // URL or a failure still clears the shared flag.
                    ThreadUtils.runOnSubThread(new VideoUploadTask(videoFileName, countDownLatch, medials.get(j), 1, j, new UploadTaskListener() {

                        @Override
                        public void uploadSuccess(String url, int index) {
                            LogUtils.et(TAG, "文件成功!","url:"+url);
                            if (TextUtils.isEmpty(url)){
                                LogService.writeLog("群发视频第一帧上传失败!url为空" ,LogEnum.LOG_MASS_MESSAGE);
                                isUploadCompete.set(false);
                            }else{
                                LogService.writeLog("群发视频第一帧上传成功!url:" + url ,LogEnum.LOG_MASS_MESSAGE);
                            }
                        }

                        @Override
                        public void uploadFailure(int index, String errorMessage) {
                            isUploadCompete.set(false);
                            LogService.writeLog("群发视频第一帧上传失败!" + errorMessage,LogEnum.LOG_MASS_MESSAGE);
                        }
                    }));
                    break;
                case 1:
                    ThreadUtils.runOnSubThread(new VideoUploadTask(videoFileName, countDownLatch, medials.get(j), 2, j, new UploadTaskListener() {
                        @Override
                        public void uploadSuccess(String url, int index) {
                            LogUtils.et(TAG, "文件成功!","url:"+url);
                            if (!TextUtils.isEmpty(url)){
                                LogService.writeLog("群发图片上传成功!url:" + url,LogEnum.LOG_MASS_MESSAGE);
                                // The video URL is appended to adYiPingUrl, which the submit JSON
                                // carries.
                                taskModel.submitModel.adYiPingUrl.add(url);
                            }else{
                                LogService.writeLog("群发视频上传失败!url为空",LogEnum.LOG_MASS_MESSAGE);
                                isUploadCompete.set(false);
                            }
                        }

                        @Override
                        public void uploadFailure(int index, String errorMessage) {
                            isUploadCompete.set(false);
                            LogService.writeLog("群发视频上传失败!" + errorMessage,LogEnum.LOG_MASS_MESSAGE);
                        }
                    }));
                    break;
            }
        }

        // 上传多张照片
        UploadTask uploadTask = new UploadTask(countDownLatch, taskModel.imageModel, 1, 0, new UploadTaskListener() {
            @Override
            public void uploadSuccess(String url, int index) {

                // A non-empty URL is added to adImageUrl. An empty URL counts as a failure and
                // clears the shared flag.
                if (!TextUtils.isEmpty(url)){

                    LogUtils.et(TAG, "文件" + index + "上传成功！","url:"+url);
                    LogService.writeLog("群发图片上传成功!url:" + url,LogEnum.LOG_MASS_MESSAGE);
                    taskModel.submitModel.adImageUrl.add(url);

                }else{
                    LogUtils.et(TAG, "图片上传失败！");
                    isUploadCompete.set(false);
                    LogService.writeLog("群发图片上传失败!url为空",LogEnum.LOG_MASS_MESSAGE);
                }
            }

            @Override
            public void uploadFailure(int index, String errorMessage) {
                LogUtils.et(TAG, "文件" + index + "上传失败！");
                isUploadCompete.set(false);
                LogService.writeLog("群发图片上传失败!" + errorMessage,LogEnum.LOG_MASS_MESSAGE);
            }
        });

        // The image upload starts only after both video tasks have been handed to ThreadUtils, so
        // all of them run concurrently against the same latch.
        uploadTask.upload();
    }

    /**
     * 上传视频任务
     * 上传视频和其第一帧
     * 上传视频封面图
     */
    private void uploadVideo() {

        LogService.writeLog("群发视频" ,LogEnum.LOG_MASS_MESSAGE);

        taskModel.submitModel.adYiPingUrl = new ArrayList<>();
        taskModel.submitModel.adImageUrl = new ArrayList<>();

        List<MedialModel> medials = new ArrayList<>();
        // 先把视频添加
        medials.add(taskModel.videoModel);

        // 在把视频封面图添加到列表中
        Bitmap bitmap = BitmapUtils.getNetVideoBitmap(taskModel.videoModel.mediaPath);
        if (bitmap!=null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            String videoFileName = EncryptionUtils.md5ForFile(new File(taskModel.videoModel.mediaPath));

            String localPicPath = FileUtils.saveImage(baos.toByteArray(), videoFileName);
            if (!TextUtils.isEmpty(localPicPath)){
                MedialModel picFirstFmp4Media = new MedialModel();
                picFirstFmp4Media.mediaPath = localPicPath;
                picFirstFmp4Media.medialType = 0;

                // 再把封面添加进集合中
                medials.add(picFirstFmp4Media);
            }
        }

        // Unlike uploadAll, there is no extra count for images: video plus cover gives 2, or 1 if
        // no cover was saved.
        countDownLatch = new CountDownLatch(medials.size());
        String uuid_videoName = EncryptionUtils.md5ForFile(new File(taskModel.videoModel.mediaPath));
        for (int j = 0;j<medials.size(); j++){
            switch (medials.get(j).medialType){
                case 0:
                    ThreadUtils.runOnSubThread(new VideoUploadTask(uuid_videoName, countDownLatch, medials.get(j), 1, j, new UploadTaskListener() {

                        @Override
                        public void uploadSuccess(String url, int index) {
                            LogUtils.et(TAG, "文件成功!","url:"+url);
                            if (TextUtils.isEmpty(url)){
                                LogService.writeLog("群发视频第一帧上传失败!url为空",LogEnum.LOG_MASS_MESSAGE);
                                isUploadCompete.set(false);
                            }else{
                                LogService.writeLog("群发视频第一帧上传成功!" + url ,LogEnum.LOG_MASS_MESSAGE);
                            }
                        }

                        @Override
                        public void uploadFailure(int index, String errorMessage) {
                            isUploadCompete.set(false);
                            LogService.writeLog("群发视频第一帧上传失败!" + errorMessage,LogEnum.LOG_MASS_MESSAGE);
                        }
                    }));
                    break;
                case 1:
                    ThreadUtils.runOnSubThread(new VideoUploadTask(uuid_videoName, countDownLatch, medials.get(j), 2, j, new UploadTaskListener() {
                        @Override
                        public void uploadSuccess(String url, int index) {
                            LogUtils.et(TAG, "文件成功!","url:"+url);
                            if (!TextUtils.isEmpty(url)){
                                LogService.writeLog("群发视频上传成功!url:" + url,LogEnum.LOG_MASS_MESSAGE);
                                // The video URL goes into adYiPingUrl, just as in uploadAll;
                                // adImageUrl stays empty for a video-only send.
                                taskModel.submitModel.adYiPingUrl.add(url);
                            }else{
                                isUploadCompete.set(false);
                                LogService.writeLog("群发视频上传失败!为空",LogEnum.LOG_MASS_MESSAGE);
                            }
                        }

                        @Override
                        public void uploadFailure(int index, String errorMessage) {
                            isUploadCompete.set(false);
                            LogService.writeLog("群发视频上传失败!" + errorMessage,LogEnum.LOG_MASS_MESSAGE);
                        }
                    }));
                    break;
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage() {

        LogService.writeLog("群发图片" ,LogEnum.LOG_MASS_MESSAGE);

        taskModel.submitModel.adYiPingUrl = new ArrayList<>();
        taskModel.submitModel.adImageUrl = new ArrayList<>();

        // A single upload task handles the whole image model, so one count is enough.
        countDownLatch = new CountDownLatch(1);

        UploadTask uploadTask = new UploadTask(countDownLatch, taskModel.imageModel, 1, 0, new UploadTaskListener() {
            @Override
            public void uploadSuccess(String url, int index) {

                if (!TextUtils.isEmpty(url)){
                    LogUtils.et(TAG, "文件" + index + "上传成功！","url:"+url);
                    // The image URL is added to adImageUrl; adYiPingUrl stays empty for an
                    // image-only send.
                    taskModel.submitModel.adImageUrl.add(url);
                    LogService.writeLog("群发图片上传成功!url:" + url,LogEnum.LOG_MASS_MESSAGE);
                }else{
                    LogUtils.et(TAG, "图片上传失败！");
                    isUploadCompete.set(false);
                    LogService.writeLog("群发图片上传失败!url为空",LogEnum.LOG_MASS_MESSAGE);
                }
            }

            @Override
            public void uploadFailure(int index, String errorMessage) {
                LogUtils.et(TAG, "文件" + index + "上传失败！");
                isUploadCompete.set(false);
                LogService.writeLog("群发图片上传失败!" + errorMessage,LogEnum.LOG_MASS_MESSAGE);
            }
        });

        uploadTask.upload();
    }

    /**
     * 上传更新任务
     * @param taskModel 任务的model
     */
    private void submit(final MassFriendTaskModel taskModel){
        // The whole submit model, including the recipient list and any collected URLs, becomes the
        // request body.
        String json = GsonUtils.gson.toJson(taskModel.submitModel);
        LogUtils.et(TAG,"群发好友参数："+json);
        ApiManager.submitMassFeindTask(json, new ApiManager.RequestCallBack() {
            @Override
            public void onSubmitMassFeindTask(boolean isSuccess, String error) {
               // The server's success flag and error text go straight into the broadcast result.
               executeResult(isSuccess,error);
            }
        });
    }

    private void executeResult(boolean result,String errorMessage) {
        Intent intent = new Intent("broadcast_intent_action_mass_friend_result");
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(App.getInstance().getPackageName());
        Bundle bundle = new Bundle();
        if (result){
            // 群发成功
            taskModel.isSuccess = true;
            LogService.writeLog("群发消息成功！",LogEnum.LOG_MASS_MESSAGE);
        }else{
            // 群发失败
            taskModel.isSuccess = false;
            // errMsg is written only on failure, so a successful result keeps whatever errMsg the
            // model already held.
            taskModel.errMsg = errorMessage;
            LogService.writeLog("群发消息失败！" + errorMessage,LogEnum.LOG_MASS_MESSAGE);
        }

        LogService.writeLog("群发消息------end" ,LogEnum.LOG_MASS_MESSAGE);

        // The model travels as a Parcelable under the key MassFriendService reads, so the
        // service's listeners receive a copy rebuilt from the intent.
        bundle.putParcelable("kye_mass_friend_task_entity",taskModel);
        intent.putExtras(bundle);
        App.getInstance().sendBroadcast(intent);
    }

}
