/*
 * Runs the "mine" settings page: it looks up views in contentView, fills the name, id and
 * call-mode label from LoginSupport.INSTANCE.mineBean, and routes every tap through one onClick
 * switch. Taps open other activities, gate some entries on the status string or adOrderLogin,
 * start an APK upload, or ask to log out. A switch saved under "ad_connection" sends a connection
 * request through NetUtils when the user toggles it. A receiver for "action.CONN_INDICATOR" calls
 * setConnection when a change is refused, which flips the stored value and the switch back, using
 * isManual so that flip sends no new request.
 */
package com.dordevo.wechatc.views.home.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.AboutActivity;
import com.dordevo.wechatc.activity.CallModeActivity;
import com.dordevo.wechatc.activity.FormActivity;
import com.dordevo.wechatc.activity.GatheringActivity;
import com.dordevo.wechatc.activity.HelpActivity;
import com.dordevo.wechatc.activity.MomentsPlanActivity;
import com.dordevo.wechatc.activity.QrActivity;
import com.dordevo.wechatc.activity.ResetPasswordActivity;
import com.dordevo.wechatc.activity.StaffOnlineListActivity;
import com.dordevo.wechatc.activity.Y3SystemActivity;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.common.base.BaseFragment;
import com.dordevo.wechatc.utils.BitmapUtils;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.image.qiniu.QiNiuUploadUtils;
import com.dordevo.wechatc.views.chat.massfriend.MassFriendRecordActivity;
import com.dordevo.wechatc.views.home.HomeActivity;
import com.dordevo.wechatc.views.home.mine.masscircle.MassCircleRecordActivity;
import com.dordevo.wechatc.views.home.mine.mission.MineMissionActivity;
import com.dordevo.wechatc.views.home.mine.setting.SettingActivity;
import com.dordevo.wechatc.views.home.mine.viewfriendcircle.AllMomentsActivity;
import com.dordevo.wechatc.widget.progress.CircleProgress;

/**
 * Built by newInstance with no arguments; all state comes from the LoginSupport singleton and
 * SPUtils preferences.
 */
