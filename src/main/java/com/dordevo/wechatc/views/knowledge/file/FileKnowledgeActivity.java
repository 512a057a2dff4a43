/*
 * Shows file knowledge entries grouped by category in an expandable list with sticky headers, lets
 * the user tick up to MAX_SELECT_COUNT of them, and returns the ticked entries to the caller after
 * a confirmation dialog. Data comes from KnowledgeSupport in loadData; each group gets a label
 * color and is appended to mDatas on the handler, and then the adapter is notified. Ticking goes
 * from the adapter's callback into checkChangeListener, which keeps mSelectedDatas and each
 * child's isChecked flag in step and refreshes the send label. Tapping an entry opens
 * DownloadFile2Activity instead of selecting it, and pulling to refresh drops all selections
 * before reloading.
 */
package com.dordevo.wechatc.views.knowledge.file;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.lrecyclerview.ItemDecoration.sticky.LuStickyItemDecoration;
import com.dordevo.lrecyclerview.ItemDecoration.sticky.OnStickyHeaderClickListener;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerView;
import com.dordevo.lrecyclerview.recyclerview.LuRecyclerViewAdapter;
import com.dordevo.lrecyclerview.recyclerview.expand.GroupModel;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.DownloadFile2Activity;
import com.dordevo.wechatc.bean.ShareSomethingBean;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.knowledge.KnowledgeSupport;
import com.dordevo.wechatc.views.knowledge.KnowledgeType;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeCategoryModel;
import com.dordevo.wechatc.views.knowledge.model.KnowledgeChildModel;

import java.util.ArrayList;
import java.util.List;

