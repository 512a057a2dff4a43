/*
 * Full-screen popup that slides a sheet up from the bottom to forward or save one picture or
 * video. setModel gives it the media addresses and kind. showPopup shows it over the activity
 * window with an enter animation, and dismiss plays an exit animation before really closing.
 * Forward builds a message and opens the friend picker, while save hands the address to a save
 * dialog. The context is cast to Activity, so it must be one.
 */
package com.dordevo.wechatc.views.home.mine.viewfriendcircle;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MsgBean;
import com.dordevo.wechatc.utils.app.ScreenUtils;
import com.dordevo.wechatc.views.chat.forwardfriend.ForwardFriendActivity;
import com.dordevo.wechatc.views.chat.msgoperation.MediaResourceSaveDialog;

/**
 * 底部弹出弹窗(动画)
 */
public class BottomSheetPopupWindow extends PopupWindow implements View.OnClickListener {
    private View mNavigationPlaceHolderView;
    private TextView mTvCancel;
    private View mRootLayout;
    private View mContentView;
    private Context mContext;
    private View mContentLayout;
    private TextView mTvForward, mTvSave;
    private MediaResourceSaveDialog resourceSaveDialog;
    private String url;
    private String videoUrl;
    /**
     * Boxed flag set by setModel and unboxed in onClick, so setModel must be called before the
     * user taps forward or save.
     */
    private Boolean isImg;
    private OnBottomSheetCallback callback;
    //仅保存
    private boolean isOnlySave;

    /**
     * Hides the forward option when onlySave is true, and shows it otherwise. The views exist from
     * construction on, so this can be called at any time before showing.
     */
    public void setOnlySave(boolean onlySave) {
        isOnlySave = onlySave;
        mTvForward.setVisibility(onlySave ? View.GONE : View.VISIBLE);
    }

    public BottomSheetPopupWindow(Context context) {
        this(context, null);
    }

    public BottomSheetPopupWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, and the layout is inflated and set up at once, so setOnlySave
     * works before showing.
     */
    public BottomSheetPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化布局
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // 获取布局文件
        mContentView = inflater.inflate(R.layout.popup_window_layout_bottom_sheet, null);
        // 根布局
        mRootLayout = mContentView.findViewById(R.id.root_layout);
        // 内容布局
        mContentLayout = mContentView.findViewById(R.id.content_layout);
        // 底部占位布局
        mNavigationPlaceHolderView = mContentView.findViewById(R.id.navigation_placeholder_view);

        mTvCancel = mContentView.findViewById(R.id.tv_cancel);
        mTvForward = mContentView.findViewById(R.id.tv_forward);
        mTvSave = mContentView.findViewById(R.id.tv_save);

        this.setContentView(mContentView);
        // The window fills the screen with a translucent background, and the visible sheet is only
        // the content layout inside it. Clipping is off so the window may extend past the screen
        // edges.
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent_70)));
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setClippingEnabled(false);

        // 获取 NavigationBar 高度, 即虚拟按键高度
        int navigationBarHeight = ScreenUtils.getNavigationBarHeight(mContext);
        // 设置高度
        mNavigationPlaceHolderView.getLayoutParams().height = navigationBarHeight > 0 ? navigationBarHeight : 0;
        // 设置一下 padding
        mNavigationPlaceHolderView.setPadding(mNavigationPlaceHolderView.getPaddingLeft(), mNavigationPlaceHolderView
                .getPaddingTop(), mNavigationPlaceHolderView.getPaddingRight(), mNavigationPlaceHolderView
                .getPaddingBottom()
                + ScreenUtils.getNavigationBarHeight(mContext));

        // 设置弹出和关闭动画
        this.setAnimationStyle(R.style.PopupAnimation);

        // Listeners are attached last, after every view they use has been found.
        initListener();
    }

    /**
     * 初始化事件监听
     */
    private void initListener() {
        // Taps on the dimmed area above the sheet close the popup: on finger up, a raw Y above the
        // content layout's top dismisses it, for example a touch at 300 with the sheet top at 900.
        // Returning true means touches on the root never fall through.
        mRootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = mContentLayout.getTop();
                float touchY = event.getRawY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (touchY < top) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        mTvCancel.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
        mTvForward.setOnClickListener(this);
    }

    /**
     * 显示并播放弹出动画
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The sheet slides in only after the window is on screen.
        super.showAtLocation(parent, gravity, x, y);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.popup_window_content_bottom_in);
        mContentLayout.startAnimation(animation);
    }

    /**
     * 弹出popup
     */
    public void showPopup() {
        // Anchors on the activity's decor view with bottom gravity and no offset.
        showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 关闭动画
     */
    @Override
    public void dismiss() {
        // Closing is deferred: the sheet slides out first and the real PopupWindow.dismiss runs in
        // onAnimationEnd, so calling super directly here would cut the animation off.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.popup_window_content_bottom_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                BottomSheetPopupWindow.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContentLayout.startAnimation(animation);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_forward:
                // The popup starts closing, the host is asked to show loading if a callback is
                // set, and only then does the friend picker open.
                dismiss();
                if (callback != null) {
                    callback.showLoading();
                }
                MsgBean msg = new MsgBean();
                // Type 2 is set for an image and 12 for a video; for a video the separate video
                // address is added as well.
                msg.ad_chatting_sate = isImg ? 2 : 12;
                msg.url = url;
                if (isImg) {
                    forwardImage(msg);
                } else {
                    msg.videoUrl = videoUrl;
                    forwardVideo(msg);
                }
                break;
            case R.id.tv_save:
                dismiss();
                // The save dialog is created on the first save and reused after that.
                if (resourceSaveDialog == null) {
                    resourceSaveDialog = new MediaResourceSaveDialog(mContext);
                }
                // Images are saved from url, videos from videoUrl.
                resourceSaveDialog.saveCicleMediaResource(isImg ? url : videoUrl, isImg);
                break;
            default:
                break;
        }
    }

    /**
     * Both forward helpers mark the message as outgoing, with empty text and expand value "0",
     * before launching the friend picker.
     */
    private void forwardVideo(MsgBean msg) {
        msg.ad_chatting_content = "";
        msg.ad_expand = "0";
        msg.ad_chatting_issend = 1;
        msg.sendStatus = 1;
        ForwardFriendActivity.launch((Activity) mContext, msg);
    }

    private void forwardImage(MsgBean msg) {
        msg.ad_chatting_content = "";
        msg.ad_expand = "0";
        msg.ad_chatting_issend = 1;
        msg.sendStatus = 1;
        msg.url = url;
        ForwardFriendActivity.launch((Activity) mContext, msg);
    }

    /**
     * url serves images and videoUrl serves videos; a forwarded video message carries both.
     */
    public void setModel(String url, String videoUrl, boolean isImg) {
        this.url = url;
        this.isImg = isImg;
        this.videoUrl = videoUrl;
    }

    public void setOnBottomSheetCallback(OnBottomSheetCallback callback) {
        this.callback = callback;
    }

    /**
     * Lets the host show a loading state when forwarding starts.
     */
    public interface OnBottomSheetCallback {
        void showLoading();

        void hideLoading();
    }
}
