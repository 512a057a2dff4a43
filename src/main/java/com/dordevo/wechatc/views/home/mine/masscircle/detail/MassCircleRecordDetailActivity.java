/*
 * Shows the send records of one group moments post, with a keyword search box and a send-state
 * filter. `initParams` reads the post id, `objectType` and labels. `objectType` 0 gives a
 * WeChat-account view with no labels, and 5 or 6 gives a label view with friend nicknames.
 * `loadData` fetches the records into `mSourceDatas`. `search` then rebuilds `mDatas` from them by
 * the current keyword and filter and refreshes the adapter. The same `search` runs when the text
 * changes, when a filter is picked and when loading completes.
 */
package com.dordevo.wechatc.views.home.mine.masscircle.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.lrecyclerview.recyclerview.LRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LRecyclerViewAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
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

/**
 * 群发朋友圈发送记录详情
 */
public class MassCircleRecordDetailActivity extends BaseActivity1 implements View.OnClickListener {
    private ImageView mIvBack;
    private TextView mTvTitle;
    private EditText mEtSearch;
    private ImageView mIvClear;

    private View mFilterLayout;
    private LoadingLayout mLoingLayout;
    private TextView mTvNickname;
    private TextView mTvFilter;
    private ImageView mIvArrowDown;

    private View mLableLayout;
    private LRecyclerView mLrvContent;

    private ApiManager.RequestCallBack requestCallBack;
    private String adCoshowId;
    /**
     * 0 selects WeChat mode and 5 or 6 selects label mode. Any other value leaves the title,
     * column name and label strip as the layout defines them.
     */
    private int objectType;
    /**
     * Decides which field a keyword is matched against, `adWechatNober` or `adFriendName`, always
     * together with `adWechatNick`. It also sets the search hint and is passed to the adapter.
     */
    private boolean isShowWechat;

    private ArrayList<String> labes;
    private LabelAdapter labelAdapter;
    private RecordDetailAdapter adapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * `mSourceDatas` holds every fetched record. `mDatas` is the filtered view and is the same
     * list instance the adapter was built with, so `search` rebuilds it in place.
     */
    private List<RecordDetialModel> mSourceDatas = new ArrayList<>();
    private List<RecordDetialModel> mDatas = new ArrayList<>();
    private List<RecordDetialFilterModel> filterDatas = new ArrayList<>();

    /**
     * Stays null until the user picks a filter; null is treated like "全部" (state -1), meaning no
     * state filter.
     */
    private RecordDetialFilterModel filterModel;
    private RecyclerView mRvContent;

