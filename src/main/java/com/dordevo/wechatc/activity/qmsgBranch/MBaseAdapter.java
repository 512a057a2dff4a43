/*
 * Draws each mass-send record as a chat-style row, reading rows by position straight from
 * UIHandler.getBeans, so its count and contents follow DataHandler's list. A row shows the remark
 * or friend name, and whichever is newer of the last chat message and the mass-send text, with
 * that item's time. When the matching UIHandler flag is set, text first goes through
 * ObjectsUtils.matchPhoneNum. Rows are recycled through a ViewHolder stored as the row view's tag.
 */
package com.dordevo.wechatc.activity.qmsgBranch;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MassRecordBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;

public class MBaseAdapter extends BaseAdapter {
    private BaseBaseActivity activity;
    private UIHandler uiHandler;
    /**
     * Colors are read once in the constructor, so UIHandler's resources must already be set;
     * initConfig does this before any adapter is built.
     */
    private int colorRed, colorText1;
    private ForegroundColorSpan foregroundColorSpanRed;

    public MBaseAdapter(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        this.activity = uiHandler.getActivity();
        colorRed = uiHandler.getResource().getColor(R.color.colorRed);
        colorText1 = uiHandler.getResource().getColor(R.color.colorText1);
        foregroundColorSpanRed = new ForegroundColorSpan(colorRed);
    }

    @Override
    public int getCount() {
        // The count is read from the live list, so notifyDataSetChanged after a delete or append
        // shows the new size.
        return uiHandler.getBeans().size();

    }

    @Override
    public Object getItem(int i) {
        // Rows are fetched by position from getBeans in getView, not through getItem.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            // A new holder inflates its own row layout in its field initializers.
            holder = new ViewHolder();
            convertView = holder.view;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MassRecordBean bean = uiHandler.getBeans().get(position);
        setDisplayName(holder, bean);

        setContent(holder, bean);
        setTime(holder, bean);

        // The icon is tagged with the row position each time a row is bound, because recycled
        // views keep the tag from their earlier row.
        holder.iv_main_chat_icon.setTag(position);

        ImageLoaderUtils.INSTANCE.loadRoudHeadImage(activity, bean.getAd_friend_photo(), holder.iv_main_chat_icon);
        return convertView;
    }

    private void setDisplayName(ViewHolder holder, MassRecordBean bean) {
        // A non-empty remark takes priority over the friend name, and each branch applies
        // matchPhoneNum only when the display-name flag is set.
        if (!TextUtils.isEmpty(bean.getAd_relation_remark())) {
            if (uiHandler.isDisplayNamePhonePer()) {
                holder.tv_chat_name.setText(ObjectsUtils.matchPhoneNum(bean.getAd_relation_remark()));
            } else {
                holder.tv_chat_name.setText(bean.getAd_relation_remark());
            }
        } else {
            if (uiHandler.isDisplayNamePhonePer()) {
                holder.tv_chat_name.setText(ObjectsUtils.matchPhoneNum(bean.getAd_friend_name()));
            } else {
                holder.tv_chat_name.setText(bean.getAd_friend_name());
            }
        }
    }

    private void setContent(ViewHolder holder, MassRecordBean bean) {

        String content;
        // The comparison is strict, so equal times show the mass-send text. With a chat time of
        // 100 and a mass time of 90, the chat text is shown in colorText1; with both at 100, the
        // mass text is shown in red.
        if (bean.getAd_updatechatting_time() > bean.getAd_massrecord__time()) {// 优先显示聊天消息
            holder.tv_chat_content.setTextColor(colorText1);
            content = uiHandler.isChatRecordPhonePer() ? ObjectsUtils.matchPhoneNum(bean.getAd_last_content()) : bean.getAd_last_content();
        } else {
            holder.tv_chat_content.setTextColor(colorRed);
            content = uiHandler.isChatRecordPhonePer() ? ObjectsUtils.matchPhoneNum(bean.getAd_massrecord_text()) : bean.getAd_massrecord_text();
        }
        holder.tv_chat_content.setText(ObjectsUtils.parseMsgType(content));
    }

    private void setTime(ViewHolder holder, MassRecordBean bean) {
        if (bean.getAd_updatechatting_time() > bean.getAd_massrecord__time()) {// 优先显示聊天消息
            // Times are in seconds and are scaled to milliseconds; the 1000L makes the product a
            // long, because 1,600,000,000 × 1000 is far beyond the int range.
            holder.tv_chat_time.setText(Utils.timeParse(bean.getAd_updatechatting_time() * 1000L));
        } else {
            holder.tv_chat_time.setText(Utils.timeParse(bean.getAd_massrecord__time() * 1000L));
        }
    }

    /**
     * Colors only the first four characters red when the text starts with the bracketed prefix,
     * which is four characters long; otherwise the whole text is colored red. The same span object
     * is reused for every call.
     */
    private CharSequence matchColor(String contentStr) {
        SpannableStringBuilder builder = new SpannableStringBuilder(contentStr);
        if (contentStr.startsWith("[草稿]")) {
            builder.setSpan(foregroundColorSpanRed, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder.setSpan(foregroundColorSpanRed, 0, contentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private class ViewHolder {
        /**
         * view must stay declared first, because the finder fields below run in declaration order
         * and read it.
         */
        private View view = View.inflate(activity, R.layout.activity_main_pager_chat_item, null);
        private final TextView tv_chat_name = view.findViewById(R.id.tv_chat_name);
        private final TextView tv_chat_content = view.findViewById(R.id.tv_chat_content);
        private final TextView tv_chat_time = view.findViewById(R.id.tv_chat_time);
        private final TextView tv_main_chat_unread = view.findViewById(R.id.tv_main_chat_unread);
        private final ImageView iv_main_chat_icon = view.findViewById(R.id.iv_main_chat_icon);
        private final LinearLayout lin_rank_item = view.findViewById(R.id.lin_rank_item);
    }
}
