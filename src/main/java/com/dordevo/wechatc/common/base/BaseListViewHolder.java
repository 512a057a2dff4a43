/*
 * View holder for ListView and GridView rows. It inflates the row layout and stores itself in the
 * row view's tag, so a recycled row hands back the same holder. Each child found by id is cached
 * in a SparseArray, so later lookups skip findViewById. The setters find the child through getView
 * and return this, so calls can be chained.
 */
package com.dordevo.wechatc.common.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ListView GridView通用
 */

public class BaseListViewHolder {

    private View mConvertView;
    private int mPosition; //Item position
    private SparseArray<View> mViews; //缓存已查找的子View
    private Context context; //上下文

    /**
     * Private, so holders are only made through get().
     */
    private BaseListViewHolder(Context context, ViewGroup parent, int layoutId,
                               int position) {
        this.mPosition = position;
        this.mViews = new SparseArray<>();
        this.context = context;

        // Inflating with parent and attachToRoot false applies the parent's layout params but
        // leaves attaching the row to the ListView.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        // setTag
        mConvertView.setTag(this);
    }

    /**
     * 初始化holder 或者获取holder
     *
     * @param context
     * @param convertView
     * @param parent
     * @param layoutId
     * @param position
     * @return
     */
    public static BaseListViewHolder get(Context context, View convertView,
                                         ViewGroup parent, int layoutId, int position) {
        BaseListViewHolder holder = null;
        if (convertView == null) {
            holder = new BaseListViewHolder(context, parent, layoutId,
                    position);

        } else {
            // The convertView must be a row made by this class, or the cast fails. mPosition keeps
            // the position from when the holder was created, not the current one.
            holder = (BaseListViewHolder) convertView.getTag();
        }
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 根据viewid获取子空间
     *
     * @param viewId
     * @return
     */
    public <T extends View> T getView(int viewId) {
        // SparseArray maps int ids to views without boxing the keys.
        View view = mViews.get(viewId);
        if (view == null) {
            // If the id is not in the row, null is stored. A later get again returns null, so the
            // lookup is repeated.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the real view class, or a
        // ClassCastException is thrown at the assignment.
        return (T) view;
    }


    public BaseListViewHolder setVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }


    public BaseListViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseListViewHolder setSelect(int viewId, boolean isSelect) {
        View view = getView(viewId);
        view.setSelected(isSelect);
        return this;
    }

    public BaseListViewHolder setText(int viewId, String text, boolean isHtml) {
        TextView view = getView(viewId);
        // Html.fromHtml parses the text as HTML whatever isHtml holds, so tags such as <b> show as
        // styling.
        view.setText(Html.fromHtml(text));
        return this;
    }


    public BaseListViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public BaseListViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }


    /**
     * Returns the position from creation time; see get().
     */
    public int getPosition() {
        return mPosition;
    }
}
