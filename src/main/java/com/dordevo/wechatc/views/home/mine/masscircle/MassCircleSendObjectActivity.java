/*
 * Lets the user choose who a mass friend-circle post goes to, then hands the task to a bound
 * MassCircleService and waits for its result. Two tabs pick the mode: the machine tab sends
 * straight to the chosen machine numbers, while the label tab first collects machine numbers and
 * then swaps in a label picker. The send/next button's tag tracks which step is active, and
 * currentFragment holds the fragment it reads selections from. Each submission fills the shared
 * MassCircleTaskModel with a fresh taskId, and the service listener acts only on the result
 * carrying that id.
 */
package com.dordevo.wechatc.views.home.mine.masscircle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SoftInputUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.chat.massfriend.model.MachineModel;
import com.dordevo.wechatc.views.common.label.LabelEntity;
import com.dordevo.wechatc.views.home.mine.masscircle.machine.MachineFragment;
import com.dordevo.wechatc.views.home.mine.masscircle.model.MassCircleTaskModel;
import com.dordevo.wechatc.views.home.mine.masscircle.service.MassCircleService;
import com.dordevo.wechatc.views.home.mine.masscircle.service.OnCircleServiceListener;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

/**
 * Description : 发朋友圈对象(标签)
 */

public class MassCircleSendObjectActivity extends BaseActivity1 implements View.OnClickListener,MassCircleLabelFragment.MassCircleLabelFragmentCallback,MachineFragment.MachineFragmentCallback {

    /**
     * Loading overlay shared by the fragments' data loads and by task submission; its visibility
     * also decides what the back key does.
     */
    private LoadingLayout mLoadingLayout;
    /**
     * Task model received from launch; the send flow fills its submitModel fields and taskId
     * before passing it to the service.
     */
    private MassCircleTaskModel massCircleTaskModel;
    private TabLayout mTabLayout;
    /**
     * Index of the confirmed tab, 0 for machines and 1 for labels; it starts at 0 to match the
     * MachineFragment shown in initData.
     */
    private int currentPosition = 0;
    /**
     * Its tag is the step code read by onClick: 0 sends from the machine tab, 1 moves from
     * machines to labels, and 2 sends from the label fragment.
     */
    private TextView mTvNext;
    private ImageView mIvBack;

    /**
     * Stays null until onServiceConnected runs, and while it is null a tap on send does nothing.
     */
    private MassCircleService massCircleService;
    /**
     * Fragment currently in fl_content; onClick casts it according to mTvNext's tag, and loadAgain
     * dispatches on its type.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding is asynchronous with BIND_AUTO_CREATE, so the service reference arrives later in
        // serviceConnection; onDestroy unbinds it.
        Intent serviceIntent = new Intent(mContext,MassCircleService.class);
        //启动服务并绑定
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the service returns its own MassCircleBinder, which only holds for
            // an in-process bind.
            MassCircleService.MassCircleBinder binder = (MassCircleService.MassCircleBinder) service;
            massCircleService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Seeded with a fixed value, so the sequence repeats on every launch; it is combined with the
     * clock to form task ids.
     */
    private Random random = new Random(100000);
    /**
     * Id of the latest submission, compared against each result the service reports.
     */
    private long taskId;

