/*
 * Lets the user pick friends and forward a chat message to them through a bound background task
 * service. onCreate reads the message from the launch intent, wires the search box, starts the
 * loading overlay, registers a friend-change listener on DatasSupport, adds a contacts fragment
 * and a label fragment to one container, and binds TaskService. Friend lists arrive asynchronously
 * through that listener: the full list ends the loading state and reaches the contacts fragment
 * sorted, and label results are mapped back onto the same bean objects. The search text, its focus
 * and label mode decide which fragment is visible. The send button cycles single-select,
 * multi-select and send states, and a send queues a SendMsgTaskEntity tagged with a per-send page
 * flag whose result callback closes the screen.
 */
package com.dordevo.wechatc.views.chat.forwardfriend;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.IntDef;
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
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.SendMsgTaskEntity;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.views.chat.forwardfriend.service.TaskService;
import com.dordevo.wechatc.widget.DialogManager;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;

public class ForwardFriendActivity extends BaseBaseActivity implements View.OnClickListener {

    private Context mContext;

    private ArrayList<FriendBean> friendBeans = new ArrayList<>();
    private ArrayList<FriendBean> filterFriendBeans = new ArrayList<>();
    private ArrayList<FriendBean> labelFriendBeans = new ArrayList<>();
    /**
     * Selection in the order chosen; changeFriendChoose keeps each bean's isChoose flag in step
     * with membership, and the send path hands this list to the task entity.
     */
    private List<FriendBean> currentChooseFriendBeans = new ArrayList<>();
    private ArrayList<String> labelList = new ArrayList<>();
    private int maxSelectNum = 9; //可选择最大干友数量

    private LoadingLayout loading_layout; // 加载布局
    private ImageView iv_select_clear; // 清除搜索文本按钮
    private TextView bt_select_ok; // 多选/发送按钮
    private EditText et_select_search; // 搜索框
    private MsgBean message; // 传入消息

    private ContactsFragment contactsFragment; // 显示全部联系人Fragment
    private LabelFragment labelFragment; // 显示标签列表Fragment
    private FragmentManager fragmentManager; // Fragment管理器
    private String currentText; // 当前搜索框输入内容
    private boolean isLabelMode; // 是否为标签模式
    /**
     * Starts at 0 because initFragment leaves the contacts fragment visible, which lets
     * changeFragment skip a transaction when nothing changes.
     */
    private int currentWhich = 0; // 当前显示Fragment 0为ContactsFragment 1为LabelFragment
    /**
     * Set only by setFriend(0); the load-status callback returns early until it is true, so an
     * overlay completion before the data arrives does not push an empty list.
     */
    private boolean friendLoaded; // 好友数据是否已到达

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    public MsgBean getMessage() {
        return message;
    }

    private InputMethodManager imm; // 输入法
    /**
     * Holds one of the three STATUS_ constants and decides what a bt_select_ok click does;
     * changeFriendChoose and clearSelectedContacts rewrite it together with the button label.
     */
    private int defualtStatus = 0; // 默认状态

    @StatusSendButton
    private static final int STATUS_SIMPLESELECTED = 0;
    private static final int STATUS_MULTISELECTED = 1;
    private static final int STATUS_SEND = 2;
    // 发送消息返回flag
    private String pageFlag;
    private ImageView iv_select_back;

