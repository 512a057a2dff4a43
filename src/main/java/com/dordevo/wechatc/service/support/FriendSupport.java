/*
 * Keeps three server-fetched contact lists (all, filter 1, filter 2), each with an id lookup map
 * and a first-letter index map, plus two paged fan lists. getFriendData either serves the cached
 * list or sends an async GET; the response is parsed, each entry is normalised, entries without
 * ad_original_nober are dropped, and phone fields are masked unless the login status contains
 * "114". The list then gets spell keys, is sorted, is indexed by first letter, is announced to
 * listeners, and is copied into its id map. The lists, maps and timestamp are shared state, and
 * results are delivered through listeners held on the DatasSupport singleton.
 */
package com.dordevo.wechatc.service.support;

import android.text.TextUtils;

import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.FilterFriendBean;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * USE:  一般联系人
 */

public class FriendSupport {
    /**
     * The TYPE_ALL list; the five-minute cache check in getFriendData looks only at this list's
     * size.
     */
    private ArrayList<FriendBean> friend = new ArrayList<>();
    private ArrayList<FriendBean> filterFriend1 = new ArrayList<>();
    private ArrayList<FriendBean> filterFriend2 = new ArrayList<>();
    //联系人数据查询集合
    private HashMap<String, FriendBean> friendMap = new HashMap<>();
    /**
     * Id-keyed views over the same FriendBean instances held in the matching lists, filled by
     * addToMap and used by setFriendRemark.
     */
    private HashMap<String, FriendBean> filterFriend1Map = new HashMap<>();
    private HashMap<String, FriendBean> filterFriend2Map = new HashMap<>();
    /**
     * Set by a successful response for any type, so a filtered fetch also renews the window used
     * for the TYPE_ALL cache check.
     */
    private long oldFriendTime;


    /**
     * Refreshed pages replace this list and load-more pages are appended to it.
     */
    private List<FriendBean> fansDatas = new ArrayList<>();//粉丝的数据
    private List<FriendBean> appletFansDatas = new ArrayList<>();//小程序粉丝的数据

