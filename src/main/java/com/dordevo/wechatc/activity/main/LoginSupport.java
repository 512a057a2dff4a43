/*
 * A singleton enum that runs the login sequence for callers and reports through LoginCallback. It
 * also holds the logged-in user's MineBean and a login flag, and tears the session down on logout.
 * hasLoginPermission starts a chain: a permission check, an isLocal request that sets
 * Urls.LOCAL_URL, ApiManager.login, and then getUserInfo. getUserInfo fills mineBean and its
 * permissions before calling loginSuccess; failures report a message through loginFailure. logout
 * clears stored credentials and stops services before returning to LoginActivity.
 */
package com.dordevo.wechatc.activity.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dordevo.wechatc.App;
import com.dordevo.wechatc.bean.IsLocalBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.MineBean;
import com.dordevo.wechatc.bean.MineBeans;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.service.AuthorizationNoticeService;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.service.MPushService;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.notification.NotificationUtils;
import com.dordevo.wechatc.views.home.HomeActivity;
import com.dordevo.wechatc.views.home.login.LoginActivity;

import io.rong.imlib.RongIMClient;
import io.rong.push.PushService;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录相关
 */

public enum LoginSupport {
    /**
     * The single enum constant gives one shared instance, so mineBean and isLogin are shared
     * across the app.
     */
    INSTANCE;

    /**
     * 登陆的回调
     */
    public interface LoginCallback {
        /**
         * 成功的回调
         */
        void loginSuccess();

        /**
         * 失败的回调
         *
         * @param errorMsg 错误信息
         */
        void loginFailure(String errorMsg);
    }

    /**
     * 0.拿到MineBean
     */
    public MineBean mineBean;
    /**
     * Within this class only logout writes this flag, setting it to false.
     */
    public boolean isLogin;

    /**
     * 1.权限判断
     *
     * @param account  账号
     * @param password 密码
     */
    public void hasLoginPermission(final String account, final String password, final LoginCallback callback) {
        ApiManager.loginPermission(account, new ApiManager.RequestCallBack() {

            @Override
            public void onLoginPermission(boolean hasPermission, String message) {
                if (hasPermission) {
                    login(account, password, callback);
                } else {
                    // An empty server message is replaced with a default "no login permission"
                    // text.
                    if (message.isEmpty()) message = "当前账号无登录权限,请联系技术";
                    callback.loginFailure(message);
                }
            }
        });
    }

