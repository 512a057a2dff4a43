/*
 * Lets the user choose which contacts may see, or may not see, one moments post, then sends only
 * the changes to the server. onCreate registers a friend-change listener with DatasSupport and
 * reads the post id and select type from the intent. It then wires the search box and stacks a
 * contacts fragment over a hidden label fragment in one container. Typing filters the current
 * source list (all friends, or the label list in label mode) and decides which fragment shows. The
 * public methods record choices and expose the lists. The OK button compares the current selection
 * with the original one and posts the additions and deletions as JSON, blocking a second submit
 * while a request is pending.
 */
package com.dordevo.wechatc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.CommonBean;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.PostMomentsCheckedBean;
import com.dordevo.wechatc.bean.PostMomentsCheckedResultBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.fragment.MomentsSelectByContactsFragment;
import com.dordevo.wechatc.fragment.MomentsSelectByLabelFragment;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;

import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;

public class MomentsSelectContactsActivity extends BaseBaseActivity implements View.OnClickListener {

    private EditText et_select_search;
    private ImageView iv_select_clear;
    private TextView bt_select_ok;
    /**
     * Replaced as a whole each time DatasSupport reports type 0. The label list and filter results
     * hold the same FriendBean instances, so choice flags are shared between them.
     */
    private ArrayList<FriendBean> friendBeans = new ArrayList<>();
    private String currentText;
    private FragmentManager fragmentManager;
    private MomentsSelectByContactsFragment contactsFragment;
    private MomentsSelectByLabelFragment labelFragment;
    private boolean isLabelMode;
    private InputMethodManager imm;
    private ArrayList<FriendBean> labelFriendBeans = new ArrayList<>(); // 标签筛选联系人列表
    private ArrayList<FriendBean> filterFriendBeans = new ArrayList<>(); // 根据关键词搜索出的匹配联系人列表
    private ImageView iv_select_back;
    /**
     * Stays -1 when the intent lacks the extra, and then initConfig sets no hint.
     */
    private int selectType; // 选中的联系人类型，0可见1不可见
    private int ad_coshow_id; // 当前朋友圈id
    private ArrayList<FriendBean> originalChooseFriendBeans = new ArrayList<>(); // 初始联系人选择情况
    private ArrayList<FriendBean> currentChooseFriendBeans = new ArrayList<>(); // 本地选择情况
    /**
     * Counted apart from currentChooseFriendBeans and can be overwritten by setSelectNum. If it
     * drops below zero, the button still shows the plain label.
     */
    private int selectNum; // 联系人选中数量
    private ArrayList<String> labelList = new ArrayList<>(); // 标签名称列表
    /**
     * Starts at 0 because initFragment leaves the contacts fragment visible and the label fragment
     * hidden.
     */
    private int currentWhich = 0; // 当前显示的fragment 0联系人 1标签

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the fragments exist, so setFriend checks contactsFragment for null.
        // onDestroy clears it again so DatasSupport stops calling back into a finished activity.
        DatasSupport.getInstance().setOnFriendChangeListener(new MOnFriendChangeListener());
        init();
        initConfig();
        initFragment();
    }

    /**
     * Filled by the request's setCall callback so that onDestroy can cancel a save that is still
     * running.
     */
    public Call call;

    @Override
    protected void onDestroy() {
        if (call != null && !call.isCanceled()) call.cancel();
        DatasSupport.getInstance().setOnFriendChangeListener(null);
        super.onDestroy();
    }

    private void init() {
        Intent intent = getIntent();
        // -1 when absent, and it is then posted as-is by getAllCheckedContacts.
        ad_coshow_id = intent.getIntExtra("ad_coshow_id", -1);
        selectType = intent.getIntExtra("selectType", -1);
        iv_select_clear = (ImageView) findViewById(R.id.iv_select_clear);
        bt_select_ok = (TextView) findViewById(R.id.bt_select_ok);
        et_select_search = (EditText) findViewById(R.id.et_select_search);
        iv_select_back = (ImageView) findViewById(R.id.iv_select_back);
    }

    private void initConfig() {
        if (selectType == 0) {
            et_select_search.setHint("选择可见的联系人");
        } else if (selectType == 1) {
            et_select_search.setHint("选择不可见的联系人");
        }
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        iv_select_back.setOnClickListener(this);
        iv_select_clear.setOnClickListener(this);
        bt_select_ok.setOnClickListener(this);
        et_select_search.setOnFocusChangeListener(new MOnFocusChangeListener());
        et_select_search.addTextChangedListener(new MTextWatcher());
    }

    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        contactsFragment = new MomentsSelectByContactsFragment();
        labelFragment = new MomentsSelectByLabelFragment();
        // Both fragments share one container in one transaction, and later switching only hides
        // and shows them, so neither is recreated.
        fragmentTransaction.add(R.id.fl_select, contactsFragment, "contacts");
        fragmentTransaction.add(R.id.fl_select, labelFragment, "label");
        fragmentTransaction.hide(labelFragment);
        fragmentTransaction.commit();
    }

    private class MTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Captured before setCurrentText overwrites it, for the change and empty-to-non-empty
            // checks below.
            String lastText = currentText;
            setCurrentText(charSequence.toString().trim());

            needShowWhichFragment();

            if (TextUtils.isEmpty(currentText)) {
                iv_select_clear.setVisibility(View.INVISIBLE);
                if (friendBeans != null) {
                    // An empty query restores the unfiltered source list, which is the label list
                    // while in label mode.
                    contactsFragment.setFriendBeans(getSourceFriendBeans());
                }
            } else {
                // Only the stored query is cut. For example, 25 typed characters filter by the
                // first 20 and show a toast, while the EditText keeps all 25.
                if (currentText.length() >= 20) {
                    setCurrentText(currentText.substring(0, 20));
                    ToastUtils.showShort(mContext, "输入字符过多");
                }
                // Trimming makes an added trailing space give the same text, so the search is not
                // re-run.
                if (!Objects.equals(currentText, lastText)) {
                    if (friendBeans != null) {
                        // Lowercased because matchFriend compares against lowercased names and
                        // remarks.
                        matchFriend(currentText.toLowerCase());
                        contactsFragment.setFilterFriendBeans(0, filterFriendBeans);
                    }
                }
                // The clear icon appears only when the query goes from empty to non-empty.
                if (TextUtils.isEmpty(lastText)) {
                    iv_select_clear.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * 哪个根据内容是否为空显示哪个
     */
    private void needShowWhichFragment() {
        // Non-empty text always shows contacts. Empty text with focus shows labels unless label
        // mode is already on. Empty text without focus shows contacts.
        if (!TextUtils.isEmpty(currentText)) {
            changeFragment(0);
        } else if (et_select_search.isFocused()) {
            if (!isLabelMode)
                changeFragment(1);
            else
                changeFragment(0);
        } else {
            changeFragment(0);
        }
    }

    /**
     * 切换fragment
     */
    private void changeFragment(int which) {
        // Returns early so that repeated focus and text events do not commit empty transactions.
        if (currentWhich == which)
            return;

        currentWhich = which;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (which == 0) {
            fragmentTransaction.hide(labelFragment);
            fragmentTransaction.show(contactsFragment);
        } else {
            fragmentTransaction.hide(contactsFragment);
            fragmentTransaction.show(labelFragment);
        }
        fragmentTransaction.commit();
    }

    public void initChooseFriends(FriendBean friendBean) {
        originalChooseFriendBeans.add(friendBean);
    }

    private class MOnFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            needShowWhichFragment();
        }
    }

    /**
     * Clearing focus fires MOnFocusChangeListener, which re-runs needShowWhichFragment.
     */
    public void clearEditTextFocus() {
        et_select_search.clearFocus();
        imm.hideSoftInputFromWindow(et_select_search.getWindowToken(), 0);
    }

    public void setEditTextEnable() {
        et_select_search.setEnabled(true);
    }

    /**
     * Adding appends even if the bean is already listed. Removing loops because ArrayList.remove
     * drops only the first equal entry. The count moves by one either way.
     */
    public void changeFriendChoose(FriendBean bean, boolean isChoose) {
        bean.isChoose = isChoose;
        if (isChoose) {
            currentChooseFriendBeans.add(bean);
            selectNum++;
        } else {
            while (currentChooseFriendBeans.contains(bean)) {
                currentChooseFriendBeans.remove(bean);
            }
            selectNum--;
        }
        if (selectNum <= 0) {
            bt_select_ok.setText("确定");
        } else {
            // For example, three choices label the button "确定(3)".
            bt_select_ok.setText("确定(" + selectNum + ")");
        }
    }


    public ArrayList<String> getLabelList() {
        return labelList;
    }

    public ArrayList<FriendBean> getSourceFriendBeans() {
        return isLabelMode ? labelFriendBeans : friendBeans;
    }

    /**
     * With an empty query this returns friendBeans even in label mode, unlike
     * getSourceFriendBeans.
     */
    public ArrayList<FriendBean> getFilteredFriendBeans() {
        if (!TextUtils.isEmpty(currentText)) {
            matchFriend(currentText.toLowerCase());
            return filterFriendBeans;
        } else {
            return friendBeans;
        }
    }

    private class MOnFriendChangeListener implements DatasSupport.OnFriendChangeListener {
        @Override
        public void setFriend(final int type) {
            if (contactsFragment != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case 0:
                                friendBeans = DatasSupport.getInstance().getFriend(0);
                                // Every refreshed friend starts unchosen. The original selection
                                // comes in through initChooseFriends instead.
                                for (FriendBean f : friendBeans)
                                    f.isChoose = false;
                                contactsFragment.getFriendSucceeded(friendBeans, DatasSupport.getInstance().getSpellMap(0));
                                break;
                            case 2:
                                labelFriendBeans.clear();
                                // Each label result is mapped by id to the instance already in
                                // friendBeans, and label entries with no match are dropped. The
                                // loop runs once per label friend over the whole friend list.
                                for (FriendBean labelFriend : DatasSupport.getInstance().getFriend(2)) {
                                    for (FriendBean friendBean : friendBeans) {
                                        if (TextUtils.equals(labelFriend.id, friendBean.id)) {
                                            labelFriendBeans.add(friendBean);
                                            break;
                                        }
                                    }
                                }
                                labelFragment.filterFriend(labelFriendBeans);
                                contactsFragment.setFilterFriendBeans(1, labelFriendBeans);
                                break;
                            default:
                        }
                    }
                });
            }
        }

        @Override
        public void failToLoad() {
            // Unlike setFriend, this calls the fragment without moving to the UI thread.
            if (contactsFragment != null) {
                contactsFragment.getFriendFailed();
            }
        }
    }


    /**
     * Fills the label list with all friends, the same as a label filter that matches everyone.
     */
    public void localLabelFilter() {
        labelFriendBeans.clear();
        labelFriendBeans.addAll(friendBeans);
        labelFragment.filterFriend(labelFriendBeans);
        contactsFragment.setFilterFriendBeans(1, labelFriendBeans);
    }

    public boolean isLabelMode() {
        return isLabelMode;
    }

    public void setLabelMode(boolean labelMode) {
        isLabelMode = labelMode;
    }

    public void cancelAllCheckedTag() {
        labelFragment.cancelAllCheckedTag();
    }

    public ArrayList<FriendBean> getFriendBeans() {
        return friendBeans;
    }

    public int getAd_coshow_id() {
        return ad_coshow_id;
    }

    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_select_back:
                this.finish();
                break;
            case R.id.iv_select_clear:
                et_select_search.setText("");
                break;
            case R.id.bt_select_ok:
                getAllCheckedContacts();
                break;
            default:
        }
    }

    private boolean isPosting;

    /**
     * isPosting is reset on every path that finishes without a response, as well as in each
     * response callback.
     */
    private void getAllCheckedContacts() {
        if (isPosting) {
            ToastUtils.showShort(mContext, "已在提交");
            return;
        }
        isPosting = true;

        PostMomentsCheckedResultBean prb = new PostMomentsCheckedResultBean();
        // With no loaded friends nothing is posted and the guard is released at once.
        if (friendBeans != null && friendBeans.size() > 0) {
            // adds and dels are reduced copies of the current and original selections. Original
            // {A,B} and current {B,C} give addlist {C} and dellist {A}. Both source lists keep
            // their contents, and removeAll compares with equals.
            ArrayList<FriendBean> adds = new ArrayList<>();
            adds.addAll(currentChooseFriendBeans);
            adds.removeAll(originalChooseFriendBeans);
            ArrayList<FriendBean> dels = new ArrayList<>(originalChooseFriendBeans);
            dels.removeAll(currentChooseFriendBeans);
            for (FriendBean f : adds) {
                prb.addlist.add(composePostBean(f));
            }
            for (FriendBean f : dels) {
                prb.dellist.add(composePostBean(f));
            }
            NetWorkRequestUtils.postCheckedContacts(ad_coshow_id, GsonUtils.gson.toJson(prb), new NetWorkRequestUtils.RequestCallBack() {
                @Override
                public void setData(String response) {
                    CommonBean commonBean = NetUtils.getFailedReason(response, "保存失败");
                    // Only success moves to the UI thread, where it releases the guard and closes
                    // the screen. The failure branches reset the flag and toast without
                    // runOnUiThread.
                    if (commonBean.succeed) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isPosting = false;
                                ToastUtils.showShort(mContext, "保存成功");
                                finish();
                            }
                        });
                    } else {
                        isPosting = false;
                        ToastUtils.showShort(mContext, commonBean.values);
                    }
                }

                @Override
                public void failure(int reason) {
                    isPosting = false;
                    ToastUtils.showShort(mContext, "保存失败");
                }

                @Override
                public void setCall(Call call) {
                    MomentsSelectContactsActivity.this.call = call;
                }
            });
        } else {
            isPosting = false;
        }
    }

    /**
     * res[1] must be numeric text, because parseInt throws NumberFormatException otherwise and the
     * post is not built.
     */
    private PostMomentsCheckedBean composePostBean(FriendBean friendBean) {
        PostMomentsCheckedBean p = new PostMomentsCheckedBean();
        String[] res = Utils.availableSearchString(friendBean.ad_friend_wenober, friendBean.ad_friend_uwenober
                , friendBean.desc, friendBean.username);
        p.setAd_friend_name(friendBean.username);
        p.setAd_friend_photo(friendBean.avatar);
        p.setAd_friend_wenober(friendBean.ad_friend_wenober);
        p.setAd_original_nober(friendBean.ad_original_nober);
        p.setAd_send_key(res[0]);
        p.setAd_send_type(Integer.parseInt(res[1]));
        return p;
    }

    /**
     * Every query change is mirrored into the contacts fragment.
     */
    private void setCurrentText(String currentText) {
        this.currentText = currentText;
        if (contactsFragment != null) contactsFragment.setCurrentText(this.currentText);
    }

    /**
     * 根据关键词进行搜索匹配，并获取搜索结果filterFriendBeans
     */
    private void matchFriend(String matchString) {
        // Always cleared first, so an empty query yields an empty result.
        filterFriendBeans.clear();
        if (!TextUtils.isEmpty(matchString)) {

            ArrayList<FriendBean> targetList = getSourceFriendBeans();
            for (FriendBean f : targetList) {
                // whichMatch is a bit set: 1 for a username hit and 2 for a remark hit. For
                // example, "an" against username "Anna" and remark "Dan" gives 3. It is reset on
                // every scanned entry, so stale flags do not survive.
                f.whichMatch = 0;
                if (!TextUtils.isEmpty(f.username) && f.username.toLowerCase().contains(matchString))
                    f.whichMatch = 1;
                if (!TextUtils.isEmpty(f.ad_relation_remark) && f.ad_relation_remark.toLowerCase().contains(matchString))
                    f.whichMatch += 2;
                if (f.whichMatch > 0) filterFriendBeans.add(f);
            }
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_moments_select_contacts;
    }
}
