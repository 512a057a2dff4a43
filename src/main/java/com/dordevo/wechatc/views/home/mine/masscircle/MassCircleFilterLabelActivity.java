/*
 * Shows label categories fetched from the server as rows of selectable tags and gathers the
 * checked tags into a horizontal strip at the top. loadData requests the categories and posts back
 * to the main thread. There, showData inflates one row per category that has children and
 * registers its TagListView by label id. Every check change goes through
 * MTagCheckedChangeListener, which updates mSelectedTags and refreshes the LabelAdapter built from
 * it. A radio group switches selectLabelType between 5 and 6, and a failed load can be retried
 * from the loading view.
 */
package com.dordevo.wechatc.views.home.mine.masscircle;

import android.content.Context;
import android.content.Intent;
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

import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.tag.TagListView;
import com.dordevo.wechatc.tag.TagView;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.views.common.label.LabelEntity;
import com.dordevo.wechatc.views.common.label.TagLabelDatas;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MassCircleFilterLabelActivity extends BaseActivity1 {

    private LinearLayout mLlContent;
    /**
     * Bound to the main looper so the API callback's results are applied to views on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the fetched categories; each Tag's children are the selectable labels, and its expand
     * data carries the choose flag and labelId.
     */
    private List<Tag<LabelEntity>> mSourceDatas         = new ArrayList<>();
    private List<Tag<LabelEntity>> mSelectedTags        = new ArrayList<>();
    /**
     * Keyed by each category's labelId; a later category with the same id replaces the earlier
     * entry.
     */
    private Map<Integer,TagListView<LabelEntity>> mTagListViews = new HashMap<>();
    private LoadingLayout loadingView;
    private RadioGroup mRgLayout;
    private AppCompatRadioButton mRbVisiblePart;
    private AppCompatRadioButton mRbInvisiblePart;
    private View mLabelLayout;
    private RecyclerView mRvContent;
    private LabelAdapter labelAdatper;
    private TextView mTvClear;

    @Override
    public int contentLayoutResId() {
        return R.layout.fragment_layout_mass_circle_label;
    }

    @Override
    protected void initView() {
        mLlContent   = (LinearLayout) findViewById(R.id.ll_content);
        loadingView  = (LoadingLayout) findViewById(R.id.loading_view);
        mRgLayout    = (RadioGroup) findViewById(R.id.rg_layout);
        mRbVisiblePart = (AppCompatRadioButton) findViewById(R.id.cb_visible_part);
        // The visible option starts checked, matching the default selectLabelType of 5.
        mRbVisiblePart.setChecked(true);
        mRbInvisiblePart = (AppCompatRadioButton) findViewById(R.id.cb_invisible_part);
        mLabelLayout = findViewById(R.id.label_layout);
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mRvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mTvClear = (TextView) findViewById(R.id.tv_clear);
    }

    @Override
    protected void initData() {
        mRvContent.setAdapter(labelAdatper = new LabelAdapter(mContext, mSelectedTags));
    }

    @Override
    protected void initListener() {

        mRgLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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
        loadingView.setOnLoadStatusListener(new LoadingLayout.OnLoadStatusListener() {
            @Override
            public void loadStart() {

            }

            @Override
            public void loadCompleted() {

            }

            @Override
            public void loadFailed() {

            }

            @Override
            public void loadAgain() {
                // Retrying from the failed state reruns the whole request.
                loadData(false);
            }
        });
    }

    @Override
    protected void loadData(boolean rehfresh) {
        loadingView.loadStart();
        ApiManager.getLableCatetories(new ApiManager.RequestCallBack() {
            @Override
            public void onGetLabeInfoResult(TagLabelDatas tagLabelDatas,String error) {
                // A null result, a null tag list and an empty list all count as failure; the error
                // text is not shown, only a fixed retry message.
                if (tagLabelDatas==null||tagLabelDatas.tags==null||tagLabelDatas.tags.isEmpty()){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.loadFailed("加载失败,请稍后重试");
                        }
                    });

                }else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fetched list replaces mSourceDatas before showData reads it, and
                            // the overlay completes only after the rows are built.
                            mSourceDatas = tagLabelDatas.tags;
                            showData();
                            loadingView.loadCompleted();
                        }
                    });
                }
            }
        });
    }

    public void showData() {
        // Clearing the rows and the map first makes a reload rebuild everything rather than append
        // a second copy.
        mLlContent.removeAllViews();
        mTagListViews.clear();
        if(mSelectedTags == null){
            mSelectedTags = new ArrayList<>();
        }

        for (int i = 0; i < mSourceDatas.size(); i++) {
            Tag<LabelEntity> tag = mSourceDatas.get(i);
            // Categories with no children get no row and no map entry.
            if (tag.getChids() == null || tag.getChids().isEmpty()) {
                continue;
            }
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_layout_label, null);
            mLlContent.addView(view);
            TextView tvLabelCategory = (TextView) view.findViewById(R.id.tv_label_category);
            TagListView<LabelEntity> tagListView = (TagListView<LabelEntity>) view.findViewById(R.id.tlv_content);
            tvLabelCategory.setText(tag.getTitle());
            tagListView.setTagViewTextColorRes(R.drawable.selector_text1);
            // A choose value of "0" makes the row single choice; any other value, including null,
            // allows several tags.
            if (TextUtils.equals(tag.getExpandData().choose, "0")) {
                tagListView.setSingleChoice(true);
            }else{
                tagListView.setSingleChoice(false);
            }
            tagListView.setTagViewBackgroundRes(R.drawable.selector_label_tag);
            tagListView.setTags(tag.getChids(), true);

            tagListView.setOnTagCheckedChangedListener(new MTagCheckedChangeListener());
            mTagListViews.put(tag.getExpandData().labelId,tagListView);
            // Children already in mSelectedTags are marked checked again, so a reload keeps
            // earlier picks; the match relies on Tag's equality as used by contains.
            if (mSelectedTags!=null&&!mSelectedTags.isEmpty()){
                for (Tag<LabelEntity> item : tag.getChids()) {
                    if (mSelectedTags.contains(item)){
                        item.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * 5 stands for the visible option and 6 for the invisible one, as set by the radio group.
     */
    private int selectLabelType = 5;
    class MTagCheckedChangeListener implements TagListView.OnTagCheckedChangedListener {

        @Override
        public void onTagCheckedChanged(TagView tagView, Tag t) {
            LogUtils.et(TAG, GsonUtils.gson.toJson(t));
            // A checked tag is added when not yet in the list and an unchecked one removed, so the
            // list never holds the same tag twice.
            if (t.isChecked()) {
                if (!mSelectedTags.contains(t)) {
                    mSelectedTags.add(t);
                }
            } else {
                mSelectedTags.remove(t);
            }
            // The strip is refreshed after each add or remove so it reflects the current
            // selection.
            labelAdatper.notifyDataSetChanged();
            LogUtils.et(TAG, GsonUtils.gson.toJson(mSelectedTags));
        }
    }

    class LabelAdapter extends BaseRecyclerAdapter<Tag<LabelEntity >> {


        public LabelAdapter(Context context, List<Tag<LabelEntity>> datas) {
            super(context, datas);
        }

        /**
         * Each strip item shows only the tag's title.
         */
        @Override
        protected void bindData(BaseViewHolder holder, int position, Tag<LabelEntity> item) {
            TextView tvLable = (TextView) holder.getView(R.id.tv_label);
            tvLable.setText(item.getTitle());
        }

        @Override
        protected int getLayoutId(int position) {
            return R.layout.item_layout_mass_circle_label;
        }
    }

    /**
     * Started without a request code, so nothing is returned to the caller.
     */
    public static void launch(Context context ) {
        Intent intent = new Intent(context, MassCircleFilterLabelActivity.class);
        context.startActivity(intent);
    }
}
