package com.dordevo.wechatc.service.support;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;

import com.dordevo.wechatc.App;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.NewMsgBean;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.notification.NotificationProtocolUtils;
import com.dordevo.wechatc.utils.notification.NotificationUtils;

import java.util.ArrayList;

/**
 * Incoming messages (pushed one by one or in a batch): each becomes a MsgBean in the chat records
 * of its conversation (targetId is the conversation's full id), moves the conversation to the top
 * of the history list and, unless that chat is open, counts as unread. A received message is
 * announced by a notification while the app is in the background, else by a short vibration when
 * its chat is not open.
 */
public class NewMsgSupport {

    /**
     * Starts at 0, so the first vibration is never suppressed.
     */
    private long vibratorTime;

    /**
     * @param sendError not 0 when the message failed to send; it is then shown as failed
     * @param bySort    true inserts the message into the cached records by time, false appends it
     */
    public void newMsg(NewMsgBean newMsgBean, int sendError, boolean bySort) {
        if (newMsgBean == null || TextUtils.isEmpty(newMsgBean.targetId)) {
            return;
        }
        DatasSupport datasSupport = DatasSupport.getInstance();
        String fullId = newMsgBean.targetId;
        MsgBean msgBean = toMsgBean(newMsgBean, fullId);
        msgBean.sendStatus = sendError != 0 ? 3 : 2;

        boolean isSystem = HistorySupport.SYSTEM_ID.equals(fullId);
        ArrayList<MsgBean> records = datasSupport.getMsgMap().get(fullId);
        // Records of a chat that was never opened are not started here: the first opening loads
        // them from the server. The system account has no server records, so its list is kept.
        if (records != null || isSystem) {
            if (bySort) {
                datasSupport.addMsg(fullId, msgBean);
            } else {
                datasSupport.sendMsg(fullId, msgBean);
            }
        }

        boolean chatOpen = TextUtils.equals(datasSupport.currentChatId, fullId) && datasSupport.chatListener != null;
        if (chatOpen) {
            ArrayList<MsgBean> list = datasSupport.getMsgMap().get(fullId);
            if (list != null) {
                datasSupport.chatListener.setChattingRecord(fullId, list);
            }
        }
        if (isSystem && datasSupport.systemNotificationListener != null) {
            datasSupport.systemNotificationListener.setSystemNotification();
        }

        // A message of the open chat is not unread, but is still announced while the app is away.
        datasSupport.newMsgRefreshHistory(newMsgBean, msgBean, fullId, chatOpen);

        if (msgBean.ad_chatting_issend == 0 && (!chatOpen || App.getInstance().isBackground())) {
            announce(newMsgBean, msgBean);
        }
    }

    /**
     * The batch is handled in list order, each message as in newMsg.
     */
    public synchronized void aLotNewMsg(ArrayList<NewMsgBean> msgList, int sendError) {
        if (msgList == null) {
            return;
        }
        for (NewMsgBean newMsgBean : new ArrayList<>(msgList)) {
            newMsg(newMsgBean, sendError, true);
        }
    }

    private MsgBean toMsgBean(NewMsgBean newMsgBean, String fullId) {
        MsgBean msgBean = new MsgBean();
        int index = fullId.indexOf("—");
        msgBean.ad_chatting_talter = index >= 0 ? fullId.substring(0, index) : fullId;
        msgBean.ad_chatting_content = newMsgBean.content == null ? "" : newMsgBean.content;
        msgBean.ad_chatting_sate = newMsgBean.type;
        msgBean.ad_chatting_issend = newMsgBean.isSend;
        // NewMsgBean.time is in seconds, like the chat records.
        msgBean.ad_chatting_time = newMsgBean.time > 0 ? newMsgBean.time : System.currentTimeMillis() / 1000;
        msgBean.ad_chatting_resvred = newMsgBean.ad_chatting_resvred;
        msgBean.ad_sermsgid = newMsgBean.ad_sermsgid;
        // A received group message reads "sender:text", as in the records from the server.
        if (ObjectsUtils.isChatRoom(msgBean.ad_chatting_talter) && msgBean.ad_chatting_issend == 0) {
            int count = msgBean.ad_chatting_content.indexOf(":");
            if (count > 0) {
                msgBean.chatRoomMemberId = msgBean.ad_chatting_content.substring(0, count);
                msgBean.ad_chatting_content = msgBean.ad_chatting_content.substring(count + 1).trim();
            }
        }
        DatasSupport.getInstance().parseMsgType(msgBean);
        if (msgBean.ad_chatting_sate == 2 || msgBean.ad_chatting_sate == 4 || msgBean.ad_chatting_sate == 10
                || msgBean.ad_chatting_sate == 12 || msgBean.ad_chatting_sate == 14) {
            msgBean.formatMedialDownloadKey();
        }
        return msgBean;
    }

    private void announce(NewMsgBean newMsgBean, MsgBean msgBean) {
        if (App.getInstance().isBackground()) {
            String protocol = NotificationProtocolUtils.PROTOCOL_NEW_MSG + GsonUtils.gson.toJson(newMsgBean);
            NotificationUtils.getInstance().showNewMsgRequestNotification(protocol, Utils.msgContentParse(msgBean));
            return;
        }
        String userKey = SPUtils.getString("merchantid", "") + "@" + SPUtils.getString("mineStaffCode", "");
        if (!SPUtils.getBoolean("personal_setting", userKey, "setting_vibrate", true)) {
            return;
        }
        // At most once per 1000 ms: 200 ms on, 100 off, 200 on, no repeat.
        if (System.currentTimeMillis() - vibratorTime > 1000) {
            Vibrator vibrator = (Vibrator) App.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(new long[]{0, 200, 100, 200}, -1);
            }
            vibratorTime = System.currentTimeMillis();
        }
    }
}
