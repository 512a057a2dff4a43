/*
 * Queues outgoing chat messages for one ChatActivity and sends them one at a time. sendMsgStep1
 * appends a PrepareSendBean to a FIFO list and, if nothing is running, starts a staff lookup
 * through DatasSupport. sendMsgStep2 takes a group code and a staff code and either continues to
 * sendMsgStep3 or hands off to BindSupport. sendMsgStep3 takes the list head, shows it locally,
 * builds an AutoTaskBean and, for local videos, uploads the file first. sendTask then delivers
 * through RongIMClient or the fans API, and its success and failure paths call sendCompleted,
 * which drops the head and restarts the lookup for the next entry. The isSending flag and the list
 * are shared by all steps.
 */
package com.dordevo.wechatc.activity.chat;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.dordevo.wechatc.bean.AutoTaskBean;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.MsgInfoBean;
import com.dordevo.wechatc.bean.PrepareSendBean;
import com.dordevo.wechatc.bean.TaskExecStatusBean;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.EncryptionUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.utils.cache.NetworkCacheUtils;
import com.dordevo.wechatc.utils.image.qiniu.QiNiuUploadUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.chat.model.FansBaseMsg;
import com.dordevo.wechatc.views.chat.model.FansMsgImage;
import com.dordevo.wechatc.views.chat.model.FansMsgText;
import com.dordevo.wechatc.views.chat.model.FansMsgVideo;
import com.dordevo.wechatc.views.chat.model.FansMsgVoice;
import com.dordevo.wechatc.views.chat.model.FansRecordSaveModel;
import com.dordevo.wechatc.views.chat.model.VideoMessageExpandModel;
import com.dordevo.wechatc.views.common.message.TaskType;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

public class SendMsgSupport {

    /**
     * Owning screen; its friendDetail, fullId, friendType, mineStaffCode, chat adapter and input
     * field are read or updated on each send.
     */
    private final ChatActivity activity;
    /**
     * Set true whenever sendMsgStep3 dispatches a message; exposed through isChatted and
     * setChatted.
     */
    private boolean isChatted;
    /**
     * FIFO queue of pending sends; index 0 is the message currently being sent and is removed only
     * by sendCompleted.
     */
    private ArrayList<PrepareSendBean> prepareSendBeen;
    /**
     * True from the moment a staff lookup is started until sendCompleted finds the queue empty;
     * while set, new non-resend requests are refused.
     */
    private boolean isSending;
    private Random random;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built this object;
     * used only for the delayed list refresh.
     */
    private Handler handler;

    public SendMsgSupport(ChatActivity activity) {
        this.activity = activity;
        prepareSendBeen = new ArrayList<>();
        random = new Random();
        handler = new Handler();
    }

    /**
     * Entry point for a send. It refuses when friend details are missing, or when a send is
     * running and this is not a resend. A resend during a running send is queued but starts no new
     * lookup, because sendCompleted reaches it as the queue drains. Only the first request of a
     * burst calls getLastConnectedStaff.
     */
    public void sendMsgStep1(TaskType sendType, boolean isResend, MsgBean sendBean, String sendContent, String sendRemark, String sendExpand1, String sendExpand2, String sendExpand3, String sendOriginalWeChatId) {
        if (activity.friendDetail == null) {
            ToastUtils.showShort(activity, "详细资料为空,无法发送");
            return;
        }
        if (isSending && !isResend) {
            ToastUtils.showShort(activity, "正在发送");
            return;
        }
        // Logs the caller's taskId before composePrepareSendBean replaces it with a new one.
        LogUtils.e("sendImage", "sendMsgStep1", "taskId:" + sendBean.taskId);
        composePrepareSendBean(sendType, sendBean, sendContent, sendRemark, sendExpand1, sendExpand2, sendExpand3, sendOriginalWeChatId);
        if (!isSending) {
            isSending = true;
            DatasSupport.getInstance().getLastConnectedStaff(activity.friendDetail.ad_friend_wenober, activity.friendDetail.ad_wechat_id, 1);
        }
    }

