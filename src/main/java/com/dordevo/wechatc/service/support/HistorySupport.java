package com.dordevo.wechatc.service.support;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.HistoryBean;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.NewMsgBean;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The recent-conversation list (会话列表) and its unread counts.
 * The list is kept on the device: postHistoryList (on "appBack", "postHistoryList" and logout)
 * writes it to SharedPreferences under a key per merchant and staff, and loadHistoryList reads it
 * back. Listeners get OnDataChangeListener.setHistory / setUnread on the main thread.
 */
public class HistorySupport {

    /**
     * The system account; its rows open SystemNotificationActivity.
     */
    public static final String SYSTEM_ID = "comagsoftwechatx";
    private static final String SP_HISTORY = "history_list@";
    private static final String SP_UNREAD = "history_unread@";

    /**
     * The instance DatasSupport built last, for unreadOf.
     */
    private static volatile HistorySupport current;

    /**
     * Always the same list object: getHistory hands it out and callers keep it.
     */
    private final ArrayList<HistoryBean> history = new ArrayList<>();
    /**
     * Unread messages per conversation id.
     */
    private final HashMap<String, Integer> unreadMap = new HashMap<>();
    private int unreadNum;
    /**
     * True once the stored list has been read.
     */
    private boolean historyStatus;
    /**
     * 0 not loaded, 1 loading, 2 loaded.
     */
    private int historyLoadStatus;
    private Handler handler = new Handler(Looper.getMainLooper());

    public HistorySupport() {
        current = this;
    }

    /**
     * Unread count of one conversation, read from the live list.
     */
    public static int unreadOf(String id) {
        HistorySupport support = current;
        if (support == null || id == null) {
            return 0;
        }
        synchronized (support) {
            Integer num = support.unreadMap.get(id);
            return num == null ? 0 : num;
        }
    }

    /**
     * A copy taken under the lock, so callers can go through it while messages change the list.
     */
    public ArrayList<HistoryBean> getHistory() {
        synchronized (this) {
            return new ArrayList<>(history);
        }
    }

    public void clearHistory() {
        synchronized (this) {
            history.clear();
        }
    }

    //读取本地保存的会话列表
    public boolean loadHistoryList() {
        synchronized (this) {
            if (!historyStatus) {
                historyLoadStatus = 1;
                readStored();
                historyLoadStatus = 2;
            }
        }
        notifyHistory();
        return true;
    }

    //保存会话列表
    public void postHistoryList() {
        String historyJson;
        String unreadJson;
        synchronized (this) {
            // Read the stored list first, or writing would replace it with the rows added since.
            if (!historyStatus) {
                readStored();
            }
            historyJson = GsonUtils.gson.toJson(history);
            unreadJson = GsonUtils.gson.toJson(unreadMap);
        }
        String userKey = userKey();
        SPUtils.putString(SP_HISTORY + userKey, historyJson);
        SPUtils.putString(SP_UNREAD + userKey, unreadJson);
    }

