/*
 * Binds a two-level list of knowledge categories and their file entries, using the
 * position-to-index map and group list kept by BaseGroupExpandAdapter. Header rows show the
 * category name, its assigned color and an arrow turned by expand state, and toggle expansion when
 * tapped. Child rows show a title, a type icon and a checkbox but do not change selection
 * themselves: taps on the checkbox area and on the row are forwarded with group and child indices
 * to an OnOperationCallback, which owns the selection state.
 */
package com.dordevo.wechatc.views.knowledge.file;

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
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeCategoryModel;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeChildModel;

import java.util.List;

public class FileKnowledgeAdapter extends BaseGroupExpandAdapter<KnowledgeCategoryModel, KnowledgeChildModel, RecyclerView.ViewHolder> {
    public void setCallback(OnOperationCallback callback) {
        this.callback = callback;
    }

    /**
     * Stays null until setCallback is called; child taps are ignored while it is null.
     */
    private OnOperationCallback callback;

    public FileKnowledgeAdapter(Context context, List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> datas) {
        super(context, datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is a category header; any other type gets a file row, matching case 1 in
        // onBindViewHolder.
        if (viewType == 0) {//标题
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_group_list_header, parent, false));
        } else {
            return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_group_list_file, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0://标题
                // mIndexMap turns the flat adapter position into the group index; it is final
                // because the click listener below reads it later.
                final int groupIndex = mIndexMap.get(position).groupIndex;
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.mTvTitle.setText(mDatas.get(groupIndex).parent.name);
                // The arrow is rotated 180 degrees while the group is expanded and left unrotated
                // otherwise.
                headerViewHolder.mIvArrow.setRotation(mDatas.get(groupIndex).isExpand ? 180f : 0f);
                // color is set per group by the activity before the groups are added to the list.
                headerViewHolder.mContentLayout.setBackgroundColor(mDatas.get(groupIndex).parent.color);

                /**
                 * 展开且有子项时隐藏分隔线，否则显示分隔线
                 */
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
                        // Tapping a header row flips isExpand here and rebinds everything; the
                        // sticky header overlay goes through the activity and switchExpand
                        // instead.
                        mDatas.get(groupIndex).isExpand = !mDatas.get(groupIndex).isExpand;
                        notifyDataSetChanged();
                    }
                });
                break;
            case 1://子项
                final int groupIndex1 = mIndexMap.get(position).groupIndex;
                final int childIndex1 = mIndexMap.get(position).childIndex;
                // Children are read from the same mDatas entry the activity indexes in its
                // callbacks, so both sides reach one object through the same pair of indices.
                KnowledgeChildModel childModel = mDatas.get(groupIndex1).childs.get(childIndex1);

                final ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                // The divider is hidden only on a group's last child: with three children,
                // childIndex 2 gets GONE and the others VISIBLE.
                contentViewHolder.mVSpace.setVisibility(mDatas.get(groupIndex1).childs.size() - 1 == childIndex1 ? View.GONE : View.VISIBLE);
                // A null or empty title is shown as "无标题".
                contentViewHolder.mTvTitle.setText(TextUtils.isEmpty(childModel.title) ? "无标题" : childModel.title);
                // The icon resource is chosen from the content string by Utils.whichFileType.
                contentViewHolder.mIvIcon.setImageResource(Utils.whichFileType(childModel.content));
                // The checkbox only mirrors isChecked; the activity changes the flag and then
                // rebinds the list.
                contentViewHolder.mCbFile.setChecked(childModel.isChecked);
                // The listener sits on the layout around the checkbox, and the indices captured at
                // bind time are what the callback receives.
                contentViewHolder.mCbLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.checkChangeListener(groupIndex1, childIndex1);
                        }
                    }
                });
                // A tap elsewhere on the row goes to itemClickListener, which opens the file
                // rather than ticking it.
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

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        View mContentLayout, mVSpace;
        TextView mTvTitle;
        ImageView mIvArrow;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mContentLayout = itemView.findViewById(R.id.content_layout);
            mVSpace = itemView.findViewById(R.id.v_space);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mIvArrow = itemView.findViewById(R.id.iv_arrow);
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;
        ImageView mIvIcon;
        CheckBox mCbFile;
        View mCbLayout, mVSpace, mContentLayout;

        public ContentViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mIvIcon = itemView.findViewById(R.id.iv_icon);
            mCbFile = itemView.findViewById(R.id.cb_file);
            mCbLayout = itemView.findViewById(R.id.cb_layout);
            mVSpace = itemView.findViewById(R.id.v_space);
            mContentLayout = itemView.findViewById(R.id.content_layout);
        }
    }

    /**
     * Implemented by the hosting activity; both methods receive an index into the group list and
     * an index into that group's childs list.
     */
    public interface OnOperationCallback {
        void checkChangeListener(int groupIndex, int childIndex);

        void itemClickListener(int groupIndex, int childIndex);
    }
}
