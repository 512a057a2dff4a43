/*
 * Fragment for composing one mass circle post in one of three send types: images (0), video (1) or
 * link (2). The send type picks which media section is visible, and each text field writes
 * straight into the shared submitModel through its listener. Picker and location results come back
 * through onActivityResult and fill imageModels, videoModel, linkImageModel and the location
 * fields. verifyData checks all of this and builds massCircleTaskModel. The next buttons pass that
 * task to the send-object screen, while the draft button hands it to the bound MassCircleService
 * and waits for the result that carries the same taskId. The keyboard and the emoji panel share
 * one panel slot, and currentPanelStatus tracks which of them is open: idle, emoji or keyboard.
 */
package com.dordevo.wechatc.views.home.mine.masscircle;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.mediaselector.media.PictureSelector;
import com.dordevo.mediaselector.media.PictureVideoPlayActivity;
import com.dordevo.mediaselector.media.decoration.GridSpacingItemDecoration;
import com.dordevo.mediaselector.media.entity.LocalMedia;
import com.dordevo.pickerview.builder.TimePickerBuilder;
import com.dordevo.pickerview.listener.OnTimeSelectChangeListener;
import com.dordevo.pickerview.listener.OnTimeSelectListener;
import com.dordevo.pickerview.view.TimePickerView;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MedialModel;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.common.base.BaseFragment;
import com.dordevo.wechatc.utils.EmoticonUtils;
import com.dordevo.wechatc.utils.KeyboardPatch;
import com.dordevo.wechatc.utils.MediaSelectorUtils;
import com.dordevo.wechatc.utils.SimpleTextChangedListener;
import com.dordevo.wechatc.utils.ThreadUtils;
import com.dordevo.wechatc.utils.app.BitmapUtils;
import com.dordevo.wechatc.utils.app.DateUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.LogUtils;
import com.dordevo.wechatc.utils.app.SPUtils;
import com.dordevo.wechatc.utils.app.SoftInputUtils;
import com.dordevo.wechatc.utils.app.ToastUtils;
import com.dordevo.wechatc.utils.image.GlideUtils;
import com.dordevo.wechatc.views.common.emoji.EmojiFragment;
import com.dordevo.wechatc.views.home.mine.masscircle.circlelocation.CircleLocationSeletActivity;
import com.dordevo.wechatc.views.home.mine.masscircle.circlelocation.LocationType;
import com.dordevo.wechatc.views.home.mine.masscircle.model.MassCircleSubmitModel;
import com.dordevo.wechatc.views.home.mine.masscircle.model.MassCircleTaskModel;
import com.dordevo.wechatc.views.home.mine.masscircle.service.MassCircleService;
import com.dordevo.wechatc.views.home.mine.masscircle.service.OnCircleServiceListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * As the EmojiFragment callback, this fragment receives deleteText and emojiClick from the child
 * emoji panel that initView attaches; both act on the content field.
 */
public class MassCircleContentFragment extends BaseFragment implements View.OnClickListener, EmojiFragment.EmojiCallBack {

    private static final String ARG_SEND_TYPE = "sendType";
    private static final String ARG_SUBMIT_MODEL = "submitModel";
    /**
     * Used only by the draft action, where nextInt() is added to the current time to form the task
     * id; the constructor argument fixes the seed.
     */
    private Random random = new Random(100000);

