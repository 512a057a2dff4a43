/*
 * Shows either a login page or a main page inside one activity, and passes lifecycle, click, back
 * and result events to whichever page object is current. The choice rests on two saved
 * preferences: a nonzero mainWhichLayout together with a non-empty access_token selects the main
 * page. On that path the activity logs in again in the background. It first asks the root server
 * whether the merchant uses a local server and sets the base URL. It then posts the saved account
 * and decrypted password and stores the returned token and staff data. Each failure on that chain
 * calls logout, which clears the session and restarts the activity.
 */
package com.dordevo.wechatc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.main.LoginPage;
import com.dordevo.wechatc.activity.main.MainBase;
import com.dordevo.wechatc.activity.main.MainPage;
import com.dordevo.wechatc.bean.IsLocalBean;
import com.dordevo.wechatc.bean.LoginParameterBean;
import com.dordevo.wechatc.bean.LoginParameterValuesBean;
import com.dordevo.wechatc.bean.LoginResponseBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.service.DataService;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.Utils;
import com.google.gson.Gson;
import com.tencent.bugly.Bugly;

import io.rong.imlib.RongIMClient;
import io.rong.push.PushService;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Opened in onCreate and read by the page choice, login and the lifecycle code; holds the
     * session keys that decide which page is shown.
     */
    public SharedPreferences sp;
    /**
     * Current page; every lifecycle and input callback below is delegated to it, and onCreate
     * assigns it before anything else.
     */
    private MainBase page;
    /**
     * Storage and phone-state permissions; checkPermission encodes which of them it asked for in
     * the request code that onRequestPermissionsResult switches on.
     */
    public String PERMISSION1 = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public String PERMISSION2 = android.Manifest.permission.READ_PHONE_STATE;

    @Override
    protected void onCreate(Bundle outState) {
        super.onCreate(outState);
        sp = getSharedPreferences(getResources().getString(R.string.sharedPreferences), MODE_PRIVATE);
        // Publishes this activity's task id through a static field of Utils.
        Utils.TaskId = getTaskId();
        // The page object is only constructed here; its onCreate and init run after setContentView
        // below.
        if (sp.getInt("mainWhichLayout", 0) != 0
                && !TextUtils.isEmpty(sp.getString("access_token", ""))) {
            page = new MainPage(this);
        } else {
            page = new LoginPage(this);
        }
        setContentView(R.layout.activity_main_default);

        // The permission request is asynchronous, so the page setup below does not wait for the
        // user's answer.
        checkPermission();

        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // Same saved-session test as above, repeated so that only a restored session starts the
        // background login through isLocal; the login page triggers no network call.
        if (sp.getInt("mainWhichLayout", 0) != 0
                && !TextUtils.isEmpty(sp.getString("access_token", ""))) {
            page.onCreate();
            page.init();
            isLocal();
        } else {
            page.onCreate();
            page.init();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The old page is torn down before it is replaced. The choice is read from preferences
        // again, so after logout has written mainWhichLayout 0 a LoginPage is built.
        page.onDestroy();
        if (sp.getInt("mainWhichLayout", 0) != 0
                && !TextUtils.isEmpty(sp.getString("access_token", ""))) {
            page = new MainPage(this);
        } else {
            page = new LoginPage(this);
        }
        page.onCreate();
        page.init();
    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        // Request code 0 means both permissions were asked, 1 only storage, 2 only phone state;
        // when neither is missing no request is made.
        if (isLacksOfPermission(PERMISSION1)) {
            if (isLacksOfPermission(PERMISSION2)) {
                ActivityCompat.requestPermissions(this, new String[]{PERMISSION1, PERMISSION2}, 0);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{PERMISSION1}, 1);
            }
        } else {
            if (isLacksOfPermission(PERMISSION2)) {
                ActivityCompat.requestPermissions(this, new String[]{PERMISSION2}, 2);
            }
        }
    }

    private void isLocal() {
        Request request = new Request.Builder()
                .url(Utils.ROOT_URL + "LoginY3?merchant_accounts=" + sp.getString("account", ""))
                .get()
                .build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                MainActivity.this.logout();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // A non-200 code, a parse exception or succeed false all fall through to logout
                // below; only the success path returns early.
                if (response.code() == 200) {
                    // The body can be read only once, so it is kept as a string for parsing.
                    String responseStr = response.body().string();
                    try {
                        IsLocalBean isLocal = Utils.gson.fromJson(responseStr, IsLocalBean.class);
                        if (isLocal.getSucceed()) {
                            if (isLocal.getValues().getAd_is_local() == 1) {
                                Utils.LOCAL_URL = "http://" + isLocal.getValues().getAd_local_url() + "/api/";
                            } else {
                                Utils.LOCAL_URL = Utils.ROOT_URL;
                            }
                            MainActivity.this.login();
                            return;
                        }
                    } catch (Exception e) {
                    }
                }
                MainActivity.this.logout();
            }
        });
    }

    /**
     * Posts the saved account, the password decrypted from the stored cipher and type 1 as JSON to
     * LOCAL_URL.
     */
    private void login() {
        Gson gson = new Gson();
        LoginParameterBean parameter = new LoginParameterBean();
        parameter.merchant_accounts = sp.getString("account", "");
        parameter.merchant_password = Utils.decryptMode(sp.getString("cipher", ""));
        parameter.type = 1;
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(parameter));
        Request request = new Request.Builder()
                .url(Utils.LOCAL_URL + "LoginY3?format=json")
                .post(body)
                .build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                MainActivity.this.logout();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (response.code() == 200) {
                    String responseStr = response.body().string();
                    Gson gson = new Gson();
                    LoginResponseBean loginResponse;
                    try {
                        // A malformed body logs out here instead of reaching the succeed check.
                        loginResponse = gson.fromJson(responseStr, LoginResponseBean.class);
                    } catch (Exception e) {
                        MainActivity.this.logout();
                        return;
                    }
                    if (loginResponse.succeed) {
                        // The same body is parsed a second time into the values bean that carries
                        // the token and staff fields.
                        LoginParameterValuesBean loginValues = gson.fromJson(responseStr, LoginParameterValuesBean.class);
                        SharedPreferences.Editor editor = MainActivity.this.sp.edit();
                        editor.putInt("mainWhichLayout", 1);
                        editor.putString("access_token", loginValues.values.access_token);
                        // The token is also copied into a static field of NetWorkRequestUtils.
                        NetWorkRequestUtils.access_token = loginValues.values.access_token;
                        editor.putLong("expires_in", loginValues.values.expires_in);
                        editor.putString("merchantid", loginValues.values.merchantid);
                        editor.putString("mineStaffCode", loginValues.values.ad_staff_code);
                        editor.putInt("ad_staff_weight", loginValues.values.ad_staff_weight);
                        // Stores the time this token was saved, in milliseconds since the epoch,
                        // next to expires_in.
                        editor.putLong("loginTime", System.currentTimeMillis());
                        editor.apply();
                        ((MainPage) MainActivity.this.page).loginSucceed();
                        return;
                    }
                }
                MainActivity.this.logout();
            }
        });
    }

    /**
     * Clears every session key, including the saved account and cipher, and sets mainWhichLayout
     * to 0 so the next page choice yields the login page. Then it restarts this activity in a
     * cleared task and opens LogoutActivity with a reason saying the server connection failed.
     * Finally it disconnects the IM client and stops the push and data services.
     */
    private void logout() {
        // Opens the preferences by the same name that sp uses, so the removals apply to the same
        // file.
        SharedPreferences.Editor editor = getSharedPreferences(getResources().getString(R.string.sharedPreferences), MODE_PRIVATE).edit();
        editor.putInt("mainWhichLayout", 0);
        editor.remove("access_token");
        editor.remove("expires_in");
        editor.remove("merchantid");
        editor.remove("mineStaffCode");
        editor.remove("ad_staff_weight");
        editor.remove("account");
        editor.remove("cipher");
        editor.apply();
        Intent intent = new Intent(this, com.dordevo.wechatc.activity.MainActivity.class);
        // NEW_TASK with CLEAR_TASK finishes the activities already in the task, so a fresh
        // MainActivity rebuilds its page from the cleared preferences.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        Intent i1 = new Intent(this, com.dordevo.wechatc.activity.LogoutActivity.class);
        i1.putExtra("logoutReason", "连接服务器失败，请重新登录");
        i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i1);
        RongIMClient.getInstance().disconnect();
        stopService(new Intent(this, PushService.class));
        stopService(new Intent(this, DataService.class));
    }

    private void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        page.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        page.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        page.onDestroy();
    }

    /**
     * 判断是否缺少权限
     */
    private boolean isLacksOfPermission(String permission) {
        // Before Android M, permissions are granted at install time, so this returns false there
        // and no runtime request is made.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result arrays are empty when the request is interrupted. That case maps to -1, which
        // matches no case, so the indexing below never sees an empty array.
        switch (grantResults.length == 0 ? -1 : requestCode) {
            case 0:
                // For code 0, index 0 is storage and index 1 is phone state, in the order
                // checkPermission passed them.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "权限已获取", Toast.LENGTH_SHORT).show();
                } else {
                    // A denial is announced only when no rationale should be shown, which after a
                    // denial means the user chose not to be asked again.
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSION1)) {
                        Toast.makeText(this, "读写SD卡权限已被禁止", Toast.LENGTH_SHORT).show();
                    }
                    if (grantResults[1] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSION2)) {
                        Toast.makeText(this, "读取设备信息权限已被禁止", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "读写SD卡权限已获取", Toast.LENGTH_SHORT).show();
                } else {
                    // Same rule as in case 0, applied to the storage permission alone.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSION1)) {
                        Toast.makeText(this, "读写SD卡权限已被禁止", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "读取设备信息权限已获取", Toast.LENGTH_SHORT).show();
                } else {
                    // Same rule as in case 0, applied to the phone-state permission alone.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSION2)) {
                        Toast.makeText(this, "读取设备信息权限已被禁止", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so whether back closes the activity is left to the page.
        page.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Views that register this activity as their listener have their clicks handled by the
        // current page.
        page.onClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        page.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One toast is reused for all messages, so a new message replaces the text on screen instead
     * of queueing another toast.
     */
    private Toast toast;

    /**
     * The toast work is posted to the UI thread, so this can be called from network callbacks too.
     */
    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT);
                }
                toast.setText(message);
                toast.show();
            }
        });
    }
}
