/*
 * Detects the soft keyboard opening and closing in one Activity by comparing the window's visible
 * display frame with the decor view's full height on every global layout pass. Call patch, then
 * setKeyboardListener and enable; disable unregisters the same listener instance. Screen, status
 * bar and navigation bar heights are captured once, on the first pass. The last measured keyboard
 * height is kept in SPUtils under "keyboard_height", a key KeyboardUtils also reads and writes.
 */
package com.dordevo.wechatc.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.dordevo.wechatc.utils.app.SPUtils;

public class KeyboardPatch {

    private static final String TAG = KeyboardPatch.class.getSimpleName();

    private Window mWindow;

    /**
     * 整个Window的顶级容器View
     */
    private View mDecorView;

    /**
     * 顶级容器View中ID为android.R.id.content的容器
     */
    private View mContentView;

    /**
     * 键盘高度
     */
    private int keyboardHeight;
    /**
     * 屏幕高度
     */
    private int screenHeight = -1;


    /**
     * 状态栏高度
     */
    private int statusBarHeight = -1;

    /**
     * 导航栏高度
     */
    private int navigationBarHeight = -1;

    private boolean isShowed;

    private KeyboardPatch(Activity activity) {
        mWindow = activity.getWindow();
        mDecorView = mWindow.getDecorView();
        mContentView = activity.findViewById(android.R.id.content);
        // Starts from the saved height, 500 if none was saved, so a height is known before the
        // keyboard first opens.
        keyboardHeight = SPUtils.getInt("keyboard_height", 500);
    }

    private OnKeyboardListener keyboardListener;

    public void setKeyboardListener(OnKeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public static KeyboardPatch patch(Activity activity) {
        return new KeyboardPatch(activity);
    }

    /**
     * 启用 KeyboardPatch
     */
    public void enable() {
        // ADJUST_RESIZE makes the window shrink for the keyboard, which is what moves the visible
        // frame that the layout listener measures.
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * 禁用 KeyboardPatch
     */
    public void disable() {
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Kept in a field so disable can remove the same instance that enable added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new MOnGlobalLayoutListener();

    private class MOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            mDecorView.getWindowVisibleDisplayFrame(r);
            int currentHeight = r.bottom - r.top;
            /**
             * 屏幕高度 ，需要包括底部底部虚拟导航栏的高度
             */
            if (screenHeight < 0) {
                // The -1 sentinels make these three baselines be read only on the first layout
                // pass, which is therefore taken as the keyboard-hidden state.
                screenHeight = mDecorView.getHeight();
            }

            /**
             * 状态栏高度
             */
            if (statusBarHeight < 0) {
                statusBarHeight = r.top;
            }

            /**
             * 底部左右导航栏的高度
             */
            if (navigationBarHeight < 0) {
                navigationBarHeight = screenHeight - r.bottom;
            }

            // Example: screen 2000, status bar 60, navigation bar 100. Hidden, the frame spans 60
            // to 1900, so 2000 - 1840 - 60 - 100 = 0. With the keyboard the bottom moves to 1200,
            // giving 2000 - 1140 - 60 - 100 = 700.
            int keyboardDiffValue = screenHeight - currentHeight - statusBarHeight - navigationBarHeight;
            boolean isShowedNow = keyboardDiffValue > 0;
            boolean isNotify = false;

            /**
             * 键盘显示状态发生变化
             */
            if (isShowedNow != isShowed) {
                isShowed = isShowedNow;
                isNotify = true;
            }

            /**
             * 键盘显示且高度变化时，保存新的键盘高度
             */
            if (isShowedNow && keyboardDiffValue != keyboardHeight) {
                // A new height while the keyboard stays open is saved, but isNotify stays false,
                // so the listener only hears about visibility changes.
                keyboardHeight = keyboardDiffValue;
                SPUtils.putInt("keyboard_height", keyboardHeight);
            }

            if (isNotify && null != keyboardListener) {
                // On hiding, keyboardHeight still holds the last open height, so listeners get
                // that value, not 0.
                keyboardListener.onKeyboardChange(isShowedNow, keyboardHeight);
            }
        }
    }

    /**
     * 弹出软件盘或者收起事件监听
     */
    public interface OnKeyboardListener {
        /**
         * 键盘弹出状态事件
         */
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

}