    /**
     * Without a submit model, onCreate creates an empty one and submitType stays 0, so the screen
     * starts as a new post.
     */
    public static MassCircleContentFragment newInstance(int sendType) {
        Bundle args = new Bundle();
        args.putInt(ARG_SEND_TYPE, sendType);
        MassCircleContentFragment fragment = new MassCircleContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passing an existing model makes onCreate set submitType to 1, and initData then fills the
     * fields from that model.
     */
    public static MassCircleContentFragment newInstance(int sendType, MassCircleSubmitModel submitModel) {
        Bundle args = new Bundle();
        args.putInt(ARG_SEND_TYPE, sendType);
        args.putParcelable(ARG_SUBMIT_MODEL, submitModel);
        MassCircleContentFragment fragment = new MassCircleContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private NestedScrollView mNsvContent;
    private RadioGroup mRgSendType;
    private AppCompatRadioButton mRbSendTypeImmediately;
    private AppCompatRadioButton mRbSendTypeTiming;
    private View mDateLayout;
    private TextView mTvDate;
    private EditText mEtTitle;
    private EditText mEtContent;
    private TextView mTvWordsNumber;
    private ImageView mIvEmoji;
    private View mLocationLayout;
    private TextView mTvLocation;
    private View mImageLayout;
    private RecyclerView mRvContent;
    private View mVideoLayout;
    private View flVideo;
    private View llVideo;
    private View videoView;
    private ImageView ivVideo;
    private ImageView ivPlay;
    private View mLinkLayout;
    private EditText mEtLinkTitle;
    private EditText mEtLink;
    private ImageView mIvLinkImage;
    private FrameLayout mEmojiLayout;
    private View mOperationLayout;
    private View mButtonLayout;
    private TextView mTvNextSingle;
    private TextView mTvNext;
    private TextView mTvDraft;

    private static final int PANEL_STATUS_IDL = 0;
    private static final int PANEL_STATUS_EMOJI = 1;
    private static final int PANEL_STATUS_KEYBOARD = 2;

    /**
     * Enforced by the content listener, which also drives the "n/800" counter.
     */
    private static final int MAX_WORDS_NUMBER = 800;   //最大文字个数
    /**
     * The add cell is appended only while fewer than this many entries are in imageModels, so a
     * full grid of 9 shows no add cell.
     */
    private static final int MAX_IMAGE_NUMBER = 9;     //最大图片张数

    /**
     * Created and enabled in initPanelListener and disabled in onDestroyView; it reports keyboard
     * show and hide events with their height.
     */
    private KeyboardPatch keyboardPatch;
    /**
     * Height used for the panel when the emoji panel or keyboard opens; it is loaded in initParams
     * and updated every time the keyboard reports itself shown.
     */
    private int mKeyboardHeight;

    private EmojiFragment emojiFragment;

    private int sendType;//发送类型  0图片云集 1视频发布 2链接发布
    private int submitType; //提交类型  0新建  1编辑
    /**
     * Shared draft state: listeners and pickers write into it, verifyData completes it, and it is
     * attached to the task handed to the next screen or to the service.
     */
    private MassCircleSubmitModel submitModel;

    /**
     * Set from the location screen's result; verifyData maps it to adSendLocation.
     */
    private LocationType locationType = LocationType.NONE;
    /**
     * Only kept for the CUSTOM location type; it is cleared to "" when NONE or CURRENT comes back.
     */
    private String customText;

    private ImageAdapter adapter;
    /**
     * Placeholder add cell, marked by isEmpty. The same instance is reused everywhere, so contains
     * and remove find it by identity.
     */
    private MedialModel addModel;
    /**
     * Passed to the image picker as the current selection. removeClick only removes from it when
     * the position is in range, since images restored in edit mode are not in this list.
     */
    private List<LocalMedia> mSelectedImages = new ArrayList<>();
    /**
     * Backs the image grid and is also read by the drag callback. When fewer than 9 entries are
     * present and the add cell is in the list, it is the last entry.
     */
    private List<MedialModel> imageModels = new ArrayList<>();

    /**
     * Holds either a remote medialUrl (restored in edit mode) or a local mediaPath (from the
     * picker); verifyData requires one of the two.
     */
    private MedialModel videoModel;
    private List<LocalMedia> selectedVideos = new ArrayList<>();

    private String linkTitle;
    private String link;
    /**
     * Same URL-or-path rule as videoModel, for the link's thumbnail image.
     */
    private MedialModel linkImageModel;
    private List<LocalMedia> selectedLinkImages = new ArrayList<>();

    private TimePickerView mTimePickerView;
    /**
     * Last time chosen in the picker, as "yyyy-MM-dd HH:mm:ss". It presets the picker when it
     * opens again.
     */
    private String endTime;

    /**
     * Written by showEmojiPanel, showKeyboardPanel, hidePanel and the keyboard listener;
     * togglePannel reads it to pick the next state.
     */
    private int currentPanelStatus = PANEL_STATUS_IDL;

    /**
     * One reused DEL key-down event, dispatched by deleteText to the content field.
     */
    private KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);

    @Override
    public int contentRes() {
        return R.layout.fragment_layout_mass_circle_content;
    }


    /**
     * Reads the arguments, decides between new and edit mode, and binds the service. The binding
     * is asynchronous, so massCircleService stays null until onServiceConnected runs; the draft
     * path checks for that null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sendType = getArguments().getInt(ARG_SEND_TYPE);
            submitModel = getArguments().getParcelable(ARG_SUBMIT_MODEL);
        }
        if (submitModel != null) {
            submitType = 1;
        } else {
            submitModel = new MassCircleSubmitModel();
        }
        // This runs for a passed-in model too, so the send type from the arguments always wins
        // over the model's own value.
        submitModel.adCoshowType = sendType;

        // Paired with unbindService in onDestroy.
        mContext.bindService(new Intent(mContext, MassCircleService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Id of the latest draft task sent to the service; circleServiceListener ignores results
     * carrying any other id.
     */
    private long taskId;
    private MassCircleService massCircleService;
    private MassCircleTaskModel massCircleTaskModel;
    /**
     * Only stores the service instance. The result listener is registered later, when a draft is
     * submitted.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MassCircleService.MassCircleBinder binder = (MassCircleService.MassCircleBinder) service;
            massCircleService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * A result is handled only when its taskId matches the last draft and a host callback is
     * attached. On success the activity finishes with RESULT_OK; on failure the service's errMsg
     * is shown and the screen stays open.
     */
    private OnCircleServiceListener circleServiceListener = new OnCircleServiceListener() {
        @Override
        public void circleServiceResult(MassCircleTaskModel massCircleTaskModel) {
            if (massCircleTaskModel.taskId == taskId && callback != null) {
                callback.loadComplete();
                if (massCircleTaskModel.isSuccess) {
                    LogUtils.et(TAG, "朋友圈上传成功");
                    ToastUtils.showShort(mContext, "保存草稿成功！");
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    LogUtils.et(TAG, "朋友圈上传失败");
                    ToastUtils.showShort(mContext, massCircleTaskModel.errMsg);
                }
            }
        }
    };

    /**
     * Looks up every view and sets up the grid, the emoji panel and the time picker. The grid has
     * 3 columns with spacing 2, and nested scrolling is disabled so that it moves with the outer
     * NestedScrollView.
     */
    @Override
    protected void initView() {
        mNsvContent = (NestedScrollView) contentView.findViewById(R.id.nsv_content);
        mRgSendType = (RadioGroup) contentView.findViewById(R.id.rg_send_type);
        mRbSendTypeImmediately = (AppCompatRadioButton) contentView.findViewById(R.id.rb_send_type_immediately);
        mRbSendTypeTiming = (AppCompatRadioButton) contentView.findViewById(R.id.rb_send_type_timing);
        mDateLayout = contentView.findViewById(R.id.date_layout);
        mTvDate = (TextView) contentView.findViewById(R.id.tv_date);
        mEtTitle = (EditText) contentView.findViewById(R.id.et_title);
        mEtContent = (EditText) contentView.findViewById(R.id.et_content);
        mTvWordsNumber = (TextView) contentView.findViewById(R.id.tv_words_number);
        mIvEmoji = (ImageView) contentView.findViewById(R.id.iv_emoji);
        mLocationLayout = contentView.findViewById(R.id.location_layout);
        mTvLocation = (TextView) contentView.findViewById(R.id.tv_location);
        mImageLayout = contentView.findViewById(R.id.image_layout);
        mRvContent = (RecyclerView) contentView.findViewById(R.id.rv_content);
        mRvContent.setLayoutManager(new GridLayoutManager(mContext, 3));
        mRvContent.addItemDecoration(new GridSpacingItemDecoration(3, 2, false));
        mRvContent.setNestedScrollingEnabled(false);
        mVideoLayout = contentView.findViewById(R.id.video_layout);
        flVideo = contentView.findViewById(R.id.fl_video);
        llVideo = contentView.findViewById(R.id.ll_video);
        videoView = contentView.findViewById(R.id.video_view);
        ivVideo = (ImageView) contentView.findViewById(R.id.iv_video);
        ivPlay = (ImageView) contentView.findViewById(R.id.iv_play);
        mLinkLayout = contentView.findViewById(R.id.link_layout);
        mEtLinkTitle = (EditText) contentView.findViewById(R.id.et_link_title);
        mEtLink = (EditText) contentView.findViewById(R.id.et_link);
        mIvLinkImage = (ImageView) contentView.findViewById(R.id.iv_link_image);
        mEmojiLayout = (FrameLayout) contentView.findViewById(R.id.layout_emoji);
        mOperationLayout = contentView.findViewById(R.id.operation_layout);
        mButtonLayout = contentView.findViewById(R.id.button_layout);
        mTvNextSingle = (TextView) contentView.findViewById(R.id.tv_next_single);
        mTvNext = (TextView) contentView.findViewById(R.id.tv_next);
        mTvDraft = (TextView) contentView.findViewById(R.id.tv_draft);

        //添加表情面板Fragment
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The callback is set on the new EmojiFragment instance itself, so it is in place even
        // though the transaction is committed asynchronously.
        fragmentTransaction.replace(R.id.layout_emoji, emojiFragment = new EmojiFragment());
        fragmentTransaction.commit();
        emojiFragment.setCallBack(this);


        // The picker is built once here; the date click checks it for null before using it.
        initTimePicker();

    }

    /**
     * Order matters here. Visibility is set by send type, then the placeholder models are created,
     * then an edited model is restored, and the adapter is created last so it wraps the filled
     * imageModels. initListener calls adapter.setListener, so it depends on this method having run
     * first.
     */
    @Override
    protected void initData() {
        switch (sendType) {
            case 0:
                mImageLayout.setVisibility(View.VISIBLE);
                mVideoLayout.setVisibility(View.GONE);
                mLinkLayout.setVisibility(View.GONE);
                break;
            case 1:
                mImageLayout.setVisibility(View.GONE);
                mVideoLayout.setVisibility(View.VISIBLE);
                mLinkLayout.setVisibility(View.GONE);
                break;
            case 2:
                mImageLayout.setVisibility(View.GONE);
                mVideoLayout.setVisibility(View.GONE);
                mLinkLayout.setVisibility(View.VISIBLE);
                break;
        }
        // Defaults to immediate sending; for an edited model with adCoshowSend 1, the block below
        // switches it to timing.
        mRbSendTypeImmediately.setChecked(true);

        addModel = new MedialModel();
        addModel.isEmpty = true;

        videoModel = new MedialModel();
        videoModel.medialType = sendType;

        linkImageModel = new MedialModel();
        linkImageModel.medialType = sendType;


        if (submitType != 0) {
            // The meaning of adCoshowImg depends on the send type. For images it is the list of
            // URLs, for video its entry 0 is the video URL, and for a link it needs exactly 4
            // entries: title at 0, image URL at 1 and link at 2. Each branch clears the list once
            // it has been copied into the local models.
            if (!(submitModel.adCoshowImg == null || submitModel.adCoshowImg.isEmpty())) {
                switch (sendType) {
                    case 0:
                        MedialModel medialModel;
                        for (int i = 0; i < submitModel.adCoshowImg.size(); i++) {
                            medialModel = new MedialModel();
                            medialModel.medialType = sendType;
                            medialModel.medialUrl = submitModel.adCoshowImg.get(i);
                            imageModels.add(medialModel);
                        }
                        // Example: 4 restored URLs give 5 cells, with the add cell last; 9 URLs
                        // give 9 cells and no add cell.
                        if (imageModels.size() < MAX_IMAGE_NUMBER) {
                            imageModels.add(addModel);
                        }
                        submitModel.adCoshowImg.clear();

                        break;
                    case 1:
                        videoModel.medialUrl = submitModel.adCoshowImg.get(0);

                        // The video frame is extracted off the UI thread, and only the view
                        // changes are posted back to it.
                        ThreadUtils.runOnSubThread(new Runnable() {
                            @Override
                            public void run() {
                                final Bitmap bitmap = BitmapUtils.getNetVideoBitmap(videoModel.medialUrl);
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ivVideo.setImageBitmap(bitmap);
                                        llVideo.setVisibility(View.INVISIBLE);
                                        videoView.setVisibility(View.VISIBLE);
                                        ivVideo.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        });
                        submitModel.adCoshowImg.clear();
                        break;
                    case 2:
                        // With any count other than 4, the link fields and image stay empty and
                        // adCoshowImg is left as it was.
                        if (submitModel.adCoshowImg.size() == 4) {
                            linkImageModel.medialUrl = submitModel.adCoshowImg.get(1);
                            GlideUtils.loadImage(mContext, linkImageModel.medialUrl, mIvLinkImage);

                            if (!TextUtils.isEmpty(submitModel.adCoshowImg.get(0))) {
                                mEtLinkTitle.setText(linkTitle = submitModel.adCoshowImg.get(0));
                            }
                            if (!TextUtils.isEmpty(submitModel.adCoshowImg.get(2))) {
                                mEtLink.setText(link = submitModel.adCoshowImg.get(2));
                            }
                            submitModel.adCoshowImg.clear();
                        }
                        break;
                }

            }


            if (!TextUtils.isEmpty(submitModel.adCoshowTitle)) {
                mEtTitle.setText(submitModel.adCoshowTitle);
            }

            if (!TextUtils.isEmpty(submitModel.adCoshowTxt)) {
                // Converts the stored text back to spannable text, so emoticons show in the field
                // again.
                mEtContent.setText(EmoticonUtils.replaceEmoticon(mContext.getResources(), submitModel.adCoshowTxt));
            }


            // Mirrors the timing branch of the radio listener: the date row and two-button row
            // show and the single next button hides. endTime is not set here, so the picker still
            // opens at now + 7 minutes.
            if (submitModel.adCoshowSend == 1) {
                mRbSendTypeTiming.setChecked(true);
                mTvDate.setText(submitModel.adCoshowEndime);
                mDateLayout.setVisibility(View.VISIBLE);
                mButtonLayout.setVisibility(View.VISIBLE);
                mTvNextSingle.setVisibility(View.GONE);
            }
        } else {
            // A new post starts with only the add cell.
            imageModels.add(addModel);
        }


        // The adapter is given imageModels itself; later code edits this list and then calls
        // refresh with it.
        mRvContent.setAdapter(adapter = new ImageAdapter(mContext, imageModels));
    }

    @Override
    protected void initListener() {
        mTvNext.setOnClickListener(this);
        mTvNextSingle.setOnClickListener(this);
        mTvDraft.setOnClickListener(this);

        mIvEmoji.setOnClickListener(this);
        // Switching to immediate drops any chosen time from the model and the view. Switching to
        // timing only reveals the date row, so verifyData rejects the post until a time is picked.
        mRgSendType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LogUtils.et(TAG, "checkedId=" + checkedId);
                switch (checkedId) {
                    case R.id.rb_send_type_immediately:
                        submitModel.adCoshowSend = 0;
                        submitModel.adCoshowEndime = null;
                        mTvDate.setText("");
                        mDateLayout.setVisibility(View.GONE);
                        mButtonLayout.setVisibility(View.GONE);
                        mTvNextSingle.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_send_type_timing:
                        submitModel.adCoshowSend = 1;
                        mDateLayout.setVisibility(View.VISIBLE);
                        mButtonLayout.setVisibility(View.VISIBLE);
                        mTvNextSingle.setVisibility(View.GONE);
                        break;
                }
            }
        });

