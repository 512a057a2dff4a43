package com.dordevo.wechatc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.dordevo.wechatc.R;

public class MaxHeightListView extends ListView {

    private float listViewHeight = -1;

    public MaxHeightListView(Context context) {
        super(context);
    }

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeight_ListView);
        // -1 means no cap; only this constructor reads the attribute.
        listViewHeight = typedArray.getDimension(0, -1);
        typedArray.recycle();
    }

    public MaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Capped case: height is at most listViewHeight, less if rows are shorter.
        if (listViewHeight > -1) {
            int exactlyHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int) listViewHeight, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, exactlyHeightMeasureSpec);
        } else {
            // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds; the list measures
            // every row at full height.
            int height = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, height);
        }
    }
}
