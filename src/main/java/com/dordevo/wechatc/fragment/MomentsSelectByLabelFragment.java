/*
 * Shows label groups as rows of checkable tags and turns the user's picks into a friend filter for
 * the hosting contacts-selection activity. Label data arrives through a listener registered with
 * DatasSupport, and each arrival rebuilds the rows with two local "筛选" tags (已选/未选) ahead of the
 * fetched groups. On confirm, checked tags with real ids become a query for
 * DatasSupport.getFriendData, while the negative local ids are kept in tempList and applied later
 * by filterFriend. The activity's label name list is shared and is rewritten on each confirm.
 */
package com.dordevo.wechatc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.MomentsSelectContactsActivity;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.LabelListBean;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.tag.TagListView;
import com.dordevo.wechatc.utils.app.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MomentsSelectByLabelFragment extends Fragment implements View.OnClickListener {

    private View view;
    private MomentsSelectContactsActivity activity;
    private LinearLayout lin_filtrate;
    private LinearLayout lin_select_label;
    private TextView tv_label_reset;
    private TextView tv_label_ok;
    private ArrayList<String> labelList;
    /**
     * One TagListView per group, in the same order as labelTypeNameList, so index i in one list
     * matches index i in the other.
     */
    private ArrayList<TagListView> tagLitViews = new ArrayList<>();
    private MOnLabelChangeListener mOnLabelChangeListener;
    private ArrayList<LabelListBean.LabelBean> labelTypeNameList = new ArrayList<>();
    /**
     * Keys are group ids (ad_label_id), with the local tags under "local"; each value lists that
     * group's tags in display order, so a tag's position is its index here.
     */
    private HashMap<String, ArrayList<LabelListBean.LabelBean>> labelTypeMap = new HashMap<>();
    /**
     * Checked local tags (negative ids) from the last confirm, read by filterFriend.
     */
    private ArrayList<LabelListBean.LabelBean> tempList = new ArrayList<>();
    /**
     * Ids joined by "," within a group and "|" between groups.
     */
    private String filterString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_select_by_label, null);
        activity = (MomentsSelectContactsActivity) getActivity();
        labelList = activity.getLabelList();
        init();
        initConfig();
        // The listener is registered before getLabelList is called so that the result reaches this
        // fragment; onDestroy removes it again.
        mOnLabelChangeListener = new MOnLabelChangeListener();
        DatasSupport.getInstance().setOnLabelChangeListener(mOnLabelChangeListener);
        DatasSupport.getInstance().getLabelList();
        return view;
    }


    @Override
    public void onDestroy() {
        DatasSupport.getInstance().removeOnLabelChangeListener(mOnLabelChangeListener);
        super.onDestroy();
    }

    private class MOnLabelChangeListener implements DatasSupport.OnLabelChangeListener {

        @Override
        public void setLabel(final boolean refresh, final ArrayList<LabelListBean.LabelBean> labelTypeNameList, final HashMap<String, ArrayList<LabelListBean.LabelBean>> labelTypeMap) {
            // The callback rebuilds views, so the work is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With refresh set, rows are built only if none exist yet, so a refresh keeps
                    // the user's current checks; otherwise any non-null list replaces the rows.
                    if (refresh) {
                        if (lin_filtrate.getChildCount() <= 0) {
                            initLabelFiltrate(labelTypeNameList, labelTypeMap);
                        }
                    } else {
                        if (labelTypeNameList != null) {
                            initLabelFiltrate(labelTypeNameList, labelTypeMap);
                        }
                    }
                }
            });

        }
    }

    /**
     * 初始化视图
     */
    private void init() {
        lin_filtrate = (LinearLayout) view.findViewById(R.id.lin_filtrate);
        lin_select_label = (LinearLayout) view.findViewById(R.id.lin_select_label);
        tv_label_reset = (TextView) view.findViewById(R.id.tv_label_reset);
        tv_label_ok = (TextView) view.findViewById(R.id.tv_label_ok);
    }

    /**
     * 初始化事件
     */
    private void initConfig() {
        lin_select_label.setOnClickListener(this);
        tv_label_ok.setOnClickListener(this);
        tv_label_reset.setOnClickListener(this);
    }


    /**
     * 初始化标签筛选视图（本地筛选标签在前）
     */
    private void initLabelFiltrate(ArrayList<LabelListBean.LabelBean> labelTypeNameListCloud, HashMap<String, ArrayList<LabelListBean.LabelBean>> labelTypeMapCloud) {
        // All four collections are cleared together so that tagLitViews and labelTypeNameList stay
        // index-aligned.
        lin_filtrate.removeAllViews();
        tagLitViews.clear();
        labelTypeNameList.clear();
        labelTypeMap.clear();
        ArrayList<LabelListBean.LabelBean> localLabels = getLocalLabel();
        // The first local tag supplies the group header ("筛选", id "local"), which makes the local
        // group the first row.
        LabelListBean.LabelBean labelNameTemp = localLabels.get(0);
        labelTypeNameList.add(labelNameTemp);
        labelTypeNameList.addAll(labelTypeNameListCloud);
        labelTypeMap.put(labelNameTemp.ad_label_id, localLabels);
        labelTypeMap.putAll(labelTypeMapCloud);
        for (LabelListBean.LabelBean labelName : labelTypeNameList) {
            View view = View.inflate(activity, R.layout.label_filtrate_item, null);
            TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
            TagListView tlv_item = (TagListView) view.findViewById(R.id.tlv_item);
            tagLitViews.add(tlv_item);
            ArrayList<Tag> tags = new ArrayList<Tag>();
            ArrayList<LabelListBean.LabelBean> labelInfoNameList = labelTypeMap.get(labelName.ad_label_id);
            // A group with no entry in the map gets an empty row.
            if (labelInfoNameList != null) {
                for (int i = 0; i < labelInfoNameList.size(); i++) {
                    Tag tag = new Tag();
                    // The tag id is the entry's position in the group list; getAllCheckedTag maps
                    // checked entries back through that index.
                    tag.setId(i);
                    tag.setChecked(false);
                    tag.setTitle(labelInfoNameList.get(i).ad_label_info_name);
                    tags.add(tag);
                }
            }
            tv_type.setText(labelName.ad_label_name);
            tlv_item.setTagViewTextColorRes(R.drawable.selector_text1);
            tlv_item.setSingleChoice(false);
            tlv_item.setTagViewBackgroundRes(R.drawable.selector_label_tag);
            tlv_item.setTags(tags, true);
            lin_filtrate.addView(view);
        }
    }

    /**
     * 本地筛选标签
     */
    private ArrayList<LabelListBean.LabelBean> getLocalLabel() {
        ArrayList<LabelListBean.LabelBean> labels = new ArrayList<>();
        LabelListBean.LabelBean label1 = new LabelListBean.LabelBean();
        label1.ad_label_name = "筛选";
        label1.ad_label_info_name = "已选";
        label1.ad_label_id = "local";
        label1.ad_label_info_id = -10001;
        labels.add(label1);

        LabelListBean.LabelBean label2 = new LabelListBean.LabelBean();
        label2.ad_label_name = "筛选";
        label2.ad_label_info_name = "未选";
        label2.ad_label_id = "local";
        label2.ad_label_info_id = -10002;
        labels.add(label2);
        return labels;
    }

    /**
     * 获取所有被选中的tag内容
     */
    private void getAllCheckedTag() {
        StringBuilder sb = new StringBuilder();
        tempList.clear();
        labelList.clear();
        for (int i = 0; i < tagLitViews.size(); i++) {
            TagListView tlv_item = tagLitViews.get(i);
            LabelListBean.LabelBean labelTypeName = labelTypeNameList.get(i);
            ArrayList<LabelListBean.LabelBean> labelInfoNameList = labelTypeMap.get(labelTypeName.ad_label_id);
            ArrayList<Integer> checkedList = tlv_item.getCheckedList();
            for (int j = 0; j < checkedList.size(); j++) {
                LabelListBean.LabelBean labelInfoNameP = labelInfoNameList.get(checkedList.get(j));
                // Negative ids are the local pseudo-tags (-10001, -10002) and never go into the
                // server query.
                if (labelInfoNameP.ad_label_info_id < 0) {
                    tempList.add(labelInfoNameP);
                } else {
                    sb.append(labelInfoNameP.ad_label_info_id);
                    // Commas go only between checked positions in the same group.
                    if (j < checkedList.size() - 1) {
                        sb.append(",");
                    }
                }
                labelList.add(labelInfoNameP.ad_label_info_name);
            }
            // Example: group A checks ids 3 and 5, and group B checks 7, giving "3,5|7". The empty
            // and endsWith checks skip "|" before anything is written or after an empty group, so
            // empty groups never produce "||".
            if (i < tagLitViews.size() - 1) {
                String filterStringTemp = sb.toString();
                if (!TextUtils.isEmpty(filterStringTemp)) {
                    if (!filterStringTemp.endsWith("|")) {
                        sb.append("|");
                    }
                }
            }
        }
        filterString = sb.toString();
        // A trailing "|" can remain when the last groups have nothing checked; it is trimmed here.
        if (filterString.endsWith("|")) {
            filterString = filterString.substring(0, filterString.length() - 1);
        }
        // When nothing is checked, only a toast is shown and label mode is left as it was.
        if (TextUtils.isEmpty(filterString) && tempList.size() <= 0) {
            ToastUtils.showShort(activity, "未选中任何标签");
            return;
        } else {
            //清空搜索框焦点
            activity.clearEditTextFocus();
            //设置标签筛选模式
            activity.setLabelMode(true);
            // If real label ids were checked, friends are fetched with the query; if only local
            // tags were checked, the activity filters locally.
            if (!TextUtils.isEmpty(filterString)) {
                DatasSupport.getInstance().getFriendData(true, 2, filterString);
            } else {
                activity.localLabelFilter();
            }
        }
    }

    public void filterFriend(ArrayList<FriendBean> filterList) {
        // It acts only when exactly one local tag is checked; with none, or both 已选 and 未选, the
        // list is left unchanged.
        if (tempList.size() <= 0 || tempList.size() >= 2) {
            return;
        }
        LabelListBean.LabelBean labelInfoNameP = tempList.get(0);
        ArrayList<FriendBean> filterTemp = new ArrayList<>();
        // -10001 (已选) drops friends that are not chosen, and -10002 (未选) drops chosen ones; the
        // caller's list is changed in place.
        if (labelInfoNameP.ad_label_info_id == -10001) {
            for (FriendBean friend : filterList) {
                if (!friend.isChoose) {
                    filterTemp.add(friend);
                }
            }
        } else if (labelInfoNameP.ad_label_info_id == -10002) {
            for (FriendBean friend : filterList) {
                if (friend.isChoose) {
                    filterTemp.add(friend);
                }
            }
        }
        filterList.removeAll(filterTemp);
    }


    /**
     * 取消所有被选中的tag
     */
    public void cancelAllCheckedTag() {
        for (int i = 0; i < tagLitViews.size(); i++) {
            TagListView tlv_item = tagLitViews.get(i);
            List<Tag> tags = tlv_item.getTags();
            // The loop runs over a copy of the checked indices, so changes setChecked makes to the
            // live list cannot disturb it.
            ArrayList<Integer> checkedList = (ArrayList<Integer>) tlv_item.getCheckedList().clone();
            for (Integer index : checkedList) {
                Tag tag = tags.get(index);
                tlv_item.setChecked(tag, false);
            }
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_label_reset:
                cancelAllCheckedTag();
                break;
            case R.id.tv_label_ok:
                getAllCheckedTag();
                break;
            // Tapping the label area clears all checks and the search box focus.
            case R.id.lin_select_label:
                cancelAllCheckedTag();
                activity.clearEditTextFocus();
                break;
        }
    }

}
