/*
 * Keeps an in-memory per-conversation cache of chat messages and page counters, and fills it from
 * the server for the chat screen. getChatRecords and getFansChatRecords share one flow. They pick
 * or create the cached list, set the page from the request type (0 initial, 1 refresh, 2 load
 * more), fetch that page, and wait for the image and voice downloads they start. Then they put the
 * reversed page at the front of the cache and report to DatasSupport's chatListener on the main
 * thread. addMsg, sendMsg and changeMsgStatus update the same lists for live traffic. msgMap,
 * pageMap and msgIdList are shared by all of these paths.
 */
package com.dordevo.wechatc.service.support;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dordevo.wechatc.bean.ChatRoomInfoBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.MsgListBean;
import com.dordevo.wechatc.bean.TaskExecStatusBean;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.utils.cache.NetworkCacheUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ChatRecordsSupport {

    /**
     * Messages per conversation id. These lists are passed to chatListener as the same objects, so
     * the listener sees later additions and clears.
     */
    private HashMap<String, ArrayList<MsgBean>> msgMap = new HashMap<>();
    /**
     * Insertion order of ids created through newCachedList; index 0 is evicted first.
     */
    private ArrayList<String> msgIdList = new ArrayList<>();
    /**
     * Page index per id, starting at 1. A load more increments it before the request, and some
     * failure paths step it back so the same page is asked for again.
     */
    private HashMap<String, Integer> pageMap = new HashMap<>();
    /**
     * Posts listener calls and page rollbacks onto the main thread, because OkHttp enqueue
     * callbacks run on its own worker threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns the live map itself, so callers can change the cache directly.
     */
    public HashMap<String, ArrayList<MsgBean>> getMsgMap() {
        return msgMap;
    }

    /**
     * Caches a new empty list under id; the 51st cached id pushes the oldest out of both maps.
     */
    private ArrayList<MsgBean> newCachedList(String id) {
        ArrayList<MsgBean> list = new ArrayList<>();
        msgMap.put(id, list);
        msgIdList.add(id);
        if (msgIdList.size() > 50) {//控制集合只存储50个最近的
            msgMap.remove(msgIdList.get(0));
            pageMap.remove(msgIdList.get(0));
            msgIdList.remove(0);
        }
        return list;
    }

    /**
     * Looks up a fixed conversation id and returns null until something has cached that id.
     */
    public ArrayList<MsgBean> getSystemNotification() {
        String systemNotificationName = "comagsoftwechatx";
        return msgMap.get(systemNotificationName);
    }

    /**
     * 获取聊天记录
     */
    public void getChatRecords(final String id, final int type) {
        // type is 0 for initial display, 1 for pull-to-refresh and 2 for load more. Types 1 and 2
        // start a new empty list when none is cached for this id.
        LogUtils.et("MHeaderListView", "开始加载数据");
        ArrayList<MsgBean> list = msgMap.get(id);
        if (list == null && type != 0) {
            list = newCachedList(id);
        }
        // A page counter survives across calls. It is created at 1 the first time an id is seen,
        // even if the switch below then resets it.
        Integer page = pageMap.get(id);
        if (page == null) {
            page = new Integer(1);
            pageMap.put(id, page);
        }
        // In the success path the reported type is type + 4 (4, 5 or 6), and 3 means a load more
        // that got nothing. Error paths report the raw type 0 to 2.
        switch (type) {
            case 0://初始显示
                if (list == null) {
                    // Only ids created here or in addMsg are counted.
                    list = newCachedList(id);
                    page = 1;
                    pageMap.put(id, page);
                } else if (list.size() == 0) {
                    page = 1;
                    list.clear();//清空显示了提示语但没有数据的问题
                    pageMap.put(id, page);
                } else {
                    // A non-empty cache is shown again without a request only when a listener
                    // exists. Otherwise the code falls through and fetches the stored page again.
                    if (DatasSupport.getInstance().chatListener != null) {
                        DatasSupport.getInstance().chatListener.setChattingRecords(id, list, type + 4);
                        return;
                    }
                }
                break;
            case 1://下拉刷新
                // A refresh restarts at page 1 and empties the shared list, so the fresh first
                // page replaces the old content.
                page = 1;
                list.clear();//清空显示了提示语但没有数据的问题
                pageMap.put(id, page);
                break;
            case 2://上拉加载更多
                // With an empty list the stored page is requested again instead of advancing. For
                // example, 20 cached items at page 1 request page 2, while an empty list at page 1
                // requests page 1.
                if (list.size() <= 0) {//可能清掉了缓存，重新获取
                    list.clear();//清空显示了提示语但没有数据的问题
                } else {
                    page++;
                }
                pageMap.put(id, page);
                break;
        }
        // The token comes from SPUtils and is empty when none is stored. The page is one-based.
        final String url = Urls.LOCAL_URL + "GetWeiChart/GetChatting?"
                + "access_token=" + SPUtils.getString("access_token", "")
                + "&id=" + id//好友id
                + "&page=" + page;//分页索引，从1开始

        // Copies for the anonymous callbacks, which may only capture effectively final locals.
        final int finalType = type;
        final Integer finalPage = page;
        final ArrayList finalList = list;
        Request request = new Request.Builder().url(url).get().build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                HttpUtils.writeRequestLog("获取聊天数据", url, "GET", "", "服务器异常!", e.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a load-more beyond page 1 advanced the page, so only that case is
                        // undone, with or without a listener.
                        if (finalType == 2 && finalPage > 1) {
                            pageMap.put(id, pageMap.get(id) - 1);
                        }
                        if (DatasSupport.getInstance().chatListener != null) {
                            DatasSupport.getInstance().chatListener.setChattingRecords(id, finalList, finalType);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // Only a code equal to NetUtils.CODE_OK is parsed. Any other code, or a body whose
                // succeed flag is false, falls through to the failure report at the end.
                if (NetUtils.CODE_OK == response.code()) {
                    String msg = "";
                    MsgListBean msgListBean;
                    try {
                        // Reading the body and the JSON are both inside the try. On either failure
                        // the unchanged list is reported with its raw type and nothing is cached.
                        msg = response.body().string();
                        msgListBean = GsonUtils.gson.fromJson(msg, MsgListBean.class);
                    } catch (Exception e) {
                        HttpUtils.writeRequestLog("获取聊天数据", url, "GET", "", "json数据解析异常!" + e.getMessage(), msg);
                        if (DatasSupport.getInstance().chatListener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DatasSupport.getInstance().chatListener.setChattingRecords(id, finalList, finalType);
                                }
                            });
                        }
                        return;
                    }
                    if (msgListBean.succeed) {
                        DatasSupport.getInstance().haveImg(false);
                        DatasSupport.getInstance().haveVoice(false);

                        // Any exception in this block stops member parsing for the rest of the
                        // page and is only logged, and the page is still cached and shown.
                        try {
                            //聊天室聊天记录解析
                            if (msgListBean.values != null && msgListBean.values.size() > 0) {
                                MsgBean msgBean = msgListBean.values.get(0);
                                // The group check uses only the first message's talter value, and
                                // the result is applied to every message in the page.
                                if (ObjectsUtils.isChatRoom(msgBean.ad_chatting_talter)) {
                                    ChatRoomInfoBean chatRoomBean = DatasSupport.getInstance().getChatRoomDetails(msgBean.ad_chatting_talter);
                                    int count;
                                    for (MsgBean msgItem : msgListBean.values) {
                                        // Received group messages carry the sender id before the
                                        // first colon. For example, "abc: hi" gives memberId "abc"
                                        // and content "hi". Content with no colon, or with a colon
                                        // in the first position, is left as it is, and sent
                                        // messages are skipped.
                                        count = msgItem.ad_chatting_content.indexOf(":");//这里的value是content的内容，在MsgBean里
                                        boolean isReceived = (msgItem.ad_chatting_issend == 0);
                                        if (count > 0 && isReceived) {
                                            String memberId = msgItem.ad_chatting_content.substring(0, count);
                                            ChatRoomInfoBean.MemberBean memberBean = chatRoomBean.memberBeanHashMap.get(memberId);
                                            // An unknown member still has its prefix removed but
                                            // gets no name or id.
                                            if (memberBean != null) {
                                                msgItem.chatRoomMemberName = memberBean.menberName;
                                                msgItem.chatRoomMemberId = memberId;
                                            }
                                            msgItem.ad_chatting_content = msgItem.ad_chatting_content.substring(count + 1).trim();//空格过滤
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            //聊天室聊天记录解析异常
                            HttpUtils.writeRequestLog("获取聊天数据", url, "GET", "", "聊天室聊天记录解析异常:" + e.getMessage(), msg);
                        }

                        //图片、语音数据筛选
                        List<MsgBean> tempList = new ArrayList<>();
                        // parseMsgType runs on every message first, so the sate values checked
                        // below are the ones it sets. Codes 2, 12 and 14 go to the image cache and
                        // 4 to the voice cache. Code 10 only gets its key formatted.
                        if (msgListBean != null && msgListBean.values != null) {
                            for (MsgBean tempMsg : msgListBean.values) {//筛选文件类型,获取图片、语音等下载地址
                                DatasSupport.getInstance().parseMsgType(tempMsg);
                                if (tempMsg.ad_chatting_sate == 2
                                        || tempMsg.ad_chatting_sate == 10
                                        || tempMsg.ad_chatting_sate == 4
                                        || tempMsg.ad_chatting_sate == 12
                                        || tempMsg.ad_chatting_sate == 14) {
                                    tempMsg.formatMedialDownloadKey();//格式化媒体下载key
                                    //类型10不需要下载
                                    if (tempMsg.ad_chatting_sate != 10) {
                                        tempList.add(tempMsg);
                                    }
                                }
                            }
                        }
                        //多线程下载所有图片、语音资源，全部完成后再继续
                        if (tempList.size() > 0) {
                            // The latch starts at the number of downloads. Both success and
                            // failure count down, so await returns only after every callback has
                            // fired. Meanwhile it blocks the OkHttp callback thread, which keeps
                            // the listener from seeing messages whose media is not yet cached.
                            final CountDownLatch countDownLatch = new CountDownLatch(tempList.size());
                            for (int count = 0; count < tempList.size(); count++) {
                                MsgBean msgItem = tempList.get(count);
                                LogUtils.et("MHeaderListView", "开始下载媒体资源count: " + count);
                                if (msgItem.ad_chatting_sate == 2
                                        || msgItem.ad_chatting_sate == 12
                                        || msgItem.ad_chatting_sate == 14) {
                                    ImageLoaderUtils.INSTANCE.downloadCacheImage(msgItem.url, new NetworkCacheUtils.DownloadCallback() {
                                        @Override
                                        public void success(String result) {
                                            countDownLatch.countDown();
                                        }

                                        @Override
                                        public void failure(String result) {
                                            countDownLatch.countDown();
                                        }
                                    });
                                } else {
                                    ImageLoaderUtils.INSTANCE.downloadCacheVoice(msgItem.ad_chatting_content, new NetworkCacheUtils.DownloadCallback() {
                                        @Override
                                        public void success(String result) {
                                            countDownLatch.countDown();
                                        }

                                        @Override
                                        public void failure(String result) {
                                            countDownLatch.countDown();
                                        }
                                    });
                                }
                            }
                            try {
                                countDownLatch.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        LogUtils.et("MHeaderListView", "媒体资源下载完成");

                        // The list is read again from msgMap at this point rather than taken from
                        // finalList.
                        ArrayList cacheList = msgMap.get(id);
                        if (msgListBean.values != null && msgListBean.values.size() > 0) {
                            // The page is reversed and inserted at index 0 as one block. For
                            // example, a page [c, b, a] becomes [a, b, c] in front of the existing
                            // items, so each load more lands ahead of earlier pages.
                            Collections.reverse(msgListBean.values);
                            cacheList.addAll(0, msgListBean.values);

                            if (DatasSupport.getInstance().chatListener != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DatasSupport.getInstance().chatListener.setChattingRecords(id, cacheList, type + 4);
                                    }
                                });
                            }
                        } else {
                            if (DatasSupport.getInstance().chatListener != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty page is a normal result. Initial and refresh
                                        // report 4 and 5 with the current list. A load more
                                        // reports 3 and steps the page back, so a page that moved
                                        // from 2 to 3 returns to 2 and is retried later.
                                        switch (type) {
                                            case 0:
                                                DatasSupport.getInstance().chatListener.setChattingRecords(id, cacheList, type + 4);
                                                break;
                                            case 1:
                                                DatasSupport.getInstance().chatListener.setChattingRecords(id, cacheList, type + 4);
                                                break;
                                            case 2:
                                                DatasSupport.getInstance().chatListener.setChattingRecords(id, cacheList, 3);
                                                if (finalPage > 1) {
                                                    pageMap.put(id, pageMap.get(id) - 1);
                                                }
                                                break;
                                        }
                                    }
                                });
                            }
                        }

                        // The success path returns here, so the body close and failure report
                        // below run only for non-OK or unsuccessful responses.
                        HttpUtils.writeRequestLog("获取聊天数据", url, "GET", "", "请求成功", msg);
                        return;
                    }
                }
                // The body is closed explicitly here because it was never read on this path.
                response.body().close();
                HttpUtils.writeRequestLog("获取聊天数据", url, "GET", "", "请求失败!", response.message());
                if (DatasSupport.getInstance().chatListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DatasSupport.getInstance().chatListener.setChattingRecords(id, finalList, finalType);
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the same cache and page rules as getChatRecords, but fetches 20 records per page
     * through ApiManager. It skips group member parsing, and its callback thread is not fixed by
     * this code.
     */
    public void getFansChatRecords(final String id, final int type) {
        ArrayList<MsgBean> list = msgMap.get(id);
        if (list == null && type != 0) {
            list = newCachedList(id);
        }
        Integer page = pageMap.get(id);
        if (page == null) {
            page = new Integer(1);
            pageMap.put(id, page);
        }
        switch (type) {
            case 0://初始显示
                if (list == null) {
                    list = newCachedList(id);
                    page = 1;
                    pageMap.put(id, page);
                } else if (list.size() <= 0 || list.size() < 20) {
                    page = 1;
                    list.clear();//清空显示了提示语但没有数据的问题
                    pageMap.put(id, page);
                } else {
                    if (DatasSupport.getInstance().chatListener != null) {
                        DatasSupport.getInstance().chatListener.setChattingRecords(id, list, type + 4);
                        return;
                    }
                }
                break;
            case 1://下拉刷新
                // A refresh empties the list first, so the data from page 1 replaces it instead of
                // being added.
                list.clear();//清空显示了提示语但没有数据的问题
                page = 1;
                pageMap.put(id, page);
                break;
            case 2://上拉加载更多
                if (list.size() <= 0) {//可能清掉了缓存，重新获取
                    list.clear();//清空显示了提示语但没有数据的问题
                } else {
                    page++;
                }
                pageMap.put(id, page);
                break;
        }
        final Integer finalPage = page;
        final ArrayList finalList = list;
        // The page size of 20 matches the threshold used by the initial display check above.
        ApiManager.getFansChatRecord(id, page, 20, null, null, new ApiManager.RequestCallBack() {
            @Override
            public void onGetFansChatRecord(boolean success, List<MsgBean> dataList, String msg) {
                if (success) {
                    //图片、语音数据筛选
                    List<MsgBean> tempList = new ArrayList<>();
                    // Media filtering and downloading use the same sate codes as getChatRecords.
                    for (MsgBean item : dataList) {//筛选文件类型,获取图片、语音等下载地址
                        DatasSupport.getInstance().parseMsgType(item);
                        if (item.ad_chatting_sate == 2
                                || item.ad_chatting_sate == 10
                                || item.ad_chatting_sate == 4
                                || item.ad_chatting_sate == 12
                                || item.ad_chatting_sate == 14) {
                            item.formatMedialDownloadKey();//格式化媒体下载key
                            //类型10不需要下载
                            if (item.ad_chatting_sate != 10) {
                                tempList.add(item);
                            }
                        }
                    }
                    //多线程下载所有图片、语音资源，全部完成后再继续
                    if (tempList.size() > 0) {
                        // Both download callbacks count down, so the await ends once each download
                        // has either finished or failed.
                        final CountDownLatch countDownLatch = new CountDownLatch(tempList.size());
                        for (int count = 0; count < tempList.size(); count++) {
                            MsgBean msgItem = tempList.get(count);
                            if (msgItem.ad_chatting_sate == 2
                                    || msgItem.ad_chatting_sate == 12
                                    || msgItem.ad_chatting_sate == 14) {
                                ImageLoaderUtils.INSTANCE.downloadCacheImage(msgItem.url, new NetworkCacheUtils.DownloadCallback() {
                                    @Override
                                    public void success(String result) {
                                        countDownLatch.countDown();
                                    }

                                    @Override
                                    public void failure(String result) {
                                        countDownLatch.countDown();
                                    }
                                });
                            } else {
                                ImageLoaderUtils.INSTANCE.downloadCacheVoice(msgItem.ad_chatting_content, new NetworkCacheUtils.DownloadCallback() {
                                    @Override
                                    public void success(String result) {
                                        countDownLatch.countDown();
                                    }

                                    @Override
                                    public void failure(String result) {
                                        countDownLatch.countDown();
                                    }
                                });
                            }
                        }
                        try {
                            countDownLatch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ArrayList cacheList = msgMap.get(id);
                    // Without a listener the fetched page is dropped and never added to the cache,
                    // and an advanced load-more page is stepped back.
                    if (DatasSupport.getInstance().chatListener == null) {
                        if (type == 2 && finalPage > 1) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pageMap.put(id, pageMap.get(id) - 1);
                                }
                            });
                        }
                        return;
                    }
                    // A non-empty page is reversed and placed at the front of the cache, then
                    // reported as type + 4.
                    if (dataList.size() > 0) {
                        Collections.reverse(dataList);
                        cacheList.addAll(0, dataList);

                        if (DatasSupport.getInstance().chatListener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DatasSupport.getInstance().chatListener.setChattingRecords(id, cacheList, type + 4);
                                }
                            });
                        }
                    } else {
                        if (DatasSupport.getInstance().chatListener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    switch (type) {
                                        case 0:
                                            DatasSupport.getInstance().chatListener.setChattingRecords(id, cacheList, type + 4);
                                            break;
                                        case 1:
                                            DatasSupport.getInstance().chatListener.setChattingRecords(id, cacheList, type + 4);
                                            break;
                                        case 2:
                                            // The page is stepped back before the listener is told
                                            // 3, so the next load more asks for the same page.
                                            if (finalPage > 1) {
                                                pageMap.put(id, pageMap.get(id) - 1);
                                            }
                                            DatasSupport.getInstance().chatListener.setChattingRecords(id, cacheList, 3);
                                            break;
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // On failure the stored page is stepped back, with or without a listener, so
                    // a later load-more asks for the same page again.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (type == 2 && finalPage > 1) {
                                pageMap.put(id, pageMap.get(id) - 1);
                            }
                            if (DatasSupport.getInstance().chatListener != null) {
                                DatasSupport.getInstance().chatListener.setChattingRecords(id, finalList, type);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 收到消息(显示)，存储到本地
     */
    public void addMsg(String friendId, MsgBean msg) {
        // Locks on this instance while creating the list and inserting. newCachedList may evict
        // the oldest tracked id when this id is new.
        synchronized (this) {
            ArrayList<MsgBean> list = msgMap.get(friendId);
            if (list == null) {
                list = newCachedList(friendId);
            }
            //聊天室
            if (ObjectsUtils.isChatRoom(msg.ad_chatting_talter) && !TextUtils.isEmpty(msg.chatRoomMemberId)) {
                ChatRoomInfoBean chatRoomBean = DatasSupport.getInstance().getChatRoomDetails(msg.ad_chatting_talter);
                if (chatRoomBean != null) {
                    ChatRoomInfoBean.MemberBean memberBean = chatRoomBean.memberBeanHashMap.get(msg.chatRoomMemberId);
                    if (memberBean != null) {
                        msg.chatRoomMemberName = memberBean.menberName;
                    }
                }
            }
            list.add(msg);
            // The whole list is re-sorted with MsgBean.compareTo after each insert, so live
            // messages end up in that order even if they arrive out of order.
            sortMsg(list);
        }
    }

    /**
     * 发消息
     */
    public void sendMsg(String friendId, MsgBean msg) {
        // A list created here is stored directly in msgMap and not recorded in msgIdList. The
        // message is appended without sorting.
        ArrayList<MsgBean> list = msgMap.get(friendId);
        if (list == null) {
            list = new ArrayList<>();
            msgMap.put(friendId, list);
        }
        list.add(msg);
    }

    /**
     * 改变消息状态
     */
    public void changeMsgStatus(TaskExecStatusBean status) {
        // Updates only the first message whose taskId matches, then stops. With no cached list for
        // the friend, nothing happens.
        ArrayList<MsgBean> list = msgMap.get(status.friendId);
        if (list == null) return;
        MsgBean msgBean;
        for (MsgBean tempMsg : list) {
            if (tempMsg.taskId != null && tempMsg.taskId.equals(status.taskId)) {
                msgBean = tempMsg;
                // Task types 0 to 3 map to sendStatus 1 to 4. Any other type leaves the status as
                // it is, but the history update below still runs. For type 0, finishTime is the
                // current milliseconds plus taskTime; for example, now + 30000 when taskTime is
                // 30000.
                switch (status.taskType) {
                    case 0: //开始执行任务
                        msgBean.sendStatus = 1;
                        msgBean.finishTime = System.currentTimeMillis() + status.taskTime;
                        break;
                    case 1: //任务执行任务超时
                        msgBean.sendStatus = 2;
                        break;
                    case 2: //任务执行失败
                        msgBean.failedCause = status.content;
                        msgBean.sendStatus = 3;
                        break;
                    case 3: //任务执行成功
                        msgBean.failedCause = status.content;
                        msgBean.sendStatus = 4;
                        break;
                }
                // The message time is multiplied by 1000 as a long, so the product cannot overflow
                // int.
                DatasSupport.getInstance().updateHistoryListMsgStatus(status.friendId, Utils.msgContentParse(msgBean),
                        msgBean.sendStatus, (msgBean.ad_chatting_issend != 0), (msgBean.ad_chatting_time * 1000L), status.find_type);
                break;
            }
        }


    }

    /**
     * 消息排序
     */
    private void sortMsg(ArrayList<MsgBean> list) {
        // Sorts in place with MsgBean's own ordering, through a raw Comparator that casts each
        // element.
        Collections.sort(list, new MsgComparator());
    }

    private class MsgComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return ((MsgBean) o1).compareTo((MsgBean) o2);
        }
    }
}
