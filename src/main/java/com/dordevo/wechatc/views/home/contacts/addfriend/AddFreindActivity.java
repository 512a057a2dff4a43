/*
 * Collects the input for one friend-add request and submits it. Text watchers copy the target
 * account and greeting into the shared AddFriendParamsModel as the user types, while two popup
 * lists pick the account type and the executing machine, whose wechat value also goes into the
 * model. loadData fills mDatas with machines for the machine popup. Tapping add runs verifyData,
 * which also copies the remark in, then sends the model as Gson JSON; on success it opens the
 * record screen and closes itself.
 */
package com.dordevo.wechatc.views.home.contacts.addfriend;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.PopupWindowUtils;
import com.dordevo.wechatc.utils.SimpleTextChangedListener;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SoftInputUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.home.contacts.addfriend.model.AddFriendMachineModel;
import com.dordevo.wechatc.views.home.contacts.addfriend.model.AddFriendParamsModel;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友界面
 */
public class AddFreindActivity extends BaseActivity1 implements View.OnClickListener {
    //属性-------------------------------------------------------------------------------------------------------------
    private static final int MAX_REMARK_LENGTH = 80; //最大备注长度,字节

    //控件-------------------------------------------------------------------------------------------------------------
    private ImageView mIvBack;
    private ImageView mIvArrowType;
    private EditText mEtPhone;
    private TextView mTvType;
    private EditText mEtVerificationInformation;
    private EditText mEtRemark;
    private TextView mTvAdd;
    private TextView mTvExecuteMachine;
    private View mTypeLayout;
    private View mMachineLayout;
    private ImageView mIvArrow;
    private LoadingLayout mLoadingLayout;
    private View mAddFriendRecordView;

    private AddFriendParamsModel paramsModel; //请求参数

    private List<String> typeDatas; //添加类型集合
    private List<AddFriendMachineModel> mDatas; //执行微信机器数据
    /**
     * Selected account type label, compared by exact string in the type listener and the account
     * watcher to pick input rules; it starts as the phone-number label, matching the phone
     * keyboard set in initView.
     */
    private String addFriendType;

    {
        paramsModel = new AddFriendParamsModel();
        typeDatas = new ArrayList<>();
        mDatas = new ArrayList<>();
        addFriendType = "手机号码";
    }

    /**
     * 执行机器选择监听
     */
    private PopupWindowUtils.OnItemSelectListener<AddFriendMachineModel> itemSelectListner = new PopupWindowUtils.OnItemSelectListener<AddFriendMachineModel>() {
        @Override
        public void onItemSelect(AddFriendMachineModel model) {
            // Only the machine's wechat goes into the request, while deviceNumber is just shown;
            // verifyData blocks submission until this field is set.
            paramsModel.operationWechat = model.wechat;
            mTvExecuteMachine.setText(model.deviceNumber);
            if (PopupWindowUtils.addFriendPopupWindow != null)
                PopupWindowUtils.addFriendPopupWindow.dismiss();
        }

        @Override
        public void onPopupShow() {
            // The arrow points up while the popup is open and is turned back when it closes.
            mIvArrow.setRotation(180.0f);
        }

        @Override
        public void onPopupDismiss() {
            mIvArrow.setRotation(0.0f);
        }
    };
    /**
     * Kept as a field because verifyData shows this same text as its toast when the account is
     * empty; the type listener rewrites it to name the selected type.
     */
    private String hint = "请输入需要添加的手机号码";

