/*
 * Loads label categories from the server, builds one tag list per category that has children, and
 * keeps one shared list of checked tags that a horizontal strip shows. The request result is
 * posted to the main thread, stored in mSourceDatas, and turned into rows by showData, which
 * registers each TagListView by its category labelId. Checking or unchecking a tag runs
 * MTagCheckedChangeListener, which updates mSelectedTags and the strip. Tapping a strip item, or
 * the clear button, asks the matching lists to uncheck tags. The radio group sets selectLabelType,
 * and a host that implements the callback is told when loading starts and ends.
 */
package com.dordevo.wechatc.views.home.mine.masscircle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dordevo.lrecyclerview.interfaces.OnItemClickListener;
import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.base.BaseFragment;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.tag.TagListView;
import com.dordevo.wechatc.tag.TagView;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.views.common.label.LabelEntity;
import com.dordevo.wechatc.views.common.label.TagLabelDatas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述： 获取列表fragment
 */
public class MassCircleLabelFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout mLlContent;
    private RecyclerView mRvContent;
    private RadioGroup mRgLayout;
    private AppCompatRadioButton mRbVisiblePart;
    private AppCompatRadioButton mRbInvisiblePart;
    private View mLabelLayout;
    /**
     * Bound to the main looper, so runnables posted from the request callback touch views and
     * fields on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private LabelAdapter labelAdatper;
    /**
     * Replaced as a whole on each successful load, then rendered by showData.
     */
    private List<Tag<LabelEntity>> mSourceDatas = new ArrayList<>();//tag集合(数据源)
    /**
     * The same list object is passed to LabelAdapter in initData and again on every refresh, so
     * changes here are what the strip shows.
     */
    private List<Tag<LabelEntity>> mSelectedTags = new ArrayList<>();//选中的tag
    /**
     * Keyed by the category's labelId. unSelectedWithPosition looks up a selected child by its own
     * labelId, so a child is found only when that id equals its category's.
     */
    private Map<Integer, TagListView<LabelEntity>> mTagListViews = new HashMap<>();//标签列表集合
    private TextView mTvClear;
    /**
     * Defaults to 5 to match the visible-part button, which initView checks.
     */
    private int selectLabelType = 5;

    /**
     * Returns the live list, not a copy, so callers see later changes.
     */
    public List<Tag<LabelEntity>> getSelectedTags() {
        return mSelectedTags;
    }

    /**
     * 5 表示可见部分
     * 6 表示不可见部分
     */
    public int getSelectLabelType() {
        return selectLabelType;
    }

    /**
     * Set only when the host context implements the interface. It is cleared on detach, so
     * runnables that run after detach skip it.
     */
    private MassCircleLabelFragmentCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MassCircleLabelFragmentCallback) {
            callback = (MassCircleLabelFragmentCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public int contentRes() {
        return R.layout.fragment_layout_mass_circle_label;
    }

    @Override
    protected void initView() {
        mLlContent = contentView.findViewById(R.id.ll_content);
        mRgLayout = contentView.findViewById(R.id.rg_layout);
        mRbVisiblePart = contentView.findViewById(R.id.cb_visible_part);
        // Checked before initListener registers the radio listener, so selectLabelType keeps its
        // default of 5.
        mRbVisiblePart.setChecked(true);
        mRbInvisiblePart = contentView.findViewById(R.id.cb_invisible_part);
        mLabelLayout = contentView.findViewById(R.id.label_layout);
        mRvContent = contentView.findViewById(R.id.rv_content);
        // Horizontal, so selected labels show as a single scrolling row.
        mRvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mTvClear = contentView.findViewById(R.id.tv_clear);
    }

    @Override
    protected void initData() {
        // initListener dereferences labelAdatper, so it must run after this method.
        mRvContent.setAdapter(labelAdatper = new LabelAdapter(mContext, mSelectedTags));

    }

    @Override
    protected void initListener() {
        mRgLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves selectLabelType unchanged.
                switch (checkedId) {
                    case R.id.cb_visible_part:
                        selectLabelType = 5;
                        break;
                    case R.id.cb_invisible_part:
                        selectLabelType = 6;
                        break;
                }
            }
        });
        labelAdatper.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores positions past the end of the current selection.
                if (position < mSelectedTags.size()) {
                    unSelectedWithPosition(position);
                    // Hides the clear button once the last selected label is removed.
                    if (mSelectedTags.isEmpty()) {
                        mTvClear.setVisibility(View.GONE);
                    }
                    labelAdatper.refresh(mSelectedTags);
                }
            }
        });
        mTvClear.setOnClickListener(this);
    }

    /**
     * 重置
     */
    public void reset() {
        // Empties the selection, then unchecks every checked tag in every registered list.
        mSelectedTags.clear();
        for (Integer tlvId : mTagListViews.keySet()) {
            TagListView<LabelEntity> tagListView = mTagListViews.get(tlvId);
            List<Tag<LabelEntity>> tags = tagListView.getTags();
            // A single-choice list with nothing checked reports -1. It then falls to the else
            // branch, which walks its checked positions.
            if (tagListView.isSingleChoice() && tagListView.getCurrentChecked() != -1) {
                tagListView.setChecked(tags.get(tagListView.getCurrentChecked()), false);
            } else {
                // Iterates a shallow copy of the checked positions, so the loop is not affected if
                // unchecking alters the original list.
                ArrayList<Integer> list = (ArrayList<Integer>) tagListView.getCheckedList().clone();
                for (Integer position : list) {
                    tagListView.setChecked(tags.get(position), false);
                }
            }
        }
    }

    /**
     * 取消选定
     *
     * @param position
     */
    public void unSelectedWithPosition(int position) {
        // Matches by text: every child whose labelChildName equals the selected tag's title is
        // unchecked. For example, a selected title "A" unchecks every "A" child in that category's
        // list.
        if (position < mSelectedTags.size()) {
            Tag<LabelEntity> tag = mSelectedTags.get(position);
            TagListView<LabelEntity> tagListView = mTagListViews.get(tag.getExpandData().labelId);
            // With no list registered for that labelId, nothing is unchecked.
            if (tagListView == null) return;
            List<Tag<LabelEntity>> tags = tagListView.getTags();
            for (int i = 0; i < tags.size(); i++) {
                Tag<LabelEntity> t = tags.get(i);
                if (TextUtils.equals(t.getExpandData().labelChildName, tag.getTitle())) {
                    tagListView.setChecked(t, false);
                }
            }
        }
    }

    @Override
    public void loadData(boolean cache) {
        // Start is reported before the request is sent.
        if (callback != null)
            callback.onLoadCircleLabelStart();
        ApiManager.getLableCatetories(new ApiManager.RequestCallBack() {
            @Override
            public void onGetLabeInfoResult(TagLabelDatas tagLabelDatas, String msg) {
                // A null result, null tags or an empty list all count as failure. The failure is
                // also posted to the main thread.
                if (tagLabelDatas == null || tagLabelDatas.tags == null || tagLabelDatas.tags.isEmpty()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onLoadCircleLabelComplete(false);
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the source data and rebuilds every row before reporting
                        // success.
                        mSourceDatas = tagLabelDatas.tags;
                        showData();
                        if (callback != null)
                            callback.onLoadCircleLabelComplete(true);
                    }
                });
            }
        });
    }

    /**
     * 显示数据
     */
    public void showData() {
        // Rebuilds from scratch: old rows and map entries are dropped on each call.
        mLlContent.removeAllViews();
        mTagListViews.clear();
        if(mSelectedTags==null){
            mSelectedTags = new ArrayList<>();
        }
        for (int i = 0; i < mSourceDatas.size(); i++) {
            Tag<LabelEntity> tag = mSourceDatas.get(i);
            // Categories without children get no row and no map entry.
            if (tag.getChids() == null || tag.getChids().isEmpty()) continue;
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_label, null);
            mLlContent.addView(itemView);
            TextView mTvCategory = itemView.findViewById(R.id.tv_label_category);
            TagListView mTagListView = itemView.findViewById(R.id.tlv_content);
            mTvCategory.setText(tag.getTitle());
            mTagListView.setTagViewTextColorRes(R.drawable.selector_text1);
            // choose 为 "0" 时单选
            if (TextUtils.equals(tag.getExpandData().choose, "0")) {
                mTagListView.setSingleChoice(true);
            } else {
                mTagListView.setSingleChoice(false);
            }
            mTagListView.setTagViewBackgroundRes(R.drawable.selector_label_tag);
            mTagListView.setTags(tag.getChids(), true);
            mTagListView.setOnTagCheckedChangedListener(new MTagCheckedChangeListener());
            // A second category with the same labelId replaces the earlier entry.
            mTagListViews.put(mSourceDatas.get(i).getExpandData().labelId, mTagListView);
            //设置选中的
            if (mSelectedTags != null && !mSelectedTags.isEmpty()) {
                for (Tag<LabelEntity> childTag : tag.getChids()) {
                    if (mSelectedTags.contains(childTag)) {
                        childTag.setChecked(true);
                    }
                }
            }

        }
    }

    /**
     * 标签选中的变化
     */
    class MTagCheckedChangeListener implements TagListView.OnTagCheckedChangedListener {

        @Override
        public void onTagCheckedChanged(TagView tagView, Tag tag) {
            LogUtils.et(TAG, GsonUtils.gson.toJson(tag));
            // The contains check keeps a tag from being added twice when it is reported checked
            // again.
            if (tag.isChecked()) {
                if (!mSelectedTags.contains(tag)) {
                    mSelectedTags.add(tag);
                }
            } else {
                mSelectedTags.remove(tag);
            }
            // When the selection becomes empty, only the strip is hidden, and the adapter is not
            // refreshed in that branch.
            if (mSelectedTags == null || mSelectedTags.isEmpty()) {
                mLabelLayout.setVisibility(View.GONE);
            } else {
                mLabelLayout.setVisibility(View.VISIBLE);
                mTvClear.setVisibility(View.VISIBLE);
                labelAdatper.refresh(mSelectedTags);
            }
            LogUtils.et(TAG, GsonUtils.gson.toJson(mSelectedTags));

        }
    }

    /**
     * Binds each selected tag's title into one strip item.
     */
    class LabelAdapter extends BaseRecyclerAdapter<Tag<LabelEntity>> {
        public LabelAdapter(Context context, List<Tag<LabelEntity>> datas) {
            super(context, datas);
        }

        @Override
        protected int getLayoutId(int type) {
            return R.layout.item_layout_mass_circle_label;
        }

        @Override
        protected void bindData(BaseViewHolder holder, int position, Tag<LabelEntity> data) {
            ((TextView) holder.getView(R.id.tv_label)).setText(data.getTitle());
        }
    }

    /**
     * Implemented by the host context. The complete call gets false for an empty or failed result.
     */
    public interface MassCircleLabelFragmentCallback {
        void onLoadCircleLabelStart();

        void onLoadCircleLabelComplete(boolean success);
    }

    @Override
    public void onClick(View v) {
        // Clears the selection and the strip first, then reset unchecks the tags in every list and
        // finally hides the strip.
        if (v.getId() == R.id.tv_clear) {
            mSelectedTags.clear();
            labelAdatper.refresh(mSelectedTags);// adapter数据源更新
            reset();
            mLabelLayout.setVisibility(View.GONE);
        }
    }
}
