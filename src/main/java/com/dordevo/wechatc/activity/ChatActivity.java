/*
 * Runs one conversation screen, keyed by the fullId extra, on top of a bound DataService. Binding
 * starts in init; onServiceConnected registers an OnChatChangeListener and asks the service for
 * labels and friend details. The listener's callbacks then load the draft and first history page
 * through setArguments, apply the ownership check, set the title and build the label strip, and
 * feed history pages and new messages into ChatBaseAdapter. Sending goes through SendMsgSupport,
 * and binding dialogs go through BindSupport. A global layout listener measures the soft keyboard
 * so the emoji and function panel under the input can take its height, and finish hands the draft
 * and a last-message summary back to the service.
 */
package com.dordevo.wechatc.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.activity.chat.BindSupport;
import com.dordevo.wechatc.activity.chat.SendMsgSupport;
import com.dordevo.wechatc.adapter.ChatBaseAdapter;
import com.dordevo.wechatc.bean.FriendDetailInfoBean;
import com.dordevo.wechatc.bean.LabelListBean;
import com.dordevo.wechatc.bean.MineBean;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.bean.TaskExecStatusBean;
import com.dordevo.wechatc.database.ConfigDataBase;
import com.dordevo.wechatc.fragment.ChatEmojiFragment;
import com.dordevo.wechatc.fragment.ChatFunctionFragment;
import com.dordevo.wechatc.service.DataService;
import com.dordevo.wechatc.utils.BitmapManager;
import com.dordevo.wechatc.utils.EmoticonUtils;
import com.dordevo.wechatc.utils.ObjectsUtils;
import com.dordevo.wechatc.utils.Utils;
import com.dordevo.wechatc.widget.LoadingLayout;
import com.dordevo.wechatc.widget.MHeaderListView;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Also acts as the click listener for the header and input-bar buttons; onClick dispatches on the
 * view id.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener {
    public EditText et_chat;
    public MHeaderListView lv_chat;
    /**
     * Round avatar built from the "icon" extra in onCreate and rebuilt in onNewIntent.
     */
    public Bitmap bitmap;
    /**
     * Read from the intent with a default of true; when set and the friend belongs to someone
     * else, checkPrivate deletes the local history and shows the belongs-to-another dialog.
     */
    public boolean checkPrivate;
    public FriendDetailInfoBean friendDetail;
    public Gson gson;
    /**
     * Set by checkPrivate: 0 when the friend's ad_expand is empty, 1 when it equals mine.id, 2
     * when it names someone else; finish skips saving the draft and summary at 2.
     */
    public int privateStatus;
    /**
     * fullId is the chat key passed to every service call; setFriendDetail compares its part
     * before the first "—" with the friend's ad_friend_id.
     */
    public String intentName, fullId, mineStaffCode;
    public Resources resources;
    public ChatBaseAdapter chatBaseAdapter;
    /**
     * In setLastConnectedStaff case 2 this picks the other-group dialog (needs "61" in
     * mine.status) over the bind dialog (needs "59").
     */
    public boolean otherGroup;
    public SharedPreferences sp;
    /**
     * Stays null until onServiceConnected runs, which is why onNewIntent, onResume and
     * setArguments test it first.
     */
    public DataService mBinderService;
    public LoadingLayout loadingLayout;
    /**
     * Fetched from the service each time friend details arrive; checkPrivate compares its id and
     * setLastConnectedStaff reads its status codes.
     */
    public MineBean mine;
    private SQLiteDatabase db;
    private ChatEmojiFragment chatEmojiFragment;
    private BindSupport bindSupport;
    private ChatFunctionFragment chatFunctionFragment;
    /**
     * Labels of the current friend, filled by the listener's trimLabel from the ids in ad_expand2;
     * the label button, the outer trimLabel and the DetailsActivity extras all read it.
     */
    private ArrayList<LabelListBean.LabelBean> labelList = new ArrayList<>();
    /**
     * Recently used emoticons, newest first, loaded from the "recent_emoticon" JSON in onCreate,
     * handed to ChatEmojiFragment in addFragment and written back in onDestroy.
     */
    private ArrayList<String> emoticonList;
    /**
     * chattingRecordsIsLoading keeps history requests from overlapping: it is set before each
     * getChattingRecords call and cleared in setChattingRecords. manualHideImm marks a keyboard
     * hide started by setFunctionVisible, so the layout listener keeps the panel open instead of
     * collapsing it.
     */
    private boolean chattingRecordsIsLoading, manualHideImm;
    /**
     * True while frame_chat_more is showing the emoji or function panel rather than standing in
     * for the keyboard.
     */
    private boolean functionVisible;
    /**
     * One-shot guard for the draft and first history load in setArguments.
     */
    private boolean argumentsLoaded;
    private ImageView iv_chat_emoji, iv_chat_more, iv_chat_details;
    private InputMethodManager imm;
    /**
     * v_cover swallows touches until friend details check out. setFunctionVisible compares v_4's
     * bottom edge with totalHeight to judge whether the keyboard is open.
     */
    private View v_cover, v_4, sv_chat_label;
    /**
     * Taken from the first global layout pass and kept after that, with -1 meaning not measured
     * yet; bottomHeight is the inset under the visible frame on that first pass, and later passes
     * measure the keyboard against it.
     */
    private int totalHeight = -1, topHeight = -1, bottomHeight = -1;
    private FrameLayout frame_chat_more;
    private LinearLayout lin_chat_label, lin_chat_tip;
    /**
     * Last keyboard height in pixels, persisted as "keyboardHeight" so the panel can match it
     * before the keyboard has been shown in this session.
     */
    private int keyboardHeight;
    private MServiceConnection mServiceConnection;
    private TextView tv_chat_name;
    private CheckBox cb_chat;
    private TextView tv_chat_tip, tv_chat_send;
    private FragmentManager fm;
    private MSendStatusReceiver mSendStatusReceiver;
    private MFinishReceiver mFinishReceiver;
    private String editContent;
    /**
     * Reused by deleteText to feed a backspace press to et_chat.
     */
    final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    /**
     * Time in ms of the last gathering request that was let through; starting at 0 lets the first
     * one pass.
     */
    private long gatheringTime;
    private SendMsgSupport sendMsgSupport;
    /**
     * Keyboard state as last seen by the layout listener, used to react only to changes.
     */
    private boolean keyboardVisible = false;
    /**
     * One Toast reused by showToast, so a new message replaces the shown text instead of queueing
     * another toast.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStateBar(this);
        setContentView(R.layout.activity_chat);
        resources = getResources();
        sp = getSharedPreferences(resources.getString(R.string.sharedPreferences), Context.MODE_PRIVATE);
        // Compared with staff identifiers in setLastConnectedStaff to grant changePermission and
        // to allow binding directly.
        mineStaffCode = sp.getString("mineStaffCode", "");
        // The saved value is emoticonList serialized as a JSON string array, so the raw ArrayList
        // Gson builds holds Strings.
        emoticonList = Utils.gson.fromJson(sp.getString("recent_emoticon", "[]"), ArrayList.class);
        Intent intent = getIntent();
        intentName = intent.getStringExtra("name");
        fullId = intent.getStringExtra("fullId");
        checkPrivate = intent.getBooleanExtra("checkPrivate", true);
        otherGroup = intent.getBooleanExtra("otherGroup", false);
        bitmap = BitmapManager.getRoundBitmap(resources, intent.getStringExtra("icon"));
        // init shows intentName in the title, so the extras must be read before it runs.
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without a bound service the new extras are dropped and the screen stays on the previous
        // chat.
        if (mBinderService == null)
            return;
        intentName = intent.getStringExtra("name");
        fullId = intent.getStringExtra("fullId");
        checkPrivate = intent.getBooleanExtra("checkPrivate", true);
        otherGroup = intent.getBooleanExtra("otherGroup", false);
        mBinderService.updateUnreadNum(fullId);
        bitmap = BitmapManager.getRoundBitmap(resources, intent.getStringExtra("icon"));
        // A new chat starts with a fresh adapter, and clearing argumentsLoaded lets the next
        // setArguments load this chat's draft.
        chatBaseAdapter = new ChatBaseAdapter(this, lv_chat);
        argumentsLoaded = false;
        // chattingRecordsIsLoading is set for the new chat's request;
        // setChattingRecords clears it when the reply arrives.
        chattingRecordsIsLoading = true;
        mBinderService.getChattingRecords(fullId, 0);
        // The friend-detail reply goes to setFriendDetail, which calls setArguments and refreshes
        // the title, ownership state and labels for the new chat.
        mBinderService.getFriendDetails(fullId, false);
        tv_chat_name.setText(intentName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers a fresh listener for the current fullId, as onServiceConnected does on first
        // bind; onDestroy clears it by passing nulls.
        if (mBinderService != null)
            mBinderService.setOnChatChangeListener(new MOnChatChangeListener(), fullId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops video and any voice clip playing in the list so playback does not carry on while
        // the screen is in the background.
        JZVideoPlayer.releaseAllVideos();
        if (chatBaseAdapter != null && chatBaseAdapter.vc != null && chatBaseAdapter.vc.playingVoice)
            chatBaseAdapter.vc.stop();
    }

    @Override
    protected void onDestroy() {
        // Saves the recent-emoticon order kept by inputEmoticon so the next chat screen starts
        // with it.
        sp.edit().putString("recent_emoticon", Utils.gson.toJson(emoticonList)).apply();
        if (mServiceConnection != null) {
            // The connection is dropped from the shared list before unbinding, mirroring the add
            // in init.
            ObjectsUtils.serviceConnections.remove(mServiceConnection);
            unbindService(mServiceConnection);
        }
        if (mBinderService != null)
            mBinderService.setOnChatChangeListener(null, null);
        if (mFinishReceiver != null)
            unregisterReceiver(mFinishReceiver);
        if (mSendStatusReceiver != null)
            unregisterReceiver(mSendStatusReceiver);
        if (chatBaseAdapter.vc != null)
            chatBaseAdapter.vc.onDestroy();
        if (db != null && db.isOpen())
            db.close();
        if (chatBaseAdapter.configDb != null && chatBaseAdapter.configDb.isOpen())
            chatBaseAdapter.configDb.close();
        System.gc();
        super.onDestroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        gson = new Gson();
        // config.db holds the "label" table of weChatId and visible flag that the label button
        // writes and both trimLabel methods read.
        db = new ConfigDataBase(this, "config.db").getWritableDatabase();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        bindSupport = new BindSupport(this);
        sendMsgSupport = new SendMsgSupport(this);
        tv_chat_name = findViewById(R.id.tv_chat_name);
        lv_chat = findViewById(R.id.lv_chat);
        tv_chat_tip = findViewById(R.id.tv_chat_tip);
        cb_chat = findViewById(R.id.cb_chat);
        lin_chat_tip = findViewById(R.id.lin_chat_tip);
        v_4 = findViewById(R.id.v_4);
        et_chat = findViewById(R.id.et_chat);
        tv_chat_send = findViewById(R.id.tv_chat_send);
        iv_chat_emoji = findViewById(R.id.iv_chat_emoji);
        iv_chat_more = findViewById(R.id.iv_chat_more);
        frame_chat_more = findViewById(R.id.frame_chat_more);
        lin_chat_label = findViewById(R.id.lin_chat_label);
        iv_chat_details = findViewById(R.id.iv_chat_details);
        v_cover = findViewById(R.id.v_cover);
        sv_chat_label = findViewById(R.id.sv_chat_label);
        loadingLayout = findViewById(R.id.loadingLayout);
        loadingLayout.setLoadingBackgroundColor(Color.TRANSPARENT);
        // The listener reads fm and the fragments, which addFragment sets later in init; layout
        // passes only run after onCreate returns.
        addOnSoftKeyBoardVisibleListener();
        tv_chat_name.setText(intentName);
        iv_chat_emoji.setOnClickListener(this);
        iv_chat_more.setOnClickListener(this);
        tv_chat_send.setOnClickListener(this);
        tv_chat_tip.setOnClickListener(this);
        iv_chat_details.setOnClickListener(this);
        findViewById(R.id.iv_chat_back).setOnClickListener(this);
        findViewById(R.id.iv_chat_label).setOnClickListener(this);
        // Consuming every touch blocks the chat until setFriendDetail removes this listener once
        // details are valid.
        v_cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // A tap on the list closes the panel (type 2) or the keyboard; returning false lets the
        // list still scroll and handle item clicks.
        lv_chat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (functionVisible)
                    setFunctionVisible(2);
                else if (keyboardVisible)
                    imm.hideSoftInputFromWindow(et_chat.getWindowToken(), 0);
                return false;
            }
        });
        if (!TextUtils.isEmpty(editContent)) {
            et_chat.setText(EmoticonUtils.replaceEmoticon(resources, editContent));
            et_chat.setSelection(et_chat.length());
            tv_chat_send.setVisibility(View.VISIBLE);
            iv_chat_more.setVisibility(View.GONE);
        }
        et_chat.addTextChangedListener(new MTextWatcher());
        addFragment();
        // Binding is asynchronous, so mBinderService is still null when setArguments runs below,
        // and that first call returns early.
        Intent intent = new Intent(this, DataService.class);
        mServiceConnection = new MServiceConnection();
        ObjectsUtils.serviceConnections.add(mServiceConnection);
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        mFinishReceiver = new MFinishReceiver();
        mSendStatusReceiver = new MSendStatusReceiver();
        registerReceiver(mFinishReceiver, new IntentFilter("action.FINISH"));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.REFRESH_IMAGE");
        intentFilter.addAction("action.REFRESH_MSG_STATUS");
        registerReceiver(mSendStatusReceiver, intentFilter);
        // This adapter is replaced in onNewIntent; onPause and onDestroy reach the voice player
        // and config database through it.
        chatBaseAdapter = new ChatBaseAdapter(this, lv_chat);
        setArguments();
    }

    /**
     * Called from init and again after friend details arrive, and returns early until the service
     * is bound. The draft and the first history page load once per chat (onNewIntent resets this).
     */
    private void setArguments() {
        if (mBinderService == null || lv_chat == null)
            return;
        if (!argumentsLoaded) {
            argumentsLoaded = true;
            chatBaseAdapter.setMineBean(mine);
            // The service keeps one draft per fullId; replaceEmoticon turns emoticon codes back
            // into images before the draft goes into the input.
            String content = mBinderService.getEditContent(fullId);
            et_chat.setText(EmoticonUtils.replaceEmoticon(resources, content));
            et_chat.setSelection(content.length());
            // Skips the request when onNewIntent has already asked for this chat's history.
            if (!chattingRecordsIsLoading) {
                chattingRecordsIsLoading = true;
                mBinderService.getChattingRecords(fullId, 0);
            }
        }
        // Re-set on every call; a pull on the list header waits one second, then asks for history
        // with mode 2 (the first load uses 0), unless a request is already pending.
        lv_chat.setOnLoadMoreListener(new MHeaderListView.OnLoadMoreListener() {
            @Override
            public void getMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ChatActivity.this.chattingRecordsIsLoading) {
                            ChatActivity.this.chattingRecordsIsLoading = true;
                            mBinderService.getChattingRecords(fullId, 2);
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * Both fragments live in frame_chat_more and start hidden; controlFragment later switches
     * which one shows, and the frame's height decides whether the panel is seen at all.
     */
    private void addFragment() {
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        chatFunctionFragment = new ChatFunctionFragment();
        chatEmojiFragment = new ChatEmojiFragment(emoticonList);
        ft.add(R.id.frame_chat_more, chatFunctionFragment, "ChatFunctionFragment");
        ft.add(R.id.frame_chat_more, chatEmojiFragment, "ChatEmojiFragment");
        ft.hide(chatFunctionFragment);
        ft.hide(chatEmojiFragment);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_chat_tip:
                tipDismissAnim();
                break;
            case R.id.iv_chat_back:
                finish();
                break;
            case R.id.iv_chat_details:
                startDetails();
                break;
            case R.id.iv_chat_label:
                // With no labels for this friend there is nothing to toggle, so only a toast is
                // shown.
                if (labelList.size() <= 0) {
                    showToast("暂无标签");
                    break;
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("weChatId", fullId);
                    // The stored flag is the state to apply next: a visible strip stores 1, and
                    // trimLabel hides the strip when it reads 1, so each click flips it.
                    if (sv_chat_label.getVisibility() == View.VISIBLE) {
                        contentValues.put("visible", 1);
                    } else {
                        contentValues.put("visible", 0);
                    }
                    db.replace("label", null, contentValues);
                    trimLabel();
                }
                break;
            case R.id.iv_chat_emoji:
                setFunctionVisible(0);
                break;
            case R.id.iv_chat_more:
                setFunctionVisible(1);
                break;
            case R.id.tv_chat_send:
                // Trimmed text is sent, so whitespace-only input counts as empty and is rejected.
                String content = et_chat.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("不能发送空白内容");
                    return;
                }
                // Local outgoing text message: issend 1, sate 0 and time in seconds; sendMsgStep1
                // gets type 0 with the text as content.
                MsgBean msgBean = new MsgBean();
                msgBean.ad_chatting_issend = 1;
                msgBean.ad_chatting_sate = 0;
                msgBean.ad_chatting_content = content;
                msgBean.ad_chatting_time = System.currentTimeMillis() / 1000;
                sendMsgSupport.sendMsgStep1(0, false, msgBean, content, null, null, null, null, null);
                break;
        }
    }

    public void startDetails() {
        if (friendDetail == null) {
            showToast("好友资料为空");
            return;
        }
        // The reply arrives in setLastConnectedStaff with startType 0, which opens
        // DetailsActivity.
        mBinderService.getLastConnectedStaff(friendDetail.values.ad_friend_wenober, friendDetail.values.ad_wechat_id, 0);
    }

    public void setChattingRecordsIsLoading(boolean chattingRecordsIsLoading) {
        this.chattingRecordsIsLoading = chattingRecordsIsLoading;
    }

    public boolean getChattingRecordsIsLoading() {
        return chattingRecordsIsLoading;
    }

    public MineBean getMineBean() {
        return mine;
    }

    private void tipDismissAnim() {
        // A checked box saves "tempTip", which checkPrivate reads so the tip stays hidden on later
        // visits.
        if (cb_chat.isChecked())
            sp.edit().putBoolean("tempTip", true).apply();
        // Slides the tip up by its own height over 150 ms, then sets it GONE when the animation
        // ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -lin_chat_tip.getHeight());
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(150);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lin_chat_tip.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        lin_chat_tip.startAnimation(translateAnimation);
    }

    public void inputEmoji(String text) {
        // "recent_emoji" is a comma-terminated list, newest first. Example: stored "b,a," with
        // text "a" gives "a," + "b," = "a,b,"; an empty store gives "a,".
        String recent_emoji = sp.getString("recent_emoji", "");
        if (recent_emoji.contains(",")) {
            if (recent_emoji.contains(text)) {
                sp.edit().putString("recent_emoji", (text + "," + recent_emoji.replace(text + ",", ""))).apply();
            } else {
                sp.edit().putString("recent_emoji", (text + "," + recent_emoji)).apply();
            }
        } else {
            sp.edit().putString("recent_emoji", (text + ",")).apply();
        }
        // The emoji is appended at the end of the text, not at the cursor, and the cursor is then
        // moved to the end.
        et_chat.setText(et_chat.getText().append(text));
        et_chat.setSelection(et_chat.length());
    }

    public void inputEmoticon(String content) {
        // Moves the emoticon to the front of the recent list, so it appears only once.
        if (emoticonList.contains(content))
            emoticonList.remove(content);
        emoticonList.add(0, content);
        // The code text stays in the input under an ImageSpan, so it shows as a picture but is
        // sent as text; it is inserted at the cursor.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        Drawable drawable = EmoticonUtils.getDrawable(resources, content);
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        spannableStringBuilder.setSpan(imageSpan, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        et_chat.getText().insert(et_chat.getSelectionStart(), spannableStringBuilder);
    }

    public void deleteText() {
        // Backspace goes through the editor's own key handling, which deletes the character before
        // the cursor.
        et_chat.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
    }

    private void addOnSoftKeyBoardVisibleListener() {
        final View decorView = getWindow().getDecorView();
        ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        // Starts from the height saved by an earlier session; 0 when none was saved.
        keyboardHeight = sp.getInt("keyboardHeight", 0);
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The visible display frame shrinks from the bottom when the keyboard opens, so
                // rect.bottom gives its top edge.
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                if (totalHeight < 0)
                    totalHeight = decorView.getHeight();
                if (topHeight < 0)
                    topHeight = rect.top;
                if (bottomHeight < 0)
                    bottomHeight = totalHeight - rect.bottom;
                // Height covered by the soft keyboard, beyond the initial bottom inset
                int DifValue = totalHeight - rect.bottom - bottomHeight;
                boolean lastKeyboardVisible = DifValue > 0;
                // Reacts only when visibility flips or the keyboard height changes while open.
                // Example: totalHeight 2000, bottomHeight 0, rect.bottom 1200 gives DifValue 800,
                // so it is visible, and a stored 750 is replaced by 800 and saved.
                if (lastKeyboardVisible != keyboardVisible || (lastKeyboardVisible && DifValue != keyboardHeight)) {
                    keyboardVisible = lastKeyboardVisible;
                    if (keyboardHeight != DifValue && lastKeyboardVisible) {
                        keyboardHeight = DifValue;
                        sp.edit().putInt("keyboardHeight", DifValue).apply();
                    }
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) frame_chat_more.getLayoutParams();
                    if (lastKeyboardVisible) {
                        // The keyboard opened while the panel was up (the user went back to
                        // typing): the frame is sized to the keyboard, functionVisible is cleared,
                        // and the early return skips the fragment hide and the scroll.
                        if (functionVisible) {
                            iv_chat_emoji.setImageResource(R.drawable.selector_chat_emoji);
                            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) frame_chat_more.getLayoutParams();
                            layoutParams2.height = keyboardHeight;
                            frame_chat_more.setLayoutParams(layoutParams2);
                            functionVisible = false;
                            return;
                        }
                        // The 100 ms delay lets the resized layout settle before the list scrolls
                        // to its last row.
                        lv_chat.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lv_chat.setSelection(chatBaseAdapter.getCount());
                            }
                        }, 100);
                        layoutParams1.height = keyboardHeight;
                        fm.beginTransaction().hide(chatEmojiFragment).hide(chatFunctionFragment).commitAllowingStateLoss();
                    } else {
                        // This hide came from setFunctionVisible opening the panel, so the frame
                        // keeps its height and the panel counts as visible.
                        if (manualHideImm) {
                            manualHideImm = false;
                            functionVisible = true;
                            return;
                        }
                        // The keyboard closed by itself, so the space reserved for it is released.
                        layoutParams1.height = 0;
                    }
                    frame_chat_more.setLayoutParams(layoutParams1);
                }
            }
        });
    }

    private void setFunctionVisible(int type) {
        // type is 0 for emoji, 1 for functions, 2 to close. Example: totalHeight 2000 and v_4
        // bottom 1100 gives 0.55, under 0.8, so the keyboard is taken as open: it is hidden and
        // the fragment is switched, and manualHideImm keeps the frame open.
        if ((double) (v_4.getBottom()) * 1.0 / totalHeight < 0.8 && !functionVisible) {
            manualHideImm = true;
            imm.hideSoftInputFromWindow(et_chat.getWindowToken(), 0);
            controlFragment(type);
        } else {
            // Uses the saved keyboard height, or 500 px if none has been measured.
            int lastKeyboardHeight = sp.getInt("keyboardHeight", 500);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frame_chat_more.getLayoutParams();
            // Panel already open: controlFragment switches to the requested fragment and returns
            // true when it changed something; otherwise the requested one is already showing, or
            // type is 2, and the panel is closed.
            if (layoutParams.height > 0) {
                if (controlFragment(type))
                    return;
                functionVisible = false;
                // Closing outright collapses the frame; pressing the same button again instead
                // toggles the soft keyboard, and the layout listener then sizes the frame.
                if (type == 2) {
                    layoutParams.height = 0;
                    frame_chat_more.setLayoutParams(layoutParams);
                } else
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                iv_chat_emoji.setImageResource(R.drawable.selector_chat_emoji);
            } else {
                // Panel closed: open the frame at the keyboard height, select the fragment and
                // scroll to the last row after layout.
                lv_chat.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv_chat.setSelection(chatBaseAdapter.getCount());
                    }
                }, 100);
                layoutParams.height = lastKeyboardHeight;
                functionVisible = true;
                controlFragment(type);
                frame_chat_more.setLayoutParams(layoutParams);
            }
        }
    }

    private boolean controlFragment(int type) {
        // Returns true only when it changed which fragment is shown; type 2 matches neither
        // branch. commitNow applies the change at once, so isVisible is up to date on the next
        // call.
        if (type == 1 && (!chatFunctionFragment.isVisible() || chatEmojiFragment.isVisible())) {
            fm.beginTransaction().hide(chatEmojiFragment).show(chatFunctionFragment).commitNowAllowingStateLoss();
            iv_chat_emoji.setImageResource(R.drawable.selector_chat_emoji);
            return true;
        }
        if (type == 0 && (!chatEmojiFragment.isVisible() || chatFunctionFragment.isVisible())) {
            fm.beginTransaction().hide(chatFunctionFragment).show(chatEmojiFragment).commitNowAllowingStateLoss();
            iv_chat_emoji.setImageResource(R.drawable.selector_chat_keyboard);
            return true;
        }
        // Emoji requested right after hiding the keyboard while the emoji fragment is already
        // showing: the button still switches to the keyboard icon.
        if (manualHideImm && type == 0) {
            iv_chat_emoji.setImageResource(R.drawable.selector_chat_keyboard);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: full-screen video, then the loading layout (status 0 ignores
        // back), then an open collection dialog, whose pending call is cancelled, then the panel,
        // and only then the default close.
        if (JZVideoPlayer.backPress())
            return;
        if (loadingLayout.getLoadStatus() == 0) {
            return;
        } else if (chatBaseAdapter != null && chatBaseAdapter.collectionDialog != null && chatBaseAdapter.collectionDialog.isShowing()) {
            if (chatBaseAdapter.collectionCall != null && !chatBaseAdapter.collectionCall.isCanceled())
                chatBaseAdapter.collectionCall.cancel();
            chatBaseAdapter.collectionDialog.dismiss();
        } else if (functionVisible)
            setFunctionVisible(2);
        else
            super.onBackPressed();
    }

    @Override
    public void finish() {
        // Only a valid friend that is not owned by someone else gets its draft saved and its chat
        // summary updated.
        if (friendDetail != null && friendDetail.values != null && privateStatus != 2) {
            saveEditContent();
            checkDetails();
        }
        // Hides the keyboard before closing so it does not stay up over the previous screen.
        imm.hideSoftInputFromWindow(et_chat.getWindowToken(), 0);
        super.finish();
    }

    private void saveEditContent() {
        mBinderService.setEditContent(fullId, et_chat.getText().toString());
    }

    private void checkDetails() {
        String msgContent = null, friend_name, remark;
        boolean isSend;
        int msgState;
        long msgTime;
        // The adapter's last message gives the summary; its time in seconds becomes ms (60 becomes
        // 60000).
        if (chatBaseAdapter.list.size() > 0) {
            MsgBean msgBean = chatBaseAdapter.list.get(chatBaseAdapter.list.size() - 1);
            isSend = msgBean.ad_chatting_issend != 0;
            msgTime = msgBean.ad_chatting_time * 1000;
            msgState = msgBean.sendStatus;
            msgContent = Utils.msgContentParse(msgBean);
        } else {
            // With no messages the service gets a null content, time -1, state 2 and not-sent.
            msgTime = -1;
            msgState = 2;
            isSend = false;
        }
        friend_name = friendDetail.values.ad_friend_name;
        remark = friendDetail.values.ad_relation_remark;
        mBinderService.updateHistoryList(fullId, msgContent, msgState, isSend, sendMsgSupport.isChatted(), msgTime, friend_name, remark, friendDetail.values.ad_friend_photo);
    }

    private void trimLabel() {
        // visible stays -1 when the table has no row for this chat.
        Cursor cursor = db.query("label", new String[]{"visible"}, "weChatId=?", new String[]{fullId}, null, null, null, null);
        int visible = -1;
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            visible = cursor.getInt(0);
        }
        cursor.close();
        // No labels, or a stored 1, hides the strip; any other value shows it and rebuilds the
        // chips.
        if (labelList.size() <= 0) {
            sv_chat_label.setVisibility(View.GONE);
            return;
        }
        if (visible == 1) {
            sv_chat_label.setVisibility(View.GONE);
            return;
        }
        // Chips are rebuilt from labelList, each after the first with a 20 px start margin, and
        // the list is scrolled to the end so the strip does not cover the latest message.
        sv_chat_label.setVisibility(View.VISIBLE);
        lv_chat.setSelection(chatBaseAdapter.getCount());
        lin_chat_label.removeAllViews();
        for (int i = 0; i < labelList.size(); i++) {
            TextView textView = (TextView) View.inflate(this, R.layout.activity_chat_gv_item, null);
            textView.setText(labelList.get(i).ad_label_info_name);
            lin_chat_label.addView(textView);
            if (i != 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                layoutParams.setMarginStart(20);
                textView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode, not requestCode: codes 1–7, 9 and 10 belong to sendMsgSupport.
        switch (resultCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
                sendMsgSupport.onActivityResult(requestCode, resultCode, data);
                break;
            // Code 8 returns text to put into the input; the keyboard is then toggled open for
            // editing.
            case 8:
                String content = data.getStringExtra("content");
                et_chat.setText(EmoticonUtils.replaceEmoticon(resources, content));
                et_chat.setSelection(content.length());
                imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;
        }
    }

    public void showToast(String text) {
        // Posting to the UI thread lets callers run on any thread, such as service callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null)
                    toast = Toast.makeText(ChatActivity.this, "", Toast.LENGTH_SHORT);
                toast.setText(text);
                toast.show();
            }
        });
    }

    public void setReply() {
        bindSupport.setReply();
    }

    public void gathering() {
        long sendTime = System.currentTimeMillis();
        // Throttles to one request per 5 s. Example: last accepted at 10000 ms, a call at 14000 is
        // refused since 15000 > 14000, one at 15001 passes; only accepted calls move
        // gatheringTime.
        if (gatheringTime + 5000 > sendTime) {
            showToast("操作过于频繁");
            return;
        } else {
            gatheringTime = sendTime;
        }
        MsgBean msgBean = new MsgBean();
        msgBean.ad_chatting_content = "发送任务<收款>";
        msgBean.ad_chatting_issend = 1;
        msgBean.ad_chatting_sate = 0;
        msgBean.ad_chatting_time = System.currentTimeMillis() / 1000;
        // Task type 18, with the friend's ad_friend_wenober in the fifth argument; sendVerify and
        // getVideo below pass it last, with types 41 and 13.
        sendMsgSupport.sendMsgStep1(18, false, msgBean, null, friendDetail.values.ad_friend_wenober, null, null, null, null);
    }

    public void sendVerify(String verify) {
        MsgBean msgBean = new MsgBean();
        msgBean.ad_chatting_content = "发送任务<验证申请>";
        msgBean.ad_chatting_issend = 1;
        msgBean.ad_chatting_sate = 0;
        msgBean.ad_chatting_time = System.currentTimeMillis() / 1000;
        sendMsgSupport.sendMsgStep1(41, false, msgBean, verify, null, null, null, null, friendDetail.values.ad_friend_wenober);
    }

    public void getVideo(String content) {
        MsgBean msgBean = new MsgBean();
        msgBean.ad_chatting_content = "发送任务<下载视频>";
        msgBean.ad_chatting_issend = 1;
        msgBean.ad_chatting_sate = 0;
        msgBean.ad_chatting_time = System.currentTimeMillis() / 1000;
        sendMsgSupport.sendMsgStep1(13, false, msgBean, content, null, null, null, null, friendDetail.values.ad_friend_wenober);
    }

    public void sendCompleted() {
        sendMsgSupport.sendCompleted();
    }

    public void sendMsg() {
        // Refreshes friend details before step 3 of the send.
        mBinderService.getFriendDetails(fullId, true);
        sendMsgSupport.sendMsgStep3();
    }

    public void checkPrivateAndConnection(int chatType, String content, MsgBean msgBean, String filePath, String fileName) {
        // Same entry as the send button, but with an attachment path and file name.
        sendMsgSupport.sendMsgStep1(chatType, false, msgBean, content, filePath, fileName, null, null, null);
    }

    private class MOnChatChangeListener implements DataService.OnChatChangeListener {
        /**
         * True until the first label strip is built, so the listener's trimLabel builds it only
         * once; a new listener made in onResume starts over.
         */
        private boolean labeled = true;

        @Override
        public void setFriendDetail(String fullId, FriendDetailInfoBean friendDetail, int status) {
            // Replies for another chat are ignored, since the service may report any fullId.
            if (!TextUtils.equals(fullId, ChatActivity.this.fullId))
                return;
            ChatActivity.this.friendDetail = friendDetail;
            mine = mBinderService.getMineBean();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Status 1 means the friend is gone: the local history is deleted and a dialog
                    // is shown.
                    if (status == 1) {
                        mBinderService.deleteHistory(fullId);
                        bindSupport.friendIsDeletedDialog();
                    } else {
                        if (ChatActivity.this.friendDetail == null || ChatActivity.this.friendDetail.values == null) {
                            bindSupport.friendDetailsIsNullDialog();
                        } else {
                            if (mine == null) {
                                bindSupport.mineIsNullDialog();
                                return;
                            }
                            // Drops details that belong to a different chat, comparing the friend
                            // id with fullId up to the first "—" (for "a—b" that is "a").
                            if (!TextUtils.equals(ChatActivity.this.friendDetail.values.ad_friend_id, fullId.substring(0, fullId.indexOf("—"))))
                                return;
                            // The service is bound by now, so setArguments loads the draft and
                            // history; then touches are let through, ownership is checked and the
                            // title is set.
                            setArguments();
                            v_cover.setOnTouchListener(null);
                            checkPrivate();
                            setName();
                            ArrayList<LabelListBean.LabelBean> list = mBinderService.getLabel();
                            // Labels are built only when the friend lists label ids, the service
                            // has labels and the strip has not been built yet.
                            if (!TextUtils.isEmpty(ChatActivity.this.friendDetail.values.ad_expand2)
                                    && (list != null && list.size() > 0) && labeled) {
                                trimLabel(list);
                            }
                        }
                    }
                }
            });
        }

        private void trimLabel(ArrayList<LabelListBean.LabelBean> list) {
            labeled = false;
            Cursor cursor = db.query("label", new String[]{"visible"}, "weChatId=?", new String[]{fullId}, null, null, null, null);
            int visible = -1;
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                visible = cursor.getInt(0);
            }
            cursor.close();
            // ad_expand2 is a JSON array of label id strings; each matching bean is put at the
            // front, so ["3","5"] gives beans 5 then 3, and ids with no match are skipped.
            ArrayList<String> array = Utils.gson.fromJson(friendDetail.values.ad_expand2, ArrayList.class);
            labelList.clear();
            for (String string : array) {
                for (LabelListBean.LabelBean bean : list) {
                    if (bean.ad_label_info_id == Integer.parseInt(string)) {
                        labelList.add(0, bean);
                        break;
                    }
                }
            }
            lin_chat_label.removeAllViews();
            for (int i = 0; i < labelList.size(); i++) {
                TextView textView = (TextView) View.inflate(ChatActivity.this, R.layout.activity_chat_gv_item, null);
                textView.setText(labelList.get(i).ad_label_info_name);
                lin_chat_label.addView(textView);
                if (i != 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                    layoutParams.setMarginStart(20);
                    textView.setLayoutParams(layoutParams);
                }
            }
            // Shows the strip when there are labels and the stored flag is not 1.
            if (visible != 1 && labelList.size() > 0)
                sv_chat_label.setVisibility(View.VISIBLE);
            else
                sv_chat_label.setVisibility(View.GONE);
        }

        @Override
        public void setChattingRecords(String fullId, ArrayList<MsgBean> list, int response) {
            if (!ChatActivity.this.fullId.equals(fullId))
                return;
            // Cleared before posting to the UI thread so the next request can start at once.
            chattingRecordsIsLoading = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Response codes: 0 shows a toast; 1 and 5 stop the header loading and report
                    // refreshCompleted (false and true); 2 and 3 show loadFailed 0 and 1; 4, 5 and
                    // 6 pass the list to the adapter with modes 0, 1 and 2.
                    switch (response) {
                        case 0:
                            showToast("加载聊天记录失败");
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
        public void setChattingRecord(String fullId, ArrayList<MsgBean> list) {
            if (!ChatActivity.this.fullId.equals(fullId))
                return;
            // A new message marks the chat as chatted, which checkDetails passes to the service on
            // finish.
            sendMsgSupport.setChatted(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatBaseAdapter.newMsg(list);
                }
            });
        }

        @Override
        public void setLabel(ArrayList<LabelListBean.LabelBean> list) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skipped when the friend has no label ids (empty or "[]"), the list is empty,
                    // or the strip is already built.
                    if (friendDetail == null || friendDetail.values == null || TextUtils.isEmpty(friendDetail.values.ad_expand2) || TextUtils.equals(friendDetail.values.ad_expand2, "[]")) {
                        return;
                    }
                    if (list == null || list.size() <= 0)
                        return;
                    if (labeled)
                        trimLabel(list);
                }
            });
        }

        @Override
        public void setLastConnectedStaff(String staffIdentifier, String bindStaff, int startType) {
            // A failure arrives as an identifier equal to the loadFailed string; sendCompleted
            // then ends the pending send.
            if (TextUtils.equals(resources.getString(R.string.loadFailed), staffIdentifier)) {
                showToast("网络连接失败");
                sendMsgSupport.sendCompleted();
                return;
            }
            switch (startType) {
                // Case 0 comes from startDetails: changePermission is true only when the staff
                // identifier matches this user's staff code.
                case 0:
                    Intent intent = new Intent(ChatActivity.this, DetailsActivity.class);
                    if (TextUtils.equals(mineStaffCode, staffIdentifier))
                        intent.putExtra("changePermission", true);
                    else
                        intent.putExtra("changePermission", false);
                    intent.putExtra("labelList", labelList);
                    intent.putExtra("fullId", fullId);
                    intent.putExtra("friendDetails", friendDetail.values);
                    startActivityForResult(intent, 0);
                    break;
                // Case 1 continues a send with the staff results.
                case 1:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendMsgSupport.sendMsgStep2(staffIdentifier, bindStaff, bindSupport);
                        }
                    });
                    break;
                case 2:
                    // Case 2 opens BindActivity when the friend has no bound staff or is bound to
                    // this user; otherwise the dialog needs a permission code found in mine.status
                    // by substring match.
                    if (TextUtils.isEmpty(bindStaff) || mineStaffCode.equals(bindStaff)) {
                        Intent intent2 = new Intent(ChatActivity.this, BindActivity.class);
                        intent2.putExtra("fullId", fullId);
                        intent2.putExtra("friendId", friendDetail.values.ad_friend_id);
                        intent2.putExtra("friendCode", bindStaff);
                        intent2.putExtra("adWeChatId", friendDetail.values.ad_wechat_id);
                        intent2.putExtra("staffCode", mineStaffCode);
                        startActivityForResult(intent2, 0);
                        return;
                    }
                    if (otherGroup) {
                        if (mine.status.contains("61")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bindSupport.otherGroupDialog(bindStaff, 2);
                                }
                            });
                        } else
                            showToast("没有操作权限");
                    } else {
                        if (mine.status.contains("59")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bindSupport.isBindDialog(bindStaff);
                                }
                            });
                        } else
                            showToast("没有操作权限");
                    }
                    break;
            }
        }

        private void checkPrivate() {
            // Example: ad_expand "7" with mine.id "7" gives status 1, the details icon and no tip;
            // an empty value gives 0, the temp icon and the tip unless "tempTip" is set; "8" gives
            // 2.
            if (!TextUtils.equals(friendDetail.values.ad_expand, mine.id) && !TextUtils.isEmpty(friendDetail.values.ad_expand)) {
                privateStatus = 2;
                if (checkPrivate) {
                    mBinderService.deleteHistory(fullId);
                    bindSupport.belongAnotherDialog();
                }
            } else if (TextUtils.isEmpty(friendDetail.values.ad_expand)) {
                privateStatus = 0;
                iv_chat_details.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.details_temp));
                if (!sp.getBoolean("tempTip", false))
                    lin_chat_tip.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(friendDetail.values.ad_expand, mine.id)) {
                privateStatus = 1;
                iv_chat_details.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.details));
                lin_chat_tip.setVisibility(View.GONE);
            }
        }

        private void setName() {
            // Name priority is remark, then friend name, then the intent name, with the nick added
            // in brackets: remark "R" and nick "N" give "R (N)".
            String name = intentName;
            if (!TextUtils.isEmpty(friendDetail.values.ad_relation_remark)) {
                name = friendDetail.values.ad_relation_remark;
            } else if (!TextUtils.isEmpty(friendDetail.values.ad_friend_name)) {
                name = friendDetail.values.ad_friend_name;
            }
            if (!TextUtils.isEmpty(friendDetail.values.ad_wechat_nick)) {
                name = name + " (" + friendDetail.values.ad_wechat_nick + ")";
            }
            tv_chat_name.setText(name);
        }
    }

    private class MTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fades between the send and more buttons only when the text goes from empty to
            // non-empty or back; the visibility checks keep keystrokes in between from restarting
            // the animations.
            if (s.length() > 0 && tv_chat_send.getVisibility() == View.GONE) {
                Animation animation_invisible = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.table_alpha_invisible);
                Animation animation_visible = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.table_alpha_visible);
                tv_chat_send.setVisibility(View.VISIBLE);
                tv_chat_send.startAnimation(animation_visible);
                iv_chat_more.startAnimation(animation_invisible);
                animation_invisible.setAnimationListener(new MAnimationListener(0));
            } else if (s.length() <= 0 && tv_chat_send.getVisibility() == View.VISIBLE) {
                Animation animation_invisible = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.table_alpha_invisible);
                Animation animation_visible = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.table_alpha_visible);
                iv_chat_more.setVisibility(View.VISIBLE);
                iv_chat_more.startAnimation(animation_visible);
                tv_chat_send.startAnimation(animation_invisible);
                animation_invisible.setAnimationListener(new MAnimationListener(1));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Sets the faded-out view GONE when its fade ends: type 0 is the more button, 1 the send
     * button.
     */
    private class MAnimationListener implements Animation.AnimationListener {
        private final int type;

        MAnimationListener(int type) {
            this.type = type;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (type == 0)
                iv_chat_more.setVisibility(View.GONE);
            else
                tv_chat_send.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    private class MFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One "action.FINISH" broadcast either refreshes friend details (when
            // refreshFriendDetails is true) or closes the screen.
            if (intent.getBooleanExtra("refreshFriendDetails", false))
                mBinderService.getFriendDetails(fullId, true);
            else
                finish();
        }
    }

    private class MSendStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action.REFRESH_IMAGE":
                    // state and type default to 1 when absent; the adapter finds the row by the
                    // image name.
                    int state = intent.getIntExtra("state", 1);
                    int type = intent.getIntExtra("type", 1);
                    String content = intent.getStringExtra("imgName");
                    chatBaseAdapter.refreshClearImg(content, state, type);
                    break;
                case "action.REFRESH_MSG_STATUS":
                    TaskExecStatusBean execStatusBean = intent.getParcelableExtra("TaskExecStatusBean");
                    chatBaseAdapter.refreshMsgStatus(execStatusBean);
                    break;
            }
        }
    }

    private class MServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only for a local binder, so DataService runs in this process.
            DataService.MBinder binder = (DataService.MBinder) service;
            mBinderService = binder.getService();
            // The listener is registered before the requests so their replies reach it; the
            // friend-detail reply leads to setArguments.
            mBinderService.updateUnreadNum(fullId);
            mBinderService.setOnChatChangeListener(new MOnChatChangeListener(), fullId);
            mBinderService.getLabelList();
            mBinderService.getFriendDetails(fullId, false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; mBinderService keeps its old reference.
            Utils.LogE("BindDismiss");
        }
    }
}
