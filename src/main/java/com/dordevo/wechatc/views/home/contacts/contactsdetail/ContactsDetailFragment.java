/*
 * Pages through one contact's detail records of a given type from the server into a load-more
 * list. A fresh load replaces the list, and a load-more appends to it. type and the contact's
 * wechat arrive through arguments set by newInstance. For type 1 (tasks), a top bar of all,
 * pending and complete filters sets status and reloads from page 1. Each request captures a
 * sequence number, so replies to a superseded fresh load are dropped and a filter switch never
 * mixes old results into the new list.
 */
package com.dordevo.wechatc.views.home.contacts.contactsdetail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.dordevo.lrecyclerview.interfaces.OnLoadMoreListener;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerViewAdapter;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.base.BaseFragment;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.model.ContactsDetailModel;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

public class ContactsDetailFragment extends BaseFragment implements View.OnClickListener {
    private List<ContactsDetailModel> mDatas = new ArrayList<>();
    private ContactsDetailAdapter adapter;
    private LuRecyclerViewAdapter recyclerViewAdapter;

    private LoadingLayout mLoadingLayout;
    private View mTopLayout;
    private TextView mTvAll;
    private TextView mTvPeding;
    private TextView mTvComplete;
    private LuRecyclerView mLrvContent;
    private TextView mTvSelected;

    /**
     * Set once a load-more returns nothing; further load-more calls stop early until a fresh load
     * clears it.
     */
    private boolean isNoMoreData;
    /**
     * Bumped on each fresh load; callbacks carrying an older value are ignored.
     */
    private int loadSeq;
    private int type;
    /**
     * Filter sent to the server: 2 for all, 0 for pending, 1 for complete, following the onClick
     * mapping; non-task types always use 0.
     */
    private int status = 2;
    private String wechat;

    /**
     * Becomes true once initData has built the adapter and attached it to the list.
     */
    public boolean isInit;

    /**
     * Use this factory so that onCreate can read type and wechat from the arguments bundle.
     */
    public static ContactsDetailFragment newInstance(int type, String wechat) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("wechat", wechat);
        ContactsDetailFragment fragment = new ContactsDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            wechat = bundle.getString("wechat");
        }
        //类型 1-任务
        if (type == 1) {
            status = 2;
        } else {
            status = 0;
        }
        LogUtils.et(TAG, "onCreate");
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtils.et(TAG, "onResume");
    }

    @Override
    public int contentRes() {
        return R.layout.fragment_layout_contacts_detail;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.et(TAG, "onDestroy");
    }

    @Override
    protected void initView() {
        mTopLayout = contentView.findViewById(R.id.top_layout);
        // The filter bar is shown only for task lists.
        mTopLayout.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        mLrvContent = (LuRecyclerView) contentView.findViewById(R.id.lrv_content);
        mTvAll = (TextView) contentView.findViewById(R.id.tv_all);
        mTvPeding = (TextView) contentView.findViewById(R.id.tv_pending);
        mTvComplete = (TextView) contentView.findViewById(R.id.tv_complete);
        mLoadingLayout = (LoadingLayout) contentView.findViewById(R.id.loading_layout);
    }


    @Override
    protected void initData() {
        // mDatas is shared with the adapter, and loadData refreshes the adapter with the current
        // list after each accepted reply.
        adapter = new ContactsDetailAdapter(mContext, mDatas);
        recyclerViewAdapter = new LuRecyclerViewAdapter(adapter);
        mLrvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mLrvContent.setAdapter(recyclerViewAdapter);
        mLrvContent.setLoadMoreEnabled(true);
        isInit = true;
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
        mTvPeding.setOnClickListener(this);
        mTvComplete.setOnClickListener(this);
        // Highlights the button matching the starting status; for other types mTvSelected stays
        // null.
        if (type == 1) {
            switch (status) {
                case 0:
                    mTvSelected = mTvPeding;
                    break;
                case 1:
                    mTvSelected = mTvComplete;
                    break;
                case 2:
                default:
                    mTvSelected = mTvAll;
                    break;
            }
            mTvSelected.setSelected(true);
        }
    }

    @Override
    public void loadData(final boolean isLoadMore) {
        // A fresh load restarts at page 1 and invalidates pending callbacks; a load-more advances
        // the page unless the end was already reached.
        if (!isLoadMore) {
            loadSeq++;
            page = 1;
            isNoMoreData = false;
        } else {
            // Already at the end, so the footer is closed without sending a request.
            if (isNoMoreData) {
                mLrvContent.setNoMore(true);
                mLrvContent.refreshComplete(0);
                return;
            }
            page++;
        }
        if (!isLoadMore && !isNoMoreData) {
            mLoadingLayout.loadStart();
        }
        // Captured so the callback can tell whether a newer fresh load started after this request.
        final int seq = loadSeq;
        ApiManager.getUserDetail(wechat, page, pageSize, type, status, new ApiManager.RequestCallBack() {
            @Override
            public void onGetUserDetail(List<ContactsDetailModel> datas, String msg) {
                LogUtils.et(TAG, GsonUtils.gson.toJson(datas));
                // Example: the user taps pending while the all filter is still loading, so loadSeq
                // goes from 1 to 2 and the reply for seq 1 is dropped here.
                if (seq != loadSeq) {
                    return;
                }
                if (isLoadMore) {
                    // An empty page marks the end, and page-- undoes the page++ so page stays at
                    // the last page that held data.
                    if (datas == null || datas.isEmpty()) {
                        isNoMoreData = true;
                        page--;
                        mLrvContent.setNoMore(true);
                    } else {
                        mDatas.addAll(datas);
                        adapter.refresh(mDatas);
                    }
                } else {
                    // A null reply keeps the old list; otherwise the fresh page becomes the new
                    // list.
                    if (datas != null) {
                        mDatas.clear();
                        mDatas = datas;
                    }
                    adapter.refresh(mDatas);
                    // Fewer than pageSize items on the first page means there is nothing more to
                    // fetch.
                    if (datas == null || datas.size() < pageSize) {
                        mLrvContent.setNoMore(true);
                    }
                }
                // Both the loading overlay and the list's refresh state are closed on every
                // accepted reply.
                mLoadingLayout.loadCompleted();
                mLrvContent.refreshComplete(0);
            }
        });
    }

    /**
     * Moves the highlight to the tapped button and reloads from page 1 with the status that
     * onClick just set.
     */
    private void tatusBtnChanged(TextView status) {
        if (mTvSelected != null) {
            mTvSelected.setSelected(false);
            mTvSelected = status;
            mTvSelected.setSelected(true);
        } else {
            mTvSelected = status;
            mTvSelected.setSelected(true);
        }
        loadData(false);
    }

    @Override
    public void onClick(View v) {
        // Each button sets status before calling tatusBtnChanged, because loadData reads status
        // when it builds the request.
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
}
