package com.dordevo.lrecyclerview.interfaces;

/**
 * Called by LuRecyclerView / LRecyclerView when the last row comes into view while more may be
 * loaded. The list stays in its loading state until refreshComplete or setNoMore is called.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
