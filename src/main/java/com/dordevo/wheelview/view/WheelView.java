package com.dordevo.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A vertical wheel of text items; the item between the two divider lines is the selected one.
 * Drag or fling it, or tap an item above or below the middle; when it comes to rest on another
 * item the OnItemSelectedListener is told. setCurrentItem selects without telling it.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;

    private List<String> mItems = Collections.emptyList();
    private String mLabel = "";
    private int mSelected;
    private float mOffset;
    private float mItemHeight;

    private int mTextColorCenter = 0xFF2A2A2A;
    private int mTextColorOut = 0xFFA8A8A8;

    private VelocityTracker mVelocityTracker;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private boolean mFlinging;

    private OnItemSelectedListener mListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mDividerPaint.setColor(0xFFD5D5D5);
        mDividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        setTextSize(18);
    }

    public void setItems(List<String> items) {
        mItems = items == null ? Collections.<String>emptyList() : new ArrayList<>(items);
        mScroller.forceFinished(true);
        mFlinging = false;
        mSelected = Math.max(0, Math.min(mSelected, mItems.size() - 1));
        mOffset = mSelected * mItemHeight;
        requestLayout();
        invalidate();
    }

    public int getItemsCount() {
        return mItems.size();
    }

    /**
     * The text of an item, or "" when there is none at that index.
     */
    public String getItem(int index) {
        return index >= 0 && index < mItems.size() ? mItems.get(index) : "";
    }

    /**
     * Selects the item (clamped to the items there are) without calling the listener.
     */
    public void setCurrentItem(int index) {
        mScroller.forceFinished(true);
        mFlinging = false;
        mSelected = Math.max(0, Math.min(index, mItems.size() - 1));
        mOffset = mSelected * mItemHeight;
        invalidate();
    }

    /**
     * Index of the selected item (0 when there are none).
     */
    public int getCurrentItem() {
        return mSelected;
    }

    /**
     * Text drawn after every item, e.g. "年".
     */
    public void setLabel(String label) {
        mLabel = label == null ? "" : label;
        requestLayout();
        invalidate();
    }

    /**
     * Item text size in sp.
     */
    public void setTextSize(float sp) {
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics()));
        mItemHeight = mTextPaint.getTextSize() * 2.2f;
        mOffset = mSelected * mItemHeight;
        requestLayout();
        invalidate();
    }

    public void setTextColorCenter(int color) {
        mTextColorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        mTextColorOut = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        mDividerPaint.setColor(color);
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private float getMaxOffset() {
        return Math.max(0, mItems.size() - 1) * mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : mItems) {
            textWidth = Math.max(textWidth, mTextPaint.measureText(item + mLabel));
        }
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight() + (int) mItemHeight;
        int height = (int) (mItemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float half = mItemHeight / 2;
        canvas.drawLine(getPaddingLeft(), centerY - half, getWidth() - getPaddingRight(), centerY - half, mDividerPaint);
        canvas.drawLine(getPaddingLeft(), centerY + half, getWidth() - getPaddingRight(), centerY + half, mDividerPaint);
        if (mItemHeight <= 0) {
            return;
        }
        float textOffset = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;
        float maxDistance = getHeight() / 2f + mItemHeight;
        for (int i = 0; i < mItems.size(); i++) {
            float y = centerY + i * mItemHeight - mOffset;
            float distance = Math.abs(y - centerY);
            if (distance > maxDistance) {
                continue;
            }
            mTextPaint.setColor(distance < half ? mTextColorCenter : mTextColorOut);
            float fraction = Math.min(1f, distance / (mItemHeight * (VISIBLE_ITEMS / 2 + 1)));
            mTextPaint.setAlpha((int) (255 * (1f - 0.6f * fraction)));
            canvas.drawText(mItems.get(i) + mLabel, centerX, y + textOffset, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mItems.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mFlinging = false;
                mDownY = mLastY = event.getY();
                mDragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    mOffset = Math.max(0, Math.min(getMaxOffset(), mOffset - (y - mLastY)));
                    invalidate();
                }
                mLastY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocity = mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mFlinging = true;
                        mScroller.fling(0, (int) mOffset, 0, (int) -velocity, 0, 0, 0, (int) getMaxOffset());
                        postInvalidateOnAnimation();
                    } else {
                        settle(Math.round(mOffset / mItemHeight));
                    }
                } else {
                    // A tap selects the item tapped.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    settle(Math.round((mOffset + event.getY() - centerY) / mItemHeight));
                    performClick();
                }
                releaseTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!mFlinging) {
                    settle(Math.round(mOffset / mItemHeight));
                }
                releaseTracker();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void releaseTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        if (!mFlinging) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            mOffset = mScroller.getCurrY();
            invalidate();
        } else {
            mFlinging = false;
            settle(Math.round(mOffset / mItemHeight));
        }
    }

    /**
     * Comes to rest on the item, and tells the listener when it is another one.
     */
    private void settle(int index) {
        index = Math.max(0, Math.min(index, mItems.size() - 1));
        mOffset = index * mItemHeight;
        invalidate();
        if (index != mSelected) {
            mSelected = index;
            if (mListener != null) {
                mListener.onItemSelected(index);
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }
}