    /**
     * Returns true when cached data was handed to listeners at once, and false when a request was
     * enqueued and the result will arrive through listeners on the HTTP callback. The synchronized
     * lock covers only the cache check and the enqueue, not the callback that later changes the
     * lists.
     */
    public synchronized boolean getFriendData(boolean force, final int type, String label) {
        LogUtils.e("联系人", "请求接口获取联系人数据");
        // Serve the cached list only when all three hold: the TYPE_ALL list is non-empty, the last
        // successful fetch of any type was under 5 minutes ago (1000 * 60 * 5 = 300000 ms), and
        // force is false. An empty list therefore always refetches.
        if (friend.size() > 0 && oldFriendTime + 1000 * 60 * 5 > System.currentTimeMillis() && !force) {
            LogUtils.e("联系人", "不满足五分钟获取一次的条件，返回不获取数据");
            setFriend(type);
            return true;
        }
        // An empty or null label adds no label parameter, and a non-empty one is appended to the
        // query as given.
        String paramsLabel = "";
        if (!TextUtils.isEmpty(label)) {
            paramsLabel = "&label=" + label;
        }

        String access_token = SPUtils.getString("access_token", "");
        String urlFriend = Urls.LOCAL_URL
                + "GetWeiChart/getstafffan?access_token="
                + access_token
                + paramsLabel
                + "&ad_relation_isflock=0";
        Request requestFriend = new Request.Builder().url(urlFriend).get().build();
        NetUtils.client.newCall(requestFriend).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                HttpUtils.writeRequestLog("获取联系人列表数据", urlFriend, "GET", "", "服务器异常!", e.getMessage());
                friendLoadFailed(type, DatasSupport.getInstance().loadFailed);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                super.onResponse(call, response);
                // Any other status code skips the whole block and reaches the logging, close and
                // failure report at the end.
                if (response.code() == NetUtils.CODE_OK) {
                    String json;
                    try {
                        json = response.body().string();
                    } catch (IOException e) {
                        friendLoadFailed(type, DatasSupport.getInstance().loadFailed);
                        return;
                    }
                    Utils.LogE(json);
                    FilterFriendBean friendBean;
                    try {
                        friendBean = GsonUtils.gson.fromJson(json, FilterFriendBean.class);
                    } catch (Exception e) {
                        HttpUtils.writeRequestLog("获取联系人列表数据", urlFriend, "GET", "", "json数据解析异常!" + e
                                .getMessage(), json);
                        // The failure text is taken from the raw body by NetUtils.getFailedReason,
                        // with "获取数据失败" as the default.
                        friendLoadFailed(type, NetUtils.getFailedReason(json, "获取数据失败").values);
                        return;
                    }

                    if (friendBean.getSucceed()) {


                        // The timestamp is stamped before processing, so the list is cached for
                        // five minutes even if a later step throws, as long as the TYPE_ALL list
                        // is non-empty.
                        oldFriendTime = System.currentTimeMillis();
                        try {
                            // The list is cleared and refilled in place, so any holder of the
                            // reference returned by getFriend sees the new contents.
                            ArrayList<FriendBean> friendList = getFriend(type);
                            friendList.clear();
                            friendList.addAll(friendBean.getValues());

                            for (FriendBean mFriendBean : friendList) {
                                // Chat rooms skip the id and description handling but still pass
                                // through deleteNullFriend, so a chat room without
                                // ad_original_nober is removed.
                                if (mFriendBean.isChatRoom()) {
                                    continue;
                                }

                                // Everything after the first "—" becomes ad_original_nober; for
                                // example an id of "abc—123" gives "123".
                                if (!TextUtils.isEmpty(mFriendBean.id) && mFriendBean.id.contains("—")) {
                                    int index = mFriendBean.id.indexOf("—");
                                    mFriendBean.ad_original_nober = mFriendBean.id.substring(index + 1);
                                }

                                // ad_expand3 is read as a JSON object with a "describe" field. A
                                // null or malformed value throws here, the error is logged, desc
                                // keeps its previous value and the loop goes on.
                                try {
                                    Description description = GsonUtils.gson.fromJson(mFriendBean.ad_expand3, Description.class);
                                    mFriendBean.desc = description.describe;
                                } catch (Exception e) {
                                    HttpUtils.writeRequestLog("获取联系人列表数据", urlFriend, "GET", "", "请求失败!json数据解析异常!" + e
                                            .getMessage(), json);
                                }
                            }
                            // Removal happens after the loop so the iteration above does not see
                            // the list change.
                            deleteNullFriend(friendList);

                            // Unless the login status contains "114", username and
                            // ad_relation_remark are passed through ObjectsUtils.matchPhoneNum;
                            // the same rule applies to both fan lists.
                            if (!LoginSupport.INSTANCE.mineBean.status.contains("114")) {
                                for (FriendBean mFriendBean : friendList) {
                                    mFriendBean.username = ObjectsUtils.matchPhoneNum(mFriendBean.username);
                                    mFriendBean.ad_relation_remark = ObjectsUtils.matchPhoneNum(mFriendBean.ad_relation_remark);
                                }
                            }

                        } catch (Exception e) {
                            HttpUtils.writeRequestLog("获取联系人列表数据", urlFriend, "GET", "", "json数据解析异常!" + e
                                    .getMessage(), json);
                        }
                        // Order matters here: spell must exist before sorting because
                        // SpellComparator reads spell.charAt(0). Sorting and the letter index
                        // finish inside prepareSortFriend, which also notifies listeners, and only
                        // then is the id map filled. These steps run even after the catch above
                        // has logged an error.
                        prepareFriendSpell(getFriend(type));
                        prepareSortFriend(type);
                        addToMap(type);
                        HttpUtils.writeRequestLog("获取联系人列表数据", urlFriend, "GET", "", "请求成功!", json);
                        return;
                    } else {
                        HttpUtils.writeRequestLog("获取联系人列表数据", urlFriend, "GET", "", "请求失败!", json);
                        friendLoadFailed(type, DatasSupport.getInstance().loadFailed);
                        return;
                    }
                }

                HttpUtils.writeRequestLog("获取联系人列表数据", urlFriend, "GET", "", "请求失败!响应状态码异常!", GsonUtils.gson.toJson(
                        response));
                response.close();
                friendLoadFailed(type, DatasSupport.getInstance().loadFailed);
            }
        });
        return false;
    }

    /**
     * Indices are collected in ascending order, and each removal is shifted by the number already
     * removed. For example, hits at 1 and 3 remove index 1 and then index 2. Because integer -
     * subLength is an int, remove(int) deletes by position, not by value.
     */
    private void deleteNullFriend(ArrayList<FriendBean> friendList) {
        ArrayList<Integer> deleteIndexs = new ArrayList<>();
        int subLength = 0;
        for (int i = 0; i < friendList.size(); i++) {
            FriendBean friendBean = friendList.get(i);
            // The literal string "null" counts as missing as well.
            if (TextUtils.isEmpty(friendBean.ad_original_nober) || friendBean.ad_original_nober.equals("null")) {
                deleteIndexs.add(i);
            }
        }
        for (Integer integer : deleteIndexs) {
            friendList.remove(integer - subLength);
            subLength++;
        }
    }

    /**
     * The remark is preferred over the username as the source for the spell key. The key is
     * uppercased and its spaces are removed; an empty key becomes "#". A key whose first character
     * is outside A–Z, or that starts with "UNKNOWN", gets a "#" prefix. For example "3D" becomes
     * "#3D" and an empty key becomes "##". After this every entry has a non-empty spell.
     */
    public void prepareFriendSpell(ArrayList<FriendBean> mFriend) {
        int length = mFriend.size();
        if (length > 0) {
            for (int i = 0; i < length; i++) {

                // length was captured before the loop, so this stops early if the list has become
                // shorter than that.
                if (i >= mFriend.size()) {
                    return;
                }
                FriendBean o = mFriend.get(i);
                if (o == null) {
                    continue;
                }

                if (!TextUtils.isEmpty(o.ad_relation_remark) &&
                        !TextUtils.isEmpty(o.ad_relation_remark.trim())) {
                    o.spell = DatasSupport.getInstance().characterParser.getSelling(o.ad_relation_remark).toUpperCase();
                } else if (!TextUtils.isEmpty(o.username) && !TextUtils.isEmpty((o.username.trim()))) {
                    o.spell = DatasSupport.getInstance().characterParser.getSelling(o.username).toUpperCase();
                }

                if (!TextUtils.isEmpty(o.spell) && o.spell.contains(" ")) {
                    o.spell = o.spell.replace(" ", "");
                }
                if (TextUtils.isEmpty(o.spell)) {
                    o.spell = "#";
                }
                char first = o.spell.charAt(0);
                if (first < 'A' || first > 'Z' || o.spell.startsWith("UNKNOWN")) {
                    o.spell = "#" + o.spell;
                }
            }
        }
    }

    /**
     * Each map links a first letter to the index of the first sorted entry with that letter, plus
     * the key "-1" linked to 0.
     */
    private HashMap<String, Integer> spellMap = new HashMap<>();
    private HashMap<String, Integer> filterSpellMap1 = new HashMap<>();
    private HashMap<String, Integer> filterSpellMap2 = new HashMap<>();


    /**
     * The local friend and spellMap shadow the fields of the same names and hold the lists for the
     * given type. The map is cleared first so letters from an earlier load do not remain.
     */
    private void prepareSortFriend(int type) {
        //分组
        ArrayList<FriendBean> friend = getFriend(type);
        HashMap<String, Integer> spellMap = getSpellMap(type);
        spellMap.clear();
        sortFriend(friend, spellMap);
        setFriend(type);

    }

    /**
     * Entries are put by id, so a later entry with the same id replaces an earlier one. A type
     * outside the three constants does nothing.
     */
    private void addToMap(int type) {
        HashMap<String, FriendBean> map = null;
        switch (type) {
            case FriendSupport.TYPE_ALL:
                map = friendMap;
                break;
            case FriendSupport.TYPE_FILTER1:
                map = filterFriend1Map;
                break;
            case FriendSupport.TYPE_FILTER2:
                map = filterFriend2Map;
                break;
        }
        if (map == null) {
            return;
        }
        for (FriendBean o : getFriend(type)) {
            map.put(o.id, o);
        }
    }

    /**
     * A sort failure is only logged, and the index is then built from the list in whatever order
     * it is left. For example, sorted spells ["AN","AX","BO","#1"] give
     * {"A":0,"B":2,"#":3,"-1":0}. Entries with an empty spell are skipped.
     */
    public void sortFriend(ArrayList<FriendBean> mFriend, HashMap<String, Integer> map) {
        try {
            Collections.sort(mFriend, new SpellComparator());
        } catch (Exception e) {
            Utils.LogE(e.getMessage());
        }

        char chs = ' ';
        for (int i = 0; i < mFriend.size(); i++) {
            if (TextUtils.isEmpty(mFriend.get(i).spell)) continue;
            char ch = mFriend.get(i).spell.charAt(0);
            if (!Objects.equals(ch, chs)) {
                map.put("" + ch, i);
            }
            chs = ch;
        }
        // The "-1" key is added even when the list is empty.
        map.put("-1", 0);
    }

    /**
     * These values select which list, id map and letter map a call works on.
     */
    public final static int TYPE_ALL = 0;
    public final static int TYPE_FILTER1 = 1;
    public final static int TYPE_FILTER2 = 2;

    /**
     * TYPE_ALL notifies both the dataListener list and friendChangeListener, TYPE_FILTER1 notifies
     * only the former, and TYPE_FILTER2 notifies only the latter.
     */
    private void setFriend(int type) {
        if (type == TYPE_ALL || type == TYPE_FILTER1) {
            if (DatasSupport.getInstance().dataListener != null) {
                for (DatasSupport.OnDataChangeListener listener : DatasSupport.getInstance().dataListener) {
                    listener.setFriend(type);
                }
            }
        }

        if (type == TYPE_ALL || type == TYPE_FILTER2) {
            if (DatasSupport.getInstance().friendChangeListener != null)
                DatasSupport.getInstance().friendChangeListener.setFriend(type);
        }
    }

    /**
     * Uses the same routing as setFriend; dataListener receives code 1 with the reason, and
     * friendChangeListener receives no reason.
     */
    private void friendLoadFailed(int type, String failed) {
        if (type == TYPE_ALL || type == TYPE_FILTER1) {
            if (DatasSupport.getInstance().dataListener != null) {
                for (DatasSupport.OnDataChangeListener listener : DatasSupport.getInstance().dataListener) {
                    listener.failToLoad(1, failed);
                }
            }
        }
        if (type == TYPE_ALL || type == TYPE_FILTER2) {
            if (DatasSupport.getInstance().friendChangeListener != null)
                DatasSupport.getInstance().friendChangeListener.failToLoad();
        }
    }

    /**
     * Returns the live field list, and any other type gives null.
     */
    public ArrayList<FriendBean> getFriend(int type) {
        switch (type) {
            case FriendSupport.TYPE_ALL:
                return friend;
            case FriendSupport.TYPE_FILTER1:
                return filterFriend1;
            case FriendSupport.TYPE_FILTER2:
                return filterFriend2;
        }
        return null;
    }


    public HashMap<String, Integer> getSpellMap(int type) {
        switch (type) {
            case TYPE_ALL:
                return spellMap;
            case TYPE_FILTER1:
                return filterSpellMap1;
            case TYPE_FILTER2:
                return filterSpellMap2;
        }
        return null;
    }


    /**
     * Entries whose spell starts outside A–Z sort after all letter entries and are equal to one
     * another. Letter entries are ordered by FriendBean.compareTo. An empty spell would throw at
     * charAt, which sortFriend catches.
     */
    private class SpellComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            FriendBean min = (FriendBean) lhs;
            FriendBean max = (FriendBean) rhs;
            char minFirst = min.spell.charAt(0);
            char maxFirst = max.spell.charAt(0);
            if (maxFirst < 'A' || maxFirst > 'Z') {
                return (minFirst < 'A' || minFirst > 'Z') ? 0 : -1;
            } else if (minFirst < 'A' || minFirst > 'Z') {
                return 1;
            } else {
                return min.compareTo(max);
            }
        }
    }

    /**
     * Gson target used to read the describe value out of ad_expand3.
     */
    private class Description {
        String describe;
    }

    /**
     * Only read and written through the accessors below.
     */
    private boolean friendStatus;

    public boolean getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(boolean friendStatus) {
        this.friendStatus = friendStatus;
    }

    /**
     * Changes the shared instances found in each id map, so the lists see the new remark too.
     * Spell keys and order are not recomputed here.
     */
    public void setFriendRemark(String id, String remark) {
        FriendBean friend = friendMap.get(id);
        if (friend != null) {
            friend.ad_relation_remark = remark;
        }
        FriendBean filterFriend1 = filterFriend1Map.get(id);
        if (filterFriend1 != null) {
            filterFriend1.ad_relation_remark = remark;
        }
        FriendBean filterFriend2 = filterFriend2Map.get(id);
        if (filterFriend2 != null) {
            filterFriend2.ad_relation_remark = remark;
        }

    }

    /**
     * 获取粉丝的数据
     */
    public void getFansDatas(boolean isLoadMore, int start, int end, String keyWords) {
        // Requests fan type 1 over the start–end range. On failure fansDatas is left unchanged and
        // the listener is still told, with the same arguments.
        ApiManager.getFansList(start, end, 1, keyWords, new ApiManager.RequestCallBack() {
            @Override
            public void onGetFansReuslt(boolean isSuccess, List<FriendBean> datas, String message) {
                if (isSuccess) {
                    for (FriendBean item : datas) {
                        item.friendType = 1;
                        if (!LoginSupport.INSTANCE.mineBean.status.contains("114")) {
                            item.username = ObjectsUtils.matchPhoneNum(item.username);
                            item.ad_relation_remark = ObjectsUtils.matchPhoneNum(item.ad_relation_remark);
                        }
                    }
                    if (isLoadMore) {
                        fansDatas.addAll(datas);
                    }else {
                        fansDatas.clear();
                        fansDatas.addAll(datas);
                    }
                    if (DatasSupport.getInstance().fansDatasChanageListener != null) {
                        // The listener receives only this page, not the accumulated list.
                        DatasSupport.getInstance().fansDatasChanageListener.fansDataChanged(isLoadMore,isSuccess,datas,message);
                    }
                }else {
                    if (DatasSupport.getInstance().fansDatasChanageListener != null) {
                        DatasSupport.getInstance().fansDatasChanageListener.fansDataChanged(isLoadMore,isSuccess,datas,message);
                    }
                }
            }
        });
    }

    /**
     * 获取粉丝的数据
     */
    public List<FriendBean> getFansDatas() {
        // Returns the live list, which the next fan callback may change.
        return fansDatas;
    }

    /**
     * 获取小程序的粉丝
     *
     * @param isLoadMore 是否加载更多，true 加载更多，否则功能刷新
     */
    public void getAppletFansDatas(boolean isLoadMore, int start, int end, String keyWords) {
        // Same flow as getFansDatas, but requests type 2, tags each entry with friendType 2, and
        // fills appletFansDatas.
        ApiManager.getFansList(start, end, 2, keyWords, new ApiManager.RequestCallBack() {
            @Override
            public void onGetFansReuslt(boolean isSuccess, List<FriendBean> datas, String message) {
                if (isSuccess) {
                    for (FriendBean item : datas) {
                        item.friendType = 2;
                        if (!LoginSupport.INSTANCE.mineBean.status.contains("114")) {
                            item.username = ObjectsUtils.matchPhoneNum(item.username);
                            item.ad_relation_remark = ObjectsUtils.matchPhoneNum(item.ad_relation_remark);
                        }
                    }
                    if (isLoadMore) {
                        appletFansDatas.addAll(datas);
                    }else {
                        appletFansDatas.clear();
                        appletFansDatas.addAll(datas);
                    }
                    if (DatasSupport.getInstance().appletFansDatasChangeListener != null) {
                        DatasSupport.getInstance().appletFansDatasChangeListener.appletFansDataChanged(isLoadMore,isSuccess,datas,message);
                    }
                }else {
                    if (DatasSupport.getInstance().appletFansDatasChangeListener != null) {
                        DatasSupport.getInstance().appletFansDatasChangeListener.appletFansDataChanged(isLoadMore,isSuccess,datas,message);
                    }
                }
            }
        });
    }

    /**
     * 获取小程序的粉丝
     */
    public List<FriendBean> getAppletFansDatas() {
        // Returns the live list, which the next applet fan callback may change.
        return appletFansDatas;
    }
}
