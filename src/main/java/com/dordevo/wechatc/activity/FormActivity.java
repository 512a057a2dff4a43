package com.dordevo.wechatc.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.CommonBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.service.support.MineInfoSupport;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Screen for binding the order-system account; the title button switches between the Y3 form (type
 * 0) and the self-owned form (type 1).
 */
public class FormActivity extends BaseBaseActivity implements View.OnClickListener {

    private TextView tv_exchange;
    private TextView tv_title;

    /**
     * Created on the thread that builds the activity, so posted runnables run there; the network
     * callbacks use it to reach the UI.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private EditText et_y3_account;
    private EditText et_y3_pw;
    private TextView bt_y3_bind;
    private ImageView iv_y3_load;
    private TextView tv_y3_current;
    private String y3user;
    private String otherUser;

    private View v_top;
    private View v_bottom;
    private int v_top_height;
    private int v_bottom_height;

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_y3_account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private InputMethodManager imm;

    private void init() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        v_top = findViewById(R.id.v_top);
        v_bottom = findViewById(R.id.v_bottom);
        et_y3_account = findViewById(R.id.et_y3_account);
        et_y3_pw = findViewById(R.id.et_y3_pw);
        bt_y3_bind = findViewById(R.id.bt_y3_bind);
        iv_y3_load = findViewById(R.id.iv_y3_load);
        tv_y3_current = findViewById(R.id.tv_y3_current);
        tv_exchange = findViewById(R.id.bt);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(Y3_FORM);
        tv_exchange.setText("切换");
        bt_y3_bind.setOnClickListener(this);
        tv_exchange.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Both accounts come from the logged-in profile and are only shown in tv_y3_current; the
        // input boxes start empty.
        y3user = LoginSupport.INSTANCE.mineBean.y3user;
        otherUser = LoginSupport.INSTANCE.mineBean.ad_self_user;
        // The current Y3 account is shown only when one is bound; the self-owned account appears
        // only after switching.
        if (!TextUtils.isEmpty(y3user)) {
            tv_y3_current.setText(y3user);
        }
        addOnSoftKeyBoardVisibleListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Toggles between type 0 and 1. The password box is hidden for self-owned orders
            // because checkInput only requires it when type is 0.
            case R.id.bt:
                if (type == 0) {    //Y3订单
                    type = 1;   //切换到自有订单
                    tv_title.setText(OTHER_FORM);
                    tv_y3_current.setText(otherUser);
                    et_y3_pw.setVisibility(View.GONE);
                } else {
                    type = 0;
                    tv_title.setText(Y3_FORM);
                    tv_y3_current.setText(y3user);
                    et_y3_pw.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.bt_y3_bind:
                if (checkInput()) {
                    bindY3Account();
                }
                break;
        }
    }

    private final String Y3_FORM = "Y3订单系统";
    private final String OTHER_FORM = "自有订单系统";

    /**
     * Defaults to 0, so the screen opens on the Y3 form.
     */
    private int type;  //0Y3/1自有
    /**
     * Reads the input boxes, not the fields of the same name. An empty account always fails; an
     * empty password fails only on the Y3 form.
     */
    private boolean checkInput() {
        String y3user = et_y3_account.getText().toString();
        String y3pwd = et_y3_pw.getText().toString();
        if (TextUtils.isEmpty(y3user)) {
            ToastUtils.showShort(mContext, "账号为空");
            return false;
        } else if (type == 0 && TextUtils.isEmpty(y3pwd)) {
            ToastUtils.showShort(mContext, "密码为空");
            return false;
        }
        return true;
    }

