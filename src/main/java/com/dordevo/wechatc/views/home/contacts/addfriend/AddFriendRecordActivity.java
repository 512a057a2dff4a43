/*
 * Shows the paged history of friend-add requests with pull-to-refresh and load-more. loadData
 * resets paramsModel.page to 1 for a refresh or increments it for load-more, then sends the model
 * as JSON; the callback replaces or appends rows in mDatas, which the adapter renders.
 * isNoMoreData stops further page requests once a load-more page comes back empty, until the next
 * refresh clears it. Every callback hides the loading overlay and ends both refresh indicators.
 */
package com.dordevo.wechatc.views.home.contacts.addfriend;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.lrecyclerview.interfaces.OnLoadMoreListener;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerViewAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.home.contacts.addfriend.model.AddFriendRecordModel;
import com.dordevo.wechatc.views.home.contacts.addfriend.model.AddFriendRecordParamsModel;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加记录界面
 */
public class AddFriendRecordActivity extends BaseActivity1 implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    //控件-------------------------------------------------------------------------------------------
    private ImageView mIvBack; //返回
    private SwipeRefreshLayout mSwipeRefreshLayout; //下拉刷新控件
    private LuRecyclerView mLrvContent;
    private LoadingLayout mLoadingLayout; //加载框

    private List<AddFriendRecordModel> mDatas; //请求数据
    private AddFriendRecordAdapter adapter;
    private LuRecyclerViewAdapter lRecyclerViewAdapter;
    private AddFriendRecordParamsModel paramsModel; //请求参数
    /**
     * Set only by an empty load-more result and cleared only by a refresh.
     */
    private boolean isNoMoreData; //没有更多数据


    {
        mDatas = new ArrayList<>();
        paramsModel = new AddFriendRecordParamsModel();
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_add_friend_record;
    }

    @Override
    protected void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Passing this as listener routes pull gestures to onRefresh.
        ObjectsUtils.initSwipeRefreshLayout(mSwipeRefreshLayout, getResources(), this);
        mLrvContent = (LuRecyclerView) findViewById(R.id.lrv_content);
        mLrvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void initData() {
        // The adapter is built on the same mDatas list that the callback clears and fills, and
        // adapter.refresh is called after each change.
        lRecyclerViewAdapter = new LuRecyclerViewAdapter(adapter = new AddFriendRecordAdapter(mContext, mDatas));
        mLrvContent.setAdapter(lRecyclerViewAdapter);
        mLrvContent.setLoadMoreEnabled(true); //启用加载更多
    }

    @Override
    protected void initListener() {
        mIvBack.setOnClickListener(this); //返回键
        mLrvContent.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });

        // Shown here and hidden by the first page-request callback.
        mLoadingLayout.loadStart();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * 刷新
     */
    private void refresh() {
        // Both views are put in refreshing state so completeRefresh can end them together.
        mSwipeRefreshLayout.setRefreshing(true); //设置刷新状态
        mLrvContent.setRefreshing(true);

        loadData(false); //加载数据
    }

    /**
     * 完成刷新
     */
    private void completeRefresh() {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // Also called after load-more callbacks, where it ends the list's footer loading state.
        mLrvContent.refreshComplete(0); //刷新完成
    }

    @Override
    protected void loadData(boolean isLoadMore) {
        // Paging example: a refresh asks for page 1, two load-mores ask for pages 2 and 3; if page
        // 3 is empty, page goes back to 2 and isNoMoreData is set, so the next load-more returns
        // here with no request.
        if (!isLoadMore) {
            paramsModel.page = 1;
            isNoMoreData = false;
        } else {
            if (isNoMoreData) { //没有更多数据
                // Ends the load-more attempt at once, showing the no-more state instead of sending
                // a request.
                mLrvContent.setNoMore(true);
                mLrvContent.refreshComplete(0);
                return;
            }

            paramsModel.page++;
        }

        ApiManager.getAddFriendRecord(isLoadMore, GsonUtils.gson.toJson(paramsModel), new ApiManager.RequestCallBack() {
            @Override
            public void onGetAddFriendRecord(boolean loadMore, List<AddFriendRecordModel> list, String errorMsg) {

                LogUtils.et(TAG, GsonUtils.gson.toJson(list));

                // An error toast does not stop processing; a null list is then treated as an empty
                // page.
                if (!TextUtils.isEmpty(errorMsg))
                    ToastUtils.showShort(mContext, errorMsg);

                if (loadMore) {
                    if (list != null && !list.isEmpty()) {
                        mDatas.addAll(list);
                        adapter.refresh(mDatas);
                    } else {
                        isNoMoreData = true;
                        // Undoes the increment so page always names the last page that returned
                        // rows.
                        paramsModel.page--; //没有更多数据,返回原页面
                        mLrvContent.setNoMore(true);
                    }
                } else {
                    mDatas.clear();
                    if (list != null && !list.isEmpty()) {
                        // A first page under 3 rows marks the list as ended, e.g. 2 rows show with
                        // the no-more footer, while 3 or more leave load-more enabled.
                        if (list.size() < 3) {
                            mDatas.addAll(list);
                            adapter.refresh(mDatas);
                            mLrvContent.setNoMore(true); //不足3条
                        } else {
                            mDatas.addAll(list);
                            adapter.refresh(mDatas);
                        }
                    } else {
                        // An empty refresh still refreshes the adapter so rows from the previous
                        // load disappear.
                        adapter.refresh(mDatas);
                        mLrvContent.setNoMore(true);
                    }
                }

                // Runs for refresh and load-more alike, including failed requests.
                mLoadingLayout.loadCompleted(); //请求完成
                completeRefresh(); //完成刷新
            }
        });
    }

    //------------------------------------------------------------------------------------------
    //重写
    //------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * 外部调用Activity
     *
     * @param context
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, AddFriendRecordActivity.class));
    }

    //适配器------------------------------------------------------------------------------------------------------------
    class AddFriendRecordAdapter extends BaseRecyclerAdapter<AddFriendRecordModel> {
        public AddFriendRecordAdapter(Context context, List<AddFriendRecordModel> datas) {
            super(context, datas);
        }

        @Override
        protected void bindData(BaseViewHolder holder, int position, AddFriendRecordModel item) {
            TextView mTvMachine = (TextView) holder.getView(R.id.tv_machine); //机号
            TextView mTvCustomerInfo = (TextView) holder.getView(R.id.tv_customer_info); //客户信息
            TextView mTvContent = (TextView) holder.getView(R.id.tv_content); //内容
            TextView mTvDate = (TextView) holder.getView(R.id.tv_date); //日期
            View remarkLayout = holder.getView(R.id.remark_layout); //备注
            TextView mTvRemark = (TextView) holder.getView(R.id.tv_remark); //备注

            mTvMachine.setText(item.devicesNumber);
            mTvCustomerInfo.setText(item.counterpartyWechat);
            mTvContent.setText(item.statusStr);
            mTvDate.setText(item.addTimeStr);

            // Visibility is set in both branches because view holders are reused, so a hidden
            // remark row must be shown again for an item that has one.
            if (TextUtils.isEmpty(item.remark)) {
                remarkLayout.setVisibility(View.GONE);
            } else {
                remarkLayout.setVisibility(View.VISIBLE);
                mTvRemark.setText(item.remark);
            }
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_layout_add_friend_record;
        }
    }
}
