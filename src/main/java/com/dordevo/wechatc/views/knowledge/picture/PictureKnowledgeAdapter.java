/*
 * Renders the category groups as expandable sections: a colored header row for each group and a
 * picture row for each child. It uses the inherited mIndexMap to turn a flat position into group
 * and child indices. Taps are not handled here; they are forwarded to the OnOperationCallback set
 * by the activity. Which row listeners are attached depends on isMultiSelected and on whether the
 * group is a collection category. Expanding a group or changing the mode calls
 * notifyDataSetChanged, so every row is rebound.
 */
package com.dordevo.wechatc.views.knowledge.picture;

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

public class PictureKnowledgeAdapter extends BaseGroupExpandAdapter<KnowledgeCategoryModel, KnowledgeChildModel, RecyclerView.ViewHolder> {

    /**
     * Decides which row listeners are bound; setIsMultiSelected changes it and rebinds every row.
     */
    private boolean isMultiSelected;//是否是多选
    private OnOperationCallback callback;

    public void setIsMultiSelected(boolean isMultiSelected){
        this.isMultiSelected = isMultiSelected;
        notifyDataSetChanged();
    }

    /**
     * Holds a single callback; every listener checks it for null, so taps made before it is set do
     * nothing.
     */
    public void setCallback(OnOperationCallback callback){
        this.callback = callback;
    }

    public PictureKnowledgeAdapter(Context mContext, List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> mDatas) {
        super(mContext, mDatas);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0: group header, otherwise child
        if (viewType == 0) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_group_list_header, parent, false));
        } else {
            return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_group_list_picture, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int indexMapPosition) {
        int viewType = getItemViewType(indexMapPosition);
        switch (viewType) {
            case 0:
                final int groupIndex = mIndexMap.get(indexMapPosition).groupIndex;
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.mTvTitle.setText(mDatas.get(groupIndex).parent.name);
                // The arrow is turned 180 degrees while the group is expanded.
                headerViewHolder.mIvArrow.setRotation(mDatas.get(groupIndex).isExpand ? 180f : 0f);
                //背景颜色
                headerViewHolder.mContentLayout.setBackgroundColor(mDatas.get(groupIndex).parent.color);
                //分割线
                if (mDatas.get(groupIndex).isExpand) {
                    // The divider under the header is hidden only for an expanded group that has
                    // children; a collapsed group or an expanded empty one shows it.
                    if (mDatas.get(groupIndex).childs != null && !mDatas.get(groupIndex).childs.isEmpty()) {
                        headerViewHolder.mVSpace.setVisibility(View.GONE);
                    } else {
                        headerViewHolder.mVSpace.setVisibility(View.VISIBLE);
                    }
                } else {
                    headerViewHolder.mVSpace.setVisibility(View.VISIBLE);
                }

                // A header tap flips the group's isExpand and rebinds all rows.
                headerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDatas.get(groupIndex).isExpand = !mDatas.get(groupIndex).isExpand;
                        notifyDataSetChanged();
                    }
                });
                break;
            case 1:
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                final int groupIndex2 = mIndexMap.get(indexMapPosition).groupIndex;
                final int childIndex2 = mIndexMap.get(indexMapPosition).childIndex;
                // Looks up the child through the index map. The divider below it is hidden only
                // for the group's last child, for example the child at index 2 of a three-child
                // group.
                KnowledgeChildModel data = mDatas.get(groupIndex2).childs.get(childIndex2);
                //分割线
                contentViewHolder.mVSpace.setVisibility(mDatas.get(groupIndex2).childs.size() - 1 == childIndex2 ? View.GONE : View.VISIBLE);
                //内容
                if (TextUtils.isEmpty(data.title)){
                    contentViewHolder.mTvTitle.setText("无标题");
                }else {
                    contentViewHolder.mTvTitle.setText(data.title);
                }

                //加载图片
                ImageLoaderUtils.INSTANCE.loadImage(holder.itemView.getContext(), data.content, contentViewHolder.mIvPicture);
                // Check state and check box visibility are set on every bind because rows are
                // recycled; the box is shown only in multi-select mode.
                contentViewHolder.mCbPicture.setChecked(data.isChecked);
                contentViewHolder.mCbPicture.setVisibility(isMultiSelected ? View.VISIBLE :View.GONE);

                // Each click listener is either set or cleared on every bind, so a recycled row
                // never keeps a handler from the other mode. Multi-select wires only the operation
                // area to toggling, and single mode wires only the content area to sending.
                if (isMultiSelected){
                    contentViewHolder.mOperationLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null){
                                callback.checkChangeListener(groupIndex2,childIndex2);
                            }
                        }
                    });
                }else {
                    contentViewHolder.mOperationLayout.setOnClickListener(null);
                }

                //条目的点击事件
                if (isMultiSelected){
                    contentViewHolder.mContentLayout.setOnClickListener(null);
                }else {
                    contentViewHolder.mContentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null){
                                callback.itemClickListener(groupIndex2,childIndex2);
                            }
                        }
                    });
                }

                //图片的点击事件
                contentViewHolder.mIvPicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null){
                            // Passes the image view so the activity can hand it to the
                            // large-picture screen.
                            callback.imageClickListener(groupIndex2,childIndex2,contentViewHolder.mIvPicture);
                        }
                    }
                });

                //长按删除收藏
                if (mDatas.get(groupIndex2).parent.isCollectionCategory) {
                    // The long press is bound only in collection categories and cleared elsewhere,
                    // so recycled rows do not carry it over. Returning true consumes the press, so
                    // no click follows it.
                    contentViewHolder.mContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                           if (callback != null){
                               callback.deleteCollectionItem(groupIndex2,childIndex2);
                           }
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
     * Views of a group header row: background layout, divider, title and expand arrow.
     */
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

    /**
     * Views of a picture row; the operation layout and the content layout are separate tap targets
     * for the two modes.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        ImageView mIvPicture;
        CheckBox mCbPicture;
        View mVSpace;
        View mOperationLayout;
        View mContentLayout;

        public ContentViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mIvPicture = itemView.findViewById(R.id.iv_picture);
            mCbPicture = itemView.findViewById(R.id.cb_picture);
            mVSpace = itemView.findViewById(R.id.v_space);
            mOperationLayout = itemView.findViewById(R.id.operation_layout);
            mContentLayout = itemView.findViewById(R.id.content_layout);
        }
    }


    /**
     * Implemented by the activity; every method receives group and child indices into the same
     * list the adapter was built with.
     */
    public interface OnOperationCallback{
        void checkChangeListener(int groupIndex , int childIndex);
        void itemClickListener(int groupIndex , int childIndex);
        void imageClickListener(int groupIndex , int childIndex,View view);
        void deleteCollectionItem(int groupIndex , int childIndex);
    }
}
