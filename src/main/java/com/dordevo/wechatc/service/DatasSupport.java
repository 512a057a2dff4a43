/*
 * Serves as one shared access point for the app's chat, contact, label, order-list and
 * moment-comment data. Most methods pass straight through to a set of helper objects, one per
 * topic, which are created in the constructor. Callers register listeners here, either in a single
 * slot that is replaced on each set or in lists that are notified in order. The constructor also
 * registers four broadcast receivers with the application context, and logout unbinds services,
 * unregisters those receivers and clears the singleton so the next getInstance builds fresh state.
 * Logic that runs here includes a one-second cache for last-staff lookups, classification of chat
 * content into display types, and the broadcast handling.
 */
package com.dordevo.wechatc.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.dordevo.wechatc.App;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.ChatRoomInfoBean;
import com.dordevo.wechatc.bean.ConnectionListBean;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.FriendInfoBean;
import com.dordevo.wechatc.bean.FriendRequestBean;
import com.dordevo.wechatc.bean.HistoryBean;
import com.dordevo.wechatc.bean.LabelListBean;
import com.dordevo.wechatc.bean.LastConnectedStaffBean;
import com.dordevo.wechatc.bean.LastConnectedStaffListBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.NewMsgBean;
import com.dordevo.wechatc.bean.NoReplyListBean;
import com.dordevo.wechatc.bean.NotificationBean;
import com.dordevo.wechatc.bean.SnsCommentBean;
import com.dordevo.wechatc.bean.TaskExecStatusBean;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.service.support.ChatRecordsSupport;
import com.dordevo.wechatc.service.support.ChatRoomDetailsSupport;
import com.dordevo.wechatc.service.support.ConnectionSupport;
import com.dordevo.wechatc.service.support.DownloadResourceSupport;
import com.dordevo.wechatc.service.support.FriendDetailsSupport;
import com.dordevo.wechatc.service.support.FriendRequestSupport;
import com.dordevo.wechatc.service.support.FriendSupport;
import com.dordevo.wechatc.service.support.HistorySupport;
import com.dordevo.wechatc.service.support.LabelSupport;
import com.dordevo.wechatc.service.support.MineInfoSupport;
import com.dordevo.wechatc.service.support.NewMsgSupport;
import com.dordevo.wechatc.service.support.NoReplySupport;
import com.dordevo.wechatc.service.support.SnsCommentSupport;
import com.dordevo.wechatc.utils.CharacterParser;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;
import com.dordevo.wechatc.utils.notification.NotificationProtocolUtils;
import com.dordevo.wechatc.views.home.HomeActivity;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.model.CustomAttributeModel;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.model.UserInfoModel;

