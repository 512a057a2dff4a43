/*
 * Lets a ListView grow with its rows up to an optional maximum height read from XML, above which
 * it stops growing; without a maximum it measures as tall as all its rows need.
 */
package com.dordevo.wechatc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.dordevo.wechatc.R;

public class MaxHeightListView extends ListView {

    /**
     * -1 means no maximum set; only the two-argument constructor reads the attribute, so the other
     * constructors keep -1.
     */
    private float listViewHeight = -1;

    public MaxHeightListView(Context context) {
        super(context);
    }

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeight_ListView);
        listViewHeight = typedArray.getDimension(R.styleable.MaxHeight_ListView_listViewMaxHeight, -1);
        typedArray.recycle();
    }

    public MaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (listViewHeight > -1) {
            // AT_MOST lets the list be shorter than the limit; a limit of 0 would give a height of
            // 0.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) listViewHeight, MeasureSpec.AT_MOST));
        } else {
            // Integer.MAX_VALUE >> 2 is the largest size a measure spec can hold, so AT_MOST with
            // it asks the ListView for the height of all its rows, ignoring the parent's limit.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }
}
