/*
 * Turns a list of category groups into one flat run of header rows (view type 0) and entry rows
 * (any other type). The base class's mIndexMap maps each flat position to a group index and, for
 * entries, a child index. Header taps flip the group's isExpand and redraw every row. Entry taps,
 * and long presses in collection categories, go to the OnOperationCallback along with the two
 * indices. Titles, colors and expand state are read from mDatas at bind time.
 */
package com.dordevo.wechatc.views.knowledge.text;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.lrecyclerview.recyclerview.expand.BaseGroupExpandAdapter;
import com.dordevo.lrecyclerview.recyclerview.expand.GroupModel;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeCategoryModel;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeChildModel;

import java.util.List;

public class TextKnowledgeAdapter extends BaseGroupExpandAdapter<KnowledgeCategoryModel, KnowledgeChildModel, RecyclerView.ViewHolder> {

    /**
     * Stays null until setCallback is called, and clicks and long presses do nothing while it is
     * null.
     */
    private OnOperationCallback callback;

    public void setCallback(OnOperationCallback callback) {
        this.callback = callback;
    }

    /**
     * Both methods receive indices into the group list and into that group's childs, not adapter
     * positions.
     */
    public interface OnOperationCallback {
        void onItemClickListener(int groupIndex, int childIndex);

        void onItemLongClickListener(int groupIndex, int childIndex);
    }

    public TextKnowledgeAdapter(Context context, List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_group_list_header, parent, false));
        } else {
            return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_group_list_text, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                // The click listener keeps this groupIndex. Every toggle calls
                // notifyDataSetChanged, so rows are rebound with fresh indices before the next
                // tap.
                final int groupIndex = mIndexMap.get(position).groupIndex;
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
                headerViewHolder.mTvTitle.setText(mDatas.get(groupIndex).parent.name);
                // The arrow is turned 180 degrees while the group is open.
                headerViewHolder.mIvArrow.setRotation(mDatas.get(groupIndex).isExpand ? 180 : 0);
                headerViewHolder.mContentLayout.setBackgroundColor(mDatas.get(groupIndex).parent.color);

                // The spacer is hidden only for an open group that has entries. Closed groups, and
                // open groups whose childs is null or empty, keep it visible.
                if (mDatas.get(groupIndex).isExpand) {
                    if (mDatas.get(groupIndex).childs != null && !mDatas.get(groupIndex).childs.isEmpty()) {
                        headerViewHolder.mVSpace.setVisibility(View.GONE);
                    } else {
                        headerViewHolder.mVSpace.setVisibility(View.VISIBLE);
                    }
                } else headerViewHolder.mVSpace.setVisibility(View.VISIBLE);
                //切换展开折叠
                headerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDatas.get(groupIndex).isExpand = !mDatas.get(groupIndex).isExpand;
                        notifyDataSetChanged();
                    }
                });
                break;
            case 1:
                ContentViewHolder holder = (ContentViewHolder) viewHolder;
                final int groupIndex1 = mIndexMap.get(position).groupIndex;
                final int childIndex = mIndexMap.get(position).childIndex;

                final KnowledgeCategoryModel parent = mDatas.get(groupIndex1).parent;
                final KnowledgeChildModel child = mDatas.get(groupIndex1).childs.get(childIndex);

                // The spacer is hidden under the group's last entry. With 3 entries, childIndex 2
                // hides it, while 0 and 1 show it.
                holder.mVSpace.setVisibility(mDatas.get(groupIndex1).childs.size() - 1 == childIndex ? View.GONE : View.VISIBLE);

                // TextUtils.isEmpty is true for both null and empty titles, and both get the
                // placeholder text.
                if (TextUtils.isEmpty(child.title)) holder.mTvTitle.setText("无标题");
                else holder.mTvTitle.setText(child.title);
                holder.mTvContent.setText(child.content);

                holder.mContentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onItemClickListener(groupIndex1, childIndex);
                        }
                    }
                });

                //删除
                if (parent.isCollectionCategory) {
                    // Returning true consumes the long press, so no click fires after it.
                    holder.mContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (callback != null) {
                                callback.onItemLongClickListener(groupIndex1, childIndex);
                            }
                            return true;
                        }
                    });
                } else {
                    // The listener is cleared for entries outside collection categories, because a
                    // recycled holder can still carry one from an earlier bind.
                    holder.mContentLayout.setOnLongClickListener(null);
                }
                break;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        View mContentLayout;
        View mVSpace;
        TextView mTvTitle;
        ImageView mIvArrow;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mContentLayout = itemView.findViewById(R.id.content_layout);
            mVSpace = itemView.findViewById(R.id.v_space);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mIvArrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        TextView mTvContent;
        View mVSpace;
        View mContentLayout;

        public ContentViewHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_content);
            mVSpace = itemView.findViewById(R.id.v_space);
            mContentLayout = itemView.findViewById(R.id.content_layout);
        }
    }
}
