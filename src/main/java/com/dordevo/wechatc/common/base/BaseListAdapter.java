/*
 * Generic ListView/GridView adapter built on a list and a single row layout id. getView gets a
 * BaseListViewHolder, either a new one or the one stored on a recycled row, and hands it to the
 * subclass's convert with the item and position. The subclass's convert fills the row.
 */
package com.dordevo.wechatc.common.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter implements View.OnClickListener {

    protected Context mContext;
    protected List<T> datas;
    protected int layoutId;

    public BaseListAdapter(Context mContext, List<T> datas, int layoutId) {
        this.layoutId = layoutId;
        this.mContext = mContext;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so ListView asks for no rows.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        // Not null-checked; ListView only requests positions from 0 to getCount() - 1.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items move.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BaseListViewHolder holder = getViewHolder(position, convertView, parent);

        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public abstract void convert(BaseListViewHolder viewHolder, final T bean, int position);


    private BaseListViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        // The position only reaches a holder that is newly created here.
        return BaseListViewHolder.get(mContext, convertView, parent, layoutId, position);
    }

    /**
     * 改变list数据源通知adapter改变
     * @param datas
     */
    public void notifyDatasChanged(List<T> datas){
        // Keeps the given list itself rather than a copy, then redraws.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * One view type, so any recycled row fits any position.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }


}
