/*
 * Turns the grouped knowledge list into a flat list of category headers and card rows, using the
 * inherited mIndexMap to map each flat position back to a group index and child index. A header
 * shows the category name, its color and an arrow rotated by isExpand, and tapping it flips
 * isExpand and rebinds every row. A card row shows text and an image and reports taps through
 * OnOperationCallback with its group and child indices. The list passed to the constructor is the
 * mDatas read here, so whoever owns it must notify the adapter after changing it.
 */
package com.dordevo.wechatc.views.knowledge.sharecard;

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

public class ShareCardKnowledgeAdapter extends BaseGroupExpandAdapter<KnowledgeCategoryModel, KnowledgeChildModel, RecyclerView.ViewHolder> {

    /**
     * Optional: while no callback is set, taps on a card do nothing.
     */
    public void setCallback(OnOperationCallback callback) {
        this.callback = callback;
    }

    private OnOperationCallback callback;

    public ShareCardKnowledgeAdapter(Context context, List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> mDatas) {
        super(context, mDatas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View type 0 inflates a header, and every other type inflates a card row.
        switch (viewType) {
            case 0:
                holder = new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_layout_group_list_header, parent, false));
                break;
            default:
                holder = new ContentViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_layout_group_list_share_card, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Only types 0 and 1 are bound, and a row of any other type is left as created.
        switch (viewType) {
            case 0:

                // Captured as final at bind time, so the click handler uses this index until the
                // row is bound again.
                final int groupPosition = mIndexMap.get(position).groupIndex;
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                //设置标签的名称标题
                headerViewHolder.mTvTitle.setText(mDatas.get(groupPosition).parent.name);

                //设置标签展开和收起箭头 的旋转
                headerViewHolder.mIvArrow.setRotation(mDatas.get(groupPosition).isExpand ? 180 : 0);

                //设置标签的背景色
                headerViewHolder.mContentLayout.setBackgroundColor(mDatas.get(groupPosition).parent.color);

                //设置是否展示标签后边的间隔空间View
                if (mDatas.get(groupPosition).isExpand) {
                    // The spacer shows for collapsed groups and for empty groups, and is hidden
                    // only when expanded cards follow the header.
                    if (mDatas.get(groupPosition).childs == null || mDatas.get(groupPosition).childs.isEmpty()) {
                        headerViewHolder.mVSpace.setVisibility(View.VISIBLE);
                    } else {
                        headerViewHolder.mVSpace.setVisibility(View.GONE);
                    }
                } else {
                    headerViewHolder.mVSpace.setVisibility(View.VISIBLE);
                }

                //设置标签的点击事件
                headerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDatas.get(groupPosition).isExpand = !mDatas.get(groupPosition).isExpand;
                        // A full rebind is used because expanding or collapsing changes how many
                        // rows follow the header.
                        notifyDataSetChanged();
                    }
                });
                break;
            case 1:
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                final int groupIndex = mIndexMap.get(position).groupIndex;
                final int childIndex = mIndexMap.get(position).childIndex;
                final KnowledgeChildModel data = mDatas.get(groupIndex).childs.get(childIndex);
                // Every card shows the spacer except the group's last: with 3 cards, indices 0 and
                // 1 show it and index 2 hides it.
                contentViewHolder.mVSpace.setVisibility(mDatas.get(groupIndex).childs.size() - 1 != childIndex ? View.VISIBLE : View.GONE);
                // The title view shows the description, or a placeholder when the description is
                // null or empty.
                if (TextUtils.isEmpty(data.description)) {
                    contentViewHolder.mTvTitle.setText("无标题");
                } else {
                    contentViewHolder.mTvTitle.setText(data.description);
                }

                // The description view shows the title, and the explicit empty text clears
                // leftover text from a recycled row.
                if (!TextUtils.isEmpty(data.title)) {
                    contentViewHolder.mTvDescription.setText(data.title);
                } else {
                    contentViewHolder.mTvDescription.setText("");
                }

                ImageLoaderUtils.INSTANCE.loadImage(holder.itemView.getContext(), data.image, contentViewHolder.mIvIcon);

                contentViewHolder.mContentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            // Passes the group and child indices, which the receiver uses to index
                            // the same list.
                            callback.itemClickListener(groupIndex, childIndex);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Holds the header row's views, found once when the holder is created so binding does not
     * search for them again.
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
     * Holds the card row's views; mContentLayout is the tap target that triggers the callback.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {

        TextView mTvTitle;
        ImageView mIvIcon;
        TextView mTvDescription;
        View mVSpace;
        View mContentLayout;

        public ContentViewHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mIvIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            mTvDescription = (TextView) itemView.findViewById(R.id.tv_description);
            mVSpace = itemView.findViewById(R.id.v_space);
            mContentLayout = itemView.findViewById(R.id.content_layout);
        }
    }

    public interface OnOperationCallback {
        /**
         * position here is the child index within groupPosition, not a flat adapter position.
         */
        void itemClickListener(int groupPosition, int position);
    }
}
