/*
 * Lets the user edit a friend's remark name and label selection, then saves both to a server and,
 * unless the friend id is a chat room, sends them to the device as a RongIM task. launch keeps the
 * caller in a static field and passes ids, the current labels and scroll geometry through the
 * Intent. initConfig copies the starting labels and remark so that remarkIsChanged and
 * labelIsChanged can compare against them. A top tag list shows the selected labels, and one
 * TagListView per group shows all of that group's labels; the tag listeners keep labelList and
 * both views in step. On leaving, saveChange decides whether a confirm dialog appears and whether
 * results are handed back to the caller.
 */
package com.dordevo.wechatc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.LabelListBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.tag.Tag;
import com.dordevo.wechatc.tag.TagListView;
import com.dordevo.wechatc.tag.TagView;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.views.common.message.TaskType;
import com.dordevo.wechatc.widget.LoadingLayout;

import io.rong.imlib.RongIMClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 标签
 */
public class LabelActivity extends BaseBaseActivity implements View.OnClickListener {

    private EditText et_label_remark;
    private TextView tv_label_save;
    private View v_et;
    /**
     * Starting remark from the Intent, compared with the field's current text by remarkIsChanged.
     */
    private String oldRemark;

    private String ad_friend_wenober, ad_wechat_id, fullId, ad_original_nober;

    /**
     * Tags of the top list, rebuilt by setLabel; each tag's id is its index in labelList, which
     * MOnTagClickListener2 relies on to find the bean.
     */
    private ArrayList<Tag> mTags = new ArrayList<>();
    /**
     * 当前选中标签
     */
    private ArrayList<LabelListBean.LabelBean> labelList, oldLabelList = new ArrayList<>();
    /**
     * 所有标签（分组）
     */
    private ArrayList<LabelListBean.LabelBean> labelTypeNameList;

    private LoadingLayout loadingLayout;
    /**
     * Group id to that group's labels; a HashMap clone made in initConfig copies the map, not the
     * lists or beans inside it.
     */
    private HashMap<String, ArrayList<LabelListBean.LabelBean>> labelTypeMap;
    /**
     * Group id to the TagListView built for it in setTotalLabel, used to uncheck a label's tag in
     * its group when it is removed from the top list.
     */
    private HashMap<String, TagListView> tagListViewHashMap = new HashMap<>();

    private InputMethodManager imm;
    private TagListView tlv_label;
    private ScrollView sv_label;
    private LinearLayout lin_filtrate;
    private Handler handler = new Handler();
    /**
     * Set by launch and read by onBackPressed, which calls setScrollY, setLabel and setRemark on
     * it after a save, then sets it to null; while it is null, onBackPressed returns without
     * closing.
     */
    public static BaseDetailsActivity ac;