import io.rong.imlib.RongIMClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class DatasSupport {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads. logout sets it back to null.
     */
    private static volatile DatasSupport dInstance;
    private HistorySupport historySupport;//会话列表存储相关
    private MineInfoSupport mineInfoSupport;
    private FriendSupport friendSupport;//好友列表存储相关
    private ChatRecordsSupport chatRecordsSupport;//历史会话记录存储相关
    private FriendDetailsSupport friendDetailsSupport;//好友详细资料存储相关
    private ChatRoomDetailsSupport chatRoomDetailsSupport;//群聊详细资料存储相关
    public DownloadResourceSupport resourceSupport;//下载并管理文件相关
    private ConnectionSupport connectionSupport;//接单列表存储相关
    private NoReplySupport noReplySupport;
    private LabelSupport labelSupport;
    private NewMsgSupport newMsgSupport;
    private FriendRequestSupport friendRequestSupport;//好友申请相关
    private SnsCommentSupport snsCommentSupport;
    /**
     * Cache of recent last-staff lookups, keyed by friend and wechat id. Each entry is valid for
     * 1000 ms from its lastTime. Reads and writes lock on this list because the network callback
     * adds entries from a different thread than the caller.
     */
    private ArrayList<LastConnectedStaffBean> lastConnectedStaffBeen = new ArrayList<>();
    /**
     * Filled through setOnLastConnectStaffListener, which skips a listener that is already
     * present, so each listener is notified at most once per result.
     */
    private ArrayList<OnLastConnectStaffListener> lastConnectStaffListeners = new ArrayList<>();
    /**
     * setOnLabelChangeListener does not check for duplicates, so a listener added twice receives
     * each setLabel call twice.
     */
    private ArrayList<OnLabelChangeListener> labelChangeListeners = new ArrayList<>();
    public ArrayList<OnFriendDetailsChangeListener> detailsListeners = new ArrayList<>();
    public List<OnDataChangeListener> dataListener = new ArrayList<>();
    /**
     * setUserInfoListener appends without a duplicate check. Registered listeners stay in the list
     * until removeUserInfoListener is called with the same object.
     */
    public List<OnGetUserInfoListener> userInfoListener = new ArrayList<>();

    /**
     * Single slot, set together with currentChatId by setOnChatChangeListener. A new chat screen
     * replaces the previous one.
     */
    public OnChatChangeListener chatListener;
    public OnSystemNotificationListener systemNotificationListener;
    public OnFriendChangeListener friendChangeListener;
    public OnFriendRequestListener friendRequestListener;
    public OnGetCustomAttributeListener customAttributeListener;
    public String currentChatId;//正在聊天的用户ID
    private PostHistoryListReceiver postHistoryListReceiver;
    private AppFrontReceiver appFrontReceiver;
    private MRefreshReceiver mRefreshReceiver;
    private SnsCommentStatusReceiver snsCommentStatusReceiver;
    /**
     * Read from the App instance while fields are initialised, so App must already exist before
     * the first getInstance call.
     */
    private Resources resources = App.getInstance().getResources();
    /**
     * Resolved once when the singleton is built. getLastConnectedStaff reads R.string.loadFailed
     * itself and does not use this field.
     */
    public String loadFailed = resources.getString(R.string.loadFailed_cn);
    public CharacterParser characterParser;

    /**
     * Builds every helper before any receiver is registered, so a broadcast that arrives during
     * construction always finds its helper in place. Runs once per singleton lifetime, which means
     * once at start and again after each logout.
     */
    private DatasSupport() {
        characterParser = CharacterParser.getInstance();
        resourceSupport = new DownloadResourceSupport();
        historySupport = new HistorySupport();
        mineInfoSupport = new MineInfoSupport();
        friendSupport = new FriendSupport();
        chatRecordsSupport = new ChatRecordsSupport();
        friendDetailsSupport = new FriendDetailsSupport();
        chatRoomDetailsSupport = new ChatRoomDetailsSupport();
        connectionSupport = new ConnectionSupport();
        noReplySupport = new NoReplySupport();
        labelSupport = new LabelSupport();
        newMsgSupport = new NewMsgSupport();
        friendRequestSupport = new FriendRequestSupport();
        snsCommentSupport = new SnsCommentSupport();

        // One receiver handles both appBack and postHistoryList. Its onReceive forwards either
        // action to historySupport.
        postHistoryListReceiver = new PostHistoryListReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("appBack");
        filter.addAction("postHistoryList");
        registerAppReceiver(postHistoryListReceiver, filter);

        //app前台后台监听
        appFrontReceiver = new AppFrontReceiver();
        // The same receiver object is registered twice, with one filter each. A single
        // unregisterReceiver call in logout removes both registrations.
        registerAppReceiver(appFrontReceiver, new IntentFilter("appFront"));
        registerAppReceiver(appFrontReceiver, new IntentFilter("actionFront"));

        mRefreshReceiver = new MRefreshReceiver();
        registerAppReceiver(mRefreshReceiver, new IntentFilter("action.FRIEND_CIRCLE"));

        snsCommentStatusReceiver = new SnsCommentStatusReceiver();
        registerAppReceiver(snsCommentStatusReceiver, new IntentFilter("action.SNS_COMMENT_STATUS"));
    }

    /**
     * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts from
     * this app reach it. Older versions use the two-argument overload, which has no such flag.
     */
    private static void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            App.getInstance().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            App.getInstance().registerReceiver(receiver, filter);
        }
    }

    /**
     * The first null check skips the lock once the instance exists. The second check inside the
     * lock stops two threads that both saw null from each building their own instance and
     * registering duplicate receivers.
     */
    public static DatasSupport getInstance() {
        if (dInstance == null)
            synchronized (DatasSupport.class) {
                if (dInstance == null)
                    dInstance = new DatasSupport();
            }
        return dInstance;
    }

    /**
     * After this call, code that kept the old reference still reaches the helpers but no longer
     * receives broadcasts. getInstance creates a new instance with new helpers and receivers.
     */
    public void logout() {
        // Unbinds every connection in the shared ObjectsUtils list. Any exception, such as
        // unbinding a connection that is not bound, is swallowed so the remaining connections are
        // still unbound.
        for (ServiceConnection conn : ObjectsUtils.serviceConnections) {
            try {
                App.getInstance().unbindService(conn);
            } catch (Exception e) {
            }
        }
        if (postHistoryListReceiver != null)
            App.getInstance().unregisterReceiver(postHistoryListReceiver);
        if (appFrontReceiver != null)
            App.getInstance().unregisterReceiver(appFrontReceiver);
        if (mRefreshReceiver != null)
            App.getInstance().unregisterReceiver(mRefreshReceiver);
        if (snsCommentStatusReceiver != null)
            App.getInstance().unregisterReceiver(snsCommentStatusReceiver);
        friendRequestSupport.onDestroy();
        // Cleared last, so that a concurrent getInstance cannot create a replacement while this
        // instance's receivers are still registered.
        dInstance = null;
    }

    //新消息刷新会话列表
    public void newMsgRefreshHistory(NewMsgBean newMsgBean, MsgBean msgBean, String fullId, boolean isRong) {
        historySupport.newMsgRefreshHistory(newMsgBean, msgBean, fullId, isRong);
    }

    public void addSnsCommentBean(SnsCommentBean bean) {
        snsCommentSupport.addSnsCommentBean(bean);
    }

    public ArrayList<SnsCommentBean> getSnsCommentBean(String snsId, String originalWechatId) {
        return snsCommentSupport.getSnsCommentBean(snsId, originalWechatId);
    }

    public void removeSnsCommentBean(SnsCommentBean bean) {
        snsCommentSupport.removeSnsCommentBean(bean);
    }

    public void addHistory(HistoryBean historyBean) {
        historySupport.addHistory(historyBean);
    }

    public boolean deleteHistory(String id) {
        return historySupport.deleteHistory(id);
    }

    public void toTopHistory(String id) {
        historySupport.toTopHistory(id);
    }

    public void deleteIsReadHistory() {
        historySupport.deleteIsReadHistory();
    }

    /**
     * Writes the same flag that parseMsgType sets to true for image-like content. That method
     * never sets it back to false, so a caller must use this method to reset it.
     */
    public void haveImg(boolean haveImg) {
        resourceSupport.haveImg = haveImg;
    }

    public void haveVoice(boolean haveVoice) {
        resourceSupport.haveVoice = haveVoice;
    }

    public boolean needDownload(String fullId, ArrayList<MsgBean> msgList, int type) {
        return resourceSupport.needDownload(fullId, msgList, type);
    }

    public void downloadImgSingleNew(String fullId, MsgBean msg) {
        // Starts the helper's image download sequence at its first step for a single message.
        resourceSupport.downloadImgSingleNewStep1(fullId, msg);
    }

    public void downloadVoiceSingleNew(String fullId, MsgBean msg) {
        resourceSupport.downloadVoiceSingleNew(fullId, msg);
    }

