/*
 * Manual login screen: it restores the account names used before from preferences into an
 * autocomplete field, checks the input when the login button is pressed, saves the names newest
 * first, and calls LoginSupport. Success routes the same way as the launch screen, while failure
 * only shows the error and stops the loading animation. A global-layout listener compares the
 * visible window frame with the full window height to detect the soft keyboard, then shrinks or
 * restores the top and bottom spacer views so the login button stays above it. The measured
 * keyboard height persists under "keyboard_height", and back must be pressed twice within 2
 * seconds to exit.
 */
package com.dordevo.wechatc.views.home.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.ResetPasswordActivity;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.SoftInputUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity1
        implements View.OnClickListener{

    private TextView bt_login, tv_login_conn, tv_login_v;
    private AutoCompleteTextView tv_name;
    private EditText tv_pw;
    /**
     * Optional extra of the launching intent; initData shows it as a long toast when not empty.
     */
    private String logoutReason;
    private View iv_login_load;
    private boolean isInitialPwd;
    private SwitchCompat sw_login_conn;
    private View v_top, v_bottom;
    private long lastPressBackTime;
    private LinearLayout lin_login;
    /**
     * Account history, newest first, kept to at most 5 entries by onClick; it is also the backing
     * list of the autocomplete adapter.
     */
    private ArrayList<String> companyNameList = new ArrayList<>();
    /**
     * Last measured keyboard height, loaded from preferences so the first detection compares
     * against the value saved in an earlier run.
     */
    private int keyboardHeight;
    private Intent targetInent;
    private boolean isOpenedPush;

    @Override
    protected void initParams() {
        if (getIntent() != null) {
            logoutReason = getIntent().getStringExtra("logoutReason");
        }
        Intent intent = getIntent();
        if (intent != null) {
            isOpenedPush = intent.getBooleanExtra("isOpenedPush", false);
            if(isOpenedPush){
                targetInent = new Intent();
                if (intent.getExtras() != null) {
                    targetInent.putExtras(intent.getExtras());
                }
            }
        }
    }

    @Override
    protected void initView() {
        tv_pw = findViewById(R.id.tv_pw);
        tv_login_conn = findViewById(R.id.tv_login_conn);
        tv_login_v = findViewById(R.id.tv_login_v);
        iv_login_load = findViewById(R.id.iv_login_load);
        sw_login_conn = findViewById(R.id.sw_login_conn);
        v_top = findViewById(R.id.top_layout);
        v_bottom = findViewById(R.id.v_bottom);
        bt_login = findViewById(R.id.bt_login);
        lin_login = findViewById(R.id.lin_login);
        tv_name = findViewById(R.id.tv_name);
        bt_login.setOnClickListener(this);
        String company_name = SPUtils.getString("company_name", "");
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName stays null if the package lookup fails, and the concatenation then shows
        // "null".
        tv_login_v.setText("版本号:v" + versionName);
        if (!TextUtils.isEmpty(company_name)) {
            // The preference holds a JSON array written by onClick; its first entry is the most
            // recent account and is prefilled.
            companyNameList.addAll(GsonUtils.gson.fromJson(company_name, ArrayList.class));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.login_list_item, companyNameList);
            tv_name.setAdapter(adapter);
            tv_name.setText(companyNameList.get(0));
        }
        sw_login_conn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    tv_login_conn.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    tv_login_conn.setTextColor(getResources().getColor(R.color.colorText1));
                }
            }
        });
        // Called after the listener is registered, so the change to checked applies the primary
        // label colour.
        sw_login_conn.setChecked(true);
        addOnSoftKeyBoardVisibleListener();
    }

    @Override
    protected void initData() {
        if (!TextUtils.isEmpty(logoutReason)) {
            ToastUtils.showLong(mContext, logoutReason);
        }
    }

    /**
     * Last detected keyboard state; the listener acts only when it changes or when the shown
     * keyboard changes height.
     */
    private boolean keyboardVisible = false;
    /**
     * totalHeight, topHeight and bottomHeight use -1 as "not recorded" and are captured once, on
     * the first layout pass.
     */
    private int totalHeight = -1;
    private int topHeight = -1;
    private int bottomHeight = -1;
    /**
     * Original spacer heights, captured the first time the keyboard shows; 0 means not yet
     * captured.
     */
    private int v_top_height;
    private int v_bottom_height;

    private void addOnSoftKeyBoardVisibleListener() {

        final View decorView = getWindow().getDecorView();
        ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();

        keyboardHeight = SPUtils.getInt("keyboard_height", 0);

        viewTreeObserver.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Rect r = new Rect();
                        decorView.getWindowVisibleDisplayFrame(r);

                        if (totalHeight < 0) {
                            // 记录整个窗口的高度
                            totalHeight = decorView.getHeight();
                        }
                        if (topHeight < 0) {
                            // 记录布局顶部到屏幕顶部的距离
                            topHeight = r.top;
                        }
                        if (bottomHeight < 0) {
                            // 记录底部到屏幕的距离
                            bottomHeight = totalHeight - r.bottom;
                        }

                        // 进行高度比较，判断软键盘的显示与隐藏
                        // 获取窗口的高度
                        int screenHeight = totalHeight;
                        // 计算可见区域下方被遮挡部分的高度
                        int heightDifference = screenHeight - r.bottom;
                        // Share of the window hidden below the visible frame, e.g. a 2000 px
                        // window with visible bottom at 1300 gives 700/2000 = 0.35, counted as a
                        // keyboard, while a 100 px navigation bar gives 0.05.
                        double radio = (double) heightDifference / screenHeight;

                        //判断是否显示软键盘
                        boolean isKeyboardShown = false;
                        if (radio >= 0.2) {
                            isKeyboardShown = true;
                        }

                        if (isKeyboardShown != keyboardVisible
                                || (isKeyboardShown && heightDifference != keyboardHeight)) {
                            keyboardVisible = isKeyboardShown;
                            // The height is saved only while the keyboard is shown, so the small
                            // difference seen when it is hidden never overwrites it.
                            if (keyboardHeight != heightDifference) {
                                if (isKeyboardShown) {
                                    keyboardHeight = heightDifference;
                                    SPUtils.putInt("keyboard_height", heightDifference);
                                }
                            }

                            // 进行View的变动
                            if (isKeyboardShown) {
                                LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) v_top.getLayoutParams();
                                LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams) v_bottom.getLayoutParams();
                                // A spacer whose layout height is really 0 keeps this field at 0
                                // and is re-read on each show.
                                if (v_top_height == 0) {
                                    v_top_height = topLayoutParams.height;
                                }
                                if (v_bottom_height == 0) {
                                    v_bottom_height = bottomLayoutParams.height;
                                }
                                int originTopHeight = topLayoutParams.height;
                                int originBottomHeight = bottomLayoutParams.height;
                                // 登录按钮下方可供键盘占用的高度，键盘高度超出时调整上下留白
                                int loginHeight = totalHeight - bt_login.getBottom() - lin_login.getTop() - topHeight;
                                if (heightDifference > loginHeight) {
                                    // 先压缩top，不够再压缩bottom
                                    int change = heightDifference - loginHeight;
                                    if (change <= originTopHeight) {
                                        topLayoutParams.height = originTopHeight - change;
                                        v_top.setLayoutParams(topLayoutParams);
                                    } else {
                                        topLayoutParams.height = 0;
                                        v_top.setLayoutParams(topLayoutParams);
                                        int remind = originBottomHeight - (change - originTopHeight);
                                        if (remind >= 0) {
                                            bottomLayoutParams.height = remind;
                                        } else {
                                            bottomLayoutParams.height = 0;
                                        }
                                        v_bottom.setLayoutParams(bottomLayoutParams);
                                    }
                                } else if (heightDifference < loginHeight) {
                                    int change = loginHeight - heightDifference;
                                    if (change <= v_bottom_height - originBottomHeight) {
                                        bottomLayoutParams.height = originBottomHeight + change;
                                        v_bottom.setLayoutParams(bottomLayoutParams);
                                    } else {
                                        bottomLayoutParams.height = v_bottom_height;
                                        v_bottom.setLayoutParams(bottomLayoutParams);
                                        // E.g. original bottom 150, current 50, change 180: bottom
                                        // returns to 150, remind is 80, and top grows by 80 but
                                        // never past its original height.
                                        int remind = change - (v_bottom_height - originBottomHeight);
                                        if (remind >= v_top_height - originTopHeight) {
                                            topLayoutParams.height = v_top_height;
                                        } else {
                                            topLayoutParams.height = originTopHeight + remind;
                                        }
                                        v_top.setLayoutParams(topLayoutParams);
                                    }
                                }
                            } else {
                                // Keyboard hidden: restore the spacers to their captured
                                // originals, skipping any never captured.
                                if (v_top_height != 0) {
                                    LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) v_top.getLayoutParams();
                                    topLayoutParams.height = v_top_height;
                                    v_top.setLayoutParams(topLayoutParams);
                                }
                                if (v_bottom_height != 0) {
                                    LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams) v_bottom.getLayoutParams();
                                    bottomLayoutParams.height = v_bottom_height;
                                    v_bottom.setLayoutParams(bottomLayoutParams);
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
                if (tv_name == null) {
                    return;
                }
                final String company_name = tv_name.getText().toString().trim();
                final String password = tv_pw.getText().toString().trim();
                if (TextUtils.isEmpty(company_name)) {
                    ToastUtils.showShort(mContext, "账号为空");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showShort(mContext, "密码为空");
                    return;
                }

                // Drops an equal earlier entry so the name moves to the front; the break ends the
                // for-each right after the removal, since continuing to iterate the modified list
                // would throw ConcurrentModificationException.
                for (String saveStr:this.companyNameList) {
                    if (TextUtils.equals(saveStr, company_name)) {
                        this.companyNameList.remove(saveStr);
                        break;
                    }
                }
                // With 5 entries already, the oldest (last) is dropped before the insert, so the
                // list stays at 5.
                if (this.companyNameList.size() >= 5) {
                    this.companyNameList.remove(this.companyNameList.size() - 1);
                }
                this.companyNameList.add(0, company_name);

                // Saved before the login result, so names from failed attempts also stay in the
                // history.
                SPUtils.putString("company_name", GsonUtils.gson.toJson(this.companyNameList));

                SoftInputUtils.closedSoftInput(this);
                iv_login_load.setVisibility(View.VISIBLE);
                Utils.loadAnim(iv_login_load);
                // A password equal to "000000" makes success open the reset-password screen
                // instead of the main flow.
                isInitialPwd = (TextUtils.equals(password, "000000"));

                LoginSupport.INSTANCE.hasLoginPermission(company_name, password, new LoginSupport.LoginCallback() {
                    @Override
                    public void loginSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disableAnim();
                                if (!isInitialPwd) {
                                    // The switch state is stored only after a successful login
                                    // that is not the "000000" case.
                                    SPUtils.putBoolean("ad_connection", sw_login_conn.isChecked());
                                    if (!isOpenedPush) {
                                        LoginSupport.INSTANCE.loginSuccessInit(mContext);
                                    } else {
                                        LoginSupport.INSTANCE.loginSuccessInit(mContext, targetInent);
                                    }
                                } else {
                                    ResetPasswordActivity.launch(mContext, 1);
                                }
                                finish();
                            }
                        });
                    }

                    @Override
                    public void loginFailure(final String errorMsg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Failure leaves the user on this screen with the fields unchanged
                                // so they can retry.
                                ToastUtils.showShort(mContext, errorMsg);
                                disableAnim();
                            }
                        });
                    }
                });
        }
    }

    /**
     * Wrapped in runOnUiThread so the loading image can be stopped and hidden from any thread; on
     * the main thread it runs at once.
     */
    private void disableAnim() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iv_login_load.clearAnimation();
                iv_login_load.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the first exits; otherwise the press time is recorded
        // and a hint is shown.
        if (System.currentTimeMillis() - lastPressBackTime < 2000) {
            finish();
        } else {
            lastPressBackTime = System.currentTimeMillis();
            ToastUtils.showShort(mContext, "再按一次退出");
        }
    }
}
