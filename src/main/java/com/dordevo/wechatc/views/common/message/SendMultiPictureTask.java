package com.dordevo.wechatc.views.common.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.dordevo.wechatc.bean.AutoTaskBean;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.TaskExecStatusBean;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.utils.BitmapUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;
import com.dordevo.wechatc.utils.http.callback.BaseCallback;
import com.dordevo.wechatc.utils.image.qiniu.QiNiuUploadUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMultiPictureTask implements Runnable {
    private String friendId;
    private CountDownLatch countDownLatch;
    private List<MsgBean> msgBeans;
    private Context mContext;
    private Random random = new Random();


    public SendMultiPictureTask(Context context, List<MsgBean> msgBeans, String friendId) {
        this.mContext = context;
        this.msgBeans = msgBeans;
        this.friendId = friendId;
    }


    @Override
    public void run() {
        if (msgBeans == null || msgBeans.isEmpty()){
            return;
        }
        // One count per image. Each image's chain (history update, then upload) must count down
        // exactly once, whichever way it ends.
        countDownLatch = new CountDownLatch(msgBeans.size());

        //更新历史发送数量并上传图片
        for (int i = 0; i < msgBeans.size(); i++) {
            // Range 10000000..99999999, so always eight digits; uniqueness across tasks is not
            // checked.
            msgBeans.get(i).taskId = String.valueOf(random.nextInt(90000000) + 10000000);//随机8位数
            // Compression and hashing run here on the pool thread; the HTTP result arrives later
            // in a callback.
            updateImageHistoryCount(i);
        }

        // Beans are read for sending only after every chain has counted down. Sends are spaced 500
        // ms apart, so six images take at least 3 s.
        try {
            //阻塞等待所有图片上传完毕
            countDownLatch.await();
            //发送融云IM消息
            for (int i = 0; i < msgBeans.size(); i++) {
                Thread.sleep(500);
                sendRongYunMsg(i);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the loop; the remaining images are neither sent nor reported.
            e.printStackTrace();
        }
    }

    /**
     * 更新历史发送数量
     * 1.若更新成功，则上传图片到七牛
     * 2.若更新失败则直接返回错误
     */
    public void updateImageHistoryCount(final int position) {
        final byte[] mImageData = BitmapUtils.compressBitmap(200, msgBeans.get(position).mediaLocalPath);
        final String imageBase64Message = new String(Base64.encode(mImageData, Base64.DEFAULT));
        // The name is the SHA-1 of the Base64 text of the compressed bytes. Identical compressed
        // images therefore get the same name, which is also used as the upload key.
        final String imageName = Utils.getSha1(imageBase64Message);
        // The access token falls back to an empty string when none is stored.
        String url = Urls.LOCAL_URL + "GetWeiChart/AddSendImg?access_token=" +
                SPUtils.getString("access_token", "") +
                "&addsendimg_name=" + imageName +
                "&friend_id=" + friendId;
        HttpUtils.getInstance().postWithJson(url, "", null,
                new BaseCallback() {
                    @Override
                    public void sucess(String response) {
                        // Each failure branch counts down here. The success branch does not count
                        // down; the upload callback does it instead.
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A missing "succeed" reads as false, and a missing "values" reads
                                // as an empty string.
                                boolean success = jsonObject.optBoolean("succeed");
                                String values = jsonObject.optString("values");
                                if (success) {
                                    checkImageUploadImage(position, imageName, mImageData);
                                } else {
                                    msgBeans.get(position).failedCause = values;
                                    countDownLatch.countDown();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                msgBeans.get(position).failedCause = "服务器异常,更新历史发送记录失败!";
                                countDownLatch.countDown();
                            }
                        } else {
                            msgBeans.get(position).failedCause = "服务器异常,更新历史发送记录失败!";
                            countDownLatch.countDown();
                        }
                    }

                    @Override
                    public void failure(String failedCause) {
                        msgBeans.get(position).failedCause = failedCause;
                        countDownLatch.countDown();
                    }

                    @Override
                    public void error(Exception error) {
                        msgBeans.get(position).failedCause = "服务器异常,更新历史发送记录失败!";
                        countDownLatch.countDown();
                    }
                });
    }


    // 上传图片到七牛，成功后保存链接
    private void checkImageUploadImage(final int position, String key, byte[] mImageData) {
        // Only reached after the history update succeeded; both callbacks count down once.
        QiNiuUploadUtils.getInstance().upload(false, key, mImageData, QiNiuUploadUtils.TYPE_IMAGE, "uploadImage", new QiNiuUploadUtils.QiNiuUploadListener() {
            @Override
            public void success(String url, String key) {
                msgBeans.get(position).url = url;
                msgBeans.get(position).isPreparedSend = true;
                countDownLatch.countDown();
            }

            @Override
            public void failure(String errorMessage) {
                msgBeans.get(position).failedCause = errorMessage;
                countDownLatch.countDown();
            }
        });
    }


    //发送单个融云IM消息
    private void sendRongYunMsg(int position) {
        MsgBean msgBean = msgBeans.get(position);
        // An image that failed the history update or the upload skips the IM send and is reported
        // straight away.
        if (!msgBean.isPreparedSend) {
            taskResult(position);
            return;
        }
        AutoTaskBean autoTaskBean = createTaskBean(msgBean, msgBeans.get(position).url);
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                autoTaskBean.receiverId, TextMessage.obtain(GsonUtils.gson.toJson(autoTaskBean)), null, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                        msgBeans.get(position).failedCause = errorCode.getMessage();
                        taskResult(position);
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        msgBeans.get(position).failedCause = "融云IM通知发送成功!";
                        taskResult(position);
                    }
                });
    }

    private void taskResult(int position) {
        MsgBean msgBean = msgBeans.get(position);
        TaskExecStatusBean taskExecStatusBean = new TaskExecStatusBean();
        taskExecStatusBean.friendId = friendId;
        taskExecStatusBean.content = msgBean.failedCause;
        // 1 when the upload succeeded, 2 otherwise.
        taskExecStatusBean.taskType = msgBean.isPreparedSend ? 1 : 2;
        taskExecStatusBean.taskId = msgBean.taskId;
        mContext.sendBroadcast(new Intent("action.REFRESH_MSG_STATUS").putExtra("TaskExecStatusBean", taskExecStatusBean));
    }

    //将图片任务封装为AutoTaskBean
    private AutoTaskBean createTaskBean(MsgBean msgBean, String url) {
        AutoTaskBean mTaskBean = new AutoTaskBean();
        // Keeps the part after the first em dash, e.g. "a—b" gives "b". With no em dash the whole
        // id is kept.
        mTaskBean.receiverId = friendId.substring(friendId.indexOf("\u2014") + 1);
        AutoTaskBean.AutoTaskItem autoTaskItem = mTaskBean.new AutoTaskItem();
        autoTaskItem.createTime = System.currentTimeMillis();
        autoTaskItem.whichApp = 0;
        autoTaskItem.taskType = msgBean.getTaskType();
        // For images the upload key goes in taskContent; the file task puts it in expand1.
        autoTaskItem.taskContent = url;//保存七牛云上的图片链接
        autoTaskItem.taskRemark = null;
        autoTaskItem.expand1 = null;
        autoTaskItem.expand2 = null;
        autoTaskItem.expand3 = null;
        autoTaskItem.originalWeChatId = msgBean.originWechatId;
        autoTaskItem.friendId = friendId;
        autoTaskItem.taskId = msgBean.taskId;
        mTaskBean.taskList = new ArrayList<>();
        mTaskBean.taskList.add(autoTaskItem);
        return mTaskBean;
    }
}
