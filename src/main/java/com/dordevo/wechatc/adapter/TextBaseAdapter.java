/*
 * Shows a list of KnowledgeLibBean entries as rows with a title and a content text. getView
 * inflates a row once through ViewHolder and keeps the holder in the row's tag. Recycled rows
 * reuse that holder and only get new text.
 */
package com.dordevo.wechatc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.KnowledgeLibBean;

import java.util.ArrayList;

/**
 * The adapter shares the caller's list, so the caller's changes show up here and getCount reads
 * list.size() on each call.
 */
public class TextBaseAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<KnowledgeLibBean> list;

    private int oldPosition;
    private long oldTime;

    public TextBaseAdapter(Context context, ArrayList<KnowledgeLibBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // A null convertView means the ListView has no row to recycle. A new holder inflates the
        // row, and the tag keeps the holder so later binds skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = viewHolder.view;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        KnowledgeLibBean beanBack = list.get(position);
        // A null or empty title shows the placeholder "无标题" instead of a blank line.
        if (TextUtils.isEmpty(beanBack.ad_knowledge_title)) {
            viewHolder.tv_text_title.setText("无标题");
        } else {
            viewHolder.tv_text_title.setText(beanBack.ad_knowledge_title);
        }
        viewHolder.tv_text_content.setText(beanBack.ad_knowledge_content);

        return convertView;
    }

    private class ViewHolder {
        /**
         * The row is inflated with a null parent, using the adapter's context.
         */
        private View view = View.inflate(context, R.layout.activity_text_lv_item, null);

        private final TextView tv_text_title = view.findViewById(R.id.tv_text_title);
        private final TextView tv_text_content = view.findViewById(R.id.tv_text_content);
    }
}
