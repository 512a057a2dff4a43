/*
 * A TextView that reports double taps to a registered listener. Each touch goes first to a
 * GestureDetector that init sets up, and TextView's own touch handling runs only when the detector
 * leaves the event unhandled.
 */
package com.dordevo.wechatc.widget.textiew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 两次单击响应一次双击
 *
 */
public class DoubleTapClickTextView extends TextView {

    public DoubleTapClickTextView(Context context) {
        super(context);
        // init runs from every constructor, so gestureDetector is set before onTouchEvent can read
        // it.
        init(context);
    }

    public DoubleTapClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DoubleTapClickTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public interface OnDoubleClickListener {
        public void onDoubleClick(TextView textView);
    }

    //各种监听器
    private GestureDetector gestureDetector;
    private OnDoubleClickListener onDoubleClickListener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; only events it reports as unhandled, such as the
        // release of a single tap, fall through to TextView's normal handling.
        boolean ret = gestureDetector.onTouchEvent(event);
        if (!ret) {
            ret = super.onTouchEvent(event);
        }
        return ret;
    }

    private void init(Context cxt) {
        gestureDetector = new GestureDetector(cxt, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning false leaves single taps to the TextView, so ordinary clicks keep
                // working.
                return false;
            }

            /**
             * 双击事件会回调onDoubleTap(MotionEvent e)函数
             * 至于单击事件，我首先得到的是onDown函数的回调，然后才是onSingleTapUp函数的回调
             */
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                //双击事件
                if (onDoubleClickListener != null) {
                    // With no listener set, the double tap is still consumed but nothing is
                    // called.
                    onDoubleClickListener.onDoubleClick(DoubleTapClickTextView.this);
                }
                // Returning true marks the double tap as handled, so onTouchEvent does not pass it
                // on to super.
                return true;
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }
}
