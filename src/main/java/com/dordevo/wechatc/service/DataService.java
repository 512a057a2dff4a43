/*
 * A bound Android service that acts as the app's shared data hub: each public method hands the
 * work to one of several per-feature helper objects, for conversation history, friends, friend
 * details, chat records, labels, connection and no-reply lists, friend requests, comment tasks and
 * media downloads. onBind creates those helpers, opens the preferences and registers four
 * broadcast receivers, so a client must bind before calling anything that reaches a helper.
 * Screens register single-slot listener fields, or a list for label listeners, which the helpers
 * and this class call back with loaded data or failures. onDestroy unbinds the connections kept in
 * ObjectsUtils, unregisters the receivers and lets the friend-request helper clean up.
 */
package com.dordevo.wechatc.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.MainActivity;
import com.dordevo.wechatc.bean.ConnectionListBean;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.FriendDetailInfoBean;
import com.dordevo.wechatc.bean.FriendRequestBean;
import com.dordevo.wechatc.bean.HistoryBean;
import com.dordevo.wechatc.bean.LabelListBean.LabelBean;
import com.dordevo.wechatc.bean.LastConnectedStaffBean;
import com.dordevo.wechatc.bean.LastConnectedStaffListBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.MineBean;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.NewMsgBean;
import com.dordevo.wechatc.bean.NoReplyListBean;
import com.dordevo.wechatc.bean.NotificationBean;
import com.dordevo.wechatc.bean.SnsCommentBean;
import com.dordevo.wechatc.bean.TaskExecStatusBean;
import com.dordevo.wechatc.service.support.ChatRecordsSupport;
import com.dordevo.wechatc.service.support.ConnectionSupport;
import com.dordevo.wechatc.service.support.DownloadResourceSupport;
import com.dordevo.wechatc.service.support.FriendDetailsSupport;
import com.dordevo.wechatc.service.support.FriendRequestSupport;
import com.dordevo.wechatc.service.support.FriendSupport;
import com.dordevo.wechatc.service.support.HistorySupport;
import com.dordevo.wechatc.service.support.LabelSupport;
import com.dordevo.wechatc.service.support.NewMsgSupport;
import com.dordevo.wechatc.service.support.NoReplySupport;
import com.dordevo.wechatc.service.support.SnsCommentSupport;
import com.dordevo.wechatc.utils.CharacterParser;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.google.gson.Gson;

import io.rong.imlib.RongIMClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * All helper fields, sp and gson are assigned in onBind, not onCreate, so before the first bind
 * every delegating method below dereferences a null field and throws NullPointerException.
 */
public class DataService extends Service {
    /**
     * Filled lazily in onBind and later used by the network callbacks in getLastConnectedStaff to
     * fetch the load-failure strings.
     */
    private Resources resources;

    /**
     * currentChatId is written only by setOnChatChangeListener; loadFailed is read from a string
     * resource in onBind and is public for other classes to reuse.
     */
    public String currentChatId, loadFailed;
    /**
     * Written only by the two-argument setOnFriendDetailsChangeListener and exposed through
     * getCurrentDetailsId.
     */
    private String currentDetailsId;

    /**
     * Opened in onBind under a name taken from a string resource; getLastConnectedStaff reads the
     * access_token from it and falls back to an empty string.
     */
    private SharedPreferences sp;

    private Gson gson;
    public CharacterParser instance;
    /**
     * Public so callers can reach it directly; parseMsgType, haveImg and haveVoice write its
     * haveImg and haveVoice flags.
     */
    public DownloadResourceSupport resourceSupport;//下载图片和声音
    private FriendSupport friendSupport;//好友
    private HistorySupport historySupport;//会话
    private FriendDetailsSupport friendDetailsSupport;//好友详情
    private ChatRecordsSupport chatRecordsSupport;//消息聊天记录
    private ConnectionSupport connectionSupport;
    private NoReplySupport noReplySupport;
    private LabelSupport labelSupport;
    private NewMsgSupport newMsgSupport;
    private PostHistoryListReceiver postHistoryListReceiver;
    private AppFrontReceiver appFrontReceiver;
    private MRefreshReceiver mRefreshReceiver;
    private SnsCommentStatusReceiver snsCommentStatusReceiver;
    private FriendRequestSupport friendRequestSupport;
    private SnsCommentSupport snsCommentSupport;

