/*
 * Shows one task's details fetched by id. When the task is pending and the viewer is its executor,
 * it lets them enter a remark and submit it as an execute request. The id and executor flag come
 * from the launch extras, and the id is copied into paramsModel so the submit call targets the
 * same task; the remark field keeps paramsModel in step as the user types. A successful submit
 * sets RESULT_OK before closing, which makes the list screen reload, and the loading layout's
 * retry re-runs the detail fetch.
 */
package com.dordevo.wechatc.views.home.mine.mission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.SimpleTextChangedListener;
import com.dordevo.wechatc.utils.app.DateUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.home.mine.mission.model.MissionDetailModel;
import com.dordevo.wechatc.views.home.mine.mission.model.MissionExeParamsModel;
import com.dordevo.wechatc.widget.LoadingLayout;

/**
 * 任务提醒详情
 */
public class MineMissionDetailActivity extends BaseActivity1 implements View.OnClickListener {


    private ImageView mIvBack;
    private TextView mTvCancel;
    private TextView mTvSave;

    private TextView mTvDate;
    private TextView mTvTime;
    private TextView mTvStatusComplete;
    private TextView mTvNickname;
    private TextView mTvExecutePerson;
    private TextView mTvContent;
    private TextView mTvExecuteTime;
    private TextView mTvNotifyTime;
    private TextView mTvRemark;

    private View mRemarkEditLayout;
    private EditText mEtRemark;
    private View mBottomLayout;
    private LoadingLayout mLoadingLayout;

    /**
     * Task id from the extras; it stays 0 when no extras are supplied.
     */
    private long id;
    private boolean isExecutePerson;//是否是执行人

    /**
     * Request body for the execute call. The id is filled in initParams and the remark on every
     * text change.
     */
    private MissionExeParamsModel paramsModel = new MissionExeParamsModel();

    private TextView mTvPlaceholderDate; //日期占位符
    private TextView mTvPlaceholderTime; //时间占位符


