/*
 * Binds each mass-circle record into one list row: title, sender, emoticon-rendered text, local
 * end date, a media block chosen by adCoshowType (image grid, video cover or link card), audience
 * and state labels, and edit/delete/resend controls. Which controls appear depends on the send
 * mode, the state, and whether the record's adStaffCode equals the logged-in user's id. Delete and
 * resend are handed to an OperationListener set by the host, together with the row position. Edit,
 * video, link, image-preview and detail clicks launch screens directly through the held activity
 * or mContext. A nested image adapter is cached on each grid RecyclerView's tag so recycled rows
 * reuse it.
 */
package com.dordevo.wechatc.views.home.mine.masscircle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.mediaselector.media.decoration.GridSpacingItemDecoration;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.MomentsSelectContactsActivity;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.utils.EmoticonUtils;
import com.dordevo.wechatc.utils.app.DateUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.image.GlideUtils;
import com.dordevo.wechatc.views.common.imagepreview.ImagePreviewActivity;
import com.dordevo.wechatc.views.home.mine.masscircle.detail.MassCircleRecordDetailActivity;
import com.dordevo.wechatc.views.home.mine.masscircle.detail.MassCircleRecordFriendDetailActivity;
import com.dordevo.wechatc.views.home.mine.masscircle.model.MassCircleModel;
import com.dordevo.wechatc.widget.MarqueeTextView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 类名				：MassCircleRecordAdapter
 * 功能				：个人热圈记录Adapter
 */
public class MassCircleRecordAdapter extends BaseRecyclerAdapter<MassCircleModel>
{
    /**
     * Kept separately because the superclass only receives the base context; the activity is used
     * wherever an activity context is needed: fullscreen video, the edit screen, the link intent
     * and the image preview.
     */
    private AppCompatActivity activity;

    public void setOperationListener(OperationListener operationListener)
    {
        this.operationListener = operationListener;
    }

    /**
     * Callbacks receive the adapter position captured when the row was last bound, not a position
     * looked up at click time.
     */
    public interface OperationListener
    {
        void onDelete(int index);

        void onResend(int index);
    }

    /**
     * Stays null until setOperationListener is called; until then, delete and resend clicks only
     * log.
     */
    private OperationListener operationListener;

    public MassCircleRecordAdapter(AppCompatActivity activity, List<MassCircleModel> list)
    {
        // The base context, not the activity, becomes mContext, so intents started from mContext
        // outside an activity need FLAG_ACTIVITY_NEW_TASK (see jump2SelectFriends).
        super(activity.getBaseContext(), list);
        this.activity = activity;
    }

