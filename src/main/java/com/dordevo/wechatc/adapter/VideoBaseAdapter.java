/*
 * Shows video entries from a VideoActivity as rows with a title, a thumbnail, a selection check
 * box and a play area. Clicks on the send and play areas go to this adapter's single onClick. The
 * click handler tells the two apart by the type of the view's tag. Play opens the video full
 * screen. Send toggles the row in the activity's selection, which the activity may refuse, and the
 * selection decides the check box state on each bind.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.VideoActivity;
import com.dordevo.wechatc.bean.KnowledgeLibBean;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * One listener instance serves every row, so per-row data reaches onClick only through view tags.
 */
public class VideoBaseAdapter extends BaseAdapter implements View.OnClickListener {

    private final VideoActivity activity;
    /**
     * Read once from the activity's resources when the adapter is built.
     */
    private final DisplayMetrics displayMetrics;
    private ArrayList<KnowledgeLibBean> knowledgeLibBeen;

    public VideoBaseAdapter(VideoActivity activity, ArrayList<KnowledgeLibBean> knowledgeLibBeen) {
        this.activity = activity;
        displayMetrics = activity.getResources().getDisplayMetrics();

        this.knowledgeLibBeen = knowledgeLibBeen;
    }

    @Override
    public int getCount() {
        return knowledgeLibBeen.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = viewHolder.view;
            convertView.setTag(viewHolder);

            // The send area's tag is the CheckBox object, while the play area's tag is set to an
            // Integer position in getView. onClick relies on this type difference. Listeners are
            // attached only when a row is first inflated, because the tags carry the current row
            // after recycling.
            viewHolder.lin_send.setTag(viewHolder.cb_video_item);
            viewHolder.lin_send.setOnClickListener(this);
            viewHolder.rel_play.setOnClickListener(this);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        KnowledgeLibBean beanBack = knowledgeLibBeen.get(position);
        if (TextUtils.isEmpty(beanBack.ad_knowledge_title)) {
            viewHolder.tv_video_item_title.setText("无标题");
        } else {
            viewHolder.tv_video_item_title.setText(beanBack.ad_knowledge_title);
        }
        // The position is refreshed on every bind, so a recycled row's check box and play area
        // point at the item now shown.
        viewHolder.cb_video_item.setTag(position);
        viewHolder.rel_play.setTag(position);

        // The check state is set from the activity's selection each time, because a recycled
        // CheckBox would otherwise keep the state of the row it last showed.
        if (activity.checkedBeanContains(beanBack)) {
            viewHolder.cb_video_item.setChecked(true);
        } else {
            viewHolder.cb_video_item.setChecked(false);
        }

        viewHolder.iv_video_item.setTag(position);

        // The same ad_knowledge_content string is the thumbnail source here and the video address
        // passed to startFullscreen in onClick.
        ImageLoaderUtils.INSTANCE.loadNetVideoImage(activity, beanBack.ad_knowledge_content, viewHolder.iv_video_item);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The play area carries the position, the send area carries the check box
        Object objClick = view.getTag();

        int position;
        try {
            // An Integer tag unboxes here, and the row plays full screen with its title. A
            // CheckBox tag makes this cast throw ClassCastException, which sends control to the
            // catch block.
            position = (int) objClick;

            KnowledgeLibBean knowledgeLibBean = knowledgeLibBeen.get(position);
            JZVideoPlayerStandard.startFullscreen(activity, JZVideoPlayerStandard.class, knowledgeLibBean.ad_knowledge_content, knowledgeLibBean.ad_knowledge_title);

        } catch (Exception e) {
            // Only the send area's tag is a CheckBox. Its own tag is the position set in getView.
            CheckBox cbVideoItem = (CheckBox) objClick;
            position = (int) cbVideoItem.getTag();
            // The box is toggled by hand. If it is checked, the item leaves the selection and the
            // box is cleared. Otherwise the box is ticked only when addCheckedBean returns true,
            // and a false return shows the toast about the five-video limit.
            if (cbVideoItem.isChecked()) {
                //移除选中的视频
                activity.removeCheckedBean(knowledgeLibBeen.get(position));
                cbVideoItem.setChecked(false);
            } else {
                //添加选中的视频集合
                if (!activity.addCheckedBean(knowledgeLibBeen.get(position))) {
                    ToastUtils.showShort(activity, "最多发送5个视频");
                } else {
                    cbVideoItem.setChecked(true);
                }
            }
        }
    }

    /**
     * Inflates one row and keeps its child views, so the rest of the adapter can use them without
     * repeated lookups.
     */
    public class ViewHolder {
        private View view = View.inflate(activity, R.layout.activity_video_lv_item, null);
        final ImageView iv_video_item = view.findViewById(R.id.iv_video_item);
        private final TextView tv_video_item_title = view.findViewById(R.id.tv_video_item_title);
        private final CheckBox cb_video_item = view.findViewById(R.id.cb_video_item);
        final LinearLayout lin_send = view.findViewById(R.id.lin_send);
        final RelativeLayout rel_play = view.findViewById(R.id.rel_play);

        /**
         * Only the enclosing adapter creates holders, from getView.
         */
        private ViewHolder() {
        }
    }
}
