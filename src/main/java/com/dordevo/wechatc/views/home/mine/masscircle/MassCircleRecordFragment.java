/*
 * Shows a paged list of sent mass-circle records, fetched with ApiManager.getMassCircleRecords
 * using the title, time range and selected tags read from the hosting MassCircleRecordActivity.
 * Pull-to-refresh and forceRefresh restart at page 1 through loadData(false), and scrolling to the
 * end calls loadData(true) for the next page. Both kinds of reply arrive in requestCallBack, which
 * replaces or extends mDatas and stops the refresh spinners. Rows can be deleted after a confirm
 * dialog or resent; each is a server call whose reply updates the list in place, and a host that
 * implements CircleRecordFragmentCallback is told when these requests start and end.
 */
package com.dordevo.wechatc.views.home.mine.masscircle;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.dordevo.lrecyclerview.interfaces.OnLoadMoreListener;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerViewAdapter;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.base.BaseFragment;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.home.mine.masscircle.model.CircleLabelModel;
import com.dordevo.wechatc.views.home.mine.masscircle.model.MassCircleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈发送记录列表fragment
 */
public class MassCircleRecordFragment extends BaseFragment implements
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    //数据控件
    private LuRecyclerView mLrvContent;
    /**
     * Wraps recordAdapter; it is the adapter the LuRecyclerView actually gets.
     */
    private LuRecyclerViewAdapter mLrvAdapter;
    private SwipeRefreshLayout mSwipeLayout;

    private MassCircleRecordAdapter recordAdapter;
    private MassCircleRecordActivity activity;
    /**
     * Time of the last refresh started or scheduled by forceRefresh. It is 0 until then, so the first call
     * always refreshes at once.
     */
    private long lastSearchTime;
    /**
     * Set in onAttach only when the host implements the interface and cleared in onDetach, so
     * every use checks it for null first.
     */
    private CircleRecordFragmentCallback callback;      //回调,通知父组件加载开始/完毕

    //数据
    private List<MassCircleModel> mDatas = new ArrayList<>();
    /**
     * Becomes true when a load-more reply is empty and is reset by loadData(false); while it is
     * true, loadData(true) sends no request.
     */
    private boolean isNoMoreData;

    @Override
    public int contentRes() {
        return R.layout.fragment_mass_friend_circle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MassCircleRecordActivity or this cast throws; loadData reads all its
        // filters from this activity.
        activity = (MassCircleRecordActivity) mActivity;
    }

    @Override
    protected void initView() {
        mLrvContent = (LuRecyclerView) contentView.findViewById(R.id.lrv_content);
        // The host is told a load has started once the view exists; the matching loadDataComplete
        // is sent from requestCallBack.
        if (callback != null) {
            callback.loadDataStart();
        }
        mSwipeLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_layout);
    }

    @Override
    protected void initData() {
        // The adapter starts with the same list object as mDatas, but a page-1 reply replaces
        // mDatas, so later refresh calls hand the adapter the new list.
        recordAdapter = new MassCircleRecordAdapter((AppCompatActivity) getActivity(), mDatas);
        mLrvAdapter = new LuRecyclerViewAdapter(recordAdapter);
        mLrvContent.setAdapter(mLrvAdapter);
        mLrvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Reaching the end of the list then fires the OnLoadMoreListener set in initListener.
        mLrvContent.setLoadMoreEnabled(true);
        ObjectsUtils.initSwipeRefreshLayout(mSwipeLayout, getResources(), this);
    }

    @Override
    protected void initListener() {
        mLrvContent.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });
        recordAdapter.setOperationListener(new MassCircleRecordAdapter.OperationListener() {
            @Override
            public void onDelete(final int position) {
                LogUtils.et(TAG, "删除朋友圈");
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("是否删除?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The position is checked again when the user confirms, since the list may
                        // have shrunk while the dialog was open; with no host callback, nothing is
                        // deleted.
                        if (callback != null && position < mDatas.size()) {
                            callback.loadDataStart();
                            // The model itself is kept rather than its position, because rows can
                            // shift before the server replies; its current index is looked up
                            // again after success.
                            final MassCircleModel target = mDatas.get(position);
                            ApiManager.deleteMassCircleTask(target.adCoshowId, new ApiManager.RequestCallBack() {
                                @Override
                                public void onDeleteMassCircleTask(boolean isSuccess, String msg) {
                                    if (callback != null) {
                                        callback.loadDataComplete();
                                    }
                                    if (isSuccess) {
                                        int index = mDatas.indexOf(target);
                                        // The index is -1 when a refresh has replaced the list in
                                        // the meantime; nothing is removed then, but the success
                                        // toast still shows.
                                        if (index >= 0) {
                                            mDatas.remove(index);
                                            recordAdapter.notifyItemRemoved(index);
                                            if (index != mDatas.size()) { // 如果移除的是最后一个，忽略
                                                // Rebinds the rows that moved up: removing index 2
                                                // from 5 rows leaves 4, so rows 2 and 3 (count 4 - 2
                                                // = 2) are redrawn.
                                                recordAdapter.notifyItemRangeChanged(index, mDatas.size() - index);
                                            }
                                        }
                                        ToastUtils.showShort(mContext, "删除成功");
                                    } else {
                                        ToastUtils.showShort(mContext, msg);

                                    }
                                }
                            });

                        }
                    }
                });
                builder.show();
            }

            @Override
            public void onResend(final int position) {
                // Same guard as delete: no request is sent for a stale position or when no host
                // callback is set.
                if (callback != null && position < mDatas.size()) {
                    callback.loadDataStart();
                    final MassCircleModel model = mDatas.get(position);
                    ApiManager.resendMassCircleTask(model.adCoshowId, model.adCoshowChoose, new ApiManager.RequestCallBack() {
                        @Override
                        public void onResendMassCircleTask(boolean isSuccess, String msg) {
                            if (callback != null) {
                                callback.loadDataComplete();
                            }
                            if (isSuccess) {
                                // Only the local model is marked with state 1, and the row at the
                                // original position is redrawn; the list is not fetched again.
                                model.adCoshowSate = 1;
                                recordAdapter.notifyItemChanged(position);
                                ToastUtils.showShort(mContext, "重发成功");
                            } else {
                                ToastUtils.showShort(mContext, msg);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRefresh() {
        refresh();
    }

    public void refresh() {
        // Both spinners are turned on here; completeRefresh turns them off when the reply arrives.
        mSwipeLayout.setRefreshing(true);
        mLrvContent.setRefreshing(true);
        loadData(false);
    }

    public void completeRefresh() {
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        }
        mLrvContent.refreshComplete(0);
    }

    public void forceRefresh() {
        long currentTime = System.currentTimeMillis();

        // Negative while a delayed refresh is pending, because lastSearchTime then holds that
        // future run time.
        long timeDifference = currentTime - lastSearchTime;
        // Calls within 1000 ms of the last refresh are postponed by the remainder: a call 300 ms
        // after the last one is posted 700 ms later. While a refresh is scheduled, further calls
        // are dropped.
        if (timeDifference < 0) {
            return;
        }
        if (timeDifference < 1000) {
            final long delay = 1000 - timeDifference;
            // Storing the scheduled run time makes every call before then see a negative
            // difference, which is how those calls are dropped.
            lastSearchTime = currentTime + delay;
            mSwipeLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                    // Replaces the scheduled time with the time the refresh actually ran.
                    lastSearchTime = System.currentTimeMillis();
                }
            }, delay);
        } else {
            refresh();
            lastSearchTime = System.currentTimeMillis();
        }
    }

    @Override
    public void loadData(boolean isLoadMore) {
        if (!isLoadMore) {
            // page and pageSize are not declared here; a fresh load always asks for page 1 and
            // clears the no-more flag.
            page = 1;
            isNoMoreData = false;
        } else if (isNoMoreData) {
            mLrvContent.setNoMore(true);
            mLrvContent.refreshComplete(0);
            return;
        } else {
            page++;
        }
        // Tags of category 0 set the send type and tags of category 1 set the task state; if
        // several tags share a category, the last one wins, and each filter stays null when no tag
        // of its category is selected.
        List<Tag<CircleLabelModel>> selectedTags = activity.getSelectedTags();
        Integer sendType = null;
        Integer taskState = null;
        if (selectedTags != null && !activity.getSelectedTags().isEmpty()) {
            for (Tag<CircleLabelModel> tag : activity.getSelectedTags()) {
                CircleLabelModel data = tag.getExpandData();
                if (data == null) {
                    continue;
                }
                if (data.category == 0) {
                    sendType = data.status;
                } else if (data.category == 1) {
                    taskState = data.status;
                }
            }

        }
        // isLoadMore is passed through so the reply says whether to append or replace.
        ApiManager.getMassCircleRecords(isLoadMore, activity.getCircleTitle(), activity.getStartTime(), activity.getEndTime(),
                sendType, taskState, page, pageSize, requestCallBack);

    }

    /**
     * 默认请求回调
     */
    private ApiManager.RequestCallBack requestCallBack = new ApiManager.RequestCallBack() {

        @Override
        public void onGetMassCircleRecords(boolean isLoadMore, List<MassCircleModel> models, String msg) {
            LogUtils.et(TAG, GsonUtils.gson.toJson(models));
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showShort(mContext, msg);
            }
            if (isLoadMore) {
                if (models == null || models.isEmpty()) {
                    isNoMoreData = true;
                    // Undoes the increment made in loadData, so page points back at the last page
                    // that returned rows.
                    page--;
                    mLrvContent.setNoMore(true);
                } else {
                    mDatas.addAll(models);
                    recordAdapter.refresh(mDatas);
                }
            } else {
                mDatas.clear();
                // A null reply becomes an empty list, so later size and addAll calls on mDatas
                // never meet null.
                mDatas = models != null ? models : new ArrayList<MassCircleModel>();
                recordAdapter.refresh(mDatas);
                if (models == null || models.isEmpty()) {
                    mLrvContent.setNoMore(true);
                }
            }
            if (callback != null) {
                callback.loadDataComplete();
            }
            // Runs for both append and replace replies, so the spinners stop whatever the outcome.
            completeRefresh();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CircleRecordFragmentCallback) {
            this.callback = (CircleRecordFragmentCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
        // Clearing requestCallBack means a loadData call made after detach passes null to
        // ApiManager.
        requestCallBack = null;
    }

    /**
     * loadDataStart is called in initView and before each delete or resend request;
     * loadDataComplete is called in each matching reply.
     */
    public interface CircleRecordFragmentCallback {
        /*
        数据加载开始
         */
        void loadDataStart();

        /**
         * 数据加载结束
         */
        void loadDataComplete();
    }
}