//通信录相关-----------------------------------------------------------------------------------------------

    //获取标签
    public boolean getLabelList() {
        return labelSupport.getLabelList();
    }

    public ArrayList<LabelListBean.LabelBean> getLabel() {
        return labelSupport.getLabel();
    }

    public HashMap<String, ArrayList<LabelListBean.LabelBean>> getLabelTypeMap() {
        return labelSupport.getLabelTypeMap();
    }

    public ArrayList<LabelListBean.LabelBean> getLabelTypeNameList() {
        return labelSupport.getLabelTypeNameList();
    }
//我的页面相关-----------------------------------------------------------------------------------------------

    public void getMineBeanData() {
        mineInfoSupport.getMineBeanData();
    }

//好友相关-----------------------------------------------------------------------------------------------

    //获取好友列表
    public boolean getFriendData(boolean force, int type, String label) {
        // Returns the helper's boolean unchanged. Results are not returned here but delivered to
        // whichever listeners the helper notifies.
        return friendSupport.getFriendData(force, type, label);
    }
    public void getFansDatas(boolean isLoadMore, int page, int pageSize, String keyWord) {
        friendSupport.getFansDatas(isLoadMore, page, pageSize, keyWord);
    }
    public void getAppletFansDatas(boolean isLoadMore, int page, int pageSize, String keyWord) {
        friendSupport.getAppletFansDatas(isLoadMore, page, pageSize, keyWord);
    }
    public List<FriendBean> getFansDatas() {
        return friendSupport.getFansDatas();
    }
    public List<FriendBean> getAppletFnasDatas() {
        return friendSupport.getAppletFansDatas();
    }

    /**
     * Replaces the single fans-data slot declared near the end of the class. Passing null clears
     * it.
     */
    public void setFansDatasChanageListener(OnFansDatasChanageListener fansDatasChanageListener) {
        this.fansDatasChanageListener = fansDatasChanageListener;
    }

    /**
     * Same single-slot pattern as the fans listener, for the applet fans list.
     */
    public void setAppletFansDatasChanageListener(OnAppletFansDatasChangeListener appletFansDatasChangeListener) {
        this.appletFansDatasChangeListener = appletFansDatasChangeListener;
    }

    //修改备注姓名
    public void setFreindRemark(String fullId, String friendName) {
        friendSupport.setFriendRemark(fullId, friendName);
    }

    //获取所有好友或根据类型获取好友
    public ArrayList<FriendBean> getFriend(int type) {
        return friendSupport.getFriend(type);
    }

    //拼音匹配
    public void prepareFriendSpell(ArrayList<FriendBean> friendList) {
        friendSupport.prepareFriendSpell(friendList);
    }

    //根据拼音排序
    public void sortFriend(ArrayList userFriendList, HashMap<String, Integer> spellMap) {
        friendSupport.sortFriend(userFriendList, spellMap);
    }

    public HashMap<String, Integer> getSpellMap(int type) {
        return friendSupport.getSpellMap(type);
    }

    public boolean getFriendStatus() {
        return friendSupport.getFriendStatus();
    }

    public void setFriendStatus(boolean friendStatus) {
        friendSupport.setFriendStatus(friendStatus);
    }
