/*
 * Shows each KnowledgeLibBean as a selectable row with a title, a checkbox and an icon chosen from
 * the bean's content, while DocumentActivity keeps the set of chosen beans. getView builds or
 * reuses a row through ViewHolder, asks the activity whether the bean is chosen, and stamps the
 * checkbox with the row's position. A tap on the row's lin_send area runs MOnClickListener, which
 * follows the tags from the tapped view to the checkbox and from the checkbox to the position,
 * then asks the activity to add or remove that bean.
 */
package com.dordevo.wechatc.adapter;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.DocumentActivity;
import com.dordevo.wechatc.bean.KnowledgeLibBean;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.ToastUtils;

import java.util.ArrayList;

public class DocumentBaseAdapter extends BaseAdapter {

    private final DocumentActivity activity; // 上下文对象
    private final DisplayMetrics displayMetrics; // 获取屏幕信息的类
    /**
     * Kept by reference, so getCount and getView read whatever the caller's list holds at the time
     * they run.
     */
    private ArrayList<KnowledgeLibBean> knowledgeLibBeen;

    public DocumentBaseAdapter(DocumentActivity activity, ArrayList<KnowledgeLibBean> knowledgeLibBeen) {
        super();
        this.activity = activity;
        this.displayMetrics = activity.getResources().getDisplayMetrics();
        this.knowledgeLibBeen = knowledgeLibBeen;
    }

    @Override
    public int getCount() {
        return this.knowledgeLibBeen.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            view = holder.view;
            view.setTag(holder);
            // The tag and the listener are set only when a row is first inflated. A reused row
            // keeps the same checkbox object, so only the checkbox's position tag has to be
            // refreshed on each bind.
            holder.lin_send.setTag(holder.cb_doc_item); // 给View添加一个格外的数据
            holder.lin_send.setOnClickListener(new MOnClickListener());
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();// 再次获取旧的ViewHolder对象
        }

        KnowledgeLibBean knowledgeLibBean = this.knowledgeLibBeen.get(position);
        if(TextUtils.isEmpty(knowledgeLibBean.ad_knowledge_title)) {
            holder.tv_doc_title.setText("无标题");
        }else {
            holder.tv_doc_title.setText(knowledgeLibBean.ad_knowledge_title);
        }

        // Rows are recycled, so this tag must be rewritten on every bind. For example, a row first
        // built for position 2 and reused for position 9 gets tag 9, and a tap on it then acts on
        // bean 9.
        holder.cb_doc_item.setTag(position); // 给复选框添加一个Tag
        // The checked state is read from the activity rather than kept in the view, so a reused
        // row does not carry over the previous item's tick.
        if (activity.checkedBeanContains(knowledgeLibBean)) {
            holder.cb_doc_item.setChecked(true);
        } else {
            holder.cb_doc_item.setChecked(false);
        }

        holder.iv_doc_item.setTag(position);// 给图片添加一个索引Tag
        // The icon resource comes from Utils.whichFileType applied to the bean's content string.
        holder.iv_doc_item.setImageResource(Utils.whichFileType(knowledgeLibBean.ad_knowledge_content));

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

    public class ViewHolder {
        /**
         * This field initializer runs before the constructor body, so the view is already inflated
         * when findViewById is called. As an inner class, the holder uses the outer activity as
         * its inflation context.
         */
        private View view = View.inflate(activity, R.layout.activity_document_lv_item, null);
        public final ImageView iv_doc_item;
        private final TextView tv_doc_title;
        private final CheckBox cb_doc_item;
        final LinearLayout lin_send;

        private ViewHolder() {
            this.iv_doc_item = (ImageView) this.view.findViewById(R.id.iv_doc_icon);
            this.tv_doc_title = (TextView) this.view.findViewById(R.id.tv_doc_title);
            this.cb_doc_item = (CheckBox) this.view.findViewById(R.id.cb_doc_item);
            this.lin_send = (LinearLayout) this.view.findViewById(R.id.lin_send);
        }
    }

    private class MOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // An unchecked box is added through the activity. If addCheckedBean returns false, the
            // box stays unchecked and a toast says at most 5 files can be sent. A checked box is
            // removed and then unticked. The checkbox is only changed after the activity has taken
            // the change.
            CheckBox checkBox = (CheckBox) v.getTag();
            int position = (int) checkBox.getTag();

            if (checkBox.isChecked()) {
                activity.removeCheckedBean(knowledgeLibBeen.get(position));
                checkBox.setChecked(false);
            } else {
                if (!activity.addCheckedBean(knowledgeLibBeen.get(position))) {
                    ToastUtils.showShort(activity, "最多发送5个文件");
                } else {
                    checkBox.setChecked(true);
                }
            }
        }
    }
}