    /**
     * 2.切换到内网
     *
     * @param account  账号
     * @param password 密码
     */
    private void login(final String account, final String password, final LoginCallback callback) {
        Request request = new Request.Builder()
                .url(Urls.isLocal + "?merchant_accounts=" + account)
                .get()
                .build();
        // Step 2 runs before the real login because it sets Urls.LOCAL_URL, which getUserInfo uses
        // to build its request.
        NetUtils.client.newCall(request).enqueue(new MCallBack() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                callback.loginFailure("服务器异常!");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == 200) {
                    String result = response.body().string();
                    try {
                        IsLocalBean currentInfo = GsonUtils.gson.fromJson(result, IsLocalBean.class);
                        if (currentInfo.getSucceed()) {
                            // 0 继续使用，需要更新本地授权截止日期  1 授权过期  2 未激活
                            int clientstate = currentInfo.getValues().getClientstate();
                            switch (clientstate) {
                                case 0:
                                    SPUtils.putString("authorization_overdue_date",
                                            "authorization_overdue_date", GsonUtils.gson.toJson(currentInfo));
                                    if (currentInfo.getValues().getAd_is_local() == 1)
                                        Urls.LOCAL_URL = "http://" + currentInfo.getValues().getAd_local_url() + "/api/";
                                    else
                                        Urls.LOCAL_URL = Urls.ROOT_URL;
                                    login2(account, password, callback);
                                    break;
                                case 1:
                                    // Expired (1) and not activated (2) end the chain with a
                                    // user-facing message instead of logging in.
                                    callback.loginFailure("该商户授权已过期,请联系业务续费！");
                                    break;
                                case 2:
                                    callback.loginFailure("该商户尚未激活,请激活后再进行操作！");
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        callback.loginFailure("数据解析异常!");
                    }
                } else {
                    callback.loginFailure("服务器异常!");
                }
            }
        });
    }

    /**
     * 3.登录余下流程
     * 登录成功后获取用户信息
     *
     * @param account  账号
     * @param password 密码
     * @param callback 回调
     */
    private void login2(final String account, final String password, final LoginCallback callback) {
        ApiManager.login(account, password, new ApiManager.RequestCallBack() {
            @Override
            public void onSucess() {
                // A successful login does not report success yet; success waits until the user
                // info has been loaded.
                getUserInfo(callback);
            }

            @Override
            public void onFailure(String errorMsg) {
                callback.loginFailure(errorMsg);
            }

            @Override
            public void onError(Exception e) {
                callback.loginFailure("服务器异常!");
            }
        });
    }

    /**
     * 4.获取用户信息
     * 可以在登陆成功时获取到用户信息
     *
     * @param callback 回调
     */
    public void getUserInfo(final LoginCallback callback) {
        // This reads the token stored in preferences (logout removes it) and builds the URL from
        // whatever LOCAL_URL currently holds, so calling this alone uses the last server choice.
        String access_token = SPUtils.getString("access_token", "");
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + "GetWeiChart/Myinfo_info/?access_token=" + access_token)
                .get()
                .build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                callback.loginFailure("服务器异常!");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == 200) {
                    String receive = response.body().string();
                    try {
                        MineBeans mineBeans = GsonUtils.gson.fromJson(receive, MineBeans.class);
                        // When ad_exttype holds JSON object text, its pctype and mobiletype
                        // strings are parsed into pcMode and appMode. A non-numeric value throws
                        // NumberFormatException, which the catch below reports as a data parse
                        // error. This runs before the succeed check.
                        if (!TextUtils.isEmpty(mineBeans.values.data.mine.ad_exttype)
                                && mineBeans.values.data.mine.ad_exttype.startsWith("{")) {
                            MineBean.ExtBean extBean = GsonUtils.gson.fromJson(mineBeans.values.data.mine.ad_exttype, MineBean.ExtBean.class);
                            mineBeans.values.data.mine.pcMode = Integer.parseInt(extBean.pctype);
                            mineBeans.values.data.mine.appMode = Integer.parseInt(extBean.mobiletype);
                        }

                        if (mineBeans.succeed) {
                            // The permissions list is rebuilt from the role array in the status
                            // JSON. Example: a status of {"role":["a","b"]} leaves permissions as
                            // [a, b]; no role array leaves it empty.
                            mineBean = mineBeans.values.data.mine;
                            mineBean.permissions.clear(); //清空mineBean的角色集合
                            if (mineBean != null && !TextUtils.isEmpty(mineBean.status)) {
                                JSONObject jObject = new JSONObject(mineBean.status);
                                JSONArray jsonArray = jObject.optJSONArray("role");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        mineBean.permissions.add(jsonArray.optString(i));
                                    }
                                }
                            }
                            // This is called only after mineBean is set, so callers can read it
                            // inside loginSuccess.
                            callback.loginSuccess();
                        } else {
                            JSONObject jsonObject = new JSONObject(receive);
                            // On failure the server's values field is passed on as the message;
                            // optString gives an empty string if it is absent.
                            String values = jsonObject.optString("values");
                            callback.loginFailure(values);
                        }
                    } catch (Exception e) {
                        callback.loginFailure("数据解析异常!");
                    }
                } else {
                    callback.loginFailure("服务器异常!");
                }
            }
        });
    }

    /**
     * 1. 退出会话
     * 2. 停止推送
     * 3. 停止DatasService
     * 4. 退出到登录界面
     */
    public void logout(Context context,String reason) {
        // The session is marked ended and the stored token, ids and saved password fields are
        // removed. Then the chat connection, notifications, push services, DatasSupport and the
        // authorization notice service are shut down, before any screen change.
        isLogin = false;
        SPUtils.putInt("mainWhichLayout", 0);
        SPUtils.remove("access_token");
        SPUtils.remove("expires_in");
        SPUtils.remove("merchantid");
        SPUtils.remove("mineStaffCode");
        SPUtils.remove("ad_staff_weight");
        SPUtils.remove("account");
        SPUtils.remove("cipher");
        RongIMClient.getInstance().logout();
        // 清除会话消息通知
        NotificationUtils.getInstance().clearNotification();
        // 停止推送服务
        Intent pushIntent = new Intent(context, PushService.class);
        context.stopService(pushIntent);
        context.stopService(new Intent(context, MPushService.class));
        // 关闭DatasService
        DatasSupport.getInstance().logout();
        // 关闭授权截至提醒统计
        Intent intent = new Intent(context, AuthorizationNoticeService.class);
        context.stopService(intent);

        // 关闭登录界面之上的所有Activity
        Intent loginIntent = new Intent(context, LoginActivity.class);
        // CLEAR_TOP finishes the activities above an existing LoginActivity in the task instead of
        // stacking a new one; the reason is attached only if it is non-empty.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(!TextUtils.isEmpty(reason))
        loginIntent.putExtra("logoutReason",reason);
        context.startActivity(loginIntent);
        // The broadcast lets registered receivers react to the logout.
        context.sendBroadcast(new Intent("action.logout"));
    }

    /**
     * 上传历史记录并清空
     */
    public void logoutPostData() {
        DatasSupport.getInstance().postHistoryList();
        DatasSupport.getInstance().clearHistory();
    }

    // login success and go to home activity
    public void loginSuccessInit(Context context) {
        // The activity is started from the application instance, which needs
        // FLAG_ACTIVITY_NEW_TASK; the context argument only builds the intent.
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(intent);
    }

    public void loginSuccessInit(Context context, Intent extra) {
        Intent intent = new Intent(context, HomeActivity.class);
        // This variant copies the given intent's extras into HomeActivity's intent and starts it
        // from the passed context.
        intent.putExtras(extra.getExtras());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