//会话列表相关--------------------------------------------------------------------------

    //获取会话列表
    public boolean loadHistoryList() {
        return historySupport.loadHistoryList();
    }

    public boolean getHistoryStatus() {
        return historySupport.getHistoryStatus();
    }

    public void setHistoryStatus(boolean historyStatus) {
        historySupport.setHistoryStatus(historyStatus);
    }

    public void setHistoryLoadStatus(int historyLoadStatus) {
        historySupport.setHistoryLoadStatus(historyLoadStatus);
    }

    //设置未读数
    public void setUnreadNum(int unreadNum) {
        historySupport.setUnreadNum(unreadNum);
    }

    //清空未读数
    public void clearUnreadNum() {
        historySupport.clearUnreadNum();
    }

    //会话列表计算未读数
    public int computeUnreadNum() {
        return historySupport.computeUnreadNum();
    }

    public int getUnreadNum() {
        return historySupport.getUnreadNum();
    }

    //获取会话列表
    public List<HistoryBean> getHistory() {
        return historySupport.getHistory();
    }

    public void clearHistory() {
        historySupport.clearHistory();
    }

    //查找会话
    public HistoryBean findHistory(String fullId) {
        // Linear scan in list order that returns the first entry whose id equals fullId.
        // TextUtils.equals treats two nulls as equal, so a null fullId matches an entry with a
        // null id. Returns null when nothing matches.
        for (HistoryBean history : historySupport.getHistory()) {
            if (TextUtils.equals(history.id, fullId)) {
                return history;
            }
        }
        return null;
    }

    public void sortHistory() {
        // getHistory() already gives a copy, which the support sorts and takes as its content.
        historySupport.sortHistory(historySupport.getHistory());
    }

    //处理历史会话推送广播
    public void postHistoryList() {
        historySupport.postHistoryList();
    }

    public void updateHistoryList(String id, String content, int sendStatus, boolean mine, boolean chatted, long time, String name, String remark, String avatar) {
        historySupport.updateHistoryList(id, content, sendStatus, mine, chatted, time, name, remark, avatar);
    }

    public void updateHistoryListMsgStatus(String id, String content, int sendStatus, boolean mine, long time, int findType) {
        historySupport.updateHistoryListMsgStatus(id, content, sendStatus, mine, time, findType);
    }

    public void updateUnreadNum(String id) {
        historySupport.updateUnreadNum(id);
    }

    //获取会话消息发送状态
    public String getSendStatus(String id) {
        return historySupport.getSendStatus(id);
    }

    //获取好友详细资料
    public void getFriendDetails(String fullId, int friendType, boolean refresh) {
        friendDetailsSupport.getFriendDetails(fullId, friendType, refresh);
    }

    //获取好友详细资料错误
    public void setFriendDetailsDescription(String fullId, int friendType, String description) {
        friendDetailsSupport.setFriendDetailsDescription(fullId, friendType, description);
    }

    //存储编辑的内容
    public void setEditContent(String fullId, String content) {
        friendDetailsSupport.setEditContent(fullId, content);
    }

    //获取编辑的内容
    public String getEditContent(String fullId) {
        return friendDetailsSupport.getEditContent(fullId);
    }

//群聊-----------------------------------------------------------------------------------------------

    public void loadChatRoomDetails(String chatRoomId, boolean isSync, String wechatId) {
        chatRoomDetailsSupport.loadChatRoomDetails(chatRoomId, isSync, wechatId);
    }

    public ChatRoomInfoBean getChatRoomDetails(String ad_wechat_chatroom_id) {
        return chatRoomDetailsSupport.getChatRoomDetails(ad_wechat_chatroom_id);
    }
//待处理的好友相关部分--------------------------------------------------------------------------------
    //加载申请列表数据
    public void loadFriendRequestData(int type, boolean refresh) {
        friendRequestSupport.loadFriendRequestData(type, refresh);
    }

    //好友申请列表相关
    public ArrayList<FriendRequestBean> getFriendRequestBeans() {
        return friendRequestSupport.getFriendRequestBeans();
    }

    //新的好友申请
    public void newFriendRequest(NotificationBean notificationBean, boolean isExecutor) {
        friendRequestSupport.newFriendRequest(notificationBean, isExecutor);
    }

    //一大波新的好友申请
    public void aLotNewRequest(ArrayList<NotificationBean> notificationBeans, int position) {
        friendRequestSupport.aLotNewRequest(notificationBeans, position);
    }

    public void setFriendRequestStatus(String id, int ad_status) {
        friendRequestSupport.setFriendRequestStatus(id, ad_status);
    }

    public void clearUnreadFriendRequestNum() {
        friendRequestSupport.clearUnreadFriendRequestNum();
    }

