/*
 * Shows the about screen: app name, the version read from the package manager, a QR image, and
 * rows that open the image viewer, run an upgrade check, open the function page or send logs by
 * mail. Sending logs is asynchronous. A click shows the loading view and starts MailService. The
 * result comes back through a receiver that is registered in onCreate on a fixed action string and
 * unregistered in onDestroy. Its callback shows a toast and hides the loading view.
 */
package com.dordevo.wechatc.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.utils.log.MailService;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.tencent.bugly.beta.Beta;

public class AboutActivity extends BaseBaseActivity implements View.OnClickListener {

    private TextView tv_name;
    private ImageView iv_about_qr;
    private TextView tv_about_v;
    private LinearLayout lin_about_version;
    private LinearLayout lin_about_func;
    /**
     * Receiver for mail-send results, kept in a field so onDestroy can unregister the same
     * instance it registered.
     */
    private SendEmailBraodcoast braodcoast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        braodcoast = new SendEmailBraodcoast();
        // Registered after init() so mLoadingView is already bound when a result arrives; only
        // intents with exactly this action string reach the receiver.
        registerReceiver(braodcoast, new IntentFilter("braodcoast_intent_action_send_mail_result"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same instance must be passed here, because unregisterReceiver throws for a receiver
        // that is not registered.
        if (braodcoast != null)
            unregisterReceiver(braodcoast);
    }

    private void init() {
        tv_about_v = (TextView) findViewById(R.id.tv_about_v);
        tv_name = (TextView) findViewById(R.id.tv_name);
        lin_about_version = (LinearLayout) findViewById(R.id.lin_about_version);
        lin_about_func = (LinearLayout) findViewById(R.id.lin_about_func);
        iv_about_qr = (ImageView) findViewById(R.id.iv_about_qr);

        iv_about_qr.setTag(-1);
        tv_name.setText("Y3微聊管理系统");
        ImageLoaderUtils.INSTANCE.loadImage(mContext,"http://img.qrcode.example/logo",iv_about_qr);
        // Stays null if the package lookup fails, and the label below then reads the literal text
        // null after the v prefix.
        String version = null;
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tv_about_v.setText("版本号:v" + version);
        findViewById(R.id.iv_reset_back).setOnClickListener(this);
        iv_about_qr.setOnClickListener(this);
        lin_about_version.setOnClickListener(this);
        lin_about_func.setOnClickListener(this);
        // These three views are fields declared below the click handler; they must be bound here
        // before any click on the log row uses mLoadingView.
        mLogLayout = findViewById(R.id.log_layout);
        mLogLayout.setOnClickListener(this);

        mLoadingView = (LoadingLayout) findViewById(R.id.loading_view);
        mTvCompany = (TextView) findViewById(R.id.tv_company);
        mTvCompany.setText("示例企业版权所有");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_about_qr:
                // Opens the same URL the thumbnail loads, passing the view that shows it.
                ImageActivity2.launch(this, iv_about_qr, "http://img.qrcode.example/logo");
                break;
            case R.id.iv_reset_back:
                finish();
                break;
            case R.id.lin_about_version:
                Beta.checkUpgrade();
                break;
            case R.id.lin_about_func:
                startActivity(new Intent(this, FuncActivity.class));
                break;
            case R.id.log_layout:
                // The loading view stays visible until SendEmailBraodcoast.onMailSendResult hides
                // it; nothing in this method hides it.
                mLoadingView.loadStart();
                Intent intent = new Intent(getBaseContext(), MailService.class);
                startService(intent);
                break;
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_about;
    }

    private LoadingLayout mLoadingView;
    private View mLogLayout;
    private TextView mTvCompany;

    /**
     * Inner, non-static class so it can reach the activity's mLoadingView; true gives a success
     * toast and false a failure toast, and the loading view is hidden in both cases.
     */
    public class SendEmailBraodcoast extends MailService.SendMailBroadcast {

        @Override
        public void onMailSendResult(boolean result) {
            ToastUtils.showLong(getBaseContext(), result? "日志发送成功！" : "日志发送失败");
            mLoadingView.setVisibility(View.GONE);
        }

    }
}
