/*
 * Shows card-type knowledge entries as colour-coded, collapsible groups and lets the user pick one
 * to send, returning the choice to the caller as an activity result. loadData asks
 * KnowledgeSupport for the groups and gives each group a colour from the label_colors array. It
 * then, on the handler, replaces or extends mDatas and redraws CardKnowledgeAdapter. Tapping a
 * card opens a confirmation dialog; confirming packs a MsgBean and the entry's title into an OK
 * result and finishes. Pull-to-refresh and both load outcomes end in competeRefresh, which stops
 * the refresh indicators.
 */
package com.dordevo.wechatc.views.knowledge.card;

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
import com.dordevo.wechatc.views.knowledge.model.KnowledgeCategoryModel;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeChildModel;

import java.util.ArrayList;
import java.util.List;

public class CardKnowledgeActivity extends BaseActivity1 implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private ImageView mIvBack;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LuRecyclerView mRvContent;

    /**
     * Groups shown in the list; handed to the adapter in initData and read by index when a card is
     * clicked, so its contents must match what the adapter displays.
     */
    private List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> mDatas = new ArrayList<>();
    private CardKnowledgeAdapter adapter;
    private LuRecyclerViewAdapter luRecyclerViewAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Palette read in initParams; it must be non-empty, since loadData picks entries modulo its
     * length.
     */
    private int[] colors;

    /**
     * Uses startActivityForResult so the caller receives the chosen card, under the given
     * requestCode, in its result callback.
     */
    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CardKnowledgeActivity.class), requestCode);
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_knowledge_card;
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
        adapter = new CardKnowledgeAdapter(mContext, mDatas);
        luRecyclerViewAdapter = new LuRecyclerViewAdapter(adapter);
        mRvContent.setAdapter(luRecyclerViewAdapter);
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRvContent.setLayoutManager(mLayoutManager);
        mRvContent.addItemDecoration(new LuStickyItemDecoration(luRecyclerViewAdapter));

        // Footer hint texts; only the second is non-empty, the one shown in the no-more state that
        // loadData sets after every successful load.
        mRvContent.setFooterViewHint("", "已全部加载完", "");
    }

    @Override
    protected void initListener() {
        mIvBack.setOnClickListener(this);
        mRvContent.setOnStickyHeaderClickListener(new OnStickyHeaderClickListener() {
            @Override
            public void stickyHeaderClick(int adapterPosition) {
                LogUtils.et(TAG, "adapterPosition=" + adapterPosition);
                // Passes the header's position to switchExpand, then scrolls that row to the top
                // with zero offset so the group starts at the top of the list.
                adapter.switchExpand(adapterPosition);
                mLayoutManager.scrollToPositionWithOffset(adapterPosition, 0);//置顶
            }
        });
        adapter.setCallback(new CardKnowledgeAdapter.OnOperationCallback() {
            @Override
            public void itemClickListener(int groupIndex, int childIndex) {
                // groupIndex and childIndex come from the adapter's index map and point straight
                // into mDatas, so mDatas must not change between bind and click without a rebind.
                final KnowledgeChildModel data = mDatas.get(groupIndex).childs.get(childIndex);
                showSendTextDialog(data);
            }
        });
    }

    /**
     * Cancel only closes the dialog; send builds the result and closes this screen.
     */
    private void showSendTextDialog(final KnowledgeChildModel result) {
        new AlertDialog.Builder(this)
                .setTitle("发送名片")
                .setMessage("<" + result.title + ">")
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MsgBean bean = new MsgBean();
                        // Timestamp in whole seconds by integer division: 12345 ms becomes 12.
                        bean.ad_chatting_time = System.currentTimeMillis() / 1000;
                        bean.ad_chatting_sate = 8;
                        bean.ad_chatting_issend = 1;
                        // The content wraps the entry's description as MP[...]; the title travels
                        // separately as the wechatId extra.
                        bean.ad_chatting_content = "MP[" + result.description + "]";

                        Intent intent = new Intent();
                        intent.putExtra("wechatId", result.title);
                        intent.putExtra("msgBean", bean);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void loadData(final boolean isLoadMore) {
        // Each call fetches the complete list; isLoadMore only decides whether the groups already
        // shown are kept.
        KnowledgeSupport.INSTANCE.getKnowlegeList(KnowledgeType.Card, new KnowledgeSupport.Callback() {
            @Override
            public void onSuccess(List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> datas) {
                // A null or empty result becomes an empty list, so a refresh with no data still
                // clears the screen and ends the refresh.
                if (datas == null || datas.isEmpty()) {
                    datas = new ArrayList<>();
                }
                for (int i = 0; i < datas.size(); i++) {
                    // Colours repeat cyclically: with five palette colours, group 7 gets
                    // colors[2].
                    datas.get(i).parent.color = colors[i % colors.length];
                }
                final List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> groups = datas;

                // Posting keeps list changes and view updates on the handler's thread, whichever
                // thread delivers the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isLoadMore) {
                            mDatas.clear();
                        }
                        mDatas.addAll(groups);
                        // The no-more flag is cleared before the notify and set after it, so every
                        // successful load leaves the list marked as fully loaded.
                        mRvContent.setNoMore(false);
                        adapter.notifyDataSetChanged();
                        mRvContent.setNoMore(true);
                        competeRefresh();
                    }
                });

            }

            @Override
            public void onFailure(final String errorMsg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                        // Failure still ends the refresh so the spinner does not stay on.
                        competeRefresh();
                    }
                });
            }
        });

    }

    @Override
    public void onRefresh() {
        loadData(false);
    }

    /**
     * Called after success and failure alike.
     */
    private void competeRefresh() {
        // The swipe spinner is hidden only if showing, and only after 300 ms; the list's own
        // refresh state is completed every time.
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
        }
    }

}
