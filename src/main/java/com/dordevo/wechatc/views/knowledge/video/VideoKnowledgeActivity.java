/*
 * Shows video knowledge entries grouped by category in an expandable list with sticky headers,
 * loaded through KnowledgeSupport, and returns the chosen videos to the caller. mDatas is the same
 * list instance the adapter renders, so every change here is followed by notifyDataSetChanged. The
 * adapter reports taps as group and child indices, which are resolved against mDatas.
 * mSelectedDatas holds the same model objects whose isChecked flags the adapter draws. A single
 * tap sends one video; in multi-select mode up to MAX_SELECT_COUNT are collected, and a confirm
 * dialog returns them with RESULT_OK. Network callbacks hand all UI work to handler.
 */
package com.dordevo.wechatc.views.knowledge.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.dordevo.lrecyclerview.ItemDecoration.sticky.LuStickyItemDecoration;
import com.dordevo.lrecyclerview.ItemDecoration.sticky.OnStickyHeaderClickListener;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerViewAdapter;
import com.dordevo.lrecyclerview.recyclerview.expand.GroupModel;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.knowledge.KnowledgeSupport;
import com.dordevo.wechatc.views.knowledge.KnowledgeType;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeCategoryModel;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeChildModel;

import java.util.ArrayList;
import java.util.List;

