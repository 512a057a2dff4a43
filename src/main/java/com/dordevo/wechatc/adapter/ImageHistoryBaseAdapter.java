/*
 * Shows the past sent images as selectable rows, each with a picture, a send counter and a
 * checkbox, while ImageHistoryActivity owns the set of chosen beans. getView reuses rows through
 * ViewHolder, builds the counter text from bean.getCount(), and loads the picture from Utils.QINIU
 * joined with the bean's addsendimg name. Each checkbox carries its row position. MOnClickListener
 * reads that position through the lin_send tag and asks the activity to add or remove the matching
 * bean.
 */
package com.dordevo.wechatc.adapter;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.ImageHistoryActivity;
import com.dordevo.wechatc.bean.ImageHistoryListBean;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;

import java.util.ArrayList;

public class ImageHistoryBaseAdapter extends BaseAdapter {
    private final ImageHistoryActivity activity; // 上下文对象
    private final DisplayMetrics displayMetrics; // 获取屏幕信息的类
    /**
     * Held by reference, and the click listener indexes into it with the stored position.
     */
    private ArrayList<ImageHistoryListBean.ImageHistoryBean> imageHistoryBeen;

    public ImageHistoryBaseAdapter(ImageHistoryActivity activity, ArrayList<ImageHistoryListBean.ImageHistoryBean> imageHistoryBeen) {
        super();
        this.activity = activity;
        this.displayMetrics = activity.getResources().getDisplayMetrics();
        this.imageHistoryBeen = imageHistoryBeen;
    }

    @Override
    public int getCount() {
        return this.imageHistoryBeen.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        if (convertView == null) {
            holder = new ViewHolder();
            view = holder.view;
            view.setTag(holder);
            // Set once per inflated row, because a reused row keeps the same checkbox object and
            // only that checkbox's position tag changes between binds.
            holder.lin_send.setTag(holder.cb_picture_item); // 给View添加一个格外的数据
            holder.lin_send.setOnClickListener(new MOnClickListener());
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();// 再次获取旧的ViewHolder对象
        }

        ImageHistoryListBean.ImageHistoryBean bean = this.imageHistoryBeen.get(position);
        // The text is built from the count, so a count of 3 gives 累计发送：3次.
        holder.tv_picture_item_title.setText("累计发送：" + bean.getCount() + "次");


        // Rewritten on every bind, because a recycled row may now stand for a different position,
        // and the click listener depends on this value.
        holder.cb_picture_item.setTag(position); // 给复选框添加一个Tag
        // The tick comes from the activity's set each time, so recycled rows never show the
        // previous item's state.
        if (activity.checkedBeanContains(this.imageHistoryBeen.get(position))) {
            holder.cb_picture_item.setChecked(true);
        } else {
            holder.cb_picture_item.setChecked(false);
        }

        holder.iv_picture_item.setTag(position);// 给图片添加一个索引Tag
        // The image address is the Utils.QINIU prefix followed by the bean's stored image name.
        ImageLoaderUtils.INSTANCE.loadImage(activity, Utils.QINIU + bean.getAddsendimg_name(), holder.iv_picture_item);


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
         * Uses the same row layout as PictureBaseAdapter, and is inflated before the constructor
         * body so the lookups succeed.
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
            // Unchecked box: addCheckedBean is tried, and a false result leaves it unticked and
            // shows a toast that at most 5 images can be sent. Checked box: the bean is removed
            // and the box unticked.
            CheckBox checkBox = (CheckBox) v.getTag();
            int position = (int) checkBox.getTag();

            if (checkBox.isChecked()) {
                activity.removeCheckedBean(imageHistoryBeen.get(position));
                checkBox.setChecked(false);
            } else {
                if (!activity.addCheckedBean(imageHistoryBeen.get(position))) {
                    ToastUtils.showShort(activity, "最多发送5张图片");
                } else {
                    checkBox.setChecked(true);
                }
            }
        }
    }
}
