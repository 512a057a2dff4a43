package com.dordevo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevo.pickerview.configure.PickerOptions;
import com.dordevo.wechatc.R;

/**
 * The picker panel (cancel, title and confirm above a row of wheels), shown in its own Dialog when
 * built with isDialog(true), else laid over the activity's content. Confirm hands the choice to
 * returnData and closes; cancel calls the cancel listener and closes.
 */
public abstract class BasePickerView {

    protected final Context context;
    protected final PickerOptions mPickerOptions;

    private FrameLayout rootView;
    private ViewGroup contentContainer;
    private Dialog mDialog;
    protected LinearLayout wheelsLayout;
    protected View clickView;

    protected BasePickerView(PickerOptions options) {
        this.context = options.context;
        this.mPickerOptions = options;
        initViews();
    }

    private void initViews() {
        rootView = new FrameLayout(context);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mPickerOptions.isDialog ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
        if (mPickerOptions.outSideColor != null) {
            rootView.setBackgroundColor(mPickerOptions.outSideColor);
        } else if (!mPickerOptions.isDialog) {
            rootView.setBackgroundColor(Color.parseColor("#60000000"));
        }
        contentContainer = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.widget_layout_pickerview, rootView, false);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        wheelsLayout = contentContainer.findViewById(R.id.widget_picker_wheels);
        TextView title = contentContainer.findViewById(R.id.widget_picker_title);
        title.setText(mPickerOptions.titleText);
        View cancel = contentContainer.findViewById(R.id.widget_picker_cancel);
        View submit = contentContainer.findViewById(R.id.widget_picker_submit);
        clickView = submit;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPickerOptions.cancelListener != null) {
                    mPickerOptions.cancelListener.onClick(v);
                }
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickView = v;
                returnData();
                dismiss();
            }
        });

        if (mPickerOptions.isDialog) {
            mDialog = new Dialog(context, R.style.widget_picker_dialog);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setContentView(rootView);
            Window window = mDialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.picker_view_slide_anim);
            }
        } else {
            // A touch beside the panel closes it.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            contentContainer.setClickable(true);
        }
    }

    /**
     * Hands the current choice to the select listener (what the confirm button does).
     */
    public abstract void returnData();

    /**
     * The Dialog the picker shows in, or null when built with isDialog(false).
     */
    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * The picker panel; its layout params are FrameLayout.LayoutParams.
     */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        } else if (rootView.getParent() == null && context instanceof Activity) {
            ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
            content.addView(rootView);
        }
    }

    public boolean isShowing() {
        return mDialog != null ? mDialog.isShowing() : rootView.getParent() != null;
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
