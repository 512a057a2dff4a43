/*
 * Builds a full-screen popup with a content panel and a backdrop view, sizes the panel from a
 * stored keyboard height, and animates both in and out. selectPictureMode inflates and configures
 * the PopupWindow on its first call, caching the views in fields, and on each call replays the
 * enter animations through popupShowAnim. The back key calls popupDismissAnim, which plays the
 * exit animations and dismisses the popup once the panel's exit animation ends. The four option
 * views share one click listener whose onClick is empty.
 */
package com.dordevo.wechatc.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordevo.wechatc.R;

public class SlipOffPopupWindow {
    /**
     * One listener instance shared by the photo, camera, knowledge and cancel views.
     */
    private final MOnClickListener mOnClickListener;
    private Activity activity;
    private SharedPreferences sp;
    private DisplayMetrics displayMetrics;
    private View lin_content;
    private TextView tv_camera;
    private PopupWindow popup;
    private View v_back;
    private TextView tv_photo;
    private TextView tv_knowledge;
    /**
     * Time of the last accepted dismiss, used for a 200 ms guard.
     */
    private long lastDismissTime;

    public SlipOffPopupWindow(Activity activity) {
        this.activity = activity;
        Resources res = activity.getResources();
        // The preferences file name comes from a string resource; only "keyboard_height" is read
        // from it.
        sp = activity.getSharedPreferences(res.getString(R.string.sharedPreferences), Context.MODE_PRIVATE);
        displayMetrics = res.getDisplayMetrics();
        mOnClickListener = new MOnClickListener();
    }

    private void selectPictureMode() {
        // Build once; later calls reuse the popup and cached views and only replay the enter
        // animations.
        if (popup == null) {
            View inflate = View.inflate(activity, R.layout.popup_selector_picture_mode, null);
            v_back = inflate.findViewById(R.id.v_back);
            lin_content = inflate.findViewById(R.id.lin_content);
            View tvPhoto = inflate.findViewById(R.id.tv_photo);
            tvPhoto.setOnClickListener(mOnClickListener);
            View tvCamera = inflate.findViewById(R.id.tv_camera);
            tvCamera.setOnClickListener(mOnClickListener);
            View tvKnowledge = inflate.findViewById(R.id.tv_knowledge);
            tvKnowledge.setOnClickListener(mOnClickListener);
            View tvCancel = inflate.findViewById(R.id.tv_cancel);
            tvCancel.setOnClickListener(mOnClickListener);
            // 0 when no keyboard height has been stored.
            int keyboardHeight = sp.getInt("keyboard_height", 0);
            // Panel height is at least two fifths of the screen: with a 1920 px screen min is 768,
            // so a stored 600 gives 768 and a stored 900 gives 900; the integer division
            // truncates.
            int min = displayMetrics.heightPixels * 2 / 5;
            ViewGroup.LayoutParams layoutParams = lin_content.getLayoutParams();
            if (keyboardHeight < min) {
                layoutParams.height = min;
            } else {
                layoutParams.height = keyboardHeight;
            }
            //          屏蔽back键退出应用
            inflate.setFocusable(true);//让视图获取焦点
            inflate.setFocusableInTouchMode(true);//这句必须要，否则 popupwindow内部的控件无法获取到焦点而无法响应事件
            popup = new PopupWindow(activity);
            // Width and height equal the screen size, so the popup covers the whole display and
            // the backdrop can dim everything.
            popup.setWidth(displayMetrics.widthPixels);
            popup.setHeight(displayMetrics.heightPixels);
            popup.setContentView(inflate);
            popup.setBackgroundDrawable(null);
            popup.setFocusable(true);
            popup.setOutsideTouchable(false);
            popup.setClippingEnabled(false);

            inflate.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // A back press delivers both a down and an up event, so this runs twice; the
                    // 200 ms guard in popupDismissAnim drops the second call.
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        popupDismissAnim();
                        return true;
                    }
                    return false;
                }
            });
        }
        popupShowAnim();
    }

    private void popupShowAnim() {
        Animation enterAnim = AnimationUtils.loadAnimation(activity, R.anim.popup_enter);
        lin_content.startAnimation(enterAnim);
        Animation alphaAnim = AnimationUtils.loadAnimation(activity, R.anim.alpha_visible);
        v_back.startAnimation(alphaAnim);
    }

    private void popupDismissAnim() {
        // A call within 200 ms of the last accepted one returns at once, e.g. 1000 then 1150 gives
        // 150 and is ignored.
        if (System.currentTimeMillis() - lastDismissTime < 200) {
            return;
        }
        lastDismissTime = System.currentTimeMillis();
        Animation exitAnim = AnimationUtils.loadAnimation(activity, R.anim.popup_exit);
        lin_content.startAnimation(exitAnim);
        Animation alphaAnim = AnimationUtils.loadAnimation(activity, R.anim.alpha_invisible);
        v_back.startAnimation(alphaAnim);
        // Only the panel's exit animation dismisses the popup; the end of the backdrop fade is not
        // watched.
        exitAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popup.dismiss();
            }
        });
    }

    /**
     * onClick is empty, so taps on the options have no effect within this class.
     */
    private class MOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }
}
