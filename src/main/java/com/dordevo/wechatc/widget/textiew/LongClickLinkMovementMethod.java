/*
 * A link handler for TextViews that holds back a link's click for DOUBLE_TAP_TIMEOUT, so that a
 * second press can cancel it. A press on a link selects it, stores the span and widget, and posts
 * a delayed TAP message to the handler. The handler then clicks the span, or defers the click to
 * the release if the finger is still down. A release that ends a double tap removes the pending
 * TAP, so no click happens. All touch state lives in fields of the single instance from
 * getInstance, so it carries over between presses and between widgets.
 */
package com.dordevo.wechatc.widget.textiew;

import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.dordevo.wechatc.utils.app.LogUtils;

/**
 * TextView链接事件处理器
 * 延迟触发单击，双击和长按时不触发单击
 *
 */
public class LongClickLinkMovementMethod extends LinkMovementMethod {

    /**
     * The span under the last press; it is cleared after the click fires or on cancel.
     */
    private ClickableSpan clickableSpan;
    private TextView widget;
    /**
     * Set when a second press comes too late to pair with the first; a later release on a link is
     * then consumed, and the handler clears it after clicking.
     */
    private boolean isSingleTapping;
    private boolean isDoubleTapping;
    private boolean mInLongPress;
    /**
     * True from a press on a link until up or cancel; while it is true, the handler does not click
     * but sets clickOnUp instead.
     */
    private boolean isPressing;
    /**
     * Set by the handler when TAP arrives during a press, so the release performs or drops the
     * click.
     */
    private boolean clickOnUp;

    private static final int SHOW_PRESS = 1;//显示
    private static final int LONG_PRESS = 2;//长按
    private static final int TAP = 3;//点击

    /**
     * Created with the looper of the thread that builds the instance. A delayed TAP fires the
     * stored span's click unless a later touch removes it first; while the finger is still down
     * the release decides (a release before the long-press time clicks, a long press does not).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only TAP is acted on; SHOW_PRESS and LONG_PRESS are never posted here.
            if (msg.what == TAP) {
                if (clickableSpan != null && widget != null) {
                    if (isPressing) {
                        clickOnUp = true;
                        return;
                    }
                    clickableSpan.onClick(widget);
                    // Clearing the span and widget makes any stray TAP message a no-op.
                    clickableSpan = null;
                    widget = null;
                    isSingleTapping = false;
                }
            }
        }
    };

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL) {
            // Cancel drops the pending click and the stored link, so no click fires for an aborted
            // gesture.
            handler.removeMessages(TAP);
            clickOnUp = false;
            clickableSpan = null;
            this.widget = null;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            isPressing = false;
        }
        if (action == MotionEvent.ACTION_UP && clickOnUp) {
            // The delayed click came while the finger was down: a release before the view's
            // long-press time (its long-click menu) is still a tap, a long press is not.
            clickOnUp = false;
            isSingleTapping = false;
            // For example, with a 500 ms long-press timeout, a press held for 450 ms still clicks,
            // while one held for 600 ms does not.
            if (event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                clickableSpan.onClick(this.widget);
            }
            clickableSpan = null;
            this.widget = null;
            Selection.removeSelection(buffer);
            return true;
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates: a touch at x 120 with 20 px of
            // padding and no scroll lands at layout x 100.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range returns every ClickableSpan that covers the touched character;
            // only the first is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                clickableSpan = link[0];
                if (action == MotionEvent.ACTION_DOWN) {
                    //按下
                    // One instance is shared by every widget, so the click goes to the widget
                    // whose link was pressed last.
                    this.widget = widget;
                    isPressing = true;
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));

                    // A new press removes any earlier pending click, so that click is either
                    // dropped or rescheduled below.
                    if (handler.hasMessages(TAP)) {
                        handler.removeMessages(TAP);
                    }

                    // The first press, with no stored down or up event, always schedules a click.
                    if (mCurrentDownEvent == null || mPreviousUpEvent == null) {
                        handler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
                    } else {
                        // This measures the gap between two presses' down times. 200 ms counts as
                        // a double tap; any other gap schedules a single click.
                        long deltaTime = event.getDownTime() - mPreviousUpEvent.getDownTime();
                        //两次按下的时间差在双击范围内，说明是双击事件，否则按单击处理
                        if (deltaTime < DOUBLE_TAP_TIMEOUT && deltaTime > DOUBLE_TAP_MIN_TIME) {
                            isDoubleTapping = true;
                        } else {
                            isSingleTapping = true;
                            handler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
                        }
                    }

                    //保存当前操作，以便下次判断
                    if (mCurrentDownEvent != null) {
                        mCurrentDownEvent.recycle();
                    }
                    // obtain keeps a copy that outlives this callback; the older copy is recycled
                    // first.
                    mCurrentDownEvent = MotionEvent.obtain(event);
                } else {
                    //抬起
                    MotionEvent currentUp = MotionEvent.obtain(event);
                    // A double-tap release cancels the pending click and forgets the previous up,
                    // so a third press cannot pair with it.
                    if (isDoubleTapping) {
                        LogUtils.et("LongClickLinkMovementMethod", "双击移除点击事件");
                        handler.removeMessages(TAP);
                        currentUp = null;
                        isSingleTapping = false;
                        mPreviousUpEvent = null;
                    } else if (mInLongPress) {
                        LogUtils.et("LongClickLinkMovementMethod", "双击移除点击事件");
                        handler.removeMessages(TAP);
                        currentUp = null;
                        isSingleTapping = false;
                        mPreviousUpEvent = null;
                    }
                    if (mPreviousUpEvent != null) {
                        mPreviousUpEvent.recycle();
                    }
                    // Stored so that the next press can measure its gap from it.
                    mPreviousUpEvent = currentUp;
                    isDoubleTapping = false;
                    mInLongPress = false;

                    // Consumes the release while a single click is still pending, and clears the
                    // highlight.
                    if (isSingleTapping) {
                        Selection.removeSelection(buffer);
                        return true;
                    }
                }
            }
        }

        // Any other path clears the highlight and reports the event as not handled.
        Selection.removeSelection(buffer);
        return false;
    }

    private MotionEvent mCurrentDownEvent;
    private MotionEvent mPreviousUpEvent;

    //触发长按操作需要达到的时间
    private static final int DEFAULT_LONG_PRESS_TIMEOUT = 500;
    //触发双击操作需要达到的时间
    private static final int DOUBLE_TAP_TIMEOUT = 300;
    //触发双击操作时两次点击需要间隔的事件
    private static final int DOUBLE_TAP_MIN_TIME = 40;
    //触发单击事件的时间间隔
    private static final int TAP_TIMEOUT = 100;

    private static LongClickLinkMovementMethod sInstance;

    /**
     * Every caller shares this one lazily created instance, and with it all the tap state above.
     */
    public static LongClickLinkMovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new LongClickLinkMovementMethod();

        return sInstance;
    }

}
