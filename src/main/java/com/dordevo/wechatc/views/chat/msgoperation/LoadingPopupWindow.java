/*
 * Full-screen modal popup that shows an animated loading image while work runs. All three
 * constructors lead into initView, which inflates the loading layout, fills the window with a
 * translucent color and keeps touches inside the popup. Every show override calls the superclass
 * first and then starts the animation, so it runs however the popup is shown. showPopup centers
 * the popup on the activity's decor view.
 */
package com.dordevo.wechatc.views.chat.msgoperation;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.Utils;

public class LoadingPopupWindow extends PopupWindow {

    private Context            mContext;
    private View               mContentView;
    private ImageView          mIvLoading;

    public LoadingPopupWindow(Context context) {
        this(context, null);
    }

    public LoadingPopupWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_layout_loading, null);
        mIvLoading = (ImageView) mContentView.findViewById(R.id.iv_loading);
        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.transparent_30)));
        // Focus, with outside touches off, keeps taps from reaching the screen beneath while
        // loading; clipping off lets the full-size window extend past the screen bounds.
        setFocusable(true);
        setTouchable(true);
        setClippingEnabled(false);
        setOutsideTouchable(false);
    }

    public void showPopup(Activity act) {
        // Goes through the overridden showAtLocation below, so the loading animation starts here
        // too.
        showAtLocation(act.getWindow().getDecorView(), Gravity.CENTER , 0, 0);

    }


    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        loadAnim();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        loadAnim();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        loadAnim();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        loadAnim();
    }

    /**
     * 加载动画
     */
    private void loadAnim() {
        Utils.loadAnim(mIvLoading);
    }
}