public class FileKnowledgeActivity extends BaseActivity1 implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private ImageView mIvBack;
    private TextView mTvSend;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LuRecyclerView mRvContent;

    /**
     * Group list handed to the adapter at construction; the activity only clears and appends to
     * this same instance, then notifies the adapter.
     */
    private List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> mDatas = new ArrayList<>();
    private FileKnowledgeAdapter adapter;
    private LinearLayoutManager mLayoutManager;
    private LuRecyclerViewAdapter luRecyclerViewAdapter;
    /**
     * Label colors read in initParams; group i gets colors[i % colors.length] when data arrives.
     */
    private int[] colors;

    /**
     * The cap is enforced in checkChangeListener and shown in the send label as
     * n/MAX_SELECT_COUNT.
     */
    private int MAX_SELECT_COUNT = 5;//最多选择5张图片发送
    /**
     * Ticked children in tick order; they are the same objects held in mDatas, so each child's
     * isChecked flag is flipped together with adding it here or removing it. This list is what the
     * send button returns.
     */
    private ArrayList<KnowledgeChildModel> mSelectedDatas = new ArrayList<>();

    /**
     * Starts the picker for a result; on confirm the caller gets RESULT_OK and the ticked entries
     * under the extra "checkedBeanList".
     */
    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, FileKnowledgeActivity.class), requestCode);
    }

    @Override
    protected void initParams() {
        colors = getResources().getIntArray(R.array.label_colors);
    }

    @Override
    protected void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mTvSend = findViewById(R.id.tv_send);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refersh_layout);
        mRvContent = findViewById(R.id.rv_content);
    }

    @Override
    protected void initData() {
        ObjectsUtils.initSwipeRefreshLayout(mSwipeRefreshLayout, getResources(), this);
        adapter = new FileKnowledgeAdapter(mContext, mDatas);
        luRecyclerViewAdapter = new LuRecyclerViewAdapter(adapter);
        mRvContent.setAdapter(luRecyclerViewAdapter);
        // The layout manager is kept in a field because the sticky header click scrolls through
        // it.
        mRvContent.setLayoutManager(mLayoutManager = new LinearLayoutManager(mContext, OrientationHelper.VERTICAL, false));
        mRvContent.addItemDecoration(new LuStickyItemDecoration(luRecyclerViewAdapter));
        mRvContent.setFooterViewHint("", "已全部加载完", "");
    }

    @Override
    protected void initListener() {
        mTvSend.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mRvContent.setOnStickyHeaderClickListener(new OnStickyHeaderClickListener() {
            @Override
            public void stickyHeaderClick(int adapterPosition) {
                LogUtils.et(TAG, "adapterPosition=" + adapterPosition);
                //点击标题，更新收缩状态
                adapter.switchExpand(adapterPosition);
                // After the expand state flips, the clicked header is scrolled to the very top
                // with offset 0, so the group it opens or closes starts right under it.
                mLayoutManager.scrollToPositionWithOffset(adapterPosition, 0);
            }
        });
        adapter.setCallback(new FileKnowledgeAdapter.OnOperationCallback() {
            @Override
            public void checkChangeListener(int groupIndex, int childIndex) {
                // The indices come from the adapter's bind step and address mDatas and each
                // group's childs list directly.
                KnowledgeChildModel bean = mDatas.get(groupIndex).childs.get(childIndex);
                if (bean.isChecked) {//已经选中，改为未选中
                    mSelectedDatas.remove(bean);
                    bean.isChecked = !bean.isChecked;
                } else {
                    // The contains check keeps the same object from being added twice.
                    if (!mSelectedDatas.contains(bean)) {//没有选中，改为选中
                        // Example: with five entries already ticked, tapping a sixth only shows
                        // the toast; neither the list nor its flag changes.
                        if (mSelectedDatas.size() < MAX_SELECT_COUNT) {
                            mSelectedDatas.add(bean);
                            bean.isChecked = !bean.isChecked;
                        } else {//最多只能选择5张
                            ToastUtils.showShort(mContext, "最多只能选择" + MAX_SELECT_COUNT + "张图片发送");
                        }
                    }
                }
                // The label and the whole list are refreshed after every tap, including a rejected
                // one, so each row's checkbox is redrawn from isChecked.
                updateTvSendStatus();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void itemClickListener(int groupIndex, int childIndex) {
                KnowledgeChildModel bean = mDatas.get(groupIndex).childs.get(childIndex);
                Intent intent = new Intent(mContext, DownloadFile2Activity.class);
                ShareSomethingBean fileInfo = new ShareSomethingBean();
                fileInfo.url = bean.content;
                // The md5 field is filled with the last path segment of content, e.g.
                // "a/b/report.pdf" gives "report.pdf"; with no "/" lastIndexOf returns -1 and the
                // whole string is used.
                fileInfo.md5 = bean.content.substring(bean.content.lastIndexOf("/")+1);
                fileInfo.title = bean.title;
                // The bean is passed to the download screen as a JSON string under "fileInfo".
                intent.putExtra("fileInfo", GsonUtils.gson.toJson(fileInfo));
                startActivity(intent);
            }
        });
    }

    private void updateTvSendStatus() {
        // Shows the plain label while no groups are loaded, otherwise the selection count against
        // the cap, e.g. "发送(2/5)".
        mTvSend.setText(mDatas.isEmpty() ? "发送" : "发送(" + mSelectedDatas.size() + "/" + MAX_SELECT_COUNT + ")");
    }

    @Override
    protected void loadData(boolean isLoadMore) {
        KnowledgeSupport.INSTANCE.getKnowlegeList(KnowledgeType.File, new KnowledgeSupport.Callback() {
            @Override
            public void onSuccess(List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> response) {
                // A null or empty result becomes an empty list, so the color loop is skipped and
                // the posted step still clears mDatas on a refresh and ends the refresh
                // indicators.
                if (response == null || response.isEmpty()) {
                    response = new ArrayList<>();
                }
                for (int i = 0; i < response.size(); i++) {
                    // Colors repeat by group index: with three colors, the group at index 3 gets
                    // colors[0] again.
                    response.get(i).parent.color = colors[i % colors.length];
                }
                final List<GroupModel<KnowledgeCategoryModel, KnowledgeChildModel>> groups = response;
                // List and view updates are posted through handler rather than run here.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A normal load replaces the groups; only a load-more appends to them.
                        if (!isLoadMore) {
                            mDatas.clear();
                        }
                        mDatas.addAll(groups);
                        // The whole list arrives in one response, so paging is marked finished
                        // after every load.
                        mRvContent.setNoMore(true);
                        adapter.notifyDataSetChanged();
                        competeRefresh();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // msg is captured from the enclosing callback; the toast and the refresh
                        // end run through the handler, as on the success path.
                        ToastUtils.showShort(mContext, msg);
                        competeRefresh();
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        //清空选中的数据
        mSelectedDatas.clear();
        // Selections are dropped before reloading because loadData(false) clears mDatas and fills
        // it with the groups of the new response.
        updateTvSendStatus();
        loadData(false);
    }

    private void competeRefresh() {
        // The spinner is hidden only when it is showing, and 300 ms later rather than at once;
        // refreshComplete on the list runs in every case.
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
            case R.id.tv_send:
                // The dialog opens even with nothing ticked; its message is then empty and
                // confirming returns an empty list.
                sendFiles(mSelectedDatas);
                break;
        }
    }

    /**
     * 确认后将选中的文件返回
     */
    private void sendFiles(ArrayList<KnowledgeChildModel> selectDatas) {
        // Builds one numbered line per entry, e.g. two entries titled A and B give
        // "1.<A>\n2.<B>\n".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectDatas.size(); i++) {
            sb.append((i + 1) + ".<" + selectDatas.get(i).title + ">\n");
        }
        new AlertDialog.Builder(this)
                .setTitle("发送文件")
                .setMessage(sb.toString())
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // putParcelableArrayListExtra requires KnowledgeChildModel to be
                        // Parcelable; the caller reads the list back by this key after RESULT_OK.
                        intent.putParcelableArrayListExtra("checkedBeanList", selectDatas);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_layout_knowledge_file;
    }
}
