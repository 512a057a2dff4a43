/*
 * Runs one chat screen for a friend or a group chat: it reads the target id, name and flags from
 * the launching Intent, builds the input area, and asks the shared DatasSupport singleton for the
 * friend's details, the chat history, labels, user info and custom attributes. Answers arrive
 * through listener objects registered in initConfig and onResume, often off the main thread, so UI
 * work is posted with runOnUiThread. Once friend details (and, for a group, its room details)
 * arrive, setArguments feeds them to ChatBaseAdapter, loads the saved draft and first page once,
 * and setName lays out the title. Outgoing text, audio, payment, verify and download tasks all go
 * through SendMsgSupport.sendMsgStep1, and the last-contacted-staff reply decides between opening
 * details, sending, or binding. On finish the draft and the last message summary are written back
 * through DatasSupport.
 */
package com.dordevo.wechatc.views.chat;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.DetailsActivity;
import com.dordevo.wechatc.activity.chat.BindSupport;
import com.dordevo.wechatc.activity.chat.KeyboardSupport;
import com.dordevo.wechatc.activity.chat.SendMsgSupport;
import com.dordevo.wechatc.activity.chat.TipsSupport;
import com.dordevo.wechatc.activity.main.LoginSupport;
import com.dordevo.wechatc.bean.ChatRoomInfoBean;
import com.dordevo.wechatc.bean.FriendBean;
import com.dordevo.wechatc.bean.FriendInfoBean;
import com.dordevo.wechatc.bean.LabelListBean;
import com.dordevo.wechatc.bean.MineBean;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.TaskExecStatusBean;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.common.base.BaseBaseActivity;
import com.dordevo.wechatc.database.ConfigDataBase;
import com.dordevo.wechatc.fragment.ChatEmojiFragment;
import com.dordevo.wechatc.fragment.ChatFunctionFragment;
import com.dordevo.wechatc.service.DatasSupport;
import com.dordevo.wechatc.utils.EmoticonUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.PopupWindowUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.SoftInputUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.image.qiniu.QiNiuUploadUtils;
import com.dordevo.wechatc.views.bind.BindActivity;
import com.dordevo.wechatc.views.chat.chatroom.ChatRoomDetailsActivity;
import com.dordevo.wechatc.views.common.message.SendMsgService;
import com.dordevo.wechatc.views.common.message.TaskType;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.model.CustomAttributeModel;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.model.UserInfoModel;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.dordevo.wechatc.widget.MHeaderListView;
import com.dordevo.wechatc.widget.audiorecord.AudioRecordButton;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseBaseActivity implements View.OnClickListener, ChatBaseAdapter.ActionListener
{
    /**
     * Cached once in onCreate and used for emoticon drawables, bitmaps and the load-failure
     * sentinel string.
     */
    public Resources resources;//资源文件
    public EditText et_chat;//编辑
    public String mineStaffCode;//我的员工code
    public String fullId;//好友id
    public String intentName;//好友名字
    private TextView tv_chat_name;//标题
    private TextView tv_chat_send;//发送按钮
    /**
     * Taken from the Intent; when true and the friend belongs to another person, checkPrivate
     * deletes the history entry and shows a dialog.
     */
    public boolean checkPrivate;//是否校验
    /**
     * Taken from the Intent; selects which permission code (61 or 59) is checked before a bind
     * dialog is shown in the case-2 staff callback.
     */
    public boolean otherGroup;//非本人组

    /**
     * Taken from the Intent under "key_friend_type"; 0 keeps the audio toggle visible and makes
     * getUserInfo use ad_friend_wenober instead of ad_friend_id.
     */
    public int friendType;//好友类型
    /**
     * Set true when the channel popup opens; read by the title click to tell a dismissing tap from
     * an opening tap.
     */
    private boolean isShowChannelPopup;
    /**
     * Uptime in milliseconds of the last popup dismissal, compared with the long-press timeout in
     * onClick.
     */
    private long channelPopupDismissTime;
    /**
     * Guards the draft restore and first page load in setArguments so they happen once per chat;
     * onNewIntent resets it to false.
     */
    private boolean argumentsLoaded;
    private View mChatsLayout;
    private ImageView mIvArrow;
    private HorizontalScrollView mHsChatName;

    /**
     * Derived in setFriendDetail from ad_friend_wenober; when true, setArguments waits for room
     * details and setName appends the member count.
     */
    private boolean isChatRoom;//是否为群聊
    /**
     * Epoch milliseconds of the last accepted gathering request; starts at 0 so the first request
     * always passes the 5000 ms check.
     */
    private long gatheringTime;//收款时间间隔
    /**
     * Null until setFriendDetail runs; many actions (finish bookkeeping, details, gathering,
     * refund) read it, and the details action guards against null.
     */
    public FriendInfoBean friendDetail;
    private ChatRoomInfoBean chatRoomInfo;
    public MineBean mineBean;
    public MHeaderListView lv_chat;//聊天列表
    /**
     * Written only by the inner checkPrivate; finish skips saving the draft and history summary
     * when it is 2.
     */
    public int privateStatus;// 2：别的私人 1：私人名下 0:非私人名下
    public LoadingLayout loadingLayout;//数据加载界面
    public ChatBaseAdapter chatBaseAdapter;//消息适配器

    private BindSupport bindSupport;
    public SendMsgSupport sendMsgSupport;

    /**
     * Recently used emoticons, most recent first; loaded from and saved to the "recent_emoticon"
     * preference as JSON, and shared with the emoji fragment.
     */
    private ArrayList<String> emoticonList;//表情列表
    private InputMethodManager imm;
    private FrameLayout frame_chat_more;//工具
    private LinearLayout lin_chat_label;//标签
    private View sv_chat_label;//标签
    /**
     * Labels attached to this friend, filled by the inner trimLabel; the label button does nothing
     * but toast while it is empty.
     */
    private ArrayList<LabelListBean.LabelBean> labelList = new ArrayList<>();//标签列表
    private AlertDialog refundDialog;//退款对话框
    /**
     * Set only when the refund dialog is confirmed, so merely opening and cancelling the dialog
     * does not start the 5000 ms cooldown.
     */
    private long refundTime;//退款时间

    private KeyboardSupport keyboardSupport;

    private ChatFunctionFragment chatFunctionFragment;
    private ChatEmojiFragment chatEmojiFragment;
    /**
     * Writable connection to config.db opened in onCreate and closed in onDestroy; holds the
     * "label" visibility rows and the "voice" rows.
     */
    private SQLiteDatabase db;
    private ImageView iv_chat_emoji, iv_chat_more;
    private ImageButton mAudioToggleView;
    private AudioRecordButton mAudioRecordView;
    /**
     * Null until the SendMsgService binding connects, since bindService delivers the binder
     * asynchronously.
     */
    public SendMsgService sendMsgService;
    private ServiceConnection sendMsgServiceConnection;
    private MUserInfoListener userInfoListener = new MUserInfoListener();
    private MSendStatusReceiver mSendStatusReceiver;
    private MFinishReceiver mFinishReceiver;
    private TipsSupport tipsSupport;
    private ImageView iv_chat_details;
    private UserInfoModel userInfoModel;
    private ArrayList<CustomAttributeModel> customAttributeModelList;
    /**
     * Title area width minus the arrow width, computed in setName's pre-draw callback once the
     * views have been measured.
     */
    private int mMaxHsChatNameWidth; // 最大宽度
    private int mIvArrowWidth; // 箭头宽度

    @Override
    public int contentLayoutResId()
    {
        // The layout must contain every view id that initView and initListener look up.
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Preferences, the login bean and the database are read before initParams and init because
        // the views, fragments and listeners built there use them; initParams must run before init
        // since initView checks friendType.
        super.onCreate(savedInstanceState);
        LogUtils.et("ChatActivity", "onCreate");

        resources = getResources();
        mineStaffCode = SPUtils.getString("mineStaffCode", "");
        // The fallback "[]" makes an unset preference parse into an empty list instead of null, so
        // the emoji fragment and inputEmoticon always get a list.
        emoticonList = GsonUtils.gson.fromJson(SPUtils.getString("recent_emoticon", "[]"), ArrayList.class);
        mineBean = LoginSupport.INSTANCE.mineBean;//获取登录后的个人登录信息
        db = new ConfigDataBase(this, "config.db").getWritableDatabase();//连接config.db数据库
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        bindSupport = new BindSupport(this);
        sendMsgSupport = new SendMsgSupport(this);
        initParams(getIntent());
        init();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Reuses the existing screen for a new chat: new parameters, a fresh adapter and a reset
        // load flag, then the same unread reset and detail request as initConfig; the listener is
        // re-registered with the new fullId in onResume.
        super.onNewIntent(intent);
        LogUtils.et("ChatActivity", "onNewIntent");

        initParams(intent);
        // A new adapter replaces the old one so messages of the previous chat are not kept; its
        // friend details stay null until setFriendDetail calls setData.
        chatBaseAdapter = new ChatBaseAdapter(this, friendDetail, lv_chat, loadingLayout);
        chatBaseAdapter.setActionListener(this);
        argumentsLoaded = false;
        DatasSupport.getInstance().updateUnreadNum(fullId);
        DatasSupport.getInstance().getFriendDetails(fullId, friendType, false);
        tv_chat_name.setText(intentName);
    }

    private void initParams(Intent intent)
    {
        // Missing extras give null strings, false flags and friend type 0.
        intentName = intent.getStringExtra("name");
        fullId = intent.getStringExtra("fullId");
        checkPrivate = intent.getBooleanExtra("checkPrivate", false);
        otherGroup = intent.getBooleanExtra("otherGroup", false);
        friendType = intent.getIntExtra("key_friend_type", 0);
    }

    @Override
    protected void onResume()
    {
        // The chat listener is re-registered on every resume with the current fullId, which is how
        // it follows a chat switched in by onNewIntent.
        super.onResume();
        LogUtils.et("ChatActivity", "onResume");
        //启动消息回调
        DatasSupport.getInstance().setOnChatChangeListener(new MOnChatChangeListener(), fullId);
    }

    @Override
    protected void onPause()
    {
        // Stops any playing video and any voice message so playback does not continue behind
        // another screen.
        super.onPause();
        LogUtils.et("ChatActivity", "onPause");
        JZVideoPlayer.releaseAllVideos();
        if (chatBaseAdapter != null && chatBaseAdapter.vc != null && chatBaseAdapter.vc.playingVoice)
        {
            chatBaseAdapter.vc.stop();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Recent emoticons are saved here because inputEmoticon only updates the in-memory list.
        LogUtils.et("ChatActivity", "onDestroy");
        SPUtils.putString("recent_emoticon", GsonUtils.gson.toJson(emoticonList));
        // Clearing listeners on the DatasSupport singleton drops its references to this Activity
        // before it goes away.
        DatasSupport.getInstance().setOnChatChangeListener(null, null);
        DatasSupport.getInstance().removeOnLastConnectStaffListener(mOnLastConnectStaffListener);
        DatasSupport.getInstance().removeUserInfoListener(userInfoListener);
        DatasSupport.getInstance().removeCustomAttributeListener();

        // Receivers are created lazily in initRegister, which only runs after details arrive, so
        // each may still be null here.
        if (mFinishReceiver != null)
        {
            unregisterReceiver(mFinishReceiver);
        }
        if (mSendStatusReceiver != null)
        {
            unregisterReceiver(mSendStatusReceiver);
        }
        // Both the adapter's voice player and its own database are released here alongside the
        // Activity's database.
        if (chatBaseAdapter.vc != null)
        {
            chatBaseAdapter.vc.onDestroy();
        }
        if (db != null && db.isOpen())
        {
            db.close();
        }
        if (chatBaseAdapter.configDb != null && chatBaseAdapter.configDb.isOpen())
        {
            chatBaseAdapter.configDb.close();
        }
        // The connection is set in initConfig right before bindService, so a non-null value means
        // a bind was requested.
        if (null != sendMsgServiceConnection)
        {
            unbindService(sendMsgServiceConnection);//解绑Service
        }
        System.gc();
        super.onDestroy();
    }

    private void init()
    {
        // Fragments are added first because initConfig hands them to KeyboardSupport; views come
        // before listeners, which attach to them.
        initFragment();
        initView();
        initListener();
        initConfig();
    }

    //控件实例化
    private void initView()
    {
        tipsSupport = new TipsSupport(this);
        tv_chat_name = findViewById(R.id.tv_chat_name);
        lv_chat = findViewById(R.id.lv_chat);
        mAudioToggleView = findViewById(R.id.audio_toggle_view);

        // Only friend type 0 offers voice messages; for other types the toggle is hidden and
        // recording cannot be entered.
        if (friendType != 0)
        {
            mAudioToggleView.setVisibility(View.GONE);
        }

        mAudioRecordView = findViewById(R.id.audio_record_view);
        et_chat = findViewById(R.id.et_chat);
        tv_chat_send = findViewById(R.id.tv_chat_send);
        iv_chat_emoji = findViewById(R.id.iv_chat_emoji);
        iv_chat_more = findViewById(R.id.iv_chat_more);
        frame_chat_more = findViewById(R.id.frame_chat_more);
        lin_chat_label = findViewById(R.id.lin_chat_label);
        iv_chat_details = findViewById(R.id.iv_chat_details);
        sv_chat_label = findViewById(R.id.sv_chat_label);
        loadingLayout = findViewById(R.id.loadingLayout);

        mChatsLayout = findViewById(R.id.chats_layout);
        mHsChatName = findViewById(R.id.hs_chat_name);
        mIvArrow = findViewById(R.id.iv_arrow);
    }

    private void initListener()
    {
        // The title text and its enclosing layout share one click case that opens the channel
        // popup; MCallback can later remove the layout's listener.
        tv_chat_name.setOnClickListener(this);
        mChatsLayout.setOnClickListener(this);
        iv_chat_emoji.setOnClickListener(this);
        iv_chat_more.setOnClickListener(this);
        tv_chat_send.setOnClickListener(this);
        iv_chat_details.setOnClickListener(this);
        findViewById(R.id.iv_chat_back).setOnClickListener(this);
        findViewById(R.id.iv_chat_label).setOnClickListener(this);
        et_chat.addTextChangedListener(new MTextWatcher());

        // Flips between text input and the hold-to-record button; entering record mode hides all
        // panels, leaving it refocuses the text field and opens the keyboard.
        mAudioToggleView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isRecordAudioState = !isRecordAudioState;
                mAudioToggleView.setSelected(isRecordAudioState);
                et_chat.setVisibility(isRecordAudioState ? View.GONE : View.VISIBLE);
                mAudioRecordView.setVisibility(isRecordAudioState ? View.VISIBLE : View.GONE);

                if (isRecordAudioState)
                {
                    keyboardSupport.hindAll();
                }
                else
                {
                    chatEditRequestFocus();
                    SoftInputUtils.openSoftInputImmediately(ChatActivity.this);
                }
            }
        });

        // The initial grant state is pushed to the button; if it asks later, the request uses code
        // 1, which onRequestPermissionsResult checks.
        mAudioRecordView.setHasAudioRecordPermission(
                ContextCompat.checkSelfPermission(mContext, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED);

        mAudioRecordView.setOnAudioRecordListener(new AudioRecordButton.OnAudioRecordListener()
        {
            @Override
            public void needAudioRecordPermission()
            {
                ActivityCompat.requestPermissions(ChatActivity.this, new String[]{"android.permission.RECORD_AUDIO"}, 1);
            }

            @Override
            public void audioRecordFinished(String fileExtra, String fileName, long recordTime)
            {
                // The recorded file is uploaded first; the message is sent only after the upload
                // returns a URL and cache key.
                QiNiuUploadUtils.getInstance().upload(fileExtra, false, fileName, QiNiuUploadUtils.TYPE_AUDIO, fileExtra, new QiNiuUploadUtils.QiNiuUploadListener()
                {
                    @Override
                    public void success(String fileUrl, String fileCacheKey)
                    {
                        // The duration is stored under the cache key in the voice table, and the
                        // same key becomes the message content, so the two can be linked later.
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("duration", recordTime);
                        contentValues.put("voicePath", fileCacheKey);
                        db.insert("voice", null, contentValues);
                        LogUtils.e("ChatActivity", "url:" + fileUrl);
                        MsgBean msgBean = new MsgBean();
                        msgBean.ad_chatting_time = System.currentTimeMillis() / 1000;
                        // State 4 is used for the audio message, and 1 in issend marks it as
                        // outgoing; time is in seconds, matching the other messages built here.
                        msgBean.ad_chatting_sate = 4;
                        msgBean.ad_chatting_issend = 1;
                        msgBean.ad_chatting_content = fileCacheKey;
                        sendMsgSupport.sendMsgStep1(TaskType.audio, false, msgBean, fileUrl, null, recordTime + "", null, null, null);
                    }

                    @Override
                    public void failure(String message)
                    {
                        // The upload callback may run off the main thread, so the toast is posted
                        // to the UI thread.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ToastUtils.showShort(mContext, "语音发送失败");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * True while the record button replaces the text field; chatEditRequestFocus resets it to
     * false.
     */
    private boolean isRecordAudioState;

    private void initFragment()
    {
        LogUtils.et("ChatActivity", "initFragment");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();//开启事务
        chatFunctionFragment = new ChatFunctionFragment();
        chatEmojiFragment = new ChatEmojiFragment(emoticonList);
        // Both panels share the frame_chat_more container and start hidden; KeyboardSupport
        // decides which one to show.
        ft.add(R.id.frame_chat_more, chatFunctionFragment);//添加到容器
        ft.add(R.id.frame_chat_more, chatEmojiFragment);//添加到容器
        ft.hide(chatFunctionFragment);
        ft.hide(chatEmojiFragment);
        ft.commit();//提交事务
    }

    //注册结束按钮与刷新数据广播
    private void initRegister()
    {
        //结束按钮广播
        if (mFinishReceiver == null)
        {
            // The null checks make repeated calls register each receiver only once, since
            // setArguments, which calls this, can run again when details are reloaded.
            mFinishReceiver = new MFinishReceiver();
            registerReceiver(mFinishReceiver, new IntentFilter("action.FINISH"));
        }
        //更新数据广播
        IntentFilter intentFilter = new IntentFilter();
        // Status updates from sent tasks arrive under this action and are applied to matching
        // messages by the adapter.
        intentFilter.addAction("action.REFRESH_MSG_STATUS");
        if (mSendStatusReceiver == null)
        {
            mSendStatusReceiver = new MSendStatusReceiver();
            registerReceiver(mSendStatusReceiver, intentFilter);
        }
    }

    private void initConfig()
    {
        // The loading overlay stays until setFriendDetail or setChatRoomDetail calls
        // loadCompleted, and is not dismissed when details are missing.
        loadingLayout.setLoadingBackgroundColor(Color.TRANSPARENT);
        loadingLayout.loadStart();
        // The Intent name is shown at once; setName replaces it with remark or friend name after
        // details load.
        tv_chat_name.setText(intentName);

        //初始化键盘支持功能（软键盘，表情盘，聊天内容盘）
        keyboardSupport = new KeyboardSupport(this, chatFunctionFragment, chatEmojiFragment, lv_chat,
                frame_chat_more, iv_chat_emoji, et_chat);

        //实例化消息适配器
        chatBaseAdapter = new ChatBaseAdapter(this, friendDetail, lv_chat, loadingLayout);
        // Created before details exist, so the adapter gets a null friend until setArguments
        // passes the real data.
        chatBaseAdapter.setActionListener(this);
        //启动发送消息Service
        Intent intent = new Intent(this, SendMsgService.class);
        sendMsgServiceConnection = new SendMsgServiceConnection();
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
        // SendMsgServiceConnection.
        bindService(intent, sendMsgServiceConnection, Context.BIND_AUTO_CREATE);

        //本地好友(群聊)的未读消息数清零
        DatasSupport.getInstance().updateUnreadNum(fullId);

        //监听消息相关数据
        DatasSupport.getInstance().setOnChatChangeListener(new MOnChatChangeListener(), fullId);
        //加载好友(群聊)的信息
        DatasSupport.getInstance().getFriendDetails(fullId, friendType, false);

        // Created once per Activity; onDestroy removes the same instance from DatasSupport.
        if (mOnLastConnectStaffListener == null) {
            mOnLastConnectStaffListener = new MOnLastConnectStaffListener();
            DatasSupport.getInstance().setOnLastConnectStaffListener(mOnLastConnectStaffListener);
        }
        
        //获取标签
        DatasSupport.getInstance().getLabelList();

        // User info and custom attributes are only cached into fields here, then passed to
        // DetailsActivity when the details screen opens.
        DatasSupport.getInstance().setUserInfoListener(userInfoListener);
        DatasSupport.getInstance().setCustomAttributeListener(new MCustomAttributeListener());
        DatasSupport.getInstance().getCustomAttribute();
    }

    /**
     * Runs after friend details, and for group chats also room details, are on hand; it may run
     * again on each later details reply, with only the adapter data and load-more listener being
     * refreshed.
     */
    private void setArguments()
    {
        //把好友(群聊)的详细信息设置到消息适配器中
        chatBaseAdapter.setData(friendDetail, chatRoomInfo, isChatRoom);
        //注册按钮与刷新广播
        initRegister();
        // The draft and the first page load once per chat; later details replies only update
        // the adapter.
        if (!argumentsLoaded)
        {
            // Example: a saved draft "hi" is shown with emoticon codes turned into images and the
            // cursor set at index 2, then page 0 of records is requested; the reply comes back
            // through setChattingRecords.
            argumentsLoaded = true;
            String str = DatasSupport.getInstance().getEditContent(fullId);
            et_chat.setText(EmoticonUtils.replaceEmoticon(resources, str));
            et_chat.setSelection(str.length());
            DatasSupport.getInstance().getChattingRecords(fullId, friendType, 0);
        }

        //滑动监听加载
        lv_chat.setOnLoadMoreListener(new MHeaderListView.OnLoadMoreListener()
        {
            // Scrolling to the top asks for more records with mode 2, and the answer again arrives
            // through setChattingRecords.
            @Override
            public void getMore()
            {
                LogUtils.et("MHeaderListView", "进入加载更多数据");
                DatasSupport.getInstance().getChattingRecords(fullId, friendType, 2);
            }
        });
    }

    //编辑框获取焦点（是否可编辑，是否可触发，是否可设置焦点）
    private void chatEditRequestFocus()
    {
        // Always leaves record mode, so selecting the emoji or function panel returns the bar to
        // text input.
        et_chat.setVisibility(View.VISIBLE);
        mAudioRecordView.setVisibility(View.GONE);
        mAudioToggleView.setSelected(isRecordAudioState = false);
        et_chat.setFocusable(true);
        et_chat.setFocusableInTouchMode(true);
        et_chat.requestFocus();
    }

    @Override
    public void onClick(View view)
    {
        // Only the ids registered in initListener reach this switch; other ids fall through with
        // no action.
        switch (view.getId())
        {
            case R.id.iv_chat_back:
                finish();
                break;
            case R.id.tv_chat_name:
            case R.id.chats_layout:
                // A tap on the name while the list shows first closes it as an outside touch;
                // that tap's click must not reopen it. A later tap opens it again.
                if (isShowChannelPopup)
                {
                    isShowChannelPopup = false;
                    // Example: the popup dismissed at uptime 10000 and the click lands at 10100;
                    // 100 ms is below the long-press timeout, so the click only closes the list.
                    if (SystemClock.uptimeMillis() - channelPopupDismissTime < ViewConfiguration.getLongPressTimeout())
                    {
                        return;
                    }
                }

                // The list holds the other channels of the same contact found by MCallback;
                // picking one starts this Activity again with that channel's id, name and type.
                PopupWindowUtils.showFriendChannelList(mContext, mChatsLayout, mRepeatFriendChannels,
                        new PopupWindowUtils.OnItemSelectListener<FriendBean>()
                        {
                            @Override
                            public void onItemSelect(FriendBean friendBean)
                            {
                                Intent intent = new Intent(mContext, ChatActivity.class);
                                // The remark is preferred as the title of the new chat, with the
                                // user name as fallback.
                                if (TextUtils.isEmpty(friendBean.ad_relation_remark))
                                {
                                    intent.putExtra("name", friendBean.username);
                                }
                                else
                                {
                                    intent.putExtra("name", friendBean.ad_relation_remark);
                                }
                                intent.putExtra("fullId", friendBean.id);
                                intent.putExtra("key_friend_type", friendBean.friendType);
                                startActivity(intent);
                            }

                            @Override
                            public void onPopupShow()
                            {
                                mIvArrow.setRotation(180);
                                isShowChannelPopup = true;
                            }

                            @Override
                            public void onPopupDismiss()
                            {
                                mIvArrow.setRotation(0);
                                channelPopupDismissTime = SystemClock.uptimeMillis();
                            }
                        });
                break;
            case R.id.iv_chat_details:
                jumpToDetailsActivity();
                break;
            case R.id.iv_chat_emoji:
                //表情按钮事件
                keyboardSupport.clickEmotion();
                chatEditRequestFocus();
                break;
            case R.id.iv_chat_label:
                // With no labels, the toggle is refused and no row is written.
                if (labelList.size() <= 0)
                {
                    ToastUtils.showShort(mContext, "暂无标签");
                    return;
                }
                // The row stores the state to switch away from: if the label strip is visible, 1
                // is stored and trimLabel then hides it; if hidden, 0 is stored and trimLabel
                // shows it. replace keeps one row per weChatId.
                ContentValues values = new ContentValues();
                values.put("weChatId", fullId);
                if (sv_chat_label.getVisibility() == View.VISIBLE)
                {
                    values.put("visible", 1);
                }
                else
                {
                    values.put("visible", 0);
                }
                db.replace("label", null, values);
                trimLabel();
                break;
            case R.id.iv_chat_more:
                //加号按钮事件
                keyboardSupport.clickFunction();
                chatEditRequestFocus();
                break;
            case R.id.tv_chat_send:
                //发送按钮事件
                String content = et_chat.getText().toString().trim();
                if (TextUtils.isEmpty(content))
                {
                    ToastUtils.showShort(mContext, "不能发送空白内容");
                    return;
                }
                MsgBean msgBean = new MsgBean();
                // Outgoing text uses state 0 and a time in seconds; the text itself is passed as
                // the content argument.
                msgBean.ad_chatting_issend = 1;
                msgBean.ad_chatting_sate = 0;
                msgBean.ad_chatting_content = content;
                msgBean.ad_chatting_time = System.currentTimeMillis() / 1000;
                sendMsgSupport.sendMsgStep1(TaskType.text, false, msgBean, content, null, null, null, null, null);
                break;
        }
    }

    //选择表情
    public void inputEmoticon(String emoticon)
    {
        // Removing before inserting at index 0 keeps each emoticon once, most recent first: with
        // ["a","b"], choosing "b" gives ["b","a"].
        emoticonList.remove(emoticon);
        emoticonList.add(0, emoticon);
        //表情盘点击显示表情
        SpannableStringBuilder spannable = new SpannableStringBuilder(emoticon);
        Drawable drawable = EmoticonUtils.getDrawable(resources, emoticon);
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        spannable.setSpan(span, 0, emoticon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        et_chat.getText().insert(et_chat.getSelectionStart(), spannable);
    }

    //删除聊天文字
    public void deleteText()
    {
        // Sends one backspace key press to the text field, so the emoji panel's delete removes
        // text the same way the keyboard does.
        et_chat.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
    }

    //back键收回键盘
    @Override
    public void onBackPressed()
    {
        // Each layer that consumes back stops the chain: fullscreen video, loading overlay,
        // adapter state, then open keyboard or panels; only then does the screen close.
        if (JZVideoPlayer.backPress())
        {
            return;
        }
        if (loadingLayout.back())
        {
            return;
        }
        if (chatBaseAdapter != null && chatBaseAdapter.back())
        {
            return;
        }
        if (keyboardSupport.back())
        {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish()
    {
        // Draft and summary are written only when details loaded and the chat is not another
        // person's private friend (status 2).
        if (friendDetail != null && privateStatus != 2)
        {
            saveEditContent();
            checkDetails();
        }
        // The keyboard is hidden before closing so it does not stay up over the previous screen.
        imm.hideSoftInputFromWindow(et_chat.getWindowToken(), 0);
        super.finish();
    }

    //保存文字输入内容
    private void saveEditContent()
    {
        // Stored per fullId; setArguments reads it back the next time this chat opens.
        DatasSupport.getInstance().setEditContent(fullId, et_chat.getText().toString());
    }

    private void checkDetails()
    {
        String lastMsg;
        int lastSendState;
        boolean isSend;
        long lastMsgTime;
        // The last item of the adapter list supplies the history summary; message times are
        // seconds, so they are multiplied by 1000 to get milliseconds.
        if (chatBaseAdapter.list.size() > 0)
        {
            MsgBean bean = chatBaseAdapter.list.get(chatBaseAdapter.list.size() - 1);
            isSend = bean.ad_chatting_issend != 0;
            lastMsgTime = bean.ad_chatting_time * 1000;
            lastSendState = bean.sendStatus;
            lastMsg = Utils.msgContentParse(bean);
        }
        else
        {
            // With no messages, a null text, state 2, not sent and time -1 are passed as the empty
            // summary.
            lastMsg = null;
            lastSendState = 2;
            isSend = false;
            lastMsgTime = -1;
        }

        String adFriendName = friendDetail.ad_friend_name;
        String adRelationRemark = friendDetail.ad_relation_remark;
        String adFriendPhoto = friendDetail.ad_friend_photo;
        // Also passes whether a message was sent or received here, so the history list can tell
        // the chat was active.
        DatasSupport.getInstance().updateHistoryList(fullId, lastMsg, lastSendState, isSend, sendMsgSupport.isChatted(), lastMsgTime, adFriendName, adRelationRemark, adFriendPhoto);
    }

    //绑定
    public void setReply()
    {
        //回复绑定按钮事件
        bindSupport.setReply();
    }
    /**
     * One reusable backspace press event shared by every deleteText call.
     */
    private final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);

    //标签显示与缩放
    private void trimLabel()
    {
        // -1 stands for "no row yet"; like 0 it is treated as visible, so labels show by default.
        int visible = -1;
        Cursor c = db.query("label", new String[]{"visible"}, "weChatId=?", new String[]{fullId}, null, null, null, null);
        if (c.getCount() > 0)
        {
            c.moveToNext();
            visible = c.getInt(0);
        }
        c.close();
        // This version reuses the existing label list; only the inner listener's trimLabel
        // rebuilds it from friend details.
        if (labelList.size() <= 0)
        {
            sv_chat_label.setVisibility(View.GONE);
        }
        else
        {
            if (visible != 1)
            {
                sv_chat_label.setVisibility(View.VISIBLE);
                // Scrolls to the last message so the strip appearing does not hide the newest
                // lines.
                lv_chat.setSelection(chatBaseAdapter.getCount());
                lin_chat_label.removeAllViews();
                for (int i = 0; i < labelList.size(); i++)
                {
                    View v = View.inflate(this, R.layout.activity_chat_gv_item, null);
                    ((TextView) v).setText(labelList.get(i).ad_label_info_name);
                    lin_chat_label.addView(v);
                    // Every chip after the first gets a 20 px start margin to space them out.
                    if (i != 0)
                    {
                        ViewGroup.LayoutParams params = v.getLayoutParams();
                        ((LinearLayout.LayoutParams) params).setMarginStart(20);
                        v.setLayoutParams(params);
                    }
                }
            }
            else
            {
                sv_chat_label.setVisibility(View.GONE);
            }
        }
    }

    //收款按钮事件
    public void gathering()
    {
        long nowTime = System.currentTimeMillis();
        // Example: a request at 1000000 ms sets gatheringTime; another at 1003000 ms fails since
        // 1000000 + 5000 > 1003000, and one at 1006000 ms passes.
        if (gatheringTime + 5000 > nowTime)
        {
            ToastUtils.showShort(mContext, "操作过于频繁");
            return;
        }
        gatheringTime = nowTime;
        MsgBean msgBean = new MsgBean();
        msgBean.ad_chatting_content = "发送任务<收款>";
        msgBean.ad_chatting_issend = 1;
        msgBean.ad_chatting_sate = 0;
        msgBean.ad_chatting_time = System.currentTimeMillis() / 1000;
        // The friend's ad_friend_wenober is passed in the argument slot after the content, unlike
        // text messages which pass their text.
        sendMsgSupport.sendMsgStep1(TaskType.gathering, false, msgBean, null, friendDetail.ad_friend_wenober, null, null, null, null);
    }

    //退款按钮事件
    public void refund()
    {
        final long nowTime = System.currentTimeMillis();
        // The cooldown here only counts from the last confirmed refund, so the dialog can be
        // reopened freely until then.
        if (refundTime + 5000 > nowTime)
        {
            ToastUtils.showShort(mContext, "操作过于频繁");
        }
        else
        {
            // The dialog is built once and reused; its buttons capture fields, not values, so
            // later confirms use the current friend details.
            if (refundDialog == null)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("退款");
                builder.setMessage("退款操作后不可逆,是否发送退款任务(转账才支持此功能)?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        refundTime = System.currentTimeMillis();
                        MsgBean msgBean = new MsgBean();
                        msgBean.ad_chatting_content = "发送任务<退款>";
                        msgBean.ad_chatting_issend = 1;
                        msgBean.ad_chatting_sate = 0;
                        msgBean.ad_chatting_time = System.currentTimeMillis() / 1000;
                        sendMsgSupport.sendMsgStep1(TaskType.refund, false, msgBean, null, friendDetail.ad_friend_wenober, null, null, null, null);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        refundDialog.dismiss();
                    }
                });
                refundDialog = builder.show();
            }
            else
            {
                refundDialog.show();
            }
        }
    }

    //跳转查看好友信息页面(先获取最后联系的员工)
    @Override
    public void jumpToDetailsActivity()
    {
        // Only requests the last connected staff with type 0; the details screen is opened from
        // setLastConnectedStaff when the answer arrives.
        if (friendDetail == null)
        {
            ToastUtils.showShort(mContext, "详细资料为空");
            return;
        }
        DatasSupport.getInstance().getLastConnectedStaff(friendDetail.ad_friend_wenober, friendDetail.ad_wechat_id, 0);
    }

    /**
     * Held in a field so onDestroy can remove the exact listener that initConfig registered.
     */
    private MOnLastConnectStaffListener mOnLastConnectStaffListener;

    //最后联系员工回调事件
    private class MOnLastConnectStaffListener implements DatasSupport.OnLastConnectStaffListener
    {

        @Override
        public void setLastConnectedStaff(String wechatId, String bindStaff, int type)
        {
            LogUtils.et("ChatActivity", "setLastConnectedStaff->callBack");
            // A failed lookup is reported by passing the loadFailed string as the id, which ends
            // any send in progress.
            if (TextUtils.equals(resources.getString(R.string.loadFailed), wechatId))
            {
                ToastUtils.showShort(mContext, "网络连接失败");
                sendMsgSupport.sendCompleted();
            }
            else
            {
                // The type is the one passed to getLastConnectedStaff: 0 from the details button,
                // while 1 and 2 come from requests made outside this file.
                switch (type)
                {
                    case 0:
                        Intent intent;
                        // Group chats open the room details with the room info; private chats open
                        // DetailsActivity with the cached user info, friend type and custom
                        // attributes.
                        if (ObjectsUtils.isChatRoom(friendDetail.ad_friend_wenober))
                        {
                            intent = new Intent(ChatActivity.this, ChatRoomDetailsActivity.class);
                            intent.putExtra("chatRoomInfoBean", chatRoomInfo);
                        }
                        else
                        {
                            intent = new Intent(ChatActivity.this, DetailsActivity.class);
                            intent.putExtra("userInfo", userInfoModel);
                            intent.putExtra("key_friend_type", friendType);
                            intent.putExtra("customAttribute", customAttributeModelList);
                        }
                        // Edit rights are granted when the current staff code matches either the
                        // returned id or the bound staff code.
                        if (TextUtils.equals(mineStaffCode, wechatId) || TextUtils.equals(mineStaffCode, bindStaff))
                        {
                            intent.putExtra("changePermission", true);
                        }
                        else
                        {
                            intent.putExtra("changePermission", false);
                        }
                        intent.putExtra("labelList", labelList);
                        intent.putExtra("friendDetails", friendDetail);
                        // Both activities are started with this request code, and onActivityResult
                        // passes every result on to the function fragment.
                        startActivityForResult(intent, Constant.REQ_CODE_CHOOSE_CHAT_DISSOLVE_GROUP_ROOM);
                        break;
                    case 1:
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Posted to the main thread because step 2 can show bind dialogs.
                                sendMsgSupport.sendMsgStep2(wechatId, bindStaff, bindSupport);
                            }
                        });
                        break;
                    case 2:
                        //是否绑定
                        if (TextUtils.isEmpty(bindStaff) || mineStaffCode.equals(bindStaff))
                        {
                            Intent intent1 = new Intent(ChatActivity.this, BindActivity.class);
                            //微信号id，好友id,好友code，wxid，员工code
                            intent1.putExtra("fullId", fullId);
                            intent1.putExtra("friendId", friendDetail.ad_friend_id);
                            intent1.putExtra("friendCode", bindStaff);
                            intent1.putExtra("adWeChatId", friendDetail.ad_wechat_id);
                            intent1.putExtra("staffCode", mineStaffCode);
                            intent1.putExtra("key_friend_type", friendType);
                            startActivityForResult(intent1, 0);
                        }
                        else
                        {
                            if (otherGroup)
                            {//是否操作别人的绑定关系
                                // The status must contain "61" to act on a friend bound by another
                                // group; the same-group case below needs "59".
                                if (mineBean.status.contains("61"))
                                {//是否能操作别人绑定的wechatID
                                    // The callback may arrive off the main thread, so the dialog
                                    // is built on the UI thread.
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            bindSupport.otherGroupDialog(bindStaff, 2);
                                        }
                                    });
                                }
                                else
                                {//无权限禁止操作
                                    ToastUtils.showShort(mContext, "没有操作权限");
                                }
                            }
                            else
                            {
                                if (mineBean.status.contains("59"))
                                {//是否能操作绑定的wechatID解绑
                                    // Same UI-thread handling as the other-group branch.
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            bindSupport.isBindDialog(bindStaff);
                                        }
                                    });
                                }
                                else
                                {//无权限禁止操作
                                    ToastUtils.showShort(mContext, "没有操作权限");
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    //回调自定义属性信息
    public class MCustomAttributeListener implements DatasSupport.OnGetCustomAttributeListener
    {

        @Override
        public void getCustomAttributeResult(boolean success, List<CustomAttributeModel> result)
        {
            // The list is cast to ArrayList so it can be put in an Intent as a Serializable extra;
            // the success flag is not checked.
            customAttributeModelList = (ArrayList<CustomAttributeModel>) result;
        }
    }

    //聊天数据回调
    private class MOnChatChangeListener implements DatasSupport.OnChatChangeListener
    {
        /**
         * True until trimLabel first runs; after that, setLabel and setFriendDetail no longer
         * rebuild the labels.
         */
        private boolean labeled = true;

        @Override
        public void setFriendDetail(final String wechatId, final FriendInfoBean bean, final String desc)
        {
            LogUtils.et("ChatActivity", "setFriendDetail");
            // DatasSupport can answer for another chat, so replies for a different id are ignored.
            if (!TextUtils.equals(wechatId, fullId))
            {
                return;
            }
            friendDetail = bean;

            // User info and duplicate-friend channels are only requested when details exist;
            // MCallback fills the channel list used by the title popup.
            if (friendDetail != null)
            {
                //获取用户信息
                DatasSupport.getInstance().getUserInfo(friendType == 0 ? friendDetail.ad_friend_wenober :
                        friendDetail.ad_friend_id, friendType, false);

                // 获取重复好友
                ChatSupport.INSTANCE.getRepeatFriend(friendDetail.ad_friend_wenober, friendType, new ChatActivity.MCallback());
            }

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Missing details or a deleted relationship (state 1) remove the history entry
                    // and show a dialog, leaving the loading overlay in place.
                    if (ChatActivity.this.friendDetail == null)
                    {
                        DatasSupport.getInstance().deleteHistory(wechatId);
                        bindSupport.notHaveDataDialog(desc);
                    }
                    else
                    {
                        if (ChatActivity.this.friendDetail.ad_relation_state == 1)
                        {
                            DatasSupport.getInstance().deleteHistory(wechatId);
                            bindSupport.friendIsDeletedDialog(ChatActivity.this.friendDetail.ad_friend_wenober);
                        }
                        else
                        {
                            // Group chats ask for room details and finish in setChatRoomDetail;
                            // private chats finish at once.
                            isChatRoom = ObjectsUtils.isChatRoom(friendDetail.ad_friend_wenober);
                            if (isChatRoom)
                            {
                                DatasSupport.getInstance().loadChatRoomDetails(bean.ad_friend_wenober, true,
                                        bean.ad_wechat_id);
                            }
                            else
                            {
                                setArguments();
                                setName();
                                loadingLayout.loadCompleted();
                            }
                            // Runs for both kinds, after the chat-room or direct branch, so the
                            // private status and details icon are set even before room details
                            // arrive.
                            checkPrivate();
                            ArrayList<LabelListBean.LabelBean> list = DatasSupport.getInstance().getLabel();
                            // Labels are built here only if the label list was already loaded and
                            // this friend has label ids; otherwise setLabel builds them when the
                            // list arrives.
                            if (!TextUtils.isEmpty(ChatActivity.this.friendDetail.ad_expand2) && list != null && list.size() > 0 && labeled)
                            {
                                trimLabel(list);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void setChatRoomDetail(String wechatId, final ChatRoomInfoBean bean)
        {
            // Matched against the friend's ad_friend_wenober, which is the id loadChatRoomDetails
            // was called with, not fullId.
            if (friendDetail == null || !TextUtils.equals(friendDetail.ad_friend_wenober, wechatId))
            {
                return;
            }
            chatRoomInfo = bean;
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A null room shows an error dialog and the loading overlay stays.
                    if (chatRoomInfo == null)
                    {
                        bindSupport.friendDetailsIsNullDialog();
                    }
                    else
                    {
                        setArguments();
                        setName();
                        loadingLayout.loadCompleted();
                    }
                }
            });
        }

        private void trimLabel(ArrayList<LabelListBean.LabelBean> labelList)
        {
            // Cleared first, even when the database is closed, so later calls skip the rebuild.
            labeled = false;
            if (db == null || !db.isOpen())
            {
                return;
            }
            int visible = -1;
            Cursor c = db.query("label", new String[]{"visible"}, "weChatId=?", new String[]{fullId}, null, null, null, null);
            if (c.getCount() > 0)
            {
                c.moveToNext();
                visible = c.getInt(0);
            }
            c.close();
            // ad_expand2 holds a JSON array of label ids; each id is matched against the full
            // label list and the match is put at index 0, so ["3","7"] yields [label 7, label 3],
            // in reverse order.
            ArrayList<String> s = GsonUtils.gson.fromJson(friendDetail.ad_expand2, ArrayList.class);
            ChatActivity.this.labelList.clear();
            for (String ss : s)
            {
                for (LabelListBean.LabelBean labelBean : labelList)
                {
                    int i = -1;
                    try
                    {
                        // An id that is not a number becomes -1, which only matches a label whose
                        // id is -1.
                        i = Integer.parseInt(ss);
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                    if (labelBean.ad_label_info_id == i)
                    {
                        ChatActivity.this.labelList.add(0, labelBean);
                        break;
                    }
                }
            }
            lin_chat_label.removeAllViews();
            for (int i = 0; i < ChatActivity.this.labelList.size(); i++)
            {
                View v = View.inflate(ChatActivity.this, R.layout.activity_chat_gv_item, null);
                ((TextView) v).setText(ChatActivity.this.labelList.get(i).ad_label_info_name);
                lin_chat_label.addView(v);
                if (i != 0)
                {
                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    ((LinearLayout.LayoutParams) params).setMarginStart(20);
                    v.setLayoutParams(params);
                }
            }

            // The strip shows only when there are labels and the stored state is not 1; it hides
            // otherwise.
            if (visible != 1 && ChatActivity.this.labelList.size() > 0)
            {
                sv_chat_label.setVisibility(View.VISIBLE);
            }
            else
            {
                sv_chat_label.setVisibility(View.GONE);
            }
        }

        @Override
        public void setChattingRecords(final String wechatId, final ArrayList<MsgBean> list, final int response)
        {
            // A reply for another chat ends the list's loading with loadFailed(1) and is not
            // applied.
            if (!fullId.equals(wechatId))
            {
                lv_chat.loadFailed(1);
                return;
            }
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Codes map to: 0 failure toast; 1 stop loading with no data; 2 and 3 two
                    // loadFailed states; 4, 5 and 6 pass the list to the adapter in modes 0, 1 and
                    // 2, with 5 also stopping loading and telling the function fragment that the
                    // refresh succeeded.
                    switch (response)
                    {
                        case 0:
                            ToastUtils.showShort(mContext, "加载聊天记录失败");
                            break;
                        case 1:
                            lv_chat.setLoading(false);
                            chatFunctionFragment.refreshCompleted(false);
                            break;
                        case 2:
                            lv_chat.loadFailed(0);
                            break;
                        case 3:
                            lv_chat.loadFailed(1);
                            break;
                        case 4:
                            chatBaseAdapter.loadCompleted(list, 0);
                            break;
                        case 5:
                            lv_chat.setLoading(false);
                            chatBaseAdapter.loadCompleted(list, 1);
                            chatFunctionFragment.refreshCompleted(true);
                            break;
                        case 6:
                            chatBaseAdapter.loadCompleted(list, 2);
                            break;
                    }
                }
            });
        }

        @Override
        public void setChattingRecord(final String wechatId, final ArrayList<MsgBean> list)
        {
            if (!fullId.equals(wechatId))
            {
                return;
            }
            // Marks the chat as active so checkDetails reports it when the history summary is
            // written.
            sendMsgSupport.setChatted(true);
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    chatBaseAdapter.newMsg(list);
                }
            });
        }

        @Override
        public void setLabel(final ArrayList<LabelListBean.LabelBean> labelList)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Skipped without details, with no or empty label ids ("[]"), with no labels,
                    // or once labels have been built.
                    if (friendDetail == null || TextUtils.isEmpty(friendDetail.ad_expand2) ||
                            TextUtils.equals(friendDetail.ad_expand2, "[]") || labelList == null
                            || labelList.size() <= 0 || !labeled)
                    {
                        return;
                    }
                    trimLabel(labelList);
                }
            });
        }

        private void checkPrivate()
        {
            //私人名下不可以操作
            if (!TextUtils.equals(friendDetail.ad_expand, mineBean.id) && !TextUtils.isEmpty(friendDetail.ad_expand))
            {
                privateStatus = 2;
                // Only when the Intent asked for the check is another person's friend removed from
                // history and reported in a dialog.
                if (checkPrivate)
                {
                    DatasSupport.getInstance().deleteHistory(fullId);
                    bindSupport.belongAnotherDialog(friendDetail.ad_friend_wenober);
                }
            }
            else if (TextUtils.isEmpty(friendDetail.ad_expand))
            {
                privateStatus = 0;
                iv_chat_details.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.details_temp));

                // The tip shows with status 0 until the "tempTip" preference is true.
                boolean show = !SPUtils.getBoolean("tempTip", false);
                tipsSupport.show(show);
            }
            else if (TextUtils.equals(friendDetail.ad_expand, mineBean.id))
            {
                privateStatus = 1;
                iv_chat_details.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.details));
                tipsSupport.show(false);
            }
        }
    }

    //编辑框事件监听
    private class MTextWatcher implements TextWatcher
    {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            //显示或隐藏发送按钮
            if (charSequence.length() > 0 && tv_chat_send.getVisibility() == View.GONE)
            {
                //切换按钮且带动画效果
                Animation outAlpha = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.table_alpha_invisible);
                Animation inAlpha = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.table_alpha_visible);
                tv_chat_send.setVisibility(View.VISIBLE);
                tv_chat_send.startAnimation(inAlpha);
                iv_chat_more.startAnimation(outAlpha);
                // The faded-out view is hidden only when its animation ends; the incoming view is
                // made visible at once so the fade-in can be seen.
                outAlpha.setAnimationListener(new MAnimationListener(0));
            }
            else if (charSequence.length() <= 0 && tv_chat_send.getVisibility() == View.VISIBLE)
            {
                //切换按钮且带动画效果
                Animation outAlpha = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.table_alpha_invisible);
                Animation inAlpha = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.table_alpha_visible);
                iv_chat_more.setVisibility(View.VISIBLE);
                iv_chat_more.startAnimation(inAlpha);
                tv_chat_send.startAnimation(outAlpha);
                outAlpha.setAnimationListener(new MAnimationListener(1));
            }
        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    }

    //动画监听器
    private class MAnimationListener implements Animation.AnimationListener
    {

        /**
         * 0 hides the plus button after the send button appears, any other value hides the send
         * button after the plus button returns.
         */
        private final int type;//1：加号 0：发送

        MAnimationListener(int type)
        {
            this.type = type;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            if (type == 0)
            {
                iv_chat_more.setVisibility(View.GONE);
            }
            else
            {
                tv_chat_send.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }
    }

    //更新消息状态广播
    private class MSendStatusReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the action registered in initRegister is handled; the parcel carries a task's
            // execution status for the adapter to apply to its message.
            switch (intent.getAction())
            {
                case "action.REFRESH_MSG_STATUS":
                    //刷新聊天记录中相应消息的状态
                    chatBaseAdapter.refreshMsgStatus((TaskExecStatusBean) intent.getParcelableExtra("TaskExecStatusBean"));
                    break;
            }
        }
    }

    //结束当前页面
    private class MFinishReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The same broadcast either reloads friend details (refresh flag true) or closes the
            // screen.
            if (intent.getBooleanExtra("refreshFriendDetails", false))
            {
                DatasSupport.getInstance().getFriendDetails(fullId, friendType, true);
            }
            else
            {
                finish();
            }
        }
    }

    //发送消息
    public void sendMsg()
    {
        // Friend details are reloaded before step 3 of sending starts.
        DatasSupport.getInstance().getFriendDetails(fullId, friendType, true);
        sendMsgSupport.sendMsgStep3();
    }

    //发送好友验证
    @Override
    public void sendVerify()
    {
        // The text typed in the dialog becomes the verify request content; the friend's
        // ad_friend_wenober is passed as the last argument.
        View view = View.inflate(this, R.layout.et_common, null);
        final EditText et_verify = view.findViewById(R.id.et);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view).setTitle("验证申请").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                MsgBean msgBean = new MsgBean();
                msgBean.ad_chatting_content = "发送任务<验证申请>";
                msgBean.ad_chatting_issend = 1;
                msgBean.ad_chatting_sate = 0;
                msgBean.ad_chatting_time = System.currentTimeMillis() / 1000;
                sendMsgSupport.sendMsgStep1(TaskType.verifyApply, false, msgBean, et_verify.getText().toString(), null, null, null, null, friendDetail.ad_friend_wenober);
            }
        });
        builder.create().show();
    }

    //获取视频
    @Override
    public void getVideo(String content)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The video address is captured for the confirm handler and sent as the download task's
        // content.
        final String url = content;
        builder.setTitle("该视频还未下载").setMessage("发起下载视频的任务?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                MsgBean msgBean = new MsgBean();
                msgBean.ad_chatting_content = "发送任务<下载视频>";
                msgBean.ad_chatting_issend = 1;
                msgBean.ad_chatting_sate = 0;
                msgBean.ad_chatting_time = System.currentTimeMillis() / 1000;
                sendMsgSupport.sendMsgStep1(TaskType.uploadVideo, false, msgBean, url, null, null, null, null, friendDetail.ad_friend_wenober);
            }
        });
        builder.show();
    }

    //发送完成
    public void sendCompleted()
    {
        // Ends the send currently in progress in SendMsgSupport; MOnLastConnectStaffListener does
        // the same on lookup failure.
        sendMsgSupport.sendCompleted();
    }

    //带入文本内容
    public void editKnowledgeText(String text)
    {
        // The cursor goes to the end of the inserted text, then the keyboard is toggled so it can
        // be edited.
        et_chat.setText(EmoticonUtils.replaceEmoticon(resources, text));
        et_chat.setSelection(text.length());
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public void checkPrivateAndConnection(TaskType taskType, String content, MsgBean msgBean, String title, String desc)
    {
        // Passes the title and description into the sendMsgStep1 argument slots that the audio
        // message uses for its duration.
        sendMsgSupport.sendMsgStep1(taskType, false, msgBean, content, title, desc, null, null, null);
    }

    //通讯录名字设置与标题宽度调整
    private void setName()
    {
        // Name priority is remark, then friend name, then the Intent name; a nickname and, for
        // groups, the member count are appended. Example: remark "Team", nick "Bo", 5 members
        // gives "Team (Bo)(5)".
        String displayName = intentName;
        if (!TextUtils.isEmpty(friendDetail.ad_relation_remark))
        {
            displayName = friendDetail.ad_relation_remark;
        }
        else if (!TextUtils.isEmpty(friendDetail.ad_friend_name))
        {
            displayName = friendDetail.ad_friend_name;
        }
        if (!TextUtils.isEmpty(friendDetail.ad_wechat_nick))
        {
            displayName += String.format(" (%s)", friendDetail.ad_wechat_nick);
        }

        if (isChatRoom)
        {
            // chatRoomInfo is set before this runs for groups, since setChatRoomDetail checks it
            // for null before calling setName.
            displayName += String.format("(%d)", chatRoomInfo.getMemberBeanArrayList().size());
        }
        tv_chat_name.setText(displayName);

        // Widths are known only after layout, so they are read just before the next draw; the
        // listener removes itself so it runs once.
        mIvArrow.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                mChatsLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                mIvArrowWidth = mIvArrow.getWidth();
                mMaxHsChatNameWidth = mChatsLayout.getWidth() - mIvArrowWidth;

                // The title's scroll view is capped at the space left beside the arrow, and a
                // shorter title gets a view exactly its own width so the arrow sits right after
                // it.
                if (tv_chat_name.getWidth() >= mMaxHsChatNameWidth)
                {
                    ViewGroup.LayoutParams params = mHsChatName.getLayoutParams();
                    params.width = mMaxHsChatNameWidth;
                    mHsChatName.setLayoutParams(params);
                }
                else
                {
                    ViewGroup.LayoutParams params = mHsChatName.getLayoutParams();
                    params.width = tv_chat_name.getWidth();
                    mHsChatName.setLayoutParams(params);
                }

                // Returning true lets this draw go ahead.
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on so the function fragment can handle the screens it started, such
        // as choosing media.
        if (chatFunctionFragment != null)
        {
            chatFunctionFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the audio permission request made by the record button.
        if (requestCode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0)
        {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                // 用户勾选了不再询问时，提示用户手动打开权限
                if (!shouldShowRequestPermissionRationale(permissions[0]))
                {
                    new AlertDialog.Builder(mContext)
                            .setTitle("发送语音需要语音录制权限")
                            .setMessage("请在设置-更多应用-示例应用-权限管理-打开app录音权限")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            }).show();
                }
            }
            else
            {
                // The record button is told so the next press records without asking again.
                mAudioRecordView.setHasAudioRecordPermission(true);
                ToastUtils.showShort(mContext, "权限获取成功");
            }
        }
    }

    public class MCallback implements ChatSupport.Callback
    {
        @Override
        public void onSuccess(List<FriendBean> list)
        {
            // The current chat is dropped from the list, so only other channels of the same
            // contact remain for the popup.
            mRepeatFriendChannels.clear();
            if (list == null)
            {
                list = new ArrayList<>();
            }
            mRepeatFriendChannels.addAll(list);
            int removeIndex = -1;
            for (int i = 0; i < mRepeatFriendChannels.size(); i++)
            {
                if (TextUtils.equals(mRepeatFriendChannels.get(i).id, fullId))
                {
                    removeIndex = i;
                    break;
                }
            }
            if (removeIndex != -1)
            {
                mRepeatFriendChannels.remove(removeIndex);
            }

            // Example: three results including this chat leave two, so the arrow shows and the
            // title opens the popup; two results including this chat leave one, so the arrow is
            // hidden.
            if (mRepeatFriendChannels.isEmpty() || mRepeatFriendChannels.size() == 1)
            {
                mIvArrow.setVisibility(View.GONE);
                mChatsLayout.setOnClickListener(null);
            }
            else
            {
                mIvArrow.setVisibility(View.VISIBLE);
                mChatsLayout.setOnClickListener(ChatActivity.this);
            }
        }

        @Override
        public void onFailure(String msg)
        {
            // On failure the popup is turned off the same way as when there are no other channels.
            mIvArrow.setVisibility(View.GONE);
            mChatsLayout.setOnClickListener(null);
        }
    }

    public class MUserInfoListener implements DatasSupport.OnGetUserInfoListener
    {
        @Override
        public void getUserInfoResult(boolean success, UserInfoModel userInfoModel)
        {
            // Cached for the details screen; the success flag is not checked, so a failed call
            // stores whatever model came back.
            ChatActivity.this.userInfoModel = userInfoModel;
        }
    }

    //消息发送与接收服务
    private class SendMsgServiceConnection implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            SendMsgService.SendMsgBinder binder = (SendMsgService.SendMsgBinder) iBinder;
            // From here on the Activity can use the service directly.
            sendMsgService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {

        }
    }

    /**
     * Other channels of the same contact, filled by MCallback and shown by the title popup; starts
     * empty.
     */
    private List<FriendBean> mRepeatFriendChannels = new ArrayList<>();
}
