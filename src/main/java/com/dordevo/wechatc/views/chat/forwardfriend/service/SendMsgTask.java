/*
 * Forwards a SendMsgTaskEntity's messages through RongIM, one entity per instance, and reports the
 * whole entity by broadcast when done. index and msgIndex track the current friend entry and
 * message; every outcome goes through sendTaskReuslt, which picks the next message, the next
 * friend entry, or the final broadcast that TaskService receives. Before each message is sent, it
 * is also written into DatasSupport's local chat record and history list.
 */
package com.dordevo.wechatc.views.chat.forwardfriend.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dordevo.wechatc.App;
import com.dordevo.wechatc.bean.AutoTaskBean;
import com.dordevo.wechatc.bean.ChatRoomInfoBean;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.FriendInfoBean;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.SendMsgEntity;
import com.dordevo.wechatc.bean.SendMsgTaskEntity;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Random;

/**
 * Sends every MsgBean of every SendMsgEntity in order; a friend whose details or last-staff check
 * fail gets none of its messages. Each step starts from the previous callback: friend details,
 * then the last connected staff, then one RongIM send per message. Only one request is in flight
 * at a time.
 */
public class SendMsgTask implements Runnable {

    private SendMsgTaskEntity taskEntity;
    private int index; //SendMsgEntity索引
    private int msgIndex; //MsgBean索引
    private MsgBean currentMsg; // 当前在发送的MsgBean
    private FriendBean friendBean;
    private FriendInfoBean mFriendInfoBean;
    private ChatRoomInfoBean mChatRoomInfoBean;
    private MRequestCallBack requestCallBack;
    private boolean isChatRoom = false; //是否转发群聊
    private Random random; //用于生成消息识别id
    private String mineStaffCode;

    /**
     * The staff code is read once here, defaulting to "", and is compared with each friend's last
     * connected staff.
     */
    public SendMsgTask(SendMsgTaskEntity taskEntity) {
        random = new Random();
        this.requestCallBack = new MRequestCallBack();
        this.taskEntity = taskEntity;
        mineStaffCode = SPUtils.getString("wechatc_config", "mineStaffCode", "");
        index = 0;
        msgIndex = 0;
    }

    @Override
    public void run() {
        // Returns without sending anything and without broadcasting when the entity reports it
        // cannot run.
        if (!taskEntity.canExcuteTask()) {
            return;
        }
        SendMsgEntity sendMsgEntity = taskEntity.sendMsgEntities.get(index);
        startTask(sendMsgEntity);
    }

    private void startTask(SendMsgEntity sendMsgEntity) {
        // Each friend entry starts at its first message, which is sent only after the detail and
        // staff checks succeed.
        msgIndex = 0;
        currentMsg = sendMsgEntity.msgBeans.get(msgIndex);
        friendBean = sendMsgEntity.friendBean;
        ApiManager.getFriendDetails(friendBean.id, "", requestCallBack);
    }

    private void sendRongYunMsg() {
        // nextInt(90000000) gives 0 to 89999999, so the id is always an 8-digit number from
        // 10000000 to 99999999; the same id goes on the message and on the task item.
        String taskId = String.valueOf(random.nextInt(90000000) + 10000000);
        currentMsg.taskId = taskId;
        // Stored in seconds, whereas createTime below is in milliseconds.
        currentMsg.ad_chatting_time = System.currentTimeMillis() / 1000;
        AutoTaskBean autoTaskBean = new AutoTaskBean();
        autoTaskBean.receiverId = friendBean.ad_original_nober;
        AutoTaskBean.AutoTaskItem autoTaskItem = autoTaskBean.new AutoTaskItem();
        autoTaskItem.createTime = System.currentTimeMillis();
        autoTaskItem.whichApp = 0;
        autoTaskItem.taskType = currentMsg.getTaskType();
        autoTaskItem.taskContent = currentMsg.getTaskContent();
        autoTaskItem.taskRemark = null;
        autoTaskItem.expand1 = null;
        autoTaskItem.expand2 = null;
        autoTaskItem.expand3 = null;
        autoTaskItem.originalWeChatId = friendBean.ad_friend_wenober;
        autoTaskItem.friendId = mFriendInfoBean.fullId;
        autoTaskItem.taskId = taskId;
        autoTaskBean.taskList = new ArrayList<>();
        autoTaskBean.taskList.add(autoTaskItem);

        // The message is recorded locally and pushed to the open chat and history before RongIM
        // answers; the outcome is recorded only in isMsgForwardSuccessed.
        DatasSupport.getInstance().sendMsg(mFriendInfoBean.fullId, currentMsg);
        if (DatasSupport.getInstance().chatListener != null) {
            DatasSupport.getInstance().chatListener.setChattingRecord(mFriendInfoBean.fullId, (ArrayList) DatasSupport.getInstance().getMsgMap().get(mFriendInfoBean.fullId));
        }
        DatasSupport.getInstance().updateHistoryList(mFriendInfoBean.fullId, Utils.msgContentParse(currentMsg), currentMsg.sendStatus, currentMsg.ad_chatting_issend != 0, true, System.currentTimeMillis(), mFriendInfoBean.ad_friend_name, mFriendInfoBean.ad_relation_remark, mFriendInfoBean.ad_friend_photo);

        // The task bean goes as JSON text in a private conversation to the friend's
        // ad_original_nober, and both callbacks continue the chain through sendTaskReuslt.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, autoTaskBean.receiverId, TextMessage.obtain(GsonUtils.gson.toJson(autoTaskBean)), null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                sendTaskReuslt(false, "融云API调用失败!");
            }

