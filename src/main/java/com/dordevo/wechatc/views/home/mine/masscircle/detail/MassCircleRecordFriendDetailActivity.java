/*
 * Shows the per-friend records of one mass-circle send, fetched by the id passed to launch, and
 * lets the user narrow them by a text search and by a send-state filter. initParams reads the id
 * from the intent extras, initView binds the views, initData wraps RecordFriendDetailAdapter in an
 * LRecyclerViewAdapter and builds the six filter options, and loadData fetches the records into
 * mSourceDatas. Every change of search text, filter choice or fetched data goes through search,
 * which rebuilds mDatas from mSourceDatas and hands it, with the key, to the adapter. initData
 * uses mLrvContent, so initView must have run before it.
 */
package com.dordevo.wechatc.views.home.mine.masscircle.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.lrecyclerview.recyclerview.LRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LRecyclerViewAdapter;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.PopupWindowUtils;
import com.dordevo.wechatc.utils.SimpleTextChangedListener;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SoftInputUtils;
import com.dordevo.wechatc.views.home.mine.masscircle.model.RecordDetialFilterModel;
import com.dordevo.wechatc.views.home.mine.masscircle.model.RecordDetialModel;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

public class MassCircleRecordFriendDetailActivity extends BaseActivity1 implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvTitle;
    private LoadingLayout mLoadingLayout;

    private ImageView mIvClear;
    private EditText mEtSearch;
    private LRecyclerView mLrvContent;

    private String adCoshowId;
    private RecordFriendDetailAdapter adapter;
    private ApiManager.RequestCallBack requestCallBack;
    /**
     * Every record returned by the fetch; search only reads it, so the shown list can always be
     * rebuilt from it for any key and filter.
     */
    private List<RecordDetialModel> mSourceDatas = new ArrayList<>();
    /**
     * The records currently shown; search clears and refills it on each call.
     */
    private List<RecordDetialModel> mDatas = new ArrayList<>();
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    private View mFilterLayout;
    private TextView mTvFilter;
    private ImageView mIvArrowDown;
    /**
     * Options offered in the filter popup, filled once in initData in the order all, then states 0
     * to 4.
     */
    private List<RecordDetialFilterModel> filterDatas = new ArrayList<>();
    /**
     * The chosen filter option; null until the user picks one, and search treats null the same as
     * state -1, meaning no state filter.
     */
    private RecordDetialFilterModel filterModel;

    @Override
    protected void initParams() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Stays null if the intent carries no extras; the value goes unchanged to the
                // fetch in loadData.
                adCoshowId = bundle.getString("adCoshowId");
            }
        }
    }

    @Override
    protected void initView() {
        mFilterLayout = findViewById(R.id.filter_layout);
        mTvFilter = findViewById(R.id.tv_filter);
        mIvArrowDown = findViewById(R.id.iv_arrow_down);

        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mLoadingLayout = findViewById(R.id.loading_layout);

        mIvClear = findViewById(R.id.iv_clear);
        mEtSearch = findViewById(R.id.et_search);
        mEtSearch.setHint("请输入微信号、机号搜索");
        // Requesting focus here places the cursor in the search field as the screen opens.
        mEtSearch.setFocusable(true);
        mEtSearch.setFocusableInTouchMode(true);
        mEtSearch.requestFocus();

        mLrvContent = findViewById(R.id.lrv_content);
        mLrvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void initData() {
        adapter = new RecordFriendDetailAdapter(mContext, mDatas);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLrvContent.setAdapter(lRecyclerViewAdapter);
        // Load-more is switched on, but search and the fetch callback mark the list as having no
        // more items after each rebuild.
        mLrvContent.setLoadMoreEnabled(true);
        mLrvContent.setPullRefreshEnabled(false);

        // State -1 is the "all" option, for which search skips the state check; states 0 to 4
        // match the adSendSate values the adapters label.
        RecordDetialFilterModel itemAll = new RecordDetialFilterModel();
        itemAll.state = -1;
        itemAll.hint = "全部";
        filterDatas.add(itemAll);
        RecordDetialFilterModel itemNoSend = new RecordDetialFilterModel();
        itemNoSend.state = 0;
        itemNoSend.hint = "未发任务";
        filterDatas.add(itemNoSend);
        RecordDetialFilterModel item2Phone = new RecordDetialFilterModel();
        item2Phone.state = 1;
        item2Phone.hint = "提交到手机";
        filterDatas.add(item2Phone);
        RecordDetialFilterModel itemDraft = new RecordDetialFilterModel();
        itemDraft.state = 2;
        itemDraft.hint = "草稿箱";
        filterDatas.add(itemDraft);
        RecordDetialFilterModel itemSuccess = new RecordDetialFilterModel();
        itemSuccess.state = 3;
        itemSuccess.hint = "发送成功";
        filterDatas.add(itemSuccess);
        RecordDetialFilterModel itemFail = new RecordDetialFilterModel();
        itemFail.state = 4;
        itemFail.hint = "含失败";
        filterDatas.add(itemFail);
    }

    @Override
    protected void initListener() {
        mFilterLayout.setOnClickListener(this);

        mIvBack.setOnClickListener(this);
        mIvClear.setOnClickListener(this);
        mEtSearch.setOnClickListener(this);

        mEtSearch.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while there is text; clearing through iv_clear
                // lands back here with empty text and hides it.
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    mIvClear.setVisibility(View.VISIBLE);
                } else {
                    mIvClear.setVisibility(View.GONE);
                }
                // The key is lowercased here because search lowercases the record fields but not
                // the key, so an upper-case key would never match.
                search(s == null ? "" : s.toString().toLowerCase());
            }
        });

        mLrvContent.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
                LogUtils.et(TAG, "onScrollUp");
            }

            @Override
            public void onScrollDown() {
                LogUtils.et(TAG, "onScrollDown");
            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {
                LogUtils.et(TAG, "onScrolled");
            }

            @Override
            public void onScrollStateChanged(int state) {
                LogUtils.et(TAG, "onScrollStateChanged");
                // Any change of scroll state hides the keyboard so it does not cover the list
                // while scrolling.
                SoftInputUtils.closedSoftInput(MassCircleRecordFriendDetailActivity.this);
            }
        });
    }

    /**
     * Receives the popup's events: a selection stores the option, relabels the filter bar and
     * re-runs search with the current text; show and dismiss turn the arrow icon up and back down.
     */
    private PopupWindowUtils.OnItemSelectListener<RecordDetialFilterModel> filterItemClickListener = new PopupWindowUtils.OnItemSelectListener<RecordDetialFilterModel>() {

        @Override
        public void onItemSelect(RecordDetialFilterModel model) {
            if (model != null) {
                filterModel = model;
                mTvFilter.setText(model.hint);
                search(mEtSearch.getText() == null ? "" : mEtSearch.getText().toString().toLowerCase());

                // The popup is held in a static field of PopupWindowUtils, so it is dismissed
                // through that field once a choice is made.
                if (PopupWindowUtils.circleRecordDetialPopuWindow != null) {
                    PopupWindowUtils.circleRecordDetialPopuWindow.dismiss();
                }
            }
        }

        @Override
        public void onPopupShow() {
            mIvArrowDown.setRotation(180f);
        }

        @Override
        public void onPopupDismiss() {
            mIvArrowDown.setRotation(0f);
        }
    };

    // Filters the source list by the search key (friend name or nick) and the selected send state
    private void search(String key) {
        // Four cases: key and state filter, key only, state only, or neither. Example: with key
        // "ab" and filter state 3, a record named "ABc" in state 3 is kept, since "abc" contains
        // "ab", but the same name in state 4 is dropped.
        if (!TextUtils.isEmpty(key)) {
            mDatas.clear();
            if (filterModel != null && filterModel.state != -1) {
                for (RecordDetialModel model : mSourceDatas) {
                    // A record matches if either its friend name or its adWechatNick contains the
                    // key; both fields are lowercased here, the key must arrive lowercased.
                    if (model.adFriendName.toLowerCase().contains(key) || model.adWechatNick.toLowerCase().contains(key)) {
                        if (filterModel.state == model.adSendSate) {
                            mDatas.add(model);
                        }
                    }
                }
            } else {
                for (RecordDetialModel model : mSourceDatas) {
                    if (model.adFriendName.toLowerCase().contains(key) || model.adWechatNick.toLowerCase().contains(key)) {
                        mDatas.add(model);
                    }
                }
            }
        } else {
            if (filterModel != null && filterModel.state != -1) {
                mDatas.clear();
                for (RecordDetialModel model : mSourceDatas) {
                    if (model.adSendSate == filterModel.state) {
                        mDatas.add(model);
                    }
                }
            } else {
                // With no key and no state filter the full source list is shown as it is.
                mDatas.clear();
                mDatas.addAll(mSourceDatas);
            }
        }
        // The key goes along so the adapter can highlight it in each row.
        adapter.refresh(mDatas, key);
        mLrvContent.setNoMore(true);
    }

    @Override
    protected void loadData(final boolean isPullDownForceRefresh) {
        mLoadingLayout.loadStart();

        // The callback is also kept in requestCallBack.
        ApiManager.getCircleRecordDetail(adCoshowId, this.requestCallBack = new ApiManager.RequestCallBack() {
            @Override
            public void onGetCircleRecordDetail(List<RecordDetialModel> dataList, String message) {
                LogUtils.et(TAG, GsonUtils.gson.toJson(dataList));

                if (dataList != null) {
                    // Results are appended to mSourceDatas; a null list leaves it unchanged and
                    // the screen still finishes loading.
                    mSourceDatas.addAll(dataList);
                }

                // The shown list is rebuilt from the source list with the current search text and
                // filter.
                search(mEtSearch.getText() == null ? "" : mEtSearch.getText().toString().toLowerCase());
                mLrvContent.setNoMore(true);
                // The loading state ends only after the list has been rebuilt.
                mLoadingLayout.loadCompleted();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the filter popup anchored to the filter bar; its events arrive in
            // filterItemClickListener.
            case R.id.filter_layout:
                PopupWindowUtils.showCircleRecordDetailFilter(mContext, mFilterLayout, filterDatas, filterItemClickListener);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_clear:
                // Emptying the text fires the text watcher, which hides the clear icon and
                // restores the list for the current filter.
                mEtSearch.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_mass_circle_record_friend_detail;
    }

    /**
     * Entry point for this screen: the id goes into the extras under the key initParams reads, and
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start it.
     */
    public static void launch(Context context, String adCoshowId) {
        Intent intent = new Intent(context, MassCircleRecordFriendDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("adCoshowId", adCoshowId);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
