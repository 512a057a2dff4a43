package com.dordevo.lrecyclerview.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * The adapter of LRecyclerView: a LuRecyclerViewAdapter whose first row is the refresh header
 * (an empty row of no height: no caller pulls to refresh), followed by the header views, the inner
 * rows, the footer views and the load-more footer. RecyclerViewUtils.getLayoutPosition counts on
 * that first row.
 */
public class LRecyclerViewAdapter extends LuRecyclerViewAdapter {

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        super(innerAdapter);
    }

    @Override
    protected int getRefreshHeaderCount() {
        return 1;
    }
}
