package com.dordevo.lrecyclerview.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and adds header views before its rows, footer views after them and, last,
 * the load-more footer of the LuRecyclerView it is set on. Changes the inner adapter notifies are
 * passed on, shifted by the rows in front of it, so callers keep notifying the inner adapter.
 * Positions given to the inner adapter are its own (0 = its first row).
 */
public class LuRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View types of the added rows; far from the small types adapters use for their own rows.
    static final int TYPE_REFRESH_HEADER = -10001;
    static final int TYPE_LOAD_MORE_FOOTER = -10002;
    private static final int TYPE_HEADER_BASE = -20000;
    private static final int TYPE_FOOTER_BASE = -30000;

    private final RecyclerView.Adapter mInnerAdapter;
    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<View> mFooterViews = new ArrayList<>();
    private View mLoadMoreView;

    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getInnerOffset(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getInnerOffset(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getInnerOffset(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getInnerOffset(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (itemCount == 1) {
                notifyItemMoved(fromPosition + getInnerOffset(), toPosition + getInnerOffset());
            } else {
                notifyDataSetChanged();
            }
        }
    };

    public LuRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.mInnerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(mDataObserver);
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return mInnerAdapter;
    }

    public void addHeaderView(View view) {
        if (view == null || mHeaderViews.contains(view)) {
            return;
        }
        mHeaderViews.add(view);
        notifyItemInserted(getRefreshHeaderCount() + mHeaderViews.size() - 1);
    }

    public void removeHeaderView(View view) {
        int index = mHeaderViews.indexOf(view);
        if (index < 0) {
            return;
        }
        mHeaderViews.remove(index);
        // The rows after it change view type, so everything is redrawn.
        notifyDataSetChanged();
    }

    /**
     * The first header view, or null.
     */
    public View getHeaderView() {
        return mHeaderViews.isEmpty() ? null : mHeaderViews.get(0);
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    public void addFooterView(View view) {
        if (view == null || mFooterViews.contains(view)) {
            return;
        }
        mFooterViews.add(view);
        notifyItemInserted(getInnerOffset() + mInnerAdapter.getItemCount() + mFooterViews.size() - 1);
    }

    /**
     * Removes every footer view added with addFooterView (the load-more footer stays).
     */
    public void removeFooterView() {
        if (mFooterViews.isEmpty()) {
            return;
        }
        int start = getInnerOffset() + mInnerAdapter.getItemCount();
        int count = mFooterViews.size();
        mFooterViews.clear();
        notifyItemRangeRemoved(start, count);
    }

    public int getFooterViewsCount() {
        return mFooterViews.size();
    }

    /**
     * Sets (or with null removes) the load-more footer, kept after the footer views.
     */
    void setLoadMoreView(View view) {
        if (mLoadMoreView == view) {
            return;
        }
        boolean had = mLoadMoreView != null;
        mLoadMoreView = view;
        int position = getInnerOffset() + mInnerAdapter.getItemCount() + mFooterViews.size();
        if (had && view != null) {
            notifyDataSetChanged();
        } else if (had) {
            notifyItemRemoved(position);
        } else {
            notifyItemInserted(position);
        }
    }

    /**
     * 1 when a refresh header row comes first (LRecyclerViewAdapter), else 0.
     */
    protected int getRefreshHeaderCount() {
        return 0;
    }

    protected View getRefreshHeaderView() {
        return null;
    }

    /**
     * Rows in front of the inner adapter's first row.
     */
    public int getInnerOffset() {
        return getRefreshHeaderCount() + mHeaderViews.size();
    }

    /**
     * Inner-adapter position of a row of this adapter, or -1 for an added row.
     */
    public int getInnerPosition(int position) {
        int inner = position - getInnerOffset();
        return inner >= 0 && inner < mInnerAdapter.getItemCount() ? inner : -1;
    }

    @Override
    public int getItemCount() {
        return getInnerOffset() + mInnerAdapter.getItemCount() + mFooterViews.size() + (mLoadMoreView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int refresh = getRefreshHeaderCount();
        if (position < refresh) {
            return TYPE_REFRESH_HEADER;
        }
        int header = position - refresh;
        if (header < mHeaderViews.size()) {
            return TYPE_HEADER_BASE - header;
        }
        int inner = header - mHeaderViews.size();
        int innerCount = mInnerAdapter.getItemCount();
        if (inner < innerCount) {
            return mInnerAdapter.getItemViewType(inner);
        }
        int footer = inner - innerCount;
        if (footer < mFooterViews.size()) {
            return TYPE_FOOTER_BASE - footer;
        }
        return TYPE_LOAD_MORE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TYPE_REFRESH_HEADER) {
            view = getRefreshHeaderView();
        } else if (viewType == TYPE_LOAD_MORE_FOOTER) {
            view = mLoadMoreView;
        } else if (viewType <= TYPE_HEADER_BASE && viewType > TYPE_HEADER_BASE - 10000) {
            int index = TYPE_HEADER_BASE - viewType;
            view = index < mHeaderViews.size() ? mHeaderViews.get(index) : null;
        } else if (viewType <= TYPE_FOOTER_BASE && viewType > TYPE_FOOTER_BASE - 10000) {
            int index = TYPE_FOOTER_BASE - viewType;
            view = index < mFooterViews.size() ? mFooterViews.get(index) : null;
        } else {
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        }
        if (view == null) {
            // A row whose view was removed meanwhile: an empty placeholder.
            view = new View(parent.getContext());
        }
        if (view.getParent() instanceof ViewGroup && view.getParent() != parent) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new AddedViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int inner = getInnerPosition(position);
        if (inner >= 0 && !(holder instanceof AddedViewHolder)) {
            mInnerAdapter.onBindViewHolder(holder, inner);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        int inner = getInnerPosition(position);
        if (inner >= 0 && !(holder instanceof AddedViewHolder)) {
            mInnerAdapter.onBindViewHolder(holder, inner, payloads);
        }
    }

    @Override
    public long getItemId(int position) {
        int inner = getInnerPosition(position);
        return inner >= 0 ? mInnerAdapter.getItemId(inner) : RecyclerView.NO_ID;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mInnerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mInnerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof AddedViewHolder)) {
            mInnerAdapter.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof AddedViewHolder)) {
            mInnerAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof AddedViewHolder)) {
            mInnerAdapter.onViewRecycled(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof AddedViewHolder)) {
            return mInnerAdapter.onFailedToRecycleView(holder);
        }
        return super.onFailedToRecycleView(holder);
    }

    static class AddedViewHolder extends RecyclerView.ViewHolder {
        AddedViewHolder(View itemView) {
            super(itemView);
            // Header and footer views are single instances: never hand them to another row.
            setIsRecyclable(false);
        }
    }
}