    /**
     * 添加类型选择监听
     */
    private PopupWindowUtils.OnItemSelectListener<String> typeSelectListener = new PopupWindowUtils.OnItemSelectListener<String>() {
        @Override
        public void onItemSelect(String s) {
            addFriendType = s;
            mTvType.setText(s);

            // Clearing the text fires the account watcher with an empty string, so
            // paramsModel.addWechat is reset and an account typed under the old type is not
            // submitted.
            mEtPhone.setText("");
            mEtPhone.setHint(hint = "请输入需要添加" + s);

            SoftInputUtils.closedSoftInput(AddFreindActivity.this); //收起软键盘

            // Any label other than these two falls to numeric input, which is the case for the QQ
            // entry added in initData.
            if (TextUtils.equals("手机号码", addFriendType)) { //修改输入框类型
                mEtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
            } else if (TextUtils.equals("微信号", addFriendType)) {
                mEtPhone.setInputType(InputType.TYPE_CLASS_TEXT); //全字符类型
            } else {
                mEtPhone.setInputType(InputType.TYPE_CLASS_NUMBER); //数值类型
            }
            // Focus is taken before the keyboard is opened so typing goes to the account field.
            mEtPhone.setFocusable(true);
            mEtPhone.setFocusableInTouchMode(true);
            mEtPhone.requestFocus();

            SoftInputUtils.openSoftInputImmediately(AddFreindActivity.this); //打开软键盘

            if (PopupWindowUtils.addFriendTypePopupWindow != null)
                PopupWindowUtils.addFriendTypePopupWindow.dismiss();
        }

        @Override
        public void onPopupShow() {
            mIvArrowType.setRotation(180.0f);
        }

        @Override
        public void onPopupDismiss() {
            mIvArrowType.setRotation(0.0f);
        }
    };

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_add_friend;
    }

    @Override
    protected void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTypeLayout = findViewById(R.id.type_layout);
        mTvType = (TextView) findViewById(R.id.tv_type);
        mIvArrowType = (ImageView) findViewById(R.id.iv_arrow_type);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        // Matches the default phone-number type set in the initializer.
        mEtPhone.setInputType(InputType.TYPE_CLASS_PHONE); //设置电话键盘
        mEtVerificationInformation = (EditText) findViewById(R.id.et_verification_information);
        mEtRemark = (EditText) findViewById(R.id.et_remark);
        mTvAdd = (TextView) findViewById(R.id.tv_add);
        mTvExecuteMachine = (TextView) findViewById(R.id.tv_execute_machine);
        mMachineLayout = findViewById(R.id.machine_layout);
        mIvArrow = (ImageView) findViewById(R.id.iv_arrow);
        mLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);

        mAddFriendRecordView = findViewById(R.id.add_friend_record);
    }

    @Override
    protected void initData() {
        // These labels set the order of the type popup and must equal the literals compared in
        // typeSelectListener and the account watcher.
        typeDatas.add("手机号码");
        typeDatas.add("微信号");
        typeDatas.add("QQ号");
    }

    @Override
    protected void initListener() {
        mTypeLayout.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mTvAdd.setOnClickListener(this);
        mMachineLayout.setOnClickListener(this);
        mAddFriendRecordView.setOnClickListener(this);

        mEtPhone.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    if (TextUtils.equals("手机号码", addFriendType)) {
                        String phone = s.toString();
                        // Phone input is capped at 11 chars: pasting 13 digits keeps the first 11,
                        // and setText re-enters this watcher with 11 chars, which passes the check
                        // and is stored; the cursor is then moved back to the end.
                        if (phone.length() > 11) {
                            phone = s.toString().substring(0, 11);
                            mEtPhone.setText(phone);
                            mEtPhone.setSelection(phone.length()); //设置光标在最后
                        }
                        paramsModel.addWechat = phone;
                    } else if (TextUtils.equals("微信号", addFriendType)) {
                        // WeChat IDs and the other types are stored as typed, with no length cap.
                        paramsModel.addWechat = s.toString();
                    } else {
                        paramsModel.addWechat = s.toString();
                    }
                }
            }
        });

        mEtVerificationInformation.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // The greeting is stored on every change; the remark has no such copy and is
                    // read in verifyData instead.
                    paramsModel.greeTing = s.toString();
                }
            }
        });

        mEtRemark.addTextChangedListener(new SimpleTextChangedListener() {
            // Carried from onTextChanged to afterTextChanged for the same edit; both are
            // recomputed from zero on each change.
            private int totalCount; //字符总数
            private int cutIndex; //截断位置

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // This logged byte count uses the default charset and is not the measure the
                    // limit below uses.
                    LogUtils.et(TAG, "bytes=" + s.toString().getBytes().length);
                    // Chars below 256 count as 1 and all others as 2, against MAX_REMARK_LENGTH of
                    // 80. cutIndex becomes the index of the first char that pushes the count
                    // over. For example, 40 Chinese chars make exactly 80, so a 41st at index 40
                    // sets cutIndex to 40. It stays 0 when the text fits.
                    totalCount = 0;
                    cutIndex = 0;
                    for (int i = 0; i < s.length(); i++) {
                        // Compares single UTF-16 chars, so a char outside the basic plane counts
                        // as two chars of 2 each.
                        if (s.charAt(i) < 256) { //判断英文字符
                            LogUtils.et(TAG, "英文字符");
                            ++totalCount;
                            if (totalCount > MAX_REMARK_LENGTH) {
                                cutIndex = i;
                                break;
                            }
                        } else { //中文等其他字符
                            LogUtils.et(TAG, "非英文字符");
                            totalCount += 2;
                            if (totalCount > MAX_REMARK_LENGTH) {
                                cutIndex = i;
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // A cutIndex of 0 means nothing overflowed, so nothing is cut. setText
                    // re-enters onTextChanged with the cut text, which fits, so it stops there.
                    if (s.length() > cutIndex && cutIndex > 0) {
                        s.delete(cutIndex, s.length()); //删除掉,大于最大值部分
                        mEtRemark.setText(s);
                        mEtRemark.setSelection(s.length());
                    }
                }
            }
        });
    }

    @Override
    protected void loadData(boolean loadMore) {
        // The machine list is kept in mDatas only; nothing is selected until the user picks one
        // from the popup.
        ApiManager.getAddFriendMachineList(new ApiManager.RequestCallBack() {
            @Override
            public void onGetAddFriendMachine(List<AddFriendMachineModel> list, String errorMsg) {
                // A null or empty result keeps the machines already loaded. A non-empty errorMsg
                // is shown to the user.
                if (list != null && !list.isEmpty()) {
                    mDatas.clear();
                    mDatas.addAll(list);
                } else if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showShort(mContext, errorMsg);
                }

                // Logs the raw result, including null when the request failed.
                LogUtils.et(TAG, GsonUtils.gson.toJson(list));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_friend_record:
                AddFriendRecordActivity.launch(mContext);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.machine_layout:
                // The popup opens with whatever machines have arrived so far, which is an empty
                // list before the request returns or if it failed.
                if (mDatas != null) {
                    PopupWindowUtils.showAddFriendMachineList(mContext, mMachineLayout, mDatas, itemSelectListner);
                }
                break;
            case R.id.tv_add:
                SoftInputUtils.closedSoftInput(this); //收起软键盘
                // verifyData also sets paramsModel.remark, so it has to run before the model is
                // serialized below.
                if (verifyData()) {
                    mLoadingLayout.loadStart();
                    // The model is serialized at click time, so it carries the latest watcher
                    // values plus the remark just copied in.
                    ApiManager.addFriend(GsonUtils.gson.toJson(paramsModel), new ApiManager.RequestCallBack() {
                        @Override
                        public void onAddFirend(boolean isSuccess, String errorMsg) {
                            // The loading overlay is hidden before branching so it closes on
                            // failure as well as success.
                            mLoadingLayout.loadCompleted();
                            if (isSuccess) {
                                ToastUtils.showShort(mContext, "添加成功！");
                                AddFriendRecordActivity.launch(mContext);
                                // The record screen is started before this one finishes, so going
                                // back from records skips this form.
                                onBackPressed(); //关闭当前界面
                            } else {
                                ToastUtils.showShort(mContext, errorMsg);
                            }
                        }
                    });
                }
                break;
            case R.id.type_layout:
                PopupWindowUtils.showAddFriendTypeList(mContext, mTypeLayout, typeDatas, typeSelectListener);
                break;
        }
    }

    /**
     * 验证数据
     *
     * @return true 验证通过
     */
    private boolean verifyData() {
        // Checks run in this order and stop at the first missing field, showing one toast; the
        // remark is optional and never blocks submission.
        if (TextUtils.isEmpty(paramsModel.addWechat)) {
            ToastUtils.showShort(mContext, hint);
            return false;
        } else if (TextUtils.isEmpty(paramsModel.greeTing)) {
            ToastUtils.showShort(mContext, "请输入验证信息！");
            return false;
        } else if (TextUtils.isEmpty(paramsModel.operationWechat)) {
            ToastUtils.showShort(mContext, "请选择机号");
            return false;
        }
        String remark = "";
        // A null editor text is sent as an empty remark rather than null.
        if (mEtRemark.getText() != null) remark = mEtRemark.getText().toString();
        paramsModel.remark = remark;
        return true;
    }

    /**
     * 外部调用Activity
     *
     * @param context
     */
    public static void launch(Context context) {
        // Starts the screen with no extras; every field begins from the initializer defaults.
        context.startActivity(new Intent(context, AddFreindActivity.class));
    }
}
