/*
 * Lists link-type knowledge entries grouped by category in an expandable list with pinned group
 * headers, and hands a chosen link back to the calling screen as its result. The BaseActivity1
 * hooks load the color palette, find the views, wire the adapter and listeners, and fetch data
 * through KnowledgeSupport. Results are posted through handler so that the list changes, refresh
 * indicators and toasts all run on that handler's thread. mDatas is the list passed to the
 * adapter, and each change made to it here is followed by notifyDataSetChanged. Tapping an entry
 * confirms and sends it back; long-pressing an entry in a collection category confirms and deletes
 * it through ApiManager.
 */
package com.dordevo.wechatc.views.knowledge.link;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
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

public class LinkKnowledgeActivity extends BaseActivity1 implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private ImageView mIvBack;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LuRecyclerView mRvContent;
    private LuRecyclerViewAdapter luRecyclerViewAdapter;
    private LinkKnowledgeAdapter adapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Groups of categories with their entries, cleared or appended by loadData and pruned after a
     * successful delete.
     */
    private List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> mDatas = new ArrayList<>();

    /**
     * Palette cycled across groups by index in loadData; it must be filled by initParams before
     * the first successful load.
     */
    private int[] colors;

    /**
     * Started for a result: after the user confirms a send, the caller receives RESULT_OK with a
     * "link" string list and a "msgBean" extra.
     */
    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LinkKnowledgeActivity.class), requestCode);
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_knowledge_link;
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

        adapter = new LinkKnowledgeAdapter(mContext, mDatas);
        // The sticky decoration and footer work on the wrapping LuRecyclerViewAdapter, while
        // binding and expand state stay in LinkKnowledgeAdapter.
        luRecyclerViewAdapter = new LuRecyclerViewAdapter(adapter);
        mRvContent.setAdapter(luRecyclerViewAdapter);
        mRvContent.setLayoutManager(mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRvContent.addItemDecoration(new LuStickyItemDecoration(luRecyclerViewAdapter));
        // Sets only the no-more text, which shows after setNoMore(true) in loadData.
        mRvContent.setFooterViewHint("", "已全部加载完", "");
    }

    @Override
    protected void initListener() {
        mIvBack.setOnClickListener(this);

        // Clicking a pinned header toggles that group, then scrolls its header to the very top
        // with zero offset so the list lines up under the pinned copy.
        mRvContent.setOnStickyHeaderClickListener(new OnStickyHeaderClickListener() {
            @Override
            public void stickyHeaderClick(int adapterPosition) {
                LogUtils.et(TAG, "adapterPosition=" + adapterPosition);
                adapter.switchExpand(adapterPosition);
                mLayoutManager.scrollToPositionWithOffset(adapterPosition, 0);
            }
        });

        // The adapter reports group and child indexes as they were at bind time, and these are
        // resolved against mDatas here.
        adapter.setCallback(new LinkKnowledgeAdapter.OnOperationCallback() {
            @Override
            public void itemClickListener(int groupIndex, int childIndex) {
                GroupModel<KnowledgeCategoryModel, KnowledgeChildModel> groupModel = mDatas.get(groupIndex);
                KnowledgeChildModel data = groupModel.childs.get(childIndex);
                showSendTextDialog(data);
            }

            @Override
            public void deleteCollectionItem(int groupIndex, int childIndex) {
                GroupModel<KnowledgeCategoryModel, KnowledgeChildModel> groupModel = mDatas.get(groupIndex);
                KnowledgeChildModel data = groupModel.childs.get(childIndex);
                deleteCollectionCategoryItem(groupIndex, childIndex, data);
            }
        });
    }

    //删除收藏项
    private void deleteCollectionCategoryItem(final int groupIndex, final int childIndex, final KnowledgeChildModel data) {
        // Confirms deletion of a collection entry. Cancel does nothing; on confirm the server
        // delete runs first, and the local list changes only when it reports success.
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
                        ApiManager.deleteCollectionKnowledgeChildList(data.id, new ApiManager.RequestCallBack() {
                            @Override
                            public void onDeleteKnowledgeCollectionCategoryResult(boolean isSuccess, String msg) {
                                if (isSuccess) {
                                    // The entry is removed by identity on the main thread, so a
                                    // reload in the meantime cannot shift it.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The entry is removed from whichever group holds it,
                                            // not looked up by groupIndex, so a shifted index
                                            // cannot delete the wrong row.
                                            for (GroupModel<KnowledgeCategoryModel, KnowledgeChildModel> group : mDatas) {
                                                group.childs.remove(data);
                                            }
                                            adapter.notifyDataSetChanged();
                                            ToastUtils.showShort(mContext, "删除成功！");
                                        }
                                    });
                                } else {
                                    // A failed delete leaves mDatas untouched and only shows a
                                    // toast.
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
     * 发送链接
     */
    private void showSendTextDialog(final KnowledgeChildModel data) {
        // Confirms sending a link. The message shows the entry's content, which the adapter
        // displays as the URL.
        new AlertDialog.Builder(LinkKnowledgeActivity.this)
                .setTitle("发送链接")
                .setMessage("<" + data.content + ">")
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MsgBean msgBean = new MsgBean();
                        // The timestamp is in whole seconds since the epoch, not milliseconds.
                        msgBean.ad_chatting_time = System.currentTimeMillis() / 1000;
                        msgBean.ad_chatting_sate = 6;
                        msgBean.ad_chatting_issend = 1;
                        // Content is encoded as a(content)[title], so content "u" with title "t"
                        // gives "a(u)[t]".
                        msgBean.ad_chatting_content = "a(" + data.content + ")[" + data.title + "]";

                        // Always exactly four strings in fixed order (title, image, content,
                        // description), with null or empty fields replaced by "" so the receiver
                        // can read them by position.
                        ArrayList<String> linkInfo = new ArrayList<>();
                        linkInfo.add(!TextUtils.isEmpty(data.title) ? data.title : "");
                        linkInfo.add(!TextUtils.isEmpty(data.image) ? data.image : "");
                        linkInfo.add(!TextUtils.isEmpty(data.content) ? data.content : "");
                        linkInfo.add(!TextUtils.isEmpty(data.description) ? data.description : "");

                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("link", linkInfo);
                        intent.putExtra("msgBean", msgBean);

                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                })
                .create().show();
    }

    @Override
    protected void loadData(final boolean loadMore) {
        // The same fetch runs whether or not loadMore is set; the flag only decides whether the
        // groups already shown are kept.
        KnowledgeSupport.INSTANCE.getKnowlegeList(KnowledgeType.Link, new KnowledgeSupport.Callback() {
            @Override
            public void onSuccess(List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> data) {
                // A null result becomes an empty list, so a refresh still clears the screen and
                // stops the indicators.
                if (data == null || data.isEmpty()) {
                    data = new ArrayList<>();
                }
                for (int i = 0; i < data.size(); i++) {
                    // Colors repeat by group index: with three colors, groups 0 to 4 get colors 0,
                    // 1, 2, 0, 1. An empty palette would make the modulo throw.
                    data.get(i).parent.color = colors[i % colors.length];
                }
                // A final copy is needed because data is reassigned above and the Runnable
                // captures it.
                final List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> groups = data;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!loadMore) {
                            mDatas.clear();
                        }
                        mDatas.addAll(groups);
                        // The no-more state is reset before the list is notified and set again
                        // afterwards, so the footer ends every load in its all-loaded state.
                        mRvContent.setNoMore(false);
                        adapter.notifyDataSetChanged();
                        mRvContent.setNoMore(true);
                        competeRefresh();
                    }
                });
            }

            @Override
            public void onFailure(final String message) {
                // On failure the data is kept; only the indicators stop and any non-empty message
                // is shown.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        competeRefresh();
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.showShort(mContext, message);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always replaces the whole list.
        loadData(false);
    }

    /**
     * Hides the swipe spinner 300 ms later, and only if it is showing. The list's own refresh
     * state is always completed at once.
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
        // Only the back arrow is handled here.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