            @Override
            public void onSuccess(Integer integer) {
                sendTaskReuslt(true, "");
            }
        });
    }

    private void sendTaskReuslt(boolean isTaskComplete, String msg) {
        // One failure marks the whole entity as failed; a later success never sets it back.
        if (!isTaskComplete) {
            taskEntity.isTaskComplete = isTaskComplete;
        }
        currentMsg.isMsgForwardSuccessed = isTaskComplete;
        msgIndex++;
        // Moves to the next message of the same friend, reusing the friend details already
        // fetched.
        if (msgIndex < taskEntity.sendMsgEntities.get(index).msgBeans.size()) {
            currentMsg = taskEntity.sendMsgEntities.get(index).msgBeans.get(msgIndex);
            sendRongYunMsg();
        } else {
            index++;
            if (index < taskEntity.sendMsgEntities.size()) {
                startTask(taskEntity.sendMsgEntities.get(index));
            } else {
                // After the last friend entry, the whole entity, with the per-message flags set
                // above, is broadcast for TaskService's receiver.
                Intent intent = new Intent("broadcast_intent_action_send_msg_result");
                Bundle bundle = new Bundle();
                bundle.putParcelable("kye_send_msg_task_entity", taskEntity);
                intent.putExtras(bundle);
                App.getInstance().sendBroadcast(intent);
            }
        }
    }

    class MRequestCallBack extends ApiManager.RequestCallBack {
        @Override
        public void onGetFriendDetailResult(FriendInfoBean friendInfo, String nodeData) {
            mFriendInfoBean = friendInfo;
            if (mFriendInfoBean == null) {
                // Setting msgIndex to the last position makes the increment in sendTaskReuslt pass
                // the end: with 3 messages it becomes 2, then 3, so index moves on and the rest of
                // this friend's messages are skipped. Only currentMsg, the first message, is
                // flagged as failed.
                msgIndex = taskEntity.sendMsgEntities.get(index).msgBeans.size() - 1;
                sendTaskReuslt(false, "好友详情为空!,转发失败");
                return;
            }
            ApiManager.getLastConnectedStaff(mFriendInfoBean.ad_friend_wenober, mFriendInfoBean.ad_wechat_id, requestCallBack);
        }

        @Override
        public void onGetChatRoomDetailResult(ChatRoomInfoBean chatRoomInfoBean, String nodeData) {
            mChatRoomInfoBean = chatRoomInfoBean;
            // Here msgIndex is not moved, so only the current message fails and sendTaskReuslt
            // continues with the next message of the entry.
            if (mChatRoomInfoBean == null) {
                sendTaskReuslt(false, "群聊详情为空!转发失败");
                return;
            }
            ApiManager.getLastConnectedStaff(mFriendInfoBean.ad_friend_wenober, mFriendInfoBean.ad_wechat_id, requestCallBack);
        }

        @Override
        public void onGetLastConnectedStaffResult(String staffCode, String staffName, String staffId) {
            // Sends only when the last connected staff code equals the stored mineStaffCode;
            // otherwise the whole entry is skipped in the same way as a missing friend.
            if (!TextUtils.equals(mineStaffCode, staffCode)) {
                msgIndex = taskEntity.sendMsgEntities.get(index).msgBeans.size() - 1;
                sendTaskReuslt(false, "此好友最后接线人是" + staffCode + "转发失败");
            } else {
                sendRongYunMsg();
            }
        }
    }
}
