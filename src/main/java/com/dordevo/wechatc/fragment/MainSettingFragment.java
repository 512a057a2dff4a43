/*
 * Builds the settings page inside MainActivity. onCreateView inflates the layout, init wires the
 * rows and the line switch, and initData sets the call-mode label from a MineBean passed in
 * through setArguments(MainPage). The MineBean's status string gates some rows. When the MineBean
 * is null, those rows show a toast instead of opening a screen. The switch state is kept under the
 * "ad_connection" preference: a user toggle saves it and calls NetUtils.connection, while
 * setConnection reverts it. Logging out removes stored credentials, restarts MainActivity and
 * stops the push and data services.
 */
package com.dordevo.wechatc.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.AboutActivity;
import com.dordevo.wechatc.activity.AllMomentsActivity;
import com.dordevo.wechatc.activity.CallModeActivity;
import com.dordevo.wechatc.activity.FormActivity;
import com.dordevo.wechatc.activity.GatheringActivity;
import com.dordevo.wechatc.activity.HelpActivity;
import com.dordevo.wechatc.activity.MainActivity;
import com.dordevo.wechatc.activity.MomentsPlanActivity;
import com.dordevo.wechatc.activity.QrActivity;
import com.dordevo.wechatc.activity.ResetPasswordActivity;
import com.dordevo.wechatc.activity.StaffOnlineListActivity;
import com.dordevo.wechatc.activity.Y3SystemActivity;
import com.dordevo.wechatc.activity.main.MainPage;
import com.dordevo.wechatc.bean.MineBean;
import com.dordevo.wechatc.service.DataService;
import com.dordevo.wechatc.service.MPushService;
import com.dordevo.wechatc.utils.NetUtils;

import io.rong.imlib.RongIMClient;
import io.rong.push.PushService;

public class MainSettingFragment extends Fragment implements View.OnClickListener{
    /**
     * Host activity, cast in onCreateView; every toast and launched screen goes through it, so the
     * fragment must be attached to a MainActivity or the cast fails.
     */
    private MainActivity activity;
    private SharedPreferences sp;
    private TextView tv_setting_quit;
    private TextView tv_setting_call;

    private ImageView iv_setting_icon;
    private SwitchCompat sw_setting_line;

    /**
     * Profile taken from the MainPage; it stays null until setArguments is called, and the gated
     * rows check for that.
     */
    private MineBean mineBean;
    private View view;