    /**
     * Activity的所有启动方式集中至此，对启动的参数进行统一管理
     */
    public static void launch(Activity activity, MsgBean bean) {
        Intent intent = new Intent(activity, ForwardFriendActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_message", bean);
        intent.putExtras(bundle);
        // Started for a result with REQ_CODE_SEND_FRIEND, and the message travels as a Parcelable
        // under key_message, the key init reads back.
        activity.startActivityForResult(intent, Constant.REQ_CODE_SEND_FRIEND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init must run first because initConfig uses the views it looks up.
        init();
        initConfig();
        // The listener is registered before initFragment, and if DatasSupport calls back before
        // contactsFragment exists, setFriend returns without applying the data.
        DatasSupport.getInstance().setOnFriendChangeListener(new MOnFriendChangeListener());
        initFragment();
        // The connection is kept in a field so onDestroy can unbind it; taskService stays null
        // until onServiceConnected, and until then the send dialog's callback does nothing.
        bindService(new Intent(this, TaskService.class), taskServiceConnection = new TaskServiceConnection(), Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate: the friend listener is cleared, a pending pushTheFlagCall is
        // cancelled, the service is unbound and, when connected, the send listener is removed.
        handler.removeCallbacksAndMessages(null);
        DatasSupport.getInstance().setOnFriendChangeListener(null);
        if (null != pushTheFlagCall && !pushTheFlagCall.isCanceled())
            pushTheFlagCall.cancel();
        if (null != taskServiceConnection)
            unbindService(taskServiceConnection);
        if (null != sendMsgTaskListener && null != taskService) {
            taskService.removeListener(sendMsgTaskListener);
        }
        super.onDestroy();
    }

    /**
     * 初始化
     */
    private void init() {
        mContext = this;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // message stays null when the activity is started without extras.
                message = bundle.getParcelable("key_message");
            }
        }

        iv_select_clear = findViewById(R.id.iv_select_clear);
        bt_select_ok = findViewById(R.id.bt_select_ok);
        et_select_search = findViewById(R.id.et_select_search);
        iv_select_back = findViewById(R.id.iv_select_back);
        loading_layout = findViewById(R.id.loading_layout);
    }

    /**
     * 初始化点击监听和其他配置
     */
    private void initConfig() {
        et_select_search.setHint("选择联系人");
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        iv_select_back.setOnClickListener(this);
        iv_select_clear.setOnClickListener(this);
        bt_select_ok.setOnClickListener(this);
        et_select_search.setOnFocusChangeListener(new MOnFocusChangeListener());
        et_select_search.addTextChangedListener(new MTextWatcher());

        loading_layout.setLoadingBackgroundColor(Color.TRANSPARENT);
        loading_layout.setOnLoadStatusListener(new MOnLoadStatusListener());
        // The overlay stays up until setFriend(0) delivers the full friend list and calls
        // loadCompleted.
        loading_layout.loadStart();
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        // 初始化Fragment管理器，开启事务
        fragmentManager = getSupportFragmentManager();
        // Both fragments share the fl_select container and are toggled with hide/show rather than
        // replaced, so each keeps its state across switches.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 初始化Fragment
        contactsFragment = new ContactsFragment();
        labelFragment = new LabelFragment();
        // 添加所有Fragment到事务
        transaction.add(R.id.fl_select, contactsFragment, "contacts");
        transaction.add(R.id.fl_select, labelFragment, "label");
        // 默认只显示ContactsFragment
        transaction.hide(labelFragment);
        // 提交事务
        transaction.commit();
    }


    /**
     * 搜索框内容、焦点、点击标签按钮改变时的处理
     */
    private void needShowWhichFragment() {
        // 需要清空已经选择的条目
        clearSelectedContacts();

        // Every focus or text change also clears the current selection first. Example: the box is
        // focused and empty outside label mode, so the label list shows; typing "a" makes
        // currentText non-empty and the contacts list returns.
        if (TextUtils.isEmpty(currentText) && et_select_search.isFocused() && !isLabelMode) {
            // 搜索框文本为空、获得焦点、非标签搜索显示LabelFragment
            changeFragment(1);
        } else {
            changeFragment(0);
        }
    }

    /**
     * 根据搜索框输入及标签搜索，动态变换ContactsFragment和LabelFragment
     *
     * @param which 要显示的Fragment的序号，ContactsFragment为0，LabelFragment为1
     */
    private void changeFragment(int which) {
        // Also avoids committing a transaction when the requested fragment is already showing.
        if (currentWhich == which)
            return;
        currentWhich = which;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (which == 0) {
            transaction.hide(labelFragment);
            transaction.show(contactsFragment); // 如果搜索条件有效、点击搜索标签、输入框未获取焦点时显示
        } else {
            transaction.hide(contactsFragment);
            transaction.show(labelFragment); // 如果搜索条件无效、输入框获取到焦点时显示
        }
        transaction.commit();
    }

    /**
     * 清除搜索框焦点
     */
    public void clearEditTextFocus() {
        et_select_search.clearFocus();
        // 关闭系统自带的输入法
        imm.hideSoftInputFromWindow(et_select_search.getWindowToken(), 0);
    }

    /**
     * 启用搜索框
     */
    public void setEditTextEnable() {
        et_select_search.setEnabled(true);
    }

    /**
     * 改变当前条目选择状态
     */
    public void changeFriendChoose(FriendBean friendBean, boolean selected) {
        friendBean.isChoose = selected;
        if (selected) {
            // add appends without checking membership and remove drops the first equal entry, so
            // each call should reflect a real change of state.
            currentChooseFriendBeans.add(friendBean);
        } else {
            currentChooseFriendBeans.remove(friendBean);
        }
        // Example: deselecting the last friend leaves a count of 0, so the button reads 单选 with
        // status MULTISELECTED, staying in multi-select; with three chosen it reads 发送(3) and the
        // next click sends.
        if (getSelectedFriendsCount() <= 0) {
            bt_select_ok.setText("单选");
            defualtStatus = STATUS_MULTISELECTED;
        } else {
            bt_select_ok.setText("发送(" + getSelectedFriendsCount() + ")");
            defualtStatus = STATUS_SEND;
        }
    }

    /**
     * 获取选择的干友数量
     */
    public int getSelectedFriendsCount() {
        return currentChooseFriendBeans.size();
    }

    /**
     * 获取标签列表
     */
    public ArrayList<String> getLabelList() {
        return labelList;
    }

    /**
     * 获取当前模式下的干友列表，标签模式返回标签过滤后的列表
     */
    public ArrayList<FriendBean> getSourceFriendBeans() {
        return isLabelMode ? labelFriendBeans : friendBeans;
    }

    /**
     * 获取过滤不满足搜索内容Bean的List
     */
    public ArrayList<FriendBean> getFilteredFriendBeans() {
        // The filter is rebuilt on every call while text is present; with empty text this returns
        // the full list even in label mode, unlike getSourceFriendBeans.
        if (!TextUtils.isEmpty(currentText)) {
            matchFriend(currentText.toLowerCase());
            return filterFriendBeans;
        }
        return friendBeans;
    }

    /**
     * 根据数据库，过滤标签列表
     */
    public void localLabelFilter() {
        // labelFriendBeans is refilled with the full list and labelFragment.filterFriend narrows
        // it in place before the contacts fragment shows it under mode 1.
        labelFriendBeans.clear();
        labelFriendBeans.addAll(friendBeans);
        labelFragment.filterFriend(labelFriendBeans);
        contactsFragment.setFilterFriendBeans(1, labelFriendBeans); // 更新标签模式显示的内容
    }

    public boolean isLabelMode() {
        return isLabelMode;
    }

    public void setLabelMode(boolean labelMode) {
        this.isLabelMode = labelMode;
    }

    /**
     * 取消所有标签的tag
     */
    public void cancelAllCheckedTag() {
        labelFragment.cancelAllCheckedTag();
    }

    public ArrayList<FriendBean> getFriendBeans() {
        return friendBeans;
    }

    public int getMaxSelectNum() {
        return maxSelectNum;
    }

    /**
     * 过滤不符合搜索条件的干友
     */
    private void matchFriend(String currentText) {
        // Clearing first means an empty query leaves an empty result rather than the previous
        // matches.
        filterFriendBeans.clear();

        if (TextUtils.isEmpty(currentText)) return;

        for (FriendBean bean : getSourceFriendBeans()) {
            // whichMatch is reset on every source bean, so no mark from an earlier query survives.
            // It ends as 0 for no match, 1 for username only, 2 for remark only and 3 for both;
            // e.g. the query "li" against username "Lily" and remark "Li Lei" gives 1 + 2 = 3.
            // Matching ignores case because callers pass a lowercased query and each field is
            // lowercased here.
            bean.whichMatch = 0;
            if (!TextUtils.isEmpty(bean.username) && bean.username.toLowerCase().contains(currentText))
                bean.whichMatch = 1;
            if (!TextUtils.isEmpty(bean.ad_relation_remark) && bean.ad_relation_remark.toLowerCase().contains(currentText))
                bean.whichMatch += 2;
            if (bean.whichMatch > 0)
                filterFriendBeans.add(bean);
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_moments_select_contacts;
    }

    public TaskService getTaskService() {
        return taskService;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_clear://删除搜索
                // Setting empty text fires MTextWatcher, which hides this button and restores the
                // unfiltered list.
                et_select_search.setText("");
                break;
            case R.id.bt_select_ok://发送/多选按钮

                // The button label names the mode the next click switches to: in single-select it
                // reads 多选, after the click the status is MULTISELECTED and it reads 单选.
                switch (defualtStatus) {
                    case STATUS_SIMPLESELECTED://状态变成多选
                        defualtStatus = STATUS_MULTISELECTED;
                        bt_select_ok.setText("单选");
                        contactsFragment.setMultiSelected(true);
                        break;
                    case STATUS_MULTISELECTED://状态变成单选
                        defualtStatus = STATUS_SIMPLESELECTED;
                        bt_select_ok.setText("多选");
                        contactsFragment.setMultiSelected(false);
                        break;
                    case STATUS_SEND://发送选择的条目
                        if (contactsFragment == null) {
                            return;
                        }
                        LogUtils.et("ForwardFriendActivity",toString());
                        // The flag combines this activity's toString with the current
                        // milliseconds, so sendMsgTaskResult can tell the result of this screen's
                        // latest send from others reported by the shared service.
                        pageFlag = toString() + System.currentTimeMillis();

                        DialogManager.showSendFriendDialog(mContext, message, new DialogManager.OnSendClickListener() {
                            @Override
                            public void sendClick(String message) {
                                // The parameter message is the note typed in the dialog and
                                // shadows the field; getMessage() supplies the forwarded message.
                                if (taskService == null)
                                    return;

                                List<MsgBean> messages = new ArrayList<>();
                                // The forwarded message always goes first, and a typed note is
                                // appended as a second message stamped in seconds with
                                // ad_chatting_issend set to 1.
                                messages.add(getMessage());
                                if (!TextUtils.isEmpty(message)) {
                                    MsgBean bean = new MsgBean();
                                    bean.ad_chatting_sate = 0;
                                    bean.ad_chatting_content = message;
                                    bean.ad_chatting_time = System.currentTimeMillis() / 1000;
                                    bean.ad_chatting_issend = 1;
                                    messages.add(bean);
                                }
                                SendMsgTaskEntity sendMsgTaskEntity = new SendMsgTaskEntity(currentChooseFriendBeans, messages, pageFlag);
                                taskService.addTask(sendMsgTaskEntity);
                                // The overlay stays up until the send result arrives; a back press
                                // meanwhile only dismisses it.
                                loading_layout.loadStart("发送中...");
                            }
                        });

                        break;
                }
                break;

            case R.id.iv_select_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A press while the overlay is loading only completes the overlay and keeps the activity
        // open; otherwise the activity closes normally.
        clearSelectedContacts();
        if (loading_layout.isLoading()) {
            loading_layout.loadCompleted();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 清空所有选中项
     */
    public void clearSelectedContacts() {
        // Needed because the focus listener set in initConfig can call here through
        // needShowWhichFragment before initFragment creates the fragments.
        if (contactsFragment != null) {
            defualtStatus = STATUS_SIMPLESELECTED;
            bt_select_ok.setText("多选");
            if (currentChooseFriendBeans != null) {
                for (FriendBean friendBean : currentChooseFriendBeans) {
                    friendBean.isChoose = false;
                }
            }
            currentChooseFriendBeans.clear();
            contactsFragment.setMultiSelected(false);
        }
    }

    private void setCurrentText(String currentText) {
        // The fragment gets the same text, which onTextChanged may shorten afterwards.
        this.currentText = currentText;

        if (contactsFragment != null)
            contactsFragment.setCurrentText(this.currentText);
    }

    public LoadingLayout getLoadingLayout() {
        return loading_layout;
    }

    private class MOnLoadStatusListener implements LoadingLayout.OnLoadStatusListener {

        @Override
        public void loadAgain() {
        }

        @Override
        public void loadStart() {
        }

        @Override
        public void loadCompleted() {
            // 加载成功回调
            if (!friendLoaded)
                return;
            // The guard passes once setFriend(0) has stored the list and triggered this callback.
            // The listener is then detached, so later loadCompleted calls from a back press or a
            // send result do not pass the list again.
            HashMap<String, Integer> map = new HashMap<>();
            // DatasSupport.sortFriend receives friendBeans and the empty map, and both go to the
            // contacts fragment together.
            DatasSupport.getInstance().sortFriend(friendBeans, map);
            contactsFragment.getFriendSucceeded(friendBeans, map);
            loading_layout.setOnLoadStatusListener(null);
        }

        @Override
        public void loadFailed() {
        }


    }

    private class MOnFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            needShowWhichFragment();
        }
    }

    private class MTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The previous text is kept to spot real changes and the transition from empty to
            // non-empty.
            String oldText = currentText;
            setCurrentText(s.toString().trim());

            needShowWhichFragment();

            if (TextUtils.isEmpty(currentText)) {
                iv_select_clear.setVisibility(View.INVISIBLE);
                if (friendBeans != null)
                    contactsFragment.setFriendBeans(getSourceFriendBeans());
            } else {
                // Example: pasting 25 characters cuts currentText to its first 20 and shows a
                // toast; only the field is cut, and the EditText keeps what was typed.
                if (currentText.length() >= 20) {
                    setCurrentText(currentText.substring(0, 20));
                    ToastUtils.showShort(mContext, "输入字符过多");
                }
                // Skips refiltering when the trimmed text is unchanged, such as when only a
                // trailing space was added.
                if (!Objects.equals(currentText, oldText)) {
                    if (friendBeans != null) {
                        matchFriend(currentText.toLowerCase());
                        contactsFragment.setFilterFriendBeans(0, filterFriendBeans);
                    }
                }
                // The clear button is shown only on the step from empty to non-empty text.
                if (TextUtils.isEmpty(oldText)) {
                    iv_select_clear.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class MOnFriendChangeListener implements DatasSupport.OnFriendChangeListener {
        @Override
        public void setFriend(final int which) {
            if (contactsFragment == null)
                return;

            // Posted to the UI thread so list and view updates run there whichever thread
            // DatasSupport calls from.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    switch (which) {
                        case 0://所有好友
                            // Beans are appended to friendBeans and their selection flags reset so
                            // no earlier choice carries over.
                            for (FriendBean friendBean : DatasSupport.getInstance().getFriend(0)) {
                                friendBeans.add(friendBean);
                                friendBean.isChoose = false;
                            }
                            friendLoaded = true;
                            loading_layout.loadCompleted();
                            break;
                        case 2:
                            labelFriendBeans.clear();
                            // Each label result is replaced by the bean with the same id from
                            // friendBeans, so both lists share one object per friend and selection
                            // and match flags stay consistent; ids with no match are dropped.
                            for (FriendBean friendBean : DatasSupport.getInstance().getFriend(2)) {
                                for (FriendBean friendBean1 : friendBeans) {
                                    if (TextUtils.equals(friendBean.id, friendBean1.id)) {
                                        labelFriendBeans.add(friendBean1);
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
            // Any load failure ends the screen after the toast.
            ToastUtils.showShort(mContext, "加载数据失败");
            finish();
        }
    }

    @IntDef({STATUS_SIMPLESELECTED, STATUS_MULTISELECTED, STATUS_SEND})
    public @interface StatusSendButton {
    }

    /**
     * Cancelled in onDestroy if still running; it is assigned by code outside this class.
     */
    public Call pushTheFlagCall;
    private TaskService taskService;
    private TaskServiceConnection taskServiceConnection;

    class TaskServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs the binder to be TaskService's own TaskBinder, as returned to a
            // client in the same process.
            TaskService.TaskBinder binder = (TaskService.TaskBinder) service;
            taskService = binder.getService();
            // The listener is stored so onDestroy can remove it from the service.
            taskService.setOnSendMsgTaskListener(sendMsgTaskListener = new OnSendMsgTaskListener());
            if (contactsFragment != null) {
                // The fragment is told once the service is available, so it can use
                // getTaskService.
                contactsFragment.setOnSendMsgTaskListener();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }


    private OnSendMsgTaskListener sendMsgTaskListener;

    /**
     * 发送结果监听
     */
    class OnSendMsgTaskListener implements TaskService.OnSendMsgTaskListener {
        @Override
        public void sendMsgTaskResult(SendMsgTaskEntity entity) {
            // Only a result carrying this screen's flag completes the overlay, but every result
            // reaching this listener clears the selection and closes the activity.
            if (entity != null && TextUtils.equals(entity.pageFlag, pageFlag)) {
                loading_layout.loadCompleted();
            }
            clearSelectedContacts();
            finish();
        }
    }

}
