/*
 * Binds a two-level list of customer resources for an expandable RecyclerView. Each group row
 * shows a category name with an arrow, and tapping it toggles that group's expanded flag. Each
 * child row shows one resource as a picture, a video thumbnail or a file icon, chosen from its
 * file suffix. Rows are resolved through the inherited mIndexMap, which turns an adapter position
 * into a group index and, for child rows, a child index into mDatas. Child-row taps are not
 * handled here; they go to the OnOperationCallback set through setCallback, which receives group
 * and child indices rather than adapter positions.
 */
package com.dordevo.wechatc.views.chat.saveresources;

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
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.FileTypeUtils;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.views.chat.saveresources.model.CustomerInfoCategoryModel;
import com.dordevo.wechatc.views.chat.saveresources.model.CustomerInfoModel;

import java.util.List;

public class CustomerResourceAdapter extends BaseGroupExpandAdapter<CustomerInfoCategoryModel,
        CustomerInfoModel, RecyclerView.ViewHolder>{

    /**
     * Receiver for child-row actions; while it is null, every tap and long press on a child row is
     * ignored.
     */
    private OnOperationCallback callback;

    public void setCallback(OnOperationCallback callback) {
        this.callback = callback;
    }

    public CustomerResourceAdapter(Context Context, List<GroupModel<CustomerInfoCategoryModel, CustomerInfoModel>> datas) {
        super(Context, datas);
    }

    /**
     * View type 0 gets a header holder and every other type gets the content holder, so any
     * further view type would need its own branch here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_layout_group_list_header, viewGroup, false));
        }
        return new ContentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_layout_group_list_customer_resource, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Type 0 binds a group header and type 1 a child row; any other type leaves the holder
        // unbound.
        int type = getItemViewType(i);
        if (type == 0) {
            //父类
            int groupIndex = mIndexMap.get(i).groupIndex;
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            holder.mTvTitle.setText(mDatas.get(groupIndex).parent.name);
            // The arrow is turned 180 degrees while the group is expanded and left at 0 while it
            // is collapsed.
            holder.mIvArrow.setRotation(mDatas.get(groupIndex).isExpand ? 180 : 0);
            // The bottom spacer shows whenever the header is the last visible row of its group,
            // that is when the group is collapsed or expanded with a null or empty child list. It
            // is hidden only when expanded children follow it.
            if (mDatas.get(groupIndex).isExpand) {
                if (mDatas.get(groupIndex).childs == null || mDatas.get(groupIndex).childs.isEmpty()) {
                    holder.mVSpace.setVisibility(View.VISIBLE);
                } else {
                    holder.mVSpace.setVisibility(View.GONE);
                }
            } else {
                holder.mVSpace.setVisibility(View.VISIBLE);
            }
            //设置点击事件让悬停点击生效,也可以通过自己回调处理点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // groupIndex was captured at bind time; notifyDataSetChanged rebinds every
                    // row, so after the toggle the rebound headers and children get listeners
                    // carrying fresh indices.
                    mDatas.get(groupIndex).isExpand = !mDatas.get(groupIndex).isExpand;
                    notifyDataSetChanged();
                }
            });
        } else if (type == 1) {
            //子类
            ContentViewHolder holder = (ContentViewHolder) viewHolder;
            int groupIndex = mIndexMap.get(i).groupIndex;
            int childIndex = mIndexMap.get(i).childIndex;
            CustomerInfoModel resource = mDatas.get(groupIndex).childs.get(childIndex);

            // Hides the spacer only under the group's last child. For a group of three children,
            // childIndex 2 gives size-1 == 2 and the spacer is GONE, while indices 0 and 1 keep it
            // VISIBLE.
            holder.mVSpace.setVisibility(mDatas.get(groupIndex).childs.size() - 1 == childIndex ? View.GONE : View.VISIBLE);

            //判断文件类型：图片、视频、文件
            if (FileTypeUtils.isImageType(resource.fileSubfix)) {
                // Holders are recycled across resource kinds, so each branch sets all three
                // layouts and leaves exactly one visible; dropping one of these calls would let a
                // previous row's layout show through. Images are checked before videos.
                holder.mPictureLayout.setVisibility(View.VISIBLE);
                holder.mVideoLayout.setVisibility(View.GONE);
                holder.mFileLayout.setVisibility(View.GONE);

                if (TextUtils.isEmpty(resource.title)) {
                    //为空用“无标题”代替
                    holder.mTvPictureTitle.setText("无标题");
                } else {
                    holder.mTvPictureTitle.setText(resource.title);
                }

                //显示图片
                ImageLoaderUtils.INSTANCE.loadImage(mContext, resource.resourceUrl, holder.mIvPicture);

                //查看图片
                holder.mPictureLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            // The picture view is passed along with the indices, and the receiver
                            // looks the item up again from those indices.
                            callback.imageClickListener(groupIndex, childIndex, holder.mIvPicture);
                        }
                    }
                });

            } else if (FileTypeUtils.isVideoType(resource.fileSubfix)) {
                //视频
                holder.mPictureLayout.setVisibility(View.GONE);
                holder.mVideoLayout.setVisibility(View.VISIBLE);
                holder.mFileLayout.setVisibility(View.GONE);

                if (TextUtils.isEmpty(resource.title)) {
                    //为空用“无标题”代替
                    holder.mTvVideoTitle.setText("无标题");
                } else {
                    holder.mTvVideoTitle.setText(resource.title);
                }

                //显示视频第一帧图
                ImageLoaderUtils.INSTANCE.loadNetVideoImage(mContext,resource.resourceUrl,holder.mIvVideo);

                //查看视频
                holder.mVideoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.videoClickListener(groupIndex, childIndex);
                        }
                    }
                });

                //长按显示弹窗
                holder.mVideoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (callback != null) {
                            callback.videoLongClickListener(groupIndex, childIndex);
                        }
                        // Returning true consumes the long press, so the click listener on the
                        // same layout does not also fire.
                        return true;
                    }
                });

            } else {
                //文件
                holder.mPictureLayout.setVisibility(View.GONE);
                holder.mVideoLayout.setVisibility(View.GONE);
                // The file branch is the fallback for any suffix that is neither image nor video,
                // including an empty one. Its icon is picked by Utils.getFileType from the suffix,
                // which the activity strips to the text after the last dot before binding.
                holder.mFileLayout.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(resource.title)) {
                    //为空用“无标题”代替
                    holder.mTvFileTitle.setText("无标题");
                } else {
                    holder.mTvFileTitle.setText(resource.title);
                }

                //显示文件类型图标
                holder.mIvFile.setImageResource(Utils.getFileType(resource.fileSubfix));

                holder.mFileLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查看文件
                        if (callback != null) {
                            callback.fileClickListener(groupIndex, childIndex);
                        }
                    }
                });
            }
        }
    }

    /**
     * Holds the header row's views, looked up once in the constructor so that binding does not
     * search the view tree again.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder{

        View mContentLayout;
        View mVSpace;
        TextView mTvTitle;
        ImageView mIvArrow;

        public HeaderViewHolder(View view) {
            super(view);

            mContentLayout = view.findViewById(R.id.content_layout);
            mVSpace = view.findViewById(R.id.v_space);
            mTvTitle = view.findViewById(R.id.tv_title);
            mIvArrow = view.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * Holds all three resource layouts of a child row at once; onBindViewHolder shows one of them
     * and hides the other two.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder{

        View mVSpace;
        View mPictureLayout;
        TextView mTvPictureTitle;
        ImageView mIvPicture;
        View mVideoLayout;
        TextView mTvVideoTitle;
        ImageView mIvVideo;
        ImageView mIvVideoPlay;
        View mFileLayout;
        TextView mTvFileTitle;
        ImageView mIvFile;

        public ContentViewHolder(View view) {
            super(view);

            mVSpace = view.findViewById(R.id.v_space);
            mPictureLayout = view.findViewById(R.id.picture_layout);
            mTvPictureTitle = view.findViewById(R.id.tv_picture_title);
            mIvPicture = view.findViewById(R.id.iv_picture);
            mVideoLayout = view.findViewById(R.id.video_layout);
            mTvVideoTitle = view.findViewById(R.id.tv_video_title);
            mIvVideo = view.findViewById(R.id.iv_video);
            mIvVideoPlay = view.findViewById(R.id.iv_video_play);
            mFileLayout = view.findViewById(R.id.file_layout);
            mTvFileTitle = view.findViewById(R.id.tv_file_title);
            mIvFile = view.findViewById(R.id.iv_file);
        }
    }

    /**
     * Receives child-row actions as a group index into the adapter's data list and a child index
     * within that group's childs. These are not adapter positions, and they were captured at bind
     * time, so a receiver should range-check them against the current data.
     */
    public interface OnOperationCallback {

        //查看图片
        void imageClickListener(int itemPosition, int subItemPosition, View view);

        //查看视频
        void videoClickListener(int itemPosition, int subItemPosition);

        //长按视频弹窗
        void videoLongClickListener(int itemPosition, int subItemPosition);

        //点击文件查看
        void fileClickListener(int itemPosition, int subItemPosition);

    }
}
