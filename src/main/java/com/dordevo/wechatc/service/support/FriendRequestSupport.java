/*
 * Keeps the contact requests loaded from the notification endpoint, plus an id-to-request map and
 * a list of unread ids, and reports changes to DatasSupport listeners. loadFriendRequestData
 * fetches 100 notifications per page, rebuilding the list on refresh or appending on load-more.
 * newFriendRequest and aLotNewRequest put pushed notifications at the front, replacing any entry
 * with the same id. Each notification becomes a request by parsing its notification_extend JSON
 * and copying status, time, device and ids onto it. The constructor registers a broadcast receiver
 * that applies task results to request status, and onDestroy unregisters it.
 */
package com.dordevo.wechatc.service.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;
import android.text.TextUtils;

import com.dordevo.wechatc.App;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.FriendRequestBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.NotificationBean;
import com.dordevo.wechatc.bean.NotificationBeanListBean;
import com.dordevo.wechatc.bean.TaskExecStatusBean;
import com.dordevo.wechatc.common.IntentAction;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;
import com.dordevo.wechatc.utils.notification.NotificationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @package： com.dordevo.wechatc.service.support
 * @filename:FriendRequestSupport
 * @function：联系人请求功能支持类
 */
public class FriendRequestSupport {

    /**
     * Ids of pushed requests not yet cleared; each id appears at most once, and its size is the
     * unread count sent to listeners.
     */
    private ArrayList<String> unreadList;
    /**
     * Display order: loaded pages are appended, pushed requests are inserted at index 0.
     */
    private ArrayList<FriendRequestBean> friendRequestBeans;
    /**
     * Lookup by request id used for de-duplication and status updates; it is never reset on
     * refresh, so ids from earlier loads stay in it.
     */
    private HashMap<String, FriendRequestBean> friendRequestBeanHashMap;
    /**
     * Number of the last loaded page, 0 before any load; requests always ask for page + 1.
     */
    private int page;
    private boolean isLoaded;
    private long lastLoadTime;
    private MReceiver mReceiver;

    public FriendRequestSupport() {
        unreadList = new ArrayList<>();
        friendRequestBeans = new ArrayList<>();
        friendRequestBeanHashMap = new HashMap<>();
        page = 0;
        mReceiver = new MReceiver();
        // Registered on the application instance, so it stays registered until onDestroy runs.
        App.getInstance().registerReceiver(mReceiver, new IntentFilter(IntentAction.ACTION_PASS_FRIEND_VERIFY.action));
    }

    public void onDestroy() {
        if (mReceiver != null) {
            App.getInstance().unregisterReceiver(mReceiver);
        }
    }

