/*
 * Shows the knowledge groups as one flat list of header rows (view type 0) and entry rows (view
 * type 1), on top of BaseGroupExpandAdapter. For each position it reads mIndexMap to find the
 * group index and child index into mDatas. Tapping a header flips that group's isExpand and
 * rebinds every row. Tapping an entry only reports its indexes through OnOperationCallback and
 * leaves the action to the activity.
 */
package com.dordevo.wechatc.views.knowledge.applet;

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

public class AppletKnowledgeAdapter extends BaseGroupExpandAdapter<KnowledgeCategoryModel, KnowledgeChildModel, RecyclerView.ViewHolder> {
    public interface OnOperationCallback {
        void onItemClickListener(int groupIndex, int childIndex);
    }

    private OnOperationCallback callback;

    public void setCallback(OnOperationCallback callback) {
        this.callback = callback;
    }

    public AppletKnowledgeAdapter(Context context, List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> datas) {
        super(context, datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type other than 0 gets an entry row.
        if (viewType == 0) {// 分组标题
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_group_list_header, parent, false);
            return new HeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_group_list_applet, parent, false);
            return new ContentViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:// 分组标题
                final int groupIndex = mIndexMap.get(position).groupIndex;
                HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                holder.mTvTitle.setText(mDatas.get(groupIndex).parent.name);
                // The arrow turns 180 degrees while the group is open.
                holder.mIvArrow.setRotation(mDatas.get(groupIndex).isExpand ? 180 : 0);
                holder.mContentLayout.setBackgroundColor(mDatas.get(groupIndex).parent.color);
                // The header spacer shows when the group is collapsed, or open with no entries. It
                // is hidden only when entries follow directly below the header.
                if (mDatas.get(groupIndex).isExpand) {
                    if (mDatas.get(groupIndex).childs == null || mDatas.get(groupIndex).childs.isEmpty()) {
                        holder.mVSpace.setVisibility(View.VISIBLE);
                    } else {
                        holder.mVSpace.setVisibility(View.GONE);
                    }
                } else {
                    holder.mVSpace.setVisibility(View.VISIBLE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the groupIndex fixed at bind time. notifyDataSetChanged rebinds all
                        // rows, so every captured index is refreshed after the toggle.
                        mDatas.get(groupIndex).isExpand = !mDatas.get(groupIndex).isExpand;
                        notifyDataSetChanged();
                    }
                });
                break;
            case 1:// 子项
                ContentViewHolder contentViewHolder = (ContentViewHolder) viewHolder;
                final int groupIndex2 = mIndexMap.get(position).groupIndex;
                final int childIndex2 = mIndexMap.get(position).childIndex;
                final KnowledgeChildModel data = mDatas.get(groupIndex2).childs.get(childIndex2);
                // The last entry of a group hides its bottom spacer. For example, with 3 entries,
                // childIndex2 2 hides it, while 0 and 1 show it.
                if (mDatas.get(groupIndex2).childs.size() - 1 == childIndex2) {
                    contentViewHolder.mVSpace.setVisibility(View.GONE);
                } else {
                    contentViewHolder.mVSpace.setVisibility(View.VISIBLE);
                }
                // An entry with a null or empty title shows "未知".
                if (TextUtils.isEmpty(data.title)) {
                    contentViewHolder.mTvName.setText("未知");
                } else {
                    contentViewHolder.mTvName.setText(data.title);
                }
                contentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks made before setCallback is called do nothing.
                        if(callback!=null){
                            callback.onItemClickListener(groupIndex2,childIndex2);
                        }
                    }
                });
                break;
        }

    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        View mContentLayout;
        View mVSpace;
        ImageView mIvArrow;
        TextView mTvTitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mContentLayout = itemView.findViewById(R.id.content_layout);
            mVSpace = itemView.findViewById(R.id.v_space);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mIvArrow = itemView.findViewById(R.id.iv_arrow);
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        View mVSpace;

        public ContentViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mVSpace = itemView.findViewById(R.id.v_space);
        }
    }
}
