/*
 * Keeps the soft keyboard and a bottom panel (frameLayout) hosting the emoji and function
 * fragments from overlapping, sizing the panel to the last keyboard height so the chat list does
 * not jump. KeyboardUtils reports keyboard changes to onStateChange, while clickEmotion and
 * clickFunction go through controlFunction and controlFragment. These share three flags:
 * functionVisible (panel open), manualHideImm (this class hid the keyboard itself) and
 * currentFragment (which panel is shown). The constructor must receive the views and fragments,
 * since init registers the listener and the list's touch handler right away.
 */
package com.dordevo.wechatc.activity.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.KeyboardUtils;

public class KeyboardSupport implements KeyboardUtils.OnKeyBoardStateListener {

    /**
     * InputMethodManager键盘管理
     */
    private InputMethodManager imm;

    /**
     * 表情按钮
     */
    private ImageView emotionButton;

    /**
     * 表情碎片
     */
    private Fragment chatEmojiFragment;

    /**
     * lv聊天
     */
    private ListView lv_chat;

    /**
     * 帧布局
     */
    private FrameLayout frameLayout;

    /**
     * 功能碎片
     */
    private Fragment chatFunctionFragment;

    /**
     * 共享首选项
     */
    public SharedPreferences sp;

    /**
     * etChat聊天
     */
    public EditText et_chat;

    /**
     * 上下文
     */
    private BaseBaseActivity activity;

    /**
     * 键盘实用程序
     */
    private KeyboardUtils keyboardUtils;

    /***
     * 功能面板是否可见
     */
    private boolean functionVisible;

    /**
     * 手动隐藏imm
     */
    private boolean manualHideImm = false;

    /**
     * 操作类型
     */
    private enum ActionType {
        /**
         * 表情
         */
        EMOTION,
        /**
         * 功能
         */
        FUNCTION,
        /**
         * 默认
         */
        DEFAULT
    }

    /**
     * 当前片段
     */
    private ActionType currentFragment = ActionType.DEFAULT;

    /**
     * @param _this     this
     * @param function  功能碎片
     * @param emotion   表情碎片
     * @param lv_chat   lvChat
     * @param frameLayout  帧布局
     * @param image     表情按钮
     * @param et_chat   etChat
     */
    public KeyboardSupport(BaseBaseActivity _this, Fragment function, Fragment emotion, ListView lv_chat, FrameLayout frameLayout, ImageView image, EditText et_chat) {
        activity = _this;
        this.lv_chat = lv_chat;
        this.frameLayout = frameLayout;
        emotionButton = image;
        this.et_chat = et_chat;

        chatFunctionFragment = function;
        chatEmojiFragment = emotion;

        imm  = (InputMethodManager) _this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The preferences are opened by a name taken from resources and exposed publicly; this
        // class itself never reads them.
        sp = _this.getSharedPreferences(_this.getString(R.string.sharedPreferences), Context.MODE_PRIVATE);

        init();
    }