    @Override
    protected void initParams() {
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                id = extras.getLong("id");
                // Defaults to false, so a launch without the flag treats the viewer as a
                // non-executor.
                isExecutePerson = extras.getBoolean("isExecutePerson", false);
                paramsModel.id = id;
            }
        }
    }

    @Override
    protected void initView() {
        mTvDate = findViewById(R.id.tv_date);
        mTvTime = findViewById(R.id.tv_time);

        mTvPlaceholderDate = findViewById(R.id.tv_placeholder_date);
        mTvPlaceholderTime = findViewById(R.id.tv_placeholder_time);

        mTvStatusComplete = findViewById(R.id.tv_status_complete);
        mTvNickname = findViewById(R.id.tv_nickname);
        mTvExecutePerson = findViewById(R.id.tv_execute_person);
        mTvContent = findViewById(R.id.tv_content);
        mTvExecuteTime = findViewById(R.id.tv_execute_time);
        mTvNotifyTime = findViewById(R.id.tv_notify_time);
        mRemarkEditLayout = findViewById(R.id.remark_edit_layout);
        mEtRemark = findViewById(R.id.et_remark);
        mTvRemark = findViewById(R.id.tv_remark);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvSave = findViewById(R.id.tv_save);
        mLoadingLayout = findViewById(R.id.loading_layout);
        mIvBack = findViewById(R.id.iv_back);
    }

    @Override
    protected void initListener() {
        mIvBack.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
        mEtRemark.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the current text, or an empty string when none is passed, so save sends
                // exactly what the field shows.
                paramsModel.rematk = s == null ? "" : s.toString();
            }
        });
        mLoadingLayout.setOnLoadStatusListener(new LoadingLayout.OnLoadStatusListener() {
            @Override
            public void loadStart() {

            }

            @Override
            public void loadCompleted() {

            }

            @Override
            public void loadFailed() {

            }

            @Override
            public void loadAgain() {
                // Retrying from the failed state refetches the detail; this screen's loadData
                // ignores its argument.
                loadData(false);
            }
        });
    }

    @Override
    protected void loadData(boolean isLoadMore) {
        // Puts the layout in its loading state. The callback moves it to completed on success, or
        // to failed with the server's tip text otherwise.
        mLoadingLayout.loadStart();
        ApiManager.getMissonDetail(id, new ApiManager.RequestCallBack() {
            @Override
            public void onGetMissionDetailResult(boolean isSuccess, String tipsText, MissionDetailModel model) {
                if (isSuccess) {
                    showDate2Ui(model);
                    mLoadingLayout.loadCompleted();
                } else {
                    ToastUtils.showShort(mContext, tipsText);
                    mLoadingLayout.loadFailed();
                }
            }
        });
    }

    /**
     * 把获取到的数据显示到UI
     *
     * @param model
     */
    private void showDate2Ui(MissionDetailModel model) {
        // A null model leaves every field as it is, though the caller still marks loading as
        // completed.
        if (model == null)
            return;

        //判断执行状态
        //0 待处理,1 已完成
        long dateMillis = DateUtils.utcToLocalTimestap(model.addTime);
        mTvDate.setText(DateUtils.formatDate("yyyy-MM-dd", dateMillis));
        mTvPlaceholderDate.setText(DateUtils.formatDate("yyyy-MM-dd", dateMillis));

        mTvTime.setText(DateUtils.formatDate("HH:mm:ss", dateMillis));
        mTvPlaceholderTime.setText(DateUtils.formatDate("HH:mm:ss", dateMillis));

        mTvNickname.setText(model.customerName);
        mTvExecutePerson.setText(model.arrangePeople);
        mTvContent.setText(model.followupsiTuation);
        mTvExecuteTime.setText(model.returnvisitTimeStr);
        mTvNotifyTime.setText(model.remindTimeStr);
        // Only statuses 0 and 1 are handled; any other value keeps the visibilities from the
        // layout.
        switch (model.status) {
            case 0: //待处理
                mBottomLayout.setVisibility(View.VISIBLE);
                mTvStatusComplete.setVisibility(View.INVISIBLE);
                mRemarkEditLayout.setVisibility(View.VISIBLE);
                mTvRemark.setVisibility(View.GONE);
                //非执行人
                mEtRemark.setFocusable(isExecutePerson);
                if (!isExecutePerson) {
                    mEtRemark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.showShort(mContext, "只有执行人才能进行此操作");
                        }
                    });
                }
                mEtRemark.setHint(isExecutePerson ? "请输入备注" : "只有执行人才能进行此操作!");
                break;
            case 1: //已完成
                // Completed tasks hide the action bar and the editor and show the stored remark as
                // plain text.
                mBottomLayout.setVisibility(View.GONE);
                mTvStatusComplete.setVisibility(View.VISIBLE);
                mRemarkEditLayout.setVisibility(View.GONE);
                mTvRemark.setVisibility(View.VISIBLE);
                mTvRemark.setText(model.remark);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            // Back and cancel both just close the screen without saving.
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.tv_save: //执行
                // The flag is checked again here because the save button is visible for any
                // pending task.
                if (isExecutePerson) {
                    mLoadingLayout.loadStart();
                    ApiManager.executeMission(paramsModel, new ApiManager.RequestCallBack() {
                        @Override
                        public void onExeMissionResult(boolean isSuccess, String tipsText) {
                            // The loading state is cleared before checking the result, on success
                            // and failure alike.
                            mLoadingLayout.loadCompleted();
                            if (isSuccess) {
                                ToastUtils.showShort(mContext, "执行成功！");
                                // The result must be set before finishing so MineMissionActivity
                                // sees RESULT_OK and reloads its lists.
                                setResult(Activity.RESULT_OK);
                                onBackPressed();
                            } else {
                                // On failure the screen stays open with the remark intact, so the
                                // user can retry.
                                ToastUtils.showShort(mContext, tipsText);
                            }
                        }
                    });
                } else {
                    ToastUtils.showShort(mContext, "只有执行人才能进行此操作");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Uses startActivityForResult with the detail request code, so the result reaches the given
     * Activity's onActivityResult. The bundle keys must match those read in initParams.
     */
    public static void launch(Activity activity, long id, boolean isExecutePerson) {
        Intent intent = new Intent(activity, MineMissionDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        bundle.putBoolean("isExecutePerson", isExecutePerson);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, Constant.REQ_CODE_REFRESH_PERSON_DETAIL);
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_mine_mission_detail;
    }
}