    private MainPage page;
    /**
     * Set by setConnection just before it flips the switch, so the change listener ignores that
     * one programmatic change and clears the flag again.
     */
    private boolean isManual;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        // Mode 0 is Context.MODE_PRIVATE; the file name comes from a string resource shared by
        // every reader of these keys.
        sp = activity.getSharedPreferences(getResources().getString(R.string.sharedPreferences),0);
        view = inflater.inflate(R.layout.activity_main_pager_setting,null);
        // init must run before initData, because initData does nothing while tv_setting_call is
        // still null.
        init();
        initData();
        return view;
    }

    @Override
    public void onResume() {
        // Refreshes the call-mode label each time the page returns, for example after
        // CallModeActivity closes; appMode 0 shows "SIP分机" and any other value shows "手机".
        if(mineBean != null){
            String nick = mineBean.y3user;
            if(mineBean.appMode == 0){//0：小呼，1：大呼
                tv_setting_call.setText("SIP分机");
            }else{
                tv_setting_call.setText("手机");
            }
        }
        super.onResume();
    }

    private void init(){
        tv_setting_quit = (TextView) view.findViewById(R.id.tv_setting_quit);
        tv_setting_call = (TextView) view.findViewById(R.id.tv_setting_call);

        sw_setting_line = (SwitchCompat) view.findViewById(R.id.sw_setting_line);

        view.findViewById(R.id.lin_setting_gathering).setOnClickListener(this);
        view.findViewById(R.id.lin_setting_qr).setOnClickListener(this);
        view.findViewById(R.id.lin_setting_password).setOnClickListener(this);
        view.findViewById(R.id.lin_setting_about).setOnClickListener(this);
        view.findViewById(R.id.lin_setting_y3).setOnClickListener(this);
        view.findViewById(R.id.lin_setting_call).setOnClickListener(this);
        view.findViewById(R.id.lin_setting_moments).setOnClickListener(this);
        view.findViewById(R.id.lin_setting_offline).setOnClickListener(this);
        view.findViewById(R.id.lin_setting_form).setOnClickListener(this);
        view.findViewById(R.id.lin_setting_look_moments).setOnClickListener(this);
        view.findViewById(R.id.lin_about_help).setOnClickListener(this);

        tv_setting_quit.setOnClickListener(this);

        // The stored state defaults to true when the key is absent. It is applied before the
        // listener is attached, so this initial setChecked neither saves nor calls NetUtils.
        if(sp.getBoolean("ad_connection",true)){
            sw_setting_line.setChecked(true);
        }else {
            sw_setting_line.setChecked(false);
        }

        sw_setting_line.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A user change is saved and sent through NetUtils.connection with argument 1; a
                // change made by setConnection arrives with isManual true and only resets the
                // flag.
                if(!isManual){
                    sp.edit().putBoolean("ad_connection", isChecked).apply();
                    NetUtils.connection(activity, 1);
                }else{
                    isManual = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lin_setting_call:
                if(mineBean != null){
                        Intent intent = new Intent(activity,CallModeActivity.class);
                        startActivityForResult(intent,1);
                }else{
                    activity.showToast("个人信息为空，请尝试重新获取联系人！");
                }
                break;
            case R.id.lin_setting_y3:
                if(mineBean != null){
                    // A substring search for "75" in the status string decides whether
                    // FormActivity opens, with request code 1.
                    if(mineBean.status.contains("75")){
                        Intent action = new Intent(activity, FormActivity.class);
                        startActivityForResult(action, 1);
                    }else {
                        activity.showToast("没有操作权限");
                    }
                }else{
                    activity.showToast("个人信息为空，请尝试重新获取联系人！");
                }
                break;
            case R.id.lin_setting_gathering:
                Intent gathering = new Intent(activity,GatheringActivity.class);
                startActivity(gathering);
                break;
            // This row opens Y3SystemActivity, while the y3 row above opens FormActivity; the
            // "wechat_id" extra is the string "0".
            case R.id.lin_setting_form:
                Intent form = new Intent(activity, Y3SystemActivity.class);
                form.putExtra("wechat_id","0");
                startActivity(form);
                break;
            case R.id.lin_setting_qr:
                Intent qr = new Intent(activity,QrActivity.class);
                startActivity(qr);
                break;
            case R.id.lin_setting_look_moments:
                Intent friend = new Intent(activity,AllMomentsActivity.class);
                startActivity(friend);
                break;
            case R.id.lin_setting_moments:
                Intent moments = new Intent(activity,MomentsPlanActivity.class);
                startActivity(moments);
                break;
            case R.id.lin_setting_offline:
                if(mineBean != null){
                    // The staff list needs "88" in the status string; "89" additionally sets the
                    // boolean extra havePermission given to StaffOnlineListActivity.
                    if(mineBean.status.contains("88")){
                        boolean havePermission = mineBean.status.contains("89");
                        Intent staff = new Intent(activity,StaffOnlineListActivity.class);
                        staff.putExtra("havePermission",havePermission);
                        startActivity(staff);
                    }else{
                        activity.showToast("没有查看员工在线列表的权限");
                    }
                }else{
                    activity.showToast("个人信息为空，请尝试重新获取联系人！");
                }
                break;
            case R.id.lin_setting_password:
                Intent intent1 = new Intent(activity, ResetPasswordActivity.class);
                startActivity(intent1);
                break;
            case R.id.lin_about_help:
                Intent help = new Intent(activity, HelpActivity.class);
                startActivity(help);
                break;
            case R.id.lin_setting_about:
                Intent about = new Intent(activity,AboutActivity.class);
                startActivity(about);
                break;
            case R.id.tv_setting_quit:
                quit();
                break;
        }
    }

    /**
     * Reports a failed connection change (1) or a zero weight (anything else), then puts the
     * switch back to its previous state and stores that state.
     */
    public void setConnection(int number) {
        if(number == 1){
            activity.showToast("设置接线失败");
        }else{
            activity.showToast("进线权重为0");
        }

        // The listener has already saved the new value, so the revert is its opposite and is
        // saved as well.
        boolean state = !sw_setting_line.isChecked();
        sp.edit().putBoolean("ad_connection", state).apply();
        // Because state is the negation of isChecked, this is always true here. The setChecked
        // call below then fires the listener once, which sees the flag, skips saving and NetUtils,
        // and sets the flag back to false.
        isManual = state != sw_setting_line.isChecked();
        sw_setting_line.setChecked(state);
    }

    /**
     * Acts only on the positive button of the logout dialog; the negative button has a null
     * listener in quit, so it just dismisses the dialog.
     */
    private class MOnClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case AlertDialog.BUTTON_POSITIVE:
                    // The history is posted before it is cleared, so the bound service sends the
                    // list while it still holds it; with no MainPage set, both steps are skipped.
                    if(page != null){
                        page.mBinderService.postHistoryList();
                        page.mBinderService.clearHistory();
                    }
                    SharedPreferences.Editor edit = sp.edit();
                    // Resets the stored page index to 0 and removes the token, expiry, merchant,
                    // staff code, weight, account and cipher keys before the new MainActivity
                    // starts.
                    edit.putInt("mainWhichLayout", 0);
                    edit.remove("access_token");//清空ac_token
                    edit.remove("expires_in");
                    edit.remove("merchantid");
                    edit.remove("mineStaffCode");
                    edit.remove("ad_staff_weight");
                    edit.remove("account");
                    edit.remove("cipher");
                    edit.apply();
                    // A fresh MainActivity is started before the current one finishes; then the
                    // RongIM connection is dropped and three services are stopped through the old
                    // activity's context.
                    Intent intent = new Intent(activity,MainActivity.class);
                    startActivity(intent);
                    activity.finish();
                    RongIMClient.getInstance().disconnect();
                    activity.stopService(new Intent(activity, PushService.class));
                    activity.stopService(new Intent(activity, MPushService.class));
                    activity.stopService(new Intent(activity, DataService.class));
                    break;
            }
        }
    }

    private void quit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("").
                setTitle("退出登录").
                setNegativeButton("取消", null).
                setPositiveButton("确定", new MOnClickListener()).create()
                .show();
    }

    /**
     * Overloads Fragment.setArguments with a MainPage rather than a Bundle. It may run before or
     * after onCreateView, since initData writes the label only when both the profile and the view
     * exist.
     */
    public void setArguments(MainPage mainPage) {
        this.page = mainPage;
        mineBean = page.getMineBean();
        initData();
    }

    private void initData(){
        if(mineBean != null && tv_setting_call != null){
            if(mineBean.appMode == 0){//0：小呼，1：大呼
                tv_setting_call.setText("SIP分机");
            }else{
                tv_setting_call.setText("手机");
            }
        }
    }
}
