/*
 * Wraps calls to the back-end HTTP API in static methods. Each one builds a URL, usually from
 * Urls.LOCAL_URL, and attaches the access token as an access_token header, an access_token query
 * parameter or an X-Token header. It sends the request through HttpUtils or the shared OkHttp
 * client, parses the JSON reply and reports through a hook of a RequestCallBack. isLocal writes
 * the server base into Urls.LOCAL_URL and login stores the token and account data through SPUtils;
 * most other calls read both back on every request. Two in-memory caches, for friend details (30
 * s) and last connected staff (1 s), are guarded by synchronized blocks because replies arrive on
 * network threads. Names and remarks in several replies go through ObjectsUtils.matchPhoneNum,
 * depending on codes in the logged-in user's status string.
 */
package com.dordevo.wechatc.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dordevo.wechatc.App;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.ChatRoomDetailInfoBean;
import com.dordevo.wechatc.bean.ChatRoomInfoBean;
import com.dordevo.wechatc.bean.ConnectionListBean;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.FriendDetailInfoBean;
import com.dordevo.wechatc.bean.FriendInfoBean;
import com.dordevo.wechatc.bean.FriendInfoDetailsBean;
import com.dordevo.wechatc.bean.FriendInfoOrderBean;
import com.dordevo.wechatc.bean.IsLocalBean;
import com.dordevo.wechatc.bean.LastConnectedStaffBean;
import com.dordevo.wechatc.bean.LastConnectedStaffListBean;
import com.dordevo.wechatc.bean.LoginParameterValuesBean;
import com.dordevo.wechatc.bean.LoginResponseBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.NoReplyListBean;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.http.HttpUtils;
import com.dordevo.wechatc.utils.http.callback.BaseCallback;
import com.dordevo.wechatc.utils.http.callback.UIRequestCallBack;
import com.dordevo.wechatc.utils.log.LogEnum;
import com.dordevo.wechatc.utils.log.LogService;
import com.dordevo.wechatc.views.bind.model.DepartmentModel;
import com.dordevo.wechatc.views.bind.model.PacketModel;
import com.dordevo.wechatc.views.chat.massfriend.model.ContactsModel;
import com.dordevo.wechatc.views.chat.massfriend.model.MachineModel;
import com.dordevo.wechatc.views.chat.massfriend.model.MassFriendRecordModel;
import com.dordevo.wechatc.views.chat.model.FansBaseMsg;
import com.dordevo.wechatc.views.chat.model.FansRecordSaveModel;
import com.dordevo.wechatc.views.chat.saveresources.model.CustomerInfoCategoryModel;
import com.dordevo.wechatc.views.common.label.LabelEntity;
import com.dordevo.wechatc.views.common.label.TagLabelDatas;
import com.dordevo.wechatc.views.home.contacts.addfriend.model.AddFriendMachineModel;
import com.dordevo.wechatc.views.home.contacts.addfriend.model.AddFriendRecordModel;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.model.ContactsDetailModel;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.model.CustomAttributeModel;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.model.UserInfoModel;
import com.dordevo.wechatc.views.home.contacts.contactsedit.model.ContactsInfoParamsModel;
import com.dordevo.wechatc.views.home.contacts.highseas.model.GroupHighSeasModel;
import com.dordevo.wechatc.views.home.contacts.newfollowup.model.FollowUpParamsModel;
import com.dordevo.wechatc.views.home.contacts.newfollowup.model.FollowUpStateModel;
import com.dordevo.wechatc.views.home.contacts.newmission.model.MissionParamsModel;
import com.dordevo.wechatc.views.home.contacts.newmission.model.StaffModel;
import com.dordevo.wechatc.views.home.mine.masscircle.model.MassCircleModel;
import com.dordevo.wechatc.views.home.mine.masscircle.model.RecordDetialModel;
import com.dordevo.wechatc.views.home.mine.mission.model.MissionDetailModel;
import com.dordevo.wechatc.views.home.mine.mission.model.MissionExeParamsModel;
import com.dordevo.wechatc.views.home.mine.mission.model.MissionModel;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeCategoryModel;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeChildModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state: every entry point is static and shares the fields below, so the caches
 * and the main-thread handler last as long as the class stays loaded.
 */
public class ApiManager {
    /**
     * SharedPreferences file named by the R.string.sharedPreferences resource, opened once when
     * the class loads. getFriendDetails and getLastConnectedStaff read the access token from here,
     * while the other methods read it through SPUtils.
     */
    public static SharedPreferences sp = App.getInstance().getSharedPreferences(App.getInstance().getResources().getString(R.string.sharedPreferences), Context.MODE_PRIVATE);
    /**
     * Handler bound to the main looper. getMassCircleRecords posts each of its outcomes through
     * it, so onGetMassCircleRecords runs on the main thread.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Friend-detail cache keyed by fullId, filled only by a successful getFriendDetails reply.
     * Code synchronizes on this map object, and that same lock also guards friendDetailsTimeMap.
     * The bean and its timestamp are therefore read and written as a pair, and a reader never sees
     * one without the other.
     */
    private static HashMap<String, FriendInfoBean> friendInfoMap = new HashMap<>();
    /**
     * Time in epoch milliseconds when each fullId's bean in friendInfoMap was stored.
     * getFriendDetails treats the bean as fresh for 30000 ms after that and fetches again once the
     * window has passed.
     */
    private static HashMap<String, Long> friendDetailsTimeMap = new HashMap<>();
    /**
     * Recent getLastConnectedStaff results, one bean per friend and wechat-id pair, each stamped
     * with the time it was stored. Code synchronizes on the list itself. A stale entry is removed
     * only when a later lookup for the same pair finds it older than one second, so entries for
     * pairs that are never asked about again stay in the list.
     */
    private static ArrayList<LastConnectedStaffBean> lastConnectedStaffBeen = new ArrayList<>();
    //////////////////////////////////////////////////////////////回调/////////////////////////////////////////////////////////////

    public abstract static class RequestCallBack {
        /**
         * 请求成功
         */
        public void onSucess() {
        }

        /**
         * Used by isLocal and login when the HTTP layer reports a failure or the server answers
         * unsuccessfully; errMsg is either the HTTP layer's text or the server's message. Like
         * every hook in this class it has an empty body, so a caller overrides only the hooks that
         * match the request it makes.
         */
        public void onFailure(String errMsg) {
        }

        /**
         * Receives the exception from isLocal and login when the HTTP layer reports an error
         * instead of a reply; the other methods turn errors into a message on their own hook.
         */
        public void onError(Exception e) {
        }

        /**
         * Called by getFriendDetails. On a cache hit or a successful reply, fans is populated and
         * errmsg is empty. When the OkHttp call itself fails, fans is whatever bean was cached for
         * that id: expired, or null. On a bad status code or a parse error, fans is null.
         */
        public void onGetFriendDetailResult(FriendInfoBean fans, String errmsg) {
        }

        /**
         * Called by getLastConnectedStaff with the last staff code taken from ad_expand4 and the
         * bound staff code taken from ad_expand. On failure, the first argument is the
         * R.string.loadFailed text, the second is empty and msg explains the failure.
         */
        public void onGetLastConnectedStaffResult(String lastConnectedStaff, String bindStaffCode, String msg) {
        }

        /**
         * Called by getChatRoomDetials. chatRoomInfoBean is non-null only when the member
         * structures were built and the reply's succeed flag was true.
         */
        public void onGetChatRoomDetailResult(ChatRoomInfoBean chatRoomInfoBean, String errmsg) {
        }

        /**
         * Called by getLableCatetories and getLableDetails. Every path passes
         * DatasManager.tagLabelDatas. That object is refreshed only on full success, so on failure
         * the caller receives whatever it held before, together with the message.
         */
        public void onGetLabeInfoResult(TagLabelDatas tagLabelDatas, String msg) {
        }

        /**
         * Called by getMineMissionList. missionModels is null on every failure path, and it is
         * also null on success when values is empty, because Gson returns null for empty text.
         */
        public void onGetMineMissionResult(List<MissionModel> missionModels, String msg) {

        }

        /**
         * Called by getCustomAttributeList. An empty or missing list arrives as null with an empty
         * msg, which looks the same as a success with no data.
         */
        public void onGetCustomAttibuteList(List<CustomAttributeModel> attributeList, String msg) {

        }

        /**
         * Called by getUserInfo. userInfo is non-null only when msg is empty. A null userInfo with
         * an empty msg can still occur when the server fails without an errmsg.
         */
        public void onGetUserInfo(UserInfoModel userInfo, String msg) {

        }

        /**
         * Called by updateUserInfo. When succeed is false, msg is the reply's values field, not
         * errmsg.
         */
        public void onUpdateUserInfoResult(boolean isSuccess, String msg) {
        }

        /**
         * Called by getUserDetail with one page of ContactsDetailModel records, or with null and a
         * message.
         */
        public void onGetUserDetail(List<ContactsDetailModel> recordModels, String msg) {

        }

        /**
         * Called by addMissonRecord. On failure the text comes from the reply's values field.
         */
        public void onAddMissionRecord(boolean isSuccess, String msg) {

        }

        /**
         * Called by getMissonDetail. model is non-null only when isSuccess is true.
         */
        public void onGetMissionDetailResult(boolean isSuccess, String mag, MissionDetailModel model) {

        }

        /**
         * Called by executeMission. On failure the text comes from the reply's values field.
         */
        public void onExeMissionResult(boolean isSuccess, String msg) {

        }

        /**
         * Called by getFollowUpStateList. An empty state list is reported as a failure with a hint
         * to reopen the page, so stateModels is non-empty whenever isSuccess is true.
         */
        public void onGetFollowUpStateResult(boolean isSuccess, String msg, List<FollowUpStateModel> stateModels) {

        }

        /**
         * Called by addFollowUpRecord. On failure the text comes from the reply's values field.
         */
        public void onAddFollowUpRecord(boolean isSucess, String msg) {

        }

        /**
         * Called by getStaffList with the parsed staff list, or with null and a message.
         */
        public void onGetStaffList(List<StaffModel> staffModels, String msg) {

        }

        /**
         * Called by getMachineList with the parsed machine list, or with null and a message.
         */
        public void onGetMachineList(List<MachineModel> machineModels, String msg) {

        }

        /**
         * Called by getMassFriends with one page of contacts.
         */
        public void onGetMassFriends(List<ContactsModel> contactModels, String msg) {

        }

        /**
         * Called by getMassFriendsRecord. isLoadmore is passed back unchanged, so the caller can
         * tell an appended page from a refresh without keeping its own state.
         */
        public void onGetMassFrindRecordList(boolean isLoadmore, List<MassFriendRecordModel> recordModels, String msg) {

        }

        /**
         * Called by submitMassFeindTask. On an HTTP failure, msg is the raw text from the HTTP
         * layer.
         */
        public void onSubmitMassFeindTask(boolean isSuccess, String msg) {

        }

        /**
         * Called by getMassCircleRecords, and always on the main thread, because every outcome in
         * that method is posted through handler.
         */
        public void onGetMassCircleRecords(boolean isLoadmore, List<MassCircleModel> recordModels, String msg) {

        }

        /**
         * Called by submitMassCircleTask. On an HTTP failure, msg is the raw text from the HTTP
         * layer.
         */
        public void onSubmitMassCircleTask(boolean isSuccess, String msg) {

        }

        /**
         * Called by deleteMassCircleTask. On failure, msg is the reply's errmsg or the HTTP
         * layer's text.
         */
        public void onDeleteMassCircleTask(boolean isSuccess, String msg) {

        }

        /**
         * Called by resendMassCircleTask. On failure, msg is the reply's errmsg or the HTTP
         * layer's text.
         */
        public void onResendMassCircleTask(boolean isSuccess, String msg) {

        }

        /**
         * Called by getCircleRecordDetail with the detail rows, which were URL-decoded and then
         * parsed.
         */
        public void onGetCircleRecordDetail(List<RecordDetialModel> recordDetialModels, String msg) {

        }

        /**
         * Called by getAddFriendMachineList. An empty list arrives as null with an empty msg.
         */
        public void onGetAddFriendMachine(List<AddFriendMachineModel> models, String msg) {

        }

        /**
         * Called by addFriend. On failure, msg is the server text or a fixed fallback.
         */
        public void onAddFirend(boolean isSuccess, String msg) {

        }

        /**
         * Called by getAddFriendRecord. isLoadMore is passed back unchanged.
         */
        public void onGetAddFriendRecord(boolean isLoadMore, List<AddFriendRecordModel> models, String msg) {

        }

        /**
         * Called by loginPermission. isOk mirrors the reply's succeed flag.
         */
        public void onLoginPermission(boolean isOk, String msg) {

        }

        /**
         * Called by getFansList. An empty values field, or a JSON null in values, is reported as
         * success with an empty list.
         */
        public void onGetFansReuslt(boolean success, List<FriendBean> friends, String msg) {

        }

        /**
         * Called by getFansCount. count is 0 on every failure path.
         */
        public void onGetFansCount(boolean success, int count, String msg) {

        }

        /**
         * Called by getFansConversationList. isLoadMore is passed back unchanged.
         */
        public void onGetFansConversationList(boolean isLoadMore, boolean success, List<ConnectionListBean.ConnectionBean> connectionBeans, String msg) {

        }

        /**
         * Called by getNoReplyFansConversationList. isLoadMore is passed back unchanged.
         */
        public void onGetNoReplyFansConversationList(boolean isLoadMore, boolean success, List<NoReplyListBean.NoReplyBean> noReplyBeen, String msg) {

        }

