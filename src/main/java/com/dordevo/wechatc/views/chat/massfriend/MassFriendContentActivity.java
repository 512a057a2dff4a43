/*
 * Screen for writing a mass message to friends: a theme, text of up to 800 characters, one image,
 * one video, and the order in which the three parts are sent. Edits are written straight into the
 * MassFriendTaskModel passed in by launch. On send, the task is checked, stamped with an id and
 * handed to the bound MassFriendService. The activity then waits on serviceListener and finishes
 * with RESULT_OK once the result for its own id reports success. A second part keeps an emoji
 * panel and the soft keyboard at the same height, so switching between them does not make the
 * layout jump.
 */
package com.dordevo.wechatc.views.chat.massfriend;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordevo.mediaselector.media.PictureSelector;
import com.dordevo.mediaselector.media.PictureVideoPlayActivity;
import com.dordevo.mediaselector.media.entity.LocalMedia;
import com.dordevo.mediaselector.media.permissions.RxPermissions;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MedialModel;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.common.base.BaseActivity1;
import com.dordevo.wechatc.utils.EmoticonUtils;
import com.dordevo.wechatc.utils.KeyboardPatch;
import com.dordevo.wechatc.utils.MediaSelectorUtils;
import com.dordevo.wechatc.utils.SimpleTextChangedListener;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.SoftInputUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.image.GlideUtils;
import com.dordevo.wechatc.views.chat.massfriend.model.MassSubmitFriendModel;
import com.dordevo.wechatc.views.chat.massfriend.service.MassFriendService;
import com.dordevo.wechatc.views.chat.massfriend.service.MassFriendTaskModel;
import com.dordevo.wechatc.views.chat.massfriend.service.OnFriendServiceListener;
import com.dordevo.wechatc.views.common.emoji.EmojiFragment;
import com.dordevo.wechatc.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Hosts the EmojiFragment and receives its emoji and delete callbacks, which always edit the
 * content field, never the title.
 */
public class MassFriendContentActivity extends BaseActivity1 implements View.OnClickListener, EmojiFragment.EmojiCallBack {

    /**
     * Limit on content length, counted in characters of the editable text; a placeholder counts by
     * its underlying text, not by its picture.
     */
    private static final int MAX_WORDS_NUMBER = 800;

    private LoadingLayout mLoadingLayout;
    private ScrollView mSvContent;
    private ImageView mIvBack;
    private View mPictrueLayout;
    private ImageView mIvPicture;
    private TextView mTvWordsNumber;
    private ImageView mIvEmoji;
    private TextView mTvSend;
    private EditText mEtTitle;
    private AppCompatEditText mEtTextContent;
    private RadioGroup mRgSendType;
    private AppCompatRadioButton mCbEinzelband;
    private AppCompatRadioButton mCbAssistant;
    private FrameLayout mEmojiLayout;
    private TextView mTvImage;
    private TextView mTvVideo;
    private TextView mTvText;
    private View textLayout;
    private View imageLayout;
    private View videoLayout;
    private View mHintLayout;
    private View mVideoLayout;
    private View mVideoView;
    private ImageView mIvVideo;
    private ImageView mIvPlay;
    private TextView mTvAddChengwei;

    /**
     * Underlying text inserted for a placeholder; this is what ends up in adMassContent, while
     * showChengwei is only drawn over it as a picture.
     */
    private String returnChengwei = "{0}";
    private String showChengwei = "客户昵称";

    private EmojiFragment emojiFragment;

    /**
     * Holds one of the three PANEL_STATUS values; the toggle, the keyboard callback and hidePanel
     * all read or set it to decide what the area under the editor shows.
     */
    private int currentPanelStatus;//当前盘状态
    private static final int PANEL_STATUS_IDL = 0;//无
    private static final int PANEL_STATUS_EMOJI = 1;//表情
    private static final int PANEL_STATUS_KEYBOARD = 2;//键盘