    /**
     * Stamps the MsgBean with this user's staff code, status 0 and a fresh task id, then appends a
     * PrepareSendBean carrying the raw send arguments. The id is nextInt(90000000) + 10000000, so
     * it always has eight digits: 0 gives 10000000 and 89999999 gives 99999999. A resend therefore
     * gets a new id too.
     */
    private void composePrepareSendBean(TaskType sendType, MsgBean sendBean, String sendContent, String sendRemark, String sendExpand1, String sendExpand2, String sendExpand3, String sendOriginalWeChatId) {
        PrepareSendBean prepareSendBean = new PrepareSendBean();
        sendBean.ad_staff_code = activity.mineStaffCode;
        sendBean.sendStatus = 0;
        sendBean.taskId = String.valueOf(random.nextInt(90000000) + 10000000);

        prepareSendBean.sendBean = sendBean;
        prepareSendBean.sendType = sendType;
        prepareSendBean.sendContent = sendContent;
        prepareSendBean.sendRemark = sendRemark;
        prepareSendBean.sendExpand1 = sendExpand1;
        prepareSendBean.sendExpand2 = sendExpand2;
        prepareSendBean.sendExpand3 = sendExpand3;
        prepareSendBean.sendOriginalWeChatId = sendOriginalWeChatId;
        prepareSendBeen.add(prepareSendBean);
    }

    /**
     * Routes by ownership. With no staff code, the friend's group code decides; with a staff code,
     * that code decides. A match with mineStaffCode sends at once through sendMsgStep3; otherwise
     * BindSupport is told the owning group or staff code and the queue is left as it is.
     */
    public void sendMsgStep2(String groupCode, String staffCode, BindSupport bindSupport) {
        if (TextUtils.isEmpty(staffCode)) {
            if (TextUtils.equals(activity.mineStaffCode, groupCode)) {//未绑定员工,自己组
                sendMsgStep3();
            } else {
                //未绑定员工,别的组
                bindSupport.notBindAndNotSelf(groupCode);
            }
        } else {
            if (TextUtils.equals(activity.mineStaffCode, staffCode)) {//已绑定员工,是自己
                sendMsgStep3();
            } else {
                //已绑定员工,非自己
                bindSupport.isBindAndNotSelf(staffCode);

            }
        }
    }