        /**
         * Called by getFansDetailInfo with the bean parsed from values.
         */
        public void onGetFansDetailInfo(boolean success, FriendInfoBean fans, String msg) {

        }

        /**
         * Called by getFansChatRecord with one page of messages.
         */
        public void onGetFansChatRecord(boolean success, List<MsgBean> recordBeens, String msg) {

        }

        /**
         * Called by sendFansMsg. It is not called at all when the message is null or serializes to
         * empty text.
         */
        public void onFansSendMsgResult(boolean success, String msg) {

        }

        /**
         * Called by saveFansSendMsg. It is skipped in the same cases: a null record or empty
         * serialized text.
         */
        public void onFansRecordSaveResult(boolean success, String msg) {

        }

        /**
         * Called by getGroupChatList, with only the chat-room entries that carry an original id.
         */
        public void onGetGroupChatListResult(boolean isOk, List<FriendBean> friends, String msg) {

        }

        /**
         * Called by getHighSeasList and also by getHighSeasCount; both deliver the filtered
         * GroupHighSeasModel list.
         */
        public void onGetHighSeasListResult(boolean isOk, List<GroupHighSeasModel> models, String msg) {

        }

        /**
         * Called by getRepeatFriendList. On success, msg carries the raw values JSON rather than
         * an error text.
         */
        public void onGetRepeatFriendList(boolean isOk, List<FriendBean> friends, String msg) {

        }

        /**
         * Called by updateAffiliation. On failure, msg is the reply's values or the HTTP layer's
         * text.
         */
        public void onUpdateAffiliationReuslt(boolean isOk, String msg) {

        }

        /**
         * Called by getKnowledgeCategoryList. msg carries the raw values text on success as well
         * as on failure.
         */
        public void onGetKnowledgeCategoryListResult(boolean isOk, List<KnowledgeCategoryModel> models, String msg) {

        }

        /**
         * Called by getKnowledgeChildList and by getCollectionKnowledgeChildList alike.
         */
        public void onGetKnowledgeChildListResult(boolean isOk, List<KnowledgeChildModel> models, String msg) {

        }

        /**
         * Called by deleteCollectionKnowledgeChildList. msg is the reply's values on both success
         * and failure.
         */
        public void onDeleteKnowledgeCollectionCategoryResult(boolean isOk, String msg) {

        }

        /**
         * Called by updateCustomerResource. On failure, msg is the reply's values or a fixed text.
         */
        public void onUpdateCustomerResourceResult(boolean isOk, String msg) {

        }

        /**
         * Called by getDepartmentList. When succeed is false, msg is empty.
         */
        public void onGetDepartmentListResult(boolean isOk, List<DepartmentModel> departmentModels, String msg) {

        }

        /**
         * Called by getPacketList. When succeed is false, msg is empty.
         */
        public void onGetPacketListResult(boolean isOk, List<PacketModel> departmentModels, String msg) {

        }

        /**
         * Called by getCustomerResourceCategories. When succeed is false, msg is empty.
         */
        public void onGetCustomerResourceTypesResult(boolean isOk, List<CustomerInfoCategoryModel> categoryModels, String msg) {

        }
    }

    //////////////////////////////////////////////////////////////公有方法/////////////////////////////////////////////////////////

    /**
     * 判断登陆服务器
     *
     * @param myUserName 客户端-用户名
     * @param password   客户端-密码
     */
    public static void isLocal(String myUserName, String password, boolean isReLoadLocal, final RequestCallBack callBack) {
        // Only the account name is sent. The query goes to Urls.isLocal, which has no LOCAL_URL
        // prefix, because this is the call that sets LOCAL_URL.
        Map<String, Object> params = new HashMap<>();
        params.put("merchant_accounts", myUserName);
        HttpUtils.getInstance().get(Urls.isLocal, params, new UIRequestCallBack() {
            @Override
            public void onSuccess(String json) {
                // Parsed with a new Gson instead of GsonUtils.gson. A null bean and a false
                // succeed flag both fall through to the login-failure message below.
                IsLocalBean isLocalBean = new Gson().fromJson(json, IsLocalBean.class);
                if (isLocalBean != null && isLocalBean.getSucceed()) {
                    IsLocalBean.ValuesEntity valuesBean = isLocalBean.getValues();
                    if (valuesBean != null && valuesBean.getAd_is_local() == 1 && !TextUtils.isEmpty(valuesBean.getAd_local_url())) {
                        String url = valuesBean.getAd_local_url();
                        Urls.LOCAL_URL = "http://" + url + "/api/";
                    } else {
                        Urls.LOCAL_URL = Urls.ROOT_URL;
                    }
                    // onSucess means only that the base URL was chosen; no credentials have been
                    // checked at this point.
                    callBack.onSucess();
                    return;
                }
                callBack.onFailure("登录失败");
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }

            @Override
            public void onError(Exception e) {
                callBack.onError(e);
            }
        });
    }

    /**
     * 登录获取ACCessToken
     *
     * @param nameContent                 用户输入的用户名
     * @param passwordContent             用户输入的密码
     * @param callBack 回调
     */
    public static void login(final String nameContent, final String passwordContent, final RequestCallBack callBack) {
        // type is sent as the integer 1 beside the account and password in the JSON body.
        Map<String, Object> params = new HashMap<>();
        params.put("merchant_accounts", nameContent);
        params.put("merchant_password", passwordContent);
        params.put("type",1);
        // The URL is LOCAL_URL plus Urls.login, so the base isLocal picked decides which server
        // receives the credentials. No headers are passed because no token exists yet.
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.login, params, null, new UIRequestCallBack() {
            @Override
            public void onSuccess(String json) {
                // The reply is parsed twice: LoginResponseBean supplies the succeed flag and the
                // error text, then, on success, LoginParameterValuesBean supplies the typed values
                // object.
                LoginResponseBean responseBean = GsonUtils.gson.fromJson(json, LoginResponseBean.class);
                if (responseBean.succeed) {
                    LoginParameterValuesBean valuesBean = GsonUtils.gson.fromJson(json, LoginParameterValuesBean.class);
                    // The token is set in memory on NetWorkRequestUtils and also persisted. The
                    // other methods in this class read it back from SPUtils or sp on each request,
                    // so they pick up the new token with no extra step.
                    NetWorkRequestUtils.access_token = valuesBean.values.access_token;
                    // mainWhichLayout is reset to 1 on every successful login.
                    SPUtils.putInt("mainWhichLayout", 1);
                    SPUtils.putString("access_token", valuesBean.values.access_token);
                    SPUtils.putLong("expires_in", valuesBean.values.expires_in);
                    SPUtils.putString("merchantid", valuesBean.values.merchantid);
                    // ad_staff_code is stored as mineStaffCode, which updateAffiliation later
                    // places in its query string.
                    SPUtils.putString("mineStaffCode", valuesBean.values.ad_staff_code);
                    SPUtils.putInt("ad_staff_weight", valuesBean.values.ad_staff_weight);
                    SPUtils.putString("account", nameContent);
                    // The password is stored only after passing through Utils.encryptMode.
                    // loginTime then records this success in epoch milliseconds.
                    SPUtils.putString("cipher", Utils.encryptMode(passwordContent));
                    SPUtils.putLong("loginTime", System.currentTimeMillis());
                    callBack.onSucess();
                } else {
                    // On failure, values holds the server's message and is cast straight to String
                    // for the callback.
                    callBack.onFailure((String) responseBean.values);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }

            @Override
            public void onError(Exception e) {
                callBack.onError(e);
            }
        });
    }

