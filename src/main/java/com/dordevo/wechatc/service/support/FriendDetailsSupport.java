/*
 * Fetches and caches contact detail records, user info and a custom attribute list, and hands each
 * result to listeners held by the DatasSupport singleton. Relation 0 goes through an OkHttp GET
 * with a 30-second cache per fullId. Other relations go through ApiManager.getFansDetailInfo with
 * no cache. Both paths parse the nested JSON text fields, apply an optional description override,
 * mask phone numbers according to the logged-in user's status string, then call
 * chatListener.setFriendDetail and DatasSupport.setFriendDetail. The friend-detail maps are
 * guarded by the instance lock because the OkHttp callback runs on a dispatcher thread.
 */
package com.dordevo.wechatc.service.support;

import android.text.TextUtils;

import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.FriendInfoBean;
import com.dordevo.wechatc.bean.FriendInfoDetailsBean;
import com.dordevo.wechatc.bean.FriendInfoOrderBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.model.CustomAttributeModel;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.model.UserInfoModel;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @package： com.dordevo.wechatc.service.support
 * @function：好友详情支持类
 */
public class FriendDetailsSupport {

    /**
     * Keyed by fullId; the time map holds the millisecond time of the last successful fetch, which
     * the 30-second cache check reads together with the bean.
     */
    private HashMap<String, FriendInfoBean> friendInfoMap;
    private HashMap<String, Long> friendDetailsTimeMap;
    /**
     * Draft text per caller-chosen key; empty content is never stored, so a present key always has
     * non-empty text.
     */
    private HashMap<String, String> editContentMap;
    /**
     * Keyed by fWechat and filled, together with its time map, on every non-null user info result.
     */
    private HashMap<String, UserInfoModel> userInfoMap;
    private HashMap<String, Long> userInfoTimeMap;
    /**
     * Null until the first non-empty list arrives; an empty or failed reply never overwrites it.
     */
    private List<CustomAttributeModel> mCustomAttributeList;
    private long mCustomAttributeRefreshTime;

    public FriendDetailsSupport() {
        friendInfoMap = new HashMap<>();
        friendDetailsTimeMap = new HashMap<>();
        editContentMap = new HashMap<>();
        userInfoMap = new HashMap<>();
        userInfoTimeMap = new HashMap<>();

    }

    /**
     * 函数功能：获取微信好友详情
     *
     * @param fullId fullId
     */
    public void getFriendDetails(String fullId, int relation, boolean refresh) {
        // Relation 0 takes the friend path and any other value the fans path; the "undefined"
        // description means keep whatever the server returns.
        if (relation == 0) {
            getFriendDetails(fullId, "undefined", refresh);
        } else {
            getFansDetailInfo(fullId, "undefined", refresh);
        }
    }

    /**
     * Here only relation 1 takes the fans path and every other value the friend path, so the
     * mapping differs from the overload above for values other than 0 and 1. Refresh is forced so
     * the override lands on freshly fetched data.
     */
    public void setFriendDetailsDescription(String fullId, int relation, String description) {
        if (relation == 1) {
            getFansDetailInfo(fullId, description, true);
        } else {
            getFriendDetails(fullId, description, true);
        }
    }

