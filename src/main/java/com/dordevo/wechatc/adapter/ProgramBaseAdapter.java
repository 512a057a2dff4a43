/*
 * Lists the names of program entries, one text row per KnowledgeLibBean. getView inflates a
 * ViewHolder only when no recycled row is offered, and otherwise takes the holder from the row's
 * tag. It then writes the bean's title, or 未知 when the title is null or empty. There is no
 * selection or image loading in this adapter.
 */
package com.dordevo.wechatc.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.ProgramActivity;
import com.dordevo.wechatc.bean.KnowledgeLibBean;

import java.util.ArrayList;

public class ProgramBaseAdapter extends BaseAdapter {

    private final ProgramActivity activity; // 上下文对象
    /**
     * Held by reference, so the row count and content follow the caller's list.
     */
    private ArrayList<KnowledgeLibBean> knowledgeLibBeen;

    public ProgramBaseAdapter(ProgramActivity activity, ArrayList<KnowledgeLibBean> knowledgeLibBeen) {
        super();
        this.activity = activity;
        this.knowledgeLibBeen = knowledgeLibBeen;
    }

    @Override
    public int getCount() {
        return this.knowledgeLibBeen.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        // The holder is stored as the view tag so recycled rows skip the findViewById lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            view = holder.view;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();// 再次获取旧的ViewHolder对象
        }

        KnowledgeLibBean knowledgeLibBean = this.knowledgeLibBeen.get(position);
        if(TextUtils.isEmpty(knowledgeLibBean.ad_knowledge_title)) {
            holder.tv_program_name.setText("未知");
        }else {
            holder.tv_program_name.setText(knowledgeLibBean.ad_knowledge_title);
        }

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

    public class ViewHolder {
        /**
         * Inflated in the field initializer, which runs before the constructor body, so the name
         * view can be found.
         */
        private View view = View.inflate(activity, R.layout.activity_program_lv_item, null);
        private final TextView tv_program_name;

        private ViewHolder() {
            this.tv_program_name = (TextView) this.view.findViewById(R.id.tv_program_name);
        }
    }
}
