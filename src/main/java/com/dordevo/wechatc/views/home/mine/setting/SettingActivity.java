/*
 * Shows four on/off switches for personal alerts and keeps each one in preferences under a key
 * built from the stored merchant id and staff code, so each merchant/staff pair has its own
 * settings. Stored values are read in initParams, defaulting to on, and copied onto the switches
 * in initData. One shared listener writes each change back. Changes to the vibrate, bell and
 * identifier switches also refresh the notification channel, while the like switch only saves its
 * value.
 */
package com.dordevo.wechatc.views.home.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.notification.NotificationUtils;
import com.dordevo.wechatc.widget.IOSTogglebutton;
import com.dordevo.wechatc.widget.LoadingLayout;

public class SettingActivity extends BaseActivity1
        implements View.OnClickListener {
    private LoadingLayout mLoadingView;
    private View mIvBack;
    private IOSTogglebutton mTogglebuttonLike;
    private IOSTogglebutton mTogglebuttonVibrate;
    private IOSTogglebutton mTogglebuttonBell;
    private IOSTogglebutton mTogglebuttonIdentifier;

    private IOSTogglebutton.OnCheckedChangeListener checkedChangeListener;
    private boolean isBelled;
    private boolean isVibrated;
    private boolean isLiked;
    private boolean isIdentifierAlert;

    @Override
    protected void initParams() {
        // The user key joins two stored strings with '@': merchant id 12 and staff code A3 give
        // "12@A3". Every read and write here uses a key built the same way.
        String userKey = SPUtils.getString("merchantid", "") + "@" + SPUtils.getString("mineStaffCode", "");
        // A setting that was never stored counts as true, so a new user starts with all four
        // alerts on.
        isVibrated =
                SPUtils.getBoolean("personal_setting", userKey, "setting_vibrate",true);
        isBelled =
                SPUtils.getBoolean("personal_setting", userKey, "setting_bell",true);
        isLiked =
                SPUtils.getBoolean("personal_setting", userKey, "setting_like",true);
        isIdentifierAlert =
                SPUtils.getBoolean("personal_setting", userKey, "setting_identifier",true);
    }

    @Override
    protected void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mLoadingView = findViewById(R.id.loading_view);
        mTogglebuttonLike = findViewById(R.id.toggle_btn_like);
        mTogglebuttonVibrate = findViewById(R.id.toggle_btn_vibrate);
        mTogglebuttonBell = findViewById(R.id.toggle_btn_bell);
        mTogglebuttonIdentifier = findViewById(R.id.toggle_btn_identifier);
    }

    @Override
    protected void initData() {
        // Relies on initParams and initView having run already, since it uses both the loaded
        // flags and the found switches.
        mTogglebuttonLike.setChecked(isLiked);
        mTogglebuttonVibrate.setChecked(isVibrated);
        mTogglebuttonBell.setChecked(isBelled);
        mTogglebuttonIdentifier.setChecked(isIdentifierAlert);
    }

    @Override
    protected void initListener() {
        mIvBack.setOnClickListener(this);
        // One listener serves all four switches and tells them apart by view id.
        checkedChangeListener =
                new IOSTogglebutton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(IOSTogglebutton iosTogglebutton, boolean isChecked) {
                        // The key is rebuilt on each change rather than cached, so a stored
                        // merchant id or staff code that changes while the screen is open is
                        // written under the new key.
                        String userKey = SPUtils.getString("merchantid", "") + "@" + SPUtils.getString("mineStaffCode", "");
                        switch (iosTogglebutton.getId()) {
                            case R.id.toggle_btn_like:
                                isLiked = isChecked;
                                SPUtils.putBoolean("personal_setting", userKey, "setting_like", isLiked);
                                break;
                            case R.id.toggle_btn_vibrate:
                                isVibrated = isChecked;
                                SPUtils.putBoolean("personal_setting", userKey, "setting_vibrate", isVibrated);
                                // Vibration, sound and the identifier alert shape how
                                // notifications are delivered, so the channel is refreshed right
                                // after the new value is stored.
                                NotificationUtils.getInstance().updateNotificationChannel();
                                break;
                            case R.id.toggle_btn_bell:
                                isBelled = isChecked;
                                SPUtils.putBoolean("personal_setting", userKey, "setting_bell", isBelled);
                                NotificationUtils.getInstance().updateNotificationChannel();
                                break;
                            case R.id.toggle_btn_identifier:
                                isIdentifierAlert = isChecked;
                                SPUtils.putBoolean("personal_setting", userKey, "setting_identifier", isIdentifierAlert);
                                NotificationUtils.getInstance().updateNotificationChannel();
                                break;
                            default:
                                break;
                        }
                    }
                };
        mTogglebuttonLike.setOnCheckedChangeListener(checkedChangeListener);
        mTogglebuttonVibrate.setOnCheckedChangeListener(checkedChangeListener);
        mTogglebuttonBell.setOnCheckedChangeListener(checkedChangeListener);
        mTogglebuttonIdentifier.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The back icon goes through onBackPressed, the same path as the system back key.
                onBackPressed();
                break;
        }
    }

    /**
     * Starts this screen from any context with no extras, since everything it shows comes from
     * preferences.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_setting;
    }
}
