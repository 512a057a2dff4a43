/*
 * Loads the "no reply" conversation lists from three sources and merges them into one list sorted
 * newest first. The friend rows come over a direct HTTP GET and the two fan kinds come through
 * ApiManager. getNoReplyList starts one or all three requests; each fills its own staging list,
 * sets reqeustSuccess false on failure and counts down a shared CountDownLatch. A worker thread
 * waits on the latch, then posts the merge, the paging bookkeeping and the listener call to the
 * handler's thread. The write lock is held from the start of a load until a posted unlock, so a
 * load begun while another is running is reported as failed at once.
 */
package com.dordevo.wechatc.service.support;

import android.os.Handler;

import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.NoReplyListBean;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.ThreadUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;

import java.io.IOException;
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

public class NoReplySupport {
    /**
     * Fair read-write lock: the write lock marks a load in progress, and the read lock guards
     * getNoReplyList.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
    /**
     * Merged, sorted result handed to listeners. The three lists below are per-source staging
     * buffers, emptied by sortNoReplyList or on failure.
     */
    private ArrayList<NoReplyListBean.NoReplyBean> noReplyList = new ArrayList<>();
    private ArrayList<NoReplyListBean.NoReplyBean> friendNoReplyList = new ArrayList<>();
    private ArrayList<NoReplyListBean.NoReplyBean> fansNoReplyList = new ArrayList<>();
    private ArrayList<NoReplyListBean.NoReplyBean> appletFansNoReplyList = new ArrayList<>();
    /**
     * Time in milliseconds of the last successful merge, returned by getNoReplyLoadTime.
     */
    private long noReplyLoadTime;
    /**
     * Starts true and is set back to true after each load. Any request callback that fails sets it
     * false, so one failed source turns the whole batch into a failure.
     */
    private AtomicBoolean reqeustSuccess = new AtomicBoolean(true);
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs
     * this object; posted merges and unlocks run there.
     */
    private Handler handler = new Handler();
    /**
     * Page committed by the last successful merge; a load-more asks for oldPage + 1.
     */
    private int oldPage;
    /**
     * Type of the last successful load; a load of a different type always starts again at page 1.
     */
    private int lastTypeNoReply;