    /**
     * 获取好友详情
     */
    public static void getFriendDetails(
            final String fullId, final String desc, final RequestCallBack requestCallBack) {

        // The timestamp and the bean are read under one lock, so they come from the same store.
        // The network reply is tied back to fullId through the closure, not through any field in
        // the reply.
        Long detailsTime;
        final FriendInfoBean fans;
        synchronized (friendInfoMap) {
            detailsTime = ApiManager.friendDetailsTimeMap.get(fullId);
            fans = ApiManager.friendInfoMap.get(fullId);
        }
        // Cache hit rule: the stored time plus 30000 ms must be later than now. A bean fetched at
        // t=100000 is served to a call at 125000 (130000 > 125000); a call at 131000 goes to the
        // network. A hit calls back synchronously on the caller's thread, while a miss calls back
        // later from OkHttp's background thread.
        if (detailsTime != null && detailsTime + 30000 > System.currentTimeMillis() && fans != null) {
            // The literal text undefined is treated as no override. Any other desc is written onto
            // the cached bean itself, so later hits return that desc too.
            if (!TextUtils.equals("undefined", desc)) {
                fans.desc = desc;
            }
            requestCallBack.onGetFriendDetailResult(fans, "");
            return;
        }

        // This request goes through the shared NetUtils.client, with the token read from sp and
        // placed in the query string rather than sent as a header.
        String url = Urls.LOCAL_URL + "GetWeiChart/GetMesModel?access_token=" + ApiManager.sp.getString("access_token", "") + "&id=" + fullId;
        //日志中不记录access_token
        final String logUrl = Urls.LOCAL_URL + "GetWeiChart/GetMesModel?id=" + fullId;
        final Request request = new Request.Builder().url(url).get().build();
        // MCallBack is an OkHttp callback, so onFailure and onResponse run on OkHttp's worker
        // thread, not on the main thread.
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                //请求失败
                HttpUtils.writeRequestLog("获取好友详情", logUrl, "GET", "",
                        "请求失败", e.getMessage());
                // A transport failure returns the cached bean captured before the request, which
                // is expired at this point or null, together with an error message.
                requestCallBack.onGetFriendDetailResult(fans, "网络错误,请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // Only NetUtils.CODE_OK goes on to parsing. Any other status code falls through to
                // the failure log and a null result.
                if (response.code() == NetUtils.CODE_OK) {
                    //获取返回的json数据
                    String json = response.body().string();
                    FriendDetailInfoBean result;//直接解析
                    // The outer try covers the main Gson parse. A reply that cannot be parsed is
                    // logged together with its raw body and reported to the caller as null.
                    try {
                        result = GsonUtils.gson.fromJson(json, FriendDetailInfoBean.class);
                        FriendInfoBean friendInfoBean = result.values;
                        // details, ad_order and ad_expand3 are JSON strings nested inside the
                        // reply. Each is parsed in its own try, so one malformed field leaves only
                        // its derived field unset and the rest of the bean is still delivered.
                        try {
                            //获取各种信息
                            friendInfoBean.detailsBean = GsonUtils.gson.fromJson(friendInfoBean.details, FriendInfoDetailsBean.class);
                        } catch (Exception e) {
                        }
                        try {
                            // ad_order becomes orderBean in the same way; it stays null when the
                            // field is absent or malformed.
                            friendInfoBean.orderBean = GsonUtils.gson.fromJson(friendInfoBean.ad_order, FriendInfoOrderBean.class);
                        } catch (Exception e) {
                        }
                        try {
                            // ad_expand3 holds an object whose describe field becomes desc; the
                            // Description class is the target type for that parse.
                            Description description = GsonUtils.gson.fromJson(friendInfoBean.ad_expand3, Description.class);
                            friendInfoBean.desc = description.describe;
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                        HttpUtils.writeRequestLog("获取好友详情", logUrl, "GET", "",
                                "数据解析错误" + e.getMessage(), json);
                        requestCallBack.onGetFriendDetailResult(null, "网络错误，请求失败");
                        return;
                    }

                    // The cache is written before desc and the masking below are applied. The
                    // stored object is the same instance, so those later changes also appear in
                    // what cache hits return.
                    if (result.succeed) {
                        //网络请求更新内存中的好友详情数据
                        FriendInfoBean values = result.values;
                        // fullId is copied from the argument onto the bean, so the bean carries
                        // the key it is cached under.
                        values.fullId = fullId;
                        synchronized (friendInfoMap) {
                            ApiManager.friendDetailsTimeMap.put(fullId, System.currentTimeMillis());
                            ApiManager.friendInfoMap.put(fullId, values);
                        }
                        if (!TextUtils.equals("undefined", desc)) {
                            values.desc = desc;
                        }

                        // This needs LoginSupport.INSTANCE.mineBean to be set. If the status
                        // string lacks 79, the signature goes through ObjectsUtils.matchPhoneNum.
                        // If it lacks 114, the friend name, the remark and the signature do. When
                        // both codes are missing, the signature goes through matchPhoneNum twice.
                        if (!LoginSupport.INSTANCE.mineBean.status.contains("79") && values.detailsBean != null) {
                            values.detailsBean.sign = ObjectsUtils.matchPhoneNum(values.detailsBean.sign);
                        }

                        if (!LoginSupport.INSTANCE.mineBean.status.contains("114")) {
                            values.ad_friend_name = ObjectsUtils.matchPhoneNum(values.ad_friend_name);
                            values.ad_relation_remark = ObjectsUtils.matchPhoneNum(values.ad_relation_remark);
                            if (values.detailsBean != null) {
                                values.detailsBean.sign = ObjectsUtils.matchPhoneNum(values.detailsBean.sign);
                            }
                        }

                        // The callback is invoked before the success entry is written to the
                        // request log.
                        requestCallBack.onGetFriendDetailResult(values, "");
                        HttpUtils.writeRequestLog("获取好友详情", logUrl, "GET", "",
                                "请求成功", json);
                        return;
                    }
                }
                //请求失败
                HttpUtils.writeRequestLog("获取好友详情", logUrl, "GET", "",
                        "请求失败", "网络错误，请求失败");
                // The response is closed explicitly only on this fall-through path. The parsed
                // branches above read the body with string(), which also closes it.
                response.close();
                requestCallBack.onGetFriendDetailResult(null, "网络错误，请求失败");
            }
        });
    }

    /**
     * 获取群聊详情
     */
    public static void getChatRoomDetials(String chatroomid, String wechatId, final RequestCallBack requestCallBack) {
        // The chat room id and the wechat id go straight into the query string beside the token
        // from SPUtils. Query params and headers are null because everything is already in the
        // URL.
        String url = Urls.LOCAL_URL + "GetWeiChart/qunliao/?access_token=" + SPUtils.getString("access_token", "") + "&ad_chatroom_name=" + chatroomid + "&ad_wechat_id=" + wechatId;
        HttpUtils.getInstance().get(url, null, null, new BaseCallback() {
            @Override
            public void sucess(String response) {
                ChatRoomDetailInfoBean result;
                ChatRoomInfoBean chatRoomInfoBean;
                try {
                    // One broad catch surrounds the whole parse. Any failure, including a null
                    // bean or a null display name during a split, is reported as the
                    // empty-member-list message.
                    result = GsonUtils.gson.fromJson(response, ChatRoomDetailInfoBean.class);

                    chatRoomInfoBean = result.getValues();

                    // The raw member and display-name strings are copied into locals and the
                    // bean's fields cleared. The bean handed to the caller then carries only the
                    // member structures built below.
                    String memberlist = chatRoomInfoBean.ad_chatroom_memberlist;
                    String displayname = chatRoomInfoBean.ad_chatroom_displayname;

                    chatRoomInfoBean.ad_chatroom_memberlist = null;
                    chatRoomInfoBean.ad_chatroom_displayname = null;

                    // Masking applies only to the display names separated by 、. Names taken from
                    // ad_chatroom_real_displayname are used exactly as parsed.
                    if (!LoginSupport.INSTANCE.mineBean.status.contains("114")) {
                        displayname = ObjectsUtils.matchPhoneNum(displayname);
                    }


                    // Without a member list nothing can be paired, so this returns early even when
                    // the reply's succeed flag is true.
                    if (TextUtils.isEmpty(memberlist)) {
                        requestCallBack.onGetChatRoomDetailResult(null, "群聊成员列表列表为空!");
                        return;
                    }

                    //以映射数据
                    HashMap<String, ChatRoomInfoBean.MemberBean> memberBeanHashMap = chatRoomInfoBean.memberBeanHashMap;
                    // Members are added to the map and list the bean already holds; the map is
                    // keyed by member id.
                    ArrayList<ChatRoomInfoBean.MemberBean> memberBeanArrayList = chatRoomInfoBean.getMemberBeanArrayList();

                    // Member ids are separated by ; and display names by 、. For example, a;b;c
                    // with 甲、乙 pairs a with 甲 and b with 乙. c gets no entry because pairing stops
                    // at the shorter side.
                    String[] memberIds = memberlist.split(";");
                    String[] displaynames = null;
                    List<String> chatRoomDisplayName = new ArrayList<>();
                    // The preferred source is ad_chatroom_real_displayname, a JSON array of names.
                    // If it parses to an empty list or fails to parse, the display name is split
                    // on 、 instead.
                    if (!TextUtils.isEmpty(chatRoomInfoBean.ad_chatroom_real_displayname)) {
                        try {
                            //直接解析有可能失败数据
                            ArrayList<String> names = GsonUtils.gson.fromJson(chatRoomInfoBean.ad_chatroom_real_displayname, new TypeToken<List<String>>() {
                            }.getType());
                            chatRoomInfoBean.chatRoomDisplayName = names;
                            chatRoomDisplayName = chatRoomInfoBean.chatRoomDisplayName;
                            // An empty parsed list falls back to splitting. If displayname is null
                            // at this point, the split throws and the outer catch reports a
                            // failure.
                            if (chatRoomDisplayName != null && chatRoomDisplayName.size() > 0) {
                                buildChatRoomMemberDatas(memberBeanHashMap, memberBeanArrayList, memberIds, chatRoomDisplayName);
                            } else {
                                displaynames = displayname.split("、");
                                for (int i = 0; i < displaynames.length; i++) {
                                    chatRoomDisplayName.add(displaynames[i]);
                                }
                                buildChatRoomMemberDatas(memberBeanHashMap, memberBeanArrayList, memberIds, chatRoomDisplayName);
                            }
                        } catch (JsonSyntaxException e) {
                            // Malformed JSON in the real-name field is not fatal.
                            // chatRoomDisplayName is still the empty list created above, because
                            // the parsed names are assigned only after a successful parse, so the
                            // split names are appended to an empty list.
                            e.printStackTrace();

                            displaynames = displayname.split("、");
                            for (int i = 0; i < displaynames.length; i++) {
                                chatRoomDisplayName.add(displaynames[i]);
                            }
                            buildChatRoomMemberDatas(memberBeanHashMap, memberBeanArrayList, memberIds, chatRoomDisplayName);
                        }
                    } else {
                        //没有真实昵称。使用被备注的昵称，可能为空
                        //获取显示昵称，按顿号切割
                        if (TextUtils.isEmpty(displayname)) {
                            // Without real names, the display name is the only name source, so an
                            // empty one ends the request with its own message.
                            requestCallBack.onGetChatRoomDetailResult(null, "群聊成员昵称列表为空!");
                            return;
                        }

                        displaynames = displayname.split("、");
                        for (int i = 0; i < displaynames.length; i++) {
                            chatRoomDisplayName.add(displaynames[i]);
                        }
                        buildChatRoomMemberDatas(memberBeanHashMap, memberBeanArrayList, memberIds, chatRoomDisplayName);
                    }
                } catch (Exception e) {
                    requestCallBack.onGetChatRoomDetailResult(null, "群聊成员列表列表为空!");
                    return;
                }
                // succeed is checked only after the parse. A failed reply that still carried
                // members is reported as a network error, and the bean built above is dropped.
                if (result.getSucceed()) {
                    requestCallBack.onGetChatRoomDetailResult(chatRoomInfoBean, "");
                } else {
                    requestCallBack.onGetChatRoomDetailResult(null, "网络错误，请求失败");
                }
            }

            /**
             * 构建群聊成员数据结构
             */
            private void buildChatRoomMemberDatas(HashMap<String, ChatRoomInfoBean.MemberBean> memberBeanHashMap, ArrayList<ChatRoomInfoBean.MemberBean> memberBeanArrayList, String[] memberIds, List<String> chatRoomDisplayName) {
                // size is the smaller of the two counts, so extra ids or extra names are skipped
                // rather than read out of range.
                final int size = memberIds.length > chatRoomDisplayName.size() ?
                        chatRoomDisplayName.size() : memberIds.length;
                for (int i = 0; i < size; i++) {
                    ChatRoomInfoBean.MemberBean memberBean = new ChatRoomInfoBean.MemberBean();
                    // The map and the list receive the same MemberBean instance, so an edit
                    // through one shows in the other. A repeated id replaces its map entry but
                    // adds a second list entry.
                    memberBean.menberId = memberIds[i];
                    memberBean.menberName = chatRoomDisplayName.get(i);
                    memberBeanHashMap.put(memberIds[i], memberBean);
                    memberBeanArrayList.add(memberBean);
                }
            }

            @Override
            public void failure(String response) {
                // HTTP failure and HTTP error both collapse into the same generic message with a
                // null bean.
                requestCallBack.onGetChatRoomDetailResult(null, "网络错误，请求失败");
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onGetChatRoomDetailResult(null, "网络错误，请求失败");
            }
        });
    }

    /**
     * 获得最后一次访问好友的员工
     */
    public static void getLastConnectedStaff(final String ad_friend_wenober, final String ad_wechat_id, RequestCallBack requestCallBack) {
        // Looks for a stored result for the same friend and wechat-id pair. Within one second of
        // storing, the cached codes are returned synchronously and no request is sent. For
        // example, an entry stored at t=5000 answers a call at 5800 (6000 > 5800); at 6200 it is
        // removed and a fresh request goes out.
        synchronized (lastConnectedStaffBeen) {
            for (LastConnectedStaffBean staffBean : lastConnectedStaffBeen) {
                if (TextUtils.equals(staffBean.ad_friend_wenober, ad_friend_wenober) && TextUtils.equals(staffBean.ad_wechat_id, ad_wechat_id)) {
                    //1秒内
                    if (staffBean.lastTime + 1000 > System.currentTimeMillis()) {
                        //在1秒内只发起一次请求
                        requestCallBack.onGetLastConnectedStaffResult(staffBean.last_staff_code, staffBean.bind_staff_code, "");
                        return;
                    } else {
                        // The stale entry is dropped. The break just after it keeps the for-each
                        // from advancing over the modified list, which would throw
                        // ConcurrentModificationException.
                        lastConnectedStaffBeen.remove(staffBean);
                    }
                    break;
                }
            }
        }

        // The token is read from sp and placed in the query string with the two ids. As in
        // getFriendDetails, the request goes through NetUtils.client, so replies arrive on
        // OkHttp's worker thread.
        String url = Urls.LOCAL_URL + "connectionlist/getlaststaff?" +
                "access_token=" + ApiManager.sp.getString("access_token", "") +
                "&ad_friend_wenober=" + ad_friend_wenober +
                "&ad_wechat_id=" + ad_wechat_id;

        final Request request = new Request.Builder().url(url).get().build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                //请求失败
                requestCallBack.onGetLastConnectedStaffResult(App.getInstance().getString(R.string.loadFailed), "", "网络错误,请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == NetUtils.CODE_OK) {
                    String json = response.body().string();
                    LastConnectedStaffListBean result;
                    try {
                        // Any exception from Gson is caught here and reported with the loadFailed
                        // text and a network-error message.
                        result = GsonUtils.gson.fromJson(json, LastConnectedStaffListBean.class);

                    } catch (Exception e) {
                        requestCallBack.onGetLastConnectedStaffResult(App.getInstance().getString(R.string.loadFailed), "", "网络错误,请求失败");
                        return;
                    }

                    // On success the caller is told first, and then the result is cached with the
                    // current time. Two misses for the same pair that overlap can each add an
                    // entry; the lookup above uses the first match it finds.
                    if (result.succeed) {
                        requestCallBack.onGetLastConnectedStaffResult(result.values.ad_expand4, result.values.ad_expand, "");
                        // The cache entry keeps both staff codes, the pair and the store time,
                        // which the lookup at the top compares against the one-second window.
                        LastConnectedStaffBean staffBean = new LastConnectedStaffBean();
                        staffBean.last_staff_code = result.values.ad_expand4;
                        staffBean.bind_staff_code = result.values.ad_expand;
                        staffBean.ad_friend_wenober = ad_friend_wenober;
                        staffBean.ad_wechat_id = ad_wechat_id;
                        staffBean.lastTime = System.currentTimeMillis();
                        synchronized (lastConnectedStaffBeen) {
                            lastConnectedStaffBeen.add(staffBean);
                        }
                        return;
                    } else {
                        // When succeed is false, the server's errmsg is passed through alongside
                        // the loadFailed text.
                        requestCallBack.onGetLastConnectedStaffResult(App.getInstance().getString(R.string.loadFailed), "", result.errmsg);
                        return;
                    }
                }
                //请求失败
                response.close();
                // Non-OK status codes close the response and report the loadFailed text with a
                // network-error message.
                requestCallBack.onGetLastConnectedStaffResult(App.getInstance().getString(R.string.loadFailed), "", "网络错误，请求失败");
            }
        });
    }

    /**
     * 获取标签列表
     */
    public static void getLableCatetories(RequestCallBack callBack) {
        // This is the first of two chained requests. It fetches the label categories, and only if
        // they parse does getLableDetails fetch every child label and merge them. The token goes
        // as a query parameter.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().get(Urls.LOCAL_URL + Urls.labelCategories, params, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Every outcome reports DatasManager.tagLabelDatas, so on failure the
                        // caller still receives the last good data along with the message.
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String errmsg = jsonObject.optString("errmsg");
                        if (succeed) {
                            String values = jsonObject.optString("values");
                            if (!TextUtils.isEmpty(values)) {
                                // The parsed category list is handed to getLableDetails, which
                                // fills each category's childs and builds the Tag tree from it.
                                List<LabelEntity> labelCagegories = GsonUtils.gson.fromJson(values, new TypeToken<List<LabelEntity>>() {
                                }.getType());
                                if (labelCagegories != null) {
                                    getLableDetails(labelCagegories, callBack);
                                } else {
                                    callBack.onGetLabeInfoResult(DatasManager.tagLabelDatas, "网络错误，请求失败");
                                }
                            } else {
                                callBack.onGetLabeInfoResult(DatasManager.tagLabelDatas, "网络错误，请求失败");
                            }
                        } else {
                            callBack.onGetLabeInfoResult(DatasManager.tagLabelDatas, errmsg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onGetLabeInfoResult(DatasManager.tagLabelDatas, "网络错误，请求失败");
                    }
                } else {
                    callBack.onGetLabeInfoResult(DatasManager.tagLabelDatas, "网络错误，请求失败");
                }
            }

            @Override
            public void failure(String response) {
                callBack.onGetLabeInfoResult(DatasManager.tagLabelDatas, "网络错误，请求失败");
            }

            @Override
            public void error(Exception e) {
                callBack.onGetLabeInfoResult(DatasManager.tagLabelDatas, "网络错误，请求失败");

            }
        });
    }


    /**
     * 获取标签详情列表
     */
    private static void getLableDetails(List<LabelEntity> labelCagegories, RequestCallBack callBack) {
        // Fetches every child label in one request and groups them under the categories passed in
        // from getLableCatetories. Its outcome is the one the original caller finally receives.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().get(Urls.LOCAL_URL + Urls.allLabelInfo, params, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        if (succeed) {
                            String values = jsonObject.optString("values");
                            String errmsg = jsonObject.optString("errmsg");
                            if (!TextUtils.isEmpty(values)) {
                                List<LabelEntity> lableDetails = GsonUtils.gson.fromJson(values, new TypeToken<List<LabelEntity>>() {
                                }.getType());
                                // Builds the Tag tree: one top-level Tag per category, titled with
                                // its labelName. Its child Tags are the details whose labelId and
                                // labelName both equal the category's. For categories {1,A} and
                                // details {1,A,x}, {1,A,y}, {2,B,z}, tag A gets children x and y
                                // with ids 0 and 1, and z appears only if category {2,B} is
                                // present. Every detail is scanned once per category.
                                if (lableDetails != null) {
                                    List<Tag<LabelEntity>> datas = new ArrayList<>();
                                    for (LabelEntity mainLabel : labelCagegories) {
                                        Tag<LabelEntity> tag = new Tag<>();
                                        tag.setTitle(mainLabel.labelName);
                                        tag.setExpandData(mainLabel);
                                        List<Tag<LabelEntity>> chids = new ArrayList<>();
                                        tag.setChids(chids);
                                        datas.add(tag);
                                        // childs is created only when absent. The category objects
                                        // were parsed fresh from the previous reply, so appends
                                        // start from whatever that JSON supplied.
                                        if (mainLabel.childs == null) {
                                            mainLabel.childs = new ArrayList<LabelEntity>();
                                        }
                                        // Child ids restart at 0 for each category. They are
                                        // positions within that category, not ids unique across
                                        // the tree.
                                        int id = 0;
                                        for (LabelEntity childLabel : lableDetails) {
                                            if (mainLabel.labelId == childLabel.labelId && TextUtils.equals(mainLabel.labelName, childLabel.labelName)) {
                                                mainLabel.childs.add(childLabel);
                                                Tag<LabelEntity> chid = new Tag<>();
                                                chid.setTitle(childLabel.labelChildName);
                                                chid.setExpandData(childLabel);
                                                chid.setId(id++);
                                                chids.add(chid);
                                            }
                                        }
                                    }
                                    // The category list and the tag tree replace the shared
                                    // DatasManager.tagLabelDatas fields together, before the
                                    // callback fires.
                                    DatasManager.tagLabelDatas.labelEntities = labelCagegories;
                                    DatasManager.tagLabelDatas.tags = datas;
                                    callBack.onGetLabeInfoResult(DatasManager.tagLabelDatas, "");
                                    return;
                                } else {
                                    // A null parsed list passes errmsg, which may be empty.
                                    callBack.onGetLabeInfoResult(DatasManager.tagLabelDatas, errmsg);
                                }

                            } else {
                                callBack.onGetLabeInfoResult(DatasManager.tagLabelDatas, "网络错误，请求失败");
                            }
                        } else {
                            callBack.onGetLabeInfoResult(DatasManager.tagLabelDatas, "网络错误，请求失败");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onGetLabeInfoResult(DatasManager.tagLabelDatas, "网络错误，请求失败");
                    }

                } else {

                    callBack.onGetLabeInfoResult(DatasManager.tagLabelDatas, "网络错误，请求失败");
                }
            }

            @Override
            public void failure(String response) {
                callBack.onGetLabeInfoResult(DatasManager.tagLabelDatas, "网络错误，请求失败");
            }

            @Override
            public void error(Exception e) {
                callBack.onGetLabeInfoResult(DatasManager.tagLabelDatas, "网络错误，请求失败");
            }
        });
    }


    /**
     * 获取任务接口
     */
    public static void getMineMissionList(int status, int type, int page, int pagesize, RequestCallBack callBack) {
        // Filters and paging go in the JSON body, with pagesize sent under the key count; the
        // token travels as an access_token header.
        Map<String, Object> recordParams = new HashMap<>();
        recordParams.put("status", status);
        recordParams.put("type", type);
        recordParams.put("page", page);
        recordParams.put("count", pagesize);
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.getMineMission, recordParams, headers, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String errmsg = jsonObject.optString("errmsg");
                        if (succeed) {
                            String data = jsonObject.optString("values");
                            // values is parsed as a list of MissionModel. An empty values text
                            // yields a null list, which is still passed as a success.
                            List<MissionModel> missionModels = GsonUtils.gson.fromJson(data, new TypeToken<List<MissionModel>>() {
                            }.getType());
                            callBack.onGetMineMissionResult(missionModels, "");
                        } else {
                            callBack.onGetMineMissionResult(null, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onGetMineMissionResult(null, "网络错误，请求失败");
                    }
                } else {
                    callBack.onGetMineMissionResult(null, "网络错误，请求失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onGetMineMissionResult(null, "网络错误，请求失败");
            }

            @Override
            public void onError(Exception e) {
                callBack.onGetMineMissionResult(null, "网络错误，请求失败");
            }
        });
    }


    /**
     * 获取客户信息字段
     */
    public static void getCustomAttributeList(RequestCallBack callBack) {
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        // A GET with no query parameters; the token goes as a header.
        HttpUtils.getInstance().get(Urls.LOCAL_URL + Urls.getCustomAttributeList, null, headers, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String errmsg = jsonObject.optString("errmsg");
                        if (succeed) {
                            String data = jsonObject.optString("values");
                            List<CustomAttributeModel> attributeModels = GsonUtils.gson.fromJson(data, new TypeToken<List<CustomAttributeModel>>() {
                            }.getType());
                            if (attributeModels != null && !attributeModels.isEmpty()) {
                                callBack.onGetCustomAttibuteList(attributeModels, "");
                            } else {
                                callBack.onGetCustomAttibuteList(null, "");
                            }
                        } else {
                            callBack.onGetCustomAttibuteList(null, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onGetCustomAttibuteList(null, "网络错误，请求失败");
                    }
                } else {
                    callBack.onGetCustomAttibuteList(null, "网络错误，请求失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onGetCustomAttibuteList(null, "网络错误，请求失败");

            }

            @Override
            public void onError(Exception e) {
                callBack.onGetCustomAttibuteList(null, "网络错误，请求失败");
            }
        });
    }


    /**
     * 获取客户详情
     */
    public static void getUserInfo(String wechatId, int lei, RequestCallBack callBack) {
        // from is reduced to a flag: lei 3 sends 1, while lei 0 or -1 sends 0. The wechat id goes
        // under the key wechat.
        Map<String, Object> recordParams = new HashMap<>();
        recordParams.put("wechat", wechatId);
        recordParams.put("from", lei > 0 ? 1 : 0);
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.getUserInfo, recordParams, headers, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String errmsg = jsonObject.optString("errmsg");
                        if (succeed) {
                            String data = jsonObject.optString("values");
                            UserInfoModel infoModel = null;
                            // A Gson syntax error is caught separately and reported as a network
                            // error. A parse that yields null is reported as a data exception
                            // instead.
                            try {
                                infoModel = GsonUtils.gson.fromJson(data, new TypeToken<UserInfoModel>() {
                                }.getType());
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                callBack.onGetUserInfo(null, "网络错误，请求失败");
                                return;
                            }
                            if (infoModel == null) {
                                callBack.onGetUserInfo(null, "数据请求异常");

                            } else {
                                callBack.onGetUserInfo(infoModel, "");
                            }
                        } else {
                            callBack.onGetUserInfo(null, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onGetUserInfo(null, "网络错误，请求失败");
                    }
                } else {
                    callBack.onGetUserInfo(null, "网络错误，请求失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onGetUserInfo(null, "网络错误，请求失败");
            }

            @Override
            public void onError(Exception e) {
                callBack.onGetUserInfo(null, "网络错误，请求失败");
            }
        });

    }

    /**
     * Sends the whole ContactsInfoParamsModel, serialized by GsonUtils.gson, as the JSON body with
     * the token as a header. Success is decided only by the reply's succeed flag, and failure text
     * is taken from values.
     */
    public static void updateUserInfo(ContactsInfoParamsModel infoParams, RequestCallBack callBack) {
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.updateUserInfo, GsonUtils.gson.toJson(infoParams), headers, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            callBack.onUpdateUserInfoResult(true, "");
                        } else {
                            callBack.onUpdateUserInfoResult(false, values);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onUpdateUserInfoResult(false, "网络错误，请求失败");
                    }
                } else {
                    callBack.onUpdateUserInfoResult(false, "网络错误，请求失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onUpdateUserInfoResult(false, "网络错误，请求失败");
            }

            @Override
            public void onError(Exception e) {
                callBack.onUpdateUserInfoResult(false, "网络错误，请求失败");
            }
        });
    }

    /**
     * 获取详细联系人（客户）
     */
    public static void getUserDetail(String wechat, int pageIndex, int pageSize, int type, int statusType, RequestCallBack callBack) {
        // Paging plus the type and statusType filters go in the JSON body, with pageSize sent
        // under the key count.
        Map<String, Object> recordParams = new HashMap<>();
        recordParams.put("wechat", wechat);
        recordParams.put("page", pageIndex);
        recordParams.put("count", pageSize);
        recordParams.put("type", type);
        recordParams.put("statusType", statusType);
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.getUserDetail, recordParams, headers, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean isSucess = jsonObject.optBoolean("succeed");
                        String errmsg = jsonObject.optString("errmsg");
                        if (isSucess) {
                            String data = jsonObject.optString("values");
                            List<ContactsDetailModel> recordModels = GsonUtils.gson.fromJson(data, new TypeToken<List<ContactsDetailModel>>() {
                            }.getType());
                            callBack.onGetUserDetail(recordModels, "");
                        } else {
                            callBack.onGetUserDetail(null, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onGetUserDetail(null, "网络错误，请求失败");
                    }
                } else {
                    callBack.onGetUserDetail(null, "网络错误，请求失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onGetUserDetail(null, "网络错误，请求失败");

            }

            @Override
            public void onError(Exception e) {
                callBack.onGetUserDetail(null, "网络错误，请求失败");

            }
        });

    }

    /**
     * 添加任务记录
     */
    public static void addMissonRecord(MissionParamsModel missionParams, RequestCallBack callBack) {
        // Posts the serialized MissionParamsModel. From a good reply only succeed is read, with
        // values used as the failure text.
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.addMissionRecord, GsonUtils.gson.toJson(missionParams), headers, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String msg = jsonObject.optString("values");
                        if (succeed) {
                            callBack.onAddMissionRecord(true, "");
                        } else {
                            callBack.onAddMissionRecord(false, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onAddMissionRecord(false, "网络错误，请求失败");
                    }
                } else {
                    callBack.onAddMissionRecord(false, "网络错误，请求失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onAddMissionRecord(false, "网络错误，请求失败");

            }

            @Override
            public void onError(Exception e) {
                callBack.onAddMissionRecord(false, "网络错误，请求失败");
            }
        });

    }


    /**
     * 获取任务详情
     */
    public static void getMissonDetail(long missionId, RequestCallBack callBack) {
        // Unlike most calls here, this posts a form, not JSON, and the form carries only the
        // mission id.
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        Map<String, Object> params = new HashMap<>();
        params.put("id", missionId);
        HttpUtils.getInstance().postWithForm(Urls.LOCAL_URL + Urls.getMissionDetail, params, headers, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String msg = jsonObject.optString("values");
                        if (succeed) {
                            // A null model parsed from values is reported as a failure even though
                            // succeed was true.
                            MissionDetailModel missionDetailModel = GsonUtils.gson.fromJson(msg, MissionDetailModel.class);
                            if (missionDetailModel != null) {
                                callBack.onGetMissionDetailResult(true, "", missionDetailModel);
                            } else {
                                callBack.onGetMissionDetailResult(false, "网络错误，请求失败", null);
                            }
                        } else {
                            callBack.onGetMissionDetailResult(false, msg, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onGetMissionDetailResult(false, "网络错误，请求失败", null);

                    }
                } else {
                    callBack.onGetMissionDetailResult(false, "网络错误，请求失败", null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onGetMissionDetailResult(false, "网络错误，请求失败", null);
            }

            @Override
            public void onError(Exception e) {
                callBack.onGetMissionDetailResult(false, "网络错误，请求失败", null);
            }
        });
    }

    /**
     * 执行任务
     */
    public static void executeMission(MissionExeParamsModel exeParamsModel, RequestCallBack callBack) {
        // Posts the serialized MissionExeParamsModel as JSON; the reply's values field carries the
        // error text.
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.executeMission, GsonUtils.gson.toJson(exeParamsModel), headers, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String msg = jsonObject.optString("values");
                        if (succeed) {
                            callBack.onExeMissionResult(true, "");
                        } else {
                            callBack.onExeMissionResult(false, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onExeMissionResult(false, "网络错误，请求失败");

                    }
                } else {
                    callBack.onExeMissionResult(false, "网络错误，请求失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onExeMissionResult(false, "网络错误，请求失败");
            }

            @Override
            public void onError(Exception e) {
                callBack.onExeMissionResult(false, "网络错误，请求失败");
            }
        });
    }

    /**
     * 获取跟进状态列表
     */
    public static void getFollowUpStateList(RequestCallBack callBack) {
        // A GET with an empty parameter map and the token as a header.
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HashMap<String, Object> params = new HashMap<>();
        HttpUtils.getInstance().get(Urls.LOCAL_URL + Urls.getFollowUpStateList, params, headers, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String msg = jsonObject.optString("values");
                        if (succeed) {

                            try {
                                List<FollowUpStateModel> models = GsonUtils.gson.fromJson(msg, new TypeToken<List<FollowUpStateModel>>() {
                                }.getType());
                                // A null or empty list is reported as a failure with a message
                                // asking the user to reopen the page, rather than as a success
                                // with no states.
                                if (models != null && !models.isEmpty()) {
                                    callBack.onGetFollowUpStateResult(true, "", models);
                                } else {
                                    callBack.onGetFollowUpStateResult(false, "获取跟进状态数据失败,请重进页面", null);
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                callBack.onGetFollowUpStateResult(false, "网络错误，请求失败", null);
                            }
                        } else {
                            callBack.onGetFollowUpStateResult(false, msg, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onGetFollowUpStateResult(false, "网络错误，请求失败", null);
                    }
                } else {
                    callBack.onGetFollowUpStateResult(false, "网络错误，请求失败", null);
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onGetFollowUpStateResult(false, "网络错误，请求失败", null);
            }

            @Override
            public void onError(Exception e) {
                callBack.onGetFollowUpStateResult(false, "网络错误，请求失败", null);
            }
        });
    }

    /**
     * 添加跟进记录
     */
    public static void addFollowUpRecord(FollowUpParamsModel followUpParamsModel, RequestCallBack callBack) {
        // Posts the serialized FollowUpParamsModel as JSON; values supplies the failure text.
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.addFollowUpRecord, GsonUtils.gson.toJson(followUpParamsModel), headers, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String msg = jsonObject.optString("values");
                        if (succeed) {
                            callBack.onAddFollowUpRecord(true, "");
                        } else {
                            callBack.onAddFollowUpRecord(false, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onAddFollowUpRecord(false, "网络错误，请求失败");

                    }
                } else {
                    callBack.onAddFollowUpRecord(false, "网络错误，请求失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onAddFollowUpRecord(false, "网络错误，请求失败");
            }

            @Override
            public void onError(Exception e) {
                callBack.onAddFollowUpRecord(false, "网络错误，请求失败");
            }
        });
    }

    /**
     * 获取员工列表
     */
    public static void getStaffList(RequestCallBack callBack) {
        // A POST with an empty string as the JSON body and the token as a header.
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.getStaffList, "", headers, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String errmsg = jsonObject.optString("errmsg");
                        if (succeed) {
                            String data = jsonObject.optString("values");
                            List<StaffModel> staffModels = GsonUtils.gson.fromJson(data, new TypeToken<List<StaffModel>>() {
                            }.getType());
                            callBack.onGetStaffList(staffModels, "");
                        } else {
                            callBack.onGetStaffList(null, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onGetStaffList(null, "网络错误，请求失败");
                    }
                } else {
                    callBack.onGetStaffList(null, "网络错误，请求失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onGetStaffList(null, "网络错误，请求失败");
            }

            @Override
            public void onError(Exception e) {
                callBack.onGetStaffList(null, "网络错误，请求失败");
            }
        });
    }

    /**
     * 获取群发机器人记录
     */
    public static void getMachineList(String ad_staff_code, String ad_wecbot_orderby, RequestCallBack callBack) {
        // Each filter is added only when non-empty, so an empty staff code or order key leaves
        // that parameter out of the GET. Urls.mass is also the target of getMassFriendsRecord,
        // which POSTs to it instead.
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(ad_staff_code)) {
            params.put("key", ad_staff_code);
        }
        if (!TextUtils.isEmpty(ad_wecbot_orderby)) {
            params.put("orderby", ad_wecbot_orderby);
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().get(Urls.LOCAL_URL + Urls.mass, params, headers, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String errmsg = jsonObject.optString("errmsg");
                        if (succeed) {
                            String data = jsonObject.optString("values");
                            List<MachineModel> machineModels = GsonUtils.gson.fromJson(data, new TypeToken<List<MachineModel>>() {
                            }.getType());
                            callBack.onGetMachineList(machineModels, "");
                        } else {
                            callBack.onGetMachineList(null, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onGetMachineList(null, "网络错误，请求失败");
                    }
                } else {
                    callBack.onGetMachineList(null, "网络错误，请求失败");
                }

            }

            @Override
            public void onFailure(String msg) {
                callBack.onGetMachineList(null, "网络错误，请求失败");
            }

            @Override
            public void onError(Exception e) {
                callBack.onGetMachineList(null, "网络错误，请求失败");
            }
        });


    }

    /**
     * 获取可群发客户
     */
    public static void getMassFriends(String ad_label, String ad_wechat_name, int pageIndex, int pageSize, RequestCallBack callBack) {
        // The label and name filters are optional, and the name is sent under ad_wechat_nick. page
        // and pagesize are always sent.
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(ad_label)) {
            params.put("ad_label", ad_label);
        }
        if (!TextUtils.isEmpty(ad_wechat_name)) {
            params.put("ad_wechat_nick", ad_wechat_name);
        }
        params.put("page", pageIndex);
        params.put("pagesize", pageSize);
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.getMassFriends, params, headers, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String errmsg = jsonObject.optString("errmsg");
                        if (succeed) {
                            String data = jsonObject.optString("values");
                            List<ContactsModel> contactsModels = GsonUtils.gson.fromJson(data, new TypeToken<List<ContactsModel>>() {
                            }.getType());
                            callBack.onGetMassFriends(contactsModels, "");
                        } else {
                            callBack.onGetMassFriends(null, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onGetMassFriends(null, "网络错误，请求失败");
                    }
                } else {
                    callBack.onGetMassFriends(null, "网络错误，请求失败");
                }
            }

            @Override
            public void failure(String response) {
                callBack.onGetMassFriends(null, "网络错误，请求失败");
            }

            @Override
            public void error(Exception e) {
                callBack.onGetMassFriends(null, "网络错误，请求失败");
            }
        });
    }

    /**
     * 获取群发客户记录
     */
    public static void getMassFriendsRecord(boolean isLoadmore, final String theme, final int page, int pageSize, RequestCallBack callBack) {
        // theme is added only when non-empty, and pageSize is spelled in camel case here. This
        // POSTs to Urls.mass, the same path that getMachineList reads with GET.
        Map<String, Object> recordMap = new HashMap<>();
        if (!TextUtils.isEmpty(theme)) {
            recordMap.put("ad_mass_theme", theme);
        }
        recordMap.put("page", page);
        recordMap.put("pageSize", pageSize);
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.mass, recordMap, headers, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String errmsg = jsonObject.optString("errmsg");
                        if (succeed) {
                            String values = jsonObject.optString("values");
                            // values is parsed by org.json into a JSONArray and handed to
                            // MassFriendRecordModel.parseModelList. A values text that is not an
                            // array ends in the JSONException branch.
                            JSONArray jsonArray = new JSONArray(values);
                            List<MassFriendRecordModel> recordModels = MassFriendRecordModel.parseModelList(jsonArray);
                            callBack.onGetMassFrindRecordList(isLoadmore, recordModels, "");
                        } else {
                            callBack.onGetMassFrindRecordList(isLoadmore, null, errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onGetMassFrindRecordList(isLoadmore, null, "网络错误，请求失败");

                    }
                } else {
                    callBack.onGetMassFrindRecordList(isLoadmore, null, "网络错误，请求失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onGetMassFrindRecordList(isLoadmore, null, "网络错误，请求失败");
            }

            @Override
            public void onError(Exception e) {
                callBack.onGetMassFrindRecordList(isLoadmore, null, "网络错误，请求失败");
            }
        });
    }


    /**
     * 提交群发客户任务
     */
    public static void submitMassFeindTask(String params, RequestCallBack requestCallBack) {
        // params is a ready-made JSON string and is posted unchanged. Before sending, the URL, the
        // method, the header names and the params are written to the mass-message log. Only keySet
        // is logged, so the token value stays out of the log.
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        LogService.writeLog("url:" + Urls.LOCAL_URL + Urls.submitMassFriendTask, LogEnum.LOG_MASS_MESSAGE);
        LogService.writeLog("requestType: POST,JSON", LogEnum.LOG_MASS_MESSAGE);
        LogService.writeLog("headers:" + headers.keySet(), LogEnum.LOG_MASS_MESSAGE);
        LogService.writeLog("parmas:" + params, LogEnum.LOG_MASS_MESSAGE);
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.submitMassFriendTask, params, headers,
                new BaseCallback() {
                    @Override
                    public void sucess(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean succeed = jsonObject.optBoolean("succeed");
                                String values = jsonObject.optString("values");
                                if (succeed) {
                                    requestCallBack.onSubmitMassFeindTask(true, "");
                                } else {
                                    requestCallBack.onSubmitMassFeindTask(false, values);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                requestCallBack.onSubmitMassFeindTask(false, "网络异常！");
                            }

                        } else {
                            requestCallBack.onSubmitMassFeindTask(false, "网络异常！");
                        }
                    }

                    // An HTTP failure passes the failure text straight to the caller. Errors and
                    // unparsable replies use a fixed message instead.
                    @Override
                    public void failure(String response) {
                        requestCallBack.onSubmitMassFeindTask(false, response);
                    }

                    @Override
                    public void error(Exception e) {
                        requestCallBack.onSubmitMassFeindTask(false, "网络异常！");
                    }
                });
    }


    /**
     * 获取群发朋友圈记录
     */
    public static void getMassCircleRecords(boolean isLoadmore, final String content, final Long startTime, final Long endTime, final Integer state, Integer type, int page, int pageSize, final RequestCallBack requestCallBack) {

        // Absent filters are sent with fixed defaults rather than left out: an empty title, 0 for
        // both times and -1 for the send state and the type. For example, state null and type 2
        // send ad_coshow_send -1 and ad_coshow_sate 2.
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(content)) {
            params.put("ad_coshow_title", content);
        } else {
            params.put("ad_coshow_title", "");
        }
        if (startTime == null) {
            params.put("starttime", 0L);
        } else {
            params.put("starttime", startTime);
        }
        if (endTime == null) {
            params.put("endtime", 0L);
        } else {
            params.put("endtime", endTime);
        }
        if (state == null) {
            params.put("ad_coshow_send", -1);
        } else {
            params.put("ad_coshow_send", state);
        }
        if (type == null) {
            params.put("ad_coshow_sate", -1);
        } else {
            params.put("ad_coshow_sate", type);
        }
        params.put("page", page);
        params.put("pagesize", pageSize);
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.getMassCircleRecords, params, headers, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        final boolean succeed = jsonObject.optBoolean("succeed");
                        final String errmsg = jsonObject.optString("errmsg");
                        if (succeed) {
                            String values = jsonObject.optString("values");
                            final List<MassCircleModel> datas = MassCircleModel.parseModelList(new JSONArray(values));
                            // Every outcome in this method is posted to handler, so the callback
                            // runs on the main looper whatever thread delivered the reply. The
                            // values read here are declared final so the Runnables can capture
                            // them.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    requestCallBack.onGetMassCircleRecords(isLoadmore, datas, "");
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    requestCallBack.onGetMassCircleRecords(isLoadmore, null, errmsg);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // The catch takes any Exception, so JSON errors and anything thrown by
                        // parseModelList both end here.
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestCallBack.onGetMassCircleRecords(isLoadmore, null, "网络错误，请求失败");
                            }
                        });
                    }
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestCallBack.onGetMassCircleRecords(isLoadmore, null, "网络错误，请求失败");
                        }
                    });
                }
            }

            @Override
            public void failure(String response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestCallBack.onGetMassCircleRecords(isLoadmore, null, "网络错误，请求失败");
                    }
                });
            }

            @Override
            public void error(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestCallBack.onGetMassCircleRecords(isLoadmore, null, "网络错误，请求失败");
                    }
                });
            }
        });
    }


    /**
     * 提交群发朋友圈任务
     */
    public static void submitMassCircleTask(String task, RequestCallBack requestCallBack) {
        // Posts the task JSON string unchanged, after logging the URL, the method and the params
        // to the mass-circle log. The token header is not logged.
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        LogService.writeLog("url:" + Urls.LOCAL_URL + Urls.submitMassCircleTask, LogEnum.LOG_MASS_CIRCILE);
        LogService.writeLog("reqestType:POST JSON", LogEnum.LOG_MASS_CIRCILE);
        LogService.writeLog("params:" + task, LogEnum.LOG_MASS_CIRCILE);
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.submitMassCircleTask, task,
                headers, new BaseCallback() {
                    @Override
                    public void sucess(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean succeed = jsonObject.optBoolean("succeed");
                                String values = jsonObject.optString("values");
                                if (succeed) {
                                    requestCallBack.onSubmitMassCircleTask(true, "");
                                } else {
                                    requestCallBack.onSubmitMassCircleTask(false, values);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                requestCallBack.onSubmitMassCircleTask(false, "网络异常！");
                            }
                        } else {
                            requestCallBack.onSubmitMassCircleTask(false, "网络异常！");

                        }
                    }

                    @Override
                    public void failure(String response) {
                        requestCallBack.onSubmitMassCircleTask(false, response);
                    }

                    @Override
                    public void error(Exception e) {
                        requestCallBack.onSubmitMassCircleTask(false, "网络异常！");
                    }
                });
    }


    /**
     * 删除群发朋友圈任务
     */
    public static void deleteMassCircleTask(String taskId, RequestCallBack requestCallBack) {
        // A form POST carrying only the task id. Failure text comes from errmsg here, unlike the
        // submit calls, which read values.
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        Map<String, Object> params = new HashMap<>();
        params.put("ad_coshow_id", taskId);
        HttpUtils.getInstance().postWithForm(Urls.LOCAL_URL + Urls.deleteMassCircleTask, params, headers, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String errmsg = jsonObject.optString("errmsg");
                        if (succeed) {
                            requestCallBack.onDeleteMassCircleTask(true, "");
                        } else {
                            requestCallBack.onDeleteMassCircleTask(false, errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        requestCallBack.onDeleteMassCircleTask(false, "网络异常！");
                    }
                } else {
                    requestCallBack.onDeleteMassCircleTask(false, "网络异常！");
                }
            }

            @Override
            public void onFailure(String msg) {
                requestCallBack.onDeleteMassCircleTask(false, msg);
            }

            @Override
            public void onError(Exception e) {
                requestCallBack.onDeleteMassCircleTask(false, "网络异常！");
            }
        });
    }


    /**
     * 重新发送群发朋友圈任务
     */
    public static void resendMassCircleTask(String taskId, int isChoose, RequestCallBack requestCallBack) {
        // A JSON POST with the task id and isChoose, which is sent as ad_coshow_choose.
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        Map<String, Object> params = new HashMap<>();
        params.put("ad_coshow_id", taskId);
        params.put("ad_coshow_choose", isChoose);
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.resendMassCircleTask, params, headers, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String errmsg = jsonObject.optString("errmsg");
                        if (succeed) {
                            requestCallBack.onResendMassCircleTask(true, "");
                        } else {
                            requestCallBack.onResendMassCircleTask(false, errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        requestCallBack.onResendMassCircleTask(false, "网络异常！");
                    }
                } else {
                    requestCallBack.onResendMassCircleTask(false, "网络异常！");
                }
            }

            @Override
            public void onFailure(String msg) {
                requestCallBack.onResendMassCircleTask(false, msg);
            }

            @Override
            public void onError(Exception e) {
                requestCallBack.onResendMassCircleTask(false, "网络异常！");
            }
        });

    }

    /**
     * 获取朋友圈记录详细列表
     */
    public static void getCircleRecordDetail(String coshowId, RequestCallBack requestCallBack) {
        // The token goes as a query parameter beside the task id; headers are null.
        Map<String, Object> params = new HashMap<>();
        params.put("ad_coshow_id", coshowId);
        params.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().get(Urls.LOCAL_URL + Urls.getCircleRecordDetail, params, null, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String errmsg = jsonObject.optString("errmsg");
                        if (succeed) {
                            String value = jsonObject.optString("values");
                            // values arrives URL-encoded and is decoded as UTF-8 before Gson
                            // parses it. An encoding error lands in the outer catch.
                            String decode = URLDecoder.decode(value, "UTF-8");
                            try {
                                List<RecordDetialModel> detialModels = GsonUtils.gson.fromJson(decode, new TypeToken<List<RecordDetialModel>>() {
                                }.getType());
                                requestCallBack.onGetCircleRecordDetail(detialModels, "");
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                requestCallBack.onGetCircleRecordDetail(null, "网络错误，请求失败");

                            }
                        } else {
                            requestCallBack.onGetCircleRecordDetail(null, errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        requestCallBack.onGetCircleRecordDetail(null, "网络错误，请求失败");
                    }
                } else {
                    requestCallBack.onGetCircleRecordDetail(null, "网络错误，请求失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                requestCallBack.onGetCircleRecordDetail(null, msg);

            }

            @Override
            public void onError(Exception e) {
                requestCallBack.onGetCircleRecordDetail(null, "网络错误，请求失败！");

            }
        });
    }

    /**
     * 获取添加好友机器人
     */
    public static void getAddFriendMachineList(RequestCallBack requestCallBack) {
        // The map is passed in the headers position of get, so the token travels as a header; the
        // query parameters are null.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().get(Urls.LOCAL_URL + Urls.getAddFriendMachineList, null, params, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String errmsg = jsonObject.optString("errmsg");
                        if (succeed) {
                            String value = jsonObject.optString("values");
                            try {
                                List<AddFriendMachineModel> models = GsonUtils.gson.fromJson(value, new TypeToken<List<AddFriendMachineModel>>() {
                                }.getType());
                                if (models != null && !models.isEmpty()) {
                                    requestCallBack.onGetAddFriendMachine(models, "");
                                } else {
                                    requestCallBack.onGetAddFriendMachine(null, "");
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                // A Gson syntax error passes the reply's errmsg, while a false
                                // succeed flag gets the fixed network message.
                                requestCallBack.onGetAddFriendMachine(null, errmsg);
                            }

                        } else {
                            requestCallBack.onGetAddFriendMachine(null, "网络异常！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        requestCallBack.onGetAddFriendMachine(null, "网络异常！");
                    }
                } else {
                    requestCallBack.onGetAddFriendMachine(null, "网络异常！");

                }
            }

            @Override
            public void onFailure(String msg) {
                requestCallBack.onGetAddFriendMachine(null, msg);
            }

            @Override
            public void onError(Exception e) {
                requestCallBack.onGetAddFriendMachine(null, "网络异常！");
            }
        });
    }

    /**
     * 添加好友
     */
    public static void addFriend(String params, RequestCallBack requestCallBack) {
        // params is a prebuilt JSON string. On failure, the reply's values text is shown, or 添加失败！
        // when values is empty.
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.addFriend, params, headers, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        if (succeed) {
                            requestCallBack.onAddFirend(true, "");
                        } else {
                            String values = jsonObject.optString("values");
                            if (TextUtils.isEmpty(values)) {
                                requestCallBack.onAddFirend(false, "添加失败！");
                            } else {
                                requestCallBack.onAddFirend(false, values);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        requestCallBack.onAddFirend(false, "网络异常！");

                    }
                } else {
                    requestCallBack.onAddFirend(false, "网络异常！");

                }
            }

            @Override
            public void onFailure(String msg) {
                requestCallBack.onAddFirend(false, msg);
            }

            @Override
            public void onError(Exception e) {
                requestCallBack.onAddFirend(false, "网络异常！");
            }
        });
    }


    /***
     * 获取加好友记录
     */
    public static void getAddFriendRecord(boolean isLoadMore, String params, RequestCallBack requestCallBack) {
        // params is a prebuilt JSON string. Every failure path reports the same fixed message, and
        // isLoadMore is passed back.
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.getAddFriendRecord, params, headers, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        jsonObject.optString("errmsg");
                        if (succeed) {
                            String values = jsonObject.optString("values");
                            try {
                                List<AddFriendRecordModel> recordModels = GsonUtils.gson.fromJson(values, new TypeToken<List<AddFriendRecordModel>>() {
                                }.getType());
                                requestCallBack.onGetAddFriendRecord(isLoadMore, recordModels, "");
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                requestCallBack.onGetAddFriendRecord(isLoadMore, null, "网络异常！");

                            }
                        } else {
                            requestCallBack.onGetAddFriendRecord(isLoadMore, null, "网络异常！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        requestCallBack.onGetAddFriendRecord(isLoadMore, null, "网络异常！");

                    }
                } else {
                    requestCallBack.onGetAddFriendRecord(isLoadMore, null, "网络异常！");

                }
            }

            @Override
            public void onFailure(String msg) {
                requestCallBack.onGetAddFriendRecord(isLoadMore, null, "网络异常！");

            }

            @Override
            public void onError(Exception e) {
                requestCallBack.onGetAddFriendRecord(isLoadMore, null, "网络异常！");

            }
        });
    }


    /**
     * 登录权限
     */
    public static void loginPermission(String merchant_name, RequestCallBack calBack) {
        // Sent to Urls.loginPermission with no LOCAL_URL prefix and no token; the JSON body holds
        // only the account name. It therefore needs no earlier login.
        Map<String, Object> params = new HashMap<>();
        params.put("merchant_accounts", merchant_name);
        HttpUtils.getInstance().postWithJson(Urls.loginPermission, params, null, new UIRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            calBack.onLoginPermission(true, "");
                        } else {
                            calBack.onLoginPermission(false, values);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        calBack.onLoginPermission(false, "数据解析异常!");
                    }
                } else {
                    calBack.onLoginPermission(false, "网络异常!");

                }
            }

            @Override
            public void onFailure(String msg) {
                calBack.onLoginPermission(false, msg);
            }

            @Override
            public void onError(Exception e) {
                calBack.onLoginPermission(false, "服务器异常!");
            }
        });
    }



    /**
     * Requests a page of the fan list. page, pagesize and ad_wechat_lei are always sent, and label
     * only when wecbotType is non-empty; the token is a header.
     */
    public static void getFansList(int pageIndex, int pageSize, int statuTag, String wecbotType, RequestCallBack callBack) {
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        Map<String, Object> params = new HashMap<>();
        params.put("page", pageIndex);
        params.put("pagesize", pageSize);
        if (!TextUtils.isEmpty(wecbotType)) {
            params.put("label", wecbotType);
        }
        params.put("ad_wechat_lei", statuTag);
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.getFansList, params, headers, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        // org.json's optString turns a JSON null into the text null, hence the
                        // second check. An empty or null values short-circuits to success with an
                        // empty list before succeed is examined, so {succeed:false, values:null}
                        // is reported as success. Otherwise values is parsed, and succeed then
                        // chooses between the list and the values text as the error.
                        if (!TextUtils.isEmpty(values) && !TextUtils.equals(values, "null")) {
                            List<FriendBean> recordBeens = GsonUtils.gson.fromJson(values, new TypeToken<List<FriendBean>>() {
                            }.getType());
                            if (succeed) {
                                callBack.onGetFansReuslt(true, recordBeens, "");
                            } else {
                                callBack.onGetFansReuslt(false, null, values);
                            }
                        } else {
                            callBack.onGetFansReuslt(true, new ArrayList<FriendBean>(), "");
                        }
                    } catch (Exception e) {
                        // Catching Exception here also covers Gson syntax errors, which are
                        // reported as a parse error.
                        e.printStackTrace();
                        callBack.onGetFansReuslt(false, null, "数据解析错误");
                    }
                } else {
                    callBack.onGetFansReuslt(false, null, "网络异常!");
                }
            }

            @Override
            public void failure(String response) {
                callBack.onGetFansReuslt(false, null, response);
            }

            @Override
            public void error(Exception e) {
                callBack.onGetFansReuslt(false, null, "服务器异常！");
            }
        });
    }

    /**
     * 获取待回复列表数
     */
    public static void getFansCount(String content, int lei, RequestCallBack requestCallBack) {
        // label is optional and ad_wechat_lei is always sent. No paging is sent because the reply
        // is a single number in values.
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(content)) {
            params.put("label", content);
        }
        params.put("ad_wechat_lei", lei);
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.getFansCount, params, headers, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            // values must be decimal integer text: 12 yields 12. An empty or
                            // non-numeric values throws NumberFormatException, which the catch
                            // below reports as a parse error with count 0.
                            requestCallBack.onGetFansCount(true, Integer.valueOf(values), "");
                        } else {
                            requestCallBack.onGetFansCount(false, 0, values);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        requestCallBack.onGetFansCount(false, 0, "数据解析错误");
                    }
                } else {
                    requestCallBack.onGetFansCount(false, 0, "网络异常!");
                }

            }

            @Override
            public void failure(String response) {
                requestCallBack.onGetFansCount(false, 0, response);
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onGetFansCount(false, 0, "服务器异常!");
            }
        });
    }


    /**
     * 获取会话列表
     */
    public static void getFansConversationList(boolean isLoadmore, int lei, int lookFanline, int conversationState, int pageIndex, RequestCallBack requestCallBack) {
        // Sends the lookfanline flag, the conversation state as type, the page and ad_wechat_lei;
        // no page size is sent.
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        Map<String, Object> params = new HashMap<>();
        params.put("lookfanline", lookFanline);
        params.put("type", conversationState);
        params.put("page", pageIndex);
        params.put("ad_wechat_lei", lei);
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.getFansConversationList, params, headers, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            List<ConnectionListBean.ConnectionBean> connetBeans = GsonUtils.gson.fromJson(values, new TypeToken<List<ConnectionListBean.ConnectionBean>>() {
                            }.getType());
                            requestCallBack.onGetFansConversationList(isLoadmore, true, connetBeans, "");
                        } else {
                            requestCallBack.onGetFansConversationList(isLoadmore, false, null, values);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestCallBack.onGetFansConversationList(isLoadmore, false, null, "服务器返回数据结构异常！");
                    }
                } else {
                    requestCallBack.onGetFansConversationList(isLoadmore, false, null, "服务器异常！");
                }
            }

            @Override
            public void failure(String response) {
                requestCallBack.onGetFansConversationList(isLoadmore, false, null, response);
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onGetFansConversationList(isLoadmore, false, null, "服务器异常！");
            }
        });
    }


    /**
     * 获取未回复列表
     */
    public static void getNoReplyFansConversationList(boolean isLoadmore, int lei, int iReply, int state, long startDate, long endDate, int page, RequestCallBack requestCallBack) {
        // Sends the reply filter, the state as type, the date range under startDate and enddate,
        // the page and ad_wechat_lei; every key is always present.
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        Map<String, Object> params = new HashMap<>();
        params.put("reply", iReply);
        params.put("type", state);
        params.put("startDate", startDate);
        params.put("enddate", endDate);
        params.put("page", page);
        params.put("ad_wechat_lei", lei);
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.getNoReplyFansConversationList, params, headers, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            List<NoReplyListBean.NoReplyBean> connetBeans = GsonUtils.gson.fromJson(values, new TypeToken<List<NoReplyListBean.NoReplyBean>>() {
                            }.getType());
                            requestCallBack.onGetNoReplyFansConversationList(isLoadmore, true, connetBeans, "");
                        } else {
                            requestCallBack.onGetNoReplyFansConversationList(isLoadmore, false, null, values);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestCallBack.onGetNoReplyFansConversationList(isLoadmore, false, null, "服务器返回数据结构异常！");
                    }
                } else {
                    requestCallBack.onGetNoReplyFansConversationList(isLoadmore, false, null, "服务器异常！");
                }
            }

            @Override
            public void failure(String response) {
                requestCallBack.onGetNoReplyFansConversationList(isLoadmore, false, null, response);
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onGetNoReplyFansConversationList(isLoadmore, false, null, "服务器异常！");
            }
        });
    }


    /**
     * 获取粉丝详情
     */
    public static void getFansDetailInfo(String pkId, RequestCallBack requestCallBack) {
        // Looks a fan up by pkId. Unlike getFriendDetails, it neither caches nor masks names, and
        // it parses the values object straight into FriendInfoBean.
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        Map<String, Object> params = new HashMap<>();
        params.put("pkId", pkId);
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.getFansDetailInfo, params, headers, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            FriendInfoBean fans = GsonUtils.gson.fromJson(values, FriendInfoBean.class);
                            requestCallBack.onGetFansDetailInfo(true, fans, "");
                        } else {
                            requestCallBack.onGetFansDetailInfo(false, null, values);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestCallBack.onGetFansDetailInfo(false, null, "服务器返回数据结构异常！");
                    }
                } else {
                    requestCallBack.onGetFansDetailInfo(false, null, "服务器异常！");
                }
            }

            @Override
            public void failure(String response) {
                requestCallBack.onGetFansDetailInfo(false, null, response);
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onGetFansDetailInfo(false, null, "服务器异常！");
            }
        });
    }

    /**
     * 获取会话记录
     */
    public static void getFansChatRecord(String ad_friend_wenober, int page, int pageSize, final Long startDate, final Long enddate, RequestCallBack requestCallBack) {
        // The friend id is sent as id. startDate and endDate are added only when non-null, so a
        // null leaves that key out of the body.
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        Map<String, Object> params = new HashMap<>();
        params.put("id", ad_friend_wenober);
        params.put("page", page);
        params.put("pagesize", pageSize);
        if (startDate != null) {
            params.put("startDate", startDate);
        }
        if (enddate != null) {
            params.put("endDate", enddate);
        }
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.getFansChatRecord, params, headers, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            List<MsgBean> fans = GsonUtils.gson.fromJson(values, new TypeToken<List<MsgBean>>() {
                            }.getType());
                            requestCallBack.onGetFansChatRecord(true, fans, "");
                        } else {
                            requestCallBack.onGetFansChatRecord(false, null, values);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestCallBack.onGetFansChatRecord(false, null, "服务器返回数据结构异常！");
                    }
                } else {
                    requestCallBack.onGetFansChatRecord(false, null, "服务器异常！");
                }
            }

            @Override
            public void failure(String response) {
                requestCallBack.onGetFansChatRecord(false, null, response);
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onGetFansChatRecord(false, null, "服务器异常！");
            }
        });
    }

    /**
     * 发送粉丝消息
     */
    public static void sendFansMsg(FansBaseMsg baseMsg, RequestCallBack requestCallBack) {
        // A null message, or one that serializes to empty text, returns without any callback, so
        // the caller receives no result in those cases.
        if (baseMsg == null) {
            return;
        }
        String params = "";
        try {
            params = GsonUtils.gson.toJson(baseMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(params)) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        // This endpoint takes the token as X-Token instead of access_token. It is addressed by
        // Urls.fansSendMsg alone, without the LOCAL_URL prefix.
        headers.put("X-Token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().postWithJson(Urls.fansSendMsg, params, headers, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            requestCallBack.onFansSendMsgResult(true, "");
                        } else {
                            requestCallBack.onFansSendMsgResult(false, values);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestCallBack.onFansSendMsgResult(false, "服务器返回数据结构异常！");
                    }
                } else {
                    requestCallBack.onFansSendMsgResult(false, "服务器异常");
                }
            }

            @Override
            public void failure(String response) {
                requestCallBack.onFansSendMsgResult(false, response);
            }

            @Override
            public void error(Exception e) {
                e.printStackTrace();
                requestCallBack.onFansSendMsgResult(false, "服务器异常1！");
            }
        });
    }


    /**
     * 保存发送消息记录
     */
    public static void saveFansSendMsg(FansRecordSaveModel recordSaveModel, RequestCallBack requestCallBack) {
        // The same early returns as sendFansMsg apply. Here the record goes to the LOCAL_URL
        // server with the usual access_token header.
        if (recordSaveModel == null) {
            return;
        }
        String params = null;
        try {
            params = GsonUtils.gson.toJson(recordSaveModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(params)) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().postWithJson(Urls.LOCAL_URL + Urls.savaFansSendMsg, params, headers, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            requestCallBack.onFansRecordSaveResult(true, "");
                        } else {
                            requestCallBack.onFansRecordSaveResult(false, values);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestCallBack.onFansRecordSaveResult(false, "服务器返回数据结构异常！");
                    }
                } else {
                    requestCallBack.onFansRecordSaveResult(false, "服务器异常！");
                }
            }

            @Override
            public void failure(String response) {
                requestCallBack.onFansRecordSaveResult(false, response);
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onFansRecordSaveResult(false, "服务器异常！");
            }
        });
    }


    /**
     * 获取群聊列表
     */
    public static void getGroupChatList(String label, RequestCallBack requestCallBack) {
        // The label clause is built only when label is non-empty; for example, label g1 adds
        // &label=g1. ad_relation_isflock=1 is always appended.
        String labelParam = TextUtils.isEmpty(label) ? "" : "&label=" + label;
        String url = Urls.LOCAL_URL + "GetWeiChart/getstafffan?" +
                "access_token=" + SPUtils.getString("access_token", "")
                + labelParam
                + "&ad_relation_isflock=1";
        HttpUtils.getInstance().get(url, null, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            List<FriendBean> chatList = GsonUtils.gson.fromJson(values, new TypeToken<List<FriendBean>>() {
                            }.getType());
                            List<FriendBean> realChatList = new ArrayList<>();

                            if (chatList != null && !chatList.isEmpty()) {
                                for (FriendBean bean : chatList) {
                                    // When an id contains an em dash —, ad_original_nober is set
                                    // to the text after the first dash: w1—room9 gives room9.
                                    if (!TextUtils.isEmpty(bean.id) && bean.id.contains("—")) {
                                        bean.ad_original_nober = bean.id.substring(bean.id.indexOf("—") + 1);
                                    }
                                    // ad_expand3 holds JSON with a describe field. Gson returns
                                    // null for a null string, so beans without that field keep
                                    // their desc.
                                    FriendBean.Description description = GsonUtils.gson.fromJson(bean.ad_expand3, FriendBean.Description.class);
                                    if (description != null) {
                                        bean.desc = description.describe;
                                    }

                                    // The name and remark are masked unless the user's status
                                    // string contains 114.
                                    if (!LoginSupport.INSTANCE.mineBean.status.contains("114")) {
                                        bean.username = ObjectsUtils.matchPhoneNum(bean.username);
                                        bean.ad_relation_remark = ObjectsUtils.matchPhoneNum(bean.ad_relation_remark);
                                    }

                                    // Only beans that report isChatRoom() and carry an original id
                                    // reach the caller; an original id counts only if it is
                                    // non-empty and not the text null. Other beans are dropped
                                    // after being adjusted in place.
                                    boolean isSingle = TextUtils.isEmpty(bean.ad_original_nober) || bean.ad_original_nober.equals("null");
                                    if (bean.isChatRoom() && !isSingle) {
                                        realChatList.add(bean);
                                    }
                                }
                            }
                            requestCallBack.onGetGroupChatListResult(true, realChatList, "");
                        } else {
                            requestCallBack.onGetGroupChatListResult(false, null, values);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON error passes its exception message as the error text.
                        requestCallBack.onGetGroupChatListResult(false, null, e.getMessage());

                    }
                } else {
                    requestCallBack.onGetGroupChatListResult(false, null, "服务器返回数据异常!");
                }

            }

            @Override
            public void failure(String response) {
                requestCallBack.onGetGroupChatListResult(false, null, response);
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onGetGroupChatListResult(false, null, "服务器异常!");
            }
        });
    }


    /**
     * 获取群发公海
     */
    public static void getHighSeasList(String name, final String openGid, int lei, int page, int pageSize, final RequestCallBack requestCallBack) {
        // The token is a header. label carries openGid, name is optional, and lei, page and
        // pagesize are always sent. The filtering below matches getGroupChatList: the original id
        // is cut at the em dash, desc is filled, names are masked, and only chat rooms with an
        // original id are kept.
        String url = Urls.LOCAL_URL + Urls.getHighSeasList;
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(openGid)) {
            params.put("label", openGid);
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        params.put("ad_wechat_lei", lei);
        params.put("page", page);
        params.put("pagesize", pageSize);

        HttpUtils.getInstance().postWithJson(url, params, headers, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            List<GroupHighSeasModel> chatList = GsonUtils.gson.fromJson(values, new TypeToken<List<GroupHighSeasModel>>() {
                            }.getType());
                            List<GroupHighSeasModel> realChatList = new ArrayList<>();

                            if (chatList != null && !chatList.isEmpty()) {
                                for (GroupHighSeasModel bean : chatList) {
                                    if (!TextUtils.isEmpty(bean.id) && bean.id.contains("—")) {
                                        bean.ad_original_nober = bean.id.substring(bean.id.indexOf("—") + 1);
                                    }
                                    FriendBean.Description description = GsonUtils.gson.fromJson(bean.ad_expand3, FriendBean.Description.class);
                                    if (description != null) {
                                        bean.desc = description.describe;
                                    }

                                    if (!LoginSupport.INSTANCE.mineBean.status.contains("114")) {
                                        bean.username = ObjectsUtils.matchPhoneNum(bean.username);
                                        bean.ad_relation_remark = ObjectsUtils.matchPhoneNum(bean.ad_relation_remark);
                                    }

                                    boolean isSingle = TextUtils.isEmpty(bean.ad_original_nober) || bean.ad_original_nober.equals("null");
                                    if (bean.isChatRoom() && !isSingle) {
                                        realChatList.add(bean);
                                    }
                                }
                            }
                            requestCallBack.onGetHighSeasListResult(true, realChatList, "");
                        } else {
                            requestCallBack.onGetHighSeasListResult(false, null, values);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestCallBack.onGetHighSeasListResult(false, null, e.getMessage());
                    }
                } else {
                    requestCallBack.onGetHighSeasListResult(false, null, "服务器返回数据异常!");
                }


            }

            @Override
            public void failure(String response) {
                requestCallBack.onGetHighSeasListResult(false, null, response);
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onGetHighSeasListResult(false, null, "服务器异常!");
            }
        });


    }


    /**
     * Posts to the same Urls.getHighSeasList endpoint as getHighSeasList, with the same label,
     * name and lei filters but no page or pagesize. It filters the reply the same way and reports
     * through onGetHighSeasListResult.
     */
    public static void getHighSeasCount(String name, final String openGid, int lei, int page, int pageSize, final RequestCallBack requestCallBack) {
        String url = Urls.LOCAL_URL + Urls.getHighSeasList;
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(openGid)) {
            params.put("label", openGid);
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        params.put("ad_wechat_lei", lei);
        HttpUtils.getInstance().postWithJson(url, params, headers, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            List<GroupHighSeasModel> chatList = GsonUtils.gson.fromJson(values, new TypeToken<List<GroupHighSeasModel>>() {
                            }.getType());
                            List<GroupHighSeasModel> realChatList = new ArrayList<>();

                            if (chatList != null && !chatList.isEmpty()) {
                                for (GroupHighSeasModel bean : chatList) {
                                    if (!TextUtils.isEmpty(bean.id) && bean.id.contains("—")) {
                                        bean.ad_original_nober = bean.id.substring(bean.id.indexOf("—") + 1);
                                    }
                                    FriendBean.Description description = GsonUtils.gson.fromJson(bean.ad_expand3, FriendBean.Description.class);
                                    if (description != null) {
                                        bean.desc = description.describe;
                                    }

                                    if (!LoginSupport.INSTANCE.mineBean.status.contains("114")) {
                                        bean.username = ObjectsUtils.matchPhoneNum(bean.username);
                                        bean.ad_relation_remark = ObjectsUtils.matchPhoneNum(bean.ad_relation_remark);
                                    }


                                    boolean isSingle = TextUtils.isEmpty(bean.ad_original_nober) || bean.ad_original_nober.equals("null");
                                    if (bean.isChatRoom() && !isSingle) {
                                        realChatList.add(bean);
                                    }
                                }
                            }
                            requestCallBack.onGetHighSeasListResult(true, realChatList, "");
                        } else {
                            requestCallBack.onGetHighSeasListResult(false, null, values);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestCallBack.onGetHighSeasListResult(false, null, e.getMessage());
                    }
                } else {
                    requestCallBack.onGetHighSeasListResult(false, null, "服务器返回数据异常!");
                }


            }

            @Override
            public void failure(String response) {
                requestCallBack.onGetHighSeasListResult(false, null, response);
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onGetHighSeasListResult(false, null, "服务器异常!");
            }
        });


    }


    /**
     * 获取重复客户列表
     */
    public static void getRepeatFriendList(String wenober, int lei, final RequestCallBack requestCallBack) {
        // A GET with the friend id and with lei under ad_relation_expand4; the token is a header.
        String url = Urls.LOCAL_URL + Urls.getRepeatFriendList;
        Map<String, Object> params = new HashMap<>();
        params.put("ad_friend_wenober", wenober);
        params.put("ad_relation_expand4", lei);
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().get(url, params, headers, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            List<FriendBean> chatList = GsonUtils.gson.fromJson(values, new TypeToken<List<FriendBean>>() {
                            }.getType());
                            List<FriendBean> realChatList = new ArrayList<>();

                            if (chatList != null && !chatList.isEmpty()) {
                                // Each bean is adjusted in place: its original id is set, desc is
                                // filled and names are masked. The full parsed chatList is then
                                // passed to the caller, with the raw values text as msg.
                                for (FriendBean bean : chatList) {
                                    if (!TextUtils.isEmpty(bean.id) && bean.id.contains("—")) {
                                        bean.ad_original_nober = bean.id.substring(bean.id.indexOf("—") + 1);
                                    }
                                    FriendBean.Description description = GsonUtils.gson.fromJson(bean.ad_expand3, FriendBean.Description.class);
                                    if (description != null) {
                                        bean.desc = description.describe;
                                    }

                                    if (!LoginSupport.INSTANCE.mineBean.status.contains("114")) {
                                        bean.username = ObjectsUtils.matchPhoneNum(bean.username);
                                        bean.ad_relation_remark = ObjectsUtils.matchPhoneNum(bean.ad_relation_remark);
                                    }


                                    boolean isSingle = TextUtils.isEmpty(bean.ad_original_nober) || bean.ad_original_nober.equals("null");
                                    if (bean.isChatRoom() && !isSingle) {
                                        realChatList.add(bean);
                                    }
                                }
                            }
                            requestCallBack.onGetRepeatFriendList(true, chatList, values);
                        } else {
                            requestCallBack.onGetRepeatFriendList(false, null, values);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestCallBack.onGetRepeatFriendList(false, null, "服务器返回数据解析异常!");
                    }
                } else {
                    requestCallBack.onGetRepeatFriendList(false, null, "服务器返回数据异常!");
                }

            }

            @Override
            public void failure(String response) {
                requestCallBack.onGetRepeatFriendList(false, null, response);
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onGetRepeatFriendList(false, null, "服务器异常!");
            }
        });
    }

    /**
     * 更换归属关系
     */
    public static void updateAffiliation(String ad_wechat_id, String ad_relation_original_nober, int lei, RequestCallBack requestCallBack) {
        // Everything goes in the query string: the wechat id, the staff code saved at login as
        // mineStaffCode, the friend's original id, lei and the token. The POST body is empty and
        // no headers are set. getDepartmentList reads the same chatbanding path with GET.
        String url = Urls.LOCAL_URL + "chatbanding?ad_wechat_id=" + ad_wechat_id + "&ad_staff_code=" + SPUtils.getString("mineStaffCode", "")
                + "&friend=" + ad_relation_original_nober + "&ad_wechat_lei=" + lei +
                "&access_token=" + SPUtils.getString("access_token", "");

        HttpUtils.getInstance().postWithJson(url, "", null, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            requestCallBack.onUpdateAffiliationReuslt(true, "");
                        } else {
                            requestCallBack.onUpdateAffiliationReuslt(false, values);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestCallBack.onUpdateAffiliationReuslt(false, "数据解析异常!");
                    }
                } else {
                    requestCallBack.onUpdateAffiliationReuslt(false, "服务器异常!");
                }

            }

            @Override
            public void failure(String response) {
                requestCallBack.onUpdateAffiliationReuslt(false, response);

            }

            @Override
            public void error(Exception e) {
                requestCallBack.onUpdateAffiliationReuslt(false, "服务器异常!");
            }
        });
    }

    /**
     * 获取知识库分类
     */
    public static void getKnowledgeCategoryList(long type, RequestCallBack requestCallBack) {
        // type is sent as ad_categories_id, together with the token, as query parameters.
        String url = Urls.LOCAL_URL + Urls.getKnowledgeCategoryList;
        Map<String, Object> params = new HashMap<>();
        params.put("ad_categories_id", type);
        params.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().get(url, params, null, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            List<KnowledgeCategoryModel> categoryModels = GsonUtils.gson.fromJson(values, new TypeToken<List<KnowledgeCategoryModel>>() {
                            }.getType());
                            requestCallBack.onGetKnowledgeCategoryListResult(true, categoryModels, values);
                        } else {
                            requestCallBack.onGetKnowledgeCategoryListResult(false, null, values);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestCallBack.onGetKnowledgeCategoryListResult(false, null, "数据解析异常!");
                    }
                } else {
                    requestCallBack.onGetKnowledgeCategoryListResult(false, null, "服务器异常!");
                }
            }

            @Override
            public void failure(String response) {
                requestCallBack.onGetKnowledgeCategoryListResult(false, null, response);
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onGetKnowledgeCategoryListResult(false, null, "服务器异常!");
            }
        });
    }

    /**
     * Gson target for the JSON held in ad_expand3, parsed by getFriendDetails. Only describe is
     * mapped; other keys in that JSON are ignored.
     */
    private class Description {
        public String describe;
    }

    /**
     * 获取知识库子项
     */
    public static void getKnowledgeChildList(long ad_categories_id, RequestCallBack requestCallBack) {
        // Same request shape as getKnowledgeCategoryList, but for one category's children. msg
        // carries values on success too.
        String url = Urls.LOCAL_URL + Urls.getKnowledgeChildList;
        Map<String, Object> params = new HashMap<>();
        params.put("ad_categories_id", ad_categories_id);
        params.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().get(url, params, null, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            List<KnowledgeChildModel> childModels = GsonUtils.gson.fromJson(values, new TypeToken<List<KnowledgeChildModel>>() {
                            }.getType());
                            requestCallBack.onGetKnowledgeChildListResult(true, childModels, values);
                        } else {
                            requestCallBack.onGetKnowledgeChildListResult(false, null, values);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestCallBack.onGetKnowledgeChildListResult(false, null, "数据解析异常!");
                    }
                } else {
                    requestCallBack.onGetKnowledgeChildListResult(false, null, "服务器异常!");
                }
            }

            @Override
            public void failure(String response) {
                requestCallBack.onGetKnowledgeChildListResult(false, null, response);
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onGetKnowledgeChildListResult(false, null, "服务器异常!");

            }
        });
    }


    /**
     * 获取知识库收藏子项
     */
    public static void getCollectionKnowledgeChildList(long type, RequestCallBack requestCallBack) {
        // Sends type as a query parameter with the token as a header, and reuses
        // onGetKnowledgeChildListResult. A caller cannot tell this result from
        // getKnowledgeChildList by the hook alone.
        String url = Urls.LOCAL_URL + Urls.getKnowledgeCollectionList;
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().get(url, params, headers, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            List<KnowledgeChildModel> childModels = GsonUtils.gson.fromJson(values, new TypeToken<List<KnowledgeChildModel>>() {
                            }.getType());
                            requestCallBack.onGetKnowledgeChildListResult(true, childModels, values);
                        } else {
                            requestCallBack.onGetKnowledgeChildListResult(false, null, values);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestCallBack.onGetKnowledgeChildListResult(false, null, "数据解析异常!");
                    }
                } else {
                    requestCallBack.onGetKnowledgeChildListResult(false, null, "服务器异常!");
                }
            }

            @Override
            public void failure(String response) {
                requestCallBack.onGetKnowledgeChildListResult(false, null, response);
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onGetKnowledgeChildListResult(false, null, "服务器异常!");

            }
        });
    }

    /**
     * 删除取消收藏子项
     */
    public static void deleteCollectionKnowledgeChildList(long ad_knowledge_id, RequestCallBack requestCallBack) {
        // The id goes in the query string and the JSON body is empty. values is passed to the
        // caller whether or not succeed is true.
        String url = Urls.LOCAL_URL + Urls.deleteKnowledgeCollectCategroy + "?ad_knowledge_id=" + ad_knowledge_id;
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().postWithJson(url, "", headers, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            requestCallBack.onDeleteKnowledgeCollectionCategoryResult(true, values);
                        } else {
                            requestCallBack.onDeleteKnowledgeCollectionCategoryResult(false, values);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestCallBack.onDeleteKnowledgeCollectionCategoryResult(false, "数据解析异常!");
                    }
                } else {
                    requestCallBack.onDeleteKnowledgeCollectionCategoryResult(false, "服务器异常!");
                }
            }

            @Override
            public void failure(String response) {
                requestCallBack.onDeleteKnowledgeCollectionCategoryResult(false, response);
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onDeleteKnowledgeCollectionCategoryResult(false, "服务器异常!");

            }
        });
    }

    /**
     * 客户获取资料
     */
    public static void updateCustomerResource(String weChat, int from, long ad_client_id, String uploadurl, int operatetype, String title, String filesuffix, RequestCallBack requestCallBack) {
        // All seven arguments go in the JSON body under their own names, with the token as a
        // header.
        String url = Urls.LOCAL_URL + Urls.updateCustomerResource;
        Map<String, Object> params = new HashMap<>();
        params.put("weChat", weChat);
        params.put("from", from);
        params.put("ad_client_id", ad_client_id);
        params.put("uploadurl", uploadurl);
        params.put("operatetype", operatetype);
        params.put("title", title);
        params.put("filesuffix", filesuffix);
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().postWithJson(url, params, headers, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            requestCallBack.onUpdateCustomerResourceResult(true, "");
                        } else {
                            requestCallBack.onUpdateCustomerResourceResult(false, values);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestCallBack.onUpdateCustomerResourceResult(false, "服务器数据解析异常!");
                    }
                } else {
                    requestCallBack.onUpdateCustomerResourceResult(false, "服务器数据异常!");
                }
            }

            @Override
            public void failure(String response) {
                requestCallBack.onUpdateCustomerResourceResult(false, response);
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onUpdateCustomerResourceResult(false, "服务器异常!");

            }
        });
    }

    /**
     * 获取部门组织数据
     */
    public static void getDepartmentList(RequestCallBack requestCallBack) {
        // A GET on chatbanding with the token in the query string. When succeed is false, the
        // message is empty.
        String url = Urls.LOCAL_URL + "chatbanding?access_token=" + SPUtils.getString("access_token", "");
        HttpUtils.getInstance().get(url, null, null, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            List<DepartmentModel> departmentModels = GsonUtils.gson.fromJson(values, new TypeToken<List<DepartmentModel>>() {
                            }.getType());
                            requestCallBack.onGetDepartmentListResult(true, departmentModels, "");
                        } else {
                            requestCallBack.onGetDepartmentListResult(false, null, "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestCallBack.onGetDepartmentListResult(false, null, "服务器数据解析异常!");
                    }
                } else {
                    requestCallBack.onGetDepartmentListResult(false, null, "服务器数据异常!");
                }
            }

            @Override
            public void failure(String response) {
                requestCallBack.onGetDepartmentListResult(false, null, response);
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onGetDepartmentListResult(false, null, "服务器数据异常!");

            }
        });
    }

    /**
     * 获取工作包信息
     */
    public static void getPacketList(long departmentId, RequestCallBack requestCallBack) {
        // The department id is a path segment: id 42 requests chatbanding/42, with the token as
        // the only query parameter.
        String url = Urls.LOCAL_URL + "chatbanding/" + departmentId + "?access_token=" + SPUtils.getString("access_token", "");
        HttpUtils.getInstance().get(url, null, null, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            List<PacketModel> packetModels = GsonUtils.gson.fromJson(values, new TypeToken<List<PacketModel>>() {
                            }.getType());
                            requestCallBack.onGetPacketListResult(true, packetModels, "");
                        } else {
                            requestCallBack.onGetPacketListResult(false, null, "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestCallBack.onGetPacketListResult(false, null, "服务器数据解析异常!");
                    }
                } else {
                    requestCallBack.onGetPacketListResult(false, null, "服务器数据异常!");
                }
            }

            @Override
            public void failure(String response) {
                requestCallBack.onGetPacketListResult(false, null, response);
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onGetPacketListResult(false, null, "服务器数据异常!");

            }
        });
    }

    /**
     * 获取客户资料类型
     */
    public static void getCustomerResourceCategories(RequestCallBack requestCallBack) {
        // A GET with the token as a header. When succeed is false, the message is empty.
        String url = Urls.LOCAL_URL + Urls.customerResourceTypeList;
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", SPUtils.getString("access_token", ""));
        HttpUtils.getInstance().get(url, null, headers, new BaseCallback() {
            @Override
            public void sucess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean succeed = jsonObject.optBoolean("succeed");
                        String values = jsonObject.optString("values");
                        if (succeed) {
                            List<CustomerInfoCategoryModel> categoryModels = GsonUtils.gson.fromJson(values, new TypeToken<List<CustomerInfoCategoryModel>>() {
                            }.getType());
                            requestCallBack.onGetCustomerResourceTypesResult(true, categoryModels, "");
                        } else {
                            requestCallBack.onGetCustomerResourceTypesResult(false, null, "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestCallBack.onGetCustomerResourceTypesResult(false, null, "服务器数据解析异常!");
                    }
                } else {
                    requestCallBack.onGetCustomerResourceTypesResult(false, null, "服务器数据异常!");
                }
            }

            @Override
            public void failure(String response) {
                requestCallBack.onGetCustomerResourceTypesResult(false, null, response);
            }

            @Override
            public void error(Exception e) {
                requestCallBack.onGetCustomerResourceTypesResult(false, null, "服务器数据异常!");

            }
        });
    }
}
