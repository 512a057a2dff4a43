package com.dordevo.wechatc.activity.main;

import android.content.Intent;
import android.view.View;

import com.dordevo.wechatc.views.home.MainActivity;

/**
 * The logged-in page of MainActivity. The logged-in screens are HomeActivity's now, so the page hands
 * over to it, as LoginSupport does after a login, and closes its host.
 */
public class MainPage implements MainBase {

    private final MainActivity activity;

    public MainPage(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void init() {
        LoginSupport.INSTANCE.loginSuccessInit(activity);
        activity.finish();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onBackPressed() {
        activity.finish();
    }
}