    /**
     * Short-lived cache of staff lookups keyed by friend id and account id. Access is synchronized
     * on the list itself, because entries are added from the OkHttp callback thread while lookups
     * run on the caller's thread.
     */
    private ArrayList<LastConnectedStaffBean> lastConnectedStaffBeen = new ArrayList<>();
    /**
     * Several screens may listen for label changes at once, unlike the single-slot listeners
     * further down; add does not check for duplicates.
     */
    private ArrayList<OnLabelChangeListener> labelChangeListeners = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        // Resources are fetched only when not already cached; they must exist before the next line
        // reads the load-failure string.
        if (resources == null) resources = getResources();
        loadFailed = resources.getString(R.string.loadFailed_cn);
        sp = getSharedPreferences(resources.getString(R.string.sharedPreferences), Context.MODE_PRIVATE);
        gson = new Gson();
        instance = CharacterParser.getInstance();
        // The helpers are built after sp and gson are assigned, so a helper that reaches them
        // through getSp or getGson during construction sees non-null values.
        resourceSupport = new DownloadResourceSupport(this);
        historySupport = new HistorySupport();
        friendSupport = new FriendSupport(this);
        chatRecordsSupport = new ChatRecordsSupport(this);
        friendDetailsSupport = new FriendDetailsSupport(this);
        connectionSupport = new ConnectionSupport(this);
        noReplySupport = new NoReplySupport(this);
        labelSupport = new LabelSupport();
        newMsgSupport = new NewMsgSupport();
        friendRequestSupport = new FriendRequestSupport(this);
        snsCommentSupport = new SnsCommentSupport(this);
        //接收会话数据post的广播
        postHistoryListReceiver = new PostHistoryListReceiver();
        // One filter with both actions routes them to the same receiver, which tells them apart by
        // action string.
        IntentFilter filter = new IntentFilter();
        filter.addAction("appBack");
        filter.addAction("postHistoryList");
        registerReceiver(postHistoryListReceiver, filter);


        appFrontReceiver = new AppFrontReceiver();
        // The same receiver is registered twice with separate filters; AppFrontReceiver branches
        // on "appFront" and treats any other action, here only "actionFront", as a request to
        // bring the app forward.
        registerReceiver(appFrontReceiver, new IntentFilter("appFront"));
        registerReceiver(appFrontReceiver, new IntentFilter("actionFront"));

        mRefreshReceiver = new MRefreshReceiver();
        registerReceiver(mRefreshReceiver,new IntentFilter("action.FRIEND_CIRCLE"));

