/*
 * Binds category groups and their link entries to a RecyclerView, using the base expand adapter's
 * mIndexMap to turn a flat position into a group index and a child index. View type 0 is a group
 * header showing title, color and arrow; type 1 is a link row showing title, description, URL and
 * icon. Clicking a header flips that group's isExpand and rebinds every row. Row taps, and
 * long-presses in collection categories, are forwarded through OnOperationCallback; while no
 * callback is set they do nothing.
 */
package com.dordevo.wechatc.views.knowledge.link;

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
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeCategoryModel;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeChildModel;

import java.util.List;

public class LinkKnowledgeAdapter extends BaseGroupExpandAdapter<KnowledgeCategoryModel, KnowledgeChildModel, RecyclerView.ViewHolder> {

    /**
     * Receives row interactions; it stays null until setCallback is called.
     */
    private OnOperationCallback callback;

    /**
     * Both indexes point into the adapter's group list as it was when the row was last bound.
     */
    public interface OnOperationCallback {
        void itemClickListener(int groupIndex, int childIndex);

        void deleteCollectionItem(int groupIndex, int childIndex);
    }

    public void setCallback(OnOperationCallback callback) {
        this.callback = callback;
    }

    public LinkKnowledgeAdapter(Context context, List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> datas) {
        super(context, datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //0: 分组标题
        if (viewType == 0) {
            // Any view type other than 0 gets the link row layout.
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_group_list_header, parent, false));
        } else {
            return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_group_list_link, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            case 0: //分组标题
                // The index is captured as a final value for the click listener, so it reflects
                // the position at bind time.
                final int groupIndex = mIndexMap.get(position).groupIndex;
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

                headerViewHolder.mTvTitle.setText(mDatas.get(groupIndex).parent.name);
                // The arrow points up (rotated 180 degrees) while the group is expanded.
                headerViewHolder.mIvArrow.setRotation(mDatas.get(groupIndex).isExpand ? 180 : 0);
                headerViewHolder.mContentLayout.setBackgroundColor(mDatas.get(groupIndex).parent.color);

                // The spacer is hidden only for an expanded group that has children; a collapsed
                // or empty group keeps it visible.
                if (mDatas.get(groupIndex).isExpand) {
                    if (mDatas.get(groupIndex).childs == null || mDatas.get(groupIndex).childs.isEmpty()) {
                        headerViewHolder.mVSpace.setVisibility(View.VISIBLE);
                    } else {
                        headerViewHolder.mVSpace.setVisibility(View.GONE);
                    }
                } else {
                    headerViewHolder.mVSpace.setVisibility(View.VISIBLE);
                }

                // The listener is set on every bind because recycled holders would otherwise keep
                // another group's index.
                headerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDatas.get(groupIndex).isExpand = !mDatas.get(groupIndex).isExpand;
                        notifyDataSetChanged();
                    }
                });
                break;
            case 1: //子项
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                final int groupIndex2 = mIndexMap.get(position).groupIndex;
                final int childIndex2 = mIndexMap.get(position).childIndex;
                final KnowledgeChildModel data = mDatas.get(groupIndex2).childs.get(childIndex2);

                //控制下划线
                contentViewHolder.mVSpace.setVisibility(mDatas.get(groupIndex2).childs.size() - 1 != childIndex2 ? View.VISIBLE : View.GONE);

                // An empty title shows a fixed placeholder so the row is never blank.
                if (TextUtils.isEmpty(data.title)) {
                    contentViewHolder.mTvTitle.setText("无标题");
                } else {
                    contentViewHolder.mTvTitle.setText(data.title);
                }
                contentViewHolder.mTvDescription.setText(data.description);
                contentViewHolder.mTvUrl.setText(data.content);

                //加载图片
                ImageLoaderUtils.INSTANCE.loadImage(holder.itemView.getContext(), data.image, contentViewHolder.mIvIcon);

                contentViewHolder.mContentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.itemClickListener(groupIndex2, childIndex2);
                        }
                    }
                });

                // Non-collection rows clear the long-click listener, because a recycled holder
                // could still carry a delete listener from a collection row.
                if (mDatas.get(groupIndex2).parent.isCollectionCategory) {
                    contentViewHolder.mContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (callback != null) {
                                callback.deleteCollectionItem(groupIndex2, childIndex2);
                            }
                            // Returning true consumes the long press, so the normal click does not
                            // fire as well.
                            return true;
                        }
                    });
                } else {
                    contentViewHolder.mContentLayout.setOnLongClickListener(null);
                }
                break;
        }
    }

    /**
     * Holds the views of a group header: its colored container, bottom spacer, title and expand
     * arrow.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        View mContentLayout;
        View mVSpace;
        TextView mTvTitle;
        ImageView mIvArrow;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            this.mContentLayout = itemView.findViewById(R.id.content_layout);
            this.mVSpace = itemView.findViewById(R.id.v_space);
            this.mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            this.mIvArrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * Holds the views of a link row, with mContentLayout acting as the clickable area for both tap
     * and long-press.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        ImageView mIvIcon;
        TextView mTvDescription;
        View mVSpace;
        TextView mTvUrl;
        View mContentLayout;

        public ContentViewHolder(View itemView) {
            super(itemView);
            this.mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            this.mIvIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.mTvDescription = (TextView) itemView.findViewById(R.id.tv_desc);
            this.mVSpace = itemView.findViewById(R.id.v_space);
            this.mTvUrl = (TextView) itemView.findViewById(R.id.tv_url);
            this.mContentLayout = itemView.findViewById(R.id.content_layout);
        }
    }
}
