/*
 * A ListView with a footer that calls a load-more listener once the footer scrolls into view, then
 * shows the load result in that footer. The scroll listener sets isLoading, jumps to the end,
 * spins the footer image and calls loadMore; the host answers with loadCompleted or loadFailure.
 * Those record the first visible row's position and top offset, then refresh the adapter either at
 * once or, after a footer message, 500 ms later via goneFooter, restoring that scroll position.
 * While isLoading is true, touch scrolling is refused, and new triggers are at least 500 ms apart.
 */
package com.dordevo.wechatc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.Utils;

public class PullUpRefreshListView extends ListView {

    private boolean isLoading;
    private View footer;
    private int scrollState;
    private View iv_conn_footer;
    /**
     * Time in ms of the last load trigger, used to keep triggers more than 500 ms apart.
     */
    private long time;
    private OnLoadMoreListener listener;
    private RelativeLayout.LayoutParams layoutParams;
    private TextView tv_conn_footer;
    private BaseAdapter baseAdapter;
    /**
     * First visible row and its top offset, saved in loadCompleted and used to restore the scroll
     * after the adapter refresh; the scroll check also reads firstViewTop.
     */
    private int firstViewPosition;
    private int firstViewTop;
    private final Context context;
    /**
     * Raw footer height; loadCompleted multiplies it by density to get pixels, while the scroll
     * check compares it unscaled.
     */
    private int footerHeight = 35;
    private float density;

    public PullUpRefreshListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PullUpRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PullUpRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        density = context.getResources().getDisplayMetrics().density;
        footer = View.inflate(context, R.layout.activity_conn_lv_footer, null);
        iv_conn_footer = footer.findViewById(R.id.iv_conn_footer);
        tv_conn_footer = (TextView) footer.findViewById(R.id.tv_conn_footer);
        //listFooter 不能添加分割线
        this.addFooterView(footer, null, false);
        this.setOnScrollListener(new OnScrollListener() {

            /**
             * 当状态改变时调用
             */
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                PullUpRefreshListView.this.scrollState = scrollState;
            }

            /**
             * 当滚动时调用
             */
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                long now = System.currentTimeMillis();
                // Only react while the footer is on screen and no load is in progress.
                if (footer.isShown() && !isLoading) {
                    // firstViewTop starts at 0, so on first layout with row 0 at the top this
                    // returns and no load starts until the list has scrolled.
                    if (firstVisibleItem == 0 && firstViewTop <= footerHeight) {
                        return;
                    }
                    if (getBottom() > footer.getTop()) {
                        // Example: a trigger at 1000 ms and a scroll at 1300 ms gives 300, not
                        // over 500, so the footer views are hidden instead; with no listener set,
                        // no load ever starts.
                        if (now - time > 500 && listener != null) {
                            isLoading = true;
                            // Selecting the item count scrolls to the very end so the whole footer
                            // is shown while loading.
                            PullUpRefreshListView.this.setSelection(PullUpRefreshListView.this.getCount());
                            rotateAnimation();
                            iv_conn_footer.setVisibility(View.VISIBLE);
                            listener.loadMore();
                            Utils.LogE("BOTTOM_OVER_SCROLL");
                            time = now;
                        } else {
                            iv_conn_footer.setVisibility(View.GONE);
                            tv_conn_footer.setVisibility(View.GONE);
                        }
                    } else if (getBottom() > footer.getBottom()) {
                        iv_conn_footer.setVisibility(View.GONE);
                        tv_conn_footer.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

    /**
     * Last state reported by onScrollStateChanged; 0 until the first change.
     */
    public int getScrollState() {
        return scrollState;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The cast throws ClassCastException for any adapter that is not a BaseAdapter; the
        // reference is kept to call notifyDataSetChanged after a load.
        baseAdapter = (BaseAdapter) adapter;
        super.setAdapter(adapter);
    }

    /**
     * 加载失败
     */
    public void loadFailure() {
        // Takes the failure branch of loadCompleted; the count is unused there.
        loadCompleted(false, 0);
    }

    /**
     * count is the number of newly loaded items; success with 0 is shown as no more data.
     */
    public void loadCompleted(boolean isSucceed, int count) {
        try {
            //停止动画
            iv_conn_footer.clearAnimation();
            //记录当前位置
            firstViewPosition = this.getFirstVisiblePosition();
            // With no child views this throws. The catch below then skips everything else and
            // releases the loading lock.
            firstViewTop = this.getChildAt(0).getTop();

            if (isSucceed) {
                if (count == 0) {
                    // Shifts the restore offset by the footer height in pixels, e.g. density 2
                    // adds 70; the compound assignment truncates the float to int.
                    firstViewTop += footerHeight * density;
                    tv_conn_footer.setText("无更多数据");
                    iv_conn_footer.setVisibility(View.GONE);
                    tv_conn_footer.setVisibility(View.VISIBLE);
                    goneFooter();
                } else {
                    // New data arrived, so unlock at once, refresh and keep the user's row in
                    // place.
                    isLoading = false;
                    baseAdapter.notifyDataSetChanged();
                    setSelectionFromTop(firstViewPosition, firstViewTop);
                }
            } else {
                firstViewTop += footerHeight * density;
                tv_conn_footer.setText("获取数据失败");
                iv_conn_footer.setVisibility(View.GONE);
                tv_conn_footer.setVisibility(View.VISIBLE);
                goneFooter();
            }
        } catch (Exception e) {
            //当前界面未显示时会报错
            isLoading = false;
        }
    }

    /**
     * After 500 ms, unlock, hide the message, refresh and restore the saved scroll; until then
     * touches and new triggers stay blocked.
     */
    private void goneFooter() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoading = false;
                tv_conn_footer.setVisibility(View.GONE);
                baseAdapter.notifyDataSetChanged();
                setSelectionFromTop(firstViewPosition, firstViewTop);
            }
        }, 500);
    }

    public boolean getIsLoading() {
        return isLoading;
    }

    /**
     * 当正在刷新时禁止滚动
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns false without calling super while loading, so the list cannot be dragged.
        return !isLoading && super.onTouchEvent(ev);
    }

    /**
     * Does nothing and does not call the ListView implementation.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    /**
     * 旋转动画
     */
    private void rotateAnimation() {
        // Spins the footer image; loadCompleted stops it with clearAnimation.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.load_anim);
        iv_conn_footer.startAnimation(anim);
    }

    /**
     * 加载更多数据监听器
     */
    public interface OnLoadMoreListener {
        public void loadMore();
    }

    /**
     * Without a listener the scroll check never sets isLoading.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }
}
