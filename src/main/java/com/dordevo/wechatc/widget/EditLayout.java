/*
 * A chat input bar that inflates an edit box, an emoji button, a send button and a panel frame,
 * and coordinates the soft keyboard with an emoji panel fragment hosted in that frame. A global
 * layout listener on the window's decor view works out keyboard visibility and height from the
 * visible display frame, saves the height in shared preferences, and sizes the frame to match, so
 * switching between keyboard and emoji panel keeps the same height. The flags keyboardVisible,
 * functionVisible and manualImm are shared between that listener and the click handlers.
 * setFunctionModule must be called before the keyboard first appears or the emoji button is
 * tapped, because both paths run fragment transactions through fm. Entered text leaves through
 * HandleListener.
 */
package com.dordevo.wechatc.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.fragment.EmojiFunctionFragment;
import com.dordevo.wechatc.utils.EmoticonUtils;

public class EditLayout extends LinearLayout implements View.OnClickListener {

    private EditText et_chat;
    private TextView tv_chat_send;
    private ImageView iv_chat_emoji;
    private FrameLayout frame_chat_more;
    private InputMethodManager imm;
    private SharedPreferences sp;
    private Activity context;
    private Resources resources;
    private float density;
    private FragmentManager fm;
    //表情面板fragment
    private EmojiFunctionFragment emojiFunctionFragment;
    //表情面板是否添进事务
    private boolean functionIsAdd;
    /**
     * -1 means not yet known; the listener setup loads a saved value in pixels, defaulting to 500.
     */
    private int keyboardHeight = -1;
    /**
     * These three baselines are captured once, on the first global layout, when the keyboard is
     * assumed hidden; bottomHeight is the gap below the visible frame at that moment.
     */
    private int totalHeight = -1;
    private int topHeight = -1;
    private int bottomHeight = -1;
    private boolean keyboardVisible;
    private boolean functionVisible;
    private LinearLayout.LayoutParams frameParams;
    //用于切换表情时不改变背景
    private boolean manualImm;
    //切换的冷却时间
    private long switchTime;
    //输入框(edit_text)高度
    private int etHeight;
    private View edit_layout;
    private HandleListener handleListener;
    //模拟删除事件
    final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
            KeyEvent.KEYCODE_DEL);

    public EditLayout(Context context) {
        super(context);
    }

    /**
     * Layout inflation from XML uses this constructor, and the context must be an Activity for the
     * cast and for getWindow in the keyboard listener.
     */
    public EditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (Activity) context;
        resources = context.getResources();
        density = resources.getDisplayMetrics().density;
        init();
        initConfig();
    }

    public EditLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        sp = context.getSharedPreferences(
                context.getResources().getString(R.string.sharedPreferences), Context.MODE_PRIVATE);
        edit_layout = View.inflate(getContext(), R.layout.edit_layout, null);
        et_chat = (EditText) edit_layout.findViewById(R.id.et_chat);
        iv_chat_emoji = (ImageView) edit_layout.findViewById(R.id.iv_chat_emoji);
        tv_chat_send = (TextView) edit_layout.findViewById(R.id.tv_chat_send);
        frame_chat_more = (FrameLayout) edit_layout.findViewById(R.id.frame_chat_more);
        addView(edit_layout);
    }

    private void initConfig() {
        iv_chat_emoji.setOnClickListener(this);
        tv_chat_send.setOnClickListener(this);
        et_chat.addTextChangedListener(new MTextWatcher());
        addOnSoftKeyBoardVisibleListener();
    }

    /**
     * @param emojiFunctionFragment 表情面板的Fragment
     */
    public void setFunctionModule(FragmentManager fm, EmojiFunctionFragment emojiFunctionFragment) {
        this.fm = fm;
        this.emojiFunctionFragment = emojiFunctionFragment;
    }

    /**
     * 将底部表情面板放进事务分离处理
     */
    private void addFunction() {
        if (!functionIsAdd) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.frame_chat_more, emojiFunctionFragment, "EmojiFunction");
            transaction.commitAllowingStateLoss();
            functionIsAdd = true;
        }
    }

    /**
     * 在edit_text中插入表情
     */
    public void inputEmoticon(String emoticon) {
        // The emoticon code stays in the Editable under an ImageSpan, so getEditViewText returns
        // the code while the box shows the drawable; it is inserted at the selection start without
        // replacing any selected range.
        SpannableStringBuilder sb = new SpannableStringBuilder(emoticon);
        Drawable drawable = EmoticonUtils.getDrawable(resources, emoticon);
        sb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, emoticon.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        et_chat.getText().insert(et_chat.getSelectionStart(), sb);
    }

    public void deleteText() {
        // Feeding a DEL key-down to the EditText makes it behave like a backspace press at the
        // cursor.
        et_chat.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
    }

    public void setEditViewHint(String name) {
        if (TextUtils.isEmpty(name)) {
            et_chat.setHint("");
        } else {
            et_chat.setHint(EmoticonUtils.replaceEmoticon(resources, name));
        }
    }

    private void send() {
        if (handleListener == null) {
            return;
        }
        Editable text = et_chat.getText();
        // Only non-empty text is passed on, always with functionType 0, and the box is not cleared
        // here; callers use clear().
        if (text.length() > 0) {
            handleListener.send(text.toString(), 0);
        }
    }

    /**
     * 监听软键盘状态
     */
    private void addOnSoftKeyBoardVisibleListener() {
        final View decorView = context.getWindow().getDecorView();
        ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        if (keyboardHeight < 0) keyboardHeight =
                sp.getInt("keyboard_height", 500);
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Positive result means the keyboard is up. Example: decor height 1920 and first
                // bottom 1920 give bottomHeight 0; when the keyboard lifts the bottom to 1100,
                // this returns 1920 - 1100 - 0 = 820.
                int visibleHeight = initValues(decorView);
                boolean visible = visibleHeight > 0;
                // Skips layouts that change nothing: same visibility and, while shown, the same
                // height.
                if (visible == keyboardVisible && (!visible || visibleHeight == keyboardHeight))
                    return;
                setKeyboardVisible(visible);  //改变软键盘状态
                // The height is stored only while the keyboard is shown, so the panel can be sized
                // correctly before the keyboard ever opens.
                if (keyboardVisible && keyboardHeight != visibleHeight) {
                    keyboardHeight = visibleHeight;
                    //存储键盘高度
                    sp.edit().putInt("keyboard_height", visibleHeight).apply();
                }
                //初始化参数
                if (frameParams == null) {
                    frameParams = (LinearLayout.LayoutParams) frame_chat_more.getLayoutParams();
                }
                //如果表情可见，弹出键盘时先隐藏表情
                if (keyboardVisible) {
                    // The panel is hidden but the frame is given the keyboard height, so keyboard
                    // and panel occupy the same space.
                    setFunctionVisible(false, 0);
                }
                if (keyboardVisible) {
                    frameParams.height = keyboardHeight;
                    // manualImm is true when the emoji button caused this keyboard change; then
                    // the icon is left alone and, on hide, the frame keeps its height for the
                    // panel instead of collapsing to 0.
                    if (!manualImm) {
                        iv_chat_emoji.setImageResource(R.drawable.selector_chat_emoji);
                    }
                } else if (!manualImm) {
                    frameParams.height = 0;
                }
                // Reset after one pass so only the keyboard change triggered by the button counts
                // as manual.
                manualImm = false;
                frame_chat_more.requestLayout();
            }
        });
    }

    /**
     * Emoji button handler: loads the height and layout params if the listener has not yet,
     * attaches the fragment once, then acts on the current popup state. The state numbers passed
     * to setFunctionVisible are not read there.
     */
    private void handleFunctionModule() {
        if (keyboardHeight < 0) {
            keyboardHeight = sp.getInt("keyboard_height", 500);
        }
        if (frameParams == null) {
            frameParams = (LinearLayout.LayoutParams) frame_chat_more.getLayoutParams();
        }
        addFunction();
        switch (isPopup()) {
            // Nothing open: the frame grows to the keyboard height and the panel shows directly.
            case 0:
                frameParams.height = keyboardHeight;
                setFunctionVisible(true, 2);
                frame_chat_more.setLayoutParams(frameParams);
                break;
            // Panel open: toggleSoftInput brings the keyboard back and the panel hides, with the
            // emoji icon restored.
            case 1:
                manualImm = true;
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                setFunctionVisible(false, 3);
                iv_chat_emoji.setImageResource(R.drawable.selector_chat_emoji);
                break;
            // Keyboard open: toggleSoftInput hides it and the panel shows in its place; manualImm
            // keeps the frame height when the listener sees the keyboard go.
            case 2:
                manualImm = true;
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                setFunctionVisible(true, 4);
                iv_chat_emoji.setImageResource(R.drawable.selector_chat_keyboard);
                break;
        }
    }

    /**
     * @return 0-其他 1-表情 2-键盘
     **/
    public int isPopup() {
        // The panel is checked first, so if both flags are set the result is 1.
        if (functionVisible) {
            return 1;
        }
        if (keyboardVisible) {
            return 2;
        }
        return 0;
    }

    private int initValues(View decorView) {
        final Rect visibleDisplayFrame = new Rect();
        decorView.getWindowVisibleDisplayFrame(
                visibleDisplayFrame);
        if (totalHeight < 0) {
            totalHeight = decorView.getHeight();
        }
        if (topHeight < 0) {
            topHeight = visibleDisplayFrame.top;
        }
        if (bottomHeight < 0) {
            bottomHeight = totalHeight - visibleDisplayFrame.bottom;
        }
        return totalHeight - visibleDisplayFrame.bottom - bottomHeight;
    }

    /**
     * 处理back按键事件(键盘和表情隐藏)
     *
     * @return true消息被消耗
     */
    public boolean back() {
        // Returns true whenever the keyboard or panel was open, even if hindAllAndGone skipped the
        // work because of its cooldown.
        if (isPopup() != 0) {
            hindAllAndGone();
            return true;
        }
        return false;
    }

    /**
     * @return false不显示 true显示
     */
    public boolean showOrHind() {
        // INVISIBLE counts as hidden here; hiding also closes the panel or keyboard, and showing
        // opens the keyboard if it is not already up.
        boolean isVisible = !(getVisibility() == INVISIBLE || getVisibility() == GONE);
        if (isVisible) {
            setVisibility(GONE);
            hindAll();
            return false;
        } else {
            setVisibility(VISIBLE);
            //edit_text切换键盘
            if (!keyboardVisible) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return true;
        }
    }

    public void toggleKeyboard() {
        //edit_text切换键盘
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * 隐藏所有存在模块
     *
     * @return true 当前为可见状态
     */
    public boolean hindAllAndGone() {
        boolean visible = (getVisibility() == VISIBLE);
        if (!visible) return false;
        // switchTime is shared with showIfHind, so any two show/hide calls within 500 ms collapse
        // into one; a skipped call returns false.
        long l = System.currentTimeMillis();
        if (l - switchTime < 500) {
            return false;
        }
        switchTime = l;
        if (isPopup() != 0) {
            hindAll();
        }
        setVisibility(GONE);
        return true;
    }

    /**
     * 显示edit_text和布局
     *
     * @return 返回强行移动内容布局底部的高度,-1为无效
     */
    public int showIfHind() {
        long l = System.currentTimeMillis();
        if (l - switchTime < 500) return -1;
        switchTime = l;
        boolean hid = (getVisibility() == INVISIBLE || getVisibility() == GONE);
        if (hid) {
            setVisibility(VISIBLE);
            //edit_text切换键盘
            if (!keyboardVisible) {
                et_chat.requestFocus();
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            return -1;
        }
        // Returns the space the caller must lift content by, keyboard height plus the EditText's
        // minimum height, e.g. 820 + 96 = 916; -1 means skipped by the cooldown or already
        // visible.
        etHeight = et_chat.getMinHeight();
        return keyboardHeight + etHeight;
    }

    public void hindAll() {
        switch (isPopup()) {
            case 1:
                // frameParams is set here because the panel can only become visible through
                // handleFunctionModule, which assigns it first.
                frameParams.height = 0;
                frame_chat_more.requestLayout();
                setFunctionVisible(false, 5);
                break;
            case 2:
                // Only the keyboard is hidden; the layout listener then collapses the frame to 0.
                imm.hideSoftInputFromWindow(et_chat.getWindowToken(), 0);
                break;
        }
    }

    public void setKeyboardVisible(boolean visible) {
        keyboardVisible = visible;
    }

    /**
     * 控制表情view
     *
     * @param visible 是否可见
     * @param state 提供一些状态
     */
    public void setFunctionVisible(boolean visible, int state) {
        // show and hide keep the fragment attached, and commitAllowingStateLoss lets this run even
        // after the activity saved its state; functionVisible changes at once although the
        // transaction runs later.
        FragmentTransaction transaction = fm.beginTransaction();
        if (visible) {
            transaction.show(emojiFunctionFragment);
        } else {
            transaction.hide(emojiFunctionFragment);
        }
        transaction.commitAllowingStateLoss();
        functionVisible = visible;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_chat_emoji:
                handleFunctionModule();
                break;
            case R.id.tv_chat_send:
                send();
                break;
        }
    }

    /**
     * 给edit_text赋值字符串
     */
    public void setEditViewText(String text) {
        // Emoticon codes are replaced by images, and the cursor is placed using the raw string's
        // length.
        et_chat.setText(EmoticonUtils.replaceEmoticon(resources, text));
        et_chat.setSelection(text.length());
    }

    public String getEditViewText() {
        return et_chat.getText().toString();
    }

    public void clear() {
        et_chat.getText().clear();
    }

    public void setHandleListener(HandleListener handleListener) {
        this.handleListener = handleListener;
    }

    private class MTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The send button background tracks whether there is text; send() checks emptiness
            // again on its own.
            if (s.length() > 0) {
                tv_chat_send.setBackgroundResource(R.drawable.selector_button1);
            } else {
                tv_chat_send.setBackgroundResource(R.drawable.shape_send_button_disabled);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public interface HandleListener {
        /**
         * Called from send() with the box's plain text, codes included, and functionType 0.
         */
        void send(String text, int functionType);
    }
}
