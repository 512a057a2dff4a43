/*
 * Abstract activity that runs a fixed setup order right after the parent has set the content view.
 * The order is initParams, initView, initData, initListener, then loadData(false). Every hook is a
 * no-op by default, so subclasses override only what they need. Back navigation closes the soft
 * keyboard before the activity leaves.
 */
package com.dordevo.wechatc.common.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SoftInputUtils;

public abstract class BaseActivity1 extends BaseBaseActivity {

    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: the parent inflates contentLayoutResId(), so views exist when initView
        // runs.
        super.onCreate(savedInstanceState);
        LogUtils.et("Page", TAG);
        mContext = this;
        initParams();
        initView();
        initData();
        initListener();

        // False marks the first load, as opposed to a refresh.
        loadData(false);
    }

    @Override
    public void onBackPressed() {
        // Closes the keyboard before super finishes the activity, so it does not stay open over
        // the previous screen.
        SoftInputUtils.closedSoftInput(this);
        super.onBackPressed();
    }

    @Override
    public abstract int contentLayoutResId();


    protected void initParams() {

    }


    protected void initView() {


    }

    protected void initData() {

    }

    protected void initListener() {


    }

    protected void loadData(boolean isRefresh) {

    }


}