    /**
     * Last known keyboard height in pixels, used as the emoji panel height; any value of zero or
     * less falls back to 500.
     */
    private int mKeyboardHeight;
    private boolean isShowedKeyboard;//键盘是否显示
    private boolean isShowedEmoji;//表情面板是否显示

    private KeyboardPatch keyboardPatch;//判断键盘显示状态

    private RxPermissions rxPermissions;

    /**
     * Null until onServiceConnected runs, and while null a tap on send does nothing after
     * validation passes.
     */
    private MassFriendService massService;//服务接收端

    private long taskId;//任务id


    /**
     * Keeps the binder's service instance so that send can queue tasks on it; the disconnect
     * callback leaves the reference as it is.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MassFriendService.MassFriendBinder massFriendBinder = (MassFriendService.MassFriendBinder) service;
            massService = massFriendBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Shared state of the screen: listeners write the theme, content, send type, media and order
     * into it, and the same object is handed to the service.
     */
    private MassFriendTaskModel taskModel;

    /**
     * Pool of order numbers not yet given to a part, kept in descending order so that the last
     * element is always the smallest free number.
     */
    private List<Integer> order = new Vector<Integer>();

    /**
     * Previous picks are passed back to the selector and replaced by its result in
     * onActivityResult.
     */
    private List<LocalMedia> selectedImages = new ArrayList<>();
    private MedialModel imageModel = new MedialModel();

    private List<LocalMedia> selectedVideos = new ArrayList<>();
    private MedialModel videoModel = new MedialModel();