    private void bindY3Account() {
        // Hides the keyboard first; the global-layout listener then restores both spacers to their
        // original heights.
        imm.hideSoftInputFromWindow(et_y3_pw.getWindowToken(), 0);

        iv_y3_load.setVisibility(View.VISIBLE);
        Utils.loadAnim(iv_y3_load);
        MediaType json = MediaType.parse("application/json; charset=utf-8");
        final Y3Account y3Account = new Y3Account();
        y3Account.y3user = et_y3_account.getText().toString();
        y3Account.y3pwd = et_y3_pw.getText().toString();
        // The self-owned account is always sent equal to the typed account, whichever form is
        // active.
        y3Account.ad_self_user = y3Account.y3user; //自有订单与Y3订单默认一致
        // Tells the server which account the request updates: 0 for Y3, 1 for self-owned.
        y3Account.ordertype = type;
        RequestBody body = RequestBody.create(json, GsonUtils.gson.toJson(y3Account));
        // The access token from preferences goes in the query string; a missing token is sent as
        // an empty value.
        Request request = new Request.Builder().url(Urls.LOCAL_URL + "GetWeiChart/updatestaffinfo?access_token="
                + SPUtils.getString("access_token", "")).post(body).build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // OkHttp calls back on a worker thread, so the spinner is stopped through
                // runOnUiThread on both failure and response.
                FormActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_y3_load.setVisibility(View.INVISIBLE);
                        iv_y3_load.clearAnimation();
                    }
                });
                ToastUtils.showShort(mContext, "连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                FormActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_y3_load.setVisibility(View.INVISIBLE);
                        iv_y3_load.clearAnimation();
                    }
                });
                // Only HTTP 200 bodies are parsed; any other status shows the generic bind
                // failure.
                if (response.code() == NetUtils.CODE_OK) {
                    CommonBean commonBean = NetUtils.getFailedReason(response.body().string(), "绑定失败");
                    if (commonBean.succeed) {
                        ToastUtils.showShort(mContext, "绑定成功");
                        // The cached profile is updated only for the form that the request was
                        // sent for.
                        if (y3Account.ordertype == 0) {
                            MineInfoSupport.setY3User(y3Account.y3user);
                        } else {
                            MineInfoSupport.setOtherUser(y3Account.ad_self_user);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                tv_y3_current.setText(y3Account.y3user);
                            }
                        });
                        // The 1000 ms delay leaves the success toast and the new account visible
                        // before the screen closes.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    } else {
                        ToastUtils.showShort(mContext, commonBean.values);
                    }
                } else {
                    response.close();
                    ToastUtils.showShort(mContext, "绑定失败");
                }
            }
        });
    }

    @Override
    public void finish() {
        setResult(RESULT_CANCELED);
        super.finish();
    }

    /**
     * Gson serialises these field names as the JSON keys of the request, so renaming them changes
     * what the server receives.
     */
    private class Y3Account {
        private String y3user;
        private String y3pwd;
        private String ad_self_user;
        private int ordertype;
    }

    private int totalHeight = -1;
    private int topHeight = -1;
    private int bottomHeight = -1;
    private boolean keyboardVisible = false;
    private int keyboardHeight;
    /**
     * Detects the soft keyboard from layout changes and shrinks or restores the v_top/v_bottom
     * spacers so the bind button stays above the keyboard.
     */
    private void addOnSoftKeyBoardVisibleListener() {
        final View decorView = getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        // The last saved keyboard height, or 0. The first time the keyboard appears it still
        // triggers an update, because visibility changes from false.
        keyboardHeight = SPUtils.getInt("keyboard_height", 0);
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // Heights are captured once from the first layout and reused, so later layouts
                // measure against the original window height.
                if (totalHeight < 0) {
                    totalHeight = decorView.getHeight();
                }
                if (topHeight < 0) {
                    topHeight = r.top;
                }
                if (bottomHeight < 0) {
                    bottomHeight = totalHeight - r.bottom;
                }
                // Height of the window not covered by the visible frame. Example: total 2000,
                // r.bottom 1200 gives 800.
                int tempKeyHeight = totalHeight - r.bottom;
                boolean tempKeyVisibility = false;
                // At 20% or more of the height this counts as a keyboard. 800/2000 = 0.4 is
                // visible; 100/2000 = 0.05 (for example a navigation bar) is not.
                double d = (double) tempKeyHeight/(totalHeight);
                if(d >= 0.2){
                    tempKeyVisibility = true;
                }
                // Acts only when visibility flips, or when the height changes while the keyboard
                // is shown. Layout passes with no change are ignored.
                if (tempKeyVisibility != keyboardVisible  //记录状态变化时
                        || tempKeyHeight != keyboardHeight && tempKeyVisibility) {  //记录键盘高度变化时
                    keyboardVisible = tempKeyVisibility;
                    // Only heights seen while the keyboard is visible are stored, so the saved
                    // value is never the hidden-state inset.
                    if (keyboardHeight != tempKeyHeight && tempKeyVisibility) {   //记录键盘高度并保存
                        keyboardHeight = tempKeyHeight;
                        SPUtils.putInt("keyboard_height", keyboardHeight);
                    }
                    if (tempKeyVisibility) {
                        LinearLayout.LayoutParams top_params = (LinearLayout.LayoutParams) v_top.getLayoutParams();
                        LinearLayout.LayoutParams bottom_params = (LinearLayout.LayoutParams) v_bottom.getLayoutParams();
                        // The spacers' original heights are recorded the first time the keyboard
                        // shows; 0 means not yet recorded.
                        if (v_top_height == 0) {
                            v_top_height = top_params.height;
                        }
                        if (v_bottom_height == 0) {
                            v_bottom_height = bottom_params.height;
                        }
                        int top_height = top_params.height;
                        int bottom_height = bottom_params.height;
                        // Free space below the bind button in the current layout, so each
                        // adjustment is relative to spacer sizes already changed.
                        int temp_height = totalHeight - bt_y3_bind.getBottom();
                        // Example: total 2000, button bottom 1500 gives 500 free; an 800 keyboard
                        // needs 300 more. With a 200 top spacer, top goes to 0 and bottom loses
                        // 100.
                        if (tempKeyHeight > temp_height) {  //变长
                            int increase = tempKeyHeight - temp_height;
                            if (increase <= top_height) {
                                top_params.height = top_height - increase;
                                v_top.setLayoutParams(top_params);
                            } else {    //上方空白最多变到0
                                // The top spacer is used up first, then the bottom spacer. Both
                                // are clamped at 0.
                                top_params.height = 0;
                                v_top.setLayoutParams(top_params);
                                //再增加就减少底部空白直到为0
                                int newBottomHeight = bottom_height - (increase - top_height);
                                if (newBottomHeight >= 0) {
                                    bottom_params.height = newBottomHeight;
                                } else {
                                    bottom_params.height = 0;
                                }
                                v_bottom.setLayoutParams(bottom_params);
                            }
                        } else if (tempKeyHeight < temp_height) {   //变矮
                            int decrease = temp_height - tempKeyHeight;
                            if (decrease <= v_bottom_height - bottom_height) {
                                bottom_params.height = bottom_height + decrease;
                                v_bottom.setLayoutParams(bottom_params);
                            } else {    //底部空白最多变到最大
                                bottom_params.height = v_bottom_height;
                                v_bottom.setLayoutParams(bottom_params);
                                //再减少就增加上方补充焦点编辑框至该界面
                                int remainingDecrease = decrease - (v_bottom_height - bottom_height);
                                // The top spacer never grows past its recorded original height.
                                if (remainingDecrease >= v_top_height - top_height) {
                                    top_params.height = v_top_height;
                                } else {
                                    top_params.height = top_height + remainingDecrease;
                                }
                                v_top.setLayoutParams(top_params);
                            }
                        }
                    } else {
                        // When the keyboard is hidden, both spacers return to their originals, but
                        // only once they have been recorded.
                        if (v_top_height != 0) {
                            LinearLayout.LayoutParams top_params = (LinearLayout.LayoutParams) v_top.getLayoutParams();
                            top_params.height = v_top_height;
                            v_top.setLayoutParams(top_params);
                        }
                        if (v_bottom_height != 0) {
                            LinearLayout.LayoutParams bottom_params = (LinearLayout.LayoutParams) v_bottom.getLayoutParams();
                            bottom_params.height = v_bottom_height;
                            v_bottom.setLayoutParams(bottom_params);
                        }
                    }
                }
            }
        });
    }
}
