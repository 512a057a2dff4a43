/*
 * Loads label categories from the server and shows each category that has children as a row of
 * checkable tags, plus a visible/invisible choice held in selectLabelType (5 or 6). Selection is
 * staged. Each check change goes into mTempAddTags or mTempRemoveTags, and a removal also leaves
 * mSelectedTags at once. ensure commits the additions and notifies the host; cancel undoes the
 * staged changes and redraws; reset clears everything. mTagListViews maps each category's labelId
 * to its TagListView, so reset and unSelectedWithPosition can reach the views. The server result
 * arrives through MRequestCallBack and is applied on the main thread through handler.
 */
package com.dordevo.wechatc.views.common.label;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.ApiManager;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.tag.TagListView;
import com.dordevo.wechatc.tag.TagView;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *  描述：标签筛选
 */

public class CustomLabelFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = CustomLabelFragment.class.getSimpleName();
    /**
     * Bound to the main looper, so network results touch views on the UI thread whatever thread
     * delivers them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private TextView mTvEnsure;
    private TextView mTvReset;
    private LinearLayout mLlContent;
    private List<Tag<LabelEntity>> mSourceDatas = new ArrayList<>();//标签源数据
    private List<Tag<LabelEntity>> mSelectedTags = new ArrayList<>();//标签选择程度，可能部分确定或者部分回退，需要临时存储
    private List<Tag<LabelEntity>> mTempAddTags = new ArrayList<>();//临时标签，点击确定向mSelectedTags添加
    private List<Tag<LabelEntity>> mTempRemoveTags = new ArrayList<>();//临时移除的标签，取消时恢复到mSelectedTags

    private LoadingLayout loadingView;
    private MRequestCallBack mRequestCallBack;
    private Map<Integer, TagListView<LabelEntity>> mTagListViews = new HashMap<>();
    private RadioGroup mRgLayout;
    private AppCompatRadioButton mRbVisiblePart;
    private AppCompatRadioButton mRbInvisiblePart;
    /**
     * 5 while the visible option is checked, which is the default set in initView; 6 for the
     * invisible option.
     */
    private int selectLabelType = 5;
    private View mTopLayout;
    private boolean showTopLayout;
    private Context mContext;
    public void setLabelCallback(LabelCallback labelCallback) {
        this.labelCallback = labelCallback;
    }

    /**
     * Returns the live list, not a copy, so callers see later changes and can alter the fragment's
     * selection.
     */
    public List<Tag<LabelEntity>> getSelectedTags () {
       return  mSelectedTags;
    }

    public int getSelectLabelType() {
        return selectLabelType;
    }

    public interface LabelCallback {
        void onEnsrue();
    }

    /**
     * Set by setLabelCallback, or by onAttach when the host implements LabelCallback (this
     * replaces an earlier setter value), and cleared on detach so ensure never calls a detached
     * host.
     */
    private LabelCallback labelCallback;

    /**
     * The flag goes into the arguments bundle so it is still there when the framework recreates
     * the fragment.
     */
    public static CustomLabelFragment newInstance(boolean showTopLayout) {
        Bundle args = new Bundle();
        args.putBoolean("showTopLayout",showTopLayout);
        CustomLabelFragment fragment = new CustomLabelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showTopLayout=  getArguments().getBoolean("showTopLayout",false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext=  context;
        if (context instanceof  LabelCallback){
            labelCallback=  (LabelCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        labelCallback=  null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.et(TAG, "hidden:"+ hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.et(TAG, "setUserVisibleHint:"+ isVisibleToUser);
    }

    private View contentView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a repeat onCreateView, the old parent of the previous content view is emptied before
        // a fresh view is inflated.
        if (contentView!=null ) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent!=null) {
                parent.removeAllViews();
            }
        }
        contentView = inflater.inflate(com.dordevo.wechatc.R.layout.fragment_label, container,false);
        // initView must run first because the other three use the bound views; loadData comes
        // last, once the retry listener is in place.
        initView();
        initData();
        initListener();
        loadData();
        return contentView;
    }

    private void initView() {
        mLlContent = (LinearLayout) contentView.findViewById(R.id.ll_content);
        loadingView = (LoadingLayout) contentView.findViewById(R.id.loading_view);
        mTvEnsure = (TextView) contentView.findViewById(R.id.tv_ensure);
        mTvReset = (TextView) contentView.findViewById(R.id.tv_reset);
        mTopLayout = contentView.findViewById(R.id.top_layout);
        mRgLayout = (RadioGroup) contentView.findViewById(R.id.rg_layout);
        mRbVisiblePart = (AppCompatRadioButton) contentView.findViewById(R.id.cb_visible_part);
        // Checked before the change listener is attached, so no callback fires; the default of 5
        // already matches it.
        mRbVisiblePart.setChecked(true);
        mRbInvisiblePart = (AppCompatRadioButton) contentView.findViewById(R.id.cb_invisible_part);
    }

    private void initData() {
        mTopLayout.setVisibility(showTopLayout ? View.VISIBLE:View.GONE);
    }

    private void initListener() {
        mTvReset.setOnClickListener(this);
        mTvEnsure.setOnClickListener(this);
        mRgLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.cb_invisible_part:
                        selectLabelType = 6;
                        break;
                    case R.id.cb_visible_part:
                        selectLabelType = 5;
                        break;
                }
            }
        });
        // Only loadAgain acts: the retry on the loading view reissues the request.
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
                loadData();
            }
        });
    }

    /**
     * Shows the loading state, then starts a request with a fresh callback; onDestroyView drops
     * the reference.
     */
    private void loadData() {
        loadingView.loadStart();
        mRequestCallBack = new MRequestCallBack();
        ApiManager.getLableCatetories(mRequestCallBack);
    }

    class MRequestCallBack extends ApiManager.RequestCallBack{
        @Override
        public void onGetLabeInfoResult(final TagLabelDatas tagLabelDatas, String message) {
            // A null result, a missing tag list and an empty tag list all count as a failure.
            if (tagLabelDatas==null || tagLabelDatas.tags==null || tagLabelDatas.tags.isEmpty()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.loadFailed("加载失败,请稍后重试");
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the source data and rebuilds every row; showData also drops any
                        // staged changes.
                        mSourceDatas = tagLabelDatas.tags;
                        showData();
                        loadingView.loadCompleted();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dordevo.wechatc.R.id.tv_ensure://确定,将临时添加的标签加到mSelectedTags
                ensure();
                break;
            case R.id.tv_reset://重置,清空已选标签并取消界面上的选中状态
                reset();
                break;
        }
    }

    /**
     * Commits staged additions. Staged removals were already taken out of mSelectedTags by the
     * listener, so committing them only means forgetting them. The host is notified even when
     * nothing changed.
     */
    private void ensure() {
        if (mTempAddTags!=null && !mTempAddTags.isEmpty()) {
            mSelectedTags.addAll(mTempAddTags);
            mTempAddTags.clear();
        }
        mTempRemoveTags.clear();
        if (labelCallback!=null) labelCallback.onEnsrue();
    }

    /**
     * Undoes the staged changes: added tags are unchecked, removed tags go back into
     * mSelectedTags, and showData rebuilds the rows from that state. For example, after checking A
     * and unchecking the selected B, a cancel leaves B selected and A unchecked.
     */
    public void cancel() {
        if (mTempAddTags!=null && !mTempAddTags.isEmpty()) {
            for (Tag<LabelEntity> tag : mTempAddTags) {
                tag.setChecked(false);
            }
            mTempAddTags.clear();
        }
        if (mTempRemoveTags!=null && !mTempRemoveTags.isEmpty()) {
            mSelectedTags.addAll(mTempRemoveTags);
            mTempRemoveTags.clear();
        }
        showData();
    }

    /**
     * The lists are cleared first, then every view is unchecked.
     */
    public void reset() {
        mSelectedTags.clear();
        mTempAddTags.clear();
        mTempRemoveTags.clear();
        for (Integer key : mTagListViews.keySet()) {
            TagListView<LabelEntity> view = mTagListViews.get(key);
            List<Tag> tags = view.getTags();
            // A single-choice view with a checked index unchecks just that tag; multi-choice
            // views, and single-choice views with nothing checked (-1), go through the
            // checked-index list.
            if (view.isSingleChoice() && view.getCurrentChecked()!=-1) {//单选
                view.setChecked(tags.get(view.getCurrentChecked()),false);
            } else {//多选
                // Iterates over a copy of the checked indices, so the loop is unaffected by any
                // change setChecked makes to the live list.
                ArrayList<Integer> selectedTags = (ArrayList<Integer>) view.getCheckedList().clone();
                for (Integer index : selectedTags) {
                    view.setChecked(tags.get(index),false);
                }
            }
        }
    }

    /*
    * 取消第position处的选中标签，position超过范围则直接返回
    * */
    public void unSelectedWithPosition(int position) {
        // Only the upper bound is tested.
        if (position < mSelectedTags.size()) {
            Tag<LabelEntity> currentTag = mSelectedTags.get(position);
            // The row is found by the selected tag's category labelId; with no such row, nothing
            // is done.
            TagListView<LabelEntity> tagListView = mTagListViews.get(currentTag.getExpandData().labelId);
            if(tagListView==null) return;
            List<Tag> tags = tagListView.getTags();
            for (int i = 0; i < tags.size(); i++) {
                Tag<LabelEntity> tag =  tags.get(i);
                // Children are matched by labelChildName against the selected tag's title, so
                // every child with that name is unchecked.
                if (TextUtils.equals(tag.getExpandData().labelChildName,currentTag.getTitle())) {
                    tagListView.setChecked(tag,false);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Drops this fragment's reference to the request callback when its view goes away.
        mRequestCallBack = null;
        super.onDestroyView();
    }

    /**
     * Rebuilds all rows from mSourceDatas and re-registers each view in mTagListViews, then
     * re-applies check state: tags in mSelectedTags are checked and tags staged for removal are
     * unchecked. It ends by discarding both staged lists.
     */
    public void showData (){
        mLlContent.removeAllViews();
        mTagListViews.clear();
        if (mSelectedTags==null) mSelectedTags =new ArrayList<>();
        for (int i = 0; i < mSourceDatas.size(); i++) {
                final Tag<LabelEntity> tag = mSourceDatas.get(i);
                // Categories with no children get no row and no map entry.
                if (tag.getChids()==null || tag.getChids().isEmpty()) continue;
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_label, null);
                mLlContent.addView(itemView);
                TextView tvLabelCategroy = (TextView) itemView.findViewById(R.id.tv_label_category);
                TagListView<LabelEntity> tagListView = (TagListView<LabelEntity>) itemView.findViewById(R.id.tlv_content);
                tvLabelCategroy .setText(tag.getTitle());
                tagListView.setTagViewTextColorRes(R.drawable.selector_text1);//设置标签的文字颜色
                // choose "0" makes the row single-choice; any other value, including null, makes
                // it multi-choice.
                if(TextUtils.equals(tag.getExpandData().choose,"0")) {//单选
                    tagListView.setSingleChoice(true);
                } else {
                    tagListView.setSingleChoice(false);
                }
                tagListView.setTagViewBackgroundRes(R.drawable.selector_label_tag);//设置标签的背景颜色
                tagListView.setTags(tag.getChids(),true);
                tagListView.setOnTagCheckedChangedListener(new MTagCheckedChangeListener());//设置标签选区监听
                // Keyed by the category's labelId; a later category with the same id replaces the
                // earlier entry.
                mTagListViews.put(tag.getExpandData().labelId, tagListView);
                //执行初始化选中操作
                if (mSelectedTags!=null && !mSelectedTags.isEmpty()) {//初始选中
                    for (Tag<LabelEntity> childTag: tag.getChids()) {
                        if (mSelectedTags.contains(childTag)) {
                            childTag.setChecked(true);
                        }
                    }
                }
                // Runs after the checks from mSelectedTags, so a tag staged for removal ends up
                // unchecked.
                if (mTempRemoveTags!=null && ! mTempRemoveTags.isEmpty()){//临时取消选中
                    for (Tag<LabelEntity> childTag: tag.getChids()) {
                         if (mTempRemoveTags.contains(childTag)) {
                             childTag.setChecked(false);
                        }
                    }
                }
        }
        // Staged changes do not survive a redraw; cancel applies them to mSelectedTags before
        // calling this.
        mTempRemoveTags.clear();
        mTempAddTags.clear();
    }

    /**
     * Sorts each check change into the staged lists. Checking A, which is not selected, adds it to
     * mTempAddTags, and unchecking it again before ensure takes it back out. Any change on a
     * selected B moves B from mSelectedTags into mTempRemoveTags.
     */
    class MTagCheckedChangeListener implements TagListView.OnTagCheckedChangedListener {
        @Override
        public void onTagCheckedChanged(TagView tagView,Tag tag) {
            LogUtils.et(TAG, GsonUtils.gson.toJson(tag));
            // A newly checked tag that is not yet selected is staged for addition.
            if ( tag.isChecked() && !mSelectedTags.contains(tag)) {
                mTempAddTags.add(tag);
            } else if (mSelectedTags.contains(tag)) {
                mSelectedTags.remove(tag);
                mTempRemoveTags.add(tag);
            } else {
                // An unchecked tag that was not selected is dropped from the staged additions.
                mTempAddTags.remove(tag);
            }
            LogUtils.et(TAG, GsonUtils.gson.toJson(mSelectedTags));
        }
    }
}
