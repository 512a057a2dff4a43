/*
 * Lists link entries, one row per KnowledgeLibBean, each with an icon, a title, a description and
 * the link text. getView reuses rows through a ViewHolder stored in the row's tag, fills the three
 * text views straight from the bean, and passes ad_knowledge_image to ImageLoaderUtils for the
 * icon. An empty or null title is replaced by a placeholder.
 */
package com.dordevo.wechatc.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.KnowledgeLibBean;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;

import java.util.ArrayList;

public class LinkBaseAdapter extends BaseAdapter {

    private final Activity activity; // 上下文对象
    /**
     * Held by reference, so getCount and getView follow the caller's list.
     */
    private ArrayList<KnowledgeLibBean> list;

    public LinkBaseAdapter(Activity activity, ArrayList<KnowledgeLibBean> list) {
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

        // A view is inflated only when the list offers no recycled row. Otherwise the holder saved
        // in the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            view = holder.view;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        KnowledgeLibBean libBean = list.get(position);
        // TextUtils.isEmpty is true for both null and an empty string, so either case shows 无标题
        // instead of a blank title.
        if(TextUtils.isEmpty(libBean.ad_knowledge_title)) {
            holder.tv_link_item_title.setText("无标题");
        }else {
            holder.tv_link_item_title.setText(libBean.ad_knowledge_title);
        }
        holder.tv_link_item_desc.setText(libBean.ad_knowledge_description);
        // The link text shown is the bean's ad_knowledge_content.
        holder.tv_link_item_url.setText(libBean.ad_knowledge_content);

        // 加载图片
        holder.iv_link_item_icon.setTag(position);
        // The position tag above stays on the icon, and the loader gets the activity, the image
        // address and the icon view.
        ImageLoaderUtils.INSTANCE.loadImage(activity, libBean.ad_knowledge_image, holder.iv_link_item_icon);
        return view;
    }

    @Override
    public Object getItem(int position) {
        // Gives null for every position, so clicks handled elsewhere have to go to the list by
        // index.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        /**
         * Inflated in the field initializer, ahead of the constructor body, so the findViewById
         * calls see the row's views.
         */
        private View view = View.inflate(activity, R.layout.activity_link_lv_item, null);
        private final ImageView iv_link_item_icon;//链接图标
        private final TextView tv_link_item_title;//链接标题
        private final TextView tv_link_item_desc;//链接描述
        private final TextView tv_link_item_url;//链接地址

        private ViewHolder() {
            this.iv_link_item_icon = (ImageView) this.view.findViewById(R.id.iv_link_item_icon);
            this.tv_link_item_title = (TextView) this.view.findViewById(R.id.tv_link_item_title);
            this.tv_link_item_desc = (TextView) this.view.findViewById(R.id.tv_link_item_desc);
            this.tv_link_item_url = (TextView) this.view.findViewById(R.id.tv_link_item_url);
        }
    }
}
