/*
 * Overlay that shows an animated icon and message while content loads, swaps to a failure icon and
 * retry text on error, and hides itself on completion. Every state change is posted through one
 * Handler, so calls from any thread run in post order on that handler's looper, and the registered
 * listener is told after each change. While failed, a tap on the layout starts a retry; in other
 * states the layout swallows touches.
 */
package com.dordevo.wechatc.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.Utils;

/**
 * 加载布局
 */
public class LoadingLayout extends RelativeLayout {

    private ImageView iv_load;
    private TextView tv_load;
    private String reLoad;
    private Resources resources;
    /**
     * new Handler() binds to the looper of the thread that builds the view, so all posted state
     * changes run there in the order they were posted.
     */
    private Handler handler = new Handler();
    public static final int LOAD_FAILED = 1;
    public static final int LOAD_COMPLETED = 2;
    public static final int LOADING = 0;
    /**
     * -1 matches none of the three states until the first start, completion or failure has run.
     */
    private int loadStatus = -1;
    private OnLoadStatusListener listener;
    private final Context context;

    public LoadingLayout(Context context) {
        super(context);
        this.context = context;
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setGravity(Gravity.CENTER);
        // The inflated child holds the icon and text, and it is the view that
        // setLoadingBackgroundColor paints.
        view = View.inflate(context, R.layout.loading_layout, null);
        addView(view);
        iv_load = (ImageView) view.findViewById(R.id.iv_load);
        tv_load = (TextView) view.findViewById(R.id.tv_load);
        resources = getResources();
        reLoad = resources.getString(R.string.reload);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch, so the click listener below never fires and
                // views underneath get nothing; only in the failed state is the event passed on,
                // which lets a tap reach onClick.
                return loadStatus != LOAD_FAILED;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry only from the failed state, and only when a listener is set to perform the
                // reload.
                if (loadStatus == LOAD_FAILED && listener != null) {
                    loadAgain();
                }
            }
        });
    }

    public void setLoadingBackgroundColor(int color) {
        view.setBackgroundColor(color);
    }

    /** 获取加载状态 */
    public int getLoadStatus() {
        return loadStatus;
    }

    /** 加载开始 */
    public void loadStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                initLoad(resources.getString(R.string.loading));
                if (listener != null) {
                    listener.loadStart();
                }
            }
        });
    }

    /** 加载开始(可设置loading提示语) */
    public void loadStart(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                initLoad(text);
                if (listener != null) {
                    listener.loadStart();
                }
            }
        });
    }

    /** 加载完成 */
    public void loadCompleted() {
        loadCompleted(0);
    }

    /**
     * 加载完成
     *
     * @param duration 隐藏加载布局前的延迟(毫秒)
     */
    public void loadCompleted(int duration) {
        // With duration 300 the layout stays visible 300 ms before hiding; because all changes
        // share one handler queue, a loadStart posted in that window runs first and is then hidden
        // by this runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadStatus = LOAD_COMPLETED;
                setVisibility(View.GONE);
                if (listener != null) {
                    listener.loadCompleted();
                }
                iv_load.clearAnimation();
            }
        }, duration);
    }

    /** 加载失败 */
    public void loadFailed() {
        loadFailed(reLoad);
    }

    /** 加载失败(可设置加载失败提示语) */
    public void loadFailed(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The layout stays visible on failure so the retry text and the tap handler remain
                // reachable.
                loadStatus = LOAD_FAILED;
                iv_load.clearAnimation();
                iv_load.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.send_failed));
                tv_load.setText(text);
                tv_load.setTextColor(resources.getColor(R.color.colorText3));
                if (listener != null) {
                    listener.loadFailed();
                }
            }
        });
    }

    /** 重新加载 */
    public void loadAgain() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Status is checked when the runnable runs, not when loadAgain is called, so a
                // retry queued behind another state change does nothing.
                if (loadStatus == LOAD_FAILED) {
                    initLoad(resources.getString(R.string.loading));
                    if (listener != null) {
                        listener.loadAgain();
                    }
                }
            }
        });
    }

    /** 返回键 */
    public boolean back() {
        // Hides the overlay without changing loadStatus; true tells the caller the back press was
        // used up.
        if (getVisibility() == VISIBLE) {
            setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void initLoad(String text) {
        // Shared by both start paths and by retry, so every start swaps the failure image back to
        // the loading image and restarts the animation.
        loadStatus = LOADING;
        setVisibility(View.VISIBLE);
        tv_load.setText(text);
        iv_load.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.load));
        Utils.loadAnim(iv_load);
    }

    /** 是否正在加载 */
    public boolean isLoading() {
        // Based on visibility, not loadStatus, so this also returns true while the failure message
        // is shown.
        return getVisibility() == VISIBLE;
    }

    private View view;

    public interface OnLoadStatusListener {
        /** 加载中 */
        void loadStart();

        /** 加载完成 */
        void loadCompleted();

        /** 加载失败 */
        void loadFailed();

        /** 重新加载 */
        void loadAgain();
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and passing null silences
     * callbacks and disables tap-to-retry.
     */
    public void setOnLoadStatusListener(OnLoadStatusListener listener) {
        this.listener = listener;
    }
}
