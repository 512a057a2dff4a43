/*
 * Shows a page-by-page list of tasks of the type given in its arguments, filtered by a status
 * chosen from three toggle buttons. A plain load resets to page 1, replaces the list and bumps a
 * generation counter; a load-more asks for the next page and appends it. Responses from superseded
 * requests are discarded by comparing against the generation captured when the request was sent.
 * Swipe-to-refresh, a status change and MineMissionActivity all lead into loadData(false), and
 * every accepted response ends by clearing the refresh indicators after a short delay.
 */
package com.dordevo.wechatc.views.home.mine.mission;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.dordevo.lrecyclerview.interfaces.OnLoadMoreListener;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerViewAdapter;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.base.LazyBaseFragment;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.views.home.mine.mission.model.MissionModel;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务提醒列表
 */
public class MineMissonFragment extends LazyBaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private TextView mTvAll;
    private TextView mTvPeding;
    private TextView mTvComplete;
    private LoadingLayout mLoingView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LuRecyclerView mLrvContent;
    private LuRecyclerViewAdapter lRecyclerViewAdapter;
    private MissionAdapter adapter;

    /**
     * Task type passed on to the list request and to MissionAdapter, read in onCreate from the
     * newInstance arguments.
     */
    private int type; //传进来的任务类型

    private List<MissionModel> mDatas = new ArrayList<>();
    private int status = 2;  //0 待处理,1 已完成，2 全部

    /**
     * Set when a load-more page comes back empty. Later load-more calls then stop without a
     * request until a plain load clears the flag.
     */
    private boolean isNoMoreData = true;
    /**
     * While true, the full-screen loading view is shown; the first accepted response clears it.
     */
    private boolean isFirstIn = true;

    /**
     * Bumped by every plain load; a response whose request carried an older value is dropped.
     */
    private int loadGeneration;

    private TextView mTvSelected;

    public static MineMissonFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        MineMissonFragment fragment = new MineMissonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            type = bundle.getInt("type");
        }
    }


    @Override
    protected void initView() {
        mTvAll = contentView.findViewById(R.id.tv_all);
        mTvPeding = contentView.findViewById(R.id.tv_pending);
        mTvComplete = contentView.findViewById(R.id.tv_complete);
        mLoingView = contentView.findViewById(R.id.loading_view);
        mSwipeRefreshLayout = contentView.findViewById(R.id.swipe_refresh_layout);
        ObjectsUtils.initSwipeRefreshLayout(mSwipeRefreshLayout, getResources(), this);
        mLrvContent = contentView.findViewById(R.id.lrv_content);
    }

    @Override
    protected void initData() {
        // The adapter is given mDatas at construction and is refreshed with the current list after
        // each response.
        adapter = new MissionAdapter(mContext, mDatas, type);
        lRecyclerViewAdapter = new LuRecyclerViewAdapter(adapter);
        mLrvContent.setAdapter(lRecyclerViewAdapter);
        mLrvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mLrvContent.setLoadMoreEnabled(true);
    }

    @Override
    protected void initListener() {
        mLrvContent.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });

        mTvAll.setOnClickListener(this);
        // The All button starts selected to match the default status of 2.
        mTvAll.setSelected(true);
        mTvSelected = mTvAll;
        mTvPeding.setOnClickListener(this);
        mTvComplete.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    public void refresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        mLrvContent.setRefreshing(true);
        loadData(false);
    }

    public void completeRefresh() {
        // Waits 500 ms before hiding both refresh indicators.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                mLrvContent.refreshComplete(0);
            }
        }, 500);
    }

    @Override
    protected void loadData(boolean isLoadMore) {
        // A plain load always proceeds; a load-more proceeds only while more data is expected.
        if (!isLoadMore) {
            page = 1;
            isNoMoreData = false;
            loadGeneration++;
        } else {
            if (isNoMoreData) {
                mLrvContent.setNoMore(true);
                mLrvContent.refreshComplete(0);
                return;
            }
            page += 1;
        }
        // Example: a load-more is sent at generation 3, then a status tap raises the counter to 4.
        // When the load-more reply arrives, 3 != 4 and it is ignored, so old rows are never
        // appended under the new filter.
        final int generation = loadGeneration;
        if (isFirstIn) {
            mLoingView.loadStart();
        }
        ApiManager.getMineMissionList(status, type, page, pageSize, new ApiManager.RequestCallBack() {
            @Override
            public void onGetMineMissionResult(List<MissionModel> missionModels, String tipsText) {
                if (generation != loadGeneration) {
                    return;
                }
                if (isLoadMore) {
                    if (missionModels == null || missionModels.isEmpty()) {
                        isNoMoreData = true;
                        // Example: after page 1, a load-more requests page 2. If page 2 is empty
                        // the counter drops back to 1, and isNoMoreData stops any further request
                        // until a refresh.
                        page -= 1;
                        mLrvContent.setNoMore(true);
                    } else {
                        mDatas.addAll(missionModels);
                        adapter.refresh(mDatas);
                    }
                } else {
                    mDatas.clear();
                    // A null reply becomes an empty list. The adapter then gets this list object,
                    // which is the one later pages append to.
                    mDatas = missionModels != null ? missionModels : new ArrayList<MissionModel>();
                    adapter.refresh(mDatas);

                    if (mDatas == null || mDatas.isEmpty()) {
                        mLrvContent.setNoMore(true);
                    }
                }
                if (isFirstIn) {
                    mLoingView.loadCompleted();
                    isFirstIn = false;
                }

                completeRefresh();
            }
        });
    }

    /**
     * Moves the selected state from the previous button to the tapped one, then reloads from page
     * 1 with the status that onClick has already set.
     */
    private void tatusBtnChanged(TextView mTvCurrent) {
        if (mTvSelected != null) {
            mTvSelected.setSelected(false);
            mTvSelected = mTvCurrent;
            mTvSelected.setSelected(true);
        } else {
            mTvSelected = mTvCurrent;
            mTvSelected.setSelected(true);
        }
        refresh(); //更改状态后，刷新
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all:
                status = 2;
                tatusBtnChanged(mTvAll);

                break;
            case R.id.tv_pending:
                status = 0;
                tatusBtnChanged(mTvPeding);

                break;
            case R.id.tv_complete:
                status = 1;
                tatusBtnChanged(mTvComplete);

                break;
        }
    }

    @Override
    public int contentRes() {
        return R.layout.fragment_mine_mission;
    }
}
