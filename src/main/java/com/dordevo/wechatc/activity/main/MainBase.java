/*
 * Hooks a page object implements so its hosting activity can pass on lifecycle, click, result and
 * back-press events; LoginPage is one such page.
 */
package com.dordevo.wechatc.activity.main;

import android.content.Intent;
import android.view.View;

/**
 * 页面的基类
 */

public interface MainBase {

    void onCreate();

    void init();

    void onClick(View v);

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();

    void onStop();

    void onPause();

    void onBackPressed();
}