    /**
     * action 0 refreshes and clears the shown list at once, 1 loads the next page, and 2 reloads
     * page 1 without clearing until the merge. tab -1 queries all three sources, while 0, 1 and 2
     * query friends, fans or applet fans alone. For example, with oldPage 3 and the same type,
     * action 1 asks for page 4; if type differs from lastTypeNoReply it asks for page 1.
     */
    public void getNoReplyList(int reply, int type, final int action, long startDate, long endDate, int tab) {
        LogUtils.e("NoReplySupport", "thread:" + Thread.currentThread());
        // A call made while a load holds the write lock is not queued; listeners get the failure
        // callback instead.
        if (lock.isWriteLocked()) {
            failureResult(action);
            return;
        }
        lock.writeLock().lock();
        int page = oldPage;
        if (action == 0) {
            page = 1;
            noReplyList.clear();
        } else if (action == 1) {
            page = oldPage + 1;
        } else if (action == 2) {
            page = 1;
        }
        if (type != lastTypeNoReply) {
            page = 1;
        }
        // The latch count matches the number of requests started below: 3 for tab -1, 1 for a
        // single tab.
        CountDownLatch finalCountDownLatch = null;
        if (tab == -1) {
            finalCountDownLatch = new CountDownLatch(3);
        } else if (tab == 0 || tab == 1 || tab == 2) {
            finalCountDownLatch = new CountDownLatch(1);
        }
        CountDownLatch finalCountDownLatch1 = finalCountDownLatch;
        int finalPage = page;
        // The worker thread waits until every request has counted down, then the results are merged
        // in one step on the handler's thread.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    finalCountDownLatch1.await();
                    if (reqeustSuccess.get()) {
                        // The merge runs on the handler's thread, where the list is also read.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Load-more (action 1) of the same type appends to the rows already
                                // shown; any other load replaces them.
                                if (action != 1 || finalPage == 1) {
                                    noReplyList.clear();
                                }
                                sortNoReplyList(friendNoReplyList, fansNoReplyList, appletFansNoReplyList);
                                noReplyLoadTime = System.currentTimeMillis();
                                oldPage = finalPage;
                                lastTypeNoReply = type;
                                succesResult(action);
                            }
                        });
                    } else {
                        // On failure the staging lists are emptied, so rows from sources that did
                        // succeed are not merged into the next load.
                        friendNoReplyList.clear();
                        fansNoReplyList.clear();
                        appletFansNoReplyList.clear();
                        failureResult(action);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    failureResult(action);
                } finally {
                    // The unlock goes through the handler so it runs after the merge posted above,
                    // which was queued earlier on the same looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            lock.writeLock().unlock();
                        }
                    });
                    // Reset here so the next load starts out counted as successful.
                    reqeustSuccess.set(true);
                }
            }
        });

        // The requests may start after the waiting thread, because that thread only proceeds once
        // the latch reaches zero.
        if (tab == -1) {
            getFriendNoReplyList(page, reply, type, action, startDate, endDate, finalCountDownLatch);
            getFansNoReplyList(page, reply, type, action, startDate, endDate, finalCountDownLatch);
            getAppletFansNoReplyList(page, reply, type, action, startDate, endDate, finalCountDownLatch);
        } else {
            switch (tab) {
                case 0:
                    getFriendNoReplyList(page, reply, type, action, startDate, endDate, finalCountDownLatch);
                    break;
                case 1:
                    getFansNoReplyList(page, reply, type, action, startDate, endDate, finalCountDownLatch);
                    break;
                case 2:
                    getAppletFansNoReplyList(page, reply, type, action, startDate, endDate, finalCountDownLatch);
                    break;
            }
        }
    }

    /**
     * Sends a GET carrying the page, filters, date range and the stored access_token. Every path
     * through the callbacks counts the latch down exactly once, so the waiting thread is always
     * released.
     */
    public void getFriendNoReplyList(int page, int reply, int type, final int action, long startDate, long endDate, final CountDownLatch countDownLatch) {
        String url = Urls.LOCAL_URL + "connectionlist/GetReply?page=" + page + "&reply=" + reply + "&type=" + type + "&" +
                "startDate=" + startDate + "&endDate=" + endDate + "&access_token=" + SPUtils.getString("access_token", "");
        Request request = new Request.Builder().url(url).get().build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                HttpUtils.writeRequestLog("获取好友未回列表数据", url, "GET", "",
                        "服务器异常!", e.getMessage());
                reqeustSuccess.set(false);
                countDownLatch.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // Only a response code equal to NetUtils.CODE_OK with a parsed body whose succeed
                // flag is true counts as success; anything else falls through to the failure log
                // below.
                if (response.code() == NetUtils.CODE_OK) {
                    String body = "";
                    NoReplyListBean noReplyListBean;
                    try {
                        body = response.body().string();
                        noReplyListBean = GsonUtils.gson.fromJson(body, NoReplyListBean.class);
                    } catch (Exception e) {
                        HttpUtils.writeRequestLog("获取好友未回列表数据", url, "GET",
                                "", "json解析异常!" + e.getMessage(), body);
                        reqeustSuccess.set(false);
                        countDownLatch.countDown();
                        return;
                    }
                    if (noReplyListBean != null && noReplyListBean.succeed) {
                        if (noReplyListBean.values != null)
                            friendNoReplyList.addAll(noReplyListBean.values);
                        // Flags read from the logged-in user's status string. When it lacks "79",
                        // the last message text goes through matchPhoneNum; when it lacks "114",
                        // the remark and name do.
                        boolean matchMsgPhone = !LoginSupport.INSTANCE.mineBean.status.contains("79");
                        boolean matchName = !LoginSupport.INSTANCE.mineBean.status.contains("114");
                        for (NoReplyListBean.NoReplyBean bean : friendNoReplyList) {
                            if (matchMsgPhone) {
                                bean.ad_last_content = ObjectsUtils.matchPhoneNum(bean.ad_last_content);
                            }
                            if (matchName) {
                                bean.ad_relation_remark = ObjectsUtils.matchPhoneNum(bean.ad_relation_remark);
                                bean.ad_friend_name = ObjectsUtils.matchPhoneNum(bean.ad_friend_name);
                            }
                            // fullId joins the friend id and ad_original_nober with an em dash, so
                            // ids "f1" and "n9" give "f1—n9".
                            bean.fullId = bean.ad_friend_id + "—" + bean.ad_original_nober;
                        }
                        HttpUtils.writeRequestLog("获取好友未回列表数据", url, "GET",
                                "", "请求成功!", body);
                        countDownLatch.countDown();
                        return;
                    }
                }
                HttpUtils.writeRequestLog("获取好友未回列表数据", url, "GET",
                        "", "请求失败!", GsonUtils.gson.toJson(response));
                reqeustSuccess.set(false);
                countDownLatch.countDown();
                response.close();
            }
        });
    }

    /**
     * After 500 ms on the handler's thread, calls failToLoad on every DatasSupport listener with 4
     * for a refresh or reload and 5 for a load-more, passing DatasSupport's loadFailed value.
     */
    private void failureResult(final int action) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (action != 1) {
                    for (DatasSupport.OnDataChangeListener dataChangeListener : DatasSupport.getInstance().dataListener) {
                        dataChangeListener.failToLoad(4, DatasSupport.getInstance().loadFailed);
                    }
                } else {
                    for (DatasSupport.OnDataChangeListener dataChangeListener : DatasSupport.getInstance().dataListener) {
                        dataChangeListener.failToLoad(5, DatasSupport.getInstance().loadFailed);
                    }
                }
            }
        }, 500);
    }

    /**
     * After 500 ms on the handler's thread, passes the action to every DatasSupport listener's
     * setNoReplyList so each can tell a refresh from a load-more.
     */
    private void succesResult(final int action) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (DatasSupport.OnDataChangeListener dataChangeListener : DatasSupport.getInstance().dataListener) {
                    dataChangeListener.setNoReplyList(action);
                }
            }
        }, 500);
    }

    /**
     * Asks ApiManager with isLoadMore set from action == 1 and source argument 1, then marks each
     * staged row with friendType 1. A successful reply with a null list still counts as success.
     * The latch is counted down once whatever the outcome.
     */
    public void getFansNoReplyList(int page, int reply, int type, final int action, long startDate, long endDate, final CountDownLatch countDownLatch) {
        ApiManager.getNoReplyFansConversationList(action == 1, 1, reply, type, startDate, endDate, page, new ApiManager.RequestCallBack() {

            @Override
            public void onGetNoReplyFansConversationList(boolean isloadMore, boolean success, List<NoReplyListBean.NoReplyBean> noReplyList, String msg) {
                if (success) {
                    if (noReplyList != null) {
                        fansNoReplyList.addAll(noReplyList);
                    }
                    boolean matchMsgPhone = !LoginSupport.INSTANCE.mineBean.status.contains("79");
                    boolean matchName = !LoginSupport.INSTANCE.mineBean.status.contains("114");
                    for (NoReplyListBean.NoReplyBean bean : fansNoReplyList) {
                        if (matchMsgPhone) {
                            bean.ad_last_content = ObjectsUtils.matchPhoneNum(bean.ad_last_content);
                        }
                        if (matchName) {
                            bean.ad_relation_remark = ObjectsUtils.matchPhoneNum(bean.ad_relation_remark);
                            bean.ad_friend_name = ObjectsUtils.matchPhoneNum(bean.ad_friend_name);
                        }
                        bean.fullId = bean.ad_friend_id + "—" + bean.ad_original_nober;
                        bean.friendType = 1;
                    }
                } else {
                    reqeustSuccess.set(false);
                }
                countDownLatch.countDown();
            }

        });
    }

    /**
     * Same flow as getFansNoReplyList, but it passes source argument 2 and marks each row with
     * friendType 2.
     */
    public void getAppletFansNoReplyList(int page, int reply, int type, final int action, long startDate, long endDate, final CountDownLatch countDownLatch) {
        ApiManager.getNoReplyFansConversationList(action == 1, 2, reply, type, startDate, endDate, page, new ApiManager.RequestCallBack() {

            @Override
            public void onGetNoReplyFansConversationList(boolean isloadMore, boolean success, List<NoReplyListBean.NoReplyBean> noReplyList, String msg) {
                if (success) {
                    if (noReplyList != null) {
                        appletFansNoReplyList.addAll(noReplyList);
                    }
                    boolean matchMsgPhone = !LoginSupport.INSTANCE.mineBean.status.contains("79");
                    boolean matchName = !LoginSupport.INSTANCE.mineBean.status.contains("114");
                    for (NoReplyListBean.NoReplyBean bean : appletFansNoReplyList) {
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

    public long getNoReplyLoadTime() {
        return noReplyLoadTime;
    }

    /**
     * Appends the three staging lists to noReplyList in the order friends, fans, applet fans, and
     * empties each one. It then sorts by ad_updatechatting_time parsed as a long, largest first. A
     * value that fails to parse counts as 0 and sinks to the end: "1700", "abc", "1600" sort to
     * 1700, 1600, abc. Collections.sort is stable, so rows with equal times keep their source
     * order.
     */
    public void sortNoReplyList(List<NoReplyListBean.NoReplyBean> friendNoReplyList, List<NoReplyListBean.NoReplyBean> fansNoReplyList, List<NoReplyListBean.NoReplyBean> appletFansNoReplyList) {
        noReplyList.addAll(friendNoReplyList);
        friendNoReplyList.clear();
        noReplyList.addAll(fansNoReplyList);
        fansNoReplyList.clear();
        noReplyList.addAll(appletFansNoReplyList);
        appletFansNoReplyList.clear();
        Collections.sort(noReplyList, new Comparator<NoReplyListBean.NoReplyBean>() {

            @Override
            public int compare(NoReplyListBean.NoReplyBean o1, NoReplyListBean.NoReplyBean o2) {
                long t1 = 0;
                long t2 = 0;
                try {
                    t1 = Long.parseLong(o1.ad_updatechatting_time);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    t2 = Long.parseLong(o2.ad_updatechatting_time);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The arguments are swapped so that the larger time comes first.
                return Long.compare(t2, t1);
            }
        });
    }

    /**
     * Returns the list object itself rather than a copy. The read lock is held only while the
     * reference is fetched, so this call waits only while another thread holds the write lock.
     */
    public ArrayList<NoReplyListBean.NoReplyBean> getNoReplyList() {
        lock.readLock().lock();
        try {
            return noReplyList;
        } finally {
            lock.readLock().unlock();
        }
    }

}
