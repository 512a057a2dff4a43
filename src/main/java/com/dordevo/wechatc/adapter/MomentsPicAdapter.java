/*
 * Shows a grid or list of images whose addresses are supplied as strings through setData. With
 * type 1, each entry is prefixed with Utils.QINIU before loading. Any other type loads the entry
 * as given. Each row is a single ImageView from the test_iv layout, reused through a ViewHolder
 * kept in the row's tag.
 */
package com.dordevo.wechatc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;

import java.util.ArrayList;

public class MomentsPicAdapter extends BaseAdapter {
    private final int type;
    /**
     * Starts empty, so getCount is 0 until setData is given a non-empty list.
     */
    private ArrayList<String> list = new ArrayList<>();
    private final Activity activity;

    /**
     * type picks how entries are turned into image addresses in getView. The one-argument
     * constructor passes 0.
     */
    public MomentsPicAdapter(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public MomentsPicAdapter(Activity activity) {
        this(activity, 0);
    }

    public void setData(ArrayList<String> list) {
        // A null or empty list is ignored and the previous list is kept. For example, after
        // showing 3 images, setData with an empty list still shows 3. The stored list is the
        // caller's own object.
        if (list != null && list.size() > 0) {
            this.list = list;
        }

        // Called even when the list was ignored, so the view redraws either way.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = viewHolder.view;
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Rewritten on each bind because recycled rows change position.
        viewHolder.iv.setTag(position);

        // type 1: the entry is a key relative to the QINIU base
        if (type == 1) {
            ImageLoaderUtils.INSTANCE.loadImage(activity, Utils.QINIU + this.list.get(position), viewHolder.iv);
        } else {
            ImageLoaderUtils.INSTANCE.loadImage(activity, this.list.get(position), viewHolder.iv);
        }

        return view;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        /**
         * Inflated before the constructor body runs, so the lookup of R.id.iv finds the image
         * view.
         */
        private View view = View.inflate(activity, R.layout.test_iv, null);
        private final ImageView iv;

        private ViewHolder() {
            this.iv = (ImageView) this.view.findViewById(R.id.iv);
        }
    }

}
