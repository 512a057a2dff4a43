/*
 * Shows picture knowledge entries grouped by category in an expandable list with sticky headers.
 * The chosen entries go back to the caller as a parcelable list under the "checkedBeanList" extra.
 * loadData fetches the groups through KnowledgeSupport, colors each category and posts the result
 * onto handler, where it replaces or extends mDatas, the same list the adapter renders. The send
 * button switches between single mode, where tapping an entry sends it, and multi-select mode,
 * where up to MAX_SELECT_COUNT entries collect in mSelectedDatas and are sent together. Tapping a
 * picture opens PictureLargeActivity and remembers the entry; a later RESULT_OK with request code
 * 0 returns that entry. Long-pressing an entry in a collection category deletes it on the server
 * after the user confirms.
 */
package com.dordevo.wechatc.views.knowledge.picture;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.lrecyclerview.ItemDecoration.sticky.LuStickyItemDecoration;
import com.dordevo.lrecyclerview.ItemDecoration.sticky.OnStickyHeaderClickListener;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerViewAdapter;
import com.dordevo.lrecyclerview.recyclerview.expand.GroupModel;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.PictureLargeActivity;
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

/**
 * 图片知识库
 */
public class PictureKnowledgeActivity extends BaseActivity1 implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvSend;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LuRecyclerView mRvContent;
    private LinearLayoutManager mLayoutManager;
    /**
     * The adapter is built on this same list object, so the displayed rows change only when this
     * list is mutated and the adapter is notified.
     */
    private List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> mDatas = new ArrayList<>();
    private LuRecyclerViewAdapter luRecyclerViewAdapter;
    private PictureKnowledgeAdapter adapter;
    /**
     * Upper bound on mSelectedDatas in multi-select mode; it is also shown as the denominator in
     * the send button text.
     */
    private int MAX_SELECT_COUNT =5;
    private boolean isMultiSelected;//是否是多选
    /**
     * Entries picked in multi-select mode, kept in tap order; sendImage returns this list when the
     * send button is pressed.
     */
    private ArrayList<KnowledgeChildModel> mSelectedDatas = new ArrayList<>();
    /**
     * Category background colors from a resource array, handed out to groups in turn by loadData.
     */
    private int[] colors;

    /**
     * Starts the screen for a result; on a send the caller receives RESULT_OK and the picked
     * entries in the "checkedBeanList" extra.
     */
    public static void launch(Activity activity,int requestCode){
        activity.startActivityForResult(new Intent(activity, PictureKnowledgeActivity.class), requestCode);
    }

    @Override
    protected void initParams() {
        colors = getResources().getIntArray(R.array.label_colors);
    }

    @Override
    protected void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mTvSend = findViewById(R.id.tv_send);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refersh_layout);
        mRvContent = findViewById(R.id.rv_content);
    }

    @Override
    protected void initData() {
        ObjectsUtils.initSwipeRefreshLayout(mSwipeRefreshLayout, getResources(),this);
        adapter = new PictureKnowledgeAdapter(mContext, mDatas);
        // The inner adapter is wrapped by LuRecyclerViewAdapter, and the sticky header decoration
        // is built from the wrapper rather than the inner adapter.
        luRecyclerViewAdapter = new LuRecyclerViewAdapter(adapter);
        mRvContent.setAdapter(luRecyclerViewAdapter);
        mRvContent.setLayoutManager(mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRvContent.addItemDecoration(new LuStickyItemDecoration(luRecyclerViewAdapter));
        // Footer text for the no-more state, which loadData sets after every successful load.
        mRvContent.setFooterViewHint("", "已全部加载完", "");
    }

    @Override
    protected void initListener() {
        mTvSend.setOnClickListener(this);
        mIvBack.setOnClickListener(this);

        mRvContent.setOnStickyHeaderClickListener(new OnStickyHeaderClickListener() {
            @Override
            public void stickyHeaderClick(int adapterPosition) {
                // Tapping a sticky header toggles that group's expansion and scrolls its position
                // to the top, so the header stays in view.
                LogUtils.et(TAG,"adapterPosition="+adapterPosition);
                adapter.switchExpand(adapterPosition);
                mLayoutManager.scrollToPositionWithOffset(adapterPosition,0);
            }
        });

        adapter.setCallback(new PictureKnowledgeAdapter.OnOperationCallback() {
            @Override
            public void checkChangeListener(int groupIndex ,int childIndex) {
                KnowledgeChildModel bean = mDatas.get(groupIndex).childs.get(childIndex);
                if (bean.isChecked){
                    mSelectedDatas.remove(bean);
                    bean.isChecked = !bean.isChecked;
                }else {
                    // The contains check keeps the same entry object from being added to the
                    // selection twice.
                    if (!mSelectedDatas.contains(bean)){
                        if (mSelectedDatas.size() < MAX_SELECT_COUNT){
                            mSelectedDatas.add(bean);
                            bean.isChecked = !bean.isChecked;
                        }else {
                            ToastUtils.showShort(mContext,"最多只能选择"+ MAX_SELECT_COUNT +"张图片发送");
                        }
                    }
                }
                // Updates the count in the button and rebinds every row so the check boxes match
                // isChecked.
                updateTvSendStatus();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void itemClickListener(int groupIndex,int childIndex) {
               KnowledgeChildModel pictureData = mDatas.get(groupIndex).childs.get(childIndex);
                ArrayList<KnowledgeChildModel> pictureDatas = new ArrayList<>();
                pictureDatas.add(pictureData);
                sendImage(pictureDatas);
            }

            @Override
            public void imageClickListener(int groupIndex,int childIndex,View view) {
                // Remembered so that sendMsg can return this entry when the large-picture screen
                // reports RESULT_OK.
                lastClickGroupIndex = groupIndex;
                lastClickChildIndex = childIndex;
                KnowledgeChildModel bean = mDatas.get(groupIndex).childs.get(childIndex);
                PictureLargeActivity.launch(PictureKnowledgeActivity.this,view ,bean.content);
            }

            @Override
            public void deleteCollectionItem(int groupIndex, int childIndex) {
                KnowledgeChildModel bean = mDatas.get(groupIndex).childs.get(childIndex);
                deleteCollectionCategoryItem(groupIndex,childIndex,bean);
            }
        });

    }

    /**
     * In multi-select mode the button reads "发送(n/MAX_SELECT_COUNT)" with n the current selection
     * size, for example 2 of 5; otherwise it shows the label that enters multi-select.
     */
    private void updateTvSendStatus() {
        if (isMultiSelected){
            mTvSend.setText("发送"+"("+mSelectedDatas.size()+"/"+MAX_SELECT_COUNT+")");
        }else {
            mTvSend.setText("多选");
        }
    }

    //删除收藏，提示对话框
    private void deleteCollectionCategoryItem(int groupIndex ,int childIndex,KnowledgeChildModel data) {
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
                        ApiManager.deleteCollectionKnowledgeChildList(data.id,new ApiManager.RequestCallBack() {
                            @Override
                            public void onDeleteKnowledgeCollectionCategoryResult(boolean isSuccess, String des) {
                                if (isSuccess){
                                    // List change, adapter refresh and toast are posted through
                                    // handler rather than run inside the callback.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (GroupModel<KnowledgeCategoryModel, KnowledgeChildModel> group : mDatas) {
                                                group.childs.remove(data);
                                            }
                                            mSelectedDatas.remove(data);
                                            updateTvSendStatus();
                                            adapter.notifyDataSetChanged();
                                            ToastUtils.showShort(mContext,"删除成功！");
                                        }
                                    });
                                }else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showShort(mContext,"删除失败!");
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
        KnowledgeSupport.INSTANCE.getKnowlegeList(KnowledgeType.Picture,new KnowledgeSupport.Callback() {
            @Override
            public void onSuccess(List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> data) {
                // Non-empty data is kept as is; only null or empty data is replaced, so the loop
                // and addAll below need no null checks.
                if (data != null && !data.isEmpty()){

                }else {
                    data = new ArrayList<>();
                }

                final List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> result = data;
                // Colors cycle through the array by group index; with a 4-color array, for
                // example, the group at index 4 gets colors[0] and the group at index 5 gets
                // colors[1].
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).parent.color = colors[i % colors.length];
                }
                // mDatas is changed inside the posted runnable, next to the notifyDataSetChanged
                // call, rather than in this callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isLoadMore){
                            mDatas.clear();
                        }
                        mDatas.addAll(result);
                        // Everything arrives in one response, so paging is marked finished after
                        // every successful load.
                        mRvContent.setNoMore(true);
                        adapter.notifyDataSetChanged();
                        competeRefresh();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // A failure leaves mDatas unchanged; it only stops the refresh indicators and
                // shows a toast.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        competeRefresh();
                        ToastUtils.showShort(mContext,"加载失败!");
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        mSelectedDatas.clear();
        isMultiSelected=false;
        mTvSend.setText("多选");
        updateTvSendStatus();
        adapter.setIsMultiSelected(isMultiSelected);
        loadData(false);
    }

    /**
     * Stops both refresh indicators. The swipe spinner is hidden 300 ms later, and only if it is
     * showing; the list's own refresh state is ended at once.
     */
    private void competeRefresh() {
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
        // In single mode the send button enters multi-select. In multi-select with nothing chosen
        // it leaves multi-select. With a selection it opens the send confirmation.
        switch (v.getId()) {
            case R.id.iv_back://返回
                onBackPressed();
                break;
            case R.id.tv_send://发送
                if (isMultiSelected){

                    if (mSelectedDatas == null || mSelectedDatas.isEmpty()){
                        isMultiSelected = false;
                        updateTvSendStatus();
                        adapter.setIsMultiSelected(isMultiSelected);
                    }else {
                        sendImage(mSelectedDatas);
                    }
                }else {
                    isMultiSelected=true;
                    updateTvSendStatus();
                    adapter.setIsMultiSelected(isMultiSelected);
                }

                break;
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_knowledge_pickture;
    }

    /**
     * Lists the titles numbered from 1; for example two entries titled A and B give
     * "1.<A>\n2.<B>\n". On confirm it returns the list with RESULT_OK and finishes. Cancel only
     * closes the dialog and keeps the selection.
     */
    private void sendImage(ArrayList<KnowledgeChildModel> selectDatas) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < selectDatas.size(); i++) {
            stringBuilder.append(i + 1).append(".<").append(selectDatas.get(i).title).append(">").append("\n");
        }

        new AlertDialog.Builder(PictureKnowledgeActivity.this)
                .setTitle("发送图片")
                .setMessage(stringBuilder.toString())
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("checkedBeanList",selectDatas);
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }
                }).create().show();
    }

    /**
     * Returns the entry remembered from the last picture tap if its indices are still valid;
     * otherwise nothing happens and the screen stays open.
     */
    private void sendMsg() {
        KnowledgeChildModel childModel = getlastClickKnowledgeChildModel();
        if (childModel != null){
            ArrayList<KnowledgeChildModel> childModels = new ArrayList<>();
            childModels.add(childModel);
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("checkedBeanList",childModels);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    /**
     * -1 means no picture tap is pending.
     */
    private int lastClickGroupIndex = -1,lastClickChildIndex = -1;
    /**
     * Checks both indices against the current mDatas, because a reload or a deletion can shorten
     * the lists after the tap. Both indices are reset to -1 on every call, so each tap yields at
     * most one entry.
     */
    private KnowledgeChildModel getlastClickKnowledgeChildModel() {
        KnowledgeChildModel childModel = null;
        if ((lastClickGroupIndex != -1) && (lastClickGroupIndex < mDatas.size())){
            GroupModel<KnowledgeCategoryModel, KnowledgeChildModel> groupModel = mDatas.get(lastClickGroupIndex);
            if (groupModel.childs != null){
                if (lastClickChildIndex != -1 && lastClickChildIndex < groupModel.childs.size()){
                    childModel = groupModel.childs.get(lastClickChildIndex);
                }
            }
        }
        lastClickGroupIndex = lastClickChildIndex = -1;
        return childModel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK with request code 0 returns the last tapped picture; any other result
        // is ignored here.
        if (resultCode == Activity.RESULT_OK && requestCode == 0){
            sendMsg();
        }
    }


}
