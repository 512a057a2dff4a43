/*
 * Generic list adapter where a subclass supplies only a layout id per view type and a bindData
 * step, while this class owns the backing list and the row click hookup. onCreateViewHolder builds
 * holders through BaseViewHolder.createViewHolder, and onBindViewHolder passes each position's
 * item to bindData. refresh swaps the list and addData appends to it, each with the matching
 * change notification. A click listener set before binding is attached to each bound row.
 */
package com.dordevo.lrecyclerview.recyclerview.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dordevo.lrecyclerview.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<M> extends RecyclerView.Adapter<BaseViewHolder> {

    protected List<M> mDatas = new ArrayList<>();
    protected Context mContext;
    protected String TAG;

    public BaseRecyclerAdapter(Context context, List<M> datas) {
        this.mDatas = datas;
        this.mContext = context;
        TAG = getClass().getSimpleName();
    }

    public List<M> getDatas() {
        return mDatas;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.createViewHolder(mContext, parent, getLayoutId(viewType));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        // The item comes from mDatas by position; getItemCount reports 0 for a null list, so
        // binding is never asked for then.
        bindData(holder, position, mDatas.get(position));
        if (onItemClickListener != null) {
            // The click reports the position this row was bound with, captured when the listener
            // is created.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    protected abstract void bindData(BaseViewHolder holder, int position, M item);

    protected abstract int getLayoutId(int viewType);

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public void refresh(List<M> data) {
        // The caller's list object itself is kept, so later edits to it show up here.
        mDatas = data;
        notifyDataSetChanged();
    }

    public void addData(List<M> data) {
        // start is the old size, so with 5 existing items and 3 added the notified range begins at
        // 5 with count 3; mDatas must not be null.
        int start = mDatas.size();
        mDatas.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
