/*
 * Caches the group chat list in a single enum instance and decides on each call whether to fetch
 * it again through ApiManager or hand back the cache. Fetched results are posted to the main
 * thread; the cached path answers at once on the caller's thread.
 */
package com.dordevo.wechatc.views.home.contacts.groupchat;

import android.os.Handler;
import android.os.Looper;

import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.common.ApiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊列表请求支持
 */
public enum GroupChatSupport {
    INSTANCE ;
    private List<FriendBean> mDatas = new ArrayList<>();
    /**
     * Set when a request starts, not when it succeeds, so a failed request still delays the next
     * time-based refetch while the cache is not empty.
     */
    private long lastRequestTime;
    private Handler handler = new Handler(Looper.getMainLooper());
    public interface Callback {
        void success(List<FriendBean> datas);
        void failure(String msg);
    }
    public void getChatGroupList(boolean forceRefresh, String tagIds, final Callback callback) {
        long currentTimeMillis = System.currentTimeMillis();
        // Fetches when the cache is empty, five minutes (300000 ms) have passed, a refresh is
        // forced, or there is no callback, so a null callback works as a prefetch. With a
        // non-empty cache, a request two minutes ago, no force and a callback, the cached list is
        // returned instead.
        if (mDatas.size() <= 0 || currentTimeMillis - lastRequestTime >= 5 * 60 * 1000 || forceRefresh || callback == null) {
            lastRequestTime = currentTimeMillis;
            ApiManager.getGroupChatList(tagIds, new ApiManager.RequestCallBack() {
                @Override
                public void onGetGroupChatListResult(boolean isSuccess, final List<FriendBean> chatGroupPage, final String message) {
                    if (isSuccess) {
                        // Results are posted to the main looper so callbacks can update views. The
                        // cache is filled also without a callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (chatGroupPage != null) {
                                    mDatas = chatGroupPage;
                                }
                                if (callback != null) {
                                    callback.success(chatGroupPage);
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.failure(message);
                                }
                            });
                        }
                    }
                }
            });
        } else if (mDatas.size() > 0){
            if (callback != null) {
                // Passes the cache list itself, not a copy.
                callback.success(mDatas);
            }
        }
    }

    public List<FriendBean> getChatGroupList() {
        // Returns a copy so callers cannot change the cache.
        return new ArrayList<>(mDatas);
    }
}
