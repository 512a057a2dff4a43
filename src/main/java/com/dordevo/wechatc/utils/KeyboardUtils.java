/*
 * Tracks soft keyboard visibility for an Activity with a global layout listener that the
 * constructor attaches to the decor view and does not remove. Each pass measures how far the
 * visible frame's bottom sits above its first-pass position; a positive gap means the keyboard is
 * open. State is exposed through the getters and through OnKeyBoardStateListener, which fires on a
 * visibility change and on a height change while open. The height is shared with KeyboardPatch
 * through the "keyboard_height" preference.
 */
package com.dordevo.wechatc.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dordevo.wechatc.utils.app.SPUtils;

public class KeyboardUtils {
    private Activity activity;
    /**
     * Last known open-keyboard height; loaded from SPUtils when the listener is registered and
     * left unchanged when the keyboard closes.
     */
    private int keyboardHeight;

    public KeyboardUtils(Activity activity) {
        this.activity = activity;
        // Registration happens during construction, so layout passes before
        // setOnKeyBoardStateListener runs update state without notifying anyone.
        addOnSoftKeyBoardVisibleListener();
    }

    /**
     * Starts false, so a first pass with the keyboard closed reports nothing.
     */
    private boolean keyboardVisible = false;

    public void addOnSoftKeyBoardVisibleListener() {
        final View decorView = activity.getWindow().getDecorView();
        ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        // Saved height, default 500, so getKeyboardHeight has an answer before the keyboard has
        // opened.
        keyboardHeight = SPUtils.getInt("keyboard_height", 500);
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                       @Override
                                                       public void onGlobalLayout() {
                                                           boolean flag = false;
                                                           Rect rect = new Rect();
                                                           decorView.getWindowVisibleDisplayFrame(rect);
                                                           /**
                                                            * 屏幕高度 ，需要包括底部底部虚拟导航栏的高度
                                                            */
                                                           if (totalHeight < 0) {
                                                               // totalHeight, topHeight and bottomHeight are read
                                                               // only on the first pass, while their -1 sentinels
                                                               // hold; that pass is taken as the closed state.
                                                               totalHeight = decorView.getHeight();
                                                           }
                                                           /**
                                                            * 状态栏高度
                                                            */
                                                           if (topHeight < 0) {
                                                               topHeight = rect.top;
                                                           }
                                                           /**
                                                            * 底部左右导航栏的高度
                                                            */
                                                           if (bottomHeight < 0) {
                                                               bottomHeight = totalHeight - rect.bottom;
                                                           }
                                                           // Only the bottom edge counts here; the top edge
                                                           // does not enter. Example: height 2000 and a first
                                                           // bottom of 1900 give bottomHeight 100. Closed, 2000
                                                           // - 1900 - 100 = 0; with the bottom at 1200, 2000 -
                                                           // 1200 - 100 = 700.
                                                           int keyboard= totalHeight - rect.bottom - bottomHeight;

                                                           boolean visibleNow;

                                                           if (keyboard > 0) {
                                                               // 可见区域底部高于初始位置，认为键盘弹出
                                                               visibleNow = true;
                                                           } else {
                                                               visibleNow = false;
                                                           }

                                                           if (visibleNow != keyboardVisible) {
                                                               keyboardVisible = visibleNow;
                                                               flag = true;
                                                           }

                                                           // Unlike KeyboardPatch, a height change while open
                                                           // also sets flag, so listeners hear about resizes
                                                           // too.
                                                           if (visibleNow && keyboard != keyboardHeight) {
                                                               keyboardHeight = keyboard;
                                                               SPUtils.putInt("keyboard_height", keyboardHeight);
                                                               flag = true;
                                                           }

                                                           if (flag && null != listener) {
                                                               // Passes the current measurement, which is 0 on
                                                               // closing, not the stored keyboardHeight.
                                                               listener.onStateChange(visibleNow, keyboard);
                                                           }
                                                       }
                                                   }
        );
    }

    /**
     * 屏幕高度
     */
    private int totalHeight = -1;


    /**
     * 状态栏高度
     */
    private int topHeight = -1;

    /**
     * 导航栏高度
     */
    private int bottomHeight = -1;

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /**
     * Stays at the last open height after the keyboard closes; isKeyboardVisible tells whether it
     * currently applies.
     */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public interface OnKeyBoardStateListener {
        public void onStateChange(boolean isVisible, int keyboardHeight);
    }

    private OnKeyBoardStateListener listener;

    public void setOnKeyBoardStateListener(OnKeyBoardStateListener listener) {
        this.listener = listener;
    }

}
