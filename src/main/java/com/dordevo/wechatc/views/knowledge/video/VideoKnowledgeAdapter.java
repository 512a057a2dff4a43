/*
 * Renders the grouped video list as header rows and, for expanded groups, video rows. The flat
 * list positions are mapped to group and child indices through the base class's mIndexMap and
 * mDatas. Each row reports taps to an OnOperationCallback with those indices, and the owner
 * resolves them against the same list. The multi-select flag decides which click listeners are
 * attached: the check area in multi-select, the whole item otherwise. Listeners are reassigned on
 * every bind because holders are recycled between rows.
 */
package com.dordevo.wechatc.views.knowledge.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.lrecyclerview.recyclerview.expand.BaseGroupExpandAdapter;
import com.dordevo.lrecyclerview.recyclerview.expand.GroupModel;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeCategoryModel;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeChildModel;

import java.util.List;

public class VideoKnowledgeAdapter extends BaseGroupExpandAdapter<KnowledgeCategoryModel, KnowledgeChildModel, RecyclerView.ViewHolder> {

    /**
     * Every click path checks for null, so taps are ignored until a callback is set.
     */
    private OnOperationCallback callback;
    private boolean isMultiSelected;

    public void setCallback(OnOperationCallback callback) {
        this.callback = callback;
    }

    public void setIsMultiSelected(boolean isMultiSelected) {
        this.isMultiSelected = isMultiSelected;
        // A full rebind is needed because the flag changes listeners and check box visibility on
        // every visible row.
        notifyDataSetChanged();
    }

    public VideoKnowledgeAdapter(Context context, List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> list) {
        super(context, list);
    }

    // view type 0 is a group header, 1 is a video item
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_group_list_header, parent, false));
        } else {
            return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_group_list_video, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                // Maps the flat adapter position to the group it heads.
                final int groupIndex = mIndexMap.get(position).groupIndex;
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.mTvTitle.setText(mDatas.get(groupIndex).parent.name);
                // The arrow is turned 180 degrees while the group is expanded.
                headerViewHolder.mIvArrow.setRotation(mDatas.get(groupIndex).isExpand ? 180 : 0);
                headerViewHolder.mContentLayout.setBackgroundColor(mDatas.get(groupIndex).parent.color);
                // The spacer under a header shows when the group is collapsed or has no children;
                // it is hidden only when child rows follow directly.
                if (mDatas.get(groupIndex).isExpand) {
                    if (mDatas.get(groupIndex).childs == null || mDatas.get(groupIndex).childs.isEmpty()) {
                        headerViewHolder.mVSpace.setVisibility(View.VISIBLE);
                    } else {
                        headerViewHolder.mVSpace.setVisibility(View.GONE);
                    }
                } else {
                    headerViewHolder.mVSpace.setVisibility(View.VISIBLE);
                }
                headerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the group in the shared data and rebinds everything, so the
                        // position map is rebuilt with or without this group's children.
                        mDatas.get(groupIndex).isExpand = !mDatas.get(groupIndex).isExpand;
                        notifyDataSetChanged();
                    }
                });
                break;
            case 1:
                final ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                // Both indices are captured as finals for the listeners, which report the values
                // from the last bind of this row.
                final int childGroupIndex = mIndexMap.get(position).groupIndex;
                final int childIndex = mIndexMap.get(position).childIndex;
                KnowledgeChildModel child = mDatas.get(childGroupIndex).childs.get(childIndex);
                // The last child of a group hides its bottom spacer. For a group of 3 children,
                // only childIndex 2 hides it.
                if (mDatas.get(childGroupIndex).childs.size() - 1 == childIndex) {
                    contentViewHolder.mVSpace.setVisibility(View.GONE);
                } else {
                    contentViewHolder.mVSpace.setVisibility(View.VISIBLE);
                }
                // An empty or null title falls back to a placeholder label.
                if (TextUtils.isEmpty(child.title)) {
                    contentViewHolder.mTvTitle.setText("无标题");
                } else {
                    contentViewHolder.mTvTitle.setText(child.title);
                }
                // The thumbnail is loaded from the same content value that the activity plays.
                ImageLoaderUtils.INSTANCE.loadNetVideoImage(holder.itemView.getContext(), child.content, contentViewHolder.mIvVideo);
                // The box only displays the model flag. Taps on the operation area go to the
                // callback, which flips the flag and triggers a rebind.
                contentViewHolder.mCbVideo.setChecked(child.isChecked);
                if (isMultiSelected) {
                    contentViewHolder.mCbVideo.setVisibility(View.VISIBLE);
                    contentViewHolder.mOperationLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.checkChangeListener(childGroupIndex, childIndex);
                            }
                        }
                    });
                } else {
                    contentViewHolder.mCbVideo.setVisibility(View.GONE);
                    // Cleared outside multi-select so a recycled holder keeps no check listener
                    // from an earlier bind.
                    contentViewHolder.mOperationLayout.setOnClickListener(null);
                }

                // The video area plays in both modes.
                contentViewHolder.mVideoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.videoClickListener(childGroupIndex, childIndex);
                        }
                    }
                });

                if (isMultiSelected) {
                    // In multi-select the item body does nothing, so a tap cannot send a single
                    // video by accident.
                    contentViewHolder.mContentLayout.setOnClickListener(null);
                } else {
                    contentViewHolder.mContentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.itemClickListener(childGroupIndex, childIndex);
                            }
                        }
                    });
                }

                // Long-press delete is offered only in collection categories. Returning true
                // consumes the press so no click follows it.
                if (mDatas.get(childGroupIndex).parent.isCollectionCategory) {
                    contentViewHolder.mContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (callback != null) {
                                callback.deleteCollectionItem(childGroupIndex, childIndex);
                            }
                            return true;
                        }
                    });
                } else {
                    // Cleared so a holder reused from a collection group does not keep the delete
                    // action.
                    contentViewHolder.mContentLayout.setOnLongClickListener(null);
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
        View mVideoLayout;
        View mOperationLayout;
        View mContentLayout;
        TextView mTvTitle;
        ImageView mIvVideo;
        CheckBox mCbVideo;
        View mVSpace;

        public ContentViewHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mIvVideo = (ImageView) itemView.findViewById(R.id.iv_video);
            mVSpace = itemView.findViewById(R.id.v_space);
            mCbVideo = (CheckBox) itemView.findViewById(R.id.cb_video);
            mOperationLayout = itemView.findViewById(R.id.operation_layout);
            mContentLayout = itemView.findViewById(R.id.content_layout);
            mVideoLayout = itemView.findViewById(R.id.video_layout);
        }
    }

    /**
     * Every method receives the group's index in the shared list and the child's index within that
     * group's childs.
     */
    public interface OnOperationCallback {
        void checkChangeListener(int groupIndex, int childIndex);

        void videoClickListener(int groupIndex, int childIndex);

        void itemClickListener(int groupIndex, int childIndex);

        void deleteCollectionItem(int groupIndex, int childIndex);
    }
}
