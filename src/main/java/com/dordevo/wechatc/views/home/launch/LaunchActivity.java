/*
 * Decides where the app opens: it reads a saved account and encrypted password from preferences
 * and, if both exist, logs in again through LoginSupport. On success it opens the main flow,
 * passing the push extras when the app was started from a push; if the stored password is "000000"
 * it opens the reset-password screen instead. On failure it calls logout, shows the error and
 * opens LoginActivity. jumpToPage reads isOpenedPush and targetInent, which initParams fills, so
 * it relies on initParams having run first; every path finishes this activity.
 */
package com.dordevo.wechatc.views.home.launch;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.ResetPasswordActivity;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.home.login.LoginActivity;

public class LaunchActivity extends BaseActivity1 {

    /**
     * Set only when the decrypted stored password equals "000000"; on success it sends the user to
     * reset the password instead of the main flow.
     */
    private boolean isInitialPwd;
    private View mRootLayout;
    private boolean isOpenedPush;
    /**
     * Built only when isOpenedPush is true, holding a copy of every extra of the launching intent,
     * so the destination opened after auto-login receives the push data.
     */
    private Intent targetInent;

    @Override
    protected void initParams() {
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
        mRootLayout = findViewById(R.id.root_layout);
        // Lets the layout draw under the status and navigation bars and uses dark status-bar
        // icons.
        mRootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        jumpToPage();
    }

    private void jumpToPage() {
        String account = SPUtils.getString("account", "");
        String cipher = SPUtils.getString("cipher", "");
        // Auto-login needs both values; if either is empty the else branch sends the user to
        // manual login.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(cipher)) {
            String password = Utils.decryptMode(cipher);
            if (TextUtils.equals(password, "000000")) {
                isInitialPwd = true;
            }
            // Both callbacks wrap their work in runOnUiThread, so starting activities, toasts and
            // finish run on the main thread whichever thread LoginSupport calls back on.
            LoginSupport.INSTANCE.hasLoginPermission(account, password,new LoginSupport.LoginCallback() {
                @Override
                public void loginSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isInitialPwd) {
                                if (!isOpenedPush) {
                                    LoginSupport.INSTANCE.loginSuccessInit(mContext);
                                } else {
                                    LoginSupport.INSTANCE.loginSuccessInit(mContext,targetInent);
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
                            // Calls logout with an empty reason before showing the real error, so
                            // the failed credentials are not reused silently.
                            LoginSupport.INSTANCE.logout(mContext, "");
                            ToastUtils.showLong(mContext, errorMsg);
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                }
            });
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_launch;
    }
}
