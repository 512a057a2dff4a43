/*
 * Lets the user choose how a moments post shows its location: no location, the current location,
 * or custom text. `launch` starts it for a result with a `LocationType` and custom text, and
 * `initParams` reads those back. `initData` then marks the matching row as selected. Each click
 * updates `locationType` and `customText`, and `complete` returns both under the same two extra
 * keys as a RESULT_OK intent. Custom text comes from a dialog that is built on the first tap and
 * reused after that.
 */
package com.dordevo.wechatc.views.home.mine.masscircle.circlelocation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.common.base.BaseActivity1;

/**
 * 朋友圈定位选择界面
 */
public class CircleLocationSeletActivity extends BaseActivity1 implements View.OnClickListener {

    private TextView mTvBack;
    private TextView mTvComplete;
    private TextView mTvNoneLocation;
    private TextView mTvCurrentLocation;
    private View mCustomLocationLayout;
    private TextView mTvCustomLocationHint;
    private TextView mTvCustomLocation;

    private Button mBtnCancel;
    private Button mBtnEnsure;
    private EditText mEtCustomLocation;

    private AlertDialog dialog;

    /**
     * This default is kept only when `getIntent()` returns null; otherwise `initParams` overwrites
     * it with the "LocationType" extra.
     */
    private LocationType locationType = LocationType.NONE;
    /**
     * Set only from non-empty dialog input, and reset to "" when NONE or CURRENT is chosen.
     */
    private String customText;//自定义内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_circle_location_selet;
    }

    @Override
    protected void initParams() {
        if (getIntent() != null) {
            // The key "LocationType" must match the one written by `launch` and by `complete`, so
            // the caller can read the result back the same way it sent it.
            locationType = (LocationType) getIntent().getSerializableExtra("LocationType");
            customText = getIntent().getStringExtra("CustomText");
        }
    }

    @Override
    protected void initView() {
        mTvBack = (TextView) findViewById(R.id.tv_back);
        mTvComplete = (TextView) findViewById(R.id.tv_complete);
        mTvNoneLocation = (TextView) findViewById(R.id.tv_none_location);
        mTvCurrentLocation = (TextView) findViewById(R.id.tv_current_location);
        mCustomLocationLayout = findViewById(R.id.custom_location_layout);
        mTvCustomLocationHint = (TextView) findViewById(R.id.tv_custom_location_hint);
        mTvCustomLocation = (TextView) findViewById(R.id.tv_custom_location);
    }

    @Override
    protected void initData() {
        locationTypeChanged();
    }

    /**
     * Marks exactly one of the three rows as selected for NONE, CURRENT or CUSTOM. It must run
     * after every change to `locationType` so the rows match the field.
     */
    private void locationTypeChanged() {
        switch (locationType) {
            case NONE:
                mTvNoneLocation.setSelected(true);
                mTvCurrentLocation.setSelected(false);
                mTvCustomLocation.setSelected(false);
                break;
            case CURRENT:
                mTvNoneLocation.setSelected(false);
                mTvCurrentLocation.setSelected(true);
                mTvCustomLocation.setSelected(false);
                break;
            case CUSTOM:
                mTvNoneLocation.setSelected(false);
                mTvCurrentLocation.setSelected(false);
                mTvCustomLocation.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initListener() {
        mTvBack.setOnClickListener(this);
        mTvComplete.setOnClickListener(this);
        mTvNoneLocation.setOnClickListener(this);
        mTvCurrentLocation.setOnClickListener(this);
        mCustomLocationLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            // Returns the selection as it stands, without changing it.
            case R.id.tv_complete:
                complete();
                break;
            case R.id.tv_none_location:
                // Picking no location or the current location drops any custom text and returns at
                // once, with no need to press Complete.
                locationType = LocationType.NONE;
                customText = "";
                locationTypeChanged();
                complete();
                break;
            case R.id.tv_current_location:
                locationType = LocationType.CURRENT;
                customText = "";
                locationTypeChanged();
                complete();
                break;
            case R.id.custom_location_layout:
                // The dialog and its three child views are created only here, on the first tap.
                // Later taps reuse them, so these fields are non-null from then on.
                if (dialog == null) {
                    View customView = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout_circle_location, null);
                    mBtnCancel = (Button) customView.findViewById(R.id.btn_cancel);
                    mBtnEnsure = (Button) customView.findViewById(R.id.btn_ensure);
                    mEtCustomLocation = (EditText) customView.findViewById(R.id.et_custom_location);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(customView);
                    dialog = builder.create();
                    // Touching outside does not dismiss the dialog; only the cancel and ensure
                    // buttons close it.
                    dialog.setCanceledOnTouchOutside(false);

                    //取消
                    mBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    //确定
                    mBtnEnsure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Empty input leaves the type and text as they were and just closes
                            // the dialog. A valid custom entry selects CUSTOM but does not finish;
                            // the user still presses Complete.
                            if (mEtCustomLocation.getText() != null && !TextUtils.isEmpty(mEtCustomLocation.getText().toString())) {
                                customText = mEtCustomLocation.getText().toString();
                                locationType = LocationType.CUSTOM;
                                mTvCustomLocation.setText(customText);
                                locationTypeChanged();
                            }
                            dialog.dismiss();
                        }
                    });
                }
                // The box is refilled on every show, so text typed and then cancelled is dropped
                // and the last confirmed value appears again.
                if (!TextUtils.isEmpty(customText)) {
                    mEtCustomLocation.setText(customText);
                } else {
                    mEtCustomLocation.setText("");
                }
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every way out, including back and `complete`, so the screen always slides out
        // toward the bottom.
        overridePendingTransition(R.anim.activity_anim_silent, R.anim.activity_anim_bottom_out);
    }

    private void complete() {
        // Both extras are sent even when `customText` is empty or null, so the caller always gets
        // the pair.
        Intent intent = new Intent();
        intent.putExtra("LocationType", locationType);
        intent.putExtra("CustomText", customText);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The caller receives the choice in `onActivityResult` with request code
     * `Constant.REQ_CODE_CIRCLE_SELECT_LOCATION`. The animation makes the screen slide in from the
     * bottom.
     */
    public static void launch(Activity activity, LocationType locationType, String customText) {
        Intent intent = new Intent(activity, CircleLocationSeletActivity.class);
        intent.putExtra("LocationType", locationType);
        intent.putExtra("CustomText", customText);
        activity.startActivityForResult(intent, Constant.REQ_CODE_CIRCLE_SELECT_LOCATION);
        activity.overridePendingTransition(R.anim.activity_anim_bottom_in, R.anim.activity_anim_silent);
    }
}
