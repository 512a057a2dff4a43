/*
 * Screen for creating a to-do task for one WeChat contact: task content, an optional execution
 * time, a required reminder time and one executor chosen from the staff list. onCreate fetches the
 * staff list right after the base setup and preselects the staff entry whose code matches the one
 * saved under mineStaffCode. The two time rows open pickers that write formatted strings into
 * paramsModel, and the reminder picker is bounded by the execution time when one is set. Saving
 * validates paramsModel, posts it and returns RESULT_OK with position 1.
 */
package com.dordevo.wechatc.views.home.contacts.newmission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordevo.pickerview.builder.TimePickerBuilder;
import com.dordevo.pickerview.listener.OnTimeSelectChangeListener;
import com.dordevo.pickerview.listener.OnTimeSelectListener;
import com.dordevo.pickerview.view.TimePickerView;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.PopupWindowUtils;
import com.dordevo.wechatc.utils.SimpleTextChangedListener;
import com.dordevo.wechatc.utils.app.DateUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.SoftInputUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.home.contacts.newmission.model.MissionParamsModel;
import com.dordevo.wechatc.views.home.contacts.newmission.model.StaffModel;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewMissionActivity extends BaseActivity1 implements View.OnClickListener {
    /**
     * Main-thread handler, used only to delay finish in onBackPressed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reminder picker. initTimePicker rebuilds it on every tap so its range matches the current
     * execution time.
     */
    private TimePickerView mTimePickerView;
    /**
     * Request body shared by the text watcher, both pickers, the staff popup and the staff
     * callback.
     */
    private MissionParamsModel paramsModel = new MissionParamsModel();

    private ScrollView mSvContent;
    private EditText mEtContent;
    private RelativeLayout mRlExecuteDate;
    private TextView tvExecuteDate;
    private RelativeLayout mRlNotificationDate;
    private TextView tvNotificationDate;
    private TextView mTvSave;
    private ImageView mIvBack;
    private TextView mTvCancel;
    private RelativeLayout mRlExecutePerson;
    private TextView mTvExecutePerson;
    private LoadingLayout loadingLayout;
    private ImageView mIvArrowDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadData uses loadingLayout, so initView must have run by the time super.onCreate
        // returns.
        loadData();
    }

    @Override
    protected void initParams() {
        if (getIntent() != null) {
            paramsModel.weixin = getIntent().getStringExtra("weixin");
            paramsModel.adWecharId = getIntent().getLongExtra("wechatId", 0);
        }
        // recipient must exist before the staff callback or the popup call clear and add on it.
        // Since each of them clears before adding, it holds at most one code.
        paramsModel.recipient = new ArrayList<>();
    }

    @Override
    protected void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        mSvContent = (ScrollView) findViewById(R.id.sv_content);
        mEtContent = (EditText) findViewById(R.id.et_content);
        mRlExecuteDate = (RelativeLayout) findViewById(R.id.rl_execute_date);
        tvExecuteDate = (TextView) findViewById(R.id.tv_execute_date);
        mRlNotificationDate = (RelativeLayout) findViewById(R.id.rl_notification_date);
        tvNotificationDate = (TextView) findViewById(R.id.tv_notification_date);
        mTvSave = (TextView) findViewById(R.id.tv_save);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mRlExecutePerson = (RelativeLayout) findViewById(R.id.rl_execute_person);
        mTvExecutePerson = (TextView) findViewById(R.id.tv_execute_person);
        mIvArrowDown = (ImageView) findViewById(R.id.iv_arrow_down);
    }

    @Override
    protected void initListener() {
        mIvBack.setOnClickListener(this);
        mRlExecuteDate.setOnClickListener(this);
        mRlNotificationDate.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mRlExecutePerson.setOnClickListener(this);

        mEtContent.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Null is skipped, but clearing the field gives an empty string, which verifyData
                // then rejects.
                if (s != null) {
                    paramsModel.followupsiTuation = s.toString();
                }
            }
        });

        mSvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moving focus onto the ScrollView takes it from the text field before the
                // keyboard is hidden. Returning false keeps normal scrolling.
                mSvContent.setFocusable(true);
                mSvContent.setFocusableInTouchMode(true);

                //设置ScollView获取焦点
                mSvContent.requestFocus();

                SoftInputUtils.closedSoftInput(NewMissionActivity.this);
                return false;
            }
        });
    }

    @Override
    protected void initData() {
    }


    /**
     * Fetches staff for the executor popup and sets the current user's entry as the default
     * executor. The loop has no break, so if several entries share the saved code the last one
     * wins. With an empty saved code or a null list no default is chosen. UI changes go through
     * runOnUiThread, and the overlay is cleared whether or not a default was found.
     */
    private void loadData() {
        loadingLayout.loadStart();
        ApiManager.getStaffList(new ApiManager.RequestCallBack() {
            @Override
            public void onGetStaffList(List<StaffModel> staffModels, String errMsg) {
                LogUtils.et(TAG, GsonUtils.gson.toJson(staffModels));
                mStaffModels = staffModels;
                String mineStaffCode = SPUtils.getString("mineStaffCode", "");
                if (mStaffModels != null && !TextUtils.isEmpty(mineStaffCode)) {
                    for (StaffModel model : mStaffModels) {
                        if (TextUtils.equals(mineStaffCode, model.code)) {
                            mSelfStaffModel = model;
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mSelfStaffModel != null) {
                            mTvExecutePerson.setText(mSelfStaffModel.name);
                            paramsModel.recipient.clear();
                            paramsModel.recipient.add(mSelfStaffModel.code);
                        }
                        loadingLayout.loadCompleted();
                    }
                });
            }
        });
    }

    /**
     * Filled only by loadData. Null or empty means the executor popup cannot open.
     */
    private List<StaffModel> mStaffModels;
    /**
     * Default executor; stays null when no staff code matches.
     */
    private StaffModel mSelfStaffModel;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rl_execute_person:
                if (mStaffModels == null || mStaffModels.isEmpty()) {
                    ToastUtils.showShort(mContext, "执行人列表数据获取失败,请重新进入页面！");
                    return;
                }
                PopupWindowUtils.showExecutePersonPopup(mContext, mRlExecutePerson, mStaffModels, listener);
                break;
            case R.id.rl_execute_date:
                // The execution time, the latest time the reminder picker then allows.
                new TimePickerBuilder(NewMissionActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Stored in the same yyyy-MM-dd HH:mm:ss pattern that initTimePicker
                        // parses back, so the pattern must change in all places together.
                        paramsModel.returnvisitTime = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", date.getTime());
                        tvExecuteDate.setText(paramsModel.returnvisitTime);
                    }
                }).setType(new boolean[]{true, true, true, true, true, true}).isDialog(true).build().show();
                break;
            case R.id.rl_notification_date:
                // A new picker is built on each tap so its range and its check use the current
                // execution time.
                initTimePicker();
                if (mTimePickerView != null) {
                    Calendar calendar = Calendar.getInstance();
                    // The picker opens at the chosen reminder if there is one, otherwise at the
                    // current time.
                    if (!TextUtils.isEmpty(paramsModel.remindTime)) {
                        Date date = DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", paramsModel.remindTime);
                        calendar.setTime(date);
                    }
                    mTimePickerView.setDate(calendar);
                    mTimePickerView.show();
                }
                break;
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.tv_save:
                // Only content and reminder time are required. The execution time may be unset and
                // recipient may be empty when the request is sent.
                if (verifyData()) {
                    commitData();
                }
                break;
        }
    }

    /**
     * A pick replaces the single recipient code with the chosen staff member's code and closes the
     * shared static popup. Show and dismiss turn the arrow to 180 degrees and back to 0.
     */
    private PopupWindowUtils.OnItemSelectListener<StaffModel> listener = new PopupWindowUtils.OnItemSelectListener<StaffModel>() {
        @Override
        public void onItemSelect(StaffModel item) {
            mTvExecutePerson.setText(item.name);
            paramsModel.recipient.clear();
            paramsModel.recipient.add(item.code);
            if (PopupWindowUtils.executePersonPopup != null) {
                PopupWindowUtils.executePersonPopup.dismiss();
            }
        }

        @Override
        public void onPopupDismiss() {
            mIvArrowDown.setRotation(0);
        }

        @Override
        public void onPopupShow() {
            mIvArrowDown.setRotation(180);

        }
    };

    private void commitData() {
        loadingLayout.loadStart();
        // On success the result carries position 1, and onBackPressed finishes after its 300 ms
        // delay, so the result set here is what the caller receives. On failure the server message
        // is shown and the screen stays open.
        ApiManager.addMissonRecord(paramsModel, new ApiManager.RequestCallBack() {
            @Override
            public void onAddMissionRecord(boolean result, String msg) {
                if (result) {
                    ToastUtils.showShort(mContext, "创建代办成功");
                    Intent intent = new Intent();
                    intent.putExtra("position", 1);
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                } else {
                    ToastUtils.showShort(mContext, msg);
                }
                loadingLayout.loadCompleted();
            }
        });
    }

    private boolean verifyData() {
        // Checks stop at the first failure, content before reminder time, so at most one toast
        // shows.
        if (TextUtils.isEmpty(paramsModel.followupsiTuation)) {
            ToastUtils.showShort(mContext, "请您填写代办内容");
            return false;
        }
        if (TextUtils.isEmpty(paramsModel.remindTime)) {
            ToastUtils.showShort(mContext, "请您选择通知时间");
            return false;
        }
        return true;
    }


    /**
     * Replaces the default back handling. super is not called; the keyboard is hidden first and
     * finish runs 300 ms later. Every closing path in this class goes through here: back arrow,
     * cancel, system back and a successful save.
     */
    @Override
    public void onBackPressed() {
        //先隐藏输入法
        SoftInputUtils.closedSoftInput(this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
    }

    /**
     * Builds the reminder picker. Its handler rejects a time later than the execution time, and
     * equal times pass because the test is strictly greater. Example: with execution at 15:00,
     * picking 15:30 gives 15:30 > 15:00, so a toast shows and remindTime keeps its old value.
     */
    private void initTimePicker() {
        TimePickerBuilder timePickerBuilder = new TimePickerBuilder(NewMissionActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (!TextUtils.isEmpty(paramsModel.returnvisitTime)) {
                    Date executeDate = DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", paramsModel.returnvisitTime);
                    if (date.getTime() > executeDate.getTime()) {
                        ToastUtils.showShort(mContext, "通知时间必须小于执行时间！");
                        return;
                    }
                }
                paramsModel.remindTime = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", date.getTime());
                tvNotificationDate.setText(paramsModel.remindTime);
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
            }
        }).setType(new boolean[]{true, true, true, true, true, true})
                .setOutSideColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

        //选中时间区间
        Calendar rangCalendar = Calendar.getInstance();
        // With an execution time, the range has no lower bound and is capped at that time. Without
        // one, it starts at the current moment and has no upper bound.
        if (!TextUtils.isEmpty(paramsModel.returnvisitTime)) {
            Date date = DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", paramsModel.returnvisitTime);
            rangCalendar.setTime(date);
            timePickerBuilder.setRangDate(null, rangCalendar);
        } else {
            timePickerBuilder.setRangDate(rangCalendar, null);
        }

        mTimePickerView = timePickerBuilder.build();

        // The dialog is reshaped into a full-width sheet at the bottom with a light dim. If the
        // dialog or its window is null, the picker keeps its default look.
        Dialog mDialog = mTimePickerView.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            mTimePickerView.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f);
            }
        }
    }

    /**
     * Same extras and request code as the follow-up screen; the caller tells the two apart by the
     * position extra.
     */
    public static void launch(Activity activity, String weixin, long adWechatId) {
        Intent intent = new Intent(activity, NewMissionActivity.class);
        intent.putExtra("weixin", weixin);
        intent.putExtra("wechatId", adWechatId);
        activity.startActivityForResult(intent, Constant.REQ_CODE_REFRESH_PERSON_DETAIL);
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_new_mission;
    }
}