    /**
     * Rows are recycled, so each branch below sets visibility and text explicitly. A value outside
     * the handled cases of a switch leaves whatever the previous record bound into that view.
     */
    @Override
    protected void bindData(final BaseViewHolder holder, final int position, final MassCircleModel model)
    {
        MarqueeTextView titleView = (MarqueeTextView) holder.getView(R.id.tv_title);
        TextView nameView = (TextView) holder.getView(R.id.tv_name);
        View operationLayout = holder.getView(R.id.operation_layout);
        ImageView deleteView = (ImageView) holder.getView(R.id.iv_delete);
        ImageView editView = (ImageView) holder.getView(R.id.iv_edit);

        TextView resendView = (TextView) holder.getView(R.id.tv_resend);

        TextView contentView = (TextView) holder.getView(R.id.tv_content);
        View videoLayout = holder.getView(R.id.video_layout);
        ImageView videoImageView = (ImageView) holder.getView(R.id.iv_video);
        RecyclerView contentImageRecycler = (RecyclerView) holder.getView(R.id.rv_content_image);

        View linkLayout = holder.getView(R.id.link_layout);
        ImageView linkImageView = (ImageView) holder.getView(R.id.iv_link_image);
        TextView linkContentView = (TextView) holder.getView(R.id.tv_link_content);

        TextView dateView = (TextView) holder.getView(R.id.tv_date);

        TextView sendObjectView = (TextView) holder.getView(R.id.tv_send_object);
        View objectTypeLayout = holder.getView(R.id.object_type_layout);
        TextView objectTypeView = (TextView) holder.getView(R.id.tv_object_type);
        View sendTypeLayout = holder.getView(R.id.send_type_layout);
        TextView sendTypeView = (TextView) holder.getView(R.id.tv_send_type);
        View canEditLayout = holder.getView(R.id.can_edit_layout);
        TextView canEditView = (TextView) holder.getView(R.id.tv_can_eidt);

        TextView sendStateView = (TextView) holder.getView(R.id.tv_send_state);

        //标题,发送人
        titleView.setText(model.adCoshowTitle);
        // An empty staff code, or the literal string "null", falls back to the "管理员" label.
        nameView.setText(!TextUtils.isEmpty(model.adStaffCode) && !"null".equals(model.adStaffCode) ? model.adStaffCode : "管理员");

        //内容
        if (TextUtils.isEmpty(model.adCoshowTxt) || "null".equals(model.adCoshowTxt))
        {
            contentView.setVisibility(View.GONE);
        } else
        {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(EmoticonUtils.replaceEmoticon(mContext.getResources(), model.adCoshowTxt));
        }

        //日期
        dateView.setText(DateUtils.utcToLocal(model.adCoshowEndime, "yyyy-MM-dd HH:mm:ss"));

        //内容图片
        MImageAdapter imageAdapter = (MImageAdapter) contentImageRecycler.getTag();
        switch (model.adCoshowType)
        {
            case 0: //图片
                contentImageRecycler.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.GONE);
                linkLayout.setVisibility(View.GONE);
                if (imageAdapter == null)
                {
                    // The list given here is replaced by refresh below on every bind, so the
                    // cached adapter always shows the current record's images.
                    imageAdapter = new MImageAdapter(mContext, model.adCoshowImg);
                    contentImageRecycler.setTag(imageAdapter);
                }
                // A three-column grid. The spacing decoration is added only when none exists,
                // because addItemDecoration stacks decorations and repeated binds would multiply
                // the spacing.
                contentImageRecycler.setLayoutManager(new GridLayoutManager(mContext, 3));
                if (contentImageRecycler.getItemDecorationCount() == 0)
                {
                    contentImageRecycler.addItemDecoration(new GridSpacingItemDecoration(3, 10, true));
                }
                imageAdapter.refresh(model.adCoshowImg);
                contentImageRecycler.setAdapter(imageAdapter);
                break;
            case 1: //视频
                contentImageRecycler.setVisibility(View.GONE);
                linkLayout.setVisibility(View.GONE);
                if (model.adCoshowImg == null || model.adCoshowImg.isEmpty())
                {
                    videoLayout.setVisibility(View.GONE);
                } else
                {
                    videoLayout.setVisibility(View.VISIBLE);

                    // For video records, index 0 is the video URL and an optional index 1 is the
                    // cover image; without index 1 the cover URL is derived from the video URL.
                    String targetImage = "";
                    String url = model.adCoshowImg.get(0);
                    if (model.adCoshowImg.size() > 1)
                    {
                        targetImage = model.adCoshowImg.get(1);
                    } else
                    {
                        try
                        {
                            // Keeps everything up to the last slash, then the file name up to its
                            // last underscore, and appends "_imageAndroid". For example,
                            // a/b/clip_01.mp4 becomes a/b/clip_imageAndroid. If no underscore
                            // follows the last slash, substring throws, the exception is caught,
                            // and targetImage stays empty.
                            targetImage = url.substring(0, url.lastIndexOf("/") + 1) +
                                    url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("_")) + "_imageAndroid";
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    GlideUtils.loadImage(mContext, targetImage, videoImageView);
                }
                break;
            case 2: //网址
                contentImageRecycler.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                linkLayout.setVisibility(View.VISIBLE);
                // Link records are read as index 0 = link text and index 1 = preview image, so the
                // list needs at least two entries here or get throws.
                GlideUtils.loadImage(mContext, model.adCoshowImg.get(1), linkImageView);
                linkContentView.setText(model.adCoshowImg.get(0));
                break;
        }

        // Sets the audience label. Cases 3 and 4 mean chosen friends who can or cannot see the
        // post; cases 5 and 6 mean labels. The adCoshowSend switch further down runs after this
        // one and sets sendTypeLayout visible for send modes 0 and 1, so the GONE set here only
        // survives for other send values.
        switch (model.adCoshowChoose)
        {
            case 0:
                sendObjectView.setText("机号");
                sendTypeLayout.setVisibility(View.GONE);
                canEditLayout.setVisibility(View.GONE);
                objectTypeLayout.setVisibility(View.GONE);
                break;
            case 1:
                sendObjectView.setText("好友");
                sendTypeLayout.setVisibility(View.GONE);
                canEditLayout.setVisibility(View.GONE);
                objectTypeLayout.setVisibility(View.GONE);
                break;
            case 2:
                sendObjectView.setText("好友"); //无编辑
                sendTypeLayout.setVisibility(View.GONE);
                canEditLayout.setVisibility(View.GONE);
                objectTypeLayout.setVisibility(View.GONE);
                break;
            case 3: //部分可见 好友
                sendObjectView.setText("好友");
                sendTypeLayout.setVisibility(View.VISIBLE);
                objectTypeLayout.setVisibility(View.VISIBLE);
                objectTypeView.setText("部分可见");
                canEditLayout.setVisibility(View.VISIBLE);
                canEditView.setText("可以编辑");
                break;
            case 4: //不给谁看 好友
                sendObjectView.setText("好友");
                sendTypeLayout.setVisibility(View.VISIBLE);
                objectTypeLayout.setVisibility(View.VISIBLE);
                objectTypeView.setText("不给谁看");
                canEditLayout.setVisibility(View.VISIBLE);
                canEditView.setText("可以编辑");
                break;
            // The label cases leave sendTypeLayout untouched; its visibility comes from the
            // send-mode switch below or from the row's previous bind.
            case 5: //部分可见 标签
                sendObjectView.setText("标签");
                objectTypeLayout.setVisibility(View.VISIBLE);
                objectTypeView.setText("部分可见");
                canEditLayout.setVisibility(View.GONE);
                break;
            case 6: //不给谁看 标签
                sendObjectView.setText("标签");
                objectTypeLayout.setVisibility(View.VISIBLE);
                objectTypeView.setText("不给谁看");
                canEditLayout.setVisibility(View.GONE);
                break;
        }

        //发送类型及状态
        switch (model.adCoshowSate)
        {
            case 0: //未发任务
                sendStateView.setText("未发任务");
                break;
            case 1: //提交到手机
                sendStateView.setText("提交到手机");
                break;
            case 2: //草稿箱
                sendStateView.setText("草稿箱");
                break;
            case 3: //发送成功
                sendStateView.setText("发送成功");
                break;
            case 4: //含失败
                sendStateView.setText("含失败");
                break;
        }

        // Edit/delete (operationLayout) and resend depend on send mode plus state, and only the
        // owner ever sees them. For an immediate send (0), edit/delete shows only for a draft
        // (state 2). For a scheduled send (1), it shows for an unsent task (0) or a draft (2).
        // Resend shows in either mode only when some sends failed (state 4). For example, an
        // owner's scheduled record in state 0 shows edit/delete and no resend.
        switch (model.adCoshowSend)
        {
            case 0: //即时
                sendTypeLayout.setVisibility(View.VISIBLE);
                sendTypeView.setText("即时");

                switch (model.adCoshowSate)
                {
                    case 0: //未发任务
                        resendView.setVisibility(View.GONE);
                        operationLayout.setVisibility(View.GONE);
                        break;
                    case 1: //提交到手机
                        resendView.setVisibility(View.GONE);
                        operationLayout.setVisibility(View.GONE);
                        break;
                    case 2: //草稿箱
                        // TextUtils.equals copes with null staff codes, but
                        // LoginSupport.INSTANCE.mineBean itself must already be set, or this
                        // dereference throws.
                        if (TextUtils.equals(model.adStaffCode, LoginSupport.INSTANCE.mineBean.id))
                        {
                            operationLayout.setVisibility(View.VISIBLE);
                        } else
                        {
                            operationLayout.setVisibility(View.GONE);
                        }

                        resendView.setVisibility(View.GONE);
                        break;
                    case 3: //发送成功
                        resendView.setVisibility(View.GONE);
                        operationLayout.setVisibility(View.GONE);
                        break;
                    case 4: //含失败
                        if (TextUtils.equals(model.adStaffCode, LoginSupport.INSTANCE.mineBean.id))
                        {
                            resendView.setVisibility(View.VISIBLE);
                        } else
                        {
                            resendView.setVisibility(View.GONE);
                        }

                        operationLayout.setVisibility(View.GONE);
                        break;
                }
                break;
            case 1: //定时
                sendTypeLayout.setVisibility(View.VISIBLE);
                sendTypeView.setText("定时");

                switch (model.adCoshowSate)
                {
                    case 0: //未发任务
                        if (TextUtils.equals(model.adStaffCode, LoginSupport.INSTANCE.mineBean.id))
                        {
                            operationLayout.setVisibility(View.VISIBLE);
                        } else
                        {
                            operationLayout.setVisibility(View.GONE);
                        }

                        resendView.setVisibility(View.GONE);
                        break;
                    case 1: //提交到手机
                        operationLayout.setVisibility(View.GONE);
                        resendView.setVisibility(View.GONE);
                        break;
                    case 2: //草稿箱
                        if (TextUtils.equals(model.adStaffCode, LoginSupport.INSTANCE.mineBean.id))
                        {
                            operationLayout.setVisibility(View.VISIBLE);
                        } else
                        {
                            operationLayout.setVisibility(View.GONE);
                        }
                        resendView.setVisibility(View.GONE);
                        break;
                    case 3: //发送成功
                        operationLayout.setVisibility(View.GONE);
                        resendView.setVisibility(View.GONE);
                        break;
                    case 4: //含失败
                        if (TextUtils.equals(model.adStaffCode, LoginSupport.INSTANCE.mineBean.id))
                        {
                            resendView.setVisibility(View.VISIBLE);
                        } else
                        {
                            resendView.setVisibility(View.GONE);
                        }

                        operationLayout.setVisibility(View.GONE);
                        break;
                }
                break;
        }
        //-----------------------------------------------------------------------------------------

        //重发
        resendView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LogUtils.et(TAG, "重发按钮点击");
                if (operationListener != null)
                {
                    operationListener.onResend(position);
                }
            }
        });

        //编辑
        editView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LogUtils.et(TAG, "编辑按钮点击");
                // Editing opens the content screen with the whole model and does not go through
                // OperationListener.
                MassCircleContentActivity.launch(activity, model);
            }
        });

        //删除
        deleteView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LogUtils.et(TAG, "删除按钮点击");
                if (operationListener != null)
                {
                    operationListener.onDelete(position);
                }
            }
        });

        //视频
        videoLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LogUtils.et(TAG, "视频按钮点击");
                // Repeats the binding-time check, because the layout's click listener is attached
                // even when the video block is hidden.
                if (model.adCoshowImg == null || model.adCoshowImg.isEmpty())
                {
                    ToastUtils.showLong(mContext, "视频链接错误");
                } else
                {
                    JZVideoPlayerStandard.startFullscreen(activity, JZVideoPlayerStandard.class, model.adCoshowImg.get(0), model.adCoshowTitle);
                }
            }
        });

        //网址
        linkLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A link click needs more than three entries. Index 2 is URL-decoded as UTF-8 and
                // opened with ACTION_VIEW. Any exception, such as a bad encoding or no activity to
                // handle the URI, shows the same toast. Binding only reads indexes 0 and 1, so a
                // two-entry record displays but is not clickable.
                if (model.adCoshowImg == null || model.adCoshowImg.size() <= 3)
                {
                    ToastUtils.showShort(mContext, "链接错误");
                } else
                {
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(model.adCoshowImg.get(2), "UTF-8")));
                        activity.startActivity(intent);
                    } catch (Exception e)
                    {
                        ToastUtils.showShort(mContext, "链接错误");
                    }
                }
            }
        });

        //可编辑
        canEditView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Logs only; no action is attached to the can-edit label.
                LogUtils.et(TAG, "可编辑按钮点击");
            }
        });

        //详情
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LogUtils.et(TAG, "item点击");
                // Routes to a detail screen by audience type. Device-number records (0) open the
                // record detail with type 0. Friend records (1, 2) open the friend detail. Label
                // records (5, 6) pass their type and labels to the record detail.
                switch (model.adCoshowChoose)
                {
                    case 0: //机号
                        MassCircleRecordDetailActivity.launch(mContext, model.adCoshowId, 0);
                        break;
                    case 1: //好友
                        MassCircleRecordFriendDetailActivity.launch(mContext, model.adCoshowId);
                        break;
                    case 2: //好友 无编辑
                        MassCircleRecordFriendDetailActivity.launch(mContext, model.adCoshowId);
                        break;
                    case 3: //指定可见 好友
                        // For chosen-friend records (3, 4), the friend detail opens only if the
                        // send is scheduled and its end time, converted from UTC to a local
                        // timestamp, is already past. Otherwise, for example for any immediate
                        // send, the friend selector opens so the audience can be changed.
                        if (model.adCoshowSend == 1 && DateUtils.utcToLocalTimestap(model.adCoshowEndime) < System.currentTimeMillis())
                        {
                            MassCircleRecordFriendDetailActivity.launch(mContext, model.adCoshowId);
                        } else
                        {
                            jump2SelectFriends(model);
                        }
                        break;
                    case 4: //指定不可见 好友
                        if (model.adCoshowSend == 1 && DateUtils.utcToLocalTimestap(model.adCoshowEndime) < System.currentTimeMillis())
                        {
                            MassCircleRecordFriendDetailActivity.launch(mContext, model.adCoshowId);
                        } else
                        {
                            jump2SelectFriends(model);
                        }
                        break;
                    case 5: //标签 部分可见
                        // The raw cast requires adChooseLabel to be an ArrayList at runtime; any
                        // other List implementation throws ClassCastException here.
                        MassCircleRecordDetailActivity.launch(mContext, model.adCoshowId, 5, (ArrayList) model.adChooseLabel);
                        break;
                    case 6: //标签 不可见
                        MassCircleRecordDetailActivity.launch(mContext, model.adCoshowId, 6, (ArrayList) model.adChooseLabel);
                        break;
                }
            }
        });
    }

    /**
     * Opens the contact selector for a record. selectType is 0 for audience types 1 and 3 and 1
     * for types 2 and 4; callers here only pass 3 or 4. NEW_TASK is added because mContext is the
     * base context, not an activity.
     */
    private void jump2SelectFriends(MassCircleModel model)
    {
        Intent intent = new Intent(mContext, MomentsSelectContactsActivity.class);
        if (model.adCoshowChoose == 1 || model.adCoshowChoose == 3)
        {
            intent.putExtra("selectType", 0);
        } else if (model.adCoshowChoose == 2 || model.adCoshowChoose == 4)
        {
            intent.putExtra("selectType", 1);
        }

        // The record id is sent as a boxed Integer under "ad_coshow_id".
        intent.putExtra("ad_coshow_id", Integer.valueOf(model.adCoshowId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    protected int getLayoutId(int viewType)
    {
        // Every record row uses the same layout; viewType is ignored.
        return R.layout.item_layout_mass_circle_record;
    }

    /**
     * An inner rather than static class, so image clicks can reach the outer adapter's activity
     * for the preview transition.
     */
    class MImageAdapter extends BaseRecyclerAdapter<String>
    {

        public MImageAdapter(Context context, List<String> list)
        {
            super(context, list);
        }

        @Override
        protected void bindData(final BaseViewHolder holder, int position, final String imagePath)
        {
            // Each grid cell is one image URL from the record's adCoshowImg list.
            ImageView imageView = (ImageView) holder.getView(R.id.iv_image);

            GlideUtils.loadImage(mContext, imagePath, imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Passes the tapped cell's view along with the path so the preview screen can
                    // start from that cell; it shows just this image, not the whole list.
                    ImagePreviewActivity.launch(activity, holder.itemView, imagePath);
                }
            });
        }

        @Override
        protected int getLayoutId(int viewType)
        {
            // Each grid cell uses its own small layout holding a single iv_image view.
            return R.layout.item_layout_circle_record_image;
        }
    }
}