public class MainSettingFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public int contentRes() {
        return R.layout.activity_main_pager_setting;
    }

    private View mProgressLayout;
    private CircleProgress mProgressView;

    private ImageView mIvIcon;
    private TextView mTvcompany;
    private TextView mTvName;
    private TextView tv_setting_quit, tv_setting_call;

    /**
     * Set by setConnection just before it flips the switch in code; the switch listener sees it,
     * clears it, and skips the save and the request, so only user toggles reach NetUtils.
     */
    private boolean isManual;
    private SwitchCompat sw_setting_line;
    /**
     * Host activity cast in onCreate and used as the context for intents, dialogs and NetUtils;
     * setConnection returns at once when it is null.
     */
    private HomeActivity activity;
    private TextView mTvUploadApk;
    private TextView mTvUploadMicroApk;
    private TextView mTvUploadYuanApk;
    /**
     * Created and registered in initView, unregistered in onDestroy; the null check there covers a
     * fragment destroyed before initView ran.
     */
    private MConnIndicatorReceiver mConnIndicatorReceiver;

    public static MainSettingFragment newInstance() {
        return new MainSettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than HomeActivity.
        activity = (HomeActivity) getActivity();
    }

    @Override
    protected void initView() {
        // init must come first, because initConfig and the receiver's later setConnection calls
        // write to views that init looks up.
        init();
        initConfig();

        setStatusBarHeight();

        mConnIndicatorReceiver = new MConnIndicatorReceiver();
        // The receiver is registered without a scheduler handler, so onReceive runs on the main
        // thread and setConnection can change the switch directly.
        mContext.registerReceiver(mConnIndicatorReceiver, new IntentFilter("action.CONN_INDICATOR"));
    }

    @Override
    public void onResume() {
        // The same label logic as initConfig runs again on each resume, so a change to appMode
        // made while another screen was shown appears here.
        if (LoginSupport.INSTANCE.mineBean.appMode == 0) {
            tv_setting_call.setText("SIP分机");
        } else {
            tv_setting_call.setText("手机");
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mContext must be the same context the receiver was registered on, or unregisterReceiver
        // throws IllegalArgumentException.
        if (mConnIndicatorReceiver != null) {
            mContext.unregisterReceiver(mConnIndicatorReceiver);
        }
    }

    private void init() {
        // Overlay with a circular progress view, shown only while uploadApk is running.
        mProgressLayout = contentView.findViewById(R.id.progress_layout);
        mProgressView = (CircleProgress) contentView.findViewById(R.id.progress);


        tv_setting_quit = (TextView) contentView.findViewById(R.id.tv_setting_quit);
        tv_setting_call = (TextView) contentView.findViewById(R.id.tv_setting_call);
        sw_setting_line = (SwitchCompat) contentView.findViewById(R.id.sw_setting_line);
        contentView.findViewById(R.id.lin_setting_gathering).setOnClickListener(this);
        contentView.findViewById(R.id.lin_setting_qr).setOnClickListener(this);
        contentView.findViewById(R.id.lin_setting_password).setOnClickListener(this);
        contentView.findViewById(R.id.lin_setting_about).setOnClickListener(this);
        contentView.findViewById(R.id.lin_setting_y3).setOnClickListener(this);
        contentView.findViewById(R.id.lin_setting_call).setOnClickListener(this);
        contentView.findViewById(R.id.lin_setting_moments).setOnClickListener(this);
        contentView.findViewById(R.id.lin_setting_offline).setOnClickListener(this);
        contentView.findViewById(R.id.lin_setting_form).setOnClickListener(this);
        contentView.findViewById(R.id.lin_setting_look_moments).setOnClickListener(this);
        contentView.findViewById(R.id.lin_about_help).setOnClickListener(this);
        contentView.findViewById(R.id.view_mass_manager).setOnClickListener(this);
        contentView.findViewById(R.id.view_mass_circle).setOnClickListener(this);
        contentView.findViewById(R.id.view_mine_mission).setOnClickListener(this);

        mIvIcon = (ImageView) contentView.findViewById(R.id.iv_setting_icon);
        mTvName = (TextView) contentView.findViewById(R.id.tv_main_name);
        mTvcompany = (TextView) contentView.findViewById(R.id.tv_main_company);
        tv_setting_quit.setOnClickListener(this);

        // A preference that was never written counts as true, so a fresh install starts with the
        // switch on.
        if (SPUtils.getBoolean("ad_connection", true)) {
            sw_setting_line.setChecked(true);
        } else {
            sw_setting_line.setChecked(false);
        }
        // The listener is attached after the initial setChecked, so restoring the saved state
        // neither rewrites the preference nor sends a request.
        sw_setting_line.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // For a user toggle, the new state is saved before NetUtils.connection is called,
                // and setConnection relies on that order to undo it.
                if (!isManual) {
                    SPUtils.putBoolean("ad_connection", isChecked);
                    NetUtils.connection(activity, 1);
                } else {
                    // The flag is consumed here, so it suppresses exactly one listener call.
                    isManual = false;
                }
            }
        });

        contentView.findViewById(R.id.setting_layout).setOnClickListener(this);

        mTvUploadApk = (TextView) contentView.findViewById(R.id.tv_upload_apk);
        mTvUploadApk.setOnClickListener(this);
        // All three upload entries start hidden, yet onClick still maps them to upload types 0, 2
        // and 3.
        mTvUploadApk.setVisibility(View.GONE);
        mTvUploadMicroApk = (TextView) contentView.findViewById(R.id.tv_upload_micro_apk);
        mTvUploadMicroApk.setOnClickListener(this);
        mTvUploadMicroApk.setVisibility(View.GONE);
        mTvUploadYuanApk = (TextView) contentView.findViewById(R.id.tv_upload_yuan_apk);
        mTvUploadYuanApk.setOnClickListener(this);
        mTvUploadYuanApk.setVisibility(View.GONE);
    }

    private void initConfig() {
        if (LoginSupport.INSTANCE.mineBean.appMode == 0) {
            tv_setting_call.setText("SIP分机");
        } else {
            tv_setting_call.setText("手机");
        }

        // 个人头像
        mIvIcon.setImageBitmap(BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon)));
        mTvName.setText(LoginSupport.INSTANCE.mineBean.username);
        // The company text view shows mineBean.id.
        mTvcompany.setText(LoginSupport.INSTANCE.mineBean.id);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_setting_quit:
                quit();
                break;
            case R.id.lin_setting_gathering:
                intent = new Intent(activity, GatheringActivity.class);
                startActivity(intent);
                break;
            // 员工在线列表
            case R.id.lin_setting_offline:
                // contains is a substring test: a status of "88,89" passes here and sets
                // havePermission to true, while "88" alone opens the list with havePermission
                // false.
                if (LoginSupport.INSTANCE.mineBean.status.contains("88")) {
                    boolean havePermission = LoginSupport.INSTANCE.mineBean.status.contains("89");
                    intent = new Intent(activity, StaffOnlineListActivity.class);
                    intent.putExtra("havePermission", havePermission);
                    startActivity(intent);
                } else {
                    ToastUtils.showShort(mContext, "没有查看员工在线列表的权限");
                }
                break;
            // 群好友管理
            case R.id.view_mass_manager:
                MassFriendRecordActivity.launch(getContext());
                break;
            // 修改密码
            case R.id.lin_setting_password:
                ResetPasswordActivity.launch(mContext, 0);
                break;
            //发圈
            case R.id.lin_setting_moments:
                intent = new Intent(activity, MomentsPlanActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_setting_y3:
                // Opens FormActivity only with both the "75" status and adOrderLogin == 1; a
                // missing one shows its own toast.
                if (!LoginSupport.INSTANCE.mineBean.status.contains("75")) {
                    ToastUtils.showShort(mContext, "没有操作权限");
                } else if (LoginSupport.INSTANCE.mineBean != null && LoginSupport.INSTANCE.mineBean.adOrderLogin == 1L) {
                    intent = new Intent(activity, FormActivity.class);
                    // FormActivity and CallModeActivity both use request code 1.
                    startActivityForResult(intent, 1);
                } else {
                    ToastUtils.showShort(activity, "没有订单系统的权限哦!请联系业务开通相应权限");
                }
                break;
            case R.id.lin_setting_call:
                intent = new Intent(activity, CallModeActivity.class);
                startActivityForResult(intent, 1);
                break;
            //二维码
            case R.id.lin_setting_qr:
                intent = new Intent(activity, QrActivity.class);
                startActivity(intent);
                break;
            //数据中心
            case R.id.lin_setting_form:
                // Same adOrderLogin gate as the y3 entry, but without the "75" status check.
                if (LoginSupport.INSTANCE.mineBean != null && LoginSupport.INSTANCE.mineBean.adOrderLogin == 1L) {
                    intent = new Intent(activity, Y3SystemActivity.class);
                    // Passed as the string "0", not a number, so the receiver must read it with
                    // getStringExtra.
                    intent.putExtra("wechat_id", "0");
                    startActivity(intent);
                } else {
                    ToastUtils.showShort(activity, "没有订单系统的权限哦!请联系业务开通相应权限");
                }
                break;
            //查看朋友圈
            case R.id.lin_setting_look_moments:
                startActivity(new Intent(activity, AllMomentsActivity.class));
                break;
            //关于
            case R.id.lin_setting_about:
                intent = new Intent(activity, AboutActivity.class);
                startActivity(intent);
                break;
            //帮助中心
            case R.id.lin_about_help:
                intent = new Intent(activity, HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.view_mine_mission:
                MineMissionActivity.launch(getContext());
                break;
            case R.id.setting_layout:
                SettingActivity.launch(getContext());
                break;
            case R.id.view_mass_circle:
                MassCircleRecordActivity.launch(getContext());
                break;
            case R.id.tv_upload_apk:
                // No entry here passes 1, so "setup.apk" is never uploaded from this screen.
                uploadApk(0);
                break;
            case R.id.tv_upload_micro_apk:
                uploadApk(2);
                break;
            case R.id.tv_upload_yuan_apk:
                uploadApk(3);
                break;
            default:
                break;
        }
    }

    public void setConnection(int type) {
        // The broadcast can arrive after the fragment has lost its host, and the toasts and switch
        // update would then have no activity behind them.
        if (activity == null) {
            return;
        }
        // conn_status 1 shows the failed-to-set message; 2 (the only other value the receiver
        // forwards) shows the zero-weight message.
        if (type == 1) {
            ToastUtils.showShort(mContext, "设置接线失败");
        } else {
            ToastUtils.showShort(mContext, "进线权重为0");
        }
        // The toggle that the broadcast reports as refused is undone: the listener stored the new
        // state before the request, so the stored value goes back to the previous one as well.
        boolean isConnection = !SPUtils.getBoolean("ad_connection", false);
        SPUtils.putBoolean("ad_connection", isConnection);
        // Raised before setChecked, because setChecked calls the listener synchronously when the
        // checked state changes.
        isManual = true;
        sw_setting_line.setChecked(isConnection);
    }

    // type: 0 = y3wechatc.apk, 1 = setup.apk, 2 = micro.apk, 3 = yuan.apk
    private void uploadApk(int type) {
        // 弹窗
        mProgressLayout.setVisibility(View.VISIBLE);
        // The progress is reset to 0 so a second upload does not start from the last run's final
        // value.
        mProgressView.setProgress(0);
        // 上传文件
        String path = Utils.APK_PATH;
        // Type 0 and any value without a case below, such as 5, keep this default name.
        String name = "y3wechatc.apk";
        switch (type) {
            case 1:
                name = "setup.apk";
                break;
            case 2:
                name = "micro.apk";
                break;
            case 3:
                name = "yuan.apk";
                break;
            default:
                break;
        }
        // For example, type 2 gives Utils.APK_PATH + "micro.apk"; the same name is also the upload
        // key.
        path += name;
        // Each listener callback changes views only through handler.post, not directly inside the
        // callback.
        QiNiuUploadUtils.getInstance().upload(name, false, path, QiNiuUploadUtils.TYPE_APK, "", new QiNiuUploadUtils.QiNiuUploadListener() {
            @Override
            public void success(String url, String key) {
                LogUtils.et("包上传成功", "url=" + url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success and failure both just hide the overlay; the result goes only to
                        // the log, with no toast.
                        mProgressLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                LogUtils.et("包上传失败", msg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void progress(String key, double percent) {
                // percent is a fraction and the cast truncates: 0.456 gives 45, and 1.0 gives 100.
                final int progress = (int) (percent * 100);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressView.setProgress(progress);
                    }
                });
            }
        });
    }

    private void quit() {
        // The negative button has no listener, so it only dismisses the dialog; only the positive
        // button leads to logout.
        new AlertDialog.Builder(activity)
                .setMessage("").setTitle("退出登录")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new MOnClickListener())
                .create().show();
    }

    private class MOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Since only the positive button uses this listener, this check does not change the
            // outcome.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The logout data is posted before LoginSupport.logout runs, which is given
                // mContext and an empty string.
                LoginSupport.INSTANCE.logoutPostData();
                LoginSupport.INSTANCE.logout(mContext, "");
            }
        }
    }

    private class MConnIndicatorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra reads as 0 and is ignored, as are values other than 1
            // and 2.
            int connStatus = intent.getIntExtra("conn_status", 0);

            switch (connStatus) {
                case 0:
                    break;
                case 1:
                case 2:
                    // Both 1 and 2 undo the last toggle; only the toast text differs.
                    setConnection(connStatus);
                    break;
                default:
                    break;
            }
        }
    }
}
