/*
 * Shows picture entries as selectable rows with a thumbnail, a title and a checkbox, while
 * PictureActivity keeps the set of chosen beans. getView reuses rows through ViewHolder, fills the
 * title with a placeholder when it is empty, reads the tick from the activity, and loads the image
 * from the bean's ad_knowledge_content. A tap on lin_send goes through MOnClickListener, which
 * finds the checkbox and its position by tag, then asks the activity to add or remove that bean.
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
import com.dordevo.wechatc.activity.PictureActivity;
import com.dordevo.wechatc.bean.KnowledgeLibBean;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;

import java.util.ArrayList;

public class PictureBaseAdapter extends BaseAdapter {

    private final PictureActivity activity; // 上下文对象
    private final DisplayMetrics displayMetrics; // 获取屏幕信息的类
    /**
     * Held by reference, and the click listener indexes into it with the checkbox's position tag.
     */
    private ArrayList<KnowledgeLibBean> knowledgeLibBeen;

    public PictureBaseAdapter(PictureActivity activity, ArrayList<KnowledgeLibBean> knowledgeLibBeen) {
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
        ViewHolder holder;
        View view;

        if (convertView == null) {
            holder = new ViewHolder();
            view = holder.view;
            view.setTag(holder);
            // Set only on first inflation, because the checkbox object belongs to the row for its
            // whole life, while its position tag is refreshed on each bind.
            holder.lin_send.setTag(holder.cb_picture_item); // 给View添加一个格外的数据
            holder.lin_send.setOnClickListener(new MOnClickListener());
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();// 再次获取旧的ViewHolder对象
        }

        KnowledgeLibBean bean = this.knowledgeLibBeen.get(position);
        // Null and empty titles both show 无标题.
        if(TextUtils.isEmpty(bean.ad_knowledge_title)) {
            holder.tv_picture_item_title.setText("无标题");
        }else {
            holder.tv_picture_item_title.setText(bean.ad_knowledge_title);
        }


        // Must be rewritten on every bind. A row built for position 0 and reused for position 12
        // carries 12, so a tap acts on the bean now shown.
        holder.cb_picture_item.setTag(position); // 给复选框添加一个Tag
        // The tick is recomputed from the activity's set, so recycled rows drop the previous
        // item's state.
        if (activity.checkedBeanContains(bean)) {
            holder.cb_picture_item.setChecked(true);
        } else {
            holder.cb_picture_item.setChecked(false);
        }

        holder.iv_picture_item.setTag(position);// 给图片添加一个索引Tag
        // The image address is the bean's content field, not ad_knowledge_image as in the link and
        // card adapters.
        ImageLoaderUtils.INSTANCE.loadImage(activity, bean.ad_knowledge_content, holder.iv_picture_item);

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
         * Inflated in the field initializer, before the constructor body runs, with the outer
         * activity as context.
         */
        private View view = View.inflate(activity, R.layout.activity_picture_lv_item, null);
        public final ImageView iv_picture_item;
        private final TextView tv_picture_item_title;
        private final CheckBox cb_picture_item;
        final LinearLayout lin_send;

        private ViewHolder() {
            this.iv_picture_item = (ImageView) this.view.findViewById(R.id.iv_picture_item);
            this.tv_picture_item_title = (TextView) this.view.findViewById(R.id.tv_picture_item_title);
            this.cb_picture_item = (CheckBox) this.view.findViewById(R.id.cb_picture_item);
            this.lin_send = (LinearLayout) this.view.findViewById(R.id.lin_send);
        }
    }

    private class MOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // If the box was checked, the bean is removed and the box unticked. If not,
            // addCheckedBean is tried: a false result keeps the box unticked and shows a toast
            // that at most 5 images can be sent, and a true result ticks it.
            CheckBox checkBox = (CheckBox) v.getTag();
            int position = (int) checkBox.getTag();

            if (checkBox.isChecked()) {
                activity.removeCheckedBean(knowledgeLibBeen.get(position));
                checkBox.setChecked(false);
            } else {
                if (!activity.addCheckedBean(knowledgeLibBeen.get(position))) {
                    ToastUtils.showShort(activity, "最多发送5张图片");
                } else {
                    checkBox.setChecked(true);
                }
            }
        }
    }
}
