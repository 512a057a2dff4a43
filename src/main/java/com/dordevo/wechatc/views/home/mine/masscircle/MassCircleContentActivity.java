/*
 * Lets the user edit one mass circle post under three tabs (图片, 视频, 链接), swapping a
 * MassCircleContentFragment into fl_content for the selected tab. When started with a
 * MassCircleModel, initParams copies it into submitModel. The fragment for the tab matching its
 * adCoshowType is then built with that data, while every other tab gets a blank fragment. The
 * fragment reports saving through loadStart and loadComplete, which drive the loading overlay, and
 * back presses dismiss that overlay before leaving. OK results are either passed up to this
 * screen's caller or forwarded to the current fragment.
 */
package com.dordevo.wechatc.views.home.mine.masscircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.app.DateUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.views.home.mine.masscircle.model.MassCircleModel;
import com.dordevo.wechatc.views.home.mine.masscircle.model.MassCircleSubmitModel;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

public class MassCircleContentActivity extends BaseActivity1 implements View.OnClickListener, MassCircleContentFragment.OnCircleContentFragmentListener {

    private ImageView mIvBack;
    private TabLayout mTabLayout;
    private List<String> titles = new ArrayList<>();
    private MassCircleContentFragment contentFragment;
    private LoadingLayout mLoadingLayout;
    /**
     * Stays null when the screen is opened without a model; initData and the tab listener then
     * build blank fragments only.
     */
    private MassCircleSubmitModel submitModel;

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_mass_circle_content;
    }

    @Override
    protected void initView() {
        mLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
    }

    @Override
    protected void initParams() {
        // Copies the parcelable's fields into a separate submit model; with no intent, no extras
        // or no "massCircleModel" entry, nothing is created.
        if (getIntent()!=null){
            Bundle bundle = getIntent().getExtras();
            if (bundle!=null){
                MassCircleModel massCircleModel = bundle.getParcelable("massCircleModel");
                if (massCircleModel!=null){
                    submitModel = new MassCircleSubmitModel();
                    submitModel.adCoshowId    = massCircleModel.adCoshowId;
                    submitModel.adCoshowTitle = massCircleModel.adCoshowTitle;
                    submitModel.adCoshowTxt   = massCircleModel.adCoshowTxt;
                    submitModel.adCoshowType  = massCircleModel.adCoshowType;
                    submitModel.adCoshowImg   = massCircleModel.adCoshowImg;
                    submitModel.adCoshowWechat   = massCircleModel.adCoshowWecaht;
                    submitModel.adCoshowSend     = massCircleModel.adCoshowSend;
                    submitModel.adCoshowChoose   = massCircleModel.adCoshowChoose;
                    submitModel.adCoshowWechat   = massCircleModel.adCoshowWecaht;

                    // The end time is converted from UTC to local time in yyyy-MM-dd HH:mm:ss form
                    // only when present; an empty or null value leaves the submit model's field
                    // unset.
                    if (!TextUtils.isEmpty(massCircleModel.adCoshowEndime)){
                        submitModel.adCoshowEndime = DateUtils.utcToLocal(massCircleModel.adCoshowEndime,"yyyy-MM-dd HH:mm:ss");
                    }

                }
            }
        }
    }

    @Override
    protected void initData() {
        titles.add("图片");
        titles.add("视频");
        titles.add("链接");
        // Tab positions 0, 1 and 2 follow the order of the titles list and double as the type
        // index passed to the fragment.
        TabLayout.Tab tab = mTabLayout.newTab();
        tab.setText("图片");
        mTabLayout.addTab(tab, 0);
        tab = mTabLayout.newTab();
        tab.setText("视频");
        mTabLayout.addTab(tab, 1);
        tab = mTabLayout.newTab();
        tab.setText("链接");
        mTabLayout.addTab(tab, 2);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (submitModel!=null){
            contentFragment = MassCircleContentFragment.newInstance(submitModel.adCoshowType, submitModel);
            transaction.replace(R.id.fl_content, contentFragment);
            // adCoshowType is used directly as a tab index, so a tab is selected only when the
            // type is below the tab count. For example, type 1 selects 视频, while type 3 leaves the
            // first tab selected even though the fragment was built for type 3.
            if (submitModel.adCoshowType<mTabLayout.getTabCount()){
                mTabLayout.getTabAt(submitModel.adCoshowType).select();
            }
        }else{
            // Without a model the screen opens on a blank fragment for type 0, matching the first
            // tab.
            contentFragment = MassCircleContentFragment.newInstance(0);
            transaction.replace(R.id.fl_content, contentFragment);
        }

        transaction.commit();
    }

    @Override
    protected void initListener() {
        mIvBack.setOnClickListener(this);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Each selection creates a new fragment instance, and only the tab equal to the
            // model's type gets the model. For example, with type 2, tapping 图片 shows an empty
            // type 0 fragment, and tapping 链接 again rebuilds it from submitModel.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LogUtils.et(TAG, tab.getPosition());
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (submitModel!=null){
                    if (submitModel.adCoshowType == tab.getPosition()){
                        contentFragment = MassCircleContentFragment.newInstance(submitModel.adCoshowType, submitModel);
                        transaction.replace(R.id.fl_content, contentFragment);
                    }else{
                        contentFragment = MassCircleContentFragment.newInstance(tab.getPosition());
                        transaction.replace(R.id.fl_content, contentFragment);
                    }
                }else{
                    contentFragment = MassCircleContentFragment.newInstance(tab.getPosition());
                    transaction.replace(R.id.fl_content, contentFragment);
                }
                transaction.commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the saving overlay is shown, back only hides it instead of closing the screen.
        if (mLoadingLayout.getVisibility() == View.VISIBLE) {
            mLoadingLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The context must be an Activity or the cast fails; the result arrives in that activity's
     * onActivityResult.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MassCircleContentActivity.class);
        ((Activity) context).startActivityForResult(intent, Constant.REQ_CODE_MASS_CIRCLE_TASK);
    }

    /**
     * Passes the model under the "massCircleModel" key that initParams reads; the same Activity
     * requirement applies.
     */
    public static void launch(Context context, MassCircleModel massCircleModel ) {
        Intent intent = new Intent(context, MassCircleContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("massCircleModel", massCircleModel);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, Constant.REQ_CODE_MASS_CIRCLE_TASK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored here, including those meant for the fragment.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // An OK result for 10004 closes this screen as well and passes the OK on to
                // this screen's own caller.
                case Constant.REQ_CODE_MASS_CIRCLE_TASK:
                    setResult(resultCode, data);
                    onBackPressed();
                    break;
                default:
                    // Any other request code is handed to the fragment last placed in fl_content.
                    if (contentFragment != null) {
                        contentFragment.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
            }
        }
    }

    /**
     * Called by the fragment while it saves; shows the overlay with the text 保存中.
     */
    @Override
    public void loadStart() {
        mLoadingLayout.loadStart("保存中");
    }

    @Override
    public void loadComplete() {
        mLoadingLayout.loadCompleted();
    }
}
