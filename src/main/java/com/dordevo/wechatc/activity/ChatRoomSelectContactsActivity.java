/*
 * Lets the user pick contacts to invite into a group chat and sends the invitation as a task.
 * onCreate reads the intent extras, wires the views, registers a friend-change listener on
 * DatasSupport and then adds two fragments, a contacts list and a label filter, to the same
 * container. The listener fills the friend lists and hands them to the fragments, which read and
 * update shared selection state (selected lists, selectNum, label mode) through the public methods
 * here. Search text and focus decide which fragment is visible. On confirm, only the newly chosen
 * friends are packed as JSON recipients into a groupChatInvited task.
 */
package com.dordevo.wechatc.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.dordevo.wechatc.bean.ChatRoomInfoBean;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.FriendInfoBean;
import com.dordevo.wechatc.bean.RecipientBean;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.fragment.ChatRoomSelectByContactsFragment;
import com.dordevo.wechatc.fragment.ChatRoomSelectByLabelFragment;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.common.message.TaskType;
import com.dordevo.wechatc.widget.LoadingLayout;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Call;

public class ChatRoomSelectContactsActivity extends BaseBaseActivity implements View.OnClickListener {

    private ImageView iv_select_clear, iv_select_back;
    private TextView bt_select_ok;
    private EditText et_select_search;

    private ChatRoomInfoBean chatRoomInfoBean;
    private FriendInfoBean friendInfoBean;

    private ChatRoomSelectByContactsFragment contactsFragment;
    private ChatRoomSelectByLabelFragment labelFragment;
    private FragmentManager fragmentManager;
    /**
     * Index of the visible fragment: 0 is the contacts list, 1 is the label filter. It starts at 0
     * because initFragment hides the label fragment.
     */
    private int currentWhich = 0;
    private InputMethodManager imm;
    /**
     * Net selection count shown on the confirm button. initCheckedFriends lowers it by one and
     * changeFriendChoose raises or lowers it, so a friend that is recorded as original and then
     * chosen adds zero.
     */
    private int selectNum;

    private LoadingLayout loading_layout;
    private ArrayList<FriendBean> friendBeans = new ArrayList<>();                  //通讯录好友
    private ArrayList<FriendBean> filterFriendBeans = new ArrayList<>();            //通讯录搜索后好友
    private ArrayList<FriendBean> labelFriendBeans = new ArrayList<>();             //标签筛选后的好友
    private ArrayList<FriendBean> originalChooseFriendBeans = new ArrayList<>();          //原始选择的好友
    private ArrayList<FriendBean> currentChooseFriendBeans = new ArrayList<>();          //当前选择的好友
    private ArrayList<String> labelList = new ArrayList<>();

    private boolean isLabelMode;
    /**
     * Upper bound on new invitees, checked in getAllCheckedContacts after the original members are
     * subtracted.
     */
    private int maxSelectNum = 30;