    /**
     * @param ac                  调用对象
     * @param ad_friend_wenober   对方WXID
     * @param ad_wechat_id        本地WXID
     * @param fullId              对方fullID
     * @param ad_original_nober   本地运营号（RongCloudID）
     * @param labelList           标签列表
     * @param remark              备注名
     * @param linCommdityDropdown 标签下拉选框
     * @param svHeight            scrollview高度
     * @param svScrollY           scrollview滑动位置
     */
    public static void launch(BaseDetailsActivity ac, View linCommdityDropdown, int svHeight, int svScrollY, String ad_friend_wenober,
                              String ad_wechat_id, String ad_original_nober, String fullId, String remark, ArrayList<LabelListBean.LabelBean> labelList) {
        // The caller goes in a static field, not the Intent, so onBackPressed can call it
        // directly.
        LabelActivity.ac = ac;
        Intent intent = new Intent(ac, LabelActivity.class);
        intent.putExtra("svHeight", svHeight);
        intent.putExtra("svScrollY", svScrollY);
        intent.putExtra("ad_friend_wenober", ad_friend_wenober);
        intent.putExtra("labelList", labelList);
        intent.putExtra("ad_wechat_id", ad_wechat_id);
        intent.putExtra("fullId", fullId);
        intent.putExtra("remark", remark);
        intent.putExtra("ad_original_nober", ad_original_nober);
        // The shared element name "Tag" matches the transition name given to sv_label in
        // initConfig, so the dropdown view animates into the scroll view.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ac, linCommdityDropdown, "Tag");
        ActivityCompat.startActivityForResult(ac, intent, 0, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        initConfig();
    }

    private void initView() {
        loadingLayout = findViewById(R.id.loadingLayout);
        tlv_label = findViewById(R.id.tlv_label);
        sv_label = findViewById(R.id.sv_label);
        et_label_remark = findViewById(R.id.et_label_remark);
        tv_label_save = findViewById(R.id.tv_label_save);
        v_et = findViewById(R.id.v_et);
        lin_filtrate = findViewById(R.id.lin_filtrate);
    }

    private void initConfig() {
        Intent intent = getIntent();
        // A missing list becomes empty so that later size() calls and loops need no null checks;
        // oldLabelList is a separate list holding the same beans, so removals from labelList leave
        // it unchanged.
        labelList = intent.getParcelableArrayListExtra("labelList");
        if (labelList == null) {
            labelList = new ArrayList<>();
        }
        oldLabelList.addAll(labelList);
        ad_friend_wenober = intent.getStringExtra("ad_friend_wenober");
        ad_wechat_id = intent.getStringExtra("ad_wechat_id");
        fullId = intent.getStringExtra("fullId");
        ad_original_nober = intent.getStringExtra("ad_original_nober");
        oldRemark = intent.getStringExtra("remark");

        loadingLayout.setLoadingBackgroundColor(Color.TRANSPARENT);
        loadingLayout.setOnLoadStatusListener(new MOnLoadStatusListener());

        et_label_remark.setText(oldRemark);

        // The scroll view only grows: with a minimum of 400, a passed 600 sets height 600, while
        // 300 or the default 0 leaves the layout height alone.
        int svHeight = intent.getIntExtra("svHeight", 0);
        if (svHeight > sv_label.getMinimumHeight()) {
            ViewGroup.LayoutParams layoutParams = sv_label.getLayoutParams();
            layoutParams.height = svHeight;
            sv_label.setLayoutParams(layoutParams);
        }
        // The scroll offset is applied in a posted runnable, after layout and after setLabel's
        // synchronous setScrollY(0) at the end of this method, so the caller's offset is the one
        // that stays.
        sv_label.post(new Runnable() {
            @Override
            public void run() {
                sv_label.setScrollY(intent.getIntExtra("svScrollY", 0));
            }
        });
        findViewById(R.id.iv_label_back).setOnClickListener(this);

        v_et.setOnClickListener(this);
        tv_label_save.setOnClickListener(this);

        setLabel();
        tlv_label.setOnTagClickListener(new MOnTagClickListener2());
        ViewCompat.setTransitionName(sv_label, "Tag");

        // Working copies are taken before setTotalLabel, which reads labelTypeMap,
        // labelTypeNameList and labelList to build the group lists.
        labelTypeMap = (HashMap<String, ArrayList<LabelListBean.LabelBean>>) DatasSupport.getInstance().getLabelTypeMap().clone();
        labelTypeNameList = (ArrayList<LabelListBean.LabelBean>) DatasSupport.getInstance().getLabelTypeNameList().clone();

        setTotalLabel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置当前选中标签
     */
    private void setLabel() {
        // The top list is rebuilt from scratch on every change, so tag ids always run 0..n-1 in
        // labelList order.
        mTags.clear();
        if (labelList != null) {
            Tag<LabelListBean.LabelBean> tag;
            for (int i = 0; i < labelList.size(); i++) {
                tag = new Tag<>();
                tag.setId(i);
                tag.setChecked(true);
                tag.setTitle(labelList.get(i).ad_label_info_name);
                mTags.add(tag);
            }
            tlv_label.setTagViewTextColorRes(R.color.colorWhite);
            tlv_label.setTags(mTags);
        }
        // Every rebuild scrolls back to the top.
        sv_label.setScrollY(0);
    }

    /**
     * 添加分组下拉列表并设置所有标签
     */
    private void setTotalLabel() {
        // Clearing first keeps repeated calls from stacking duplicate group views;
        // tagListViewHashMap entries are replaced by group id.
        lin_filtrate.removeAllViews();
        TagListView tagListView;
        TextView tv_label_title;
        TextView tv_label_mode;
        ArrayList<LabelListBean.LabelBean> mList;
        // Counts selected labels not yet matched; when it reaches 0 the inner scan is skipped.
        // Example: with 2 selected labels, once both are found, the remaining tags are added
        // unchecked without scanning.
        int selectLabelCount = labelList.size();

        for (LabelListBean.LabelBean bean : labelTypeNameList) {
            View view = View.inflate(this, R.layout.activity_label_lv_item, null);
            tv_label_title = view.findViewById(R.id.tv_label_title);
            tv_label_mode = view.findViewById(R.id.tv_label_mode);
            tagListView = view.findViewById(R.id.tlv_label);

            tagListViewHashMap.put(bean.ad_label_id, tagListView);
            ArrayList<Tag> tagList = new ArrayList<>();

            mList = labelTypeMap.get(bean.ad_label_id);
            if (mList != null) {
                boolean contains;
                for (int i = 0; i < mList.size(); i++) {
                    LabelListBean.LabelBean labelItem = mList.get(i);
                    Tag<LabelListBean.LabelBean> tag = new Tag<>();
                    // Group tags use the label info id as their tag id, unlike the top list, which
                    // uses the index; onTagCheckedChanged and onTagClick compare against
                    // ad_label_info_id.
                    tag.setId(labelItem.ad_label_info_id);

                    if (selectLabelCount > 0) {
                        contains = false;
                        for (LabelListBean.LabelBean selectLabel : labelList) {
                            if (selectLabel.ad_label_info_id == labelItem.ad_label_info_id) {
                                contains = true;
                                break;
                            }
                        }
                        if (contains) {
                            tag.setChecked(true);
                            selectLabelCount--;
                        }
                    }
                    tag.setTitle(mList.get(i).ad_label_info_name);
                    tagList.add(tag);
                }
            }
            tv_label_title.setText(bean.ad_label_name);
            // ad_choose 0 makes the group single choice; any other value makes it multiple choice.
            if (bean.ad_choose == 0) {
                tv_label_mode.setText("单选");
                tagListView.setSingleChoice(true);
            } else {
                tv_label_mode.setText("多选");
                tagListView.setSingleChoice(false);
            }
            tagListView.setTagViewBackgroundRes(R.drawable.tag_bg_label);
            tagListView.setTagRes(R.layout.tag_label);
            tagListView.setTags(tagList, true);
            // The listener gets this group's label list so that a checked tag id can be mapped
            // back to its bean.
            tagListView.setOnTagCheckedChangedListener(new MOnTagCheckedChangedListener(mList));
            lin_filtrate.addView(view);
        }
    }

    /**
     * Sends the selected label names as a JSON array, plus the remark only when it changed (null
     * otherwise), as a settingFriendLabel task to ad_original_nober, with a task id of "lab." plus
     * a generated id. Success finishes through synCompleted; an error shows the failure and leaves
     * saveChange unchanged.
     */
    private void synChangeToDevice() {
        ArrayList<String> labelNames = new ArrayList<>();
        for (LabelListBean.LabelBean bean : labelList) {
            labelNames.add(bean.ad_label_info_name);
        }
        String labelNames_json = GsonUtils.gson.toJson(labelNames);
        String remark = remarkIsChanged() ? et_label_remark.getText().toString() : null;
        ObjectsUtils.generateTask(ad_original_nober, null, TaskType.settingFriendLabel,
                LABEL_TASK_ID + ObjectsUtils.generateTaskId(), ad_wechat_id, 0, labelNames_json, remark,
                ad_friend_wenober, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer integer) {
                        synCompleted();
                    }

                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                        loadingLayout.loadFailed("同步至运营号失败");
                        loadingLayout.loadCompleted(1000);
                    }
                });
    }

    /**
     * Prefix of task ids sent by synChangeToDevice.
     */
    private final String LABEL_TASK_ID = "lab.";

    /**
     * Setting saveChange to 1 before onBackPressed makes it skip the confirm dialog and hand
     * labels, remark and scroll position back to the caller.
     */
    private void synCompleted() {
        saveChange = 1;
        loadingLayout.loadCompleted();
        // Network and message callbacks can arrive off the main thread, so closing the screen is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    /**
     * 备注名是否被修改过
     */
    private boolean remarkIsChanged() {
        // A null starting remark is compared as an empty field.
        return !TextUtils.equals(oldRemark == null ? "" : oldRemark, et_label_remark.getText().toString());
    }

    /**
     * 标签是否被修改过
     */
    private boolean labelIsChanged() {
        // Two-way set difference based on the beans' equals, so order is ignored. Example: old
        // [A,B] and new [B,A] give two empty differences and false; old [A] and new [A,C] give an
        // empty first difference, then [C], and true.
        ArrayList<LabelListBean.LabelBean> difference = new ArrayList<>();
        difference.addAll(oldLabelList);
        difference.removeAll(labelList);
        if (difference.size() > 0) {
            return true;
        }
        // difference is empty here because the first difference was empty, so this computes
        // labelList minus oldLabelList.
        difference.addAll(labelList);
        difference.removeAll(oldLabelList);
        return difference.size() > 0;
    }

    /**
     * Both buttons go to MDialogListener, which tells them apart by the button constant.
     */
    private void saveChangedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        MDialogListener listener = new MDialogListener();
        builder.setTitle("提示")
                .setMessage("保存本次编辑？")
                .setNegativeButton("取消", listener)
                .setPositiveButton("确定", listener)
                .create()
                .show();
    }

    /**
     * 保存修改
     */
    private void saveChange() {
        // Hides the keyboard before the loading overlay covers the screen.
        imm.hideSoftInputFromWindow(et_label_remark.getWindowToken(), 0);
        loadingLayout.loadStart("正在保存");
        // Label info ids are sent as a JSON array of strings in the val query parameter with
        // type=5; the remark is URI-encoded, and the POST body is empty because all data travels
        // in the query.
        ArrayList<String> labelId = new ArrayList<>();
        for (int i = 0; i < labelList.size(); i++) {
            labelId.add(String.valueOf(labelList.get(i).ad_label_info_id));
        }
        final String remark = et_label_remark.getText().toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
        Request request = new Request.Builder()
                .url(Urls.LOCAL_URL + "GetWeiChart/UpdateUserInfo?type=5&val=" + GsonUtils.gson.toJson(labelId)
                        + "&myname=" + Uri.encode(remark)
                        + "&ad_friend_wenober=" + ad_friend_wenober
                        + "&ad_wechat_id=" + ad_wechat_id
                        + "&access_token=" + SPUtils.getString("access_token", "")
                ).post(body).build();
        NetUtils.client.newCall(request).enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                loadingLayout.loadFailed("保存失败");
                loadingLayout.loadCompleted(1000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // Counts as saved only when the HTTP code equals NetUtils.CODE_OK and the body
                // text contains "true"; any other outcome closes the response and shows "保存失败".
                if (response.code() == NetUtils.CODE_OK) {
                    String msg = response.body().string();
                    Utils.LogE("label", msg);
                    if (msg.contains("true")) {
                        // The remark is cached locally once the body reports "true".
                        DatasSupport.getInstance().setFreindRemark(fullId, remark);
                        // Chat rooms finish without a device task; others finish only after
                        // synChangeToDevice reports success.
                        if (ObjectsUtils.isChatRoom(ad_friend_wenober)) {
                            synCompleted();
                        } else {
                            synChangeToDevice();
                        }
                        // Returning here skips response.close(); string() has already read and
                        // closed the body.
                        return;
                    }
                }
                response.close();
                loadingLayout.loadFailed("保存失败");
                loadingLayout.loadCompleted(1000);
            }
        });
    }

    /**
     * 保存变化状态
     * 0：未操作
     * 1：保存
     * 2：未保存
     */
    private int saveChange;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_label_back:
                onBackPressed();
                break;

            // v_et covers the remark field; tapping it removes the cover, enables editing, moves
            // the cursor to the end, toggles the keyboard and focuses the field.
            case R.id.v_et:
                v_et.setVisibility(View.GONE);
                et_label_remark.setEnabled(true);
                et_label_remark.setSelection(et_label_remark.getText().length());
                imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                et_label_remark.requestFocus();
                break;

            // With nothing changed, save just closes; onBackPressed then sees no change and skips
            // the dialog.
            case R.id.tv_label_save://保存
                if (remarkIsChanged() || labelIsChanged()) {
                    saveChange();
                } else {
                    onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog appears only while saveChange is 0 and something changed; after "取消" (2) or a
        // successful save (1), the screen closes directly.
        if (saveChange == 0 && (remarkIsChanged() || labelIsChanged())) {
            saveChangedDialog();
        } else {
            imm.hideSoftInputFromWindow(et_label_remark.getWindowToken(), 0);
            if (ac == null) {
                return;
            }
            // Results go back to the caller only after a successful save; a cancelled edit returns
            // nothing.
            if (saveChange == 1) {
                ac.setScrollY(sv_label.getScrollY());
                ac.setLabel(labelList);
                ac.setRemark(et_label_remark.getText().toString());
            }
            ac = null;
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Clears the isChecked flag on every bean in DatasSupport's label list and drops pending
        // handler callbacks before closing.
        for (LabelListBean.LabelBean bean : DatasSupport.getInstance().getLabel()) {
            bean.isChecked = false;
        }
        handler.removeCallbacksAndMessages(null);
        super.finish();
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_label;
    }

    private class MDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // "取消" sets 2 so that the next onBackPressed closes without asking again or returning
            // results; "确定" starts the save and leaves saveChange at 0, so after a failed save,
            // back prompts again.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    saveChange = 2;
                    onBackPressed();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    saveChange();
                    break;
            }
        }
    }

    /**
     * Every load status callback is empty; LoadingLayout needs a listener instance.
     */
    private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {
        @Override
        public void loadStart() {
        }

        @Override
        public void loadFailed() {
        }

        @Override
        public void loadAgain() {
        }

        @Override
        public void loadCompleted() {
        }
    }

    /**
     * 设置点击事件
     */
    private class MOnTagClickListener2 implements TagListView.OnTagClickListener {
        @Override
        public void onTagClick(TagView tagView, Tag tag) {
            // The top tag's id is its index in labelList, so this finds the tapped bean; its
            // group's TagListView is looked up before the bean is removed and setLabel renumbers
            // the remaining tags.
            LabelListBean.LabelBean labelBean = labelList.get(tag.getId());
            TagListView tagListView = tagListViewHashMap.get(labelBean.ad_label_id);
            List<Tag> listTag = tagListView.getTags();
            labelList.remove(labelBean);
            setLabel();

            // The group tag is matched by info id and unchecked, keeping the group list in step
            // with the top list.
            for (Tag labelTag : listTag) {
                if (labelBean.ad_label_info_id == labelTag.getId()) {
                    tagListView.setChecked(labelTag, false);
                    break;
                }
            }
        }
    }

    /**
     * 设置选中事件
     */
    private class MOnTagCheckedChangedListener implements TagListView.OnTagCheckedChangedListener {
        private ArrayList<LabelListBean.LabelBean> labelBeanArrayList;

        private MOnTagCheckedChangedListener(ArrayList<LabelListBean.LabelBean> labelBeanArrayList) {
            this.labelBeanArrayList = labelBeanArrayList;
        }

        @Override
        public void onTagCheckedChanged(TagView view, Tag tag) {
            // A label already selected is left alone while its tag stays checked, and is removed
            // when its tag is unchecked; the return right after remove ends the iteration over the
            // modified list.
            for (LabelListBean.LabelBean labelBean : labelList) {
                if (labelBean.ad_label_info_id == tag.getId()) {
                    if (tag.isChecked()) {
                        return;
                    }
                    labelList.remove(labelBean);
                    setLabel();
                    return;
                }
            }

            // An unchecked tag whose label was not selected needs no change.
            if (!tag.isChecked()) {
                return;
            }

            // A newly checked label is found in this group's list and inserted at index 0, so it
            // shows first in the top list.
            for (LabelListBean.LabelBean labelBean : labelBeanArrayList) {
                if ((labelBean.ad_label_info_id == tag.getId())) {
                    if (tag.isChecked()) {
                        labelList.add(0, labelBean);
                        setLabel();
                    }
                    break;
                }
            }
        }
    }
}
