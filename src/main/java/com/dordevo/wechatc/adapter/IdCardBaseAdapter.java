/*
 * Fills rows of a list with an image and two text lines taken from each KnowledgeLibBean. getView
 * inflates a ViewHolder only when no recycled row is offered. It then writes the bean's
 * description into tv_id_card_title and the bean's title into tv_id_card_description. Image
 * loading is handed to ImageLoaderUtils with the bean's ad_knowledge_image. Rows have no click
 * handling here.
 */
package com.dordevo.wechatc.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.KnowledgeLibBean;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class IdCardBaseAdapter extends BaseAdapter {
    private final Activity activity; // 上下文对象
    /**
     * Held by reference, so the row count follows the caller's list.
     */
    private ArrayList<KnowledgeLibBean> list;
    private HashMap<String, Bitmap> bitmapMap = new HashMap<>();

    public IdCardBaseAdapter(Activity activity, ArrayList<KnowledgeLibBean> list) {
        super();
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder holder;

        // A new row stores its holder as the view tag, so a recycled convertView can give back the
        // same holder without more findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            view = holder.view;
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        KnowledgeLibBean libBean = list.get(position);
        holder.tv_id_card_title.setText(libBean.ad_knowledge_description);
        holder.tv_id_card_description.setText(libBean.ad_knowledge_title);

        // 加载图片
        holder.iv_id_card_item_icon.setTag(position);
        // The position tag set just above stays on the ImageView, and the loader receives the
        // activity, the image address and the target view.
        ImageLoaderUtils.INSTANCE.loadImage(activity, libBean.ad_knowledge_image, holder.iv_id_card_item_icon);

        return view;
    }

    @Override
    public Object getItem(int position) {
        // getItem gives null and getItemId gives 0 for every position, so callers cannot look up
        // beans through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        /**
         * Inflated in the field initializer, which runs before the constructor body, so the
         * lookups below find their views.
         */
        private View view = View.inflate(activity, R.layout.activity_id_card_lv_item, null);
        private final ImageView iv_id_card_item_icon;
        private final TextView tv_id_card_title;
        private final TextView tv_id_card_description;

        private ViewHolder() {
            this.iv_id_card_item_icon = (ImageView) this.view.findViewById(R.id.iv_id_card_item_icon);
            this.tv_id_card_title = (TextView) this.view.findViewById(R.id.tv_id_card_title);
            this.tv_id_card_description = (TextView) this.view.findViewById(R.id.tv_id_card_description);
        }
    }
}
