/*
 * Draws solid coloured strips between the items of a RecyclerView that uses a LinearLayoutManager.
 * getItemOffsets reserves mHeight pixels below each item in a vertical list, or to its right in a
 * horizontal one, and onDraw then paints a rectangle into that gap for each attached child using
 * the one shared Paint. Instances come only from the nested Builder, which resolves sizes and
 * colour once. With any other layout manager, no space is reserved and nothing is drawn.
 */
package com.dordevo.wechatc.utils.recyclerview.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Description:自定义LinearLayoutManager分割线
 * 使用需要在recyclerView.addItemDecoration(new LinearDividerDecoration.Builder(getContext()).setHeight(R.dimen.item_decoration_height).setPadding(R.dimen.item_decoration_padding).setColorResource(R.color.black).build());
 */

public class LinearDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Strip thickness in pixels; it is the bottom inset in vertical lists and the right inset in
     * horizontal ones.
     */
    private int mHeight;
    /**
     * The left and right insets are applied only when drawing vertical lists; drawHorizontal
     * ignores them.
     */
    private int mLPadding;
    private int mRPadding;
    private Paint mPaint;

    /**
     * Private, so the Builder is the only way to create an instance.
     */
    private LinearDividerDecoration(int height, int lpadding, int rpadding, int color) {
        mHeight = height;
        mLPadding = lpadding;
        mRPadding = rpadding;
        mPaint = new Paint();
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // For a non-linear layout manager outRect is left untouched, so no gap is reserved.
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }

        // Every item gets the gap, the last one included, so the list also ends with mHeight
        // pixels of spacing.
        if (((LinearLayoutManager) parent.getLayoutManager()).getOrientation() ==
                LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mHeight);
        } else {
            outRect.set(0, 0, mHeight, 0);
        }
    }

    /**
     * RecyclerView calls ItemDecoration.onDraw before it draws the item views, so the strips sit
     * beneath the items and only show in the reserved gaps.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        super.onDraw(c, parent, state);

        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }

        if (((LinearLayoutManager) parent.getLayoutManager()).getOrientation() ==
                LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip runs the parent's width, inset by the configured padding, not just the
            // child's width.
            final int left = mLPadding;
            // Starting below the bottom margin matches the space reserved in getItemOffsets; e.g.
            // child bottom 200, margin 8, mHeight 2 gives a strip from y=208 to y=210.
            final int top = child.getBottom() + params.bottomMargin;
            final int right = parent.getWidth() - mRPadding;
            final int bottom = top + mHeight;
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: child right edge 300, right margin 0, mHeight 2 gives a strip from x=300 to
            // x=302, spanning the child's own top to bottom.
            final int left = child.getRight() + params.rightMargin;
            final int top = child.getTop();
            final int right = left + mHeight;
            final int bottom = child.getBottom();
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }

    /**
     * Defaults are a 1-pixel black strip with no padding; each setter returns the builder so calls
     * can be chained before build().
     */
    public static class Builder {
        private Context mContext;
        private Resources mResources;
        private int mHeight;
        private int mLPadding;
        private int mRPadding;
        private int mColour;

        public Builder(Context context) {
            mContext = context;
            mResources = mContext.getResources();
            // COMPLEX_UNIT_PX returns the value unchanged, so the default is exactly 1 pixel.
            mHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                    1, mContext.getResources().getDisplayMetrics());
            mLPadding = 0;
            mRPadding = 0;
            mColour = Color.BLACK;
        }

        /**
         * Float overloads take raw pixel values, and the int cast truncates them, so 2.7f becomes
         * 2.
         */
        public Builder setHeight(float height) {
            mHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                    height, mResources.getDisplayMetrics());
            return this;
        }

        /**
         * Int overloads treat the argument as a dimension resource id, so a plain pixel count must
         * be passed as a float (2f): an int literal would pick this overload and be looked up as a
         * resource.
         */
        public Builder setHeight(int height) {
            mHeight = mResources.getDimensionPixelSize(height);
            return this;
        }

        /**
         * Sets both sides to the same value by delegating to the single-side setters.
         */
        public Builder setPadding(float padding) {
            setLeftPadding(padding);
            setRightPadding(padding);
            return this;
        }

        public Builder setPadding(int padding) {
            setLeftPadding(padding);
            setRightPadding(padding);
            return this;
        }

        public Builder setLeftPadding(float paddingLeft) {
            mLPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                    paddingLeft, mResources.getDisplayMetrics());
            return this;
        }

        public Builder setRightPadding(float paddingRight) {
            mRPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                    paddingRight, mResources.getDisplayMetrics());
            return this;
        }

        public Builder setLeftPadding(int paddingLeft) {
            mLPadding = mResources.getDimensionPixelSize(paddingLeft);
            return this;
        }

        public Builder setRightPadding(int paddingRight) {
            mRPadding = mResources.getDimensionPixelSize(paddingRight);
            return this;
        }

        /**
         * The argument is a colour resource id and is resolved against the builder's Context; use
         * setColor for a literal ARGB value.
         */
        public Builder setColorResource(int color) {
            return setColor(ContextCompat.getColor(mContext, color));
        }

        public Builder setColor(int color) {
            mColour = color;
            return this;
        }

        /**
         * Passes the current values by value, so later builder calls do not change a decoration
         * that has already been built.
         */
        public LinearDividerDecoration build() {
            return new LinearDividerDecoration(
                    mHeight,
                    mLPadding,
                    mRPadding,
                    mColour
            );
        }
    }
}
