package com.dordevo.wechatc.views.common.message;

import android.content.Context;
import android.content.Intent;

import com.dordevo.wechatc.bean.AutoTaskBean;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.TaskExecStatusBean;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.image.qiniu.QiNiuUploadUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * describe：发送多个文件
 */
public class SendMultiFileTask implements Runnable {
    private String friendId;
    private CountDownLatch countDownLatch;
    private List<MsgBean> msgBeans;
    private Context mContext;
    private Random random = new Random();


    public SendMultiFileTask(Context context, List<MsgBean> msgBeans, String friendId) {
        this.mContext = context;
        this.msgBeans = msgBeans;
        this.friendId = friendId;
    }


    @Override
    public void run() {
        if (msgBeans == null || msgBeans.isEmpty()){
            return;
        }
        // One count per file. Every upload callback, success or failure, must count down exactly
        // once, or await below never returns.
        countDownLatch = new CountDownLatch(msgBeans.size());

        //上传文件
        for (int i = 0; i < msgBeans.size(); i++) {
            MsgBean msgBean = msgBeans.get(i);
            // Range 10000000..99999999, so always eight digits; uniqueness across tasks is not
            // checked.
            msgBean.taskId = String.valueOf(random.nextInt(90000000) + 10000000);//随机8位数
            uploadFile(i, msgBean.mediaLocalPath);
        }

        // The beans are read for sending only after every upload has reported. Sends are spaced
        // 500 ms apart, so four files take at least 2 s.
        try {
            //阻塞等待所有文件上传完毕
            countDownLatch.await();
            //发送融云IM消息
            for (int i = 0; i < msgBeans.size(); i++) {
                Thread.sleep(500);
                sendRongYunMsg(i);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the loop; the remaining files are neither sent nor reported.
            e.printStackTrace();
        }
    }

    /**
     * position picks the bean that this upload's callback writes into.
     */
    private void uploadFile(int position, String path) {
        QiNiuUploadUtils.getInstance().upload(false, path, QiNiuUploadUtils.TYPE_FILE, "", new QiNiuUploadUtils.QiNiuUploadListener() {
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


    /**
     * 发送单个融云IM消息
     */
    private void sendRongYunMsg(int i) {
        final MsgBean msgBean = msgBeans.get(i);
        // A file whose upload failed skips the IM send and is reported straight away.
        if (!msgBean.isPreparedSend) {
            taskResult(i);
            return;
        }

        AutoTaskBean autoTaskBean = createTaskBean(msgBean, msgBeans.get(i).url);
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                autoTaskBean.receiverId, TextMessage.obtain(GsonUtils.gson.toJson(autoTaskBean)), null, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                        msgBeans.get(i).failedCause = errorCode.getMessage();
                        taskResult(i);
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        msgBeans.get(i).failedCause = "融云IM通知发送成功!";
                        taskResult(i);
                    }
                });
    }

    private void taskResult(int i) {
        MsgBean msgBean = msgBeans.get(i);
        TaskExecStatusBean taskExecStatusBean = new TaskExecStatusBean();
        taskExecStatusBean.friendId = friendId;
        taskExecStatusBean.content = msgBean.failedCause;
        // 1 when the upload succeeded, 2 otherwise.
        taskExecStatusBean.taskType = msgBean.isPreparedSend ? 1 : 2;
        taskExecStatusBean.taskId = msgBean.taskId;
        mContext.sendBroadcast(new Intent("action.REFRESH_MSG_STATUS").putExtra("TaskExecStatusBean", taskExecStatusBean));
    }

    //将文件发送任务封装为AutoTaskBean
    private AutoTaskBean createTaskBean(MsgBean msgBean, String url) {
        AutoTaskBean mTaskBean = new AutoTaskBean();
        // Keeps the part after the first em dash, e.g. "a—b" gives "b". With no em dash, indexOf
        // is -1 and the whole id is kept.
        mTaskBean.receiverId = friendId.substring(friendId.indexOf("\u2014") + 1);
        AutoTaskBean.AutoTaskItem autoTaskItem = mTaskBean.new AutoTaskItem();
        autoTaskItem.createTime = System.currentTimeMillis();
        autoTaskItem.whichApp = 0;
        autoTaskItem.taskType = msgBean.getTaskType();
        // Drops every "file[" and every "]", e.g. "file[report.pdf]" gives "report.pdf".
        // ad_chatting_content must not be null.
        autoTaskItem.taskContent = msgBean.ad_chatting_content.replace("file[", "").replace("]", "");//去掉file[]标记
        autoTaskItem.taskRemark = null;
        // For files the upload key goes in expand1; the picture task puts it in taskContent.
        autoTaskItem.expand1 = url;//保存七牛云上的文件链接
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
