package com.dordevo.wechatc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A–Z index beside a contact list. Touching or sliding over it reports the entry under the finger
 * to the OnTouchingLetterChangedListener ("A" … "Z", "#"; the search mark at the top, shown unless
 * setShowSearch(false), reports "-1"), once per change of entry, and shows the entry in the
 * TextView given to setTextView until the finger lifts.
 */
public class SideBar extends View {

    /**
     * Reported for the search mark at the top.
     */
    public static final String SEARCH = "-1";

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowSearch = true;
    private int mChoose = -1;
    private TextView mTextDialog;
    private OnTouchingLetterChangedListener mListener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    /**
     * The view that shows the touched entry (shown while touching, then hidden).
     */
    public void setTextView(TextView textView) {
        mTextDialog = textView;
    }

    public void setShowSearch(boolean showSearch) {
        mShowSearch = showSearch;
        invalidate();
    }

    private int getEntryCount() {
        return LETTERS.length + (mShowSearch ? 1 : 0);
    }

    /**
     * The string reported for the entry at this index.
     */
    private String getEntry(int index) {
        if (mShowSearch) {
            return index == 0 ? SEARCH : LETTERS[index - 1];
        }
        return LETTERS[index];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(minWidth, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getEntryCount();
        float entryHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / count;
        float x = getWidth() / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3F8CEB") : Color.parseColor("#666666"));
            float centerY = getPaddingTop() + entryHeight * i + entryHeight / 2;
            if (mShowSearch && i == 0) {
                drawSearchMark(canvas, x, centerY);
            } else {
                canvas.drawText(getEntry(i), x, centerY - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
            }
        }
    }

    // A small magnifier: ring and handle.
    private void drawSearchMark(Canvas canvas, float x, float y) {
        float r = mPaint.getTextSize() / 3;
        Paint.Style style = mPaint.getStyle();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(r / 3);
        canvas.drawCircle(x - r / 4, y - r / 4, r, mPaint);
        canvas.drawLine(x + r / 2, y + r / 2, x + r * 1.2f, y + r * 1.2f, mPaint);
        mPaint.setStyle(style);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int count = getEntryCount();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int index = contentHeight <= 0 ? 0 : (int) ((event.getY() - getPaddingTop()) / contentHeight * count);
        index = Math.max(0, Math.min(count - 1, index));

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            mChoose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            setBackgroundColor(Color.parseColor("#22000000"));
        }
        if (index != mChoose) {
            mChoose = index;
            String entry = getEntry(index);
            if (mListener != null) {
                mListener.onTouchingLetterChanged(entry);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(SEARCH.equals(entry) ? "搜" : entry);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
