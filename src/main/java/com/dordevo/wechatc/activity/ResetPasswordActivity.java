/*
 * Lets a signed-in user change the password. Three fields take the old password, the new one and
 * its confirmation; checkInput validates them when apply is tapped, and resetPassword posts them
 * as JSON with the stored access token. On success the encrypted new password is stored under
 * "cipher", the login-success setup runs when the page was opened from login, and the page closes
 * one second later. The launch extra pageSource is read before the views are set up and decides
 * whether the back button shows. A global-layout listener tracks the soft keyboard height and
 * shrinks or restores two spacer views around the form.
 */
package com.dordevo.wechatc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.PasswordBean;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.StringUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ResetPasswordActivity extends BaseBaseActivity implements View.OnClickListener {

    /**
     * Values for the "PageSource" extra; initData and the success path switch on them.
     */
    public static final int PAGE_SOURCE_DEFUALT = 0;// 默认来源，修改页
    public static final int PAGE_SOURCE_LOGIN = 1;// 登录页

    public @interface PageSource {}
    /**
     * Read once in initParams; any value other than the two constants leaves the back button and
     * title as the layout defines them.
     */
    private int pageSource;

    private View v_top;
    private View v_bottom;
    private EditText et_reset_1;
    private EditText et_reset_2;
    private EditText et_reset_3;
    private TextView bt_reset_apply;
    private ImageView iv_reset_load;

    /**
     * Used only to post the delayed finish after a successful change; handleMessage itself does
     * nothing beyond the default.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private InputMethodManager imm;
    /**
     * Spacer heights captured the first time the keyboard shows, before any shrinking; zero means
     * not yet captured. They cap how much space is given back and are restored when the keyboard
     * hides.
     */
    private int v_top_height;
    private int v_bottom_height;
    /**
     * Last measured keyboard height, seeded from the "keyboard_height" preference and written back
     * whenever a visible keyboard measures differently.
     */
    private int keyboardHeight;
    private ImageView mIvBack;
    private TextView mTvTitle;

    /**
     * Starts the page with pageSource stored under the "PageSource" extra, which initParams reads
     * back.
     */
    public static void launch(Context context, @PageSource int pageSource) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        intent.putExtra("PageSource", pageSource);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initParams and init must both run before initData, which switches on pageSource and uses
        // mIvBack and mTvTitle found in init.
        initParams();
        init();
        initData();
    }

    private void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            pageSource = intent.getIntExtra("PageSource", PAGE_SOURCE_DEFUALT);
        }
    }

    private void init() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mIvBack = (ImageView) findViewById(R.id.iv_reset_back);
        mTvTitle = (TextView) findViewById(R.id.tv_chat_name);

        v_top = findViewById(R.id.v_top);
        v_bottom = findViewById(R.id.v_bottom);

        et_reset_1 = (EditText) findViewById(R.id.et_reset_1);
        et_reset_2 = (EditText) findViewById(R.id.et_reset_2);
        et_reset_3 = (EditText) findViewById(R.id.et_reset_3);

        bt_reset_apply = (TextView) findViewById(R.id.bt_reset_apply);
        iv_reset_load = (ImageView) findViewById(R.id.iv_reset_load);

        bt_reset_apply.setOnClickListener(this);
        mIvBack.setOnClickListener(this);

        addOnSoftKeyBoardVisibleListener();
    }

    private void initData() {
        switch (pageSource) {
            // Default source: back arrow shown and title left-aligned.
            case PAGE_SOURCE_DEFUALT:
                mIvBack.setVisibility(View.VISIBLE);
                mTvTitle.setGravity(Gravity.LEFT);
                break;
            // Opened from login: the back arrow is removed and the title centered.
            case PAGE_SOURCE_LOGIN:
                mIvBack.setVisibility(View.GONE);
                mTvTitle.setGravity(Gravity.CENTER);
                break;
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_reset_password;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_reset_apply:
                // The request goes out only when every check passes; each failed check has already
                // shown its own toast.
                if (checkInput()) {
                    resetPassword();
                }
                break;
            case R.id.iv_reset_back:
                finish();
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: old password present
     * and at least 6 characters, then new and confirm both non-empty, equal, at least 8
     * characters, and finally StringUtils.isInvalidPassword and StringUtils.isPasswordContinuous
     * must both return false. For example "abc12345" typed twice reaches the StringUtils checks at
     * exactly 8 characters, while "abc1234" stops at the 8-character toast.
     */
    private boolean checkInput() {
        String oldPassword = et_reset_1.getText().toString();
        String newPassword = et_reset_2.getText().toString();
        String confirmPassword = et_reset_3.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtils.showShort(mContext, "请输入原密码");
            return false;
        } else if (oldPassword.length() < 6) {
            ToastUtils.showShort(mContext, "原密码小于6位");
            return false;
        } else if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword)) {
            if (newPassword.equals(confirmPassword)) {
                if (newPassword.length() >= 8) {
                    if (StringUtils.isInvalidPassword(newPassword)) {
                        ToastUtils.showShort(mContext, "密码不能是纯数字或纯字母!");
                        return false;
                    } else if (StringUtils.isPasswordContinuous(newPassword)) {
                        ToastUtils.showShort(mContext, "密码不能含有4位以上连续数字!");
                        return false;
                    }
                } else {
                    ToastUtils.showShort(mContext, "密码不能小于8位");
                    return false;
                }
                return true;
            } else {
                ToastUtils.showShort(mContext, "两次密码不相同");
                return false;
            }
        } else {
            ToastUtils.showShort(mContext, "请输入新密码");
            return false;
        }
    }

    private void resetPassword() {
        // The keyboard is hidden first; the next layout pass then sees it gone and puts the
        // spacers back.
        imm.hideSoftInputFromWindow(et_reset_3.getWindowToken(), 0);
        iv_reset_load.setVisibility(View.VISIBLE);
        Utils.loadAnim(iv_reset_load);

        // Serialized by GsonUtils.gson into the request body; its three fields hold the old, new
        // and confirm texts in that order.
        final Password password = new Password();
        password.jpassword = et_reset_1.getText().toString();
        password.npassword = et_reset_2.getText().toString();
        password.qpassword = et_reset_3.getText().toString();

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                GsonUtils.gson.toJson(password));
        // The access token is read from the "access_token" preference and sent in the query
        // string.
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + "GetWeiChart/updatepassword?format=json&access_token="
                        + SPUtils.getString("access_token", ""))
                .post(body)
                .build();

        // OkHttp runs these callbacks off the main thread, so view changes below are wrapped in
        // runOnUiThread.
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is stopped whatever the outcome.
                        iv_reset_load.setVisibility(View.INVISIBLE);
                        iv_reset_load.clearAnimation();
                    }
                });
                ToastUtils.showShort(mContext, "连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stopped before the response is examined, so every outcome ends the
                        // loading state.
                        iv_reset_load.setVisibility(View.INVISIBLE);
                        iv_reset_load.clearAnimation();
                    }
                });
                // Only a code equal to NetUtils.CODE_OK is parsed; any other code just closes the
                // body and shows nothing.
                if (response.code() == NetUtils.CODE_OK) {
                    final String bodyStr = response.body().string();
                    final PasswordBean passwordBean = GsonUtils.gson.fromJson(bodyStr, PasswordBean.class);
                    // When the server reports failure, its values text is shown as the error
                    // message.
                    if (passwordBean.succeed) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(mContext, "修改成功");
                                // The confirmation text, equal to the new password once checkInput
                                // passed, is stored encrypted under "cipher".
                                SPUtils.putString("cipher", Utils.encryptMode(password.qpassword));
                                switch (pageSource) {
                                    case PAGE_SOURCE_LOGIN:// 修改成功
                                        // From the login page the change also completes the login
                                        // setup before the page closes.
                                        LoginSupport.INSTANCE.loginSuccessInit(mContext);
                                        break;
                                    default:
                                        break;
                                }
                                // The page closes 1000 ms after success, posted through the
                                // activity's handler.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1000);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(mContext, passwordBean.values);
                            }
                        });
                    }
                } else {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Request payload; resetPassword shows which input fills each member.
     */
    private class Password {
        private String jpassword;
        private String npassword;
        private String qpassword;
    }

    /**
     * Window measurements cached on the first layout pass, with -1 meaning not yet read;
     * keyboardVisible keeps the last state so the listener reacts only to changes.
     */
    private int totalHeight = -1;
    private int topHeight = -1;
    private int bottomHeight = -1;
    private boolean keyboardVisible = false;
    private void addOnSoftKeyBoardVisibleListener() {
        final View decorView = getWindow().getDecorView();
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        keyboardHeight = SPUtils.getInt("keyboard_height", 0);
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                if (totalHeight < 0) {
                    totalHeight = decorView.getHeight();
                }
                if (topHeight < 0) {
                    topHeight = rect.top;
                }
                if (bottomHeight < 0) {
                    bottomHeight = totalHeight - rect.bottom;
                }
                // Height of the window below the visible frame, treated as the keyboard height.
                // With totalHeight 2000 and rect.bottom 1200 it is 800, ratio 0.4, so the keyboard
                // counts as visible; 100 pixels gives ratio 0.05 and counts as hidden.
                int rectHeight = totalHeight - rect.bottom;
                double ratio = (double) rectHeight / totalHeight;
                // This local shadows the field of the same name; the field is reached through
                // ResetPasswordActivity.this.
                boolean keyboardVisible = ratio >= 0.2 ? true : false;
                // Acts only when visibility flips or when a visible keyboard changes height.
                if (keyboardVisible != ResetPasswordActivity.this.keyboardVisible
                        || keyboardVisible && rectHeight != keyboardHeight) {
                    ResetPasswordActivity.this.keyboardVisible = keyboardVisible;
                    if (keyboardHeight != rectHeight && keyboardVisible) {
                        keyboardHeight = rectHeight;
                        SPUtils.putInt("keyboard_height", keyboardHeight);
                    }
                    if (keyboardVisible) {
                        LinearLayout.LayoutParams layoutParams_top = (LinearLayout.LayoutParams) v_top.getLayoutParams();
                        LinearLayout.LayoutParams layoutParams_bottom = (LinearLayout.LayoutParams) v_bottom.getLayoutParams();
                        // Original spacer heights are captured once, while still zero, so later
                        // shrinking does not overwrite them.
                        if (v_top_height == 0 ) {
                            v_top_height = layoutParams_top.height;
                        }
                        if (v_bottom_height == 0) {
                            v_bottom_height = layoutParams_bottom.height;
                        }
                        int topSpacerHeight = layoutParams_top.height;
                        int bottomSpacerHeight = layoutParams_bottom.height;
                        // Space between the apply button's bottom and totalHeight; comparing the
                        // keyboard height with it gives the overlap or the slack.
                        int temp_bottom = totalHeight-bt_reset_apply.getBottom();
                        // Keyboard reaches above the button: the overlap is taken from the top
                        // spacer first, then from the bottom one, never below zero. E.g. with 500
                        // below the button and an 800 keyboard the overlap is 300; a 200 top
                        // spacer goes to 0 and a 150 bottom spacer drops to 50.
                        if (rectHeight > temp_bottom) {
                            temp_bottom = rectHeight - temp_bottom;
                            if (temp_bottom <= topSpacerHeight) {
                                topSpacerHeight -= temp_bottom;
                                layoutParams_top.height = topSpacerHeight;
                                v_top.setLayoutParams(layoutParams_top);
                            } else {
                                layoutParams_top.height = 0;
                                v_top.setLayoutParams(layoutParams_top);

                                temp_bottom -= topSpacerHeight;
                                bottomSpacerHeight -= temp_bottom;
                                if (bottomSpacerHeight >= 0) {
                                    layoutParams_bottom.height = bottomSpacerHeight;
                                } else {
                                    layoutParams_bottom.height = 0;
                                }
                                v_bottom.setLayoutParams(layoutParams_bottom);
                            }
                        } else if (rectHeight < temp_bottom) {
                            temp_bottom -= rectHeight;
                            if (temp_bottom <= (v_bottom_height-bottomSpacerHeight)) {
                                bottomSpacerHeight += temp_bottom;
                                layoutParams_bottom.height = bottomSpacerHeight;
                                v_bottom.setLayoutParams(layoutParams_bottom);
                            } else {
                                layoutParams_bottom.height = v_bottom_height;
                                v_bottom.setLayoutParams(layoutParams_bottom);

                                temp_bottom -= (v_bottom_height-bottomSpacerHeight);
                                if (temp_bottom >= v_top_height-topSpacerHeight) {
                                    layoutParams_top.height = v_top_height;
                                } else {
                                    layoutParams_top.height = topSpacerHeight+temp_bottom;
                                }
                                v_top.setLayoutParams(layoutParams_top);
                            }
                        }
                    } else {
                        // Keyboard hidden: each spacer returns to its captured height, if one was
                        // captured.
                        if (v_top_height != 0) {
                            LinearLayout.LayoutParams layoutParams_top = (LinearLayout.LayoutParams) v_top.getLayoutParams();
                            layoutParams_top.height = v_top_height;
                            v_top.setLayoutParams(layoutParams_top);
                        }
                        if (v_bottom_height != 0) {
                            LinearLayout.LayoutParams layoutParams_bottom = (LinearLayout.LayoutParams) v_bottom.getLayoutParams();
                            layoutParams_bottom.height = v_bottom_height;
                            v_bottom.setLayoutParams(layoutParams_bottom);
                        }
                    }
                }
            }
        });
    }

}