        snsCommentStatusReceiver = new SnsCommentStatusReceiver();
        registerReceiver(snsCommentStatusReceiver,new IntentFilter("action.SNS_COMMENT_STATUS"));
        // Clients cast the returned binder to MBinder and call getService to get this instance.
        return new MBinder();
    }

    /**
     * "appFront" resets the notification counters of the new-message and friend-request helpers;
     * the other action reuses the existing app task if it is still running and otherwise opens
     * MainActivity.
     */
    private class AppFrontReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("appFront")) {
                newMsgSupport.clearNotificationId();
                friendRequestSupport.clearNotificationNum();
            } else {
                ActivityManager mAm = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // Scans up to 10000 running tasks for the id stored in Utils.TaskId; the first
                // match is moved to the front and the method returns without starting anything.
                List<ActivityManager.RunningTaskInfo> runningTasks = mAm.getRunningTasks(10000);
                for (ActivityManager.RunningTaskInfo mRunningTaskInfo : runningTasks) {
                    if (mRunningTaskInfo.id == Utils.TaskId) {
                        mAm.moveTaskToFront(Utils.TaskId, 0);
                        return;
                    }
                }
                // Reached only when no running task has that id; FLAG_ACTIVITY_NEW_TASK is
                // required because a Service context has no task of its own to start an activity
                // into.
                Intent newIntent = new Intent(DataService.this, MainActivity.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(newIntent);
            }

        }
    }

    /**
     * Both registered actions ("appBack" and "postHistoryList") end in
     * historySupport.postHistoryReceiver; only "postHistoryList" may first broadcast
     * action.CONNECT_RONG.
     */
    private class PostHistoryListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("postHistoryList")) {
                // The broadcast goes out only when the Rong IM client's connection status value
                // equals 2; any other status skips straight to the history helper.
                if (RongIMClient.getInstance().getCurrentConnectionStatus().getValue() == 2) {
                    sendBroadcast(new Intent("action.CONNECT_RONG"));
                }
            }
            historySupport.postHistoryReceiver(intent);
        }
    }

    public void getUnReadMsg() {
    }

    /**
     * On "action.FRIEND_CIRCLE" it forces a friend-details reload (refresh = true) for the
     * "fullId" extra; if the extra is missing, null is passed on to getFriendDetails.
     */
    private class MRefreshReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String fullId = intent.getStringExtra("fullId");
            getFriendDetails(fullId,true);
        }
    }

    /**
     * Handles the status of a queued comment task looked up by taskId. taskType 0 is ignored, any
     * other type removes the pending comment, and taskType 2 additionally reports a failure
     * carrying statusBean.content. For example, type 1 with a known taskId only removes the entry,
     * while a taskId not in the map does nothing at all.
     */
    private class SnsCommentStatusReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case "action.SNS_COMMENT_STATUS":
                    TaskExecStatusBean statusBean = intent.getParcelableExtra("TaskExecStatusBean");
                    if (statusBean.taskType == 0){
                        return;
                    }
                    SnsCommentBean snsCommentBean = snsCommentSupport.getSnsCommentMap().get(statusBean.taskId);
                    if (snsCommentBean != null){
                        // Removal happens before the failure report, so the pending entry is gone
                        // by the time sendFailure runs.
                        removeSnsCommentBean(snsCommentBean);
                        if (statusBean.taskType == 2){
                            snsCommentSupport.sendFailure(snsCommentBean,statusBean.content);
                        }
                    }
                    break;
            }
        }
    }

    //更新消息列表
    public void newMsgRefreshHistory(NewMsgBean msgBean, MsgBean msg, String friendId, boolean foreground) {
        historySupport.newMsgRefreshHistory(msgBean, msg, friendId, foreground);
    }

    /**
     * Pending comments are kept in the helper's map keyed by task id, which
     * SnsCommentStatusReceiver later reads to match status broadcasts.
     */
    public void addSnsCommentBean(SnsCommentBean snsCommentBean){
        snsCommentSupport.addSnsCommentBean(snsCommentBean);
    }

   public ArrayList<SnsCommentBean> getSnsCommentBean(String snsId, String originalWechatId){
        return snsCommentSupport.getSnsCommentBean(snsId,originalWechatId);
   }

   public void removeSnsCommentBean(SnsCommentBean bean){
        snsCommentSupport.removeSnsCommentBean(bean);
   }

    //删除会话中的一条历史记录
    public boolean deleteHistory(String friendId) {
        return historySupport.deleteHistory(friendId);
    }

    //置顶会话历史记录
    public void toTopHistory(String friendId) {
        historySupport.toTopHistory(friendId);
    }

    //删除已读的历史
    public void deleteIsReadHistory() {
        historySupport.deleteIsReadHistory();
    }

    /**
     * Sets the same flag that parseMsgType turns on when it sees image, video or app content, so a
     * caller can reset it after handling the downloads.
     */
    public void haveImg(boolean have) {
        resourceSupport.haveImg = have;
    }

    public void haveVoice(boolean have) {
        resourceSupport.haveVoice = have;
    }

    //判断是否需要下载此条消息
    public boolean needDownload(String friendId, ArrayList<MsgBean> msgBeen, int position) {
        // The result comes entirely from resourceSupport, based on the message at position in
        // msgBeen for this friend.
        return resourceSupport.needDownload(friendId, msgBeen, position);
    }

    //加入下载队列
    public void downloadImgSingleNew(String friendId, MsgBean msgBean) {
        resourceSupport.downloadImgSingleNew(friendId, msgBean);
    }

    //加入下载队列
    public void downloadVoiceSingleNew(String friendId, MsgBean msgBean) {
        resourceSupport.downloadVoiceSingleNew(friendId, msgBean);
    }

    public boolean getLabelList() {
        return labelSupport.getLabelList();
    }

    public ArrayList<LabelBean> getLabel() {
        return labelSupport.getLabel();
    }

    public HashMap<String, ArrayList<LabelBean>> getLabelTypeMap() {
        return labelSupport.getLabelTypeMap();
    }

    public ArrayList<LabelBean> getLabelTypeNameList() {
        return labelSupport.getLabelTypeNameList();
    }

    //获取用户自己的数据
    public void getMineBeanData() {
        friendSupport.getMineBeanData();
    }

    //获取我的好友列表
    public boolean getFriendData(boolean force, int type, String nickname) {
        return friendSupport.getFriendData(force, type, nickname);
    }

    //修改好友备注
    public void setFreindRemark(String wxId, String aliasName) {
        friendSupport.setFriendRemark(wxId, aliasName);
    }

    /*
     * 获取本地friend用于显示好友列表
     * */
    public ArrayList<FriendBean> getFriend(int type) {
        return friendSupport.getFriend(type);
    }

    //汉字及英文转拼音
    public void prepareFriendSpell(ArrayList<FriendBean> friendBeen) {
        friendSupport.prepareFriendSpell(friendBeen);
    }

    /**
     * The raw ArrayList type lets callers pass lists of any element type; hashAlphabet is handed
     * to FriendSupport together with the list.
     */
    public void sortFriend(ArrayList friendBeen, HashMap<String, Integer> hashAlphabet) {
        friendSupport.sortFriend(friendBeen, hashAlphabet);
    }

    public HashMap<String, Integer> getSpellMap(int type) {
        return friendSupport.getSpellMap(type);
    }

    public boolean getFriendStatus() {
        return friendSupport.getFriendStatus();
    }

    public void setFriendStatus(boolean loading) {
        friendSupport.setFriendStatus(loading);
    }

    public MineBean getMineBean() {
        return friendSupport.getMineBean();
    }

    public void setY3User(String snsId) {
        friendSupport.setY3User(snsId);
    }

    public void setOtherUser(String snsId) {
        friendSupport.setOtherUser(snsId);
    }

    public void setCallMode(int callVideo, int callVoice) {
        friendSupport.setCallMode(callVideo, callVoice);
    }

    //获取历史列表
    public boolean loadHistoryList() {
        return historySupport.loadHistoryList();
    }

    public boolean getHistoryStatus() {
        return historySupport.getHistoryStatus();
    }

    public void setHistoryStatus(boolean loading) {
        historySupport.setHistoryStatus(loading);
    }

    public void setHistoryLoadStatus(int statics) {
        historySupport.setHistoryLoadStatus(statics);
    }

    public void setUnreadNum(int plus) {
        historySupport.setUnreadNum(plus);
    }

    public void clearUnreadNum() {
        historySupport.clearUnreadNum();
    }

    public int computeUnreadNum() {
        return historySupport.computeUnreadNum();
    }

    public int getUnreadNum() {
        return historySupport.getUnreadNum();
    }

    public ArrayList<HistoryBean> getHistory() {
        return historySupport.getHistory();
    }

    public void clearHistory() {
        historySupport.clearHistory();
    }

    public void sortHistory() {
        historySupport.sortHistory();
    }

    public void postHistoryList() {
        historySupport.postHistoryList();
    }

    //删除会话的时候刷新会话列表
    public void updateHistoryList(String friendId, String avatar, int msgSource, boolean top, boolean isRead, long updateTime, String nickName, String sumText, String clearTime) {
        historySupport.updateHistoryList(friendId, avatar, msgSource, top, isRead, updateTime, nickName, sumText, clearTime);
    }

    public void updateHistoryListMsgStatus(String msgId, String friendId, int msgType, boolean isMine, long updateTime) {
        historySupport.updateHistoryListMsgStatus(msgId, friendId, msgType, isMine, updateTime);
    }

    public void updateUnreadNum(String friendId) {
        historySupport.updateUnreadNum(friendId);
    }

    public String getSendStatus(String friendId) {
        return historySupport.getSendStatus(friendId);
    }

    //好友详情
    public void getFriendDetails(String friendId, boolean refresh) {
        friendDetailsSupport.getFriendDetails(friendId, refresh);
    }

    public void setFriendDetailsDescription(String polymerization_unique_id, String description) {
        friendDetailsSupport.setFriendDetailsDescription(polymerization_unique_id, description);
    }

    public void setEditContent(String fId, String content) {
        friendDetailsSupport.setEditContent(fId, content);
    }

    public String getEditContent(String fId) {
        return friendDetailsSupport.getEditContent(fId);
    }

    public void loadFriendRequestData(int page, boolean isMore) {
        friendRequestSupport.loadFriendRequestData(page, isMore);
    }

    public ArrayList<FriendRequestBean> getFriendRequestBeans() {
        return friendRequestSupport.getFriendRequestBeans();
    }

    public void newFriendRequest(NotificationBean notificationBean, boolean isMaster) {
        friendRequestSupport.newFriendRequest(notificationBean, isMaster);
    }

    public void aLotNewRequest(ArrayList<NotificationBean> notificationBeen, int newRequestCount) {
        friendRequestSupport.aLotNewRequest(notificationBeen, newRequestCount);
    }

    public void setFriendRequestStatus(String notificationId, int statues) {
        friendRequestSupport.setFriendRequestStatus(notificationId, statues);
    }

    public void clearUnreadFriendRequestNum() {
        friendRequestSupport.clearUnreadFriendRequestNum();
    }

    //聊天界面
    public void getChattingRecords(String friendId, int page) {
        chatRecordsSupport.getChatRecords(friendId, page);
    }

    public ArrayList<MsgBean> getSystemNotification() {
        return chatRecordsSupport.getSystemNotification();
    }

    public HashMap<String, ArrayList<MsgBean>> getMsgMap() {
        return chatRecordsSupport.getMsgMap();
    }

    public void addMsg(String friendId, MsgBean msgBean) {
        chatRecordsSupport.addMsg(friendId, msgBean);
    }

    public void sendMsg(String fId, MsgBean msgBean) {
        chatRecordsSupport.sendMsg(fId, msgBean);
    }

    /**
     * Status updates for sent messages go to the chat-records helper; comment-task statuses arrive
     * separately through SnsCommentStatusReceiver.
     */
    public void changeMsgStatus(TaskExecStatusBean msgStatusBean) {
        chatRecordsSupport.changeMsgStatus(msgStatusBean);
    }

    public void newMsg(NewMsgBean newMsgBean, int position, boolean isMaster) {
        newMsgSupport.newMsg(newMsgBean, position, isMaster);
    }

    public void aLotNewMsg(ArrayList<NewMsgBean> newMsgBeen, int newMsgCount) {
        newMsgSupport.aLotNewMsg(newMsgBeen, newMsgCount);
    }

    /**
     * Results always go to chatListener with res passed back unchanged, never as a return value. A
     * cached entry for the same friend and account id that is under one second old is used without
     * a network call; for example, with lastTime 4500, a call at 5200 is served from cache (4500 +
     * 1000 > 5200), while a call at 6000 removes the entry and queries the server.
     */
    public void getLastConnectedStaff(String friendId, String snsId, int res) {
        synchronized (lastConnectedStaffBeen) {
        // The inner if has no braces, so entries whose ids do not match are simply skipped by the
        // outer condition.
        for (LastConnectedStaffBean bean : lastConnectedStaffBeen) {
            if (TextUtils.equals(bean.ad_friend_wenober, friendId) && TextUtils.equals(bean.ad_wechat_id,snsId))
                if (bean.lastTime + 1000 > System.currentTimeMillis()) {
                    if (chatListener != null) {
                        chatListener.setLastConnectedStaff(bean.last_staff_code, bean.bind_staff_code, res);
                    }
                    return;
                } else {
                    lastConnectedStaffBeen.remove(bean);
                    // Breaking right after remove stops the for-each loop from advancing its
                    // iterator over a modified list, which would throw
                    // ConcurrentModificationException; at most one stale entry is dropped per
                    // call.
                    break;
                }
        }
        }
        // The query string is built by plain concatenation of the base URL, the stored token and
        // both ids.
        Request request = new Request.Builder().url(Utils.LOCAL_URL + "connectionlist/getlaststaff?access_token=" + sp.getString("access_token", "") + "&ad_friend_wenober=" + friendId + "&ad_wechat_id=" +snsId).get().build();
        // OkHttp runs this callback on its own worker thread, so chatListener is invoked from that
        // thread, not the main thread.
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                if (chatListener != null) {
                    // Network failure reports the loadFailed string as the last staff code, an
                    // empty bind code and the caller's res.
                    chatListener.setLastConnectedStaff(resources.getString(R.string.loadFailed), "", res);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // Only a 200 response is parsed; any other code, or a body whose succeed flag is
                // false, falls through to the close and failure report below.
                if (response.code() == 200) {
                    String json = response.body().string();
                    LastConnectedStaffListBean staffListBean;
                    try {
                        staffListBean = gson.fromJson(json, LastConnectedStaffListBean.class);
                    } catch (Exception e) {
                        if (chatListener != null) {
                            chatListener.setLastConnectedStaff(resources.getString(R.string.loadFailed), "", res);
                        }
                        return;
                    }
                    if (staffListBean.succeed) {
                        if (chatListener != null) {
                            // ad_expand4 is passed as the last staff code and ad_expand as the
                            // bound staff code; the same pair is cached with the current time so
                            // calls within the next second skip the network.
                            chatListener.setLastConnectedStaff(staffListBean.values.ad_expand4, staffListBean.values.ad_expand, res);
                        }
                        LastConnectedStaffBean lastConnectedStaffBean = new LastConnectedStaffBean();
                        lastConnectedStaffBean.last_staff_code = staffListBean.values.ad_expand4;
                        lastConnectedStaffBean.bind_staff_code = staffListBean.values.ad_expand;
                        lastConnectedStaffBean.ad_friend_wenober = friendId;
                        lastConnectedStaffBean.ad_wechat_id = snsId;
                        lastConnectedStaffBean.lastTime = System.currentTimeMillis();
                        // Guarded by the same lock as the lookup loop because this runs on the
                        // OkHttp thread.
                        synchronized (lastConnectedStaffBeen) { lastConnectedStaffBeen.add(lastConnectedStaffBean); }
                        return;
                    }
                }
                response.close();
                if (chatListener != null) {
                    chatListener.setLastConnectedStaff(resources.getString(R.string.loadFailed), "", res);
                }
            }
        });
    }

    //根据消息内容确定消息类型
    public void parseMsgType(MsgBean msgBean) {
        // Messages in state 1000009 return unchanged, and msgBean.type is not set for them.
        if (msgBean.ad_chatting_sate == 1000009) {
            return;
        }
        msgBean.type = msgBean.ad_chatting_sate;
        // String.matches needs the whole content to match, so "img[a]" matches but "img[a] extra"
        // does not and ends in the default branch as 0.
        if (msgBean.ad_chatting_content.matches("img\\[.*]") || msgBean.ad_chatting_content.matches("imgs\\[.*]")) {
            msgBean.ad_chatting_sate = 2;
            resourceSupport.haveImg = true;
        }  else if (msgBean.ad_chatting_content.matches("audio\\[.*]")) {
            msgBean.ad_chatting_sate = 4;
            resourceSupport.haveVoice = true;
        } else if (msgBean.ad_chatting_content.matches("a\\([^\\[()]*\\)\\[.*]$")) {
            msgBean.ad_chatting_sate = 6;
        } else if (msgBean.ad_chatting_content.matches("MP\\[.*]")) {
            msgBean.ad_chatting_sate = 8;
        } else if (msgBean.ad_chatting_sate == 496) {
            msgBean.ad_chatting_sate = 10;
        } else if (msgBean.ad_chatting_content.matches("video\\[.*]")) {
            msgBean.ad_chatting_sate = 12;
            resourceSupport.haveImg = true;
        } else if (msgBean.ad_chatting_content.matches("app\\[.*]")) {
            msgBean.ad_chatting_sate = 14;
            resourceSupport.haveImg = true;
        } else if (msgBean.ad_chatting_sate == 10000 || msgBean.ad_chatting_sate == 10001) {
            msgBean.ad_chatting_sate = 10000;
        } else if (msgBean.ad_chatting_sate == 10002) {
            msgBean.ad_chatting_sate = 10002;
        } else {
            msgBean.ad_chatting_sate = 0;
            // Phone numbers are matched only in default-branch messages whose ad_chatting_issend
            // is 0.
            if (msgBean.ad_chatting_issend == 0)
                ObjectsUtils.matchPhoneNum(msgBean);
        }
    }

    /**
     * The three-argument form triggers a load; the no-argument overload below returns the helper's
     * current list.
     */
    public void getConnectionList(int page, int pageSize, int type) {
        connectionSupport.getConnectionList(page, pageSize, type);
    }

    public long getConnLoadTime() {
        return connectionSupport.getConnLoadTime();
    }

    public ArrayList<ConnectionListBean.ConnectionBean> getConnectionList() {
        return connectionSupport.getConnectionList();
    }

    /**
     * endTime is passed before startTime, the same order NoReplySupport receives them in.
     */
    public void getNoReplyList(int page, int pageSize, int type, long endTime, long startTime) {
        noReplySupport.getNoReplyList(page, pageSize, type, endTime, startTime);
    }

    public long getNoReplyLoadTime() {
        return noReplySupport.getNoReplyLoadTime();
    }

    public ArrayList<NoReplyListBean.NoReplyBean> getNoReplyList() {
        return noReplySupport.getNoReplyList();
    }

    public SharedPreferences getSp() {
        return sp;
    }

    public Gson getGson() {
        return gson;
    }

    public String getCurrentDetailsId() {
        return currentDetailsId;
    }

    /**
     * A single slot: each setOnChatChangeListener call replaces the previous listener, and every
     * caller here checks it for null before use.
     */
    public OnChatChangeListener chatListener;

    //聊天界面刷新数据用
    public void setOnChatChangeListener(OnChatChangeListener listener, String friendId) {
        this.currentChatId = friendId;
        chatListener = listener;
    }

    /**
     * Calls each registered listener in registration order; a listener added twice is called
     * twice.
     */
    public void setLabel(boolean flag, ArrayList<LabelBean> labelBeen, HashMap<String, ArrayList<LabelBean>> labelTypeMap) {
        for (OnLabelChangeListener onLabelChangeListener : labelChangeListeners) {
            onLabelChangeListener.setLabel(flag, labelBeen, labelTypeMap);
        }
    }

    /**
     * Implemented by screens that show labels and registered through setOnLabelChangeListener,
     * which lets several be active at once.
     */
    public interface OnLabelChangeListener {
        void setLabel(boolean flag, ArrayList<LabelBean> labelBeen, HashMap<String, ArrayList<LabelBean>> labelTypeMap);
    }

    public void setOnLabelChangeListener(OnLabelChangeListener listener) {
        labelChangeListeners.add(listener);
    }

    /**
     * Removes only the first matching registration, so a listener added twice stays registered
     * once.
     */
    public void removeOnLabelChangeListener(OnLabelChangeListener listener) {
        labelChangeListeners.remove(listener);
    }

    public OnSystemNotificationListener systemNotificationListener;

    public void setOnSystemNotificationListener(OnSystemNotificationListener listener) {
        systemNotificationListener = listener;
    }

    public interface OnSystemNotificationListener {
        void setSystemNotification();
    }

    /**
     * A single implementation receives chat records, friend details, last-connected staff and
     * labels; getLastConnectedStaff calls setLastConnectedStaff with errRes set to its res
     * argument.
     */
    public interface OnChatChangeListener {
        void setChattingRecord(String friendId, ArrayList<MsgBean> msgBean);

        void setFriendDetail(String friendId, FriendDetailInfoBean detailsBean, int source);

        void setLastConnectedStaff(String lastStaffCode, String bindStaffCode, int errRes);

        void setLabel(ArrayList<LabelBean> labelBeen);

        void setChattingRecords(String friendId, ArrayList<MsgBean> msgBeen, int page);
    }

    /**
     * The interface name matches the setter methods below; the two-argument setter also records
     * currentDetailsId, while the one-argument form replaces only the listener and leaves the id
     * as it was.
     */
    public interface setOnFriendDetailsChangeListener {
        void setFriendDetail(FriendDetailInfoBean friendDetailInfoBean);
    }

    public setOnFriendDetailsChangeListener detailsListener;

    public void setOnFriendDetailsChangeListener(setOnFriendDetailsChangeListener listener, String call) {
        currentDetailsId = call;
        detailsListener = listener;
    }

    public void setOnFriendDetailsChangeListener(setOnFriendDetailsChangeListener listener) {
        detailsListener = listener;
    }

    //friendList主页面会话和通讯录刷新数据
    public OnDataChangeListener dataListener;

    /**
     * Implemented by the main list screen for both the conversation and contacts tabs, as the
     * existing comment above states; only one instance is held at a time.
     */
    public interface OnDataChangeListener {
        void aboutLoad(int temp);

        void setMineBean(int tempRefresh);

        void setHistory();

        void setFriend(int tempRefresh);

        void setConnectionList(int type, ArrayList<ConnectionListBean.ConnectionBean> connectionBeen);

        void failToLoad(int code, String msg);

        void setUnread(int tempRefresh);

        void setNoReplyList(int type, ArrayList<NoReplyListBean.NoReplyBean> noReplyBeen);

        void setUnreadFriendRequest(int tempRefresh);
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        dataListener = listener;
    }

    public OnFriendChangeListener friendChangeListener;

    public interface OnFriendChangeListener {
        void setFriend(int tempRefresh);

        void failToLoad();
    }

    public void setOnFriendChangeListener(OnFriendChangeListener listener) {
        friendChangeListener = listener;
    }

    public OnFriendRequestListener friendRequestListener;

    /**
     * failToLoad receives a code and a message string such as loadFailed.
     */
    public interface OnFriendRequestListener {
        void setFriendRequest(int unreadNum);

        void setFriendRequestStatus(String notificationId, int statues);

        void failToLoad(int i, String loadFailed);
    }

    public void setOnFriendRequestListener(OnFriendRequestListener listener) {
        friendRequestListener = listener;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed, if it
        // was started, passing a null intent; this method does not read the intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Exceptions are swallowed per connection, so one connection that is not currently bound,
        // which makes unbindService throw, does not stop the rest from being unbound or the
        // receivers from being unregistered.
        for (ServiceConnection serviceConnection : ObjectsUtils.serviceConnections) {
            try {
                unbindService(serviceConnection);
            } catch (Exception ignored) {
            }
        }
        // The receivers exist only after onBind, so the null checks keep a service that was
        // started but never bound from throwing here.
        if (postHistoryListReceiver != null)
            unregisterReceiver(postHistoryListReceiver);
        if (appFrontReceiver != null)
            unregisterReceiver(appFrontReceiver);
        if (mRefreshReceiver != null)
            unregisterReceiver(mRefreshReceiver);
        if (snsCommentStatusReceiver != null)
            unregisterReceiver(snsCommentStatusReceiver);
        if (friendRequestSupport != null)
            friendRequestSupport.onDestroy();
        super.onDestroy();
    }

    /**
     * Returned from onBind; getService gives bound clients direct access to this service's public
     * methods and listener fields.
     */
    public class MBinder extends Binder {
        public DataService getService() {
            return DataService.this;
        }
    }
}
