/*
 * Lets the user pick between 2 and 30 contacts of one account (passed in as the "friendInfoBean"
 * extra) and name a new group chat. Friends arrive through a DatasSupport listener, which keeps
 * this account's contacts and then starts a GET for device friends; finishing that load completes
 * the loading layout, whose one-shot listener sorts the list and hands it to the contacts
 * fragment. Typing filters by username and remark, and an empty focused search box shows the label
 * fragment instead. Confirming validates the count, asks for a group name and POSTs it with up to
 * three attempts, then returns the chosen members as JSON together with the name.
 */
package com.dordevo.wechatc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.DeviceFilterFriendBean;
import com.dordevo.wechatc.bean.DeviceFriendBean;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.FriendInfoBean;
import com.dordevo.wechatc.bean.MCallBack;
import com.dordevo.wechatc.bean.RecipientBean;
import com.dordevo.wechatc.common.Urls;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.fragment.CreateChatRoomByContactsFragment;
import com.dordevo.wechatc.fragment.CreateChatRoomByLabelFragment;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.NetUtils;
import com.dordevo.wechatc.utils.NetWorkRequestUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CreateChatRoomActivity extends BaseBaseActivity implements View.OnClickListener {

    /**
     * Full candidate list: this account's contacts from DatasSupport, followed by the device
     * friends added in loadData.
     */
    private ArrayList<FriendBean> friendBeans = new ArrayList<>();
    /**
     * Reused buffer of search matches; matchFriend clears and refills it on each call.
     */
    private ArrayList<FriendBean> filterFriendBeans = new ArrayList<>();
    /**
     * Label-filtered subset. It holds the same FriendBean instances as friendBeans, so choose
     * flags are shared between the two lists.
     */
    private ArrayList<FriendBean> labelFriendBeans = new ArrayList<>();
    /**
     * Chosen friends in the order they were picked. Its size, not selectNum, decides whether
     * submission is allowed.
     */
    private ArrayList<FriendBean> currentChooseFriendBeans = new ArrayList<>();
    //标签列表
    private ArrayList<String> labelList = new ArrayList<>();
    private TextView bt_select_ok;
    private ImageView iv_select_back;
    private ImageView iv_select_clear;
    private EditText et_select_search;
    private LoadingLayout loading_layout;

    //选中联系人数量
    private int selectNum;
    /**
     * Upper bound used by buildDialog; it is also exposed to the fragments through
     * getMaxSelectNum.
     */
    private int maxSelectNum = 30;

    private CreateChatRoomByContactsFragment contactsFragment;
    private CreateChatRoomByLabelFragment labelFragment;
    private FragmentManager fragmentManager;
    private InputMethodManager imm;
    private FriendInfoBean friendInfoBean;

    //是否是按标签展示
    private boolean isLabelMode;
    /**
     * Kept so onDestroy can cancel a submission that is still in flight.
     */
    public Call pushTheFlagCall;
    private Call deviceCall;
    /**
     * Each message retries the submission. Messages are only sent with a 1000 ms delay from the
     * network callbacks, so retries are spaced one second apart.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pushTheFlag();
        }
    };
    /**
     * Counts submission attempts and is only ever incremented. The limit therefore covers every
     * attempt in this activity, including those from earlier dialog confirmations.
     */
    private int reCallCount;
    /**
     * Group name entered in the dialog. pushTheFlag reads it for the URL, and the result intent
     * returns it.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initConfig();
        // Registered before initFragment, yet setFriend returns early while contactsFragment is
        // still null.
        DatasSupport.getInstance().setOnFriendChangeListener(new MOnFriendChangeListener());
        initFragment();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed retry, so pushTheFlag cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (pushTheFlagCall != null && !pushTheFlagCall.isCanceled()) {
            pushTheFlagCall.cancel();
        }
        if (deviceCall != null && !deviceCall.isCanceled()) {
            deviceCall.cancel();
        }
        // Clears the listener so DatasSupport stops calling back into a destroyed activity.
        DatasSupport.getInstance().setOnFriendChangeListener(null);
        super.onDestroy();
    }

    private void init() {
        friendInfoBean = getIntent().getParcelableExtra("friendInfoBean");
        iv_select_clear = findViewById(R.id.iv_select_clear);
        bt_select_ok = findViewById(R.id.bt_select_ok);
        et_select_search = findViewById(R.id.et_select_search);
        iv_select_back = findViewById(R.id.iv_select_back);
        loading_layout = findViewById(R.id.loading_layout);
    }

    private void initConfig() {
        et_select_search.setHint("选择联系人");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        iv_select_back.setOnClickListener(this);
        iv_select_clear.setOnClickListener(this);
        bt_select_ok.setOnClickListener(this);

        et_select_search.setOnFocusChangeListener(new MOnFocusChangeListener());
        et_select_search.addTextChangedListener(new MTextWatcher());

        loading_layout.setLoadingBackgroundColor(Color.TRANSPARENT);
        loading_layout.setOnLoadStatusListener(new MOnLoadStatusListener());
        // Shows loading until loadData calls loadCompleted, which fires
        // MOnLoadStatusListener.loadCompleted.
        loading_layout.loadStart();
    }

    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        contactsFragment = new CreateChatRoomByContactsFragment();
        labelFragment = new CreateChatRoomByLabelFragment();
        // Both fragments share the fl_select container and only their visibility is toggled. The
        // label fragment starts hidden, which matches currentWhich = 0.
        fragmentTransaction.add(R.id.fl_select, contactsFragment, "contacts");
        fragmentTransaction.add(R.id.fl_select, labelFragment, "label");
        fragmentTransaction.hide(labelFragment);
        fragmentTransaction.commit();
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_moments_select_contacts;
    }

    /**
     * 0 means the contacts fragment is visible and 1 means the label fragment is; changeFragment
     * keeps this in step with the transactions.
     */
    private int currentWhich = 0;

    /**
     * The label fragment appears only while the search box is focused and empty and label mode is
     * off. Any typed text, lost focus or label mode brings back the contacts list.
     */
    private void needShowWhichFragment() {
        if (TextUtils.isEmpty(currentText) && et_select_search.isFocused() && !isLabelMode) {
            changeFragment(1);
        } else {
            changeFragment(0);
        }
    }

    private void changeFragment(int which) {
        // Skips a transaction when the requested fragment is already shown, since focus and text
        // events call this repeatedly.
        if (currentWhich == which) {
            return;
        }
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

    public void clearEditTextFocus() {
        et_select_search.clearFocus();
        imm.hideSoftInputFromWindow(et_select_search.getWindowToken(), 0);
    }

    public void setEditTextEnable() {
        et_select_search.setEnabled(true);
    }

    /**
     * Sets the bean's flag and keeps the chosen list and counter in step. The while loop removes
     * every copy of the bean, while selectNum drops by one. For example, three picks label the
     * button "确定(3)".
     */
    public void changeFriendChoose(FriendBean friendBean, boolean choose) {
        friendBean.isChoose = choose;
        if (choose) {
            currentChooseFriendBeans.add(friendBean);
            selectNum++;
        } else {
            while (currentChooseFriendBeans.contains(friendBean)) {
                currentChooseFriendBeans.remove(friendBean);
            }
            selectNum--;
        }
        if (selectNum <= 0) {
            bt_select_ok.setText("确定");
        } else {
            bt_select_ok.setText("确定" + "(" + selectNum + ")");
        }
    }

    public ArrayList<String> getLabelList() {
        return labelList;
    }

    public ArrayList<FriendBean> getSourceFriendBeans() {
        // In label mode, searches run against the label subset rather than the whole list.
        return isLabelMode ? labelFriendBeans : friendBeans;
    }

    //返回经过过滤的数据
    public ArrayList<FriendBean> getFilteredFriendBeans() {
        // With no search text, this returns the full friendBeans list even in label mode.
        if (TextUtils.isEmpty(currentText)) {
            return friendBeans;
        }
        matchFriend(currentText.toLowerCase());
        return filterFriendBeans;
    }

    //通过Fragment的标签过滤
    public void localLabelFilter() {
        // Copies every friend into the label list and passes it to the label fragment's
        // filterFriend. The contacts fragment then shows the result under mode 1, while search
        // results use mode 0.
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

    public FriendInfoBean getFriendInfoBean() {
        return friendInfoBean;
    }

    /**
     * Lets fragments overwrite the counter directly; changeFriendChoose only adjusts it by one.
     */
    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }

    public int getSelectNum() {
        return selectNum;
    }

    public int getMaxSelectNum() {
        return maxSelectNum;
    }

    //正在输入的文字
    private String currentText;

    //NULL=0  USER_NAME_EXIST=1    NICK_NAME_EXIST=2   ALL_EXIST=3
    private void matchFriend(String currentText) {
        // Expects lower-case input; each name and remark is lower-cased before comparison.
        // whichMatch adds 1 for a username hit and 2 for a remark hit. Querying "li" against
        // username "Lily" and remark "Li Lei" gives 3, and a bean scoring 0 is left out.
        filterFriendBeans.clear();
        if (TextUtils.isEmpty(currentText)) {
            return;
        }
        ArrayList<FriendBean> friendBeans = getSourceFriendBeans();
        for (FriendBean friendBean : friendBeans) {
            friendBean.whichMatch = 0;
            if (!TextUtils.isEmpty(friendBean.username) && friendBean.username.toLowerCase().contains(currentText)) {
                friendBean.whichMatch = 1;
            }
            if (!TextUtils.isEmpty(friendBean.ad_relation_remark) && friendBean.ad_relation_remark.toLowerCase().contains(currentText)) {
                friendBean.whichMatch += 2;
            }
            if (friendBean.whichMatch > 0) {
                filterFriendBeans.add(friendBean);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_back:
                // Leaving through the back icon reports cancellation, and no result data is set.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.iv_select_clear:
                // Clearing the text fires MTextWatcher, which restores the unfiltered list and
                // hides this icon.
                et_select_search.setText("");
                break;
            case R.id.bt_select_ok:
                buildDialog();
                break;
        }
    }

    private void buildDialog() {
        // Checks the choices in order: nothing loaded, nothing picked, fewer than two, more than
        // maxSelectNum. Only a list of 2 to 30 reaches the name dialog.
        if (friendBeans == null || friendBeans.size() <= 0) {
            return;
        }
        if (currentChooseFriendBeans.size() <= 0) {
            ToastUtils.showShort(mContext, "未选中联系人");
            return;
        }
        if (currentChooseFriendBeans.size() < 2) {
            ToastUtils.showShort(mContext, "最少选择2人");
            return;
        }
        if (currentChooseFriendBeans.size() > maxSelectNum) {
            ToastUtils.showShort(mContext, "最多选择30人");
            return;
        }
        View view = View.inflate(this, R.layout.et_common, null);
        final EditText et_collection = view.findViewById(R.id.et);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view).setTitle("群聊名称")
                .setCancelable(false)
                .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String nickName = et_collection.getText().toString();
                // An empty name only shows a toast. The dialog still closes, so the user must
                // press OK again.
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtils.showShort(mContext, "未输入群聊名称");
                } else {
                    name = nickName;
                    loading_layout.loadStart("正在提交");
                    pushTheFlag();
                }
            }
        });
        builder.show();
    }

    private void pushTheFlag() {
        // The first call makes the count 1, so at most three requests go out. A fourth call shows
        // the failure state and clears it after 1000 ms without sending.
        reCallCount++;
        if (reCallCount > 3) {
            loading_layout.loadFailed("提交数据失败");
            loading_layout.loadCompleted(1000);
            return;
        }
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, "");
        // Sends the account id, type=1 and the access token from SPUtils. The group name is
        // URI-encoded so spaces and non-ASCII characters survive in the query string, and the body
        // is empty.
        String url = Urls.LOCAL_URL + "GetWeiChart/addqrcodelog?access_token=" + SPUtils.getString("access_token", "") + "&id=" + friendInfoBean.ad_wechat_id + "&type=1&QunName=" + Uri.encode(name);
        Request request = new Request.Builder().url(url).post(body).build();
        pushTheFlagCall = NetUtils.client.newCall(request);
        pushTheFlagCall.enqueue(new MCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // A call cancelled in onDestroy must not schedule another retry.
                if (call.isCanceled()) {
                    return;
                }
                handler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // Only an OK code whose body getFailedReason marks as succeeded ends the activity.
                // Any other response is closed and retried after one second through the handler.
                if (response.code() == NetUtils.CODE_OK) {
                    String s = response.body().string();
                    Utils.LogE(s);
                    if (NetUtils.getFailedReason(s, "获取数据失败").succeed) {
                        getAllCheckedContacts();
                        return;
                    }
                }
                response.close();
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        });
    }

    //处理结果
    private void getAllCheckedContacts() {
        // Builds the result from the chosen friends only, copying each ad_friend_wenober into a
        // RecipientBean. The list is serialised with Gson into the "members" extra.
        ArrayList<RecipientBean> recipientBeans = new ArrayList<>();
        for (FriendBean friendBean : currentChooseFriendBeans) {
            RecipientBean recipientBean = new RecipientBean();
            recipientBean.originalWeChatId = friendBean.ad_friend_wenober;
            recipientBeans.add(recipientBean);
        }
        Intent intent = new Intent();
        intent.putExtra("members", GsonUtils.gson.toJson(recipientBeans));
        intent.putExtra("name", name);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setCurrentText(String currentText) {
        // Pushes the query into the contacts fragment as well, once that fragment exists.
        this.currentText = currentText;
        if (contactsFragment != null) {
            contactsFragment.setCurrentText(this.currentText);
        }
    }

    //重新加载回调
    private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {

        @Override
        public void loadStart() {

        }

        //数据加载完成
        @Override
        public void loadCompleted() {
            // Runs on the first completion only, because the listener removes itself at the end.
            // Later loadCompleted calls, such as those made after a failed submission, do not sort
            // or resend the list.
            HashMap<String, Integer> positionMap = new HashMap<>();
            DatasSupport.getInstance().sortFriend(friendBeans, positionMap);
            contactsFragment.getFriendSucceeded(friendBeans, positionMap);
            loading_layout.setOnLoadStatusListener(null);
        }

        @Override
        public void loadFailed() {

        }

        @Override
        public void loadAgain() {

        }
    }

    private class MOnFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus changes only switch fragments; filtering happens in MTextWatcher.
            needShowWhichFragment();
        }
    }

    //输入内容与焦点变化本质上是一致的
    private class MTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The previous query is captured before the update so the code can tell whether
            // filtering and the clear-icon state must change.
            String lastText = currentText;
            setCurrentText(s.toString().trim());
            needShowWhichFragment();
            // An empty query restores the source list, which is the label subset in label mode and
            // the full list otherwise.
            if (TextUtils.isEmpty(currentText)) {
                iv_select_clear.setVisibility(View.INVISIBLE);
                if (friendBeans != null) {
                    contactsFragment.setFriendBeans(getSourceFriendBeans());
                }
            } else {
                // Only the stored query is cut to 20 characters; the box keeps the typed text. The
                // toast also appears at exactly 20.
                if (currentText.length() >= 20) {
                    setCurrentText(currentText.substring(0, 20));
                    ToastUtils.showShort(mContext, "输入字符过多");
                }
                // Skips refiltering when the trimmed query is unchanged, for example after typing
                // a trailing space.
                if (!Objects.equals(currentText, lastText) && friendBeans != null) {
                    matchFriend(currentText.toLowerCase());
                    contactsFragment.setFilterFriendBeans(0, filterFriendBeans);
                }
                // The clear icon only needs showing on the move from empty to non-empty text.
                if (TextUtils.isEmpty(lastText)) {
                    iv_select_clear.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private void loadData() {
        // Fetches device friends for this account; setCall keeps the Call so onDestroy can cancel
        // it.
        NetWorkRequestUtils.commonGET("GetWeiChart/MomentsWechats?wechat_id=" + friendInfoBean.ad_wechat_id, new NetWorkRequestUtils.RequestCallBack() {
            @Override
            public void setData(final String value) {
                Utils.LogE("deviceFriend", value);
                DeviceFilterFriendBean deviceFilterFriendBean;
                try {
                    deviceFilterFriendBean = GsonUtils.gson.fromJson(value, DeviceFilterFriendBean.class);
                } catch (Exception e) {
                    getDataFailure();
                    return;
                }
                // An unparsable reply, a reply not marked succeeded, or an exception while
                // converting it all finish the activity through getDataFailure.
                if (deviceFilterFriendBean.getSucceed()) {
                    try {
                        if (deviceFilterFriendBean.getValues() != null) {
                            ArrayList<DeviceFriendBean> array = new ArrayList<>(deviceFilterFriendBean.getValues());
                            //统一好友信息
                            for (int i = 0; i < array.size(); i++) {
                                DeviceFriendBean deviceFriendBean = array.get(i);
                                // Copies the device photo and name into the common avatar and
                                // username fields and marks each bean with a fixed status string,
                                // so the fragments can treat device friends like other friends.
                                deviceFriendBean.avatar = deviceFriendBean.ad_friend_photo;
                                deviceFriendBean.username = deviceFriendBean.ad_friend_name;
                                deviceFriendBean.status = "device.y3";
                            }
                            // Entries without an original account id are removed before conversion
                            // and never reach the list.
                            deleteNullFriend(array);
                            ArrayList<FriendBean> array2 = new ArrayList<>(array);
                            //无114权限时处理名称与备注中的手机号
                            if (!LoginSupport.INSTANCE.mineBean.status.contains("114")) {
                                for (FriendBean deviceFriendBean : array2) {
                                    deviceFriendBean.username = ObjectsUtils.matchPhoneNum(deviceFriendBean.username);
                                    deviceFriendBean.ad_relation_remark = ObjectsUtils.matchPhoneNum(deviceFriendBean.ad_relation_remark);
                                }
                            }
                            //全局数据加入friend集合
                            DatasSupport.getInstance().prepareFriendSpell(array2);
                            // Device friends are appended after the DatasSupport contacts.
                            // loadCompleted then triggers the sort in MOnLoadStatusListener.
                            friendBeans.addAll(array2);
                            loading_layout.loadCompleted();
                            return;
                        }
                        // A successful reply with no values still completes loading, using only
                        // the DatasSupport contacts.
                        loading_layout.loadCompleted();
                    } catch (Exception e) {
                        getDataFailure();
                    }
                } else {
                    getDataFailure();
                }
            }

            @Override
            public void failure(int failureWhere) {
                getDataFailure();
            }

            @Override
            public void setCall(Call call) {
                deviceCall = call;
            }
        });
    }

    private void getDataFailure() {
        ToastUtils.showShort(mContext, "获取数据失败");
        // Any load failure closes the screen instead of leaving an empty list.
        finish();
    }

    //删除无微信号好友
    private void deleteNullFriend(ArrayList<DeviceFriendBean> datas) {
        //需要执行删除操作的角标
        ArrayList<Integer> needDeleteList = new ArrayList<>();
        // Collects indexes first, then deletes, so the loop is not disturbed by a list that is
        // shrinking.
        for (int i = 0; i < datas.size(); i++) {
            DeviceFriendBean data = datas.get(i);
            if (TextUtils.isEmpty(data.ad_original_nober) || data.ad_original_nober.equals("null")) {
                needDeleteList.add(i);
            }
        }
        int countDelete = 0;
        for (Integer index : needDeleteList) {
            // index - countDelete unboxes to an int, so remove(int) deletes by position. Each
            // earlier removal shifts later items left by one. Deleting old indexes 1 and 3
            // therefore removes positions 1 and 2.
            datas.remove(index - countDelete);
            countDelete++;
        }
    }

    private class MOnFriendChangeListener implements DatasSupport.OnFriendChangeListener {

        /**
         * @param which 0=friend,2=label
         */
        @Override
        public void setFriend(final int which) {
            if (contactsFragment == null) {
                return;
            }
            // DatasSupport may call from any thread. The lists and fragments are only changed on
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (which) {
                        case 0:
                            ArrayList<FriendBean> friendArr = DatasSupport.getInstance().getFriend(0);
                            for (final FriendBean friendBean1 : friendArr) {
                                // Keeps contacts that belong to this account, are not group chats
                                // and are not the account itself. Each kept bean starts unchosen.
                                if (TextUtils.equals(friendBean1.ad_original_nober, friendInfoBean.ad_original_nober)
                                        && !ObjectsUtils.isChatRoom(friendBean1.ad_friend_wenober)
                                        && !TextUtils.equals(friendBean1.ad_friend_wenober, friendInfoBean.ad_original_nober)) {
                                    friendBeans.add(friendBean1);
                                    friendBean1.isChoose = false;
                                }
                            }
                            // The device-friend request starts only after the contacts have been
                            // added, which fixes the list order.
                            loadData();
                            break;
                        case 2:
                            labelFriendBeans.clear();
                            ArrayList<FriendBean> friends = DatasSupport.getInstance().getFriend(2);
                            for (final FriendBean friendBean1 : friends) {
                                // Reuses the matching bean from friendBeans rather than the
                                // DatasSupport copy, so choose flags match what the contacts list
                                // shows.
                                for (final FriendBean friendBean2 : friendBeans) {
                                    if (TextUtils.equals(friendBean1.id, friendBean2.id)) {
                                        labelFriendBeans.add(friendBean2);
                                        break;
                                    }
                                }
                            }
                            labelFragment.filterFriend(labelFriendBeans);
                            contactsFragment.setFilterFriendBeans(1, labelFriendBeans);
                            break;
                    }
                }
            });
        }

        @Override
        public void failToLoad() {
            ToastUtils.showShort(mContext, "加载数据失败");
            finish();
        }
    }
}
