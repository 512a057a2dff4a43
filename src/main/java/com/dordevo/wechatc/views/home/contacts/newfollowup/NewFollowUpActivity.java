/*
 * Screen for adding a follow-up record to one WeChat contact. launch passes the contact's WeChat
 * id and numeric id as extras, initParams copies them into submitModel, and the content field and
 * status popup fill in more fields as the user edits. loadData fetches the status options into
 * stateModels, and the status row needs those before it can open its popup. Saving posts
 * submitModel and, on success, returns RESULT_OK with position 2 to the launching activity before
 * going back.
 */
package com.dordevo.wechatc.views.home.contacts.newfollowup;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.PopupWindowUtils;
import com.dordevo.wechatc.utils.SimpleTextChangedListener;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SoftInputUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.home.contacts.newfollowup.model.FollowUpParamsModel;
import com.dordevo.wechatc.views.home.contacts.newfollowup.model.FollowUpStateModel;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

public class NewFollowUpActivity extends BaseActivity1 implements View.OnClickListener {
    /**
     * Request body built up in place: wechat and adWecharId come from the intent, situation from
     * the text field and status from the popup. This screen leaves the other fields unset.
     */
    private FollowUpParamsModel submitModel = new FollowUpParamsModel();
    /**
     * Status options for the popup. The loadData callback replaces the whole list and may set it
     * to null, which onClick checks for.
     */
    private List<FollowUpStateModel> stateModels = new ArrayList<>();

    private LoadingLayout mLoadingLayout;
    private ImageView mIvBack;
    private ScrollView mSvContent;
    private EditText mEtContent;
    private TextView mTvFollowUpState;
    private ImageView mIvArrowDown;
    private TextView mTvCancel;
    private TextView mTvSave;
    private View mFollowUpStateLayout;
    /**
     * Message from the last status-list request. It is shown as a toast when the status row is
     * tapped with no options loaded, and it is still null before the request returns.
     */
    private String mErrMsg;


    @Override
    protected void initParams() {
        if (getIntent() != null) {
            submitModel.wechat = getIntent().getStringExtra("weixin");
            // A missing wechatId extra falls back to 0.
            submitModel.adWecharId = getIntent().getLongExtra("wechatId", 0);
        }
    }

    @Override
    protected void initView() {
        mLoadingLayout = findViewById(R.id.loading_layout);
        mIvBack = findViewById(R.id.iv_back);
        mSvContent = findViewById(R.id.sv_content);
        mEtContent = findViewById(R.id.et_content);
        mTvFollowUpState = findViewById(R.id.tv_follow_up_state);
        mIvArrowDown = findViewById(R.id.iv_arrow_down);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvSave = findViewById(R.id.tv_save);
        mFollowUpStateLayout = findViewById(R.id.follow_up_state_layout);
    }

    @Override
    protected void initListener() {
        mIvBack.setOnClickListener(this);

        mEtContent.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A null CharSequence is stored as an empty string, so situation follows the field
                // even after it is cleared.
                submitModel.situation = (s == null ? "" : s.toString());
            }
        });

        mSvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Making the field unfocusable for a moment drops its focus and cursor.
                // Focusability is restored right after so a later tap on the field can still focus
                // it and raise the keyboard.
                mEtContent.setFocusable(false);
                mEtContent.setFocusableInTouchMode(false);
                mSvContent.clearFocus();

                mEtContent.setFocusable(true);
                mEtContent.setFocusableInTouchMode(true);
                SoftInputUtils.closedSoftInput(NewFollowUpActivity.this);
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls.
                return false;
            }
        });

        mFollowUpStateLayout.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
    }

    @Override
    protected void loadData(boolean isFirstLoading) {
        // The overlay stays until the callback runs. The callback does not check the result flag,
        // so an unsuccessful request only leaves an empty or null list together with mErrMsg.
        mLoadingLayout.loadStart();
        ApiManager.getFollowUpStateList(new ApiManager.RequestCallBack() {
            @Override
            public void onGetFollowUpStateResult(boolean result, String msg, List<FollowUpStateModel> stateModels) {
                LogUtils.et(TAG, "跟进状态列表数据:" + GsonUtils.gson.toJson(stateModels));
                NewFollowUpActivity.this.stateModels = stateModels;
                mErrMsg = msg;
                mLoadingLayout.loadCompleted();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.follow_up_state_layout:
                // Without options the popup is not opened, and the toast shows the message that
                // came back with the status-list request.
                if (stateModels == null || stateModels.isEmpty()) {
                    ToastUtils.showShort(mContext, mErrMsg);
                    return;
                }
                PopupWindowUtils.showFollowUpStatePopup(mContext, mFollowUpStateLayout, stateModels, listener);
                break;
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.tv_save:
                // Nothing is validated before sending. status stays 0, the int default, if no
                // option was picked.
                mLoadingLayout.loadStart();
                ApiManager.addFollowUpRecord(submitModel, new ApiManager.RequestCallBack() {
                    @Override
                    public void onAddFollowUpRecord(boolean result, String msg) {
                        if (result) {
                            ToastUtils.showShort(mContext, "新增跟进记录成功！");
                            Intent intent = new Intent();
                            // This screen and the new-mission screen launch with the same request
                            // code, so position (2 here, 1 there) tells the caller which one
                            // finished.
                            intent.putExtra("position", 2);
                            setResult(RESULT_OK, intent);
                            onBackPressed();
                        } else {
                            ToastUtils.showShort(mContext, msg);
                        }
                        // Runs on both outcomes, so the overlay is cleared even after an error
                        // toast.
                        mLoadingLayout.loadCompleted();
                    }
                });
                break;
        }
    }

    /**
     * Popup callbacks. A pick writes the option's name to the label and its id into
     * submitModel.status, then closes the shared static popup. Show and dismiss turn the arrow to
     * 180 degrees and back to 0.
     */
    private PopupWindowUtils.OnItemSelectListener<FollowUpStateModel> listener = new PopupWindowUtils.OnItemSelectListener<FollowUpStateModel>() {
        @Override
        public void onItemSelect(FollowUpStateModel item) {
            mTvFollowUpState.setText(item.name);
            submitModel.status = item.id;
            if (PopupWindowUtils.followUpStatePopup != null) {
                PopupWindowUtils.followUpStatePopup.dismiss();
            }
        }

        @Override
        public void onPopupShow() {
            mIvArrowDown.setRotation(180);
        }

        @Override
        public void onPopupDismiss() {
            mIvArrowDown.setRotation(0);
        }
    };

    /**
     * Starts the screen for a result. initParams reads the values back under the keys weixin and
     * wechatId.
     */
    public static void launch(Activity activity, String weixin, long adWechatId) {
        Intent intent = new Intent(activity, NewFollowUpActivity.class);
        intent.putExtra("weixin", weixin);
        intent.putExtra("wechatId", adWechatId);
        activity.startActivityForResult(intent, Constant.REQ_CODE_REFRESH_PERSON_DETAIL);
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_new_follow_up;
    }
}
