package com.dordevo.lrecyclerview.ItemDecoration.sticky;

/**
 * Implemented by an adapter whose group rows stay pinned at the top while their group scrolls
 * (see LuStickyItemDecoration). Positions are the adapter's own.
 */
public interface StickyHeader {
    boolean isStickyHeader(int position);
}
