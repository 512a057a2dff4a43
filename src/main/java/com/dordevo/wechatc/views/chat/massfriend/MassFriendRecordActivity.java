package com.dordevo.wechatc.views.chat.massfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.dordevo.wechatc.utils.EmoticonUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.SimpleTextChangedListener;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.chat.massfriend.model.MassFriendRecordModel;
import com.dordevo.wechatc.views.chat.massfriend.model.MassRecordManager;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 群发好友记录: the mass messages sent to friends or to labels, searchable by theme and paged.
 * New mass messages are made in MassFriendActivity; a record's recipients are shown by
 * FriendDetailActivity (chosen friends) or LabelDetailActivity (chosen labels), which read the
 * record by its index in MassRecordManager.massRecords.
 */
public class MassFriendRecordActivity extends BaseActivity1 implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code MassFriendActivity starts with and answers RESULT_OK to after a submit.
     */
    private static final int REQUEST_NEW_MASS = 10005;
    private static final int PAGE_SIZE = 20;

    private ImageView mIvBack;
    private ImageView mIvClear;
    private EditText mEtSearch;
    private View mViewNewMass;
    private SwipeRefreshLayout mSwipeLayout;
    private LuRecyclerView mLrvContent;
    private LoadingLayout mLoadingLayout;
    private RecordAdapter recordAdapter;

    /**
     * The same list instance is the adapter's data and MassRecordManager.massRecords, so a row's
     * position is the index the detail screens look up.
     */
    private final List<MassFriendRecordModel> mDatas = new ArrayList<>();
    private int page = 1;
    private boolean isNoMoreData;
    private String theme;
    private long lastSearchTime;

    public static void launch(Context context) {
        Intent intent = new Intent(context, MassFriendRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.screen_activity_mass_friend_record;
    }

    @Override
    protected void initParams() {
        MassRecordManager.massRecords = mDatas;
    }

    @Override
    protected void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mIvClear = findViewById(R.id.iv_clear);
        mEtSearch = findViewById(R.id.et_search);
        mViewNewMass = findViewById(R.id.new_mass_view);
        mSwipeLayout = findViewById(R.id.swipe_layout);
        mLrvContent = findViewById(R.id.lrv_content);
        mLoadingLayout = findViewById(R.id.loading_layout);
    }

    @Override
    protected void initData() {
        mEtSearch.setHint("输入群发主题搜索");
        recordAdapter = new RecordAdapter(this, mDatas);
        mLrvContent.setAdapter(new LuRecyclerViewAdapter(recordAdapter));
        mLrvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mLrvContent.setLoadMoreEnabled(true);
        ObjectsUtils.initSwipeRefreshLayout(mSwipeLayout, getResources(), this);
    }

    @Override
    protected void initListener() {
        mIvBack.setOnClickListener(this);
        mIvClear.setOnClickListener(this);
        mViewNewMass.setOnClickListener(this);
        mLrvContent.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });
        mEtSearch.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean empty = s == null || TextUtils.isEmpty(s.toString());
                mIvClear.setVisibility(empty ? View.GONE : View.VISIBLE);
                theme = empty ? null : s.toString();
                forceRefresh();
            }
        });
    }

    @Override
    protected void loadData(boolean isLoadMore) {
        if (!isLoadMore) {
            page = 1;
            isNoMoreData = false;
            if (mDatas.isEmpty()) mLoadingLayout.loadStart();
        } else if (isNoMoreData) {
            mLrvContent.setNoMore(true);
            mLrvContent.refreshComplete(0);
            return;
        } else {
            page++;
        }
        ApiManager.getMassFriendsRecord(isLoadMore, theme, page, PAGE_SIZE, requestCallBack);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh() {
        mSwipeLayout.setRefreshing(true);
        // Also clears the list's no-more state, since paging starts over.
        mLrvContent.setRefreshing(true);
        loadData(false);
    }

    /**
     * Typing reloads at most once a second.
     */
    private void forceRefresh() {
        long timeDifference = System.currentTimeMillis() - lastSearchTime;
        mSwipeLayout.removeCallbacks(delayedRefresh);
        if (timeDifference < 1000) {
            mSwipeLayout.postDelayed(delayedRefresh, 1000 - timeDifference);
        } else {
            delayedRefresh.run();
        }
    }

    private final Runnable delayedRefresh = new Runnable() {
        @Override
        public void run() {
            lastSearchTime = System.currentTimeMillis();
            refresh();
        }
    };

    private ApiManager.RequestCallBack requestCallBack = new ApiManager.RequestCallBack() {
        @Override
        public void onGetMassFrindRecordList(boolean isLoadmore, List<MassFriendRecordModel> recordModels, String msg) {
            if (isFinishing()) return;
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showShort(mContext, msg);
            }
            if (isLoadmore) {
                if (recordModels == null || recordModels.isEmpty()) {
                    isNoMoreData = true;
                    // page stays the last page that returned data
                    page--;
                    mLrvContent.setNoMore(true);
                } else {
                    mDatas.addAll(recordModels);
                    recordAdapter.refresh(mDatas);
                }
            } else {
                mDatas.clear();
                if (recordModels != null) mDatas.addAll(recordModels);
                recordAdapter.refresh(mDatas);
                if (recordModels == null || recordModels.size() < PAGE_SIZE) {
                    isNoMoreData = true;
                    mLrvContent.setNoMore(true);
                }
            }
            MassRecordManager.massRecords = mDatas;
            mLoadingLayout.loadCompleted();
            if (mSwipeLayout.isRefreshing()) mSwipeLayout.setRefreshing(false);
            mLrvContent.refreshComplete(0);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_clear:
                mEtSearch.setText("");
                break;
            case R.id.new_mass_view:
                MassFriendActivity.launch(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A submitted mass message comes back as RESULT_OK and shows up after a reload.
        if (requestCode == REQUEST_NEW_MASS && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    /**
     * Opens the recipients of the record at position: its labels and their contacts for a label
     * send (ad_mass_type 1), else the chosen friends.
     */
    private void showRecipients(int position) {
        if (position < 0 || position >= mDatas.size()) return;
        MassRecordManager.massRecords = mDatas;
        MassFriendRecordModel model = mDatas.get(position);
        if (model.adMassType == 1) {
            ArrayList<String> labels = model.adChooseLabel == null ? new ArrayList<String>() : new ArrayList<>(model.adChooseLabel);
            LabelDetailActivity.launch(mContext, position, labels);
        } else {
            FriendDetailActivity.launch(mContext, position);
        }
    }

    private class RecordAdapter extends BaseRecyclerAdapter<MassFriendRecordModel> {

        RecordAdapter(Context context, List<MassFriendRecordModel> datas) {
            super(context, datas);
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.screen_item_mass_friend_record;
        }

        @Override
        protected void bindData(BaseViewHolder holder, final int position, MassFriendRecordModel model) {
            TextView titleView = (TextView) holder.getView(R.id.tv_title);
            TextView nameView = (TextView) holder.getView(R.id.tv_name);
            TextView contentView = (TextView) holder.getView(R.id.tv_content);
            TextView mediaView = (TextView) holder.getView(R.id.tv_media);
            TextView dateView = (TextView) holder.getView(R.id.tv_date);
            TextView sendObjectView = (TextView) holder.getView(R.id.tv_send_object);
            TextView sendTypeView = (TextView) holder.getView(R.id.tv_send_type);
            TextView receiverView = (TextView) holder.getView(R.id.tv_receiver);

            titleView.setText(model.adMassTheme);
            // "null" counts as missing, as on the mass-circle records.
            nameView.setText(!TextUtils.isEmpty(model.adStaffCode) && !"null".equals(model.adStaffCode) ? model.adStaffCode : "管理员");

            if (TextUtils.isEmpty(model.adMassContent)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(EmoticonUtils.replaceEmoticon(mContext.getResources(), model.adMassContent));
            }

            // ad_image_url holds the pictures, ad_yiping_url the uploaded video.
            StringBuilder media = new StringBuilder();
            if (model.adImageUrl != null && !model.adImageUrl.isEmpty()) {
                media.append("[图片]×").append(model.adImageUrl.size());
            }
            if (model.adYiPingUrl != null && !model.adYiPingUrl.isEmpty()) {
                if (media.length() > 0) media.append("  ");
                media.append("[视频]");
            }
            mediaView.setVisibility(media.length() > 0 ? View.VISIBLE : View.GONE);
            mediaView.setText(media);

            dateView.setText(model.adCreateTime);

            if (model.adMassType == 1) {
                sendObjectView.setText(model.adChooseLabel == null || model.adChooseLabel.isEmpty()
                        ? "标签" : "标签: " + TextUtils.join(",", model.adChooseLabel));
            } else {
                sendObjectView.setText("好友");
            }
            // The values the new-mass screen writes: 0 单向, 1 助理.
            sendTypeView.setText(model.adMassSend == 0 ? "单向" : "助理");

            View.OnClickListener recipients = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRecipients(position);
                }
            };
            receiverView.setOnClickListener(recipients);
            holder.itemView.setOnClickListener(recipients);
        }
    }
}
