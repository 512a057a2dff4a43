/*
 * Static helpers that act on a RecyclerView's adapter only when it is a LuRecyclerViewAdapter. For
 * any other adapter, the header and footer helpers do nothing and the position helpers return the
 * holder's raw position. The header and footer helpers add or remove views. The position helpers
 * subtract the header count so callers get an index into their own data.
 */
package com.dordevo.lrecyclerview.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordevo.lrecyclerview.recyclerview.LuRecyclerViewAdapter;

public class LuRecyclerViewUtils {

    @Deprecated
    public static void setHeaderView(RecyclerView recyclerView, View view) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter instanceof LuRecyclerViewAdapter) {
            LuRecyclerViewAdapter mLuAdapter = (LuRecyclerViewAdapter) adapter;
            // The header is added without looking at existing headers, unlike setFooterView below.
            mLuAdapter.addHeaderView(view);
        }
    }

    @Deprecated
    public static void setFooterView(RecyclerView recyclerView, View view) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter instanceof LuRecyclerViewAdapter) {
            LuRecyclerViewAdapter mLuAdapter = (LuRecyclerViewAdapter) adapter;

            final int count = mLuAdapter.getFooterViewsCount();
            // When any footer exists, removeFooterView is called once before the new view is
            // added.
            if (count > 0) {
                mLuAdapter.removeFooterView();
            }
            mLuAdapter.addFooterView(view);
        }
    }


    public static void removeFooterView(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter instanceof LuRecyclerViewAdapter) {
            LuRecyclerViewAdapter mLuAdapter = (LuRecyclerViewAdapter) adapter;
            final int count = mLuAdapter.getFooterViewsCount();
            if (count > 0) {
                mLuAdapter.removeFooterView();
            }
        }
    }

    public static void removeHeaderView(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter instanceof LuRecyclerViewAdapter) {
            LuRecyclerViewAdapter mHeaderAndFooterAdapter = (LuRecyclerViewAdapter) adapter;
            final int count = mHeaderAndFooterAdapter.getHeaderViewsCount();
            // The view passed is whatever getHeaderView returns, and the call is made only when at
            // least one header exists.
            if (count > 0) {
                mHeaderAndFooterAdapter.removeHeaderView(mHeaderAndFooterAdapter.getHeaderView());
            }
        }
    }

    public static int getLayoutPosition(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter instanceof LuRecyclerViewAdapter) {
            LuRecyclerViewAdapter mHeaderAndFooterAdapter = (LuRecyclerViewAdapter) adapter;
            final int count = mHeaderAndFooterAdapter.getHeaderViewsCount();
            // With 2 headers a layout position of 5 gives 5 - 2 = 3; header rows themselves give
            // negative results.
            if (count > 0) {
                return viewHolder.getLayoutPosition() - count;
            }
        }
        return viewHolder.getLayoutPosition();
    }

    public static int getAdapterPosition(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter instanceof LuRecyclerViewAdapter) {
            LuRecyclerViewAdapter mHeaderAndFooterAdapter = (LuRecyclerViewAdapter) adapter;
            final int count = mHeaderAndFooterAdapter.getHeaderViewsCount();
            // Same shift as getLayoutPosition, applied to the adapter position: with 1 header,
            // adapter position 4 gives 3.
            if (count > 0) {
                return viewHolder.getAdapterPosition() - count;
            }
        }
        return viewHolder.getAdapterPosition();
    }
}
