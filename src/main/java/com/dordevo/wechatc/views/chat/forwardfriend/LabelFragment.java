/*
 * Shows label filters for choosing friends to forward to, and turns the tags the user checks into
 * a filter. On creation it registers a listener with DatasSupport and asks for the server label
 * list; each answer rebuilds the filter panel on the UI thread, with two local groups placed ahead
 * of the server groups. The confirm button collects the checked tags. Server label ids become a
 * filter string for getFriendData, while checked local labels are kept for filterFriend, and the
 * activity is switched into label mode. The panel's views, group list and group map share
 * positions and are always rebuilt together.
 */
package com.dordevo.wechatc.views.chat.forwardfriend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.LabelListBean;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.tag.TagListView;
import com.dordevo.wechatc.utils.app.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LabelFragment extends Fragment implements View.OnClickListener {

    private View view;
    private LinearLayout lin_filtrate, lin_select_label;
    private TextView tv_label_reset, tv_label_ok;

    /**
     * One TagListView per group, in the same order as labelTypeNameList, so position i in both
     * lists refers to the same group.
     */
    private ArrayList<TagListView> tagLitViews = new ArrayList<>();
    private ArrayList<LabelListBean.LabelBean> labelTypeNameList = new ArrayList<>();
    /**
     * Maps a group's ad_label_id to its labels; a checked position reported by a TagListView is an
     * index into that group's list.
     */
    private HashMap<String, ArrayList<LabelListBean.LabelBean>> labelTypeMap = new HashMap<>();
    /**
     * Holds the 筛选 labels (ids -10001 and -10002), filled by getLocalLabel; filterFriend compares
     * checked labels against them.
     */
    private ArrayList<LabelListBean.LabelBean> localLabelLevel1 = new ArrayList<>();
    /**
     * Holds the 类型 labels (ids -10003 and -10004), filled by getLocalLabel1.
     */
    private ArrayList<LabelListBean.LabelBean> localLabelLevel2 = new ArrayList<>();
    /**
     * Local labels, marked by a negative ad_label_info_id, that were checked at the last confirm;
     * filterFriend reads them.
     */
    private ArrayList<LabelListBean.LabelBean> tempList = new ArrayList<>();
    /**
     * Server label ids checked at the last confirm: commas within a group, '|' between groups,
     * with no trailing '|'.
     */
    private String filterString;
    /**
     * Taken from the activity in onCreateView; cleared and refilled with the name of every checked
     * tag, local ones included, on each confirm.
     */
    private ArrayList<String> labelList;
    private ForwardFriendActivity activity;
    private MOnLabelChangeListener mOnLabelChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_select_by_label, null);
        activity = ((ForwardFriendActivity) getActivity());
        labelList = activity.getLabelList();
        init();
        initConfig();
        // The listener is set before getLabelList is called so that the answer to this request
        // reaches the fragment; onDestroy removes it again.
        mOnLabelChangeListener = new MOnLabelChangeListener();
        DatasSupport.getInstance().setOnLabelChangeListener(mOnLabelChangeListener);
        DatasSupport.getInstance().getLabelList();
        return view;
    }

    /**
     * Receives label lists from DatasSupport and posts the rebuild to the activity's UI thread,
     * where view changes must be made.
     */
    private class MOnLabelChangeListener implements DatasSupport.OnLabelChangeListener {
        @Override
        public void setLabel(final boolean refresh, final ArrayList<LabelListBean.LabelBean> labelTypeNameList, final HashMap<String, ArrayList<LabelListBean.LabelBean>> labelTypeMap) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (refresh) {
                        // With refresh set, an existing panel is kept so the user's checks are not
                        // lost; the panel is built only while it is empty.
                        if (lin_filtrate.getChildCount() <= 0) initLabelFiltrate(labelTypeNameList, labelTypeMap);
                    } else if (labelTypeNameList != null) {
                        // Without refresh, any non-null list rebuilds the panel, which also clears
                        // all checks.
                        initLabelFiltrate(labelTypeNameList, labelTypeMap);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters so DatasSupport stops calling into this fragment once it is destroyed.
        DatasSupport.getInstance().removeOnLabelChangeListener(mOnLabelChangeListener);
        super.onDestroy();
    }

    private void init() {
        lin_filtrate = (LinearLayout) view.findViewById(R.id.lin_filtrate);
        lin_select_label = (LinearLayout) view.findViewById(R.id.lin_select_label);
        tv_label_reset = (TextView) view.findViewById(R.id.tv_label_reset);
        tv_label_ok = (TextView) view.findViewById(R.id.tv_label_ok);
    }

    private void initConfig() {
        lin_select_label.setOnClickListener(this);
        tv_label_ok.setOnClickListener(this);
        tv_label_reset.setOnClickListener(this);
    }

    /**
     * 初始化标签筛选项
     */
    private void initLabelFiltrate(ArrayList<LabelListBean.LabelBean> nameList,
                                   HashMap<String, ArrayList<LabelListBean.LabelBean>> beanMap) {
        // All four structures are cleared first, so repeated calls neither duplicate groups nor
        // shift the positions that getAllCheckedTag relies on.
        lin_filtrate.removeAllViews();
        tagLitViews.clear();
        labelTypeNameList.clear();
        labelTypeMap.clear();

        //添加自定义本地标签
        ArrayList<LabelListBean.LabelBean> labelLevel1 = getLocalLabel1();
        // Each local group is represented by its first label, whose ad_label_id is the map key and
        // whose ad_label_name is the heading.
        LabelListBean.LabelBean labelBean = labelLevel1.get(0);
        ArrayList<LabelListBean.LabelBean> labelLevel2 = getLocalLabel();
        LabelListBean.LabelBean labelBean1 = labelLevel2.get(0);
        labelTypeNameList.add(labelBean);
        labelTypeNameList.add(labelBean1);
        // Resulting order is the 类型 group, then the 筛选 group, then the server groups in the order
        // given.
        labelTypeNameList.addAll(nameList);
        labelTypeMap.put(labelBean.ad_label_id, labelLevel1);
        labelTypeMap.put(labelBean1.ad_label_id, labelLevel2);
        labelTypeMap.putAll(beanMap);

        for (LabelListBean.LabelBean labelBean2 : labelTypeNameList) {
            View view1 = View.inflate(activity, R.layout.label_filtrate_item, null);
            TextView tv_type = (TextView) view1.findViewById(R.id.tv_type);
            TagListView tlv_item = (TagListView) view1.findViewById(R.id.tlv_item);
            tagLitViews.add(tlv_item);
            ArrayList<Tag> tags = new ArrayList<>();
            // A group with no map entry still gets a heading and an empty tag list, so the views
            // stay aligned with labelTypeNameList.
            ArrayList<LabelListBean.LabelBean> labelBeans = labelTypeMap.get(labelBean2.ad_label_id);
            if (labelBeans != null) {
                for (int i = 0; i < labelBeans.size(); i++) {
                    Tag tag = new Tag();
                    // Tags are added in list order with an id equal to their position in
                    // labelBeans.
                    tag.setId(i);
                    tag.setChecked(false);
                    tag.setTitle(labelBeans.get(i).ad_label_info_name);
                    tags.add(tag);
                }
            }
            tv_type.setText(labelBean2.ad_label_name);
            tlv_item.setTagViewTextColorRes(R.color.colorText6);
            // Several tags can be checked in one group.
            tlv_item.setSingleChoice(false);
            tlv_item.setTagViewBackgroundRes(R.drawable.selector_label_tag);
            tlv_item.setTags(tags, true);
            lin_filtrate.addView(view1);
        }
    }

    /**
     * 获取本地自定义第二级标签
     */
    private ArrayList<LabelListBean.LabelBean> getLocalLabel() {
        // Builds the 筛选 group under key "local": 已选 (-10001) and 未选 (-10002). A copy is kept in
        // localLabelLevel1 for filterFriend.
        ArrayList<LabelListBean.LabelBean> localLabel = new ArrayList<>();
        LabelListBean.LabelBean tempBean = new LabelListBean.LabelBean();
        tempBean.ad_label_name = "筛选";
        tempBean.ad_label_info_name = "已选";
        tempBean.ad_label_id = "local";
        tempBean.ad_label_info_id = -10001;
        localLabel.add(tempBean);

        tempBean = new LabelListBean.LabelBean();
        tempBean.ad_label_name = "筛选";
        tempBean.ad_label_info_name = "未选";
        tempBean.ad_label_id = "local";
        tempBean.ad_label_info_id = -10002;
        localLabel.add(tempBean);

        localLabelLevel1.clear();
        localLabelLevel1.addAll(localLabel);

        return localLabel;
    }

    /**
     * 获取本地自定义第一级标签
     */
    private ArrayList<LabelListBean.LabelBean> getLocalLabel1() {
        // Builds the 类型 group under key "local1": 好友 (-10003) and 运营号 (-10004). A copy is kept in
        // localLabelLevel2.
        ArrayList<LabelListBean.LabelBean> localLabel = new ArrayList<>();
        LabelListBean.LabelBean tempBean = new LabelListBean.LabelBean();
        tempBean.ad_label_name = "类型";
        tempBean.ad_label_info_name = "好友";
        tempBean.ad_label_id = "local1";
        tempBean.ad_label_info_id = -10003;
        localLabel.add(tempBean);

        tempBean = new LabelListBean.LabelBean();
        tempBean.ad_label_name = "类型";
        tempBean.ad_label_info_name = "运营号";
        tempBean.ad_label_id = "local1";
        tempBean.ad_label_info_id = -10004;
        localLabel.add(tempBean);

        localLabelLevel2.clear();
        localLabelLevel2.addAll(localLabel);

        return localLabel;
    }

    /**
     * 获取所有打上钩的tag
     */
    private void getAllCheckedTag() {
        // Example: with no local tags checked, group two checked at ids 5 and 7, and group three
        // checked at id 9, the builder holds "5,7", then "5,7|", then "5,7|9".
        StringBuilder stringBuilder = new StringBuilder();
        tempList.clear();
        labelList.clear();
        for (int i = 0; i < tagLitViews.size(); i++) {
            TagListView tagListView = tagLitViews.get(i);
            LabelListBean.LabelBean labelBean = labelTypeNameList.get(i);
            ArrayList<LabelListBean.LabelBean> labelBeans = labelTypeMap.get(labelBean.ad_label_id);
            ArrayList<Integer> checkedList = tagListView.getCheckedList();
            for (int j = 0; j < checkedList.size(); j++) {
                // The checked value is a position in this group's labels, which matches the order
                // in which initLabelFiltrate created the tags.
                LabelListBean.LabelBean checkedLabel = labelBeans.get(checkedList.get(j));

                // Negative ids mark the local labels; they are applied on the device and are left
                // out of the server filter.
                if (checkedLabel.ad_label_info_id < 0) {
                    tempList.add(checkedLabel);
                } else {
                    stringBuilder.append(checkedLabel.ad_label_info_id);
                    if (j < checkedList.size() - 1) stringBuilder.append(",");
                }
                labelList.add(checkedLabel.ad_label_info_name);
            }
            if (i < tagLitViews.size() - 1) {
                String s = stringBuilder.toString();
                // A '|' is added only after some id and never twice in a row, so groups with no
                // checked server labels, such as the local groups, add no empty sections.
                if (!TextUtils.isEmpty(s) && !s.endsWith("|")) stringBuilder.append("|");
            }
        }
        String string = stringBuilder.toString();
        // Drops a '|' left over when the last groups had nothing checked, e.g. "5,7|" becomes
        // "5,7".
        filterString = string.endsWith("|") ? string.substring(0, string.length() - 1) : string;

        // Nothing checked at all: only a toast is shown, and label mode is not entered.
        if (TextUtils.isEmpty(filterString) && tempList.size() <= 0) {
            ToastUtils.showShort(activity, "未选中任何标签");
        } else {
            activity.clearEditTextFocus();
            activity.setLabelMode(true);
            // Server ids take priority; activity.localLabelFilter runs only when the only checked
            // labels are local ones.
            if (!TextUtils.isEmpty(filterString)) {
                DatasSupport.getInstance().getFriendData(true, 2, filterString);
            } else {
                activity.localLabelFilter();
            }
        }
    }

    /**
     * 筛选好友
     */
    public void filterFriend(ArrayList<FriendBean> list) {
        // Applies only the local labels, editing list in place. Checking both options of one group
        // lifts that group's restriction; the other group still applies. Each checked label
        // collects friends to drop and they are removed together, so labels from the two groups
        // combine as AND. For example, 已选 with 好友 keeps chosen friends whose status is not
        // "device.y3".
        if (tempList.size() > 0) {
            // Works on a copy so that tempList keeps exactly what the user checked.
            ArrayList<LabelListBean.LabelBean> checkedLocal = new ArrayList<>(tempList);
            if (tempList.contains(localLabelLevel1.get(0)) && tempList.contains(localLabelLevel1.get(1))) {
                checkedLocal.removeAll(localLabelLevel1);
            }
            if (tempList.contains(localLabelLevel2.get(0)) && tempList.contains(localLabelLevel2.get(1))) {
                checkedLocal.removeAll(localLabelLevel2);
            }
            // Collects the friends to drop; a friend can be added once for each label that rejects
            // it.
            ArrayList<FriendBean> temp = new ArrayList<>();
            for (LabelListBean.LabelBean bean : checkedLocal) {
                if (bean.ad_label_info_id == -10001) { //已选
                    for (FriendBean friendBean : list) {
                        if (!friendBean.isChoose) temp.add(friendBean);
                    }
                } else if (bean.ad_label_info_id == -10002) { //未选
                    for (FriendBean friendBean : list) {
                        if (friendBean.isChoose) temp.add(friendBean);
                    }
                } else if (bean.ad_label_info_id == -10003) { //好友
                    for (FriendBean friendBean : list) {
                        if (TextUtils.equals(friendBean.status, "device.y3")) temp.add(friendBean);
                    }
                } else if (bean.ad_label_info_id == -10004) { //运营号
                    for (FriendBean friendBean : list) {
                        if (!TextUtils.equals(friendBean.status, "device.y3")) temp.add(friendBean);
                    }
                }
            }
            list.removeAll(temp);
        }
    }

    /**
     * 将页面选中的tag取消掉
     */
    public void cancelAllCheckedTag() {
        // Unchecks every tag in every group; tempList, labelList and filterString keep their
        // values until the next confirm.
        for (int i = 0; i < tagLitViews.size(); i++) {
            TagListView tagListView = tagLitViews.get(i);
            List<Tag> tags = tagListView.getTags();
            // Iterates over a copy, so the loop does not depend on whether setChecked edits the
            // list that getCheckedList returned.
            ArrayList<Integer> checkedList = (ArrayList<Integer>) tagListView.getCheckedList().clone();
            for (int j : checkedList) {
                tagListView.setChecked(tags.get(j), false);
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
            //标签筛选界面的重置按钮
            case R.id.tv_label_reset:
                cancelAllCheckedTag();
                break;
            //标签筛选界面的确定按钮
            case R.id.tv_label_ok:
                getAllCheckedTag();
                break;
            //筛选选中标签
            case R.id.lin_select_label:
                // Same as reset, and also takes the focus away from the activity's edit text.
                cancelAllCheckedTag();
                activity.clearEditTextFocus();
                break;
        }
    }
}
