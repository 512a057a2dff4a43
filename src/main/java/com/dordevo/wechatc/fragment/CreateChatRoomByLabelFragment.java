/*
 * Builds a multi-select panel of label rows for picking chat room members and turns the checked
 * labels into a friend filter. Label data arrives through a listener registered with DatasSupport.
 * setLabel then calls initLabelFiltrate, which puts two built-in rows (type and chosen-state, with
 * negative ids) ahead of the server rows. On OK, getAllCheckedTag splits the checked labels:
 * server label ids go into a "|"-and-comma filter string sent to DatasSupport, and built-in labels
 * are kept in tempList. When only built-in labels are checked, the activity filters locally, and
 * filterFriend prunes a friend list by those labels.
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
import com.dordevo.wechatc.activity.CreateChatRoomActivity;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.LabelListBean;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.tag.TagListView;
import com.dordevo.wechatc.utils.app.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 创建聊天室界面---->按标签选择好友
 */

public class CreateChatRoomByLabelFragment extends Fragment implements View.OnClickListener {

    private View view;
    private CreateChatRoomActivity activity;
    private LinearLayout lin_filtrate;
    private LinearLayout lin_select_label;
    /**
     * One TagListView per row, in the same order as labelTypeNameList, so index i in both lists
     * refers to the same row.
     */
    private ArrayList<TagListView> tagLitViews = new ArrayList<TagListView>();
    private ArrayList<LabelListBean.LabelBean> labelTypeNameList = new ArrayList<>();
    /**
     * Maps a row's ad_label_id to the beans shown as that row's tags, in tag order.
     */
    private HashMap<String, ArrayList<LabelListBean.LabelBean>> labelTypeMap = new HashMap<>();
    /**
     * The list held by the activity; getAllCheckedTag clears it and refills it with the names of
     * the checked tags.
     */
    private ArrayList<String> labelList;
    private MOnLabelChangeListener mOnLabelChangeListener;
    /**
     * Holds the two "筛选" beans (已选/未选), filled by getLocalLabel; filterFriend compares checked
     * beans against these instances.
     */
    private ArrayList<LabelListBean.LabelBean> localLabelLevel1 = new ArrayList<>();
    /**
     * Holds the two "类型" beans (好友/运营号), filled by getLocalLabel1.
     */
    private ArrayList<LabelListBean.LabelBean> localLabelLevel2 = new ArrayList<>();
    /**
     * Checked labels with negative ids, rebuilt on each OK press and read by filterFriend.
     */
    private ArrayList<LabelListBean.LabelBean> tempList = new ArrayList<>();
    private String filterString;
    private TextView tv_label_reset;
    private TextView tv_label_ok;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_select_by_label, null);
        activity = (CreateChatRoomActivity) getActivity();
        labelList = activity.getLabelList();
        init();
        initConfig();
        mOnLabelChangeListener = new MOnLabelChangeListener();
        // The listener is registered before getLabelList is called, so a result delivered from
        // that call can reach setLabel.
        DatasSupport.getInstance().setOnLabelChangeListener(mOnLabelChangeListener);
        DatasSupport.getInstance().getLabelList();
        return view;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView so DatasSupport stops calling into this
        // fragment once it is destroyed.
        DatasSupport.getInstance().removeOnLabelChangeListener(mOnLabelChangeListener);
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void init() {
        lin_filtrate = (LinearLayout) view.findViewById(R.id.lin_filtrate);
        lin_select_label = (LinearLayout) view.findViewById(R.id.lin_select_label);
        tv_label_reset = (TextView) view.findViewById(R.id.tv_label_reset);
        tv_label_ok = (TextView) view.findViewById(R.id.tv_label_ok);

    }

    /**
     * 初始化相关配置
     */
    private void initConfig() {

        lin_select_label.setOnClickListener(this);
        tv_label_ok.setOnClickListener(this);
        tv_label_reset.setOnClickListener(this);
    }

    /**
     * 初始化标签筛选布局
     *
     * @param labelTypeName
     * @param labelTypeMap
     */
    private void initLabelFiltrate(ArrayList<LabelListBean.LabelBean> labelTypeName, HashMap<String, ArrayList<LabelListBean.LabelBean>> labelTypeMap) {
        // Clears all row state first, so a second delivery of labels replaces the rows instead of
        // appending duplicates.
        lin_filtrate.removeAllViews();
        tagLitViews.clear();
        this.labelTypeNameList.clear();
        this.labelTypeMap.clear();

        // Besides building the list, this call refills localLabelLevel2; only its first bean is
        // used, as the row header.
        ArrayList<LabelListBean.LabelBean> localLabelBeen1 = getLocalLabel1();
        LabelListBean.LabelBean localLabelBeen2 = localLabelBeen1.get(0);

        ArrayList<LabelListBean.LabelBean> localLabelBeen = getLocalLabel();
        LabelListBean.LabelBean labelTypeNameBean = localLabelBeen.get(0);

        // Row order is the type row, then the chosen-state row, then the server rows; tagLitViews
        // is filled in this same order below.
        this.labelTypeNameList.add(localLabelBeen2);
        this.labelTypeNameList.add(labelTypeNameBean);
        this.labelTypeNameList.addAll(labelTypeName);

        this.labelTypeMap.put(labelTypeNameBean.ad_label_id, localLabelBeen);
        this.labelTypeMap.put(localLabelBeen2.ad_label_id, localLabelBeen1);
        // putAll runs last, so a server entry with the key "local" or "local1" would replace a
        // built-in row's tags.
        this.labelTypeMap.putAll(labelTypeMap);

        for (LabelListBean.LabelBean labelTypeNameLabelBean : this.labelTypeNameList) {
            View item = View.inflate(activity, R.layout.label_filtrate_item, null);
            TextView tv_type = (TextView) item.findViewById(R.id.tv_type);
            final TagListView tagListView = (TagListView) item.findViewById(R.id.tlv_item);
            tagLitViews.add(tagListView);
            ArrayList<Tag> tagList = new ArrayList<>();
            ArrayList<LabelListBean.LabelBean> taglabelBeanList = this.labelTypeMap.get(labelTypeNameLabelBean.ad_label_id);
            // A header with no map entry still gets a row, just with no tags.
            if (taglabelBeanList != null) {
                for (int i = 0; i < taglabelBeanList.size(); i++) {
                    Tag tag = new Tag();
                    // The tag id is the bean's index, so checked positions map straight back into
                    // this row's bean list.
                    tag.setId(i);
                    tag.setChecked(false);
                    tag.setTitle(taglabelBeanList.get(i).ad_label_info_name);
                    tagList.add(tag);
                }
            }

            tv_type.setText(labelTypeNameLabelBean.ad_label_name);
            tagListView.setTagViewTextColorRes(R.drawable.selector_text1);
            tagListView.setSingleChoice(false);
            tagListView.setTagViewBackgroundRes(R.drawable.selector_label_tag);
            tagListView.setTags(tagList, true);
            lin_filtrate.addView(item);
        }

    }

    /**
     * 获取本地标签
     */
    private ArrayList<LabelListBean.LabelBean> getLocalLabel() {
        ArrayList<LabelListBean.LabelBean> labelBeens = new ArrayList<LabelListBean.LabelBean>();
        LabelListBean.LabelBean labelBean = new LabelListBean.LabelBean();
        labelBean.ad_label_name = "筛选";
        labelBean.ad_label_info_name = "已选";
        labelBean.ad_label_id = "local";
        labelBean.ad_label_info_id = -10001;
        labelBeens.add(labelBean);
        LabelListBean.LabelBean labelBean1 = new LabelListBean.LabelBean();
        labelBean1.ad_label_name = "筛选";
        labelBean1.ad_label_info_name = "未选";
        labelBean1.ad_label_id = "local";
        labelBean1.ad_label_info_id = -10002;
        labelBeens.add(labelBean1);

        localLabelLevel1.clear();
        localLabelLevel1.addAll(labelBeens);
        return labelBeens;
    }

    /**
     * 获取本地标签
     */
    private ArrayList<LabelListBean.LabelBean> getLocalLabel1() {
        ArrayList<LabelListBean.LabelBean> labelBeens = new ArrayList<LabelListBean.LabelBean>();
        LabelListBean.LabelBean labelBean = new LabelListBean.LabelBean();
        labelBean.ad_label_name = "类型";
        labelBean.ad_label_info_name = "好友";
        labelBean.ad_label_id = "local1";
        labelBean.ad_label_info_id = -10003;
        labelBeens.add(labelBean);
        LabelListBean.LabelBean labelBean1 = new LabelListBean.LabelBean();
        labelBean1.ad_label_name = "类型";
        labelBean1.ad_label_info_name = "运营号";
        labelBean1.ad_label_id = "local1";
        labelBean1.ad_label_info_id = -10004;
        labelBeens.add(labelBean1);

        localLabelLevel2.clear();
        localLabelLevel2.addAll(labelBeens);
        return labelBeens;

    }

    /**
     * 获取所有选中的标签
     */
    private void getAllCheckedTag() {
        StringBuilder builder = new StringBuilder();
        tempList.clear();
        labelList.clear();
        for (int i = 0; i < tagLitViews.size(); i++) {
            TagListView tagListView = tagLitViews.get(i);
            LabelListBean.LabelBean labelBean = this.labelTypeNameList.get(i);
            // Uses the same ad_label_id lookup as initLabelFiltrate, so checked indexes from the
            // TagListView index into the matching bean list.
            ArrayList<LabelListBean.LabelBean> labelBeens = this.labelTypeMap.get(labelBean.ad_label_id);
            ArrayList<Integer> checkedList = tagListView.getCheckedList();

            for (int i1 = 0; i1 < checkedList.size(); i1++) {
                LabelListBean.LabelBean label = labelBeens.get(checkedList.get(i1));
                // Negative ids mark the built-in labels, which filterFriend handles locally; every
                // other id goes into the server filter string.
                if (label.ad_label_info_id < 0) {
                    tempList.add(label);
                } else {
                    builder.append(label.ad_label_info_id);
                    // The comma test uses the position within this row's checked list, so the ids
                    // of one row are joined as "5,7".
                    if (i1 < checkedList.size() - 1) {
                        builder.append(",");
                    }
                }
                labelList.add(label.ad_label_info_name);
            }

            // A "|" is added between rows only if something has been written and it does not
            // already end in "|". Rows that add no ids therefore create no empty segments, and the
            // built-in rows at the front add no leading "|".
            if (i < tagLitViews.size() - 1) {
                String substring = builder.toString();
                if (!TextUtils.isEmpty(substring) && !substring.endsWith("|")) {
                    builder.append("|");
                }
            }
        }

        String substring = builder.toString();
        // A trailing "|" is left when the last rows added nothing; for example "5,7|9|" becomes
        // "5,7|9".
        if (substring.endsWith("|")) {
            substring = substring.substring(0, substring.length() - 1);
        }
        filterString = substring;
        // Nothing usable is checked: the user only gets a toast, and neither filter runs.
        if (TextUtils.isEmpty(filterString) && tempList.size() <= 0) {
            ToastUtils.showShort(activity, "未选中任何标签");
        } else {
            activity.clearEditTextFocus();
            activity.setLabelMode(true);
            // When server ids are present, friend data is fetched with the filter string;
            // otherwise only built-in labels are checked and the activity filters its own list.
            if (!TextUtils.isEmpty(filterString)) {
                DatasSupport.getInstance().getFriendData(true, 2, filterString);
            } else {
                activity.localLabelFilter();
            }
        }
    }

    /**
     * 筛选数据源
     *
     * @param friends
     */
    public void filterFriend(ArrayList<FriendBean> friends) {
        // With no built-in labels checked, the list is left untouched.
        if (tempList.size() > 0) {
            // When both labels of one local row are checked, every friend matches that row, so
            // that row removes nothing.
            ArrayList<LabelListBean.LabelBean> checkedLocal = new ArrayList<>(tempList);
            if (tempList.contains(localLabelLevel1.get(0)) && tempList.contains(localLabelLevel1.get(1))) {//同时选中仍显示
                checkedLocal.removeAll(localLabelLevel1);
            }
            if (tempList.contains(localLabelLevel2.get(0)) && tempList.contains(localLabelLevel2.get(1))) {//同时选中仍显示
                checkedLocal.removeAll(localLabelLevel2);
            }


            // Matches are collected first and removed after the loops, so the list is not changed
            // while it is being iterated; a friend matched by two labels is added twice, which
            // removeAll tolerates.
            ArrayList<FriendBean> removeList = new ArrayList<>();
            for (LabelListBean.LabelBean bean : checkedLocal) {
                // For example, with 已选 and 运营号 checked, unchosen friends are removed, and so is
                // every friend whose status is not "device.y3".
                if (bean.ad_label_info_id == -10001) {//已选
                    for (FriendBean friend : friends) {
                        if (!friend.isChoose) {//去掉未选
                            removeList.add(friend);
                        }
                    }
                } else if (bean.ad_label_info_id == -10002) {//未选
                    for (FriendBean friend : friends) {
                        if (friend.isChoose) {//去掉已选
                            removeList.add(friend);
                        }
                    }
                } else if (bean.ad_label_info_id == -10003) {//好友
                    for (FriendBean friend : friends) {
                        if (TextUtils.equals(friend.status, "device.y3")) {//去掉状态为device.y3的
                            removeList.add(friend);
                        }
                    }
                } else if (bean.ad_label_info_id == -10004) {//运营号
                    for (FriendBean friend : friends) {
                        if (!TextUtils.equals(friend.status, "device.y3")) {//去掉状态不为device.y3的
                            removeList.add(friend);
                        }
                    }
                }
            }
            friends.removeAll(removeList);
        }
    }

    /**
     * 取消所有选中标签
     */
    public void cancelAllCheckedTag() {
        for (int i = 0; i < tagLitViews.size(); i++) {
            TagListView tagListView = tagLitViews.get(i);
            List<Tag> tags = tagListView.getTags();
            ArrayList<Integer> checkedList = tagListView.getCheckedList();
            // Iterates over a copy, so the loop is not disturbed if setChecked changes the list
            // returned by getCheckedList.
            for (Integer integer : (ArrayList<Integer>) checkedList.clone()) {
                Tag tag = tags.get(integer);
                tagListView.setChecked(tag, false);
            }
        }
    }

    @Override
    public View getView() {
        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_label_reset:
                cancelAllCheckedTag();
                break;
            case R.id.tv_label_ok:
                getAllCheckedTag();
                break;
            // Tapping this area resets every tag and also clears the activity's edit text focus.
            case R.id.lin_select_label:
                cancelAllCheckedTag();
                activity.clearEditTextFocus();
                break;
        }
    }

    /**
     * 标签数据改变监听
     */
    private class MOnLabelChangeListener implements DatasSupport.OnLabelChangeListener {

        /**
         * Views are touched only inside runOnUiThread. A refresh builds the panel only while it is
         * still empty, which keeps the user's checked tags; any other delivery rebuilds the panel
         * when the result is non-null.
         */
        @Override
        public void setLabel(final boolean isRefresh, final ArrayList<LabelListBean.LabelBean> result, final HashMap<String, ArrayList<LabelListBean.LabelBean>> resultMap) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isRefresh) {
                        if (lin_filtrate.getChildCount() <= 0) {
                            initLabelFiltrate(result, resultMap);
                        }
                    } else {
                        if (result != null) {
                            initLabelFiltrate(result, resultMap);
                        }
                    }
                }
            });
        }
    }
}
