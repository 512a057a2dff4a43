/*
 * Hosts one of two page objects in a single activity and forwards lifecycle callbacks, back
 * presses, clicks and activity results to whichever page is current. It picks the main page when a
 * stored layout value is nonzero and an access token is stored, and the login page otherwise. On
 * creation it also asks for missing storage, phone-state and outgoing-call permissions, and
 * reports each request's outcome with a toast. onNewIntent checks the same condition again and
 * swaps pages only when the kind of page changes.
 */
package com.dordevo.wechatc.views.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.main.LoginPage;
import com.dordevo.wechatc.activity.main.MainBase;
import com.dordevo.wechatc.activity.main.MainPage;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.tencent.bugly.Bugly;

public class MainActivity extends BaseBaseActivity implements View.OnClickListener {
    /**
     * The page that receives every forwarded callback; it is set in onCreate before any of those
     * callbacks can run.
     */
    private MainBase page;
    private MainPage mainPage;
    private LoginPage loginPage;
    public String PERMISSION1 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public String PERMISSION2 = Manifest.permission.READ_PHONE_STATE;
    public String PERMISSION3 = Manifest.permission.PROCESS_OUTGOING_CALLS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this activity's task id in a shared static field so other code can read it.
        Utils.TaskId = getTaskId();
        // Both conditions must hold for the main page: for example, a stored layout value of 1
        // with an empty token still leads to the login page.
        if (SPUtils.getInt("mainWhichLayout", 0) != 0 && !TextUtils.isEmpty(SPUtils.getString("access_token", ""))) {
           mainPage = new MainPage(this);
           page = mainPage;
        } else {
            loginPage = new LoginPage(this);
            page = loginPage;
        }
        checkPermission();
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // onCreate is called before init on the chosen page; onNewIntent keeps the same order.
        page.onCreate();
        page.init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A freshly built page, compared by class with the current one before it replaces it.
        MainBase temp;
        if (SPUtils.getInt("mainWhichLayout", 0) != 0 && !TextUtils.isEmpty(SPUtils.getString("access_token", ""))) {
            mainPage = new MainPage(this);
            temp = mainPage;
        } else {
            loginPage = new LoginPage(this);
            temp = loginPage;
        }
        // Because classes are compared, an intent that arrives with unchanged login state leaves
        // the existing page and its state untouched.
        if(page.getClass() != temp.getClass()){
            page = temp;
            page.onCreate();
            page.init();
        }
    }

    /**
     * Request codes 0 to 3 tell onRequestPermissionsResult which set was asked for. Storage and
     * phone state share code 0 when both are missing. Outgoing calls always use their own code 3.
     */
    private void checkPermission() {
        if(isLacksOfPermission(PERMISSION1)){
            if(isLacksOfPermission(PERMISSION2)){
                ActivityCompat.requestPermissions(this,new String[]{PERMISSION1, PERMISSION2},0);
            }else{
                ActivityCompat.requestPermissions(this,new String[]{PERMISSION1},1);
            }
        } else if(isLacksOfPermission(PERMISSION2)){
            ActivityCompat.requestPermissions(this,new String[]{PERMISSION2},2);
        }
        if(isLacksOfPermission(PERMISSION3)){
            ActivityCompat.requestPermissions(this,new String[]{PERMISSION3},3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        page.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        page.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        page.onDestroy();
    }

    private boolean isLacksOfPermission( String permission){
        // Below API 23 permissions are granted at install time, so nothing counts as missing
        // there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array maps to -1, which matches no case, so no toast is shown and no
        // array index is read.
        switch (grantResults.length == 0 ? -1 : requestCode){
            case 0: {
                // Code 0 carries two results in the order they were requested: storage at index 0
                // and phone state at index 1.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this, "权限已获取", Toast.LENGTH_SHORT).show();
                } else {
                    // A denial toast appears only when shouldShowRequestPermissionRationale
                    // returns false for that permission after it was refused.
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this,PERMISSION1)) {
                        Toast.makeText(this, "读写SD卡权限已被禁止", Toast.LENGTH_SHORT).show();
                    }
                    if (grantResults[1] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this,PERMISSION2)) {
                        Toast.makeText(this, "读取设备信息权限已被禁止", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            case 1:{
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this, "读写SD卡权限已获取", Toast.LENGTH_SHORT).show();
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,PERMISSION1)) {
                        Toast.makeText(this, "读写SD卡权限已被禁止", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            case 2:{
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this, "读取设备信息权限已获取", Toast.LENGTH_SHORT).show();
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,PERMISSION2)) {
                        Toast.makeText(this, "读取设备信息权限已被禁止", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            case 3:{
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this, "电话监听权限已获取", Toast.LENGTH_SHORT).show();
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,PERMISSION3)) {
                        Toast.makeText(this, "电话监听权限已被禁止", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the current page alone decides what a back press does, including
        // whether the activity closes.
        page.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        page.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        page.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int contentLayoutResId() {
        // Layout resource supplied to the base activity for its content view.
        return R.layout.activity_main_default;
    }
}
