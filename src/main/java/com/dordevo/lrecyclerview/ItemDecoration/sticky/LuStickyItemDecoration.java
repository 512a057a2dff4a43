package com.dordevo.lrecyclerview.ItemDecoration.sticky;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dordevo.lrecyclerview.recyclerview.LuRecyclerViewAdapter;

/**
 * Pins the group header of the first visible row to the top of the list. The inner adapter of the
 * LuRecyclerViewAdapter must implement StickyHeader; the pinned header is a copy of that header
 * row, made and bound by the inner adapter, and the next header pushes it up as it arrives. A
 * LuRecyclerView reports taps on it to its OnStickyHeaderClickListener.
 */
public class LuStickyItemDecoration extends RecyclerView.ItemDecoration {

    private final LuRecyclerViewAdapter mAdapter;
    private RecyclerView.ViewHolder mHeaderHolder;
    private int mHeaderViewType;
    private int mHeaderPosition = RecyclerView.NO_POSITION;
    private final Rect mHeaderRect = new Rect();

    public LuStickyItemDecoration(LuRecyclerViewAdapter adapter) {
        this.mAdapter = adapter;
    }

    /**
     * Inner-adapter position of the pinned header under the point (list coordinates), or
     * RecyclerView.NO_POSITION.
     */
    public int findHeaderPositionUnder(int x, int y) {
        if (mHeaderPosition != RecyclerView.NO_POSITION && mHeaderRect.contains(x, y)) {
            return mHeaderPosition;
        }
        return RecyclerView.NO_POSITION;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        mHeaderPosition = RecyclerView.NO_POSITION;
        mHeaderRect.setEmpty();

        RecyclerView.Adapter inner = mAdapter.getInnerAdapter();
        if (!(inner instanceof StickyHeader) || parent.getChildCount() == 0) {
            return;
        }
        StickyHeader sticky = (StickyHeader) inner;
        int innerCount = inner.getItemCount();
        int offset = mAdapter.getInnerOffset();
        int paddingTop = parent.getPaddingTop();

        // The first row still showing below the top padding.
        View first = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() > paddingTop) {
                first = child;
                break;
            }
        }
        if (first == null) {
            return;
        }
        int firstPosition = parent.getChildAdapterPosition(first) - offset;
        if (firstPosition < 0 || firstPosition >= innerCount) {
            return;
        }
        int headerPosition = RecyclerView.NO_POSITION;
        for (int p = firstPosition; p >= 0; p--) {
            if (sticky.isStickyHeader(p)) {
                headerPosition = p;
                break;
            }
        }
        if (headerPosition == RecyclerView.NO_POSITION) {
            return;
        }

        int viewType = inner.getItemViewType(headerPosition);
        if (mHeaderHolder == null || mHeaderViewType != viewType) {
            mHeaderHolder = inner.createViewHolder(parent, viewType);
            mHeaderViewType = viewType;
        }
        inner.bindViewHolder(mHeaderHolder, headerPosition);
        View header = mHeaderHolder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int heightSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED), 0,
                lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        int height = header.getMeasuredHeight();
        header.layout(0, 0, width, height);

        // The next header, when it reaches the pinned one, pushes it up.
        int top = paddingTop;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child) - offset;
            if (position > headerPosition && position < innerCount && sticky.isStickyHeader(position)) {
                if (child.getTop() < paddingTop + height) {
                    top = Math.min(paddingTop, child.getTop() - height);
                }
                break;
            }
        }

        int left = parent.getPaddingLeft();
        c.save();
        c.clipRect(left, paddingTop, left + width, parent.getHeight() - parent.getPaddingBottom());
        c.translate(left, top);
        header.draw(c);
        c.restore();

        mHeaderPosition = headerPosition;
        mHeaderRect.set(left, Math.max(top, paddingTop), left + width, top + height);
    }
}
