/*
 * Shows the text knowledge base as a list of colored, collapsible category groups and returns the
 * entry the user picks to the activity that launched it. initData connects TextKnowledgeAdapter,
 * the LuRecyclerViewAdapter that wraps it and a sticky header decoration to the shared mDatas
 * list. loadData fills that list from KnowledgeSupport, and both of its callbacks end in
 * competeRefresh. Tapping an entry goes through the adapter callback to a send dialog, which
 * finishes the activity with a result Intent. Long presses in collection categories open a delete
 * dialog that calls ApiManager, and list changes from network callbacks are posted through handler
 * before any view is touched.
 */
package com.dordevo.wechatc.views.knowledge.text;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.widget.ImageView;

import com.dordevo.lrecyclerview.ItemDecoration.sticky.LuStickyItemDecoration;
import com.dordevo.lrecyclerview.ItemDecoration.sticky.OnStickyHeaderClickListener;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerViewAdapter;
import com.dordevo.lrecyclerview.recyclerview.expand.GroupModel;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MsgBean;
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

public class TextKnowledgeActivity extends BaseActivity1 implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private ImageView mIvBack;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LuRecyclerView mRvContent;
    private TextKnowledgeAdapter adapter;
    private LuRecyclerViewAdapter luRecyclerViewAdapter;
    /**
     * Group list that the adapter renders. It is never reassigned: loads and deletes change it in
     * place and then notify the adapter.
     */
    private List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> mDatas = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    /**
     * Label colors read once in initParams, then cycled over the groups by index in loadData.
     */
    private int[] colors;

    /**
     * The caller gets the chosen text back in onActivityResult under this requestCode.
     * showSendTextDialog sets one of two result codes.
     */
    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, TextKnowledgeActivity.class), requestCode);
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_knowledge_text;
    }

    @Override
    protected void initParams() {
        colors = getResources().getIntArray(R.array.label_colors);
    }

    @Override
    protected void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refersh_layout);
        mRvContent = (LuRecyclerView) findViewById(R.id.rv_content);
    }

    @Override
    protected void initData() {
        ObjectsUtils.initSwipeRefreshLayout(mSwipeRefreshLayout, getResources(), this);
        adapter = new TextKnowledgeAdapter(mContext, mDatas);
        // The list and the sticky decoration are both given this wrapper, not TextKnowledgeAdapter
        // itself.
        luRecyclerViewAdapter = new LuRecyclerViewAdapter(adapter);
        mRvContent.setAdapter(luRecyclerViewAdapter);
        mRvContent.setLayoutManager(mLayoutManager = new LinearLayoutManager(mContext, OrientationHelper.VERTICAL, false));
        mRvContent.addItemDecoration(new LuStickyItemDecoration(luRecyclerViewAdapter));
        // Only the middle footer hint is non-empty. It pairs with the setNoMore(true) call that
        // ends every successful load.
        mRvContent.setFooterViewHint("", "已全部加载完", "");
    }

    @Override
    protected void initListener() {
        mIvBack.setOnClickListener(this);

        mRvContent.setOnStickyHeaderClickListener(new OnStickyHeaderClickListener() {
            @Override
            public void stickyHeaderClick(int position) {
                LogUtils.et(TAG, "adapterPosition=" + position);
                // The header's position goes to switchExpand and is then scrolled to the top edge
                // with zero offset, so the toggled group starts at the top of the list.
                adapter.switchExpand(position);
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        });
        adapter.setCallback(new TextKnowledgeAdapter.OnOperationCallback() {
            @Override
            public void onItemClickListener(int groupIndex, int childIndex) {
                // The indices come from the adapter's bind step, so they point into the current
                // mDatas and into that group's childs.
                KnowledgeChildModel data = mDatas.get(groupIndex).childs.get(childIndex);
                showSendTextDialog(data);
            }

            @Override
            public void onItemLongClickListener(int groupIndex, int childIndex) {
                KnowledgeChildModel data = mDatas.get(groupIndex).childs.get(childIndex);
                deleteCollectionCategoryItem(groupIndex, childIndex, data);
            }
        });
    }

    /**
     * Asks for confirmation before removing an entry from the collection. The local list changes
     * only when the server reports success; a failure shows just a toast, and the negative button
     * only closes the dialog.
     */
    private void deleteCollectionCategoryItem(final int groupIndex, final int childIndex, final KnowledgeChildModel data) {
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
                        // Only the entry's id is sent to the server; the group and child indices
                        // are not used here.
                        ApiManager.deleteCollectionKnowledgeChildList(data.id, new ApiManager.RequestCallBack() {
                            @Override
                            public void onDeleteKnowledgeCollectionCategoryResult(boolean success, String errormsg) {
                                if (success) {
                                    // Removes the entry from whichever group holds it. The list
                                    // change and the redraw are both posted.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (GroupModel<KnowledgeCategoryModel, KnowledgeChildModel> group : mDatas) {
                                                // List.remove matches with equals and drops at most
                                                // one occurrence per group. Groups without the entry
                                                // are left unchanged.
                                                group.childs.remove(data);
                                            }
                                            adapter.notifyDataSetChanged();
                                            ToastUtils.showShort(mContext, "删除成功！");
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showShort(mContext, "删除失败!");
                                        }
                                    });
                                }
                            }
                        });
                    }
                })
                .create().show();
    }

    /**
     * Cancel leaves the activity open. Edit finishes with RESULT_FIRST_USER and only the text,
     * while Send finishes with RESULT_OK and both the text and a new MsgBean.
     */
    private void showSendTextDialog(final KnowledgeChildModel data) {
        new AlertDialog.Builder(this)
                .setTitle("发送文本")
                .setMessage("<" + data.content + ">")
                .setNegativeButton("取消", null)
                .setNeutralButton("编辑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("content", data.content);
                        setResult(Activity.RESULT_FIRST_USER, intent);
                        finish();
                    }
                })
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MsgBean msg = new MsgBean();
                        // Timestamp in whole seconds, with the remainder dropped: 12345 ms gives
                        // 12.
                        msg.ad_chatting_time = System.currentTimeMillis() / 1000;
                        msg.ad_chatting_sate = 0;
                        msg.ad_chatting_issend = 1;
                        msg.ad_chatting_content = data.content;

                        Intent intent = new Intent();
                        intent.putExtra("content", data.content);
                        intent.putExtra("msgBean", msg);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                })
                .create().show();
    }

    /**
     * isLoadMore only decides whether the current groups are cleared first. A refresh replaces
     * them, while a load-more appends the new groups after them.
     */
    @Override
    protected void loadData(final boolean isLoadMore) {
        //获取文本知识库
        KnowledgeSupport.INSTANCE.getKnowlegeList(KnowledgeType.Text, new KnowledgeSupport.Callback() {
            @Override
            public void onSuccess(List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> gdata) {
                // A null or empty result becomes an empty list. A refresh then still clears the
                // old groups, and the coloring loop does nothing.
                if (gdata == null || gdata.isEmpty()) {
                    gdata = new ArrayList<>();
                }
                for (int i = 0; i < gdata.size(); i++) {
                    // Colors repeat by group index. With five colors, the sixth group (i = 5) gets
                    // colors[0].
                    gdata.get(i).parent.color = colors[i % colors.length];
                }
                final List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> groups = gdata;
                // Coloring happens in the callback itself, but mDatas is changed only inside the
                // posted task, together with the redraw.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isLoadMore) {
                            mDatas.clear();
                        }
                        mDatas.addAll(groups);
                        // The list is taken out of its no-more state for the redraw and put back
                        // afterwards. Every successful load therefore ends marked as fully loaded,
                        // since loadData passes no page.
                        mRvContent.setNoMore(false);
                        adapter.notifyDataSetChanged();

                        mRvContent.setNoMore(true);
                        competeRefresh();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        competeRefresh();
                        ToastUtils.showShort(mContext, "加载失败!");
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads from scratch instead of appending.
        loadData(false);
    }

    /**
     * Runs after every load. The swipe spinner is hidden 300 ms later, and only if it
     * is showing.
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
        // This runs on every call, whether or not the swipe spinner was showing.
        mRvContent.refreshComplete(0);
    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view registered with this listener.
        if (v.getId() == R.id.iv_back) onBackPressed();
    }
}
