/*
 * Turns a holder's layout position into a data index when the RecyclerView uses an
 * LRecyclerViewAdapter.
 */
package com.dordevo.lrecyclerview.util;

import android.support.v7.widget.RecyclerView;

import com.dordevo.lrecyclerview.recyclerview.LRecyclerViewAdapter;

public class RecyclerViewUtils {
    public static int getLayoutPosition(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter instanceof LRecyclerViewAdapter) {
            LRecyclerViewAdapter mHeaderAndFooterAdapter = (LRecyclerViewAdapter) adapter;
            final int count = mHeaderAndFooterAdapter.getHeaderViewsCount();
            if (count > 0) {
                // One row beyond the headers is also subtracted: with 1 header, layout position 4
                // gives 4 - 1 - 1 = 2. With no headers, the raw position is returned.
                return viewHolder.getLayoutPosition() - count - 1;
            }
        }
        return viewHolder.getLayoutPosition();
    }

}