public class VideoKnowledgeActivity extends BaseActivity1 implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvSend;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LuRecyclerView mRvContent;
    private LuRecyclerViewAdapter luRecyclerViewAdapter;
    private VideoKnowledgeAdapter adapter;
    /**
     * Groups are addressed by the groupIndex values the adapter reports, so this list and the
     * adapter's view of it must change together.
     */
    private List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> mDatas = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    /**
     * Caps the size of mSelectedDatas and appears as the denominator in the send button label.
     */
    private int MAX_SELECT_COUNT = 5;
    /**
     * Mirrored into the adapter through setIsMultiSelected whenever it changes, so rows show check
     * boxes and drop the single-send click.
     */
    private boolean isMultiSelected = false;
    /**
     * Palette spread over the groups in order after each load.
     */
    private int[] colors;
    /**
     * Kept in tap order and passed as is to sendVideo, so the returned list follows the order the
     * user picked.
     */
    private ArrayList<KnowledgeChildModel> mSelectedDatas = new ArrayList<>();

    public static void launch(Activity activity, int RequestCode) {
        // The caller receives the result in onActivityResult under RequestCode.
        activity.startActivityForResult(new Intent(activity, VideoKnowledgeActivity.class), RequestCode);
    }

    @Override
    protected void initParams() {
        // loadData's success path indexes this array, so it must be filled before any load
        // completes.
        colors = getResources().getIntArray(R.array.label_colors);
    }

    @Override
    protected void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvSend = (TextView) findViewById(R.id.tv_send);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refersh_layout);
        mRvContent = (LuRecyclerView) findViewById(R.id.rv_content);
    }

    @Override
    protected void initData() {
        ObjectsUtils.initSwipeRefreshLayout(mSwipeRefreshLayout, getResources(), this);
        // The adapter keeps the mDatas reference, so later clear and addAll calls show up without
        // building a new adapter.
        adapter = new VideoKnowledgeAdapter(mContext, mDatas);
        luRecyclerViewAdapter = new LuRecyclerViewAdapter(adapter);
        mRvContent.setAdapter(luRecyclerViewAdapter);
        mRvContent.setLayoutManager(mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        // The sticky decoration is built on the wrapping adapter, the one actually set on the
        // list.
        mRvContent.addItemDecoration(new LuStickyItemDecoration(luRecyclerViewAdapter));
        mRvContent.setFooterViewHint("", "已全部加载完", "");
    }

    @Override
    protected void initListener() {
        mTvSend.setOnClickListener(this);
        mIvBack.setOnClickListener(this);

        mRvContent.setOnStickyHeaderClickListener(new OnStickyHeaderClickListener() {
            @Override
            public void stickyHeaderClick(int adapterPosition) {
                LogUtils.et(TAG, "adapterPosition=" + adapterPosition);
                // Toggles the group, then pins its header to the top with zero offset so the
                // header stays under the finger.
                adapter.switchExpand(adapterPosition);
                mLayoutManager.scrollToPositionWithOffset(adapterPosition, 0);
            }
        });
        adapter.setCallback(new VideoKnowledgeAdapter.OnOperationCallback() {
            @Override
            public void checkChangeListener(final int groupIndex, final int childIndex) {
                // Checked entries are removed and unchecked. Unchecked entries are added only
                // while fewer than MAX_SELECT_COUNT are selected. With 5 already chosen, a sixth
                // tap only shows the toast and the flag stays false. The contains check keeps one
                // model from entering twice.
                KnowledgeChildModel currentData = mDatas.get(groupIndex).childs.get(childIndex);
                if (currentData.isChecked) {//当前状态是选择状态
                    mSelectedDatas.remove(currentData);
                    currentData.isChecked = !currentData.isChecked;
                } else {//当前状态是非选择状态
                    if (!mSelectedDatas.contains(currentData)) {
                        if (mSelectedDatas.size() < MAX_SELECT_COUNT) {
                            mSelectedDatas.add(currentData);
                            currentData.isChecked = !currentData.isChecked;
                        } else {
                            ToastUtils.showShort(mContext, "最多只能选择" + MAX_SELECT_COUNT + "张图片发送");
                        }
                    }
                }
                // Updates the counter label and redraws so the check boxes match the flags just
                // changed.
                updateTvSendStatus();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void videoClickListener(final int groupIndex, final int childIndex) {
                KnowledgeChildModel knowledgeChildModel = mDatas.get(groupIndex).childs.get(childIndex);
                // The model's content field is handed to the player as the video source, and its
                // title is used as the caption.
                JZVideoPlayerStandard.startFullscreen(VideoKnowledgeActivity.this, JZVideoPlayerStandard.class
                        , knowledgeChildModel.content, knowledgeChildModel.title);
            }

            @Override
            public void itemClickListener(final int groupIndex, final int childIndex) {
                KnowledgeChildModel knowledgeChildModel = mDatas.get(groupIndex).childs.get(childIndex);
                // A one-element list lets single sends go through the same confirm and result path
                // as multi-select.
                ArrayList<KnowledgeChildModel> list = new ArrayList<KnowledgeChildModel>();
                list.add(knowledgeChildModel);
                sendVideo(list);
            }

            @Override
            public void deleteCollectionItem(final int groupIndex, final int childIndex) {
                KnowledgeChildModel knowledgeChildModel = mDatas.get(groupIndex).childs.get(childIndex);
                deleteCollectionCategoryItem(groupIndex, childIndex, knowledgeChildModel);
            }
        });
    }

    /**
     * Example: with 2 selected the label reads 发送(2/5); outside multi-select it shows the mode
     * switch label.
     */
    private void updateTvSendStatus() {
        if (isMultiSelected) {
            mTvSend.setText("发送(" + mSelectedDatas.size() + "/" + MAX_SELECT_COUNT + ")");
        } else {
            mTvSend.setText("多选");
        }
    }

    private void deleteCollectionCategoryItem(final int groupIndex, final int childIndex, final KnowledgeChildModel data) {
        // Cancel only closes the dialog; the delete request is sent only on the positive button.
        new AlertDialog.Builder(mContext)
                .setTitle("删除收藏")
                .setMessage("<" + data.title + ">")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entry is removed by identity on the main thread, so a reload in
                        // the meantime cannot shift it. UI work is posted through handler.
                        ApiManager.deleteCollectionKnowledgeChildList(data.id, new ApiManager.RequestCallBack() {
                            @Override
                            public void onDeleteKnowledgeCollectionCategoryResult(boolean success, String msg) {
                                if (success) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Each group is scanned because the group index is not
                                            // used after the request. The entry is also dropped
                                            // from the selection so a deleted video cannot be
                                            // returned later, and the counter is refreshed.
                                            for (GroupModel<KnowledgeCategoryModel, KnowledgeChildModel> group : mDatas) {
                                                group.childs.remove(data);
                                            }
                                            mSelectedDatas.remove(data);
                                            updateTvSendStatus();
                                            adapter.notifyDataSetChanged();
                                            ToastUtils.showShort(mContext, "删除成功！");
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On failure the list and selection stay as they were.
                                            ToastUtils.showShort(mContext, "删除失败!");
                                        }
                                    });
                                }
                            }
                        });
                    }
                }).create().show();
    }

    @Override
    protected void loadData(boolean isLoadMore) {
        // isLoadMore does not change the request; it only decides below whether the result
        // replaces or extends mDatas.
        KnowledgeSupport.INSTANCE.getKnowlegeList(KnowledgeType.Video, new KnowledgeSupport.Callback() {
            @Override
            public void onSuccess(List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> source) {
                // A null result becomes an empty list, so a refresh still clears old data and
                // stops the spinner.
                if (source == null || source.isEmpty()) {
                    source = new ArrayList<>();
                }
                for (int i = 0; i < source.size(); i++) {
                    // Colors repeat cyclically. With 4 colors, the group at i = 4 gets colors[0]
                    // and i = 5 gets colors[1]. This runs on the callback thread, before anything
                    // is posted.
                    source.get(i).parent.color = colors[i % colors.length];
                }
                final List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> groups = source;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isLoadMore) {
                            mDatas.clear();
                        }
                        mDatas.addAll(groups);
                        // The whole list arrives in one response, so paging is marked finished
                        // after every load.
                        mRvContent.setNoMore(true);
                        adapter.notifyDataSetChanged();
                        competeRefresh();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load keeps whatever data is already shown and only ends the
                        // refresh state.
                        competeRefresh();
                        ToastUtils.showShort(mContext, "加载失败!");
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull to refresh leaves multi-select mode and empties the selection before reloading,
        // so the label and the rows reset along with the data.
        mSelectedDatas.clear();
        isMultiSelected = false;
        updateTvSendStatus();
        adapter.setIsMultiSelected(isMultiSelected);
        loadData(false);
    }

    private void competeRefresh() {
        // The swipe spinner is hidden 300 ms later and only if it is showing; refreshComplete runs
        // every time to end the list's own loading state.
        if (mSwipeRefreshLayout.isRefreshing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 300);
        }
        mRvContent.refreshComplete(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_send:
                // The button has three states. Outside multi-select it enters the mode. In the
                // mode with nothing picked, it leaves the mode. In the mode with items picked, it
                // sends them.
                if (isMultiSelected) {
                    if (mSelectedDatas == null || mSelectedDatas.isEmpty()) {
                        isMultiSelected = false;
                        updateTvSendStatus();
                        adapter.setIsMultiSelected(isMultiSelected);
                    } else {
                        sendVideo(mSelectedDatas);
                    }
                } else {
                    isMultiSelected = true;
                    updateTvSendStatus();
                    adapter.setIsMultiSelected(isMultiSelected);
                }
                break;
        }
    }

    private void sendVideo(final ArrayList<KnowledgeChildModel> selectedDatas) {
        StringBuilder sb = new StringBuilder();
        // One item reads ".<title>". Several are numbered from 1, for example "1.<a>" and "2.<b>",
        // one per line.
        if (selectedDatas.size() == 1) {
            sb.append(".<");
            sb.append(selectedDatas.get(0).title);
            sb.append(">\n");
        } else {
            for (int i = 0; i < selectedDatas.size(); i++) {
                sb.append(i + 1);
                sb.append(".<");
                sb.append(selectedDatas.get(i).title);
                sb.append(">\n");
            }
        }

        new AlertDialog.Builder(VideoKnowledgeActivity.this)
                .setTitle("发送视频")
                .setMessage(sb.toString())
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // putParcelableArrayListExtra requires KnowledgeChildModel to be
                        // Parcelable; callers read the list under checkedBeanList.
                        intent.putParcelableArrayListExtra("checkedBeanList", selectedDatas);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }).create().show();
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_knowledge_video;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing video when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press itself, for example by leaving fullscreen, the
        // activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
