/*
 * Lists applet knowledge entries in collapsible, colored groups and returns the chosen entry's
 * title to the activity that started it. loadData asks KnowledgeSupport for the Applet groups,
 * colors them, then moves them into mDatas through handler; swipe-to-refresh reruns that load. The
 * adapter holds the same mDatas list, so the list is only cleared and refilled, never replaced.
 * Tapping an entry opens a confirm dialog, and its send button sets RESULT_OK with the title and
 * finishes.
 */
package com.dordevo.wechatc.views.knowledge.applet;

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
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.views.knowledge.KnowledgeSupport;
import com.dordevo.wechatc.views.knowledge.KnowledgeType;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeCategoryModel;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeChildModel;

import java.util.ArrayList;
import java.util.List;

public class AppletKnowledgeActivity extends BaseActivity1 implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private ImageView mIvBack;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LuRecyclerView mRvContent;
    private LuRecyclerViewAdapter luRecyclerViewAdapter;
    private List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> mDatas = new ArrayList<>();
    private AppletKnowledgeAdapter adapter;
    private LinearLayoutManager mLayoutManager;
    private int[] colors;

    /**
     * Started for a result: on RESULT_OK the caller gets the entry title under the "program"
     * extra.
     */
    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AppletKnowledgeActivity.class), requestCode);
    }

    @Override
    protected void initParams() {
        // Palette that loadData cycles over the group headers.
        colors = getResources().getIntArray(R.array.label_colors);
    }

    @Override
    protected void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refersh_layout);
        mRvContent = findViewById(R.id.rv_content);
    }

    @Override
    protected void initData() {
        ObjectsUtils.initSwipeRefreshLayout(mSwipeRefreshLayout, getResources(), this);
        // The adapter receives the mDatas field itself, so the later clear and addAll calls on
        // that field are what the list shows.
        adapter = new AppletKnowledgeAdapter(mContext, mDatas);
        luRecyclerViewAdapter = new LuRecyclerViewAdapter(adapter);
        mRvContent.setAdapter(luRecyclerViewAdapter);
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRvContent.setLayoutManager(mLayoutManager);
        mRvContent.addItemDecoration(new LuStickyItemDecoration(luRecyclerViewAdapter));
        mRvContent.setFooterViewHint("", "已全部加载完", "");
    }

    @Override
    protected void initListener() {
        mIvBack.setOnClickListener(this);
        mRvContent.setOnStickyHeaderClickListener(new OnStickyHeaderClickListener() {
            @Override
            public void stickyHeaderClick(int adapterPosition) {
                LogUtils.et(TAG, "adapterPosition=" + adapterPosition);
                // Toggles the group under the pinned header, then scrolls that header to the top
                // so the group's rows start right below it.
                adapter.switchExpand(adapterPosition);
                mLayoutManager.scrollToPositionWithOffset(adapterPosition, 0);
            }
        });
        adapter.setCallback(new AppletKnowledgeAdapter.OnOperationCallback() {
            @Override
            public void onItemClickListener(int groupIndex, int childIndex) {
                // The indexes point into the same list the adapter binds, so they stay valid until
                // the next load replaces its contents.
                final KnowledgeChildModel data = mDatas.get(groupIndex).childs.get(childIndex);
                showSendTextDialog(data);
            }
        });
    }

    // 发送小程序
    private void showSendTextDialog(final KnowledgeChildModel data) {
        new AlertDialog.Builder(this)
                .setTitle("发送小程序")
                .setMessage("<" + data.title + ">\n")
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // The caller receives only the entry title, not the whole model.
                        intent.putExtra("program", data.title);
                        AppletKnowledgeActivity.this.setResult(RESULT_OK, intent);
                        AppletKnowledgeActivity.this.finish();
                    }
                }).create().show();
    }

    @Override
    protected void loadData(final boolean isLoadMore) {
        KnowledgeSupport.INSTANCE.getKnowlegeList(KnowledgeType.Applet, new KnowledgeSupport.Callback() {
            @Override
            public void onSuccess(List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> mDatas) {
                // The parameter shadows the field, so below the field is reached as
                // AppletKnowledgeActivity.this.mDatas. A null result is treated as an empty list.
                if (mDatas == null || mDatas.isEmpty()) {
                    mDatas = new ArrayList<>();
                }
                for (int i = 0; i < mDatas.size(); i++) {
                    // Colors repeat by index: with 4 colors, the fifth group (i = 4) gets
                    // colors[0] again.
                    mDatas.get(i).parent.color = colors[i % colors.length];
                }
                // Copied into a final local because the parameter is reassigned above, and the
                // Runnable can capture only final or effectively final variables.
                final List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> newDatas = mDatas;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh (isLoadMore false) replaces the groups; otherwise the new
                        // groups are appended to the existing ones.
                        if (!isLoadMore) {
                            AppletKnowledgeActivity.this.mDatas.clear();
                        }
                        AppletKnowledgeActivity.this.mDatas.addAll(newDatas);
                        mRvContent.setNoMore(false);
                        adapter.notifyDataSetChanged();
                        mRvContent.setNoMore(true);

                        competeRefresh();
                    }
                });
            }

            @Override
            public void onFailure(final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the refresh indicators before showing the message, and leaves the
                        // current list as it is.
                        competeRefresh();
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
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
     * Hides the spinner 300 ms later, and only if it is spinning; the list's refreshComplete call
     * runs every time.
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
        switch (v.getId()) {
            case R.id.iv_back:// 返回
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_knowledge_applet;
    }
}