    /**
     * Sends the queue head; an empty queue only resets state through sendCompleted.
     */
    public void sendMsgStep3() {
        if (prepareSendBeen.size() <= 0) {
            sendCompleted();
            return;
        }
        final PrepareSendBean prepareSendBean = prepareSendBeen.get(0);
        // Content over 2000 characters is dropped: sendCompleted removes it from the queue and
        // moves on before the toast shows.
        if (!TextUtils.isEmpty(prepareSendBean.sendBean.ad_chatting_content) && prepareSendBean.sendBean.ad_chatting_content.length() > 2000) {
            sendCompleted();
            ToastUtils.showShort(activity, "输入文本过长，发送失败");
            return;
        }
        isChatted = true;
        // The message is stored and added to the adapter before delivery, so it appears at once
        // with status 0; later outcomes update it.
        DatasSupport.getInstance().sendMsg(activity.fullId, prepareSendBean.sendBean);
        activity.chatBaseAdapter.sendMsg(prepareSendBean.sendBean);
        // Only text sends clear the input box; media sends leave any typed text.
        if (prepareSendBean.sendType.value == TaskType.text.value) {
            activity.et_chat.getText().clear();
        }
        refreshList();
        final AutoTaskBean autoTaskBean = new AutoTaskBean();
        // receiverId is the part of fullId after the first em dash, e.g. "abc—xyz" gives "xyz";
        // without a dash indexOf returns -1, the start becomes 0 and the whole fullId is used.
        autoTaskBean.receiverId = activity.fullId.substring(activity.fullId.indexOf("—") + 1);
        final AutoTaskBean.AutoTaskItem autoTaskItem = autoTaskBean.new AutoTaskItem();
        autoTaskItem.createTime = System.currentTimeMillis();
        autoTaskItem.whichApp = 0;
        autoTaskItem.taskType = prepareSendBean.sendType.value;
        autoTaskItem.originTaskType = prepareSendBean.sendType;
        autoTaskItem.taskContent = prepareSendBean.sendContent;
        autoTaskItem.taskRemark = prepareSendBean.sendRemark;
        autoTaskItem.expand1 = prepareSendBean.sendExpand1;
        autoTaskItem.expand2 = prepareSendBean.sendExpand2;
        autoTaskItem.expand3 = prepareSendBean.sendExpand3;
        autoTaskItem.originalWeChatId = prepareSendBean.sendOriginalWeChatId;
        // An empty originalWeChatId falls back to the friend's ad_friend_wenober.
        if (TextUtils.isEmpty(autoTaskItem.originalWeChatId))
            autoTaskItem.originalWeChatId = activity.friendDetail.ad_friend_wenober;
        autoTaskItem.friendId = activity.fullId;
        autoTaskItem.taskId = prepareSendBean.sendBean.taskId;
        // Runs before taskList is filled, so a card-sharing override lands in the same item that
        // is serialised and sent.
        sendProfile(prepareSendBean, autoTaskItem);
        autoTaskBean.taskList = new ArrayList<>();
        autoTaskBean.taskList.add(autoTaskItem);
        // Logging is wrapped so a serialisation error cannot stop the send.
        try {
            LogUtils.et("SendMsgSupport", "prepareSendBean:" + GsonUtils.gson.toJson(prepareSendBean));
            LogUtils.et("SendMsgSupport", "autoTaskItem:" + GsonUtils.gson.toJson(autoTaskItem));
            LogUtils.et("SendMsgSupport", "autoTaskBean:" + GsonUtils.gson.toJson(autoTaskBean));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Videos need a URL before delivery. ad_chatting_resvred holds VideoMessageExpandModel
        // JSON; if parsing yields null, the send fails.
        if (autoTaskItem.taskType == TaskType.video.value) {
            //网络视频或者本地视频
            //生成视频文件task
            VideoMessageExpandModel param = GsonUtils.gson.fromJson(prepareSendBean.sendBean.ad_chatting_resvred, VideoMessageExpandModel.class);
            if (param == null) {
                sendFailure(prepareSendBean);
            } else {
                // Network videos use their stored path as the task content unchanged.
                if (param.isNetVideo) {
                    //其实后续没有处理,仅直接发送
                    autoTaskItem.taskContent = param.path;
                    sendTask(prepareSendBean, autoTaskBean);
                } else {
                    //先上传七牛,获取真实链接,再生成taskItem
                    String md5 = EncryptionUtils.md5ForFile(new File(param.path));
                    QiNiuUploadUtils.getInstance().uploadVideo(md5, param.path, 2, md5, new QiNiuUploadUtils.QiNiuUploadListener() {
                        @Override
                        public void success(String url, String accessKey) {
                            autoTaskItem.taskContent = url;
                            sendTask(prepareSendBean, autoTaskBean);
                        }

                        @Override
                        public void failure(String result) {
                            sendFailure(prepareSendBean);
                        }
                    });
                }
            }
        } else {
            sendTask(prepareSendBean, autoTaskBean);
        }
    }

    /**
     * Marks the message status 3, refreshes the failed-state view and advances the queue, posted
     * to the UI thread because the adapter is touched and callers include upload and network
     * callbacks.
     */
    private void sendFailure(final PrepareSendBean prepareSendBean) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prepareSendBean.sendBean.sendStatus = 3;
                activity.chatBaseAdapter.notifyDataSetChangedSendFailed();
                sendCompleted();
            }
        });
        ToastUtils.showShort(activity, "发送失败");
    }

    private void sendTask(final PrepareSendBean prepareSendBean, final AutoTaskBean autoTaskBean) {
        // friendType 0 sends the whole AutoTaskBean as JSON text in a private RongIM message to
        // receiverId; other types go to the fans API as a typed message.
        if (activity.friendType == 0) {

            //Send to RongCloud server
            try {
                LogUtils.et("SendTask", "taskContent=" + GsonUtils.gson.toJson(autoTaskBean));
            } catch (Exception e) {
                e.printStackTrace();
            }
            RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, autoTaskBean.receiverId, TextMessage.obtain(GsonUtils.gson.toJson(autoTaskBean)), null, null, new RongIMClient.SendMessageCallback() {
                @Override
                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                    sendFailure(prepareSendBean);
                }

                @Override
                public void onSuccess(Integer integer) {
                    sendCompleted();
                    Utils.LogE("Send Msg Succeed " + integer);
                }
            });
        } else {
            final FansBaseMsg fansBaseMsg;
            // ad_chatting_sate picks the fans message kind: 0 is text from the message content, 2
            // image and 4 voice take sendContent, and 12 video takes the task item's content,
            // which holds the uploaded or network URL set in sendMsgStep3.
            switch (prepareSendBean.sendBean.ad_chatting_sate) {
                case 0:
                    FansMsgText fansMsgText = new FansMsgText();
                    fansBaseMsg = fansMsgText;
                    fansMsgText.text = prepareSendBean.sendBean.ad_chatting_content;
                    break;
                case 2:
                    //send to fans server
                    FansMsgImage fansMsgImage = new FansMsgImage();
                    fansBaseMsg = fansMsgImage;
                    fansMsgImage.imageUrl = prepareSendBean.sendContent;
                    break;
                case 12:
                    //send to fans server
                    FansMsgVideo fansMsgVideo = new FansMsgVideo();
                    fansBaseMsg = fansMsgVideo;
                    if (autoTaskBean.taskList == null || autoTaskBean.taskList.size() == 0) {
                        sendFailure(prepareSendBean);
                        return;
                    }
                    fansMsgVideo.videoUrl = autoTaskBean.taskList.get(0).taskContent;
                    if (TextUtils.isEmpty(fansMsgVideo.videoUrl)) {
                        sendFailure(prepareSendBean);
                        return;
                    }
                    fansMsgVideo.videoTitle = "";
                    fansMsgVideo.videoDescription = "";
                    break;
                case 4:
                    //send to fans server
                    FansMsgVoice fansMsgVoice = new FansMsgVoice();
                    fansBaseMsg = fansMsgVoice;
                    fansMsgVoice.voiceUrl = prepareSendBean.sendContent;
                    break;
                default:
                    fansBaseMsg = null;
                    break;
            }
            // The fans message carries the chat id, the account app id and the friend's open id
            // from friendDetail.
            fansBaseMsg.fullId = activity.fullId;
            fansBaseMsg.appId = activity.friendDetail.ad_original_nober;
            fansBaseMsg.oppenId = activity.friendDetail.ad_friend_uwenober;
            ApiManager.sendFansMsg(fansBaseMsg, new ApiManager.RequestCallBack() {
                @Override
                public void onFansSendMsgResult(boolean isSuccess, String msg) {
                    // The status bean is broadcast and stored once the result arrives; its
                    // taskType is 1 for success and 2 for failure.
                    TaskExecStatusBean taskExecStatusBean = new TaskExecStatusBean();
                    taskExecStatusBean.friendId = activity.fullId;
                    taskExecStatusBean.taskId = prepareSendBean.sendBean.taskId;
                    taskExecStatusBean.find_type = activity.friendType;
                    if (isSuccess) {
                        // The queue advances as soon as delivery succeeds; saving the record below
                        // does not hold up the next message.
                        sendCompleted();

                        taskExecStatusBean.taskType = 1;//1:发送成功  2:发送失败
                        FansRecordSaveModel fansRecordSave = new FansRecordSaveModel();
                        // Record time is in seconds, while the task item's createTime is in
                        // milliseconds.
                        fansRecordSave.createTime = System.currentTimeMillis() / 1000;
                        switch (prepareSendBean.sendBean.ad_chatting_sate) {
                            case 0:
                                fansRecordSave.content = prepareSendBean.sendContent;
                                break;
                            case 2: {
                                //imgs
                                String url = prepareSendBean.sendContent;
                                if (TextUtils.isEmpty(url)) {
                                    sendFailure(prepareSendBean);
                                    return;
                                }
                                // The download key is everything after the last slash, e.g.
                                // "a/b/k1" gives "k1"; with no slash lastIndexOf returns -1, the
                                // index becomes 0 and the whole string is the key.
                                int keyIndex = url.lastIndexOf("/") + 1;
                                if (keyIndex == -1) {
                                    sendFailure(prepareSendBean);
                                    return;
                                }
                                String key = prepareSendBean.sendContent.substring(keyIndex);
                                MsgInfoBean msgInfoBean = new MsgInfoBean();
                                msgInfoBean.downloadKey = key;
                                try {
                                    // The reserved field holds URL-encoded MsgInfoBean JSON
                                    // carrying the download key.
                                    fansRecordSave.adChattingResvred = URLEncoder.encode(GsonUtils.gson.toJson(msgInfoBean), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // The saved content wraps the key in a type marker, here
                                // imgsT[...].
                                fansRecordSave.content = "imgsT[" + key + "]";
                                break;
                            }
                            case 4: {
                                //audios
                                String url = prepareSendBean.sendContent;
                                if (TextUtils.isEmpty(url)) {
                                    sendFailure(prepareSendBean);
                                    return;
                                }
                                // Same key rule as images; the saved content becomes audioT[key].
                                int keyIndex = url.lastIndexOf("/") + 1;
                                if (keyIndex == -1) {
                                    sendFailure(prepareSendBean);
                                    return;
                                }
                                String key = prepareSendBean.sendContent.substring(keyIndex);
                                MsgInfoBean msgInfoBean = new MsgInfoBean();
                                msgInfoBean.downloadKey = key;
                                try {
                                    fansRecordSave.adChattingResvred = URLEncoder.encode(GsonUtils.gson.toJson(msgInfoBean), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                fansRecordSave.content = "audioT[" + key + "]";
                                break;
                            }
                            case 12: {
                                //videos
                                if (autoTaskBean.taskList == null || autoTaskBean.taskList.size() == 0) {
                                    sendFailure(prepareSendBean);
                                    return;
                                }
                                String url = autoTaskBean.taskList.get(0).taskContent;
                                if (TextUtils.isEmpty(url)) {
                                    sendFailure(prepareSendBean);
                                    return;
                                }

                                // The video key lies between the last slash and the first suffix
                                // found, trying _videoAndroid, then .mp4, then _video; e.g.
                                // "x/abc_videoAndroid.mp4" gives "abc".
                                int keyFirstIndex = url.lastIndexOf("/");
                                int keySecondIndex = url.lastIndexOf("_videoAndroid");
                                if (keySecondIndex == -1)
                                    keySecondIndex = url.lastIndexOf(".mp4");
                                if (keySecondIndex == -1)
                                    keySecondIndex = url.lastIndexOf("_video");
                                // Without a usable key the status, already set to 1, is still
                                // broadcast and stored, but no fans record is saved.
                                if (keyFirstIndex == -1 || keySecondIndex == -1) {
                                    activity.sendBroadcast(new Intent("action.REFRESH_MSG_STATUS").putExtra("TaskExecStatusBean", taskExecStatusBean));
                                    DatasSupport.getInstance().changeMsgStatus(taskExecStatusBean);
                                    return;
                                }
                                String key = url.substring(keyFirstIndex + 1, keySecondIndex);
                                MsgInfoBean msgInfoBean = new MsgInfoBean();
                                msgInfoBean.downloadKey = key;
                                try {
                                    fansRecordSave.adChattingResvred = URLEncoder.encode(GsonUtils.gson.toJson(msgInfoBean), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                fansRecordSave.content = "videoT[" + key + "]";

                                break;
                            }
                        }
                        // wechatId stays 0 when ad_wechat_id is not a whole number.
                        fansRecordSave.wechatId = 0;
                        try {
                            fansRecordSave.wechatId = Long.valueOf(activity.friendDetail.ad_wechat_id);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        fansRecordSave.friendWenober = activity.friendDetail.ad_friend_wenober;
                        // msgId is the current milliseconds plus a random 0 to 999999, so two
                        // sends in the same millisecond usually differ.
                        fansRecordSave.msgId = System.currentTimeMillis() + random.nextInt(1000000);
                        // The save result is not used.
                        ApiManager.saveFansSendMsg(fansRecordSave, new ApiManager.RequestCallBack() {
                            @Override
                            public void onFansRecordSaveResult(boolean isSuccess, String msg) {
                            }
                        });
                    } else {
                        taskExecStatusBean.taskType = 2;//1:发送成功  2:发送失败
                        taskExecStatusBean.content = msg;
                        sendFailure(prepareSendBean);
                    }
                    // Unless a branch above returned early, both outcomes send the
                    // REFRESH_MSG_STATUS broadcast and update the stored status via
                    // changeMsgStatus.
                    activity.sendBroadcast(new Intent("action.REFRESH_MSG_STATUS").putExtra("TaskExecStatusBean", taskExecStatusBean));
                    DatasSupport.getInstance().changeMsgStatus(taskExecStatusBean);
                }
            });
        }
    }

    /**
     * Finishes the queue head: clears isSending, removes index 0 and, if more remain, sets the
     * flag again and starts a fresh staff lookup for the next entry. With an empty queue it only
     * clears the flag.
     */
    public void sendCompleted() {
        isSending = false;
        if (prepareSendBeen.size() > 0) {
            LogUtils.e("sendImage", "sendCompleted", "发送任务taskId:" + prepareSendBeen.get(0).sendBean.taskId + "成功");
            prepareSendBeen.remove(0);
            LogUtils.e("sendImage", "sendCompleted", "移除发送任务后还剩下" + prepareSendBeen.size() + "个任务");
            if (prepareSendBeen.size() > 0) {
                isSending = true;
                DatasSupport.getInstance().getLastConnectedStaff(activity.friendDetail.ad_friend_wenober, activity.friendDetail.ad_wechat_id, 1);
            }
        }
    }

    /**
     * Only a shareVisitingCard task with remark "1" is changed: its content becomes the first
     * string from Utils.availableSearchString for this friend, and weChatId takes the original
     * sendContent.
     */
    private void sendProfile(PrepareSendBean prepareSendBean, AutoTaskBean.AutoTaskItem autoTaskItem) {
        if (prepareSendBean.sendType == TaskType.shareVisitingCard) {
            if (prepareSendBean.sendRemark.equals("1")) {
                autoTaskItem.taskContent = Utils.availableSearchString(activity.friendDetail.ad_friend_wenober, activity.friendDetail.ad_friend_uwenober, activity.friendDetail.desc, activity.friendDetail.ad_friend_name)[0];
                autoTaskItem.weChatId = prepareSendBean.sendContent;
            }
        }
    }

    /**
     * Queues a video given by URL. msgBean.url is that URL with a frame-image query appended and
     * is prefetched into the image cache. Both callbacks build the same VideoMessageExpandModel
     * with isNetVideo set and call sendMsgStep1, so the send goes ahead whether or not the preview
     * download works. The description travels as the send remark and the content is empty.
     */
    public void sendNetVideo(final String url, final String description) {
        final MsgBean msgBean = new MsgBean();
        msgBean.ad_chatting_time = System.currentTimeMillis() / 1000;
        msgBean.ad_chatting_sate = 12;
        msgBean.ad_chatting_issend = 1;
        msgBean.url = url + "?vframe/jpg/offset/0";
        ImageLoaderUtils.INSTANCE.downloadCacheImage(msgBean.url, new NetworkCacheUtils.DownloadCallback() {

            @Override
            public void success(String imgUrl) {
                VideoMessageExpandModel videoMessageExpandModel = new VideoMessageExpandModel();
                videoMessageExpandModel.isNetVideo = true;
                videoMessageExpandModel.path = url;
                msgBean.ad_chatting_resvred = GsonUtils.gson.toJson(videoMessageExpandModel);
                sendMsgStep1(TaskType.video, false, msgBean, "", description, null, null, null, null);
            }

            @Override
            public void failure(String error) {
                VideoMessageExpandModel videoMessageExpandModel = new VideoMessageExpandModel();
                videoMessageExpandModel.isNetVideo = true;
                videoMessageExpandModel.path = url;
                msgBean.ad_chatting_resvred = GsonUtils.gson.toJson(videoMessageExpandModel);
                sendMsgStep1(TaskType.video, false, msgBean, "", description, null, null, null, null);
            }
        });
    }

    //刷新列表到最新消息
    private void refreshList() {
        // The refresh runs 500 ms later on the handler's looper rather than inline.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.chatBaseAdapter.notifyDataSetChangedNew();
            }
        }, 500);
    }

    /**
     * True once any message has been dispatched through sendMsgStep3, until setChatted resets it.
     */
    public boolean isChatted() {
        return isChatted;
    }

    public void setChatted(boolean chatted) {
        isChatted = chatted;
    }
}
