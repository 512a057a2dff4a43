/*
 * Loads the conversation list from up to three sources and merges them into one list sorted by
 * last chat time, newest first: text friends through a direct GET, and hardware fans and applet
 * fans through ApiManager. getConnectionList with four arguments takes the write lock, works out
 * the page and sizes a CountDownLatch to the number of requests. It then starts a background
 * waiter and fires the requests. Each request callback appends into its own temporary list, clears
 * reqeustSuccess on error and counts the latch down. Once the latch opens, the waiter posts the
 * merge to the handler's thread, or discards the partial results on failure. Listeners in
 * DatasSupport are notified 500 ms later, and the unlock is posted to the handler. A load that
 * arrives while the write lock is held is turned away and reported as a failure. The no-argument
 * getConnectionList returns the merged list under the read lock.
 */
package com.dordevo.wechatc.service.support;

import android.os.Handler;

import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.ConnectionListBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.ThreadUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectionSupport {
    /**
     * A fair lock whose write side is taken at the start of each load; isWriteLocked doubles as
     * the "load in progress" test.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
    //会话列表(UI数据）
    private ArrayList<ConnectionListBean.ConnectionBean> connList=new ArrayList<>();
    //临时会话列表
    private List<ConnectionListBean.ConnectionBean> friendList=new ArrayList<>();
    /**
     * Temporary per-source lists. They are filled by the request callbacks and emptied either by
     * sortConversationList or by the failure branch.
     */
    private List<ConnectionListBean.ConnectionBean> fansList=new ArrayList<>();
    private List<ConnectionListBean.ConnectionBean> appletFansList=new ArrayList<>();
    //记录当前获取的页数
    private int oldPage;
    /**
     * Updated only after a successful merge. A load whose type differs from it restarts at page 1.
     */
    private int lastType;//0、全部会话    1、交换成功
    /**
     * Time of the last successful merge in milliseconds; it stays 0 until the first one.
     */
    private long connLoadTime;
    /**
     * new Handler() binds to the Looper of the constructing thread. The merge, the listener
     * notifications and the unlock all run on that thread, so this object must be built on a
     * thread that has a Looper.
     */
    private Handler handler;
    /**
     * Starts true and is set to false by any failing request; the waiter resets it to true after
     * each load, so one failure never carries over into the next load.
     */
    private AtomicBoolean reqeustSuccess;
    public ConnectionSupport(){
        // The constructor replaces the list fields, while appletFansList keeps the list from its
        // field initializer.
        this.connList=new ArrayList<>();
        this.friendList=new ArrayList<>();
        this.fansList=new ArrayList<>();
        this.reqeustSuccess=new AtomicBoolean(true);
        this.oldPage = 1;
        handler=new Handler();
    }

    /**
     * 根据好友类型获取会话列表
     * @param lookFanline 是否筛选掉粉丝下线会话
     * @param type 是否是微信交换成功
     * @param action 动作
     * @param listKind 会话类别
     */
    public void getConnectionList(final int lookFanline, final int type, final int action, final int listKind){
        // Another load still holds the write lock, so this call is reported as failed instead of
        // waiting.
        if(lock.isWriteLocked()){
            failureResult(action);
            return;
        }
        lock.writeLock().lock();
        //获取页数
        int page=oldPage;
        // Action 0 (refresh) starts a new list at page 1, action 1 (next page) uses oldPage + 1,
        // action 2 uses page 1 and keeps the list object, and any other action reloads oldPage.
        // Example: with oldPage 3, action 1 asks for page 4, unless the type changed, in which
        // case page 1 is requested.
        switch (action){
            case 0:
                connList = new ArrayList<>();
                page=1;
                break;
            case 1:
                page += 1;
                break;
            case 2:
                page=1;
                break;
            default:
                break;
        }
        if(type != lastType){
            page=1;
        }
        CountDownLatch countDownLatch=null;
        // The count must equal the number of requests started in the matching switch below,
        // because the waiter resumes only after each of them has counted down once.
        switch (listKind){
            case -1:
                countDownLatch=new CountDownLatch(3);
                break;
            case 0:
                countDownLatch=new CountDownLatch(1);
                break;
            case 1:
                countDownLatch=new CountDownLatch(1);
                break;
            case 2:
                countDownLatch=new CountDownLatch(1);
                break;
            default:
                break;
        }
        final CountDownLatch temCountDownLatch=countDownLatch;
        final int temPage=page;
        //等待各请求完成后再处理结果
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    temCountDownLatch.await();
                    // One failed source discards the whole load, even if the other sources
                    // succeeded.
                    if(reqeustSuccess.get()){
                        // The merge runs on handler's thread, so connList never changes while
                        // that thread reads it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A next-page load (action 1) of the same type appends to the
                                // current list; every other load rebuilds it.
                                if(action != 1 || temPage == 1) {
                                    connList.clear();
                                }
                                sortConversationList(friendList,fansList,appletFansList);
                                connLoadTime=System.currentTimeMillis();
                                // The page and type are recorded only on success, so a failed
                                // next-page load retries the same page next time.
                                oldPage=temPage;
                                lastType=type;
                                succesResult(action);
                            }
                        });
                    }else{
                        // Results from the sources that did succeed are dropped here so they do
                        // not leak into the next merge.
                        friendList.clear();
                        fansList.clear();
                        appletFansList.clear();
                        failureResult(action);
                    }
                }catch (InterruptedException e){
                    e.printStackTrace();
                    failureResult(action);
                }finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            lock.writeLock().unlock();
                        }
                    });
                    // This reset runs on the waiter thread right after the unlock is posted.
                    reqeustSuccess.set(true);
                }
            }
        });
        // The requests start after the waiter. Each one receives the same latch and page that were
        // computed above.
        switch (listKind){
            case -1:
                getFriendConversationList(temPage,lookFanline,type,action,temCountDownLatch);//获取文本好友会话列表
                getFansConversationList(temPage,lookFanline,type,action,temCountDownLatch);//获取硬件粉丝会话列表
                getAppletFansConversationList(temPage,lookFanline,type,action,temCountDownLatch);//获取小程序粉丝会话列表
                break;
            case 0:
                getFriendConversationList(temPage,lookFanline,type,action,temCountDownLatch);//获取文本好友会话列表
                break;
            case 1:
                getFansConversationList(temPage,lookFanline,type,action,temCountDownLatch);//获取硬件粉丝会话列表
                break;
            case 2:
                getAppletFansConversationList(temPage,lookFanline,type,action,temCountDownLatch);//获取小程序粉丝会话列表
                break;
            default:
                break;
        }
    }
    public void getFriendConversationList(final int page, final int lookFanline, final int type, final int action, final CountDownLatch countDownLatch){
        // The page, fan-offline filter and type go in the query string, and the access token is
        // read from preferences for each request.
        final String url = Urls.LOCAL_URL + "connectionlist?page=" + page + "&lookfanline=" + lookFanline + "&type=" + type+ "&access_token=" + SPUtils.getString("access_token", "");
        Request request = new Request.Builder().url(url).get().build();
        NetUtils.client.newCall(request).enqueue(new MCallBack(){
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                HttpUtils.writeRequestLog("获取会话列表数据",url,"GET","","服务器异常!",e.getMessage());
                // Every path through this callback must count down exactly once; otherwise the
                // waiter never wakes and the write lock is never released.
                reqeustSuccess.set(false);
                countDownLatch.countDown();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if(response.code()==HttpURLConnection.HTTP_OK){
                    String resqStr;
                    ConnectionListBean connectionListBean;
                    try {
                        resqStr=response.body().string();
                        connectionListBean= GsonUtils.gson.fromJson(resqStr,ConnectionListBean.class);
                    }catch (Exception e){
                        HttpUtils.writeRequestLog("获取会话列表数据",url,"GET","","数据解析异常!",e.getMessage());
                        reqeustSuccess.set(false);
                        countDownLatch.countDown();
                        return;
                    }
                    if(connectionListBean != null && connectionListBean.succeed){
                        if(connectionListBean.values != null) {
                            // The loop below walks the whole of friendList, not only the items
                            // just added.
                            friendList.addAll(connectionListBean.values);
                        }
                        // Status "79" decides whether the last message content passes through
                        // matchPhoneNum, and status "114" decides whether the remark and friend
                        // name do.
                        final boolean matchMsgPhone = !LoginSupport.INSTANCE.mineBean.status.contains("79");
                        final boolean matchName = !LoginSupport.INSTANCE.mineBean.status.contains("114");
                        for(ConnectionListBean.ConnectionBean bean:friendList){
                            if(matchMsgPhone){
                                bean.ad_last_content = ObjectsUtils.matchPhoneNum(bean.ad_last_content);
                            }
                            if(matchName) {
                                bean.ad_relation_remark = ObjectsUtils.matchPhoneNum(bean.ad_relation_remark);
                                bean.ad_friend_name = ObjectsUtils.matchPhoneNum(bean.ad_friend_name);
                            }
                            // Example: friend ID "f1" with original number "n2" gives fullId
                            // "f1—n2". friendType is left unset here, while fans get 1 and applet
                            // fans get 2.
                            bean.fullId=bean.ad_friend_id+"—"+bean.ad_original_nober;
                        }
                        HttpUtils.writeRequestLog("获取会话列表数据",url,"GET","","请求成功!",resqStr);
                    }else{
                        HttpUtils.writeRequestLog("获取会话列表数据",url,"GET","","请求失败!",GsonUtils.gson.toJson(response));
                        reqeustSuccess.set(false);
                    }
                }else{
                    HttpUtils.writeRequestLog("获取会话列表数据",url,"GET","","请求失败!",GsonUtils.gson.toJson(response));
                    reqeustSuccess.set(false);
                    // Only the non-200 path closes the response; on a 200 response the body was
                    // already consumed by string().
                    response.close();
                }
                countDownLatch.countDown();
            }
        });
    }
    /**
     * After a 500 ms delay, every registered listener gets failToLoad with code 3 for a next-page
     * load (action 1) or code 2 for any other action, plus DatasSupport's loadFailed value.
     */
    private void failureResult(final int action) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(action != 1){
                    for(DatasSupport.OnDataChangeListener dataChangeListener: DatasSupport.getInstance().dataListener){
                        dataChangeListener.failToLoad(2,DatasSupport.getInstance().loadFailed);
                    }
                }else{
                    for(DatasSupport.OnDataChangeListener dataChangeListener: DatasSupport.getInstance().dataListener) {
                        dataChangeListener.failToLoad(3, DatasSupport.getInstance().loadFailed);
                    }
                }
            }
        },500);
    }

    /**
     * After a 500 ms delay, each listener receives the action, so it can tell an appended page
     * from a rebuilt list.
     */
    private void succesResult(final int action) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for(DatasSupport.OnDataChangeListener dataChangeListener: DatasSupport.getInstance().dataListener){
                    dataChangeListener.setConnectionList(action);
                }
            }
        },500);
    }

    /**
     * 获取硬件粉丝会话列表
     */
    public void getFansConversationList(final int page, final int lookFanline, final int type, final int action, final CountDownLatch countDownLatch) {
        // The first argument marks a next-page load, and the second selects source kind 1 (kind 2
        // is used for applet fans). The callback's isLoadMore and errMsg are not used.
        ApiManager.getFansConversationList(action == 1, 1, lookFanline, type, page, new ApiManager.RequestCallBack() {
            @Override
            public void onGetFansConversationList(boolean isLoadMore, boolean success, List<ConnectionListBean.ConnectionBean> beanList, String errMsg) {

                    // Success here is decided by success alone.
                    if (success) {
                        if (beanList != null) {
                            fansList.addAll(beanList);
                        }
                        final boolean matchMsgPhone = !LoginSupport.INSTANCE.mineBean.status.contains("79");
                        final boolean matchName = !LoginSupport.INSTANCE.mineBean.status.contains("114");
                        for (ConnectionListBean.ConnectionBean bean : fansList) {
                            if (matchMsgPhone) {
                                bean.ad_last_content = ObjectsUtils.matchPhoneNum(bean.ad_last_content);
                            }
                            if (matchName) {
                                bean.ad_relation_remark = ObjectsUtils.matchPhoneNum(bean.ad_relation_remark);
                                bean.ad_friend_name = ObjectsUtils.matchPhoneNum(bean.ad_friend_name);
                            }
                            bean.fullId = bean.ad_friend_id + "—" + bean.ad_original_nober;
                            // Tags the merged entries as hardware fans, so they can be told apart
                            // once all sources share connList.
                            bean.friendType = 1;
                        }
                    } else {
                        reqeustSuccess.set(false);
                    }
                // The latch is counted down on both the success and the failure branch.
                countDownLatch.countDown();
            }
        });
    }

    /**
     * 获取小程序粉丝会话列表
     */
    public void getAppletFansConversationList(final int page, final int lookFanline, final int type, final int action, final CountDownLatch countDownLatch) {
        ApiManager.getFansConversationList(action == 1,2, lookFanline, type, page, new ApiManager.RequestCallBack() {
            @Override
            public void onGetFansConversationList(boolean isLoadMore, boolean success, List<ConnectionListBean.ConnectionBean> beanList, String errMsg) {

                    if (success) {
                        if (beanList != null) {
                            appletFansList.addAll(beanList);
                        }
                        final boolean matchMsgPhone = !LoginSupport.INSTANCE.mineBean.status.contains("79");
                        final boolean matchName = !LoginSupport.INSTANCE.mineBean.status.contains("114");
                        for (ConnectionListBean.ConnectionBean bean : appletFansList) {
                            if (matchMsgPhone) {
                                bean.ad_last_content = ObjectsUtils.matchPhoneNum(bean.ad_last_content);
                            }
                            if (matchName) {
                                bean.ad_relation_remark = ObjectsUtils.matchPhoneNum(bean.ad_relation_remark);
                                bean.ad_friend_name = ObjectsUtils.matchPhoneNum(bean.ad_friend_name);
                            }
                            bean.fullId = bean.ad_friend_id + "—" + bean.ad_original_nober;
                            bean.friendType = 2;
                        }
                    } else {
                        reqeustSuccess.set(false);
                    }
                countDownLatch.countDown();
            }
        });
    }
    /**
     * 数据排序
     */
    public void sortConversationList(List<ConnectionListBean.ConnectionBean> friendList, List<ConnectionListBean.ConnectionBean> fansList, List<ConnectionListBean.ConnectionBean> appleFans){
        // Each temporary list is moved into connList in the order friends, fans, applet fans, and
        // then cleared. Collections.sort is stable, so entries with equal times keep this source
        // order.
        connList.addAll(friendList);
        friendList.clear();
        connList.addAll(fansList);
        fansList.clear();
        connList.addAll(appleFans);
        appleFans.clear();
        Collections.sort(connList, new Comparator<ConnectionListBean.ConnectionBean>() {
            @Override
            public int compare(ConnectionListBean.ConnectionBean o1, ConnectionListBean.ConnectionBean o2) {
                long timeDefault1 = 0;
                long timeDefault2 = 0;
                // Each value is parsed on its own. One that fails counts as 0 and sorts after
                // valid times.
                try {
                    timeDefault1 = Long.parseLong(o1.ad_updatechatting_time);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    timeDefault2 = Long.parseLong(o2.ad_updatechatting_time);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The arguments are reversed to sort in descending order. Example: times 200 and
                // 100 give a positive result for (100-item, 200-item), so the 200 item comes
                // first.
                return Long.compare(timeDefault2, timeDefault1);
            }
        });
    }
    public long getConnLoadTime(){
        return connLoadTime;
    }

    /**
     * The read lock covers only the handoff of the reference. The caller gets the live list, which
     * later merges clear and refill.
     */
    public ArrayList<ConnectionListBean.ConnectionBean> getConnectionList(){
        lock.readLock().lock();
        try{
            return connList;
        }finally {
            lock.readLock().unlock();
        }
    }
}