//聊天消息相关--------------------------------------------------------------------------------------

    //获取历史会话记录
    public void getChattingRecords(String fullId, int friendType, int type) {
        // friendType 0 loads normal chat records. Any other value loads fan chat records.
        if (friendType == 0) {
            chatRecordsSupport.getChatRecords(fullId, type);
        } else {
            //粉丝聊天记录
            chatRecordsSupport.getFansChatRecords(fullId, type);
        }
    }

    //系统消息通知
    public ArrayList<MsgBean> getSystemNotification() {
        return chatRecordsSupport.getSystemNotification();
    }

    //获取所有聊天记录表
    public HashMap<String, ArrayList<MsgBean>> getMsgMap() {
        return chatRecordsSupport.getMsgMap();
    }

    //添加msgBean
    public void addMsg(String fullId, MsgBean msg) {
        chatRecordsSupport.addMsg(fullId, msg);
    }

    public void sendMsg(String fullId, MsgBean msg) {
        chatRecordsSupport.sendMsg(fullId, msg);
    }

    public void changeMsgStatus(TaskExecStatusBean taskExecStatusBean) {
        chatRecordsSupport.changeMsgStatus(taskExecStatusBean);
    }

    //新消息
    public void newMsg(NewMsgBean msg, int sendError, boolean bySort) {
        newMsgSupport.newMsg(msg, sendError, bySort);
    }

    //一大波新消息
    public void aLotNewMsg(ArrayList<NewMsgBean> msgList, int sendError) {
        newMsgSupport.aLotNewMsg(msgList, sendError);
    }

    //获取最后接线人code
    public void getLastConnectedStaff(String ad_friend_wenober, String ad_wechat_id, int type) {
        // Checks the cache first. Example: an entry stored at lastTime 5000 and a call at 5800
        // gives 6000 > 5800, so listeners are notified at once and no request is sent. At 6200 the
        // entry is stale, is removed, and a new request is made.
        synchronized (lastConnectedStaffBeen) {
        for (LastConnectedStaffBean lastConnectedStaffBean : lastConnectedStaffBeen) {
            if (TextUtils.equals(lastConnectedStaffBean.ad_friend_wenober, ad_friend_wenober) && TextUtils.equals(lastConnectedStaffBean.ad_wechat_id, ad_wechat_id)) {
                if (lastConnectedStaffBean.lastTime + 1000 > System.currentTimeMillis()) {
                    setLastConnectedStaff(lastConnectedStaffBean.last_staff_code, lastConnectedStaffBean.bind_staff_code, type);
                    return;
                } else {
                    // Removing inside the for-each loop is followed directly by break, so the
                    // iterator is never advanced after the change and no
                    // ConcurrentModificationException can occur.
                    lastConnectedStaffBeen.remove(lastConnectedStaffBean);
                    break;
                }
            }
        }
        }
        // The access token is read from SPUtils on every call and becomes an empty string when
        // none is stored. The ids are appended to the query string as given.
        final String url = Urls.LOCAL_URL + "connectionlist/getlaststaff?access_token=" + SPUtils.getString("access_token", "") + "&ad_friend_wenober=" + ad_friend_wenober + "&ad_wechat_id=" + ad_wechat_id;
        Request request = new Request.Builder().url(url).get().build();
        // enqueue returns at once, and OkHttp runs these callbacks on a background thread.
        // Listeners are therefore notified off the main thread, except on the cache-hit path
        // above, which notifies them on the calling thread.
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                HttpUtils.writeRequestLog("获取最后接线人", url, "GET", "", "服务器异常!", e.getMessage());
                // A network failure still reaches listeners, as a call with the load-failed text
                // as the staff code and an empty bind code. Listeners tell failure apart by those
                // values, not by a separate callback.
                setLastConnectedStaff(resources.getString(R.string.loadFailed), "", type);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == NetUtils.CODE_OK) {
                    // Reading the body consumes it, so the parse below works on this string only.
                    String result = response.body().string();
                    LastConnectedStaffListBean connectedStaffListBean;
                    try {
                        connectedStaffListBean = GsonUtils.gson.fromJson(result, LastConnectedStaffListBean.class);
                    } catch (Exception e) {
                        HttpUtils.writeRequestLog("获取最后接线人", url, "GET", "", "json数据解析异常!" + e.getMessage(), result);
                        // A malformed body is handled like a network failure, and the cache is
                        // left unchanged.
                        setLastConnectedStaff(resources.getString(R.string.loadFailed), "", type);
                        return;
                    }
                    if (connectedStaffListBean.succeed) {
                        HttpUtils.writeRequestLog("获取最后接线人", url, "GET", "", "请求成功！", result);
                        // Listeners are notified before the result is cached, using ad_expand4 as
                        // the last staff code and ad_expand as the bound staff code.
                        setLastConnectedStaff(connectedStaffListBean.values.ad_expand4, connectedStaffListBean.values.ad_expand, type);
                        LastConnectedStaffBean lastConnectedStaffBean = new LastConnectedStaffBean();
                        lastConnectedStaffBean.last_staff_code = connectedStaffListBean.values.ad_expand4;
                        lastConnectedStaffBean.bind_staff_code = connectedStaffListBean.values.ad_expand;
                        lastConnectedStaffBean.ad_friend_wenober = ad_friend_wenober;
                        lastConnectedStaffBean.ad_wechat_id = ad_wechat_id;
                        // The timestamp is taken when the response arrives, so the one-second
                        // window starts then, not when the request was sent.
                        lastConnectedStaffBean.lastTime = System.currentTimeMillis();
                        synchronized (lastConnectedStaffBeen) {
                            lastConnectedStaffBeen.add(lastConnectedStaffBean);
                        }
                        return;
                    }
                }
                // Reached for any non-OK HTTP status and also for an OK response whose succeed
                // flag is false. Both end with the same load-failed notification as a network
                // error.
                HttpUtils.writeRequestLog("获取最后接线人", url, "GET", "", "请求失败！", GsonUtils.gson.toJson(response));
                response.body().close();
                setLastConnectedStaff(resources.getString(R.string.loadFailed), "", type);
            }
        });
    }

    public void getUnReadMsg() {
    }

    //转变聊天记录消息类型
    public void parseMsgType(MsgBean msgBean) {
        // Messages with this state, and messages with null content, are returned unchanged, so
        // neither type nor state is touched.
        if (msgBean.ad_chatting_sate == 1000009) {
            return;
        }
        if (msgBean.ad_chatting_content == null) {
            return;
        }

        // Keeps the server's original state in type before it is reclassified below. The method is
        // not idempotent: a second call copies the already converted state into type. For example,
        // state 1 with "img[...]" content becomes type 1 and state 2, and a second call makes type
        // 2.
        msgBean.type = msgBean.ad_chatting_sate;

        // The first matching branch wins. String.matches needs the whole content to match, and
        // ".*" does not cross line breaks. So "img[a.jpg]" becomes 2 and sets haveImg, while
        // "img[a.jpg] x" or bracketed content with a newline falls through.
        if (msgBean.ad_chatting_content.matches("img\\[.*]")) {
            msgBean.ad_chatting_sate = 2;
            resourceSupport.haveImg = true;
        } else if (msgBean.ad_chatting_content.matches("imgs\\[.*]")) {
            msgBean.ad_chatting_sate = 2;
            resourceSupport.haveImg = true;
        } else if (msgBean.ad_chatting_content.matches("imgT\\[.*]")) {
            msgBean.ad_chatting_sate = 2;
            resourceSupport.haveImg = true;
        } else if (msgBean.ad_chatting_content.matches("imgsT\\[.*]")) {
            msgBean.ad_chatting_sate = 2;
            resourceSupport.haveImg = true;
        } else if (msgBean.ad_chatting_content.matches("audio\\[.*]")) {
            msgBean.ad_chatting_sate = 4;
            resourceSupport.haveVoice = true;
        } else if (msgBean.ad_chatting_content.matches("audioT\\[.*]")) {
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
        } else if (msgBean.ad_chatting_content.matches("videoT\\[.*]")) {
            msgBean.ad_chatting_sate = 12;
            resourceSupport.haveImg = true;
        } else if (msgBean.ad_chatting_content.matches("app\\[.*]")) {
            msgBean.ad_chatting_sate = 14;
            resourceSupport.haveImg = true;
        } else if (msgBean.ad_chatting_sate == 10000 || msgBean.ad_chatting_sate == 10001) {
            msgBean.ad_chatting_sate = 10000;
        } else if (msgBean.ad_chatting_sate == 10002) {
            msgBean.ad_chatting_sate = 10002;
        } else if (msgBean.ad_chatting_sate == 11001) {
            msgBean.ad_chatting_sate = 11001;
        } else {
            // Any other content is treated as plain text (0). Only messages whose
            // ad_chatting_issend is 0 are passed to ObjectsUtils.matchPhoneNum.
            msgBean.ad_chatting_sate = 0;
            if (msgBean.ad_chatting_issend == 0) {
                ObjectsUtils.matchPhoneNum(msgBean);
            }
        }
    }

    //获取接单列表
    public void getConnectionList(int lookFanline, int type, int action, int listKind) {
        // The loaded list is read back through the no-argument overload, and its load time through
        // getConnLoadTime.
        connectionSupport.getConnectionList(lookFanline, type, action, listKind);
    }

    public long getConnLoadTime() {
        return connectionSupport.getConnLoadTime();
    }

    public ArrayList<ConnectionListBean.ConnectionBean> getConnectionList() {
        return connectionSupport.getConnectionList();
    }

    //获取未完成列表
    public void getNoReplyList(int reply, int type, int action, long startDate, long endDate, int tab) {
        noReplySupport.getNoReplyList(reply, type, action, startDate, endDate, tab);
    }

    public long getNoReplyLoadTime() {
        return noReplySupport.getNoReplyLoadTime();
    }

    public ArrayList<NoReplyListBean.NoReplyBean> getNoReplyList() {
        return noReplySupport.getNoReplyList();
    }

