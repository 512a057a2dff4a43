/*
 * Shows knowledge cards grouped under colored, collapsible category headers and returns the card
 * the user chooses to share to the calling activity. launch starts it for a result. The setup
 * hooks bind the views, attach the pull-to-refresh and sticky-header list, and wire the clicks.
 * loadData fetches the Card groups, colors each group and moves them into mDatas inside a runnable
 * posted to handler. Tapping a card opens a confirm dialog whose share button builds a MsgBean,
 * puts it into the result Intent with the card's title and description, and finishes with
 * RESULT_OK. The adapter reads the same mDatas list, and the shown code changes that list only
 * inside handler-posted runnables, each followed by a data-set notification.
 */
package com.dordevo.wechatc.views.knowledge.sharecard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dordevo.lrecyclerview.ItemDecoration.sticky.LuStickyItemDecoration;
import com.dordevo.lrecyclerview.ItemDecoration.sticky.OnStickyHeaderClickListener;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerViewAdapter;
import com.dordevo.lrecyclerview.recyclerview.expand.GroupModel;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.views.knowledge.KnowledgeSupport;
import com.dordevo.wechatc.views.knowledge.KnowledgeType;
import com.dordevo.wechatc.views.knowledge.card.CardKnowledgeAdapter;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeCategoryModel;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeChildModel;

import java.util.ArrayList;
import java.util.List;

public class ShareCardKnowledgeActivity extends BaseActivity1 implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Backing list shared with the adapter by reference: each GroupModel holds one category
     * (parent) and its cards (childs), and click handlers index into it with the adapter's group
     * and child positions.
     */
    private List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> mDatas = new ArrayList<>();

    /**
     * 启动类方法
     */
    public static void launch(Activity activty, int requestCode) {
        // The caller receives the chosen card in onActivityResult under requestCode, and the
        // result is RESULT_OK only when the dialog's share button is pressed.
        activty.startActivityForResult(new Intent(activty, ShareCardKnowledgeActivity.class), requestCode);
    }

    /**
     * Palette loaded from R.array.label_colors and cycled over the groups by index in loadData, so
     * it must be loaded before a load succeeds.
     */
    private int[] colors;

    @Override
    protected void initParams() {
        colors = getResources().getIntArray(R.array.label_colors);
    }

    private ImageView mIvBack;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LuRecyclerView mRvContent;

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_knowledge_share_card;
    }

    /**
     * 初始化视图方法
     */
    @Override
    protected void initView() {

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refersh_layout);
        mRvContent = (LuRecyclerView) findViewById(R.id.rv_content);
    }

    private CardKnowledgeAdapter adapter;
    private LuRecyclerViewAdapter luRecyclerViewAdapter;
    private LinearLayoutManager mLayoutManager;

    @Override
    protected void initData() {
        // Registers this activity's onRefresh as the handler for the pull gesture.
        ObjectsUtils.initSwipeRefreshLayout(mSwipeRefreshLayout, getResources(), this);
        adapter = new CardKnowledgeAdapter(mContext, mDatas);
        luRecyclerViewAdapter = new LuRecyclerViewAdapter(adapter);
        mRvContent.setAdapter(luRecyclerViewAdapter);
        mRvContent.setLayoutManager(mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The sticky decoration is built on the wrapper adapter, which is the adapter the list
        // actually uses.
        mRvContent.addItemDecoration(new LuStickyItemDecoration(luRecyclerViewAdapter));

        mRvContent.setFooterViewHint("", "已全部加载完", "");
    }

    /**
     * 添加监听方法
     */
    @Override
    protected void initListener() {


        mIvBack.setOnClickListener(this);
        mRvContent.setOnStickyHeaderClickListener(new OnStickyHeaderClickListener() {
            @Override
            public void stickyHeaderClick(int adapterPosition) {
                LogUtils.et(TAG, "adapterPosition=" + adapterPosition);
                // Toggles the tapped group, then pins its header to the top of the screen (offset
                // 0) so the changed group starts in view.
                adapter.switchExpand(adapterPosition);
                mLayoutManager.scrollToPositionWithOffset(adapterPosition, 0);
            }
        });

        //卡片点击事件
        adapter.setCallback(new CardKnowledgeAdapter.OnOperationCallback() {
            @Override
            public void itemClickListener(int groupPosition, int childPosition) {
                // groupPosition and childPosition index mDatas directly, so they must come from
                // the same list the adapter renders.
                KnowledgeChildModel clickData = mDatas.get(groupPosition).childs.get(childPosition);
                showSendTextDialog(clickData);
            }
        });

    }

    /**
     * Confirm dialog: cancel only closes it, while share sends the card back to the caller and
     * closes the screen.
     */
    private void showSendTextDialog(final KnowledgeChildModel data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("分享到")
                .setMessage("<" + data.title + ">")
                .setNegativeButton("取消", null)
                .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MsgBean msgBean = new MsgBean();
                        // Whole seconds from milliseconds by integer division, for example 12 345
                        // ms gives 12.
                        msgBean.ad_chatting_time = System.currentTimeMillis() / 1000;
                        msgBean.ad_chatting_sate = 8;
                        msgBean.ad_chatting_issend = 1;
                        msgBean.type = 1001;
                        // The description is wrapped as MP[...] for the message text, while the
                        // raw title and description also travel as separate extras.
                        msgBean.ad_chatting_content = "MP[" + data.description+"]";

                        Intent intent = new Intent();
                        intent.putExtra("wechatId", data.title);
                        intent.putExtra("expand1", data.description);
                        intent.putExtra("msgBean", msgBean);

                        // The result must be set before finish so that the caller receives it.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }).create()
                .show();
    }

    /**
     * 加载数据方法
     */
    @Override
    protected void loadData(final boolean isLoadMore) {
        // Results are passed to handler before they touch views or mDatas, so the list changes on
        // the handler's thread rather than on the callback's thread.
        KnowledgeSupport.INSTANCE.getKnowlegeList(KnowledgeType.Card, new KnowledgeSupport.Callback() {
            @Override
            public void onSuccess(List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> groups) {

                // A null or empty result becomes an empty list, so the rest still runs, and on a
                // refresh the screen is cleared.
                if (groups == null || groups.isEmpty()) {
                    groups = new ArrayList<>();
                }

                for (int i = 0; i < groups.size(); i++) {
                    // Colors cycle by group index: with 4 colors, groups 0 to 5 get colors 0, 1,
                    // 2, 3, 0, 1.
                    groups.get(i).parent.color = colors[i % colors.length];
                }
                final List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> result = groups;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //清理数据
                        if (!isLoadMore) {
                            mDatas.clear();
                        }
                        mDatas.addAll(result);
                        // Clears the no-more state before notifying, then sets it again, so the
                        // list ends marked as fully loaded.
                        mRvContent.setNoMore(false);
                        adapter.notifyDataSetChanged();
                        mRvContent.setNoMore(true);
                        competeRefresh();
                    }
                });


            }

            @Override
            public void onFailure(final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        // The loading indicators are stopped on failure too, so a failed pull does
                        // not leave the spinner running.
                        competeRefresh();
                    }
                });
            }
        });
    }

    /**
     * 下拉刷新的方法回调
     */
    @Override
    public void onRefresh() {
        loadData(false);
    }


    /**
     * Ends both loading indicators: if the pull spinner is showing, it is hidden after a 300 ms
     * delay, and refreshComplete(0) is called on the list in every case.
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

    /**
     * 回调点击事件监听
     */
    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, so it is the only id handled.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

        }
    }
}