    private OnCircleServiceListener circleServiceListener = new OnCircleServiceListener() {
        @Override
        public void circleServiceResult(MassCircleTaskModel model) {
            // Results for any other task id are ignored, e.g. a result for id 995 is dropped while
            // taskId is 1200.
            if(model.taskId == taskId){
                mLoadingLayout.loadCompleted();
                if(model.isSuccess){
                    LogUtils.et(TAG,"发送朋友圈上传成功");
                    ToastUtils.showShort(mContext,"发送朋友圈任务提交成功！");
                    // RESULT_OK reaches the launching activity under the request code used in
                    // launch.
                    setResult(RESULT_OK);
                    SoftInputUtils.closedSoftInput(MassCircleSendObjectActivity.this);
                    finish();
                }else {
                    LogUtils.et(TAG,"发送朋友圈上传失败");
                    // On failure the screen stays open so the user can change the selection and
                    // send again.
                    ToastUtils.showShort(mContext,model.errMsg);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The listener is only registered once a task is submitted; removing it here stops the
        // service from calling back into a destroyed activity.
        if(massCircleService != null && circleServiceListener != null)
            massCircleService.removeListener(circleServiceListener);
        // Pairs with bindService in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_mass_circle_send_object;
    }

    @Override
    protected void initParams() {
        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // The key must match the one used in launch; without extras the model stays null.
                massCircleTaskModel = bundle.getParcelable("massCircleTaskModel");
            }
        }
    }

    @Override
    protected void initView() {
        mLoadingLayout = findViewById(R.id.loading_layout);
        mIvBack = findViewById(R.id.iv_back);
        mTabLayout = findViewById(R.id.tab_layout);
        mTvNext = findViewById(R.id.tv_next);
    }

    @Override
    protected void initData() {
        // Each tab gets a custom TextView whose tag, 0 or 1, is the position later passed to
        // toggleTab.
        TabLayout.Tab machineTab = mTabLayout.newTab();
        TextView machineTabTV = new TextView(mContext);
        machineTabTV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        machineTabTV.setText("机号");
        machineTab.setCustomView(machineTabTV);
        machineTabTV.setOnClickListener(new OnTabClickListener());
        machineTabTV.setTag(0);

        TabLayout.Tab labelTab = mTabLayout.newTab();
        TextView labelTabTV = new TextView(mContext);
        labelTabTV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        labelTabTV.setText("标签");
        labelTab.setCustomView(labelTabTV);
        labelTabTV.setOnClickListener(new OnTabClickListener());
        labelTabTV.setTag(1);

        mTabLayout.addTab(machineTab,0);
        mTabLayout.addTab(labelTab,1);

        // Must run after both addTab calls, because the tab views exist only once the tabs are
        // added.
        resetTabClick();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The first fragment is the machine picker, matching currentPosition 0 and mTvNext tag 0.
        currentFragment = new MachineFragment();
        fragmentTransaction.replace(R.id.fl_content,currentFragment);
        fragmentTransaction.commit();

        mTvNext.setTag(0);
        mTvNext.setText("发送");
    }

    // 通过反射关闭 Tab 自身的点击，交由自定义视图处理
    private void resetTabClick(){
        int count = mTabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if(tab != null){
                Class<?> cTab = tab.getClass();
                try {
                    // Reads the private mView field of TabLayout.Tab; if it is missing or
                    // inaccessible the exception is printed and the loop moves on to the next tab.
                    Field cTabFiledView = cTab.getDeclaredField("mView");
                    if (cTabFiledView != null) {
                        cTabFiledView.setAccessible(true);
                        View view = (View) cTabFiledView.get(tab);
                        if (view != null) {
                            view.setClickable(false);
                        }
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void initListener() {
        mIvBack.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        // Only the retry callback does anything; the other status callbacks are left empty.
        mLoadingLayout.setOnLoadStatusListener(new LoadingLayout.OnLoadStatusListener() {
            @Override
            public void loadStart() {

            }

            @Override
            public void loadAgain() {
                // Retry reloads whichever fragment is currently shown.
                if(currentFragment instanceof MachineFragment){
                    ((MachineFragment) currentFragment).loadData(false);
                }else if(currentFragment instanceof MassCircleLabelFragment){
                    ((MassCircleLabelFragment) currentFragment).loadData(false);
                }
            }

            @Override
            public void loadFailed() {

            }

            @Override
            public void loadCompleted() {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back: // 返回
                onBackPressed();
                break;
            case R.id.tv_next: // 下一个页面
                // The tag decides the step, e.g. tag 1 on the label tab collects machines and then
                // opens the label picker.
                int nextTag = (int) mTvNext.getTag();
                switch (nextTag){
                    case 0:
                        MachineFragment machineNextFragment = (MachineFragment) currentFragment;
                        // An empty machine selection only shows a toast and submits nothing.
                        if(machineNextFragment.getSelectedDatas().isEmpty()){
                            ToastUtils.showShort(mContext,"请选择需要发送朋友圈的机号!");
                        }else {
                            //汇总机号信息
                            if(massCircleTaskModel.submitModel.adCoshowWechat == null){
                                // The list is created when null and cleared otherwise, so repeated
                                // taps replace the numbers rather than append duplicates.
                                massCircleTaskModel.submitModel.adCoshowWechat = new ArrayList<>();
                            }else{
                                massCircleTaskModel.submitModel.adCoshowWechat.clear();
                            }
                            for (MachineModel item : machineNextFragment.getSelectedDatas()) {
                                // Skips empty numbers and the literal string "null", e.g.
                                // selections "wx1", "" and "null" yield ["wx1"].
                                if (!TextUtils.isEmpty(item.adOriginalNober) && !"null".equals(item.adOriginalNober)) {
                                    massCircleTaskModel.submitModel.adCoshowWechat.add(item.adOriginalNober);
                                }
                            }
                            LogUtils.et(TAG, GsonUtils.gson.toJson(massCircleTaskModel.submitModel.adCoshowWechat));
                            //发送朋友圈提交到服务
                            taskId = random.nextInt() + System.currentTimeMillis();
                            massCircleTaskModel.taskId = taskId;
                            // If the service has not connected yet, the tap does nothing: no
                            // overlay and no task.
                            if(massCircleService != null){
                                mLoadingLayout.loadStart();
                                massCircleService.addTask(massCircleTaskModel);
                                // The listener is set again on each submission, after the task has
                                // been queued.
                                massCircleService.setListener(circleServiceListener);
                            }
                        }
                        break;
                    case 1:
                        // Same collection as case 0, but the numbers stay in the model for step 2
                        // instead of being submitted now.
                        MachineFragment machineLabelFragment = (MachineFragment) currentFragment;
                        if(machineLabelFragment.getSelectedDatas().isEmpty()){
                            ToastUtils.showShort(mContext,"请选择需要发送朋友圈的机号!");
                        }else {
                            //汇总机号信息
                            if(massCircleTaskModel.submitModel.adCoshowWechat == null){
                                massCircleTaskModel.submitModel.adCoshowWechat = new ArrayList<>();
                            }else{
                                massCircleTaskModel.submitModel.adCoshowWechat.clear();
                            }
                            for (MachineModel item : machineLabelFragment.getSelectedDatas()) {
                                if (!TextUtils.isEmpty(item.adOriginalNober) && !"null".equals(item.adOriginalNober)) {
                                    massCircleTaskModel.submitModel.adCoshowWechat.add(item.adOriginalNober);
                                }
                            }
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            MassCircleLabelFragment labelFragment = new MassCircleLabelFragment();
                            mTvNext.setText("发送");
                            // Tag 2 makes the next tap submit with labels; currentPosition stays
                            // 1.
                            mTvNext.setTag(2);
                            currentFragment = labelFragment;
                            fragmentTransaction.replace(R.id.fl_content,labelFragment);
                            fragmentTransaction.commit();
                        }
                        break;
                    case 2:
                        MassCircleLabelFragment labelFragment = (MassCircleLabelFragment) currentFragment;
                        // A null or empty tag selection blocks submission and leaves the step
                        // unchanged.
                        if(labelFragment.getSelectedTags() == null || labelFragment.getSelectedTags().isEmpty()){
                            ToastUtils.showShort(mContext,"请选择标签!");
                            return;
                        }

                        // The three label fields all come from the same selection, joined in two
                        // ways, plus the fragment's selected label type.
                        massCircleTaskModel.submitModel.adChooseLabel = LabelEntity.spliceLabels(labelFragment.getSelectedTags());
                        massCircleTaskModel.submitModel.adChooseText = LabelEntity.spliceLabelsWithComma(labelFragment.getSelectedTags());
                        massCircleTaskModel.submitModel.adCoshowChoose = labelFragment.getSelectLabelType();

                        //发送朋友圈提交到服务
                        LogUtils.et(TAG,GsonUtils.gson.toJson(massCircleTaskModel.submitModel));
                        // Same id scheme as the machine-only path, so the listener matches only
                        // this latest submission.
                        taskId = random.nextInt() + System.currentTimeMillis();
                        massCircleTaskModel.taskId = taskId;
                        if(massCircleService != null){
                            mLoadingLayout.loadStart();
                            massCircleService.addTask(massCircleTaskModel);
                            massCircleService.setListener(circleServiceListener);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back while the overlay is shown only hides it; a submitted task keeps its listener, so a
        // later success can still finish the activity.
        if(mLoadingLayout.getVisibility() == View.VISIBLE){
            mLoadingLayout.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLoadCircleLabelStart() {
        mLoadingLayout.loadStart();
    }

    @Override
    public void onLoadCircleLabelComplete(boolean isSuccess) {
        // A failed label load shows the retry message, which leads to loadAgain.
        if(isSuccess){
            mLoadingLayout.loadCompleted();
        }else {
            mLoadingLayout.loadFailed("加载失败,请重试！");
        }
    }

    @Override
    public void onLoadMachineDataStart() {
        mLoadingLayout.loadStart();
    }

    @Override
    public void onLoadMachineDataComplete(boolean isSuccess) {
        // Machine loading ends the overlay whether or not it succeeded.
        mLoadingLayout.loadCompleted();
    }

    class OnTabClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The tag was set in initData and equals the tab position.
            final int clickTag = (int) v.getTag();
            // Tapping the already active tab does nothing.
            if(currentPosition == clickTag){
                return;
            }
            switch (clickTag){
                case 0:
                    LogUtils.et(TAG,"切换到机号");
                    AlertDialog.Builder machineBuilder = new AlertDialog.Builder(mContext);
                    // There is only a positive button, so dismissing the dialog leaves the tab and
                    // fragment unchanged.
                    machineBuilder.setMessage("是否选择切换到选机号发送?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toggleTab(clickTag);
                        }
                    });
                    machineBuilder.show();
                    break;
                case 1:
                    LogUtils.et(TAG,"切换到标签");
                    AlertDialog.Builder labelBuilder = new AlertDialog.Builder(mContext);
                    labelBuilder.setMessage("是否选择切换到选标签发送?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toggleTab(clickTag);
                        }
                    });
                    labelBuilder.show();
                    break;
            }
        }
    }

    private void toggleTab(int tag){
        // Selecting here moves the tab indicator, because the tabs' own click handling was turned
        // off in resetTabClick.
        mTabLayout.getTabAt(tag).select();
        // Updated only after the user confirms the dialog.
        currentPosition = tag;

        switch (tag){
            case 0:
                FragmentManager fragmentMachineManager = getSupportFragmentManager();
                FragmentTransaction machineFragmentTransaction = fragmentMachineManager.beginTransaction();
                // A new fragment is made on every switch, so the earlier selection is discarded.
                Fragment machineFragment = new MachineFragment();
                mTvNext.setText("发送");
                mTvNext.setTag(0);
                currentFragment = machineFragment;
                machineFragmentTransaction.replace(R.id.fl_content,currentFragment);
                machineFragmentTransaction.commit();
                break;
            case 1:
                FragmentManager fragmentLabelManager = getSupportFragmentManager();
                FragmentTransaction labelFragmentTransaction = fragmentLabelManager.beginTransaction();
                // Label mode also starts with the machine picker; tag 1 makes onClick collect the
                // machines and then swap in MassCircleLabelFragment.
                Fragment labelFragment = new MachineFragment();
                mTvNext.setText("下一步");
                mTvNext.setTag(1);
                currentFragment = labelFragment;
                labelFragmentTransaction.replace(R.id.fl_content,currentFragment);
                labelFragmentTransaction.commit();
                break;
        }
    }

    /**
     * Puts the model under the key initParams reads and starts for a result, so the caller gets
     * RESULT_OK once the task is submitted successfully.
     */
    public static void launch(Activity activity,MassCircleTaskModel model){
        Intent intent = new Intent(activity,MassCircleSendObjectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("massCircleTaskModel",model);
        intent.putExtras(bundle);

        activity.startActivityForResult(intent,Constant.REQ_CODE_MASS_CIRCLE_TASK);
    }
}
