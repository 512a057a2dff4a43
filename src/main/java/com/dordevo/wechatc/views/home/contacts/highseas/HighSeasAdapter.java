/*
 * Shows a contact list in which rows with a non-empty groupTitle are section headers and the other
 * rows are contacts. A tap either opens a chat or, in edit mode, picks the contact. isHeader
 * drives both getItemViewType and the sticky-header check, and getLayoutId maps the two view types
 * to their layouts. Selection is kept in two places that must stay in step: each model's isChecked
 * flag and mSelectedDatas. setEdit(false) and unSelectedData undo both, and the listener hears
 * about every tap made in edit mode.
 */
package com.dordevo.wechatc.views.home.contacts.highseas;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.lrecyclerview.ItemDecoration.sticky.StickyHeader;
import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.home.contacts.highseas.model.GroupHighSeasModel;

import java.util.ArrayList;
import java.util.List;

public class HighSeasAdapter extends BaseRecyclerAdapter<GroupHighSeasModel> implements StickyHeader {

    /**
     * When false, a tap on a row opens a chat; when true, rows show a checkbox and a tap toggles
     * selection. It changes only through setEdit, which rebinds every row.
     */
    private boolean isEdit;
    /**
     * Selected contacts in tap order. The listener is handed this same list object, so it sees
     * later changes.
     */
    private List<GroupHighSeasModel> mSelectedDatas = new ArrayList<>();
    /**
     * Upper bound on the size of mSelectedDatas. It starts at 0, so no tap can select anything
     * until a positive value is set; with a value of 3, a fourth tap leaves its row unchecked.
     */
    private int mMaxSelectCount;

    private OnItemSelectedListener itemSelectedListener;

    private static final int VIEW_TYPE_ITEM_HEADER = 100;
    private static final int VIEW_TYPE_ITEM_CONTENT = 101;

    public HighSeasAdapter(Context context, List<GroupHighSeasModel> datas) {
        super(context, datas);
    }

    public void setMaxSelectCount(int maxSelectCount) {
        mMaxSelectCount = maxSelectCount;
    }

    public void setItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
        // Leaving edit mode clears the flag on every selected model before emptying the list, so
        // reused rows do not later bind as checked.
        if (!isEdit) {
            // 退出编辑模式, 恢复默认
            for (GroupHighSeasModel groupHighSeasModel : mSelectedDatas) {
                groupHighSeasModel.isChecked = false;
            }
            mSelectedDatas.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isHeader(int position) {
        if (mDatas == null || mDatas.isEmpty()) {
            return false;
        }
        // position must be a valid index into mDatas; a null or empty list counts as having no
        // headers.
        return !TextUtils.isEmpty(mDatas.get(position).groupTitle);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            LogUtils.et("HighSeasAdapter", position + "头部");
            return VIEW_TYPE_ITEM_HEADER;
        }
        LogUtils.et("HighSeasAdapter", position + "内容");
        return VIEW_TYPE_ITEM_CONTENT;
    }

    @Override
    protected void bindData(BaseViewHolder baseViewHolder, int position, GroupHighSeasModel data) {
        // The type is worked out again from the row's data, using the same test as
        // getItemViewType.
        int itemViewType = getItemViewType(position);
        if (itemViewType == VIEW_TYPE_ITEM_HEADER) {
            TextView tvHeader = (TextView) baseViewHolder.getView(R.id.tv_header);
            tvHeader.setText(data.groupTitle);
        } else if (itemViewType == VIEW_TYPE_ITEM_CONTENT) {
            TextView mTvNickname = (TextView) baseViewHolder.getView(R.id.tv_main_friend_name);
            TextView mTvWeChatName = (TextView) baseViewHolder.getView(R.id.tv_main_friend_device);
            ImageView mIvAvatar = (ImageView) baseViewHolder.getView(R.id.iv_main_friend_icon);
            AppCompatCheckBox mCbHighSeas = (AppCompatCheckBox) baseViewHolder.getView(R.id.cb_high_seas);
            // The display name prefers the remark and falls back to username; the chat intent
            // below uses the same rule.
            if (!TextUtils.isEmpty(data.ad_relation_remark)) {
                mTvNickname.setText(data.ad_relation_remark);
            } else {
                mTvNickname.setText(data.username);
            }
            mTvWeChatName.setText(data.ad_wechat_nick);
            mIvAvatar.setTag(position);
            ImageLoaderUtils.INSTANCE.loadRoudHeadImage(mContext, data.avatar, mIvAvatar);
            if (!isEdit) {
                mCbHighSeas.setVisibility(View.GONE);
                // The listener is replaced on every bind because holders are reused across rows
                // and across modes; a stale listener would act on another row's captured data.
                baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ChatActivity.class);
                        if (TextUtils.isEmpty(data.ad_relation_remark)) {
                            intent.putExtra("name", data.username);
                        } else {
                            intent.putExtra("name", data.ad_relation_remark);
                        }
                        // Passes the id, the display name and the do-not-disturb flag as extras to
                        // ChatActivity.
                        intent.putExtra("fullId", data.id);
                        intent.putExtra("isNotDisturb", data.isNotDisturb);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                mCbHighSeas.setVisibility(View.VISIBLE);
                // The checkbox mirrors the model flag, so the selection shows again after
                // scrolling and rebinding.
                mCbHighSeas.setChecked(data.isChecked);
                baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!data.isChecked) {
                            // 未选中, 判断是否已达到最大个数
                            if (mSelectedDatas.size() < mMaxSelectCount) {
                                data.isChecked = true;
                                // The checkbox is updated directly, so the row shows the change
                                // without a rebind.
                                mCbHighSeas.setChecked(true);
                                mSelectedDatas.add(data);
                            }
                        } else {
                            // 当前选中状态, 取消选中状态
                            data.isChecked = false;
                            mCbHighSeas.setChecked(false);
                            mSelectedDatas.remove(data);
                        }
                        if (itemSelectedListener != null) {
                            // position is the adapter position captured at bind time, not an index
                            // into selectedDatas.
                            itemSelectedListener.itemSelectedListener(data.isChecked, position, mSelectedDatas);
                        }
                    }
                });
            }
        }
    }

    public interface OnItemSelectedListener {
        void itemSelectedListener(boolean isChecked, int position, List<GroupHighSeasModel> selectedDatas);
    }

    /**
     * The index is into the selection list, not an adapter position. The model's isChecked flag is
     * cleared here as well.
     */
    public void unSelectedData(int position) {
        GroupHighSeasModel removed = mSelectedDatas.remove(position);
        removed.isChecked = false;
        notifyDataSetChanged();
    }

    @Override
    public boolean isStickyHeader(int position) {
        // Uses the same test as isHeader, so exactly the header rows are reported as sticky.
        if (mDatas == null || mDatas.isEmpty()) {
            return false;
        }
        return !TextUtils.isEmpty(mDatas.get(position).groupTitle);
    }

    @Override
    protected int getLayoutId(int viewType) {
        // Any type other than the header type gets the contact layout.
        return viewType == VIEW_TYPE_ITEM_HEADER ? R.layout.item_layout_pinned_header : R.layout.item_layout_high_seas;
    }
}