    /**
     * Seeded with a fixed value, so its sequence repeats for every instance; the time added in
     * onClick is what makes task ids differ between sends.
     */
    private Random random = new Random(100000);//随机数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding here and unbinding in onDestroy ties the service connection to this activity's
        // lifetime.
        Intent intent = new Intent(mContext, MassFriendService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    @Override
    public int contentLayoutResId() {
        return R.layout.activity_mass_content;
    }

    @Override
    protected void initParams() {
        // Height stored under "keyboard_height", with 500 when nothing is stored, so the emoji
        // panel can open at a sensible size before the keyboard has been seen.
        mKeyboardHeight = SPUtils.getInt("keyboard_height", 500);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // The task model only comes from the extras that launch puts in; initData reads
                // taskModel without a null check.
                taskModel = bundle.getParcelable("taskModel");
            }
        }
    }

    @Override
    protected void initView() {
        mTvAddChengwei = findViewById(R.id.tv_add_chengwei);
        mLoadingLayout = findViewById(R.id.loading_layout);
        mIvBack = findViewById(R.id.iv_back);
        mSvContent = findViewById(R.id.sv_content);
        mEtTitle = findViewById(R.id.et_title);
        mEtTextContent = findViewById(R.id.et_text_content);
        mPictrueLayout = findViewById(R.id.fl_pictrue_root);
        mIvPicture = findViewById(R.id.iv_picture);
        mHintLayout = findViewById(R.id.hint_layout);
        mVideoLayout = findViewById(R.id.fl_video_root);
        mVideoView = findViewById(R.id.fl_video);
        mIvVideo = findViewById(R.id.iv_video);
        mIvPlay = findViewById(R.id.iv_play);
        mTvWordsNumber = findViewById(R.id.tv_words_number);
        mIvEmoji = findViewById(R.id.iv_emoji);
        mEmojiLayout = findViewById(R.id.layout_emoji);
        mRgSendType = findViewById(R.id.rg_send_type);
        mCbEinzelband = findViewById(R.id.cb_einzelband);
        mCbAssistant = findViewById(R.id.cb_assistant);
        mTvSend = findViewById(R.id.tv_send);
        textLayout = findViewById(R.id.text_layout);
        imageLayout = findViewById(R.id.image_layout);
        videoLayout = findViewById(R.id.video_layout);
        mTvText = findViewById(R.id.tv_text);
        // Tags are the part type codes written into the send order: 0 text, 1 image, 2 video.
        mTvText.setTag(0);
        mTvImage = findViewById(R.id.tv_image);
        mTvImage.setTag(1);
        mTvVideo = findViewById(R.id.tv_video);
        mTvVideo.setTag(2);


        // The emoji fragment lives in layout_emoji, whose height and visibility updatePanelHeight
        // controls.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        emojiFragment = new EmojiFragment();
        fragmentTransaction.add(R.id.layout_emoji, emojiFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void initData() {
        rxPermissions = new RxPermissions(this);
        // Fills the pool as [3, 2, 1], so the first part tapped gets 1, the next 2 and the last 3.
        order.add(3);
        order.add(2);
        order.add(1);

        if (taskModel.submitModel == null) {
            taskModel.submitModel = new MassSubmitFriendModel();
        }

        // Type 0 marks the image model and type 1 the video model; both are shared with the task
        // so that onActivityResult only has to set their paths.
        imageModel.isEmpty = false;
        imageModel.medialType = 0;

        videoModel.isEmpty = false;
        videoModel.medialType = 1;

        taskModel.imageModel = imageModel;
        taskModel.videoModel = videoModel;
        mCbAssistant.setChecked(true);
        // Set directly to match the assistant button checked just above, so the task starts with
        // send type 1.
        taskModel.submitModel.adMassSend = 1;
    }

    @Override
    protected void initListener() {
        mTvAddChengwei.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvEmoji.setOnClickListener(this);
        mPictrueLayout.setOnClickListener(this);
        mVideoLayout.setOnClickListener(this);
        mEtTitle.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Mirrors the title into the task on every change; verifyData rejects an empty
                // theme.
                taskModel.submitModel.adMassTheme = text == null ? "" : text.toString();
            }
        });

        mEtTextContent.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (text != null) {
                    int n = text.length();
                    // Example: with 798 characters and 5 pasted at start 798, n is 803, so
                    // characters 798 to 803 are cut and the text is back to 798. setText fires
                    // this listener again with the shorter text, and that call refreshes the
                    // counter.
                    if (n > MAX_WORDS_NUMBER) {
                        text = TextUtils.concat(text.subSequence(0, start), text.subSequence(start + count, n));
                        mEtTextContent.setText(text);
                        mEtTextContent.setSelection(start);
                        mTvWordsNumber.setText(text.length() + "/" + MAX_WORDS_NUMBER);
                        ToastUtils.showShort(mContext, "只能输入" + MAX_WORDS_NUMBER + "个字符");
                    } else {
                        mTvWordsNumber.setText(text.length() + "/" + MAX_WORDS_NUMBER);
                    }
                }

                // Uses the possibly trimmed local text, so the task never holds more than
                // MAX_WORDS_NUMBER characters from this path.
                taskModel.submitModel.adMassContent = text == null ? "" : text.toString();
            }
        });

        mRgSendType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.cb_einzelband: {//单向
                        taskModel.submitModel.adMassSend = 0;
                        break;
                    }
                    case R.id.cb_assistant: {//助理
                        taskModel.submitModel.adMassSend = 1;
                        break;
                    }
                }
                // Checks whether the placeholder button should show, since that depends on the
                // send type just stored.
                updateAddChengweiStatus();
            }
        });

        // Any touch on the scroll area closes the keyboard or emoji panel; returning false lets
        // the scroll view still handle the gesture.
        mSvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hidePanel();
                return false;
            }
        });

        textLayout.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        mHintLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        mIvPlay.setOnClickListener(this);
        mTvSend.setOnClickListener(this);
        initPanelListener();
    }

    private void updateAddChengweiStatus() {
        // The placeholder button shows only when send type and adMassType are both 0.
        mTvAddChengwei.setVisibility(taskModel.submitModel.adMassSend == 0 && taskModel.submitModel.adMassType == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (massService != null && massService != null) {
            // Removes this screen's listener from the service before unbinding, so later task
            // results no longer reach a destroyed activity.
            massService.removeListener(serviceListener);
        }
        unbindService(serviceConnection);
        if (keyboardPatch != null) {
            keyboardPatch.disable();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {//返回
                onBackPressed();
                break;
            }
            case R.id.iv_emoji: {//表情
                togglePannel();
                break;
            }
            case R.id.text_layout: {//文字布局
                changeOrder(mTvText);
                break;
            }
            case R.id.image_layout: {//图片布局
                changeOrder(mTvImage);
                break;
            }
            case R.id.hint_layout: {//提示语布局
                ToastUtils.showLong(mContext, "请上传5M内的视频,请勿上传色情、违法、反动视频");
                break;
            }
            case R.id.video_layout: {//视频布局
                changeOrder(mTvVideo);
                break;
            }
            case R.id.fl_video_root: {//视频选择按钮
                // 5242880 bytes is 5 x 1024 x 1024, the 5 MB limit the hint toast tells the user
                // about.
                MediaSelectorUtils.selectSimpleVideo(this
                        , 0
                        , 5242880L
                        , Constant.REQ_CODE_CHOOSE_VIDEO
                        , selectedVideos);
                break;
            }
            case R.id.fl_pictrue_root: {//图片选择按钮
                MediaSelectorUtils.selectSimpleImage(this, Constant.REQ_CODE_CHOOSE_IMAGE, selectedImages);
                break;
            }
            case R.id.iv_play: {//播放视频
                Intent intent = new Intent(this, PictureVideoPlayActivity.class);
                // Plays whatever path the last video pick stored; the play button is inside
                // mVideoView, which is shown only after a pick.
                intent.putExtra("video_path", videoModel.mediaPath);
                startActivity(intent);
                break;
            }
            case R.id.tv_add_chengwei: {//添加称谓
                addChengwei();
                break;
            }
            case R.id.tv_send: {//发送
                if (verifyData()) {//验证数据完整
                    // Adding an int to the long time gives a long id; the listener compares
                    // against it to ignore results for other tasks.
                    taskId = random.nextInt() + System.currentTimeMillis();
                    taskModel.taskId = taskId;
                    if (massService != null) {
                        mLoadingLayout.loadStart();
                        massService.addTask(taskModel);
                        // The listener is set after queuing, so the result callback can only match
                        // this taskId.
                        massService.setListener(serviceListener);
                    }
                }
                break;
            }

        }
    }

    private boolean verifyData() {
        if (TextUtils.isEmpty(taskModel.submitModel.adMassTheme)) {
            ToastUtils.showShort(mContext, "请填写群发主题！");
            return false;
        }

        // At least one of content, image path or video path must be non-empty.
        if (TextUtils.isEmpty(taskModel.submitModel.adMassContent)
                && TextUtils.isEmpty(taskModel.imageModel.mediaPath)
                && TextUtils.isEmpty(taskModel.videoModel.mediaPath)) {
            ToastUtils.showShort(mContext, "群发内容、图片和视频至少填选一项！");
            return false;
        }

        // All three parts must have an order number, even when some of them carry no content.
        if (TextUtils.isEmpty(mTvText.getText().toString())
                || TextUtils.isEmpty(mTvImage.getText())
                || TextUtils.isEmpty(mTvVideo.getText())) {
            ToastUtils.showShort(mContext, "请完整选择发送顺序！");
            return false;
        }

        // The TreeMap sorts by order number. Example: text 2, image 1, video 3 gives {1:1, 2:0,
        // 3:2}, and the loop below yields [1, 0, 2], the type codes in send order.
        Map<Integer, Integer> map = new TreeMap<>();
        map.put(Integer.valueOf(mTvText.getText().toString()), (Integer) mTvText.getTag());
        map.put(Integer.valueOf(mTvImage.getText().toString()), (Integer) mTvImage.getTag());
        map.put(Integer.valueOf(mTvVideo.getText().toString()), (Integer) mTvVideo.getTag());

        Set<Integer> keySet = map.keySet();
        List<Integer> value = new ArrayList<>();
        for (Integer key : keySet) {
            value.add(map.get(key));
        }

        // Stored as a JSON array such as "[1,0,2]"; because changeOrder hands out each number
        // once, the three keys never collide.
        taskModel.submitModel.adTypeSendOrder = GsonUtils.gson.toJson(value);
        LogUtils.et(TAG, value.toArray());
        return true;
    }

    private void changeOrder(TextView view) {
        if (!view.isSelected()) {
            // Takes the smallest free number. The argument is an Integer, so remove drops that
            // value from the pool rather than an index.
            Integer num = order.get(order.size() - 1);
            order.remove(num);

            view.setSelected(true);

            view.setText(String.valueOf(num));
        } else {
            String strNum = view.getText() == null ? "" : view.getText().toString();
            Integer index = Integer.valueOf(strNum);

            view.setSelected(false);

            view.setText("");

            // Deselecting returns the number and re-sorts descending. Example: text had 1, image
            // 2; after deselecting text the pool is [3, 1], and the next tap gets 1 again.
            order.add(index);
            Collections.sort(order, new Comparator<Integer>() {
                @Override
                public int compare(Integer a1, Integer a2) {
                    return a2 - a1;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // While the loading layer is shown, back only hides it; the queued task keeps running in
        // the service, and its result still arrives through the listener.
        if (mLoadingLayout.getVisibility() == View.VISIBLE) {
            mLoadingLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 内容发送结果监听
     */
    private OnFriendServiceListener serviceListener = new OnFriendServiceListener() {
        @Override
        public void friendServiceResult(MassFriendTaskModel model) {
            // Results for other task ids are ignored and leave the loading state untouched.
            if (model.taskId == taskId) {
                mLoadingLayout.loadCompleted();
                if (model.isSuccess) {//任务提交成功
                    LogUtils.et(TAG, "群发好友任务上传成功");
                    ToastUtils.showShort(mContext, "群发好友任务提交成功！");
                    // The caller started this screen through launch with REQ_CODE_MASS_FRIEND_TASK
                    // and receives RESULT_OK on success.
                    setResult(RESULT_OK);
                    SoftInputUtils.closedSoftInput(MassFriendContentActivity.this);
                    finish();
                } else {//任务提交失败
                    LogUtils.et(TAG, "群发好友任务提交失败");
                    ToastUtils.showShort(mContext, model.errMsg);
                }
            }
        }
    };


    //---------------------键盘部分---start------------------------//
    private void initPanelListener() {
        // The patch reports keyboard show and hide with the keyboard height; it is disabled in
        // onDestroy.
        keyboardPatch = KeyboardPatch.patch(this);
        keyboardPatch.setKeyboardListener(new KeyboardPatch.OnKeyboardListener() {
            @Override
            public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
                if (isPopup) {//键盘弹出
                    currentPanelStatus = PANEL_STATUS_KEYBOARD;
                    updatePanelHeight(keyboardHeight, false);
                    mKeyboardHeight = keyboardHeight;
                    hideSendBtn();
                } else {
                    // If the keyboard closed because the emoji panel opened, the status is EMOJI
                    // and the panel stays; otherwise hidePanel resets the status to IDL, and the
                    // check below shows send again.
                    if (currentPanelStatus != PANEL_STATUS_EMOJI) {
                        hidePanel();
                    }
                    //键盘隐藏
                    if (currentPanelStatus == PANEL_STATUS_IDL) {
                        showSendBtn();
                    } else {
                        hideSendBtn();
                    }
                }
            }
        });
        keyboardPatch.enable();
    }


    /**
     * Cycles between the emoji panel and the keyboard: emoji leads to keyboard, while idle or
     * keyboard leads to emoji; the content field is focused first so input lands there.
     */
    public void togglePannel() {
        setEditTextFocused();
        switch (currentPanelStatus) {
            case PANEL_STATUS_EMOJI: {
                showKeyboardPanel();
                break;
            }
            case PANEL_STATUS_IDL: {
                showEmojiPanel();
                break;
            }
            case PANEL_STATUS_KEYBOARD: {
                showEmojiPanel();
                break;
            }
        }
    }


    //展示键盘面板
    private void showKeyboardPanel() {
        hideSendBtn();
        SoftInputUtils.openSoftInputImmediately(this);
        // The keyboard area is reserved at the known height, but left invisible, before the
        // keyboard callback reports the real size.
        updatePanelHeight(mKeyboardHeight <= 0 ? 500 : mKeyboardHeight, false);
        currentPanelStatus = PANEL_STATUS_KEYBOARD;
    }

    //展示表情面板
    private void showEmojiPanel() {
        hideSendBtn();
        // The status is set to EMOJI before the keyboard is closed, so the hide callback that
        // follows keeps the panel open.
        currentPanelStatus = PANEL_STATUS_EMOJI;
        int keyboardHeight = mKeyboardHeight <= 0 ? 500 : mKeyboardHeight;
        updatePanelHeight(keyboardHeight, true);
        SoftInputUtils.closedSoftInput(this);
    }

    //隐藏面板
    private void hidePanel() {
        // Making the fields non-focusable forces their focus away; they are made focusable again
        // just after so that a later touch can still focus them.
        mEtTitle.setFocusable(false);
        mEtTitle.clearFocus();
        mEtTextContent.setFocusable(false);
        mEtTextContent.clearFocus();

        // Also undoes setEditTextFocused, which had left the title unfocusable.
        mEtTitle.setFocusable(true);
        mEtTitle.setFocusableInTouchMode(true);
        mEtTextContent.setFocusable(true);
        mEtTextContent.setFocusableInTouchMode(true);

        // Height 0 collapses the reserved area, so the editor takes the full space again.
        updatePanelHeight(0, false);
        SoftInputUtils.closedSoftInput(this);
        showSendBtn();
        currentPanelStatus = PANEL_STATUS_IDL;
    }

    //隐藏发送按钮
    private void hideSendBtn() {
        if (mTvSend.getVisibility() == View.VISIBLE) {
            mTvSend.setVisibility(View.GONE);
        }
    }

    //显示发送按钮
    private void showSendBtn() {
        if (mTvSend.getVisibility() == View.GONE) {
            mTvSend.setVisibility(View.VISIBLE);
        }
    }

    //更新面板大小
    private void updatePanelHeight(int height, boolean showEmoji) {
        ViewGroup.LayoutParams params = mEmojiLayout.getLayoutParams();
        params.height = height;
        mEmojiLayout.setLayoutParams(params);
        // INVISIBLE rather than GONE keeps the space of the given height reserved under the editor
        // while the keyboard covers it.
        mEmojiLayout.setVisibility(showEmoji ? View.VISIBLE : View.INVISIBLE);
    }
    //---------------------键盘部分---end------------------------//

    public void setEditTextFocused() {
        // The title is made unfocusable so that focus, and every emoji or delete from the panel,
        // goes to the content field.
        mEtTitle.setFocusable(false);
        mEtTitle.setFocusableInTouchMode(false);
        mEtTitle.clearFocus();
        mEtTextContent.setFocusable(true);
        mEtTextContent.setFocusableInTouchMode(true);
        mEtTextContent.requestFocus();
    }

    /**
     * The task model goes in under the "taskModel" key that initParams reads back.
     */
    public static void launch(Activity activity, MassFriendTaskModel taskModel) {
        Intent intent = new Intent(activity, MassFriendContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("taskModel", taskModel);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, Constant.REQ_CODE_MASS_FRIEND_TASK);
    }

    /**
     * 删除键实现
     */
    @Override
    public void deleteText() {
        setEditTextFocused();
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        // Sends a key-down DEL to the content field, so one character or span is removed just as
        // with the keyboard's delete key.
        mEtTextContent.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

    /**
     * 点击表情后回调
     */
    @Override
    public void emojiClick(String emoji) {
        setEditTextFocused();
        SpannableStringBuilder sb = new SpannableStringBuilder(emoji);
        Drawable drawable = EmoticonUtils.getDrawable(mContext.getResources(), emoji);
        // The emoji text stays in the field and in adMassContent; the ImageSpan over its full
        // length only changes how it is drawn.
        sb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, emoji.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEtTextContent.getText().insert(mEtTextContent.getSelectionStart(), sb);
    }

    private void addChengwei() {
        String text = mEtTextContent.getText() == null ? "" : mEtTextContent.getText().toString();
        // Builds the would-be text only to measure it. Example: 797 characters plus the 3
        // placeholder characters is 800, which reaches the limit and is refused.
        text += returnChengwei;

        if (text.length() >= MAX_WORDS_NUMBER) {
            ToastUtils.showShort(mContext, "只能输入" + MAX_WORDS_NUMBER + "个字符");
        } else {
            SpannableStringBuilder sb = new SpannableStringBuilder(returnChengwei);
            Bitmap bitmap = getChengweiDrawable();
            // The placeholder text is inserted at the cursor, but drawn as the bitmap label from
            // getChengweiDrawable.
            sb.setSpan(new ImageSpan(mContext, bitmap, ImageSpan.ALIGN_BOTTOM), 0, returnChengwei.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mEtTextContent.getText().insert(mEtTextContent.getSelectionStart(), sb);
        }
    }

    public Bitmap getChengweiDrawable() {
        TextPaint paint = new TextPaint();
        paint.setTextSize(mEtTextContent.getTextSize());
        paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);

        Rect bounds = new Rect();// 为了确定包覆文字所需的高宽
        paint.getTextBounds(showChengwei, 0, showChengwei.length(), bounds);// 取得包覆文字的边框

        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = (int) paint.measureText(showChengwei);
        // The bitmap is as wide as the measured label and as tall as the font's full top-to-bottom
        // extent, so no glyph is clipped.
        int height = (int) (fm.bottom - fm.top);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Centers the text vertically. Example: with top -32, bottom 9, ascent -30 and descent 8,
        // the height is 41, 41/2 is 20 in integer division, and the baseline is 20 - (-22)/2 = 31.
        float baseLineY = canvas.getHeight() / 2 - (fm.ascent + fm.descent) / 2;
        canvas.drawText(showChengwei, 0, baseLineY, paint);
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == Constant.REQ_CODE_CHOOSE_VIDEO) {//选择视频
                if (data != null) {
                    // Only the first picked item is used; on an empty result the earlier path is
                    // kept and shown again.
                    selectedVideos = PictureSelector.obtainMultipleResult(data);
                    if (selectedVideos != null && !selectedVideos.isEmpty()) {
                        LocalMedia media = selectedVideos.get(0);
                        videoModel.mediaPath = media.getPath();
                    }
                    // The preview is shown and loaded whenever data comes back, even if the path
                    // is still unset.
                    mVideoView.setVisibility(View.VISIBLE);
                    GlideUtils.loadImage(mContext, videoModel.mediaPath, mIvVideo);
                }
            } else if (requestCode == Constant.REQ_CODE_CHOOSE_IMAGE) {//选择图片
                if (data != null) {
                    selectedImages = PictureSelector.obtainMultipleResult(data);

                    if (selectedImages != null && !selectedImages.isEmpty()) {
                        LocalMedia media = selectedImages.get(0);
                        imageModel.mediaPath = media.getPath();
                    }
                    mIvPicture.setVisibility(View.VISIBLE);
                    GlideUtils.loadImage(mContext, imageModel.mediaPath, mIvPicture);
                }
            }
        }
    }
}
