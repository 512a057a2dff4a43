/*
 * Binds grouped knowledge data to two row kinds, headers (view type 0) and cards (any other type),
 * on top of BaseGroupExpandAdapter. Its mIndexMap turns a flat position into a group index and,
 * for cards, a child index. Header taps flip the group's isExpand and redraw the whole list; card
 * taps forward the group and child indices to the OnOperationCallback set by the activity. Spacer
 * views separate the rows: a header shows one unless its group is expanded with children, and each
 * card shows one except the last of its group.
 */
package com.dordevo.wechatc.views.knowledge.card;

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

public class CardKnowledgeAdapter extends BaseGroupExpandAdapter<KnowledgeCategoryModel, KnowledgeChildModel, RecyclerView.ViewHolder> {

    /**
     * Null until setCallback is called; card taps are ignored while it is null.
     */
    private OnOperationCallback callback;

    public interface OnOperationCallback {
        /**
         * Indices address the list passed to the constructor:
         * datas.get(groupIndex).childs.get(childIndex).
         */
        void itemClickListener(int groupIndex, int childIndex);
    }

    public void setCallback(OnOperationCallback callback) {
        this.callback = callback;
    }

    public CardKnowledgeAdapter(Context context, List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> datas) {
        super(context, datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 means a group header; every other type is inflated as a card row.
        if (viewType == 0) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_group_list_header, parent, false));
        }
        return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_group_list_card, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                // Captured as final for the click listener, so after any data change rows must be
                // rebound (notifyDataSetChanged) or clicks act on stale indices.
                final int groupIndex = mIndexMap.get(position).groupIndex;
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.mTvTitle.setText(mDatas.get(groupIndex).parent.name);
                // The arrow points the other way (180 degrees) while the group is expanded.
                headerViewHolder.mIvArrow.setRotation(mDatas.get(groupIndex).isExpand ? 180 : 0);
                headerViewHolder.mContentLayout.setBackgroundColor(mDatas.get(groupIndex).parent.color);
                // Collapsed, or expanded with a null or empty child list, shows the gap below the
                // header; expanded with children hides it so the first card sits directly under
                // the header.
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
                        // Flips the expand flag, then rebinds every row so arrows, spacers and
                        // captured indices reflect the new state.
                        mDatas.get(groupIndex).isExpand = !mDatas.get(groupIndex).isExpand;
                        notifyDataSetChanged();
                    }
                });
                break;
            case 1:
                final ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                final int groupIndex1 = mIndexMap.get(position).groupIndex;
                final int childIndex1 = mIndexMap.get(position).childIndex;
                KnowledgeChildModel data = mDatas.get(groupIndex1).childs.get(childIndex1);

                // Hides the spacer on the group's last card: with three children, only childIndex
                // 2 hides it.
                contentViewHolder.mVSpace.setVisibility(mDatas.get(groupIndex1).childs.size() - 1 == childIndex1 ? View.GONE : View.VISIBLE);
                // The main line shows the description, falling back to the placeholder "无标题" when
                // it is null or empty.
                if (TextUtils.isEmpty(data.description)) {
                    contentViewHolder.mTvTitle.setText("无标题");
                } else {
                    contentViewHolder.mTvTitle.setText(data.description);
                }
                // The secondary line shows the title, or is set to blank so a recycled row keeps
                // no old text.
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
                            callback.itemClickListener(groupIndex1, childIndex1);
                        }
                    }
                });
                break;
        }
    }

    /**
     * The background layout is tinted with the group colour; the spacer, title and arrow are set
     * per bind.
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
     * mContentLayout, not the whole item view, receives the card click.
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
}
