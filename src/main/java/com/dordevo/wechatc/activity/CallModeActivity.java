/*
 * Lets the user choose SIP extension or phone mode separately for the PC side and the phone side.
 * Current modes come from LoginSupport.INSTANCE.mineBean. Tapping a row records the side in
 * clickWhich and opens a single-choice dialog that stores the pick in choiceWhich. The confirm
 * button posts both modes to the server, taking the other side's value from mineBean. On success
 * MineInfoSupport.setCallMode stores the pair and the tapped row's label is updated.
 */
package com.dordevo.wechatc.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.CommonBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.service.support.MineInfoSupport;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.widget.LoadingLayout;

import okhttp3.Call;

public class CallModeActivity extends BaseBaseActivity implements View.OnClickListener {

    private LinearLayout lin_call_phone, lin_call_pc;
    private TextView tv_call_phone, tv_call_pc;
    private TextView tv_title;
    /**
     * Set by onClick before dialog() and read again by postResult and its success callback; the
     * callback reads the field's current value, not a copy taken when the request was sent.
     */
    private int clickWhich; //点击的哪个地方，0 电脑端  1：电话端
    /**
     * Mode picked in the dialog, seeded from mineBean when it opens so that confirming without
     * tapping an item resends the current mode.
     */
    private int choiceWhich;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        lin_call_phone = (LinearLayout) findViewById(R.id.lin_call_phone);
        tv_call_phone = (TextView) findViewById(R.id.tv_call_phone);
        lin_call_pc = (LinearLayout) findViewById(R.id.lin_call_pc);
        tv_call_pc = (TextView) findViewById(R.id.tv_call_pc);
        tv_title = (TextView) findViewById(R.id.tv_title);
        loadingLayout = (LoadingLayout) findViewById(R.id.loadingLayout);
    }

    private void initConfig() {
        tv_title.setText("分机设置");
        loadingLayout.setLoadingBackgroundColor(Color.TRANSPARENT);
        lin_call_pc.setOnClickListener(this);
        lin_call_phone.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        setDescription(tv_call_pc,LoginSupport.INSTANCE.mineBean.pcMode);
        setDescription(tv_call_phone, LoginSupport.INSTANCE.mineBean.appMode);
    }

    private final int PC = 0;
    private final int PHONE = 1;
    /**
     * Mode values double as indexes into the dialog's items array: 0 is SIP extension, 1 is phone.
     */
    private final int SIP_MODE = 0;
    private final int PHONE_MODE = 1;

    // 0:SIP分机；1: 手机
    private void setDescription(TextView textView, int mode) {
        // Any value other than SIP_MODE, not only PHONE_MODE, is shown as phone.
        if (mode == SIP_MODE)
            textView.setText("SIP分机");
        else
            textView.setText("手机");
    }

    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        MDialogOnClickListener dialogOnClickListener = new MDialogOnClickListener();
        String[] items = new String[]{"SIP分机", "手机"};
        builder.setPositiveButton("确定",dialogOnClickListener);
        if (clickWhich == PC) {
            choiceWhich = LoginSupport.INSTANCE.mineBean.pcMode;
            // The stored mode is used directly as the checked index, which only matches the items
            // array for modes 0 and 1.
            builder.setSingleChoiceItems(items, LoginSupport.INSTANCE.mineBean.pcMode, dialogOnClickListener);
            builder.setTitle("电脑端");
        } else {
            choiceWhich = LoginSupport.INSTANCE.mineBean.appMode;
            builder.setSingleChoiceItems(items,LoginSupport.INSTANCE.mineBean.appMode,dialogOnClickListener);
            builder.setTitle("手机端");
        }
        builder.show();
    }

    private LoadingLayout loadingLayout;

    private void postResult() {
        // Both types go into every request; e.g. with clickWhich PC, pcMode 0, appMode 1 and a
        // pick of 1, the URL carries pctype=1&mobiletype=1.
        final int pcType;
        final int mobileType;
        // The loading view is closed in both setData and failure, so every reply ends the spinner.
        loadingLayout.loadStart("正在保存");
        if (clickWhich == PC) {
            pcType = choiceWhich;
            mobileType = LoginSupport.INSTANCE.mineBean.appMode;
        } else {
            pcType = LoginSupport.INSTANCE.mineBean.pcMode;
            mobileType = choiceWhich;
        }
        String url = "GetWeiChart/updateexttype?pctype="+pcType+"&mobiletype="+mobileType;
        NetWorkRequestUtils.commonPOST(url, "", "保存失败", new NetWorkRequestUtils.RequestCommonBeanCallBack() {
            @Override
            public void setData(CommonBean common) {
                if (common.succeed) {
                    //保存数据
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Local modes change only after the server reports success, so a
                            // refused or failed save leaves the stored modes and labels as they
                            // were.
                            MineInfoSupport.setCallMode(pcType,mobileType);
                            if (clickWhich == PC) {
                                setDescription(tv_call_pc, choiceWhich);
                            } else {
                                setDescription(tv_call_phone, choiceWhich);
                            }
                        }
                    });
                } else
                    ToastUtils.showShort(mContext, common.values);
                loadingLayout.loadCompleted();
            }

            @Override
            public void failure(int code) {
                loadingLayout.loadCompleted();
                ToastUtils.showShort(mContext, "保存失败");
            }

            @Override
            public void setCall(Call call) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.lin_call_pc:
                clickWhich = PC;
                dialog();
                break;
            case R.id.lin_call_phone:
                clickWhich = PHONE;
                dialog();
                break;
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_call_mode;
    }

    /**
     * One listener serves both item taps and the positive button: taps pass index 0 or 1, while
     * the button passes the negative constant BUTTON_POSITIVE, so the cases never collide.
     */
    private class MDialogOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int result) {
            // Item taps only record the choice because a single-choice dialog stays open.
            // BUTTON_POSITIVE is the only path that saves.
            switch (result) {
                case SIP_MODE: //SIP分机
                    choiceWhich = SIP_MODE;
                    break;
                case PHONE_MODE:
                    choiceWhich = PHONE_MODE;
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    postResult();
                    break;
            }
        }
    }
}
