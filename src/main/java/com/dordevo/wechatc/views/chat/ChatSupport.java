package com.dordevo.wechatc.views.chat;

import android.os.Handler;
import android.os.Looper;

import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.common.ApiManager;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public enum ChatSupport {
    INSTANCE;

    /**
     * Time of the last successful request, per friend id.
     */
    private ConcurrentMap<String, Long> lastRequestTimes = new ConcurrentHashMap<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    private ConcurrentMap<String, List<FriendBean>> concurrentMap = new ConcurrentHashMap<>();

    public interface Callback {
        void onSuccess(List<FriendBean> repeatList);
        void onFailure(String errorMsg);
    }

    /**
     * A cached list is reused only when it is empty and the last successful request for that id was
     * under five minutes ago (5 * 60 * 1000 = 300000 ms). A non-empty cache always triggers a new
     * request. A cache hit calls back on the caller's thread, while network results are posted to
     * the main thread.
     */
    public void getRepeatFriend(final String ad_friend_wenober, int searchType, final Callback callback) {
        final long currentTime = System.currentTimeMillis();
        List<FriendBean> tempList = concurrentMap.get(ad_friend_wenober);
        Long lastRequestTime = lastRequestTimes.get(ad_friend_wenober);
        if (tempList != null && tempList.isEmpty() && lastRequestTime != null && (currentTime - lastRequestTime) < 5 * 60 * 1000) {
            if (callback != null) {
                callback.onSuccess(tempList);
            }
            return;
        }
        ApiManager.getRepeatFriendList(ad_friend_wenober, searchType, new ApiManager.RequestCallBack() {
            @Override
            public void onGetRepeatFriendList(boolean isSuccess, final List<FriendBean> resultListData, final String errorMessage) {
                if (isSuccess) {
                    // put stores the latest list for an id. Later results reach the
                    // callback and replace the cache.
                    concurrentMap.put(ad_friend_wenober, resultListData);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(resultListData);
                            }
                        }
                    });
                    lastRequestTimes.put(ad_friend_wenober, currentTime);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(errorMessage);
                            }
                        }
                    });
                }
            }
        });
    }
}
