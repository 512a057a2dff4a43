/*
 * Shows label groups as multi-select tag lists and turns the checked tags into a friend filter for
 * the hosting contact picker. onCreateView registers a listener with DatasSupport and asks it for
 * labels; the listener rebuilds the groups on the UI thread, always putting a local
 * selected/unselected group first. The OK button collects checked tags: server label ids become a
 * filter string passed back to DatasSupport, while the local group is applied through the activity
 * and filterFriend. tagLitViews, labelTypeNameList and labelTypeMap stay index-aligned, so group
 * i's view, header and options must be rebuilt together.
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
import com.dordevo.wechatc.activity.ChatRoomSelectContactsActivity;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.LabelListBean;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.tag.TagListView;
import com.dordevo.wechatc.utils.app.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatRoomSelectByLabelFragment extends Fragment implements View.OnClickListener {


    private View view;
    private LinearLayout lin_filtrate;
    /**
     * One tag view per group, in the same order as labelTypeNameList.
     */
    private ArrayList<TagListView> tagLitViews=new ArrayList<>();//标签列表
    private ArrayList<LabelListBean.LabelBean> labelTypeNameList=new ArrayList<>();//标签类别
    /**
     * Maps a group's ad_label_id to its options; a tag's position in its view equals the option's
     * index in this list.
     */
    private HashMap<String, ArrayList<LabelListBean.LabelBean>> labelTypeMap=new HashMap<>();//标签类别中的具体筛选
    /**
     * Server option ids: commas within a group, "|" between groups.
     */
    private String filterString;
    private TextView tv_label_reset;
    private TextView tv_label_ok;
    private ChatRoomSelectContactsActivity activity;
    private LinearLayout lin_select_label;
    private MOnLabelChangeListener mOnLabelChangeListener;
    /**
     * Checked options from the local group, recognised by a negative ad_label_info_id.
     */
    private ArrayList<LabelListBean.LabelBean> tempList=new ArrayList<>();
    /**
     * Obtained from the activity; getAllCheckedTag clears it and refills it with the names of
     * every checked option.
     */
    private ArrayList<String> labelList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view=inflater.inflate(R.layout.fragment_select_by_label,null);
        activity = (ChatRoomSelectContactsActivity) getActivity();
        labelList=activity.getLabelList();

        init();

        initConfig();

        // The listener is registered before getLabelList is called so the answer to that request
        // reaches it; onDestroy unregisters it.
        mOnLabelChangeListener=new MOnLabelChangeListener();
        DatasSupport.getInstance().setOnLabelChangeListener(mOnLabelChangeListener);
        DatasSupport.getInstance().getLabelList();


        return view;
    }

    @Override
    public void onDestroy() {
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
     * Clears every view and collection first, so a rebuild never duplicates groups or leaves
     * indices out of step.
     */
    private void initLabelFiltrate(ArrayList<LabelListBean.LabelBean> labelTypeNameList, HashMap<String, ArrayList<LabelListBean.LabelBean>> labelTypeMap) {

        lin_filtrate.removeAllViews();
        this.tagLitViews.clear();
        this.labelTypeNameList.clear();
        this.labelTypeMap.clear();

        ArrayList<LabelListBean.LabelBean> localLabelList = getLocalLabel();
        // The first local bean serves as the header of the local group, and the whole local list
        // becomes its options under the key "local".
        LabelListBean.LabelBean labelBean = localLabelList.get(0);
        this.labelTypeNameList.add(labelBean);
        this.labelTypeNameList.addAll(labelTypeNameList);

        this.labelTypeMap.put(labelBean.ad_label_id,localLabelList);
        // Entries are copied after the local key is put, so a group with the key "local" in the
        // incoming map replaces the local options.
        this.labelTypeMap.putAll(labelTypeMap);

        for (LabelListBean.LabelBean labelBean1: this.labelTypeNameList) {

            View labelView = View.inflate(activity, R.layout.label_filtrate_item, null);

            TextView tv_type = (TextView) labelView.findViewById(R.id.tv_type);
            TagListView tlv = (TagListView) labelView.findViewById(R.id.tlv_item);
            tagLitViews.add(tlv);

            ArrayList<Tag> tags = new ArrayList<Tag>();
            ArrayList<LabelListBean.LabelBean> labelBeanList = this.labelTypeMap.get(labelBean1.ad_label_id);

            // A header with no option list still gets an empty tag view, keeping positions aligned
            // with labelTypeNameList.
            if (labelBeanList != null) {
                for (int i = 0; i < labelBeanList.size(); i++) {
                    Tag tag = new Tag();
                    // The id is the option's index; getAllCheckedTag uses each checked value as an
                    // index into the same group list.
                    tag.setId(i);
                    tag.setChecked(false);
                    tag.setTitle(labelBeanList.get(i).ad_label_info_name);
                    tags.add(tag);
                }
            }

            tv_type.setText(labelBean1.ad_label_name);

            tlv.setTagViewTextColorRes(R.drawable.selector_text1);
            tlv.setSingleChoice(false);//开启多选
            tlv.setTagViewBackgroundRes(R.drawable.selector_label_tag);
            tlv.setTags(tags, true);
            lin_filtrate.addView(labelView);

        }

    }

    private ArrayList<LabelListBean.LabelBean> getLocalLabel(){
        ArrayList<LabelListBean.LabelBean> labelBeen = new ArrayList<>();
        LabelListBean.LabelBean labelBean1 = new LabelListBean.LabelBean();
        labelBean1.ad_label_name="筛选";
        labelBean1.ad_label_info_name="已选";
        labelBean1.ad_label_id="local";
        labelBean1.ad_label_info_id=-10001;
        labelBeen.add(labelBean1);
        LabelListBean.LabelBean labelBean2 = new LabelListBean.LabelBean();
        labelBean2.ad_label_name="筛选";
        labelBean2.ad_label_info_name="未选";
        labelBean2.ad_label_id="local";
        labelBean2.ad_label_info_id=-10002;
        labelBeen.add(labelBean2);
        return labelBeen;
    }


    /**
     * Example: local "已选" checked, group A options 5 and 7 checked, group B option 9 checked. The
     * local group adds to tempList only, and no "|" follows because the builder is still empty; A
     * gives "5,7|"; B, as the last group, gives "5,7|9".
     */
    private void getAllCheckedTag() {

        ArrayList<Integer> tags;
        LabelListBean.LabelBean labelBean;
        ArrayList<LabelListBean.LabelBean> labelBeen;
        StringBuilder stringBuilder = new StringBuilder();
        tempList.clear();
        labelList.clear();

        for (int i = 0; i < tagLitViews.size(); i++) {
            TagListView tagListView = tagLitViews.get(i);
            labelBean = labelTypeNameList.get(i);

            labelBeen = labelTypeMap.get(labelBean.ad_label_id);

            tags = tagListView.getCheckedList();
            for (int j = 0; j < tags.size(); j++) {
                labelBean = labelBeen.get(tags.get(j));
                if (labelBean.ad_label_info_id<0){
                    tempList.add(labelBean);
                }else {
                    stringBuilder.append(labelBean.ad_label_info_id);
                    // The comma depends on the position among the checked options, so it is added
                    // even when the next checked option is local.
                    if (j < tags.size() - 1) {
                        stringBuilder.append(",");
                    }
                }
                labelList.add(labelBean.ad_label_info_name);
            }

            if (i < tagLitViews.size()-1) {
                String s = stringBuilder.toString();
                // The endsWith check keeps a group with nothing checked from adding a second "|".
                if (!TextUtils.isEmpty(s)&&!s.endsWith("|")){
                    stringBuilder.append("|");
                }
            }

        }

        String s = stringBuilder.toString();
        // Drops a trailing "|" left when later groups had nothing checked, e.g. only A checked
        // gives "5,7|" and then "5,7".
        filterString=s.endsWith("|")?s.substring(0,s.length()-1):s;

        // With nothing checked the user is told and label mode is left unchanged.
        if (TextUtils.isEmpty(filterString)&&tempList.size()<=0){
            ToastUtils.showShort(activity,"未选中任何标签");
            return;
        }

        activity.clearEditTextFocus();
        activity.setLabelMode(true);

        // Server ids take precedence; the local-only path runs only when no server option is
        // checked.
        if (!TextUtils.isEmpty(filterString)){
            DatasSupport.getInstance().getFriendData(true, 2, filterString);
        }else {
            activity.localLabelFilter();
        }

    }

    /**
     * Changes the given list in place, and only when exactly one local option is checked; with
     * both or neither checked the list is untouched. -10001 removes friends whose isChoose is
     * false, and -10002 removes chosen friends.
     */
    public void filterFriend(ArrayList<FriendBean> friendList){

        if (tempList.size()>0&&tempList.size()<2){
            LabelListBean.LabelBean labelBean = tempList.get(0);

            ArrayList<FriendBean> labelTemp=new ArrayList<FriendBean>();

            if (labelBean.ad_label_info_id==-10001){
                for (FriendBean friendBean:friendList) {
                    if (!friendBean.isChoose)
                        labelTemp.add(friendBean);
                }
            }else if (labelBean.ad_label_info_id==-10002){
                for (FriendBean friendBean:friendList) {
                    if (friendBean.isChoose)
                        labelTemp.add(friendBean);
                }
            }
            friendList.removeAll(labelTemp);
        }

    }

    public void cancelAllCheckedTag() {

        for (int i = 0; i < tagLitViews.size(); i++) {
            TagListView tlv = tagLitViews.get(i);

            List<Tag> tags = tlv.getTags();
            ArrayList<Integer> integers = tlv.getCheckedList();
            // Iterating a clone keeps the loop independent of any change setChecked makes to the
            // checked list.
            ArrayList<Integer> integers_clone = (ArrayList<Integer>) integers.clone();

            for (Integer position : integers_clone) {
                tlv.setChecked(tags.get(position), false);
            }
        }
    }


    @Override
    public View getView() {
        return view;
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()){
            // Unchecks all tags and also drops focus from the activity's edit text.
            case R.id.lin_select_label:
                cancelAllCheckedTag();
                activity.clearEditTextFocus();
                break;
            case R.id.tv_label_ok:
                getAllCheckedTag();
                break;
            case R.id.tv_label_reset:
                cancelAllCheckedTag();
                break;
        }

    }


    private class MOnLabelChangeListener implements DatasSupport.OnLabelChangeListener {

        /**
         * Views are touched, so the work is posted to the UI thread. With refresh set, groups are
         * built only if none exist yet. Otherwise they are rebuilt whenever a header list arrives.
         */
        @Override
        public void setLabel(final boolean refresh,final ArrayList<LabelListBean.LabelBean> labelTypeNameList,final HashMap<String, ArrayList<LabelListBean.LabelBean>> labelTypeMap) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (refresh) {
                        int childCount = lin_filtrate.getChildCount();
                        if (childCount<=0)
                        initLabelFiltrate(labelTypeNameList, labelTypeMap);
                    } else {
                        if (labelTypeNameList!=null)
                        initLabelFiltrate(labelTypeNameList, labelTypeMap);
                    }
                }
            });
        }
    }

}
