/*
 * Provides a chat list that loads older items when the user pulls down at its top, with a spinning
 * header image while the load runs. onTouchEvent records where a gesture starts and ends, and
 * onOverScrolled uses that to detect a downward drag with the first row showing, then reveals the
 * header, calls OnLoadMoreListener.getMore and remembers where the first data row sits. The caller
 * must finish with loadSucceed or loadFailed, which stop the spinner and clear isLoading so
 * another load can start. The header is shown and hidden through the top margin of the parent
 * RelativeLayout's layout params.
 */
package com.dordevo.wechatc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.app.LogUtils;

public class MHeaderListView extends ListView {

    private TextView tv_chat_lv_head;
    private View head;
    private ImageView iv_chat_lv_head;
    private double startY, endY;
    private long time;
    private boolean isLoading;
    private OnLoadMoreListener listener;
    /**
     * Height of the header resource, used as a negative top margin that pushes the header out of
     * sight after a failed load.
     */
    private int headHeight = (int) getResources().getDimension(R.dimen.headHeight);
    private RelativeLayout.LayoutParams layoutParams;
    private final Context context;
    /**
     * Top offset of the first data row when the load began, later used by loadSucceed to keep the
     * same rows in place.
     */
    private int top;

    public MHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public MHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MHeaderListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // The header is added before any adapter data, so it is always list position 0 and counted
        // by getHeaderViewsCount.
        head = View.inflate(context, R.layout.activity_chat_lv_head, null);
        iv_chat_lv_head = (ImageView) head.findViewById(R.id.iv_chat_lv_head);
        tv_chat_lv_head = (TextView) head.findViewById(R.id.tv_chat_lv_head);
        addHeaderView(head);

        View view = new View(context);
        // A blank 30-pixel footer leaves space below the last row.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 30));
        addFooterView(view);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Elapsed time is measured from the previous over-scroll call, not from the previous load,
        // because time is updated on every call below.
        long t = System.currentTimeMillis();
        // All checks must pass: over 500 ms since the last call, finger moved down (startY <
        // endY), list at or above its top, first row visible and no load already running.
        if (t - time > 500 && startY < endY && scrollY <= 0 && getFirstVisiblePosition() == 0 && !isLoading) {
            LogUtils.et("MHeaderListView", "进入加载更多聊天记录");
            isLoading = true;
            if (layoutParams == null) {
                // The parent is expected to be a RelativeLayout, and the params are cached for
                // reuse by loadFailed.
                layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            }
            // A zero top margin shows the header that loadFailed hid with -headHeight.
            layoutParams.topMargin = 0;
            setLayoutParams(layoutParams);

            rotateAnimation();
            listener.getMore();
            // With the first position visible, the child just after the headers is the first data
            // row; its top is saved before new rows arrive.
            View child = getChildAt(getHeaderViewsCount());
            top = child.getTop();
        } else {
            if (isLoading) {
                // While a load runs, later over-scroll calls restart the spin.
                rotateAnimation();
            }
            LogUtils.et("MHeaderListView", "未进入加载更多聊天记录");
        }
        time = t;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                endY = ev.getY();
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    //成功加载聊天记录
    public void loadSucceed(int index, int Y) {
        // The caller passes how many rows were inserted above, so that row is placed where the old
        // first row was; e.g. 20 new rows, one header and Y 10 put position 21 at top + 10.
        setSelectionFromTop(index + getHeaderViewsCount(), top + Y);
        iv_chat_lv_head.clearAnimation();//取消动画
        isLoading = false;
        LogUtils.et("MHeaderListView", "加载数据成功");
    }

    //加载失败
    public void loadFailed(int type) {
        iv_chat_lv_head.clearAnimation();
        if (layoutParams == null) {
            layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        }
        // Type 0 means the fetch failed and 1 means nothing older exists; other values only stop
        // the spinner, leaving isLoading set.
        switch (type) {
            case 0:
                tv_chat_lv_head.setText("获取聊天记录失败");
                loadFailed();
                break;
            case 1:
                tv_chat_lv_head.setText("无更多聊天记录");
                loadFailed();
                break;
        }
    }

    //响应加载失败
    private void loadFailed() {
        tv_chat_lv_head.setVisibility(VISIBLE);
        iv_chat_lv_head.setVisibility(INVISIBLE);
        // The message stays for 500 ms, then the header is hidden again and loading is unlocked.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                tv_chat_lv_head.setVisibility(INVISIBLE);
                iv_chat_lv_head.setVisibility(VISIBLE);
                layoutParams.topMargin = -headHeight;
                setLayoutParams(layoutParams);
                isLoading = false;
                LogUtils.et("MHeaderListView", "加载数据失败");
            }
        }, 500);
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void newMsgAnimation() {
        isLoading = false;
        // Clears the loading flag and jumps to the end, footer included.
        setSelection(getCount());
    }

    private void rotateAnimation() {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.load_anim);
        iv_chat_lv_head.startAnimation(anim);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public interface OnLoadMoreListener {
        void getMore();
    }
}