    /**
     * 函数功能：加载联系人请求数据
     *
     * @param type 0刷新，1加载更多,2新数据
     */
    public void loadFriendRequestData(int type, boolean refresh) {
        // Captured before the request and stored as lastLoadTime when the response succeeds, so
        // the 60-second window counts from the send time.
        long currentTime = System.currentTimeMillis();
        // Example: a successful load at t=0, then a type 0 call at t=45000 without refresh; 60000
        // is greater than 45000, so listeners get setFriendRequest(0) and no request is sent.
        // Load-more and new-data calls always fetch.
        if (isLoaded && type == 0 && lastLoadTime + 60000L
                > currentTime && !refresh) {
            if (DatasSupport.getInstance().friendRequestListener != null) {
                DatasSupport.getInstance().friendRequestListener.setFriendRequest(0);
            }
            return;
        }

        // Refresh and new-data reset to page 0 with a new list object, so a list returned earlier
        // by getFriendRequestBeans keeps its old contents.
        if (type != 1) {
            //刷新
            page = 0;
            friendRequestBeans = new ArrayList<>();
        }

        String accessToken = SPUtils.getString("access_token", "");
        // First call: page 0 requests page 1, and success raises page to 1 so load-more asks for
        // page 2.
        String url = Urls.LOCAL_URL + "notification?limit=100&page=" + (page + 1);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("access_token", accessToken)
                .get()
                .build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                HttpUtils.writeRequestLog("获取联系人列表数据",url, "GET","", "服务器异常!",e.getMessage());
                if (DatasSupport.getInstance().friendRequestListener != null) {
                    DatasSupport.getInstance().friendRequestListener.failToLoad(type, DatasSupport.getInstance().loadFailed);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == NetUtils.CODE_OK) {
                        String jsonString;
                        try {
                            jsonString = response.body().string();
                        } catch (IOException e) {
                            if (DatasSupport.getInstance().friendRequestListener != null) {
                                DatasSupport.getInstance().friendRequestListener.failToLoad(type, DatasSupport.getInstance().loadFailed);
                            }
                            return;
                        }
                        NotificationBeanListBean bean = null;
                        try {
                            // Any parse failure is reported with the reason NetUtils extracts from
                            // the raw body, or the fallback text.
                            bean = GsonUtils.gson.fromJson(jsonString, NotificationBeanListBean.class);
                        }catch (Exception e){
                            HttpUtils.writeRequestLog("获取联系人列表数据",url, "GET","", "json数解析异常!"+e.getMessage(),jsonString);
                            if (DatasSupport.getInstance().friendRequestListener != null) {
                                DatasSupport.getInstance().friendRequestListener.failToLoad(type, NetUtils.getFailedReason(jsonString, "数据错误").values);
                            }
                            return;
                        }
                        // Page, isLoaded and lastLoadTime only advance on succeed. A false succeed
                        // falls through to the status-error log and failToLoad below.
                        if (bean.succeed) {
                            page++;
                            isLoaded = true;
                            lastLoadTime = currentTime;
                            // Items that fail to convert or have an empty id are skipped, so one
                            // bad notification does not fail the page.
                            for (NotificationBean nBean : bean.values) {
                                FriendRequestBean requestBean = null;
                                try {
                                    requestBean = composeFriendRequestBean(nBean);
                                }catch (Exception e){
                                    continue;
                                }


                                if (requestBean != null) {
                                    if (!TextUtils.isEmpty(requestBean.id)) {
                                        // Keeps the unmasked greeting before the masking loops
                                        // below change sayHi.
                                        requestBean.originalSayHi = requestBean.sayHi;
                                        friendRequestBeans.add(requestBean);
                                        friendRequestBeanHashMap.put(requestBean.id, requestBean);
                                    }
                                }
                            }

                            //屏蔽手机号

                            if (!LoginSupport.INSTANCE.mineBean.status.contains("79")) {
                                // Masking runs over the whole list, so on load-more entries from
                                // earlier pages are masked again.
                                for (FriendRequestBean friendRequestBean : friendRequestBeans) {
                                    friendRequestBean.sayHi = ObjectsUtils.matchPhoneNum(friendRequestBean.sayHi);
                                }
                            }

                            if (!LoginSupport.INSTANCE.mineBean.status.contains("114")) {
                                for (FriendRequestBean friendRequestBean : friendRequestBeans) {
                                    friendRequestBean.nickname = ObjectsUtils.matchPhoneNum(friendRequestBean.nickname);
                                }
                            }

                            HttpUtils.writeRequestLog("获取联系人列表数据",url, "GET","", "请求成功!",jsonString);
                            if (DatasSupport.getInstance().friendRequestListener != null) {
                                DatasSupport.getInstance().friendRequestListener.setFriendRequest(type);
                            }
                            return;

                        }

                }

                // Reached for non-200 codes and for replies whose succeed is false.
                HttpUtils.writeRequestLog("获取联系人列表数据",url, "GET","", "服务器响应状态异常!",GsonUtils.gson.toJson(response));
                response.close();
                if (DatasSupport.getInstance().friendRequestListener != null) {
                    DatasSupport.getInstance().friendRequestListener.failToLoad(type, DatasSupport.getInstance().loadFailed);
                }
            }
        });

    }

    /**
     * Throws when notification_extend is null or malformed, because Gson yields null or raises a
     * syntax error; every caller catches this and skips the item.
     */
    private FriendRequestBean composeFriendRequestBean(NotificationBean nBean) {
        FriendRequestBean friendRequestBean = GsonUtils.gson.fromJson(nBean.notification_extend, FriendRequestBean.class);
        friendRequestBean.status = nBean.notification_stte;
        friendRequestBean.lastModifiedTime = nBean.notification_updatedatetime;
        friendRequestBean.deviceId = nBean.notification_deviceid;
        friendRequestBean.id = nBean.notification_id;
        friendRequestBean.receiverId = nBean.ad_wechat_id;
        return friendRequestBean;
    }

    /**
     * 函数功能：获取联系人请求列表
     */
    public ArrayList<FriendRequestBean> getFriendRequestBeans() {
        // Returns the live list, which a refresh replaces rather than clears.
        return friendRequestBeans;
    }

    /**
     * 函数功能：接收到新的联系人请求
     */
    public void newFriendRequest(NotificationBean notificationBean, boolean isExecutor) {
        FriendRequestBean friendRequestBean = null;
        try {
            friendRequestBean = composeFriendRequestBean(notificationBean);
        }catch (Exception e){
            return;
        }

        // Saves the unmasked greeting before masking, matching the paged load.
        friendRequestBean.originalSayHi = friendRequestBean.sayHi;

        //屏蔽手机号
        if (!LoginSupport.INSTANCE.mineBean.status.contains("79")) {
            friendRequestBean.sayHi = ObjectsUtils.matchPhoneNum(friendRequestBean.sayHi);
        }

        if (!LoginSupport.INSTANCE.mineBean.status.contains("114")) {
            friendRequestBean.nickname = ObjectsUtils.matchPhoneNum(friendRequestBean.nickname);
        }

        // A failure to notify or vibrate is printed and does not stop the request from being
        // stored.
        try {
            String friendRequestBeanJson = GsonUtils.gson.toJson(friendRequestBean);
            newRequestNotification(friendRequestBeanJson);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Same-id pushes replace the old entry: it is removed and the new bean goes to the top.
        FriendRequestBean previous = friendRequestBeanHashMap.get(friendRequestBean.id);
        if (previous != null) {
            friendRequestBeans.remove(previous);
        }
        friendRequestBeans.add(0, friendRequestBean);
        friendRequestBeanHashMap.put(friendRequestBean.id, friendRequestBean);

        // A non-executor push with a listener only refreshes the list. Otherwise the id is counted
        // as unread once, and every data listener gets the new count.
        if (!isExecutor && DatasSupport.getInstance().friendRequestListener != null) {
            DatasSupport.getInstance().friendRequestListener.setFriendRequest(2);
        } else {
            if (!unreadList.contains(friendRequestBean.id)) {
                unreadList.add(friendRequestBean.id);

                if (DatasSupport.getInstance().dataListener != null) {
                    for (DatasSupport.OnDataChangeListener l : DatasSupport.getInstance().dataListener) {
                        l.setUnreadFriendRequest(unreadList.size());
                    }
                }
            }
        }
    }

    /**
     * Recurses from position to the end, then sends one setFriendRequest(2). Example: three items
     * from 0 handle 0, 1 and 2 and end at position 3. Each item is passed as executor, so each
     * goes to the unread branch, and the recursion depth grows with the list size.
     */
    public synchronized void aLotNewRequest(ArrayList<NotificationBean> notificationBeans, int position) {
        if (position > notificationBeans.size() - 1) {
            if (DatasSupport.getInstance().friendRequestListener != null) {
                DatasSupport.getInstance().friendRequestListener.setFriendRequest(2);
            }
            return;
        }

        newFriendRequest(notificationBeans.get(position), true);
        aLotNewRequest(notificationBeans, position + 1);
    }

    /**
     * With app_back true (the default) a system notification is shown. Otherwise the device
     * vibrates at most once per second, with pattern 0 ms wait, 200 on, 100 off, 200 on, and -1
     * for no repeat.
     */
    private void newRequestNotification(String jsonString) {
        if (SPUtils.getBoolean("wechatc_config", "app_back", true)) {
            NotificationUtils.getInstance().showFriendRequestNotification(jsonString);
        } else {
            if (System.currentTimeMillis() - vibratorTime > 1000) {
                Vibrator vibrator = (Vibrator) App.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(new long[]{0, 200, 100, 200}, -1);
                vibratorTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Millisecond time of the last vibration; it starts at 0, so the first vibration is never
     * throttled.
     */
    private long vibratorTime;

    /**
     * 函数功能：设置联系人请求状态
     */
    public void setFriendRequestStatus(String requestId, int status) {
        // Empty or unknown ids are ignored, and listeners hear only about requests held in the
        // map.
        if (TextUtils.isEmpty(requestId)) {
            return;
        }

        FriendRequestBean bean = friendRequestBeanHashMap.get(requestId);
        if (bean == null) {
            return;
        }
        bean.status = status;

        if (DatasSupport.getInstance().friendRequestListener != null) {
            DatasSupport.getInstance().friendRequestListener.setFriendRequestStatus(requestId, status);
        }
    }

    /**
     * 函数功能：清空未读的列表
     */
    public void clearUnreadFriendRequestNum() {
        // Listeners always receive 0 after the clear.
        unreadList.clear();

        if (DatasSupport.getInstance().dataListener != null) {
            for (DatasSupport.OnDataChangeListener l : DatasSupport.getInstance().dataListener) {
                l.setUnreadFriendRequest(unreadList.size());
            }
        }
    }

    /**
     * The task id is looked up as a request id. Task type 0 is ignored, 1 sets status 1, and any
     * other value sets status 0.
     */
    private class MReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            TaskExecStatusBean taskExecStatusBean = intent.getParcelableExtra("taskExecStatusBean");
            if (taskExecStatusBean.taskType == 0) {
                return;
            }

            FriendRequestBean bean = friendRequestBeanHashMap.get(taskExecStatusBean.taskId);

            if (bean != null) {
                if (taskExecStatusBean.taskType == 1) {
                    setFriendRequestStatus(bean.id, 1);
                } else {
                    setFriendRequestStatus(bean.id, 0);
                }
            }
        }
    }
}