        //输入内容更改监听
        mEtTitle.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    submitModel.adCoshowTitle = s.toString();
                }
            }
        });
        mEtContent.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // Above 800 characters, the inserted count characters are cut out again,
                    // wherever the insert happened. setText runs this listener again with the
                    // shorter text.
                    if (s.length() > MAX_WORDS_NUMBER) {
                        // Example: with 798 characters, pasting 5 at start 10 gives 803; cutting
                        // s[10..15) restores the 798 and puts the cursor back at 10.
                        CharSequence result = TextUtils.concat(s.subSequence(0, start), s.subSequence(start + count, s.length()));
                        mEtContent.setText(result);
                        mEtContent.setSelection(start);
                        mTvWordsNumber.setText(result.length() + "/" + MAX_WORDS_NUMBER);
                        ToastUtils.showShort(mContext, "只能输入" + MAX_WORDS_NUMBER + "个字符");
                        submitModel.adCoshowTxt = result.toString();
                    } else {
                        // Within the limit, the counter and model simply follow the text.
                        mTvWordsNumber.setText(s.length() + "/" + MAX_WORDS_NUMBER);
                        submitModel.adCoshowTxt = s.toString();
                    }
                }
            }
        });
        // The link title and URL are kept in fields rather than in submitModel; verifyData copies
        // them into the task.
        mEtLinkTitle.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    linkTitle = s.toString();
                }
            }
        });
        mEtLink.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    link = s.toString();
                }
            }
        });

        // addClick opens the multi-image picker with the current selection; onActivityResult then
        // rebuilds the whole list from the result.
        adapter.setListener(new ImageAdapter.OnImageClickListener() {
            @Override
            public void addClick() {
                MediaSelectorUtils.selectMultipleImage(getActivity(), MAX_IMAGE_NUMBER, Constant.REQ_CODE_CHOOSE_IMAGE, mSelectedImages);
            }

            @Override
            public void removeClick(int position) {
                LogUtils.et(TAG, "position:" + position);
                if (position < mSelectedImages.size()) {
                    mSelectedImages.remove(position);
                }
                // Example: removing one cell from a full grid of 9 leaves 8, so the add cell is
                // appended at the end again.
                imageModels.remove(position);
                if (imageModels.size() < MAX_IMAGE_NUMBER) {
                    if (!imageModels.contains(addModel)) {
                        imageModels.add(addModel);
                    }
                }
                adapter.refresh(imageModels);
            }
        });

        // Enables drag-to-reorder in the grid through MItemTouchCallback.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new MItemTouchCallback());
        mItemTouchHelper.attachToRecyclerView(mRvContent);

        flVideo.setOnClickListener(this);
        mIvLinkImage.setOnClickListener(this);

        initPanelListener();

        //点击其它地方
        mNsvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hidePanel();
                return false;
            }
        });

        mDateLayout.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        mLocationLayout.setOnClickListener(this);
    }

    @Override
    protected void initParams() {
        // Falls back to 500 when no keyboard height has been saved under "keyboard_height".
        mKeyboardHeight = SPUtils.getInt("keyboard_height", 500);
    }

    /**
     * Holds the host activity when it implements the interface, and is cleared in onDetach; the
     * service result listener checks it for null.
     */
    private MassCircleContentFragment.OnCircleContentFragmentListener callback;

    /**
     * The host gets loadStart before a draft is handed to the service and loadComplete when the
     * matching result arrives.
     */
    public interface OnCircleContentFragmentListener {

        void loadStart();

        void loadComplete();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MassCircleContentFragment.OnCircleContentFragmentListener) {
            callback = (MassCircleContentFragment.OnCircleContentFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    /**
     * The listener is removed before unbinding, so the service no longer holds this fragment's
     * listener once it is destroyed.
     */
    @Override
    public void onDestroy() {
        if (massCircleService != null && circleServiceListener != null) {
            massCircleService.removeListener(circleServiceListener);
        }
        getContext().unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * When the keyboard shows, the status becomes keyboard, the panel takes the keyboard's height
     * and the operation row hides. When it hides, the panel collapses unless the emoji panel is
     * what replaced it; the operation row then shows only if the status ended up idle.
     */
    private void initPanelListener() {
        keyboardPatch = KeyboardPatch.patch(getActivity());
        keyboardPatch.setKeyboardListener(new KeyboardPatch.OnKeyboardListener() {
            @Override
            public void onKeyboardChange(boolean show, int height) {
                if (show) {
                    //键盘弹出时，表情面板高度与键盘高度一致
                    currentPanelStatus = PANEL_STATUS_KEYBOARD;
                    updatePanelHeight(height, false);
                    mKeyboardHeight = height;
                    hideSendBtn();
                } else {
                    // showEmojiPanel sets the status to emoji before closing the keyboard, so the
                    // hide event that follows leaves the emoji panel open.
                    if (currentPanelStatus != PANEL_STATUS_EMOJI) {
                        hidePanel();
                    }
                    if (currentPanelStatus != PANEL_STATUS_IDL) {
                        hideSendBtn();
                    } else {
                        showSendBtn();
                    }
                }
            }
        });
        keyboardPatch.enable();
    }

    /**
     * Cycles the panel: idle or keyboard opens emoji, and emoji goes back to the keyboard. Focus
     * moves to the content field first, so emoji input and the keyboard both target it.
     */
    public void togglePannel() {
        reqesutFocustForEditContent();
        switch (currentPanelStatus) {
            case PANEL_STATUS_IDL:
                showEmojiPanel();
                break;
            case PANEL_STATUS_EMOJI:
                showKeyboardPanel();
                break;
            case PANEL_STATUS_KEYBOARD:
                showEmojiPanel();
                break;
        }
    }


    private void showKeyboardPanel() {
        hideSendBtn();
        //弹出键盘
        SoftInputUtils.openSoftInputImmediately(getActivity());
        // Uses 500 if no positive height has been recorded yet.
        int keyboardHeight = mKeyboardHeight > 0 ? mKeyboardHeight : 500;

        //面板保持键盘高度，不显示Emoji
        updatePanelHeight(keyboardHeight, false);

        currentPanelStatus = PANEL_STATUS_KEYBOARD;
    }

    private void showEmojiPanel() {
        hideSendBtn();
        // The status is set before the keyboard is closed; the keyboard listener relies on this to
        // keep the emoji panel open.
        currentPanelStatus = PANEL_STATUS_EMOJI;
        //更新Emoji高度
        int keyboardHeight = mKeyboardHeight > 0 ? mKeyboardHeight : 500;
        updatePanelHeight(keyboardHeight, true);

        //隐藏键盘
        SoftInputUtils.closedSoftInput(getActivity());
    }

    /**
     * Makes both fields briefly unfocusable to drop their focus, then makes them focusable again,
     * leaving focus on the content field. The panel is then collapsed to height 0, the keyboard is
     * closed, the operation row is restored and the status returns to idle.
     */
    private void hidePanel() {
        //使布局上的EditText失去焦点
        mEtContent.setFocusable(false);
        mEtContent.clearFocus();
        mEtTitle.setFocusable(false);
        mEtTitle.clearFocus();
        mEtTitle.setFocusable(true);
        mEtTitle.setFocusableInTouchMode(true);
        mEtContent.setFocusable(true);
        mEtContent.setFocusableInTouchMode(true);
        mEtContent.requestFocus();

        //隐藏面板（键盘和Emoji），恢复发送按钮
        updatePanelHeight(0, false);
        SoftInputUtils.closedSoftInput(getActivity());
        showSendBtn();

        //重置标志
        currentPanelStatus = PANEL_STATUS_IDL;
    }


    private void hideSendBtn() {
        if (mOperationLayout.getVisibility() == View.VISIBLE) {
            mOperationLayout.setVisibility(View.GONE);
        }
    }

    private void showSendBtn() {
        if (mOperationLayout.getVisibility() == View.GONE) {
            mOperationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the reserved height blank, VISIBLE shows the emoji grid, and a height of 0
     * collapses the panel completely.
     */
    private void updatePanelHeight(int height, boolean isShowEmoji) {
        ViewGroup.LayoutParams layoutParams = mEmojiLayout.getLayoutParams();
        layoutParams.height = height;
        mEmojiLayout.setLayoutParams(layoutParams);

        mEmojiLayout.setVisibility(isShowEmoji ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The picker opens at now + 7 minutes, or at the last chosen time; 7 minutes is above
            // the 5-minute minimum that verifyData enforces.
            case R.id.date_layout:
                if (mTimePickerView != null) {
                    Calendar calEnd = Calendar.getInstance();
                    calEnd.add(Calendar.MINUTE, 7);
                    if (!TextUtils.isEmpty(endTime)) {
                        calEnd.setTime(DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", endTime));
                    }
                    mTimePickerView.setDate(calEnd);
                    mTimePickerView.show();
                }
                break;
            case R.id.iv_emoji:
                togglePannel();
                break;

            case R.id.fl_video:   //选择视频
                MediaSelectorUtils.selectSimpleVideo(getActivity(), 15, 10 * 1024 * 1024L, Constant.REQ_CODE_CHOOSE_VIDEO, selectedVideos);
                break;
            case R.id.iv_play:
                // Prefers the remote URL (edit mode) and falls back to the local path from the
                // picker.
                String videoPath;
                if (!TextUtils.isEmpty(videoModel.medialUrl)) {
                    videoPath = videoModel.medialUrl;
                } else {
                    videoPath = videoModel.mediaPath;
                }
                Intent intent = new Intent(getActivity(), PictureVideoPlayActivity.class);
                intent.putExtra("video_path", videoPath);
                getActivity().startActivity(intent);
                break;

            case R.id.iv_link_image:  //选择链接图片
                MediaSelectorUtils.selectSimpleImage(getActivity(), Constant.REQ_CODE_CHOOSE_LINK_IMGAE, selectedLinkImages);
                break;

            case R.id.location_layout:  //选择位置
                CircleLocationSeletActivity.launch(getActivity(), locationType, customText);
                break;

            // Both next buttons go through the same path; verifyData builds massCircleTaskModel,
            // which is then passed to the send-object screen.
            case R.id.tv_next:
            case R.id.tv_next_single:
                if (verifyData()) {
                    MassCircleSendObjectActivity.launch(mActivity, massCircleTaskModel);
                }
                break;

            // Saves as a draft by setting adCoshowState to 2 and queuing the task on the service
            // under a new taskId. If the service has not connected yet, nothing is submitted.
            case R.id.tv_draft:
                if (verifyData()) {
                    LogUtils.et(TAG, GsonUtils.gson.toJson(massCircleTaskModel.submitModel.adCoshowWechat));
                    massCircleTaskModel.submitModel.adCoshowState = 2;
                    // nextInt() can be negative; being an int, it is promoted to long and added to
                    // the current millis.
                    taskId = random.nextInt() + System.currentTimeMillis();
                    massCircleTaskModel.taskId = taskId;
                    if (massCircleService != null) {
                        callback.loadStart();
                        massCircleService.addTask(massCircleTaskModel);
                        // The listener is set after the task is added; circleServiceListener then
                        // picks out this task's result by taskId.
                        massCircleService.setListener(circleServiceListener);
                    }
                }
                break;
        }
    }

    /**
     * Checks, in order: the scheduled time, the title, the media for the send type, and then the
     * location. It stops at the first failure with a toast and returns false. Once the title
     * passes, it builds a fresh massCircleTaskModel, and the model is fully filled only when true
     * is returned.
     */
    private boolean verifyData() {
        if (submitModel.adCoshowSend != 0) {
            if (TextUtils.isEmpty(submitModel.adCoshowEndime)) {
                ToastUtils.showShort(mContext, "请选择执行时间！");
                return false;
            }

            // Example: a chosen time of 10:03:00 checked at 10:00:00 gives 180000 ms, which is
            // below 300000, so the time is cleared and the user must pick again.
            long time = DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", submitModel.adCoshowEndime).getTime() - System.currentTimeMillis();
            if (time < 60 * 5 * 1000) {
                mTvDate.setText("");
                submitModel.adCoshowEndime = null;
                ToastUtils.showShort(mContext, "执行时间必须在5分钟之后！");
                return false;
            }
        }


        if (TextUtils.isEmpty(submitModel.adCoshowTitle)) {
            ToastUtils.showShort(mContext, "请输入发送朋友圈主题！");
            return false;
        }


        massCircleTaskModel = new MassCircleTaskModel();
        switch (sendType) {
            case 0:
                // Text is optional for image and video posts, where empty text is stored as "";
                // link posts require it.
                if (TextUtils.isEmpty(submitModel.adCoshowTxt)) {
                    submitModel.adCoshowTxt = "";
                }
                List<MedialModel> taskImages = new ArrayList<>();
                if (imageModels != null) {
                    // The add cell is left out of a copy of the image list that goes into the
                    // task, so the grid's list keeps its add cell.
                    taskImages.addAll(imageModels);
                    taskImages.remove(addModel);
                }
                massCircleTaskModel.imageModels = taskImages;
                break;
            case 1:
                if (TextUtils.isEmpty(submitModel.adCoshowTxt)) {
                    submitModel.adCoshowTxt = "";
                }

                // Either a remote URL or a local path is enough.
                if (TextUtils.isEmpty(videoModel.mediaPath) && TextUtils.isEmpty(videoModel.medialUrl)) {
                    ToastUtils.showShort(mContext, "请选择视频！");
                    return false;
                }
                massCircleTaskModel.videoModel = videoModel;
                break;
            case 2:
                if (TextUtils.isEmpty(submitModel.adCoshowTxt)) {
                    ToastUtils.showShort(mContext, "请输入发送朋友圈内容！");
                    return false;
                }

                if (TextUtils.isEmpty(linkTitle)) {
                    ToastUtils.showShort(mContext, "请输入链接标题！");
                    return false;
                }
                massCircleTaskModel.linkTitle = linkTitle;
                if (TextUtils.isEmpty(link)) {
                    ToastUtils.showShort(mContext, "请输入链接！");
                    return false;
                }
                massCircleTaskModel.link = link;

                if (TextUtils.isEmpty(linkImageModel.mediaPath) && TextUtils.isEmpty(linkImageModel.medialUrl)) {
                    ToastUtils.showShort(mContext, "请选择链接图片！");
                    return false;
                }
                massCircleTaskModel.linkImageModel = linkImageModel;
                break;
        }


        // CURRENT is sent as the fixed marker "currentLocation" and CUSTOM as the user's text;
        // NONE sends "".
        switch (locationType) {
            case NONE:
                submitModel.adSendLocation = "";
                break;
            case CURRENT:
                submitModel.adSendLocation = "currentLocation";
                break;
            case CUSTOM:
                submitModel.adSendLocation = customText;
                break;
        }

        // The task also records whether this is a new (0) or edited (1) post.
        massCircleTaskModel.submitType = submitType;
        massCircleTaskModel.submitModel = submitModel;

        return true;

    }

    /**
     * Sends the shared DEL key-down event to the content field, which handles it like a backspace
     * press from the keyboard.
     */
    @Override
    public void deleteText() {
        reqesutFocustForEditContent();
        mEtContent.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);

    }

    /**
     * The emoji key text itself is inserted, with an ImageSpan over all of its characters. The
     * field therefore shows the image while its text, and so adCoshowTxt, keeps the key. Example:
     * a 4-character key gets a span over 0..4.
     */
    @Override
    public void emojiClick(String key) {
        reqesutFocustForEditContent();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(key);
        Drawable drawable = EmoticonUtils.getDrawable(mContext.getResources(), key);
        ImageSpan emojiSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        spannableString.setSpan(emojiSpan, 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEtContent.getText().insert(mEtContent.getSelectionStart(), spannableString);
    }


    /**
     * The title is made unfocusable so that requestFocus lands on the content field; it stays that
     * way until hidePanel makes it focusable again.
     */
    public void reqesutFocustForEditContent() {
        mEtTitle.setFocusable(false);
        mEtTitle.setFocusableInTouchMode(false);
        mEtTitle.clearFocus();
        mEtContent.setFocusable(true);
        mEtContent.setFocusableInTouchMode(true);
        mEtContent.requestFocus();
    }

    /**
     * Stops keyboard tracking when the view goes away; initPanelListener enables it again if the
     * view is rebuilt.
     */
    @Override
    public void onDestroyView() {
        if (keyboardPatch != null) {
            keyboardPatch.disable();
        }
        super.onDestroyView();

    }


    /**
     * Grid adapter with two cell kinds: the add cell (isEmpty) and an image cell with a delete
     * button. Clicks are forwarded to OnImageClickListener.
     */
    static class ImageAdapter extends BaseRecyclerAdapter<MedialModel> {

        private static final int ITEM_TYPE_ADD_IMAGE = 0;   //添加图片
        private static final int ITEM_TYPE_ADD_CONTENT = 1; //显示图片
        private MassCircleContentFragment.ImageAdapter.OnImageClickListener listener;

        public void setListener(OnImageClickListener listener) {
            this.listener = listener;
        }

        public ImageAdapter(Context context, List<MedialModel> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            // The cell type comes only from the isEmpty flag, so any entry other than addModel is
            // shown as an image.
            if (mDatas.get(position).isEmpty) {
                return ITEM_TYPE_ADD_IMAGE;
            } else {
                return ITEM_TYPE_ADD_CONTENT;
            }
        }

        @Override
        protected void bindData(final BaseViewHolder holder, final int position, final MedialModel item) {
            int itemViewType = getItemViewType(position);
            switch (itemViewType) {
                case ITEM_TYPE_ADD_IMAGE:
                    ImageView ivAdd = (ImageView) holder.getView(R.id.iv_image);
                    ivAdd.setBackgroundResource(R.drawable.icon_add);
                    ivAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.addClick();
                            }
                        }
                    });
                    break;
                case ITEM_TYPE_ADD_CONTENT:
                    ImageView ivImage = (ImageView) holder.getView(R.id.iv_image);
                    ImageView ivDelete = (ImageView) holder.getView(R.id.iv_delete);
                    // Restored images load from their remote URL, and newly picked ones from their
                    // local path.
                    if (!TextUtils.isEmpty(item.medialUrl)) {
                        GlideUtils.loadImage(mContext, item.medialUrl, ivImage);
                    } else {
                        GlideUtils.loadImage(mContext, item.mediaPath, ivImage);
                    }
                    ivDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The current adapter position is read at click time, since a drag
                            // moves items without binding them again; removeClick uses it to
                            // index imageModels.
                            int currentPosition = holder.getAdapterPosition();
                            if (listener != null && currentPosition != RecyclerView.NO_POSITION) {
                                listener.removeClick(currentPosition);
                            }
                        }
                    });
                    break;
            }


        }

        /**
         * Each cell type inflates its own item layout; both layouts contain iv_image.
         */
        @Override
        protected int getLayoutId(int itemViewType) {
            if (itemViewType == ITEM_TYPE_ADD_IMAGE) {
                return R.layout.item_layout_mass_circle_add_image;
            } else {
                return R.layout.item_layout_mass_circle_image;
            }
        }

        /**
         * addClick comes from the add cell; removeClick gets the adapter position of the image
         * cell to delete.
         */
        public interface OnImageClickListener {

            void addClick();

            void removeClick(int position);
        }
    }


    /******************* 切换顺序处理 *******************/
    class MItemTouchCallback extends ItemTouchHelper.Callback {
        /**
         * Indexes imageModels by layout position. The add cell gets no flags, so it can never be
         * dragged. In the grid, drags go in all four directions, and swipe is always 0, so swiping
         * never removes a cell.
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int layoutPosition = viewHolder.getLayoutPosition();
            int adapterPosition = viewHolder.getAdapterPosition();
            LogUtils.et(TAG, "getMovementFlags", "layoutPosition:" + layoutPosition, "adapterPosition:" + adapterPosition);
            MedialModel medialModel = imageModels.get(layoutPosition);
            if (medialModel.isEmpty) {
                return makeMovementFlags(0, 0);
            }
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            } else {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            MedialModel medialModel = imageModels.get(toPosition);
            if (medialModel.isEmpty) {
                return false;
            }
            //逐个相邻交换，把拖动项移到目标位置
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(adapter.getDatas(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(adapter.getDatas(), i, i - 1);
                }
            }
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        /**
         * Gives the dragged cell the background colour while the drag is active; clearView resets
         * it when the drag ends.
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorBackground));
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Colour 0 is fully transparent, which removes the drag highlight.
            viewHolder.itemView.setBackgroundColor(0);
            super.clearView(recyclerView, viewHolder);
        }
    }


    /**
     * Builds the picker used for the scheduled time. A confirmed date is formatted as "yyyy-MM-dd
     * HH:mm:ss" and stored both in endTime and in the model's adCoshowEndime. The change and
     * cancel listeners do nothing.
     */
    private void initTimePicker() {
        mTimePickerView = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                mTvDate.setText(endTime = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", date.getTime()));
                submitModel.adCoshowEndime = endTime;
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {

                    }
                })
                .setType(new boolean[]{true, true, true, true, true, true})
                .setOutSideColor(ContextCompat.getColor(mContext, R.color.colorWhite))
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).build();

        // In dialog mode the picker is pinned to the bottom at full width, with the slide
        // animation and a light dim of 0.1.
        Dialog mDialog = mTimePickerView.getDialog();

        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            mTimePickerView.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setDimAmount(0.1f);
            }
        }

    }

    /**
     * Each request code updates only its own model and view. Any result other than OK instead
     * makes sure the add cell is present in the grid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity();
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constant.REQ_CODE_CHOOSE_IMAGE:
                    if (data != null) {
                        // The picker's result replaces the whole grid, so restored URL images are
                        // dropped unless they are picked again.
                        mSelectedImages = PictureSelector.obtainMultipleResult(data);
                        imageModels.clear();
                        for (LocalMedia media : mSelectedImages) {
                            MedialModel medialModel = new MedialModel();
                            medialModel.medialType = 0;
                            medialModel.mediaPath = media.getPath();
                            imageModels.add(medialModel);
                        }
                        if (imageModels.size() < MAX_IMAGE_NUMBER) {
                            if (!imageModels.contains(addModel)) {
                                imageModels.add(addModel);
                            }
                        }
                        adapter.refresh(imageModels);

                    }
                    break;
                case Constant.REQ_CODE_CHOOSE_VIDEO:
                    if (data != null) {
                        selectedVideos = PictureSelector.obtainMultipleResult(data);
                        if (selectedVideos != null) {
                            // Only the first selected video is used; any remote URL is cleared so
                            // that the new local path takes priority.
                            videoModel.mediaPath = selectedVideos.get(0).getPath();
                            videoModel.medialUrl = null;
                        }
                        llVideo.setVisibility(View.INVISIBLE);
                        videoView.setVisibility(View.VISIBLE);
                        GlideUtils.loadImage(mContext, videoModel.mediaPath, ivVideo);
                    }

                    break;
                case Constant.REQ_CODE_CHOOSE_LINK_IMGAE:
                    if (data != null) {
                        selectedLinkImages = PictureSelector.obtainMultipleResult(data);
                        if (selectedLinkImages != null) {
                            // As with the video, only the first picked image is used and the
                            // remote URL is cleared.
                            linkImageModel.mediaPath = selectedLinkImages.get(0).getPath();
                            linkImageModel.medialUrl = null;
                        }
                        GlideUtils.loadImage(mContext, linkImageModel.mediaPath, mIvLinkImage);
                    }
                    break;
                case Constant.REQ_CODE_CIRCLE_SELECT_LOCATION:
                    if (data != null) {
                        // NONE and CURRENT show a fixed label and clear customText; CUSTOM shows
                        // the returned text as the label.
                        locationType = (LocationType) data.getSerializableExtra("LocationType");
                        customText = data.getStringExtra("CustomText");
                        switch (locationType) {
                            case NONE:
                                mTvLocation.setText("所在位置");
                                customText = "";
                                break;
                            case CURRENT:
                                mTvLocation.setText("当前位置");
                                customText = "";
                                break;
                            case CUSTOM:
                                mTvLocation.setText(customText);
                                break;
                        }
                    }
                    break;
            }
        } else {
            // Any cancelled or failed result puts the add cell back when it is missing.
            if (!imageModels.contains(addModel)) {
                imageModels.add(addModel);
                adapter.refresh(imageModels);
            }
        }
    }

}