    /**
     * Adds the stored rows and counts to the ones in memory; rows that came in before the read (new
     * messages, pins) are kept as they are. Call with the lock held.
     */
    private void readStored() {
        String userKey = userKey();
        ArrayList<HistoryBean> stored = null;
        HashMap<String, Integer> storedUnread = null;
        try {
            stored = GsonUtils.gson.fromJson(SPUtils.getString(SP_HISTORY + userKey, ""),
                    new TypeToken<ArrayList<HistoryBean>>() {
                    }.getType());
            storedUnread = GsonUtils.gson.fromJson(SPUtils.getString(SP_UNREAD + userKey, ""),
                    new TypeToken<HashMap<String, Integer>>() {
                    }.getType());
        } catch (Exception e) {
            LogUtils.e("HistorySupport", "会话列表解析异常:" + e.getMessage());
        }
        if (stored != null) {
            for (HistoryBean bean : stored) {
                if (bean != null && !TextUtils.isEmpty(bean.id) && find(bean.id) == null) {
                    history.add(bean);
                }
            }
        }
        if (storedUnread != null) {
            for (Map.Entry<String, Integer> entry : storedUnread.entrySet()) {
                if (entry.getValue() != null && !unreadMap.containsKey(entry.getKey())) {
                    unreadMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
        Collections.sort(history);
        historyStatus = true;
    }

    public void postHistoryReceiver(Intent intent) {
        String action = intent.getAction();
        if ("appBack".equals(action) || "postHistoryList".equals(action)) {
            postHistoryList();
        }
    }

    public boolean getHistoryStatus() {
        return historyStatus;
    }

    public void setHistoryStatus(boolean historyStatus) {
        this.historyStatus = historyStatus;
    }

    public void setHistoryLoadStatus(int historyLoadStatus) {
        this.historyLoadStatus = historyLoadStatus;
    }

    public void addHistory(HistoryBean historyBean) {
        if (historyBean == null || TextUtils.isEmpty(historyBean.id)) {
            return;
        }
        synchronized (this) {
            HistoryBean old = find(historyBean.id);
            if (old != null) {
                history.remove(old);
            }
            if (TextUtils.isEmpty(historyBean.type)) {
                historyBean.type = "0";
            }
            history.add(historyBean);
            Collections.sort(history);
        }
        notifyHistory();
    }

    public boolean deleteHistory(String id) {
        boolean removed;
        synchronized (this) {
            HistoryBean bean = find(id);
            removed = bean != null && history.remove(bean);
            unreadMap.remove(id);
        }
        if (removed) {
            notifyHistory();
        }
        return removed;
    }

    /**
     * Pins the conversation, or unpins it when it is pinned already (type "1" is pinned).
     */
    public void toTopHistory(String id) {
        synchronized (this) {
            HistoryBean bean = find(id);
            if (bean == null) {
                return;
            }
            bean.type = TextUtils.equals(bean.type, "1") ? "0" : "1";
            Collections.sort(history);
        }
        notifyHistory();
    }

    /**
     * Removes the conversations without unread messages; pinned ones stay.
     */
    public void deleteIsReadHistory() {
        synchronized (this) {
            Iterator<HistoryBean> iterator = history.iterator();
            while (iterator.hasNext()) {
                HistoryBean bean = iterator.next();
                Integer num = unreadMap.get(bean.id);
                if ((num == null || num <= 0) && !TextUtils.equals(bean.type, "1")) {
                    iterator.remove();
                }
            }
        }
        notifyHistory();
    }

    /**
     * Sorts the given copy (pinned first, then newest) and makes it the list's content.
     */
    public void sortHistory(ArrayList<HistoryBean> list) {
        synchronized (this) {
            Collections.sort(list);
            history.clear();
            history.addAll(list);
        }
        notifyHistory();
    }

    /**
     * Writes the state of a chat being left (ChatActivity, SendMsgTask, SystemNotificationActivity).
     *
     * @param content    last message text, null when the chat has no message
     * @param sendStatus MsgBean.sendStatus of the last message
     * @param mine       the last message was sent by the staff
     * @param chatted    a message was sent or received while the chat was open
     * @param time       time of the last message in ms, or -1
     */
    public void updateHistoryList(String id, String content, int sendStatus, boolean mine, boolean chatted,
                                  long time, String name, String remark, String avatar) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        synchronized (this) {
            HistoryBean bean = find(id);
            if (bean == null) {
                // A chat that has no message and where nothing was said does not get a row.
                if (content == null && !chatted) {
                    return;
                }
                bean = new HistoryBean();
                bean.id = id;
                bean.type = "0";
                bean.content = "";
                bean.friendType = friendTypeOf(id);
                bean.isChatRoom = ObjectsUtils.isChatRoom(chatId(id));
                if (SYSTEM_ID.equals(id) && TextUtils.isEmpty(name)) {
                    bean.name = "系统通知";
                }
                history.add(bean);
            }
            if (content != null) {
                bean.content = content;
                bean.sendStatus = sendStatus;
                bean.mine = mine;
            }
            if (time > bean.timestamp) {
                bean.timestamp = time;
            } else if (chatted && bean.timestamp <= 0) {
                bean.timestamp = System.currentTimeMillis();
            }
            if (!TextUtils.isEmpty(name)) {
                bean.name = name;
            }
            if (remark != null) {
                bean.ad_relation_remark = remark;
            }
            if (!TextUtils.isEmpty(avatar)) {
                bean.avatar = avatar;
            }
            Collections.sort(history);
        }
        notifyHistory();
    }

    /**
     * A message of the conversation changed its send status (ChatRecordsSupport.changeMsgStatus).
     * Only an existing row is updated, and its text only when the message is not older than it.
     */
    public void updateHistoryListMsgStatus(String id, String content, int sendStatus, boolean mine, long time, int findType) {
        synchronized (this) {
            HistoryBean bean = find(id);
            if (bean == null) {
                return;
            }
            if (time >= bean.timestamp) {
                bean.content = content;
                bean.sendStatus = sendStatus;
                bean.mine = mine;
                bean.timestamp = time;
            }
            if (TextUtils.isEmpty(bean.friendType)) {
                bean.friendType = String.valueOf(findType);
            }
            Collections.sort(history);
        }
        notifyHistory();
    }

    /**
     * Puts a received or synchronised message at the top of the list.
     *
     * @param foreground the conversation is open on screen, so the message is not counted unread
     */
    public void newMsgRefreshHistory(NewMsgBean newMsgBean, MsgBean msgBean, String fullId, boolean foreground) {
        if (TextUtils.isEmpty(fullId) || msgBean == null) {
            return;
        }
        synchronized (this) {
            HistoryBean bean = find(fullId);
            if (bean == null) {
                bean = new HistoryBean();
                bean.id = fullId;
                bean.type = "0";
                bean.isChatRoom = ObjectsUtils.isChatRoom(chatId(fullId));
                history.add(bean);
            }
            bean.content = Utils.msgContentParse(msgBean);
            bean.mine = msgBean.ad_chatting_issend != 0;
            bean.sendStatus = msgBean.sendStatus;
            long time = msgBean.ad_chatting_time * 1000L;
            bean.timestamp = time > 0 ? time : System.currentTimeMillis();
            if (newMsgBean != null) {
                if (!TextUtils.isEmpty(newMsgBean.username)) {
                    bean.name = newMsgBean.username;
                }
                if (!TextUtils.isEmpty(newMsgBean.userAvatar)) {
                    bean.avatar = newMsgBean.userAvatar;
                }
                bean.friendType = String.valueOf(newMsgBean.find_type);
            }
            if (SYSTEM_ID.equals(fullId) && TextUtils.isEmpty(bean.name)) {
                bean.name = "系统通知";
            }
            if (!foreground && !bean.mine) {
                Integer num = unreadMap.get(fullId);
                unreadMap.put(fullId, num == null ? 1 : num + 1);
            }
            Collections.sort(history);
        }
        notifyHistory();
    }

    //设置未读数
    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
        notifyUnread(unreadNum);
    }

    //清空未读数
    public void clearUnreadNum() {
        synchronized (this) {
            unreadMap.clear();
            unreadNum = 0;
        }
        notifyUnread(0);
    }

    /**
     * Sum of the unread counts of the conversations in the list.
     */
    public int computeUnreadNum() {
        synchronized (this) {
            int sum = 0;
            for (HistoryBean bean : history) {
                Integer num = unreadMap.get(bean.id);
                if (num != null && num > 0) {
                    sum += num;
                }
            }
            unreadNum = sum;
            return sum;
        }
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    /**
     * The conversation was opened: its unread count goes back to 0.
     */
    public void updateUnreadNum(String id) {
        boolean changed;
        synchronized (this) {
            changed = unreadMap.remove(id) != null;
        }
        if (changed) {
            notifyHistory();
        }
    }

    /**
     * Prefix for the row text from the last message's send status (MsgBean.sendStatus: 0 and 1
     * sending, 3 failed, 4 recalled), or "".
     */
    public String getSendStatus(String id) {
        HistoryBean bean;
        synchronized (this) {
            bean = find(id);
        }
        if (bean == null || !bean.mine) {
            return "";
        }
        switch (bean.sendStatus) {
            case 0:
            case 1:
                return ObjectsUtils.SENDING_STRING;
            case 3:
                return ObjectsUtils.SEND_FAILURE_STRING;
            case 4:
                return ObjectsUtils.WITHDRAW_STRING;
            default:
                return "";
        }
    }

    private HistoryBean find(String id) {
        for (HistoryBean bean : history) {
            if (TextUtils.equals(bean.id, id)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * The friend's own id: the part of the full id before the em dash.
     */
    private static String chatId(String fullId) {
        int index = fullId.indexOf("—");
        return index >= 0 ? fullId.substring(0, index) : fullId;
    }

    /**
     * "1" for a fan, "2" for an applet fan (as loaded in the contacts tab), else "0".
     */
    private static String friendTypeOf(String id) {
        DatasSupport datasSupport = DatasSupport.getInstance();
        if (containsId(datasSupport.getFansDatas(), id)) {
            return "1";
        }
        if (containsId(datasSupport.getAppletFnasDatas(), id)) {
            return "2";
        }
        return "0";
    }

    private static boolean containsId(List<FriendBean> list, String id) {
        if (list == null) {
            return false;
        }
        for (FriendBean bean : new ArrayList<>(list)) {
            if (bean != null && TextUtils.equals(bean.id, id)) {
                return true;
            }
        }
        return false;
    }

    private static String userKey() {
        return SPUtils.getString("merchantid", "") + "@" + SPUtils.getString("mineStaffCode", "");
    }

    /**
     * Tells the listeners that the list changed, and the new unread total.
     */
    private void notifyHistory() {
        final int num = computeUnreadNum();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DatasSupport.OnDataChangeListener listener : new ArrayList<>(DatasSupport.getInstance().dataListener)) {
                    listener.setHistory();
                    listener.setUnread(num);
                }
            }
        });
    }

    private void notifyUnread(final int num) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DatasSupport.OnDataChangeListener listener : new ArrayList<>(DatasSupport.getInstance().dataListener)) {
                    listener.setUnread(num);
                }
            }
        });
    }
}