//监听器相关--------------------------------------------------------------------------------------

    //聊天界面
    public void setOnChatChangeListener(OnChatChangeListener chatListener, String currentChatId) {
        // Passing a null listener and a null id clears the current chat screen. Both fields are
        // public, so other code can read which chat is open.
        this.currentChatId = currentChatId;
        this.chatListener = chatListener;
    }

    //最新接线人
    public void setOnLastConnectStaffListener(OnLastConnectStaffListener listener) {
        // contains relies on equals, so distinct listener objects that are equal count as one.
        if (!lastConnectStaffListeners.contains(listener)) {
            lastConnectStaffListeners.add(listener);
        }
    }

    public void removeOnLastConnectStaffListener(OnLastConnectStaffListener listener) {
        lastConnectStaffListeners.remove(listener);
    }

    /**
     * Notifies every registered listener in the order they were added. With no listeners, the
     * result is dropped. It is called from the cache-hit path and from the network callbacks.
     */
    public void setLastConnectedStaff(String last_staff_code, String bind_staff_code, int type) {
        for (OnLastConnectStaffListener listener : lastConnectStaffListeners) {
            listener.setLastConnectedStaff(last_staff_code, bind_staff_code, type);
        }
    }

    //任务标签
    public void setLabel(boolean refresh, ArrayList<LabelListBean.LabelBean> labelTypeNameList, HashMap<String, ArrayList<LabelListBean.LabelBean>> labelTypeMap) {
        // Sends the same list and map objects to every label listener. A change one listener makes
        // is visible to all the others.
        for (OnLabelChangeListener listener : labelChangeListeners) {
            listener.setLabel(refresh, labelTypeNameList, labelTypeMap);
        }
    }

    public void setOnLabelChangeListener(OnLabelChangeListener listener) {
        labelChangeListeners.add(listener);
    }

    public void removeOnLabelChangeListener(OnLabelChangeListener listener) {
        labelChangeListeners.remove(listener);
    }

    //系统通知
    public void setOnSystemNotificationListener(OnSystemNotificationListener systemNotificationListener) {
        this.systemNotificationListener = systemNotificationListener;
    }

    //好友详细资料
    public void setOnFriendDetailsChangeListener(OnFriendDetailsChangeListener listener) {
        // Same duplicate check as the other list-based setters. The list is public, so helpers can
        // iterate it directly.
        if (!detailsListeners.contains(listener)) {
            detailsListeners.add(listener);
        }
    }

    public void removeOnFriendDetailsChangeListener(OnFriendDetailsChangeListener listener) {
        detailsListeners.remove(listener);
    }

    /**
     * Passes one FriendInfoBean to each details listener in registration order.
     */
    public void setFriendDetail(FriendInfoBean friendInfoBean) {
        for (OnFriendDetailsChangeListener listener : detailsListeners) {
            listener.setFriendDetail(friendInfoBean);
        }
    }

    //会话列表和未读数等
    public void setOnDataChangeListener(OnDataChangeListener listener) {
        // dataListener is public. Whoever raises history, unread or load-failure events iterates
        // it directly, so registration here is the only duplicate guard.
        if (!dataListener.contains(listener)) {
            dataListener.add(listener);
        }
    }

    public void removeOnDataChangeListener(OnDataChangeListener listener) {
        dataListener.remove(listener);
    }

    //好友列表
    public void setOnFriendChangeListener(OnFriendChangeListener friendChangeListener) {
        this.friendChangeListener = friendChangeListener;
    }

    //待处理申请列表
    public void setOnFriendRequestListener(OnFriendRequestListener friendRequestListener) {
        this.friendRequestListener = friendRequestListener;
    }

    //获取用户信息监听
    public void setUserInfoListener(OnGetUserInfoListener userInfoListener) {
        // Appends without a duplicate check, so a screen that registers on every resume gets
        // repeated callbacks unless it removes itself each time.
        this.userInfoListener.add(userInfoListener);
    }
    public void removeUserInfoListener(OnGetUserInfoListener userInfoListener) {
        this.userInfoListener.remove(userInfoListener);
    }

    /**
     * Results go to the userInfoListener list through OnGetUserInfoListener.
     */
    public void getUserInfo(String wechatId, int friendType, boolean refresh) {
        friendDetailsSupport.getUserInfo(wechatId,friendType,refresh);
    }

    public void setCustomAttributeListener(OnGetCustomAttributeListener customAttributeListener) {
        this.customAttributeListener = customAttributeListener;
    }
    /**
     * Clears the slot whatever listener is in it, even one set by a different screen.
     */
    public void removeCustomAttributeListener() {
        this.customAttributeListener = null;
    }

    /**
     * Results go to the single customAttributeListener slot, so only the most recently set
     * listener receives them.
     */
    public void getCustomAttribute() {
        friendDetailsSupport.getCustomAttribute();
    }
    /**
     * Every callback except failToLoad has an empty default. A subclass overrides only the events
     * it needs but must always handle load failure.
     */
    public abstract static class OnDataChangeListener {
        public void setHistory() {
        }

        public void setFriend(int type) {
        }

        public void setMineBean(int type) {
        }

        public void setConnectionList(int type) {
        }

        public void setNoReplyList(int type) {
        }

        public void setUnread(int type) {
        }

        public void setUnreadFriendRequest(int type) {
        }

        public void aboutLoad(final int requestCode) {
        }

        public abstract void failToLoad(int code, String msg);
    }

    public interface OnSystemNotificationListener {
        void setSystemNotification();
    }

    public interface OnChatChangeListener {
        void setLabel(ArrayList<LabelListBean.LabelBean> labelList);

        void setFriendDetail(String fullId, FriendInfoBean friendInfoBean, String failedReason);

        void setChattingRecords(String fullId, ArrayList<MsgBean> msgList, int result);

        void setChatRoomDetail(String ad_wechat_chatroom_id, ChatRoomInfoBean chatRoomInfoBean);

        void setChattingRecord(String fullId, ArrayList<MsgBean> msgList);
    }

    public interface OnFriendDetailsChangeListener {
        void setFriendDetail(FriendInfoBean friendInfoBean);
    }

    public interface OnLabelChangeListener {
        void setLabel(boolean refresh, ArrayList<LabelListBean.LabelBean> labelTypeNameList, HashMap<String, ArrayList<LabelListBean.LabelBean>> labelTypeMap);
    }

    public interface OnLastConnectStaffListener {
        void setLastConnectedStaff(String last_staff_code, String bind_staff_code, int type);
    }

    public interface OnFriendChangeListener {
        void setFriend(int type);

        void failToLoad();
    }

    public interface OnFriendRequestListener {
        void setFriendRequest(int type);

        void setFriendRequestStatus(String id, int ad_status);

        void failToLoad(int type, String msg);
    }

    /**
     * Receives both appBack and postHistoryList. Whatever the action, the intent is finally passed
     * to historySupport.postHistoryReceiver.
     */
    private class PostHistoryListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("postHistoryList")) {
                // Only for postHistoryList: when the current connection status value equals 2, it
                // broadcasts action.CONNECT_RONG before the history is handled. appBack skips this
                // check.
                if (RongIMClient.getInstance().getCurrentConnectionStatus().getValue() == 2) {
                    //重新连接服务器
                    Intent intent1 = new Intent("action.CONNECT_RONG");
                    App.getInstance().sendBroadcast(intent1);
                }
            }

            historySupport.postHistoryReceiver(intent);
        }
    }

    /**
     * appFront clears the friend-request and message notifications. Any other registered action,
     * which here can only be actionFront, brings the app's own task forward.
     */
    private class AppFrontReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("appFront")) {//app被动前台调用

                //清理好友申请通知栏
                NotificationProtocolUtils.clearFriendNotificaionInfo();
                //清理消息通知栏
                NotificationProtocolUtils.clearNewMsgNotificaionInfo();
            } else {//app主动前台调用，获取栈中所有的运行任务
                final ActivityManager am = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                // getRunningTasks returns at most the given count. On modern Android it lists only
                // the caller's own tasks, which is enough because the search is for Utils.TaskId.
                List<ActivityManager.RunningTaskInfo> mRunningTaskInfos = am.getRunningTasks(10000);
                for (ActivityManager.RunningTaskInfo taskInfo : mRunningTaskInfos) {
                    if (taskInfo.id == Utils.TaskId) {//如果我们隐藏的Task id和被遍历到的Task id相同，则移动到前台。
                        am.moveTaskToFront(Utils.TaskId, 0);
                        return;
                    }
                }
                //未找到对应的Task, 则重新启动HomeActivity。
                Intent intent1 = new Intent(App.getInstance(), HomeActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//直接前台启动
                App.getInstance().startActivity(intent1);
            }
        }
    }

    private class MRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Always asks for fresh details, with refresh set to true.
            String fullId = intent.getStringExtra("fullId");
            // A missing key_friend_type extra becomes 0, which is passed on as friendType. fullId
            // is null if the extra is absent.
            int ad_chat_contact_category = intent.getIntExtra("key_friend_type", 0);
            getFriendDetails(fullId, ad_chat_contact_category, true);
        }
    }

    private class SnsCommentStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only action.SNS_COMMENT_STATUS is registered for this receiver, so the switch has a
            // single case.
            switch (intent.getAction()) {
                case "action.SNS_COMMENT_STATUS":
                    TaskExecStatusBean taskExecStatusBean = intent.getParcelableExtra("TaskExecStatusBean");
                    // taskType 0 is ignored. Any other type drops the pending comment bean for
                    // that taskId. Only type 2 also reports a failure, and it uses a protocol
                    // rebuilt from the bean's JSON.
                    if (taskExecStatusBean.taskType != 0) {
                        // A task id with no pending comment bean is ignored, so repeated status
                        // broadcasts for one task do nothing after the first.
                        SnsCommentBean snsCommentBean = snsCommentSupport.getSnsCommentMap().get(taskExecStatusBean.taskId);
                        if (snsCommentBean != null) {
                            removeSnsCommentBean(snsCommentBean);
                            if (taskExecStatusBean.taskType == 2) {
                                String protocol = "wchatc://sns_comment?" + GsonUtils.gson.toJson(snsCommentBean);
                                snsCommentSupport.sendFailure(protocol, taskExecStatusBean.content);
                            }
                        }
                    }
                    break;
            }
        }
    }

    //用户信息接口
    public interface OnGetUserInfoListener {
        /**
         * succeed reports whether the lookup worked. The model is whatever the user-info request
         * produced.
         */
        void getUserInfoResult(boolean succeed, UserInfoModel infoModel);
    }

    //自定义属性接口
    public interface OnGetCustomAttributeListener{
        /**
         * Receives the custom attribute list together with a success flag.
         */
        void getCustomAttributeResult(boolean succeed, List<CustomAttributeModel> data);
    }

    public interface OnFansDatasChanageListener{
        /**
         * isLoadMore tells the listener whether to append the data or replace the list. errMsg
         * carries the failure text when isSuccess is false.
         */
        void fansDataChanged(boolean isLoadMore , boolean isSuccess , List<FriendBean> datas, String errMsg);
    }

    /**
     * Single slot set by setFansDatasChanageListener. Only the latest listener receives fans
     * results.
     */
    public OnFansDatasChanageListener fansDatasChanageListener;

    public interface OnAppletFansDatasChangeListener{
        void appletFansDataChanged(boolean isLoadMore , boolean isSuccess , List<FriendBean> datas, String errMsg);
    }

    /**
     * Single slot set by setAppletFansDatasChanageListener, replaced on each set.
     */
    public OnAppletFansDatasChangeListener appletFansDatasChangeListener;

}