    /**
     * Request handle that is assigned from outside this class; onDestroy cancels it if it is still
     * pending.
     */
    public Call call;
    /**
     * Trimmed search text, cut to 20 characters in onTextChanged and mirrored into the contacts
     * fragment by setCurrentText.
     */
    private String currentText;

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_moments_select_contacts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initConfig();
        // The listener is registered before initFragment runs, so an early setFriend call sees a
        // null contactsFragment and does nothing.
        DatasSupport.getInstance().setOnFriendChangeListener(new MOnFriendChangeListener());
        initFragment();
    }

    @Override
    protected void onDestroy() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        // Unregisters the listener so the DatasSupport singleton stops calling into a destroyed
        // activity.
        DatasSupport.getInstance().setOnFriendChangeListener(null);
        super.onDestroy();
    }

    private void init() {
        Intent intent = getIntent();
        // friendInfoBean is dereferenced in setFriend and getAllCheckedContacts, so the caller
        // must supply this extra.
        chatRoomInfoBean = intent.getParcelableExtra("chatRoomInfoBean");
        friendInfoBean = intent.getParcelableExtra("friendInfoBean");

        iv_select_clear = findViewById(R.id.iv_select_clear);
        bt_select_ok = findViewById(R.id.bt_select_ok);
        et_select_search = findViewById(R.id.et_select_search);
        iv_select_back = findViewById(R.id.iv_select_back);
        loading_layout = findViewById(R.id.loading_layout);
    }

    private void initConfig() {
        et_select_search.setHint("选择需要邀请的联系人");
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        iv_select_back.setOnClickListener(this);
        iv_select_clear.setOnClickListener(this);
        bt_select_ok.setOnClickListener(this);
        et_select_search.setOnFocusChangeListener(new MOnFocusChangeListener());
        et_select_search.addTextChangedListener(new MTextWatcher());
        loading_layout.setLoadingBackgroundColor(Color.TRANSPARENT);
        loading_layout.setOnLoadStatusListener(new MOnLoadStatusListener());
        // The loading overlay stays up until setFriend type 0 calls loadCompleted, or until
        // failToLoad closes the screen.
        loading_layout.loadStart();
    }

    private class MOnFriendChangeListener implements DatasSupport.OnFriendChangeListener {
        @Override
        public void setFriend(int type) {
            // The callback may arrive off the UI thread, so list and view updates are posted with
            // runOnUiThread.
            if (contactsFragment != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case 0:
                                // Type 0 keeps friends of the same original account that are not
                                // chat rooms, and resets isChoose so the fragment starts
                                // unselected.
                                for (FriendBean friendBean : DatasSupport.getInstance().getFriend(0)) {
                                    if (TextUtils.equals(friendBean.ad_original_nober, friendInfoBean.ad_original_nober)
                                            && !ObjectsUtils.isChatRoom(friendBean.ad_friend_wenober)) {
                                        friendBeans.add(friendBean);
                                        friendBean.isChoose = false;
                                    }
                                }
                                // sortFriend sorts friendBeans in place and fills this initials
                                // map, which is passed with the list to the contacts fragment.
                                HashMap<String, Integer> initials = new HashMap<>();
                                DatasSupport.getInstance().sortFriend(friendBeans, initials);
                                contactsFragment.getFriendSucceeded(friendBeans, initials);
                                loading_layout.loadCompleted();
                                break;
                            case 2:
                                // Type 2 intersects the label result with friendBeans by id and
                                // adds the friendBeans instances, so isChoose is shared. Example:
                                // the label returns C, A and friendBeans holds A, B, C, giving the
                                // list C, A.
                                labelFriendBeans.clear();
                                for (FriendBean friendBean : DatasSupport.getInstance().getFriend(2)) {
                                    for (FriendBean friend : friendBeans) {
                                        if (TextUtils.equals(friendBean.id, friend.id)) {
                                            labelFriendBeans.add(friend);
                                            break;
                                        }
                                    }
                                }
                                labelFragment.filterFriend(labelFriendBeans);
                                // Mode 1 marks a label filter, while onTextChanged uses mode 0 for
                                // a text search.
                                contactsFragment.setFilterFriendBeans(1, labelFriendBeans);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }

        @Override
        public void failToLoad() {
            // A load failure closes the screen after the toast, since nothing can be selected.
            ToastUtils.showShort(mContext, "加载数据失败");
            finish();
        }
    }

    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        contactsFragment = new ChatRoomSelectByContactsFragment();
        labelFragment = new ChatRoomSelectByLabelFragment();
        // Both fragments share fl_select and the label one is hidden, which matches the initial
        // currentWhich of 0.
        transaction.add(R.id.fl_select, contactsFragment, "contacts");
        transaction.add(R.id.fl_select, labelFragment, "label");
        transaction.hide(labelFragment);
        transaction.commit();
    }



    /**
     * 确定显示哪一个fragment
     */
    private void needShowWhichFragment() {
        // The label fragment shows only when the search box is focused, empty and not in label
        // mode. Example: tapping the empty box shows labels, and typing "a" switches back to
        // contacts.
        if (TextUtils.isEmpty(currentText) && et_select_search.isFocused() && !isLabelMode) {
            changeFragment(1);
        } else {
            changeFragment(0);
        }
    }

    /**
     * 改变fragment
     */
    private void changeFragment(int which) {
        // Skipping an unchanged index avoids committing an empty transaction on every focus or
        // text event.
        if (currentWhich == which) return;
        currentWhich = which;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (which == 0) {
            transaction.hide(labelFragment);
            transaction.show(contactsFragment);
        } else {
            transaction.hide(contactsFragment);
            transaction.show(labelFragment);
        }
        transaction.commit();
    }

    /**
     * 清除edittext焦点
     */
    public void clearEditTextFocus() {
        et_select_search.clearFocus();
        // Clearing focus alone leaves the keyboard open, so it is hidden explicitly using the
        // field's window token.
        imm.hideSoftInputFromWindow(et_select_search.getWindowToken(), 0);
    }

    /**
     * 设置edittext可用
     */
    public void setEditTextEnable() {
        et_select_search.setEnabled(true);
    }

    /**
     * 记录原本已选中的好友
     */
    public void initCheckedFriends(FriendBean friendBean) {
        // Called for friends who are already in the room; they are kept apart so
        // getAllCheckedContacts can leave them out.
        selectNum--;
        originalChooseFriendBeans.add(friendBean);
    }

    /**
     * 改变好友选中状态，更新当前选择列表和确定按钮文字
     */
    public void changeFriendChoose(FriendBean friendBean, boolean isChoose) {
        friendBean.isChoose = isChoose;
        if (isChoose) {
            currentChooseFriendBeans.add(friendBean);
            selectNum++;
        } else {
            // remove(Object) drops only the first match, so the loop removes every duplicate entry
            // of the friend.
            while (currentChooseFriendBeans.contains(friendBean)) {
                currentChooseFriendBeans.remove(friendBean);
            }
            selectNum--;
        }
        // Example: selectNum 3 gives "确定(3)", while zero or a negative count shows the plain
        // label.
        if (selectNum <= 0) {
            bt_select_ok.setText("确定");
        } else {
            bt_select_ok.setText("确定(" + selectNum + ")");
        }
    }

    public ArrayList<String> getLabelList() {
        return labelList;
    }

    /**
     * 切换标签时，需要将通讯录中的数据变为标签中的数据
     */
    public ArrayList<FriendBean> getSourceFriendBeans() {
        // The contacts fragment reads from the label result while label mode is on, and from all
        // friends otherwise.
        return isLabelMode ? labelFriendBeans : friendBeans;
    }

    public ArrayList<FriendBean> getFilteredFriendBeans() {
        // The filter is recomputed on each call. With empty text the full friendBeans is returned
        // even in label mode.
        if (!TextUtils.isEmpty(currentText)) {
            matchFriend(currentText.toLowerCase());
            return filterFriendBeans;
        } else {
            return friendBeans;
        }
    }

    /**
     * 用全部通讯录好友刷新标签筛选列表
     */
    public void localLabelFilter() {
        // Resets the label result to every contact, for example when no tag is selected, and
        // pushes it to both fragments.
        labelFriendBeans.clear();
        labelFriendBeans.addAll(friendBeans);
        labelFragment.filterFriend(labelFriendBeans);
        contactsFragment.setFilterFriendBeans(1, labelFriendBeans);
    }

    public boolean isLabelMode() {
        return isLabelMode;
    }

    public void setLabelMode(boolean isLabelMode) {
        this.isLabelMode = isLabelMode;
    }

    public void cancelAllCheckedTag() {
        labelFragment.cancelAllCheckedTag();
    }

    public ArrayList<FriendBean> getFriendBeans() {
        return friendBeans;
    }

    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }

    public int getSelectNum() {
        return this.selectNum;
    }

    public int getMaxSelectNum() {
        return maxSelectNum;
    }

    //按昵称和备注匹配好友
    private void matchFriend(String findString) {
        // whichMatch is a bit set: 1 for a username hit, 2 for a remark hit, 3 for both. Example:
        // query "li", username "Lily" and remark "Li Ming" give 3. Both sides are lowercased, and
        // callers pass lowercase text.
        filterFriendBeans.clear();
        if (!TextUtils.isEmpty(findString)) {
            for (FriendBean friendBean : getSourceFriendBeans()) {
                friendBean.whichMatch = 0;
                if (!TextUtils.isEmpty(friendBean.username) && friendBean.username.toLowerCase().contains(findString)) {
                    friendBean.whichMatch = 1;
                }
                if (!TextUtils.isEmpty(friendBean.ad_relation_remark) && friendBean.ad_relation_remark.toLowerCase().contains(findString)) {
                    friendBean.whichMatch += 2;
                }
                if (friendBean.whichMatch > 0) {
                    filterFriendBeans.add(friendBean);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_select_clear:
                et_select_search.setText("");
                break;
            case R.id.bt_select_ok:
                getAllCheckedContacts();
                break;
            case R.id.iv_select_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 提交新选中的联系人，发送邀请入群指令
     */
    private void getAllCheckedContacts() {
        // With no loaded friends, the confirm click does nothing.
        if (friendBeans != null && friendBeans.size() > 0) {
            // Original members are removed so only new invitees are sent and counted against
            // maxSelectNum.
            currentChooseFriendBeans.removeAll(originalChooseFriendBeans);

            if (currentChooseFriendBeans.size() <= 0) {
                ToastUtils.showShort(mContext, "未选中联系人");
                return;
            }

            if (currentChooseFriendBeans.size() > maxSelectNum) {
                ToastUtils.showShort(mContext, "最多选择" + maxSelectNum +"人");
                return;
            }

            loading_layout.loadStart("正在提交");

            // Each recipient carries only the friend's ad_friend_wenober, serialized below as a
            // JSON list.
            ArrayList<RecipientBean> recipientBeans = new ArrayList<>();

            for (FriendBean friendBean : currentChooseFriendBeans) {
                RecipientBean recipientBean = new RecipientBean();
                recipientBean.originalWeChatId = friendBean.ad_friend_wenober;
                recipientBeans.add(recipientBean);
            }

            // Sends a groupChatInvited task with a fresh task id. Success closes the screen, and
            // failure shows "提交失败" and clears the overlay after 1000 ms.
            ObjectsUtils.generateTask(friendInfoBean.ad_original_nober,
                    friendInfoBean.fullId, TaskType.groupChatInvited,
                    ObjectsUtils.generateTaskId(),
                    null, 0, GsonUtils.gson.toJson(recipientBeans), null,
                    friendInfoBean.ad_friend_wenober, null,
                    new RongIMClient.SendMessageCallback() {

                        @Override
                        public void onError(Integer integer, RongIMClient.ErrorCode e) {
                            loading_layout.loadFailed("提交失败");
                            loading_layout.loadCompleted(1000);
                        }

                        @Override
                        public void onSuccess(Integer integer) {
                            ToastUtils.showShort(mContext, "发送指令成功");
                            finish();
                        }
                    });
        }
    }

    public ChatRoomInfoBean getChatRoomInfo() {
        return chatRoomInfoBean;
    }

    public ArrayList<FriendBean> getOriginalBeans() {
        return originalChooseFriendBeans;
    }

    private class MTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The previous text is kept to detect a real change and the switch from empty to
            // non-empty.
            String oldString = currentText;
            setCurrentText(charSequence.toString().trim());
            needShowWhichFragment();
            if (TextUtils.isEmpty(currentText)) {
                iv_select_clear.setVisibility(View.INVISIBLE);
                if (friendBeans != null) {
                    contactsFragment.setFriendBeans(getSourceFriendBeans());
                }
            } else {
                // Only currentText is cut, and exactly 20 characters also shows the toast.
                // Example: 25 typed characters filter on the first 20.
                if (currentText.length() >= 20) {
                    setCurrentText(currentText.substring(0, 20));
                    ToastUtils.showShort(mContext, "输入字符过多");
                }

                // Filtering is skipped when the trimmed text did not change. Example: adding a
                // trailing space to "ab" trims back to "ab".
                if (!Objects.equals(currentText, oldString) && friendBeans != null) {
                    matchFriend(currentText.toLowerCase());
                    contactsFragment.setFilterFriendBeans(0, filterFriendBeans);
                }
                // The clear button appears only on the switch from empty to non-empty, and hides
                // again when the text is emptied.
                if (TextUtils.isEmpty(oldString)) {
                    iv_select_clear.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    private void setCurrentText(String currentText) {
        this.currentText = currentText;
        // The null check guards text events that arrive before initFragment has created the
        // fragment.
        if (contactsFragment != null) {
            contactsFragment.setCurrentText(this.currentText);
        }
    }

    private class MOnFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Focus changes affect which fragment is shown, so the same rule as for text changes
            // is applied.
            needShowWhichFragment();
        }
    }

    /**
     * The loading overlay requires this listener, and none of its callbacks do anything on this
     * screen.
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
}
