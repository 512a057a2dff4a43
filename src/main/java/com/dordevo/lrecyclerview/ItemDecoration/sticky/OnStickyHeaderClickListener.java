package com.dordevo.lrecyclerview.ItemDecoration.sticky;

/**
 * A tap on the pinned header drawn by LuStickyItemDecoration. position is the header's position
 * in the inner (wrapped) adapter.
 */
public interface OnStickyHeaderClickListener {
    void stickyHeaderClick(int position);
}
