/*
 * Lets the user filter mass-circle records by one task status, one send type and a start/end time
 * range, holding picked tags and times as pending until they are confirmed. onCreateView builds
 * the views, creates both date-picker dialogs, appends the two tag groups to mSourceDatas and
 * renders them through showData, one single-choice TagListView per group. Tag clicks reach
 * MTagCheckedChangeListener, which moves tags between the committed mSelectedTags and the pending
 * mTempAddTags and mTempRemoveTags lists, while the pickers write pending times. ensure commits
 * the pending state and reports the committed times to the host's LabelCallback, cancel rolls
 * pending state back, and reset clears everything at once.
 */
package com.dordevo.wechatc.views.home.mine.masscircle;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordevo.pickerview.builder.TimePickerBuilder;
import com.dordevo.pickerview.listener.OnTimeSelectChangeListener;
import com.dordevo.pickerview.listener.OnTimeSelectListener;
import com.dordevo.pickerview.view.TimePickerView;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.tag.TagListView;
import com.dordevo.wechatc.tag.TagView;
import com.dordevo.wechatc.utils.app.DateUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.ScreenUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.home.mine.masscircle.model.CircleLabelModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MassCircleLabelRecordFragment extends Fragment implements View.OnClickListener {
    // tag
    private static final String TAG = MassCircleLabelRecordFragment.class.getSimpleName();
    // context
    private Context mContext;
    // view
    private View mRootLayout;
    private LinearLayout mLlContent;
    private RelativeLayout mRlSatrtDate, mRlEndDate;
    private TextView mTvSatrtDate, mTvEndDate, mTvReset, mTvEnsure;

    // views
    private View contentView;


    /**
     * The group definitions: each entry is a group Tag whose children are the selectable tags;
     * showData renders from it and skips groups without children.
     */
    private List<Tag<CircleLabelModel>> mSourceDatas = new ArrayList<>();
    /**
     * Committed selection. Unchecking a committed tag removes it from here at once and records it
     * in mTempRemoveTags so cancel can put it back.
     */
    private List<Tag<CircleLabelModel>> mSelectedTags = new ArrayList<>();
    /**
     * Tags checked since the last commit; ensure merges them into mSelectedTags and cancel
     * unchecks them. showData empties both temp lists at its end.
     */
    private List<Tag<CircleLabelModel>> mTempAddTags = new ArrayList<>();
    private List<Tag<CircleLabelModel>> mTempRemoveTags = new ArrayList<>();
    /**
     * The rendered TagListView of each group, keyed by the group's expand-data category; rebuilt
     * by showData and walked by reset. Two groups sharing a category would leave only the later
     * one in the map.
     */
    private Map<Integer, TagListView<CircleLabelModel>> mTagListViews = new HashMap<>();

    // 日期
    private TimePickerView mStartTimePickerView, mEndTimePickerView;


    /**
     * Returns the field itself rather than a copy, so the host sees later changes, and any edit it
     * makes changes this fragment's committed selection.
     */
    public List<Tag<CircleLabelModel>> getSelectedTags() {
        return mSelectedTags;
    }

    @Override
    public void onAttach(Context context) {
        // Stored before the views exist because the pickers and inflaters used in onCreateView are
        // built from it.
        this.mContext = context;
        super.onAttach(context);
        // The host gets ensure results only if its context implements LabelCallback; otherwise
        // labelCallback stays null and ensure skips the report.
        if (context instanceof LabelCallback) {
            labelCallback = (LabelCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        labelCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When a previous content view is still attached, its parent is emptied before a new view
        // is inflated.
        if (contentView != null) {
            ViewGroup p = (ViewGroup) contentView.getParent();
            if (p != null) {
                p.removeAllViews();
            }
        }

        contentView = inflater.inflate(R.layout.fragment_mass_circle_record_label, container, false);

        // Order matters: initView finds the views that initData pads and fills, and initListener
        // wires clicks onto the fields initView set.
        initView();

        initData();

        initListener();

        return contentView;
    }

    private void initView() {

        mRootLayout = contentView.findViewById(R.id.root_layout);

        mRlSatrtDate = contentView.findViewById(R.id.rl_start_date);
        mTvSatrtDate = contentView.findViewById(R.id.tv_start_date);

        mRlEndDate = contentView.findViewById(R.id.rl_end_date);
        mTvEndDate = contentView.findViewById(R.id.tv_end_date);

        mLlContent = contentView.findViewById(R.id.ll_content);

        mTvEnsure = contentView.findViewById(R.id.tv_ensure);
        mTvReset = contentView.findViewById(R.id.tv_reset);

        // Both pickers are built once per view creation and only shown later from onClick.
        initStartTimePicker();

        initEndTimePicker();

    }

    /**
     * 开始时间
     */
    private void initStartTimePicker() {

        // Chosen times are not committed here; they sit in tempStartTime until ensure, or are
        // dropped by cancel and reset.
        mStartTimePickerView = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

                // Times are kept in whole seconds (getTime() / 1000), and 0 means "not chosen". A
                // start later than the pending (or else committed) end is rejected: tempStartTime
                // keeps its old value and the end text is cleared.
                long currentEnd = tempEndTime > 0 ? tempEndTime : endTime;
                if (currentEnd > 0 && currentEnd < date.getTime() / 1000) {
                    ToastUtils.showShort(mContext, "开始时间不能大于结束时间");
                    mTvEndDate.setText("");
                } else {
                    tempStartTime = date.getTime() / 1000;
                    // The label is given milliseconds while the field keeps seconds.
                    mTvSatrtDate.setText(DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", date.getTime()));
                }
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
            }
        })
                .setType(new boolean[]{true, true, true, true, true, true})
                .setOutSideColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .build();

        // For dialog pickers, the content is stretched to full width at the bottom with zero side
        // margins, and the window is anchored at the bottom with a light dim of 0.1.
        Dialog mDialog = mStartTimePickerView.getDialog();

        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;

            mStartTimePickerView.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();

            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f);
            }
        }
    }

    /**
     * 结束时间
     */
    private void initEndTimePicker() {

        // Same dialog setup as the start picker; the chosen value stays pending in tempEndTime
        // until ensure.
        mEndTimePickerView = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

                // Mirror of the start check. An end earlier than the pending (or else committed)
                // start is rejected and tempEndTime keeps its old value.
                long currentStart = tempStartTime > 0 ? tempStartTime : startTime;
                if (currentStart > 0 && date.getTime() / 1000 < currentStart) {
                    ToastUtils.showShort(mContext, "结束时间不能小于开始时间");
                    mTvEndDate.setText("");
                } else {
                    tempEndTime = date.getTime() / 1000;
                    mTvEndDate.setText(DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", date.getTime()));
                }

            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
            }
        })
                .setType(new boolean[]{true, true, true, true, true, true})
                .setOutSideColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .build();

        Dialog mDialog = mEndTimePickerView.getDialog();

        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;

            mEndTimePickerView.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();

            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f);
            }
        }
    }

    /**
     * Runs after initView because it pads mRootLayout. The status group is added before the
     * send-type group, so showData lists task status first.
     */
    private void initData() {
        // 预留statusBar高度
        mRootLayout.setPadding(mRootLayout.getPaddingLeft(),
                mRootLayout.getPaddingTop() + ScreenUtils.getStatusHeight(mContext),
                mRootLayout.getPaddingRight(),
                mRootLayout.getPaddingBottom());

        generateStausLabel();

        generateSendTypeLabel();

        showData();
    }


    /**
     * 产生发送类型
     */
    private void generateSendTypeLabel() {
        // The children list is attached to the group before it is filled; the later adds still
        // show up because the group holds that same list.
        Tag<CircleLabelModel> group = new Tag<>();
        group.setTitle("发送类型");
        List<Tag<CircleLabelModel>> childs = new ArrayList<>();
        group.setChids(childs);
        group.setExpandData(new CircleLabelModel(-1, "发送类型", 0, true));

        mSourceDatas.add(group);

        // Child ids 0 and 1 also occur in the status group, so an id alone does not tell which
        // group a tag came from.
        Tag<CircleLabelModel> child0 = new Tag<>();
        child0.setTitle("即时发送");
        child0.setId(0);
        child0.setExpandData(new CircleLabelModel(0, "即时发送", 0));

        Tag<CircleLabelModel> child1 = new Tag<>();
        child1.setTitle("定时发送");
        child1.setId(1);
        child1.setExpandData(new CircleLabelModel(1, "定时发送", 0));

        childs.add(child0);
        childs.add(child1);
    }

    /**
     * 产生状态标签
     */
    private void generateStausLabel() {
        Tag<CircleLabelModel> group = new Tag<>();
        group.setTitle("任务状态");
        List<Tag<CircleLabelModel>> childs = new ArrayList<>();
        group.setChids(childs);
        group.setExpandData(new CircleLabelModel(-1, "任务状态", 1, false));
        // 任务状态
        mSourceDatas.add(group);

        // Status children take ids 0 to 4 in display order.
        Tag<CircleLabelModel> child0 = new Tag<>();
        child0.setTitle("未发任务");
        child0.setId(0);
        child0.setExpandData(new CircleLabelModel(0, "未发任务", 1));

        Tag<CircleLabelModel> child1 = new Tag<>();
        child1.setTitle("提交到手机");
        child1.setId(1);
        child1.setExpandData(new CircleLabelModel(1, "提交到手机", 1));

        Tag<CircleLabelModel> child2 = new Tag<>();
        child2.setTitle("草稿箱");
        child2.setId(2);
        child2.setExpandData(new CircleLabelModel(2, "草稿箱", 1));


        Tag<CircleLabelModel> child3 = new Tag<>();
        child3.setTitle("发送成功");
        child3.setId(3);
        child3.setExpandData(new CircleLabelModel(3, "发送成功", 1));

        Tag<CircleLabelModel> child4 = new Tag<>();
        child4.setTitle("含失败");
        child4.setId(4);
        child4.setExpandData(new CircleLabelModel(4, "含失败", 1));

        childs.add(child0);
        childs.add(child1);
        childs.add(child2);
        childs.add(child3);
        childs.add(child4);
    }

    /**
     * Times are epoch seconds and 0 means not set. startTime and endTime are committed and
     * reported by ensure; the temp pair holds picker choices not yet confirmed.
     */
    private long startTime;
    private long endTime;
    private long tempStartTime;
    private long tempEndTime;

    private void initListener() {
        // Both date rows, reset and confirm all route to onClick below.
        mRlSatrtDate.setOnClickListener(this);
        mRlEndDate.setOnClickListener(this);
        mTvReset.setOnClickListener(this);
        mTvEnsure.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_start_date:
                if (mStartTimePickerView != null) {
                    // The picker opens on the committed time, or on now when none is committed; a
                    // pending temp value is not used. Example: startTime 1,000,000 s becomes new
                    // Date(1,000,000,000) ms.
                    Calendar calendar = Calendar.getInstance();
                    if (startTime > 0) {
                        calendar.setTime(new Date(startTime * 1000));
                    }
                    mStartTimePickerView.setDate(calendar);
                    mStartTimePickerView.show();
                }
                break;
            case R.id.rl_end_date:
                if (mEndTimePickerView != null) {
                    Calendar calendar = Calendar.getInstance();
                    if (endTime > 0) {
                        calendar.setTime(new Date(endTime * 1000));
                    }
                    mEndTimePickerView.setDate(calendar);
                    mEndTimePickerView.show();
                }
                break;
            case R.id.tv_reset:
                reset();
                break;
            case R.id.tv_ensure:
                ensure();
                break;
            default:
                break;
        }
    }

    /**
     * Commits pending state. Pending removals already took effect on mSelectedTags, so only
     * additions need merging. Both temp lists are cleared on every commit.
     */
    private void ensure() {
        // Merged only at confirm time; mSelectedTags may then hold tags of both groups.
        if (mTempAddTags != null && !mTempAddTags.isEmpty()) {
            mSelectedTags.addAll(mTempAddTags);
            this.mTempAddTags.clear();
        }
        // Pending removals were already applied when the tag was unchecked, so clearing the list
        // is enough.
        mTempRemoveTags.clear();

        // A temp value of 0 leaves the committed time untouched, so confirming without picking
        // keeps the earlier range; only reset brings a committed time back to 0.
        if (tempStartTime > 0) {
            startTime = tempStartTime;
            tempStartTime = 0;
        }

        if (tempEndTime > 0) {
            endTime = tempEndTime;
            tempEndTime = 0;
        }

        // Only times are reported; the host reads the tags through getSelectedTags.
        if (labelCallback != null) {
            labelCallback.onEnsrue(startTime, endTime);
        }
    }


    /**
     * Undoes everything since the last ensure: tags checked since then are unchecked, tags
     * unchecked since then go back into mSelectedTags, and the date labels show the committed
     * times again. showData then re-renders, checking each child found in mSelectedTags.
     */
    public void cancel() {
        if (mTempAddTags != null && !mTempAddTags.isEmpty()) {
            for (Tag<CircleLabelModel> tempAddTag : mTempAddTags) {
                tempAddTag.setChecked(false);
            }
            this.mTempAddTags.clear();
        }

        if (mTempRemoveTags != null && !mTempRemoveTags.isEmpty()) {
            // Removed tags were taken out of mSelectedTags when unchecked, so adding them back
            // restores the committed set.
            mSelectedTags.addAll(mTempRemoveTags);
            mTempRemoveTags.clear();
        }

        tempStartTime = 0;

        if (startTime > 0) {
            // Committed seconds are multiplied by 1000 because formatDate is given milliseconds,
            // as the pickers pass date.getTime().
            mTvSatrtDate.setText(DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", startTime * 1000));
        } else {
            mTvSatrtDate.setText("");
        }

        tempEndTime = 0;

        if (endTime > 0) {
            mTvEndDate.setText(DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", endTime * 1000));
        } else {
            mTvEndDate.setText("");
        }

        showData();
    }

    /**
     * Clears committed and pending state at once, without ensure and without a callback; the host
     * only learns of it on the next ensure, which then reports 0 for any time not picked again.
     */
    public void reset() {
        mSelectedTags.clear();
        mTempAddTags.clear();
        mTempRemoveTags.clear();

        // Each single-choice list with a checked index has that tag unchecked through the list
        // itself, so the views match the emptied selection without a full showData. Groups skipped
        // by showData have no entry here.
        for (Integer integer : mTagListViews.keySet()) {
            TagListView<CircleLabelModel> tagListView = mTagListViews.get(integer);
            List<Tag<CircleLabelModel>> tags = tagListView.getTags();
            if (tagListView.isSingleChoice() && tagListView.getCurrentChecked() != -1) {
                tagListView.setChecked(tags.get(tagListView.getCurrentChecked()), false);
            }
        }
        startTime = 0;
        tempStartTime = 0;
        mTvSatrtDate.setText("");

        endTime = 0;
        tempEndTime = 0;
        mTvEndDate.setText("");
    }

    public void showData() {

        // Rebuilds every group row from scratch, so old TagListViews and their map entries are
        // dropped first.
        mLlContent.removeAllViews();

        mTagListViews.clear();

        if (mSelectedTags == null) {
            mSelectedTags = new ArrayList<>();
        }

        for (int i = 0; i < mSourceDatas.size(); i++) {
            Tag<CircleLabelModel> data = mSourceDatas.get(i);

            // 子类数据为空，不作展示
            if (data.getChids() == null || data.getChids().isEmpty()) {
                continue;
            }
            // Inflated without a parent, so root layout_* attributes from the item layout are not
            // applied.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_layout_label, null);
            mLlContent.addView(view);
            TextView mTvLabelCategory = view.findViewById(R.id.tv_label_category);
            TagListView<CircleLabelModel> mTlvContent = view.findViewById(R.id.tlv_content);
            mTvLabelCategory.setText(data.getTitle());
            // 设置标签文字颜色
            mTlvContent.setTagViewTextColorRes(R.drawable.selector_text1);
            // 设置标签是否允许单选
            mTlvContent.setSingleChoice(true);
            mTlvContent.setTagViewBackgroundRes(R.drawable.selector_label_tag);

            mTlvContent.setTags(data.getChids(), true);

            // 标签选择状态改变
            mTlvContent.setOnTagCheckedChangedListener(new MTagCheckedChangeListener());

            // Registered so reset can reach this list later.
            mTagListViews.put(data.getExpandData().category, mTlvContent);

            // Restores checked flags from the committed selection, then unchecks children still
            // listed as pending removals.
            if (mSelectedTags != null && !mSelectedTags.isEmpty()) {
                for (Tag<CircleLabelModel> child : data.getChids()) {
                    if (mSelectedTags.contains(child)) {
                        child.setChecked(true);
                    }
                }


            }

            if (mTempRemoveTags != null && !mTempRemoveTags.isEmpty()) {
                for (Tag<CircleLabelModel> child : data.getChids()) {
                    if (mTempRemoveTags.contains(child)) {
                        child.setChecked(false);
                    }
                }
            }

        }


        // Pending changes end with every render; callers that need to keep them must commit or
        // roll back before calling showData.
        mTempRemoveTags.clear();
        mTempAddTags.clear();
    }

    /**
     * Sorts each check change into three cases. Example: an unselected tag that gets checked goes
     * to mTempAddTags, and unchecking it again takes it back out through the last branch. A
     * committed tag that fires is taken out of mSelectedTags and queued in mTempRemoveTags;
     * checking it again queues it in mTempAddTags, so ensure re-adds it and cancel restores it
     * through the removal list.
     */
    class MTagCheckedChangeListener implements TagListView.OnTagCheckedChangedListener {

        @Override
        public void onTagCheckedChanged(TagView tagView, Tag tag) {
            // Logs the changed tag and, after the update, the whole committed selection as JSON.
            LogUtils.et(TAG, GsonUtils.gson.toJson(tag));
            if (tag.isChecked() && !mSelectedTags.contains(tag)) {
                mTempAddTags.add(tag);
            } else if (mSelectedTags.contains(tag)) {
                mSelectedTags.remove(tag);
                mTempRemoveTags.add(tag);
            } else {
                mTempAddTags.remove(tag);
            }

            LogUtils.et(TAG, GsonUtils.gson.toJson(mSelectedTags));
        }
    }

    /**
     * Set in onAttach and cleared in onDetach, so ensure after detach reports nothing.
     */
    private LabelCallback labelCallback;

    /**
     * Implemented by the host context; onEnsrue receives the committed start and end in epoch
     * seconds, 0 for a bound not set.
     */
    public interface LabelCallback {
        void onEnsrue(long startTime, long endTime);
    }
}