    @Override
    protected void initParams() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                adCoshowId = bundle.getString("adCoshowId");
                objectType = bundle.getInt("objectType");
                labes = bundle.getStringArrayList("labes");
            }
            //微信号
            isShowWechat = objectType == 0;
        }
        // The three-argument `launch` sends no labels. An empty list is used here so
        // `LabelAdapter` always gets a non-null list.
        if (labes == null) {
            labes = new ArrayList<>();
        }
    }

    @Override
    protected void initView() {
        mTvNickname = (TextView) findViewById(R.id.tv_nickname);
        mFilterLayout = findViewById(R.id.filter_layout);
        mTvFilter = (TextView) findViewById(R.id.tv_filter);
        mIvArrowDown = (ImageView) findViewById(R.id.iv_arrow_down);
        mLableLayout = findViewById(R.id.label_layout);
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mRvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mLoingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        mIvClear = (ImageView) findViewById(R.id.iv_clear);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        // The hint names the same fields that `search` compares in each mode.
        mEtSearch.setHint(isShowWechat ? "请输入运营号、机号搜索" : "请输入机号、好友昵称搜索");
        mEtSearch.setFocusable(true);
        mEtSearch.setFocusableInTouchMode(true);
        mEtSearch.requestFocus();
        mLrvContent = (LRecyclerView) findViewById(R.id.lrv_content);
        mLrvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void initData() {
        mRvContent.setAdapter(labelAdapter = new LabelAdapter(mContext, labes));

        adapter = new RecordDetailAdapter(mContext, mDatas, isShowWechat);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLrvContent.setAdapter(lRecyclerViewAdapter);
        // Load-more is switched on, but `search` and `loadData` call `setNoMore(true)`, so every
        // record arrives in a single request.
        mLrvContent.setLoadMoreEnabled(true);
        mLrvContent.setPullRefreshEnabled(false);
        switch (objectType) {
            case 0:
                mLableLayout.setVisibility(View.GONE);
                mTvTitle.setText("机号详情");
                mTvNickname.setText("微信号");
                break;
            case 5:
            case 6:
                mLableLayout.setVisibility(View.VISIBLE);
                mTvTitle.setText("标签详情");
                mTvNickname.setText("好友昵称");
                break;
        }
        // This local variable hides the field of the same name, so building the options selects no
        // filter. State -1 means no state filter; every other state is compared against
        // `adSendSate`.
        RecordDetialFilterModel filterModel = new RecordDetialFilterModel();
        filterModel.state = -1;
        filterModel.hint = "全部";
        filterDatas.add(filterModel);

        filterModel = new RecordDetialFilterModel();
        filterModel.state = 0;
        filterModel.hint = "未发任务";
        filterDatas.add(filterModel);

        filterModel = new RecordDetialFilterModel();
        filterModel.state = 1;
        filterModel.hint = "提交到手机";
        filterDatas.add(filterModel);

        filterModel = new RecordDetialFilterModel();
        filterModel.state = 2;
        filterModel.hint = "草稿箱";
        filterDatas.add(filterModel);

        filterModel = new RecordDetialFilterModel();
        filterModel.state = 3;
        filterModel.hint = "发送成功";
        filterDatas.add(filterModel);

        filterModel = new RecordDetialFilterModel();
        filterModel.state = 4;
        filterModel.hint = "含失败";
        filterDatas.add(filterModel);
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
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    mIvClear.setVisibility(View.VISIBLE);
                } else {
                    mIvClear.setVisibility(View.GONE);
                }
                // Lowercasing the key here, with each record field lowercased inside `search`,
                // makes matching case-insensitive. For example, typing "AbC" matches the nickname
                // "xabcx".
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
            public void onScrolled(int i, int i1) {
                LogUtils.et(TAG, "onScrolled");
            }

            @Override
            public void onScrollStateChanged(int i) {
                LogUtils.et(TAG, "onScrollStateChanged");
                // Any change in scroll state hides the soft keyboard.
                SoftInputUtils.closedSoftInput(MassCircleRecordDetailActivity.this);
            }
        });
    }

    /**
     * Stores the picked filter, shows its label and re-runs `search` with the current text. The
     * arrow is rotated 180 degrees while the popup is open and back to 0 when it closes.
     */
    private PopupWindowUtils.OnItemSelectListener<RecordDetialFilterModel> filterItemClickListener = new PopupWindowUtils.OnItemSelectListener<RecordDetialFilterModel>() {
        @Override
        public void onItemSelect(RecordDetialFilterModel data) {
            if (data != null) {
                filterModel = data;
                mTvFilter.setText(filterModel.hint);
                search(mEtSearch.getText() == null ? "" : mEtSearch.getText().toString().toLowerCase());
                // The popup is reached through a static field in `PopupWindowUtils`, which is
                // checked for null before dismissing.
                if (PopupWindowUtils.circleRecordDetialPopuWindow != null) {
                    PopupWindowUtils.circleRecordDetialPopuWindow.dismiss();
                }
            }
        }

        @Override
        public void onPopupShow() {
            mIvArrowDown.setRotation(180);
        }

        @Override
        public void onPopupDismiss() {
            mIvArrowDown.setRotation(0);
        }
    };

    /**
     * 搜索
     *
     * @param key 关键字
     */
    private void search(String key) {
        // There are four cases: a keyword with a state must match both; a keyword alone matches
        // the fields; a state alone matches `adSendSate`; with neither, every record is copied.
        // For example, with key "ab" and state 3, a record with nick "Abc" and state 3 is kept,
        // but the same record with state 1 is dropped.
        if (!TextUtils.isEmpty(key)) {
            //搜索关键字
            mDatas.clear();
            if (filterModel != null && filterModel.state != -1) {//有关键字有状态
                for (RecordDetialModel recordDetialModel : mSourceDatas) {
                    if (isShowWechat) {//显示微信号
                        if (recordDetialModel.adWechatNober.toLowerCase().contains(key) || recordDetialModel.adWechatNick.toLowerCase().contains(key)) {
                            if (filterModel.state == recordDetialModel.adSendSate) {
                                mDatas.add(recordDetialModel);
                            }
                        }
                    } else {//显示好友昵称
                        if (recordDetialModel.adFriendName.toLowerCase().contains(key) || recordDetialModel.adWechatNick.toLowerCase().contains(key)) {
                            if (filterModel.state == recordDetialModel.adSendSate) {
                                mDatas.add(recordDetialModel);
                            }
                        }
                    }
                }
            } else {
                for (RecordDetialModel recordDetialModel : mSourceDatas) {
                    if (isShowWechat) {//显示微信号
                        if (recordDetialModel.adWechatNober.toLowerCase().contains(key) || recordDetialModel.adWechatNick.toLowerCase().contains(key)) {
                            mDatas.add(recordDetialModel);
                        }
                    } else {//显示好友昵称
                        if (recordDetialModel.adFriendName.toLowerCase().contains(key) || recordDetialModel.adWechatNick.toLowerCase().contains(key)) {
                            mDatas.add(recordDetialModel);
                        }
                    }
                }
            }
        } else {
            if (filterModel != null && filterModel.state != -1) {//无关键字有状态
                mDatas.clear();
                int count = mSourceDatas.size();
                for (int i = 0; i < count; i++) {
                    RecordDetialModel model = mSourceDatas.get(i);
                    if (model.adSendSate == filterModel.state) {
                        mDatas.add(model);
                    }
                }
            } else {
                mDatas.clear();
                mDatas.addAll(mSourceDatas);
            }
        }
        // The adapter gets both the rebuilt list and the keyword.
        adapter.refresh(mDatas, key);
        mLrvContent.setNoMore(true);
    }

    @Override
    protected void loadData(boolean isPullDown) {
        // Shows the loading state until the callback calls `loadCompleted`.
        mLoingLayout.loadStart();
        ApiManager.getCircleRecordDetail(adCoshowId, requestCallBack = new ApiManager.RequestCallBack() {
            @Override
            public void onGetCircleRecordDetail(List<RecordDetialModel> data, String message) {
                LogUtils.et(TAG, GsonUtils.gson.toJson(data));
                if (data != null) {
                    // Fetched records are appended to the source list. The shown list is then
                    // rebuilt from them with the current keyword and filter.
                    mSourceDatas.addAll(data);
                }
                // Runs `search` after the append, so records that arrive late still follow any
                // keyword or filter set while loading.
                search(mEtSearch.getText() == null ? "" : mEtSearch.getText().toString().toLowerCase());
                mLrvContent.setNoMore(true);
                mLoingLayout.loadCompleted();
            }
        });
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_mass_circle_record_detail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_clear:
                mEtSearch.setText("");
                break;
            case R.id.filter_layout:
                // Opens the fixed six-option list from `initData`, anchored under the filter bar.
                PopupWindowUtils.showCircleRecordDetailFilter(mContext, mFilterLayout, filterDatas, filterItemClickListener);
                break;
        }
    }


    /**
     * `FLAG_ACTIVITY_NEW_TASK` lets the caller pass a `Context` that is not an `Activity`. The
     * labels fill the strip shown for types 5 and 6.
     */
    public static void launch(Context context, String adCoshowId, int objectType, ArrayList<String> labes) {
        Intent intent = new Intent(context, MassCircleRecordDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("adCoshowId", adCoshowId);
        bundle.putInt("objectType", objectType);
        bundle.putStringArrayList("labes", labes);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends no labels; `initParams` replaces them with an empty list, and type 0 hides the label
     * strip anyway.
     */
    public static void launch(Context context, String adCoshowId, int objectType) {
        Intent intent = new Intent(context, MassCircleRecordDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("adCoshowId", adCoshowId);
        bundle.putInt("objectType", objectType);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 标签适配器
     */
    class LabelAdapter extends BaseRecyclerAdapter<String> {
        public LabelAdapter(Context context, List<String> mDatas) {
            super(context, mDatas);
        }

        /**
         * Puts each label string into `tv_label` in the horizontal strip under the title.
         */
        @Override
        protected void bindData(BaseViewHolder holder, int position, String data) {
            ((TextView) holder.getView(R.id.tv_label)).setText(data);
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_layout_mass_circle_record_detail_label;
        }
    }
}
