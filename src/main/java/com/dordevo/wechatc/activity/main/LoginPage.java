/*
 * Implements the login screen that MainActivity hosts through the MainBase hooks. onCreate sets
 * the layout, and init binds the views, restores the remembered account names and installs a
 * layout listener. That listener resizes two spacer views so the login form stays above the soft
 * keyboard. A button click moves the entered name to the front of a stored list of at most five
 * names, then starts a chain of asynchronous steps: a permission check, a request that picks the
 * server and sets Urls.LOCAL_URL, and the actual login, which on success starts a new MainActivity
 * and finishes this one. Failure branches stop the loading spinner through disableAnim.
 */
package com.dordevo.wechatc.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.IsLocalBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.home.MainActivity;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginPage implements MainBase {
    private MainActivity ac;
    private TextView bt_login;
    private EditText tv_pw;
    private TextView tv_login_conn;
    private TextView tv_login_v;
    private View iv_login_load;
    private SwitchCompat sw_login_conn;
    private View v_top;
    private View v_bottom;
    private LinearLayout lin_login;
    private AutoCompleteTextView tv_name;
    private SharedPreferences sp;
    private ArrayList<String> companyNameList = new ArrayList<>();
    private long lastBackPressTime;
    private InputMethodManager imm;
    /**
     * State seen on the previous layout pass; the listener acts only when this differs from the
     * current pass, or when the keyboard height changes while it is shown.
     */
    private boolean keyboardVisible = false; // 记录软件盘是否显示，true为显示
    /**
     * totalHeight, topHeight and bottomHeight use -1 as "not measured yet" and are captured once,
     * on the first layout pass.
     */
    private int totalHeight = -1; // 全屏高度
    private int topHeight = -1; // 上方状态栏高度
    private int bottomHeight = -1; // 下方导航栏高度
    /**
     * Starts from the height saved under keyboard_height, so a keyboard of the same height does
     * not trigger a fresh save.
     */
    private int keyboardHeight; // 软件盘高度
    /**
     * v_top_height and v_bottom_height are the spacers' original heights, captured the first time
     * the keyboard appears; 0 means not captured yet, and restoring is skipped in that case.
     */
    private int v_top_height; // 上方可视View的高度
    private int v_bottom_height; // 下方可视View的高度

    public LoginPage(MainActivity activity) {
        this.ac = activity;
    }

    @Override
    public void onCreate() {
        ac.setContentView(R.layout.activity_login);
        ac.setStatusBarHeight();
    }

    @Override
    public void init() {
        // 0.软键盘输入法管理
        imm = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Used only to persist the measured keyboard height.
        sp = ac.getSharedPreferences(ac.getResources().getString(R.string.sharedPreferences), Context.MODE_PRIVATE);

        // 1.组件实例化
        tv_pw = ac.findViewById(R.id.tv_pw);
        tv_login_conn = ac.findViewById(R.id.tv_login_conn);
        tv_login_v = ac.findViewById(R.id.tv_login_v);
        iv_login_load = ac.findViewById(R.id.iv_login_load);
        sw_login_conn = ac.findViewById(R.id.sw_login_conn);
        v_top = ac.findViewById(R.id.top_layout);
        v_bottom = ac.findViewById(R.id.v_bottom);
        bt_login = ac.findViewById(R.id.bt_login);
        lin_login = ac.findViewById(R.id.lin_login);
        tv_name = ac.findViewById(R.id.tv_name);

        // 2.方法
        bt_login.setOnClickListener(ac);
        // Holds the JSON array of recent account names that onClick writes, with the most recent
        // name first.
        String company_name = SPUtils.getString("company_name", "");
        String version = null;
        try {
            version = ac.getPackageManager().getPackageInfo(ac.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tv_login_v.setText("版本号:v" + version);
        if (!TextUtils.isEmpty(company_name)) {
            // Gson reads into a raw ArrayList; the entries are strings because onClick serialises
            // a list of strings.
            companyNameList.addAll(GsonUtils.gson.fromJson(company_name, ArrayList.class));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(ac, R.layout.login_list_item, companyNameList);
            tv_name.setAdapter(adapter);
            // Index 0 is the name used last, because onClick inserts at the front.
            tv_name.setText(companyNameList.get(0));
        }
        // The switch only tints its label here; its state is saved as ad_connection after a
        // successful login.
        sw_login_conn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    tv_login_conn.setTextColor(ac.getResources().getColor(R.color.colorPrimary));
                else
                    tv_login_conn.setTextColor(ac.getResources().getColor(R.color.colorText1));
            }
        });
        // This is set after the listener is installed, so if the switch starts unchecked the
        // primary tint is applied right away.
        sw_login_conn.setChecked(true);

        // 3.软键盘是否显示的监听
        addOnSoftKeyBoardVisibleListener();
    }

    private void addOnSoftKeyBoardVisibleListener() {
        final View decorView = ac.getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        keyboardHeight = SPUtils.getInt("keyboard_height", 0);
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The visible frame shrinks when the keyboard opens, so its bottom edge shows how
                // much of the window is covered.
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                if (totalHeight < 0)
                    totalHeight = decorView.getHeight();
                if (topHeight < 0)
                    topHeight = rect.top;
                if (bottomHeight < 0)
                    bottomHeight = totalHeight - rect.bottom;
                // 键盘高度
                int disPlayHeight = totalHeight - rect.bottom;
                boolean keyboardCurrentVisible;
                // keyboardVisible 代表上次观察时键盘的状态，true表示显示，false表示隐藏。这里的0.2是一个经验值。
                keyboardCurrentVisible = (double) disPlayHeight / (double) totalHeight >= 0.2;
                // 键盘显示/隐藏与上次假设的一致，则不予处理
                if ((keyboardCurrentVisible != keyboardVisible) || (keyboardCurrentVisible && disPlayHeight != keyboardHeight)) {
                    keyboardVisible = keyboardCurrentVisible;
                    // A new height is saved only while the keyboard is shown, so the small
                    // hidden-state value never overwrites it.
                    if (keyboardHeight != disPlayHeight && keyboardVisible) {
                        keyboardHeight = disPlayHeight;
                        sp.edit().putInt("keyboard_height", disPlayHeight).apply();
                    }

                    if (keyboardVisible) {
                        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) v_top.getLayoutParams();
                        LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) v_bottom.getLayoutParams();
                        // Layout params heights are in pixels; these first values are the targets
                        // used when space is given back or the keyboard closes.
                        if (v_top_height == 0)
                            v_top_height = topParams.height;
                        if (v_bottom_height == 0)
                            v_bottom_height = bottomParams.height;

                        int topSpacerHeight = topParams.height;
                        int bottomSpacerHeight = bottomParams.height;

                        // 登录按钮布局高度等于： 屏幕高度 - 底部按钮底部到屏幕底的距离 - 输入框布局上边到屏幕顶部的距离 - 顶部工具条高度
                        int h = totalHeight - bt_login.getBottom() - lin_login.getTop() - topHeight;
                        // When the keyboard overlaps by h2, the top spacer is shrunk first, then
                        // the bottom one, each clamped at 0. Example: h=500 and disPlayHeight=820
                        // give h2=320; with a 200 px top spacer, the top becomes 0 and the bottom
                        // loses the other 120.
                        if (disPlayHeight > h) {    // 键盘向上超出登录布局
                            int h2 = disPlayHeight - h;     // 键盘向上超出登录布局的高度
                            if (h2 <= topSpacerHeight) {
                                topParams.height = topSpacerHeight - h2;
                                v_top.setLayoutParams(topParams);
                            } else {
                                topParams.height = 0;
                                v_top.setLayoutParams(topParams);
                                bottomSpacerHeight = bottomSpacerHeight - (h2 - topSpacerHeight);
                                if (bottomSpacerHeight >= 0)
                                    bottomParams.height = bottomSpacerHeight;
                                else
                                    bottomParams.height = 0;
                                v_bottom.setLayoutParams(bottomParams);
                            }
                        } else if (disPlayHeight < h) { // 键盘向下不足登录布局
                            int h2 = h - disPlayHeight;
                            if (h2 <= v_bottom_height - bottomSpacerHeight) {
                                bottomParams.height = bottomSpacerHeight + h2;
                                v_bottom.setLayoutParams(bottomParams);
                            } else {
                                bottomParams.height = v_bottom_height;
                                v_bottom.setLayoutParams(bottomParams);
                                h2 = h2 - (v_bottom_height - bottomSpacerHeight);
                                if (h2 >= v_top_height - topSpacerHeight)
                                    topParams.height = v_top_height;
                                else
                                    topParams.height = topSpacerHeight + h2;
                                v_top.setLayoutParams(topParams);
                            }
                        }
                    } else {
                        // When the keyboard is hidden, both spacers return to their captured
                        // heights; an uncaptured spacer (0) is left untouched.
                        if (v_top_height != 0) {
                            LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) v_top.getLayoutParams();
                            topParams.height = v_top_height;
                            v_top.setLayoutParams(topParams);
                        }
                        if (v_bottom_height != 0) {
                            LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) v_bottom.getLayoutParams();
                            bottomParams.height = v_bottom_height;
                            v_bottom.setLayoutParams(bottomParams);
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                // Guards against a click arriving before init has bound the views.
                if (tv_name == null)
                    return;
                final String name_content = tv_name.getText().toString();
                final String pw_content = tv_pw.getText().toString();
                if (TextUtils.isEmpty(name_content))
                    return;
                if (TextUtils.isEmpty(pw_content))
                    return;
                // An existing entry is removed so that re-adding it moves it to the front; the
                // loop breaks right after removal, because continuing a for-each over a modified
                // list would throw.
                for (String name : companyNameList) {
                    if (TextUtils.equals(name, name_content)) {
                        companyNameList.remove(name);
                        break;
                    }
                }
                // The list is capped at five by dropping the oldest entry. Example: [a,b,c,d,e]
                // plus "f" becomes [f,a,b,c,d]; re-entering "c" gives [c,a,b,d,e].
                if (companyNameList.size() >= 5)
                    companyNameList.remove(companyNameList.size() - 1);
                companyNameList.add(0, name_content);
                // The name is saved before any network call, so it is remembered even if the login
                // fails.
                SPUtils.putString("company_name", GsonUtils.gson.toJson(companyNameList));
                hasLoginPermission(name_content, pw_content);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Two presses within 2000 ms finish the activity; a first press only records the time and
        // shows a toast.
        if (currentTime - lastBackPressTime < 2 * 1000) {

            ac.finish();
        } else {
            lastBackPressTime = currentTime;
            Toast.makeText(ac, "再按一次退出", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The remaining lifecycle hooks are required by MainBase and do nothing for this page.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }


    /**
     * 1.权限判断
     */
    private void hasLoginPermission(final String name_content, final String pw_content) {
        // Hiding the keyboard also makes the layout listener restore the spacer heights.
        imm.hideSoftInputFromWindow(tv_pw.getWindowToken(), 0);   //强制隐藏键盘
        // 动画
        iv_login_load.setVisibility(View.VISIBLE);
        Utils.loadAnim(iv_login_load);
        // 权限
        ApiManager.loginPermission(name_content, new ApiManager.RequestCallBack() {

            @Override
            public void onLoginPermission(boolean hasPermission, String message) {
                if (hasPermission) {
                    // 2.判断是否切换到内网
                    isLocal(name_content, pw_content);
                } else {
                    // An empty message from the server is replaced with a default "no login
                    // permission" text.
                    if (message.isEmpty())
                        message = "当前账号无登录权限,请联系技术";
                    ToastUtils.showShort(ac, message);
                    disableAnim();
                }
            }
        });
    }

    /**
     * 2.切换到内网
     */
    private void isLocal(final String name_content, final String pw_content) {
        // Step 2: a GET request with the merchant account as a query parameter; it decides which
        // server later requests use.
        Request request = new Request.Builder()
                .url(Urls.isLocal + "?merchant_accounts=" + name_content)
                .get()
                .build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                disableAnim();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // On 200 the body is read with string(), which consumes and closes it; other codes
                // close the response explicitly.
                if (response.code() == 200) {
                    String result = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        IsLocalBean currentInfo = GsonUtils.gson.fromJson(result, IsLocalBean.class);
                        if (currentInfo.getSucceed()) {
                            // 0 继续使用，需要更新本地授权截止日期    1授权过期, 2未激活
                            int clientstate = currentInfo.getValues().getClientstate();
                            switch (clientstate) {
                                case 0:
                                    SPUtils.putString("authorization_overdue_date",
                                            "authorization_overdue_date", GsonUtils.gson.toJson(currentInfo));
                                    if (currentInfo.getValues().getAd_is_local() == 1)
                                        Urls.LOCAL_URL = "http://" + currentInfo.getValues().getAd_local_url() + "/api/";
                                    else
                                        Urls.LOCAL_URL = Urls.ROOT_URL;
                                    login(name_content, pw_content);
                                    break;
                                // Expired (1) and not activated (2) only stop the spinner here; no
                                // message is shown.
                                case 1:
                                    disableAnim();
                                    break;
                                case 2:
                                    disableAnim();
                                    break;
                            }

                        } else {
                            jsonObject.optString("values");
                            disableAnim();
                        }
                    } catch (Exception e) {
                        disableAnim();
                    }
                } else {
                    response.close();
                    disableAnim();
                }
            }
        });
    }

    /**
     * 3.登录余下流程
     */
    private void login(final String account, final String password) {
        ApiManager.login(account, password, new ApiManager.RequestCallBack() {
            @Override
            public void onSucess() {
                disableAnim();
                // The connection switch state is stored under ad_connection in wechatc_config only
                // after a successful login. The page then opens a new MainActivity and finishes
                // the current one.
                SPUtils.putBoolean("wechatc_config", "ad_connection", sw_login_conn.isChecked());
                Intent intent = new Intent(ac, MainActivity.class);
                ac.startActivity(intent);
                ac.finish();
            }

            @Override
            public void onFailure(String errorMsg) {
                disableAnim();
            }

            @Override
            public void onError(Exception e) {
                disableAnim();
            }
        });
    }

    // 关闭动画
    private void disableAnim() {
        // 动画
        ac.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                iv_login_load.clearAnimation();
                iv_login_load.setVisibility(View.INVISIBLE);
            }
        });
    }
}
