/*
 * Loads the high-seas contact list through ApiManager and caches it in a process-wide singleton as
 * a flat list in which each time-group header row comes before its contacts. Callers ask through
 * getHighSeasList with a Callback, and the cache update plus the callback run on the main looper
 * via handler. The no-argument getHighSeasList later reads the same cache with the headers
 * removed. page, isNoMore and lastRequestTime carry paging and cache freshness from one call to
 * the next.
 */
package com.dordevo.wechatc.views.home.contacts.highseas;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.views.home.contacts.highseas.model.GroupHighSeasModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public enum HighSeasSupport {

    INSTANCE;

    /**
     * Shared cache of header and contact rows; every success callback receives this same list
     * object.
     */
    private List<GroupHighSeasModel> mDatas = new ArrayList<>();

    private long lastRequestTime;
    private int page = 1;
    private int pageSize = 10000;
    private boolean isNoMore = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    public void getHighSeasCount() {
    }


    public void getHighSeasList(boolean forceLoad, boolean isLoadMore, String searchCode, String searchSort, int type, Callback callback) {

        long currentTimeMillis = System.currentTimeMillis();

        // 5 分钟内重复请求直接返回缓存
        if (!forceLoad && !isLoadMore && currentTimeMillis - lastRequestTime < 1000 * 60 * 5 && mDatas.size() > 0) {
            if (callback != null) {
                callback.success(isNoMore, mDatas);
            }
            return;
        }

        // 是否加载更多
        if (!isLoadMore) {
            page = 1;
            isNoMore = false;
        } else {
            // Once a short page has been seen, load-more answers from the cache without sending a
            // request.
            if (isNoMore) {
                callback.success(isNoMore, mDatas);
                return;
            }
            page = page + 1;
        }
        // The timestamp is recorded when the request starts, not when it succeeds, so a failed
        // request also restarts the five-minute window.
        lastRequestTime = currentTimeMillis;
        ApiManager.getHighSeasList(searchCode, searchSort, type, page, pageSize, new ApiManager.RequestCallBack() {
            @Override
            public void onGetHighSeasListResult(boolean isSuccess, List<GroupHighSeasModel> datas, String msg) {
                if (isSuccess) {
                    if (callback != null) {
                        // The cache update and the callback run on the main thread; mDatas and
                        // isNoMore are updated only when a callback was supplied.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A page shorter than pageSize (10000) is taken to be the last
                                // one.
                                if (datas.size() < pageSize) {
                                    isNoMore = true;
                                }
                                if (!isLoadMore) {
                                    mDatas.clear();
                                }

                                Map<String, List<GroupHighSeasModel>> groupMaps = new HashMap<>();

                                for (GroupHighSeasModel friend : datas) {
                                    // lastBindTime is multiplied by 1000, treating it as seconds,
                                    // to get the milliseconds that formatGroupTile expects.
                                    String groupTile = friend.formatGroupTile(friend.lastBindTime * 1000L);
                                    List<GroupHighSeasModel> groupDatas = groupMaps.get(groupTile);
                                    if (groupDatas == null) {
                                        groupDatas = new ArrayList<>();
                                    }
                                    groupDatas.add(friend);
                                    groupMaps.put(groupTile, groupDatas);
                                }

                                Set<String> keySet = groupMaps.keySet();
                                LogUtils.et(HighSeasSupport.class.getSimpleName(), keySet);
                                // Each key adds one header model with only groupTitle set,
                                // followed by that group's contacts; groups appear in HashMap
                                // iteration order, which does not follow time.
                                for (String key : keySet) {
                                    GroupHighSeasModel groupModel = new GroupHighSeasModel();
                                    groupModel.groupTitle = key;
                                    mDatas.add(groupModel);
                                    mDatas.addAll(groupMaps.get(key));
                                }
                                callback.success(isNoMore, mDatas);
                            }
                        });
                    }
                } else {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Undoes the page increment of a failed load-more without going
                                // below 1: page 3 becomes 2, and a failed first page stays at 1.
                                page = page - 1;
                                page = page >= 1 ? page : 1;
                                callback.failure(msg);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Returns a new list of the cached contacts with the header rows skipped; it is empty before
     * the first successful load.
     */
    public List<FriendBean> getHighSeasList() {
        List<FriendBean> friends = new ArrayList<>();
        if (mDatas != null && !mDatas.isEmpty()) {
            for (FriendBean data : mDatas) {
                if (!TextUtils.isEmpty(((GroupHighSeasModel) data).groupTitle)) {
                    continue;
                }
                friends.add(data);
            }
        }
        return friends;
    }

    public interface Callback {

        void success(boolean isNoMore, List<GroupHighSeasModel> datas);

        void failure(String msg);
    }
}