    /**
     * 函数功能：获取微信好友详情
     *
     * @param fullId fullId
     */
    public void getFriendDetails(String fullId, String description, boolean refresh) {
        Long lastTime;
        FriendInfoBean friendInfoBean;
        // Both values are read in one locked block so the time and the bean come from the same
        // completed write by the callback.
        synchronized (this) {
            lastTime = friendDetailsTimeMap.get(fullId);
            friendInfoBean = friendInfoMap.get(fullId);
        }
        // Example: fetched at t=1000 ms and called again at t=20000; 1000+30000=31000 is greater
        // than 20000, so the cache serves it. From t=31000 on, or with refresh true, it goes to
        // the network. A cached time without a bean also falls through to the network.
        if (!refresh && lastTime != null &&
                lastTime + 30000L > System.currentTimeMillis()) {
            if (friendInfoBean != null) {
                // On a cache hit nothing is reported unless chatListener is set, and then both the
                // listener and DatasSupport get the cached bean.
                if (DatasSupport.getInstance().chatListener != null) {
                    if (!TextUtils.equals("undefined", description)) {
                        // This changes the cached object itself, so the override persists for
                        // later cache hits.
                        friendInfoBean.desc = description;
                    }

                    DatasSupport.getInstance().chatListener.setFriendDetail(fullId, friendInfoBean, "服务器接口异常！");

                    DatasSupport.getInstance().setFriendDetail(friendInfoBean);
                }

                return;
            }
        }

        String url = Urls.LOCAL_URL + "GetWeiChart/GetMesModel?access_token=" + SPUtils.getString("access_token", "") + "&id=" + fullId;
        // 日志中不记录 access_token
        String logUrl = Urls.LOCAL_URL + "GetWeiChart/GetMesModel?access_token=***&id=" + fullId;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // Callbacks run on an OkHttp thread, so every listener call below happens off the caller's
        // thread.
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                HttpUtils.writeRequestLog("获取好友详情", logUrl, "GET", "", "服务器异常!", e.getMessage());
                if (DatasSupport.getInstance().chatListener != null) {
                    DatasSupport.getInstance().chatListener.setFriendDetail(fullId, null, "服务器异常!");
                }

                DatasSupport.getInstance().setFriendDetail(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // Only CODE_OK responses have their body read; any other code goes to the branch
                // that logs the serialized response.
                if (response.code() == NetUtils.CODE_OK) {
                    String jsonString = "";
                    try {
                        jsonString = response.body().string();
                        JSONObject jsonObject = new JSONObject(jsonString);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            // details, ad_order and ad_expand3 hold JSON text and are parsed a
                            // second time; the catch below covers org.json's JSONException,
                            // Gson syntax errors and missing fields.
                            FriendInfoBean bean = GsonUtils.gson.fromJson(values, FriendInfoBean.class);
                            // If details is missing, Gson returns null for the null input and the
                            // later sign masking throws a NullPointerException, which ends in the
                            // parse-error branch. The same holds for a missing ad_expand3 when
                            // describe is read.
                            bean.detailsBean = GsonUtils.gson.fromJson(bean.details, FriendInfoDetailsBean.class);
                            bean.orderBean = GsonUtils.gson.fromJson(bean.ad_order, FriendInfoOrderBean.class);
                            bean.desc = GsonUtils.gson.fromJson(bean.ad_expand3, Description.class).describe;
                            bean.fullId = fullId;
                            // The bean is cached before the override and the masking, but those
                            // mutate the same object, so the cached entry ends up overridden and
                            // masked as well.
                            synchronized (FriendDetailsSupport.this) {
                                friendDetailsTimeMap.put(fullId, System.currentTimeMillis());
                                friendInfoMap.put(fullId, bean);
                            }

                            if (!TextUtils.equals("undefined", description)) {
                                bean.desc = description;
                            }

                            //屏蔽手机号

                            if (!LoginSupport.INSTANCE.mineBean.status.contains("79")) {
                                // The sign is masked when the status string lacks either code, and
                                // twice when it lacks both.
                                bean.detailsBean.sign = ObjectsUtils.matchPhoneNum(bean.detailsBean.sign);
                            }

                            if (!LoginSupport.INSTANCE.mineBean.status.contains("114")) {
                                bean.ad_friend_name = ObjectsUtils.matchPhoneNum(bean.ad_friend_name);
                                bean.ad_relation_remark = ObjectsUtils.matchPhoneNum(bean.ad_relation_remark);
                                bean.detailsBean.sign = ObjectsUtils.matchPhoneNum(bean.detailsBean.sign);
                            }


                            if (DatasSupport.getInstance().chatListener != null) {
                                DatasSupport.getInstance().chatListener.setFriendDetail(fullId, bean, "");
                            }

                            DatasSupport.getInstance().setFriendDetail(bean);

                            HttpUtils.writeRequestLog("获取好友详情", logUrl, "GET", "", "请求成功!", jsonString);
                        } else {
                            HttpUtils.writeRequestLog("获取好友详情", logUrl, "GET", "", "请求失败!", values);
                            if (DatasSupport.getInstance().chatListener != null) {
                                // The server's values text is shown as the reason, or the generic
                                // message when it is empty.
                                DatasSupport.getInstance().chatListener.setFriendDetail(fullId, null, TextUtils.isEmpty(values) ? "请求失败!" : values);
                                DatasSupport.getInstance().setFriendDetail(null);
                            }

                        }
                    } catch (JSONException | JsonSyntaxException | NullPointerException | IOException e) {
                        e.printStackTrace();
                        HttpUtils.writeRequestLog("获取好友详情", logUrl, "GET", "", "数据解析异常!", e.getMessage());
                        if (DatasSupport.getInstance().chatListener != null) {
                            DatasSupport.getInstance().chatListener.setFriendDetail(fullId, null, "数据解析错误!");
                            DatasSupport.getInstance().setFriendDetail(null);
                        }
                    }
                } else {
                    // The body is never read on this path, so the response is closed explicitly
                    // after logging.
                    HttpUtils.writeRequestLog("获取好友详情", logUrl, "GET", "", "请求失败!", GsonUtils.gson.toJson(response));
                    response.close();
                    if (DatasSupport.getInstance().chatListener != null) {
                        DatasSupport.getInstance().chatListener.setFriendDetail(fullId, null, "服务器接口异常!");
                    }

                    DatasSupport.getInstance().setFriendDetail(null);
                }
            }
        });
    }

    /**
     * Each call goes to ApiManager with no time-based cache, and nothing is stored in
     * friendInfoMap. The nested-field parsing, override and masking match the friend path.
     */
    public void getFansDetailInfo(final String fullId, final String description, final boolean refresh) {
        ApiManager.getFansDetailInfo(fullId, new ApiManager.RequestCallBack() {
            @Override
            public void onGetFansDetailInfo(boolean succeed, FriendInfoBean data, String failedReason) {
                // On success data is dereferenced directly, so the callback is expected to deliver
                // a non-null bean when succeed is true.
                if (succeed) {
                    try {
                        data.fullId = fullId;
                        //设置数据详情
                        data.detailsBean = GsonUtils.gson.fromJson(data.details, FriendInfoDetailsBean.class);
                        data.orderBean = GsonUtils.gson.fromJson(data.ad_order, FriendInfoOrderBean.class);
                        data.desc = GsonUtils.gson.fromJson(data.ad_expand3, Description.class).describe;

                        if (!TextUtils.equals("undefined", description)) {
                            data.desc = description;
                        }

                        //屏蔽手机号

                        if (!LoginSupport.INSTANCE.mineBean.status.contains("79")) {
                            data.detailsBean.sign = ObjectsUtils.matchPhoneNum(data.detailsBean.sign);
                        }

                        if (!LoginSupport.INSTANCE.mineBean.status.contains("114")) {
                            data.ad_friend_name = ObjectsUtils.matchPhoneNum(data.ad_friend_name);
                            data.ad_relation_remark = ObjectsUtils.matchPhoneNum(data.ad_relation_remark);
                            data.detailsBean.sign = ObjectsUtils.matchPhoneNum(data.detailsBean.sign);
                        }

                        if (DatasSupport.getInstance().chatListener != null) {
                            DatasSupport.getInstance().chatListener.setFriendDetail(fullId, data, "");
                        }

                        DatasSupport.getInstance().setFriendDetail(data);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        if (DatasSupport.getInstance().chatListener != null) {
                            DatasSupport.getInstance().chatListener.setFriendDetail(fullId, null, "数据解析错误!");
                        }
                        DatasSupport.getInstance().setFriendDetail(null);
                    }
                } else {
                    if (DatasSupport.getInstance().chatListener != null) {
                        DatasSupport.getInstance().chatListener.setFriendDetail(fullId, null, failedReason);
                    }
                    DatasSupport.getInstance().setFriendDetail(null);
                }
            }
        });
    }


    /**
     * Every listener in the userInfoListener list is notified in order, with true and the model on
     * success or false and null on failure.
     */
    public void getUserInfo(final String fWechat, int type, boolean refresh) {
        ApiManager.getUserInfo(fWechat, type, new ApiManager.RequestCallBack() {
            @Override
            public void onGetUserInfo(UserInfoModel data, String failedReason) {
                if (data != null) {
                    userInfoMap.put(fWechat, data);
                    userInfoTimeMap.put(fWechat, System.currentTimeMillis());

                    if (DatasSupport.getInstance().userInfoListener != null) {
                        for (int i = 0; i < DatasSupport.getInstance().userInfoListener.size(); i++) {
                            DatasSupport.getInstance().userInfoListener.get(i).getUserInfoResult(true, data);
                        }
                    }
                } else if (DatasSupport.getInstance().userInfoListener != null) {
                    for (int i = 0; i < DatasSupport.getInstance().userInfoListener.size(); i++) {
                        DatasSupport.getInstance().userInfoListener.get(i).getUserInfoResult(false, null);
                    }
                }
            }
        });
    }


    /**
     * Ten minutes is 10*60*1000 = 600000 ms. A list loaded at t=0 is reused until t=599999, after
     * which the API is called again. An empty cached list always triggers a reload.
     */
    public void getCustomAttribute() {
        if (mCustomAttributeList != null && !mCustomAttributeList.isEmpty()
                && System.currentTimeMillis() - mCustomAttributeRefreshTime < 10 * 60 * 1000) {
            if (DatasSupport.getInstance().customAttributeListener != null) {
                DatasSupport.getInstance().customAttributeListener.getCustomAttributeResult(true, mCustomAttributeList);
            }
        } else {
            ApiManager.getCustomAttributeList(new ApiManager.RequestCallBack() {
                @Override
                public void onGetCustomAttibuteList(List<CustomAttributeModel> data, String failedReason) {
                    // A null or empty reply counts as failure and leaves the previous cache and
                    // its time untouched.
                    if (data != null && !data.isEmpty()) {
                        mCustomAttributeList = data;
                        mCustomAttributeRefreshTime = System.currentTimeMillis();

                        if (DatasSupport.getInstance().customAttributeListener != null) {
                            DatasSupport.getInstance().customAttributeListener.getCustomAttributeResult(true, mCustomAttributeList);
                        }
                    } else {
                        if (DatasSupport.getInstance().customAttributeListener != null) {
                            DatasSupport.getInstance().customAttributeListener.getCustomAttributeResult(false, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Empty keys are ignored; empty content deletes the entry instead of storing an empty string.
     */
    public void setEditContent(String key, String content) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            editContentMap.remove(key);
        } else {
            editContentMap.put(key, content);
        }
    }

    /**
     * Returns an empty string, never null, for unknown keys.
     */
    public String getEditContent(String key) {
        String s = editContentMap.get(key);
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * Gson target for the ad_expand3 JSON text; only its describe field is read.
     */
    private class Description {
        public String describe;
    }

}