    private void init() {

        keyboardUtils = new KeyboardUtils(activity);
        keyboardUtils.setOnKeyBoardStateListener(this);

        // Touching the chat list closes the keyboard or the panel; returning false lets the list
        // still scroll.
        lv_chat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hindAll();
                return false;
            }
        });
    }

    /**
     * 隐藏所有
     */
    public void hindAll() {
        // With the keyboard up, only the keyboard is hidden; manualHideImm stays false, so
        // onStateChange then collapses the panel to zero.
        if (keyboardUtils.isKeyboardVisible()) {
            imm.hideSoftInputFromWindow(et_chat.getWindowToken(), 0);
        } else {
            if (functionVisible) {
                functionVisible = false;
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
                llp.height = 0;
                frameLayout.requestLayout();
                emotionButton.setImageResource(R.drawable.selector_chat_emoji);
            }
        }
    }


    /**
     * 更改状态
     * @param keyBoardOpen 键盘是否打开
     * @param keyboardOpenHeight 键盘打开高度
     */
    @Override
    public void onStateChange(boolean keyBoardOpen, int keyboardOpenHeight) {

        // The panel's height follows every keyboard change, because the panel stands in for the
        // keyboard's space.
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();

        if (keyBoardOpen) {
            emotionButton.setImageResource(R.drawable.selector_chat_emoji);
            if (!functionVisible) {
                selectBottom();
            }
            llp.height = keyboardOpenHeight;
            // While the keyboard is open, both fragments are hidden and the panel only reserves
            // the keyboard's height.
            activity.getSupportFragmentManager().beginTransaction().hide(chatEmojiFragment).hide(chatFunctionFragment).commitAllowingStateLoss();
            functionVisible = false;
        } else {
            // manualHideImm is true only when controlFunction hid the keyboard to show a fragment.
            // The panel then stays at keyboard height; otherwise it collapses.
            if (!manualHideImm) {
                functionVisible = false;
                llp.height = 0;
                emotionButton.setImageResource(R.drawable.selector_chat_emoji);
            } else {
                functionVisible = true;
                llp.height = keyboardUtils.getKeyboardHeight();
            }
        }
        // The flag applies to one keyboard change only, so it is reset on every call.
        manualHideImm = false;
        // setLayoutParams applies the new height in one step for both branches.
        frameLayout.setLayoutParams(llp);
    }


    /**
     * 控制功能
     * @param actionType 操作类型
     */
    private void controlFunction(ActionType actionType) {
        // Hiding the keyboard here is marked as manual so that onStateChange keeps the panel open
        // for the chosen fragment.
        if (keyboardUtils.isKeyboardVisible()) {//键盘弹出 收起
            manualHideImm = true;
            imm.hideSoftInputFromWindow(et_chat.getWindowToken(), 0);
            controlFragment(actionType);
        } else {//键盘收起
            if (functionVisible) {//在弹出功能
                if (actionType == currentFragment) {
                    // Tapping the button of the fragment already shown brings the keyboard back,
                    // which closes the panel through onStateChange.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                } else {
                    controlFragment(actionType);
                }
            } else {//功能收起
                // Opening from fully closed sets the panel to the remembered keyboard height and
                // scrolls the chat to its end.
                functionVisible = true;
                controlFragment(actionType);
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
                llp.height = keyboardUtils.getKeyboardHeight();
                frameLayout.requestLayout();
                selectBottom();
            }
        }

    }
    public void clickEmotion() {
        controlFunction(ActionType.EMOTION);
    }
    public void clickFunction() {
        controlFunction(ActionType.FUNCTION);
    }
    private void selectBottom() {

        //延迟滑动到聊天内容最下方
        lv_chat.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Integer.MAX_VALUE is clamped by ListView to the last row; the 100 ms delay lets
                // the new panel or keyboard height take effect first.
                lv_chat.setSelection(Integer.MAX_VALUE);
            }
        }, 100);
    }

    /**
     * 控制碎片类型
     * @param actionType 操作类型
     */
    private void controlFragment(ActionType actionType) {
        // Nothing happens if the requested fragment is already visible. commitNow applies the
        // change at once, so the next isVisible check sees it.
        if (actionType == ActionType.FUNCTION && !chatFunctionFragment.isVisible()) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .hide(chatEmojiFragment)
                    .show(chatFunctionFragment)
                    .commitNowAllowingStateLoss();
            emotionButton.setImageResource(R.drawable.selector_chat_emoji);
            currentFragment = ActionType.FUNCTION;
        } else if (actionType == ActionType.EMOTION && !chatEmojiFragment.isVisible()) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .hide(chatFunctionFragment)
                    .show(chatEmojiFragment)
                    .commitNowAllowingStateLoss();
            // While emoji are shown the button shows the keyboard icon, since tapping it again
            // returns to the keyboard.
            emotionButton.setImageResource(R.drawable.selector_chat_keyboard);
            currentFragment = ActionType.EMOTION;
        }
    }


    //活动 返回按键监听事件
    public boolean back() {
        // Returns true when it closed the keyboard or the panel, so the activity should not handle
        // the back press itself.
        if (functionVisible || keyboardUtils.isKeyboardVisible()) {
            hindAll();
            return true;
        } else {
            return false;
        }
    }




}
