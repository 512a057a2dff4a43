package com.dordevo.lrecyclerview.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dordevo.lrecyclerview.ItemDecoration.sticky.LuStickyItemDecoration;
import com.dordevo.lrecyclerview.ItemDecoration.sticky.OnStickyHeaderClickListener;
import com.dordevo.lrecyclerview.interfaces.OnLoadMoreListener;

/**
 * A RecyclerView that pages: set a LuRecyclerViewAdapter on it, and when the user scrolls the
 * last row into view it shows the loading footer and calls the OnLoadMoreListener once, then
 * waits for refreshComplete or setNoMore. Pull-to-refresh is left to a SwipeRefreshLayout around
 * it (setRefreshing only blocks load-more meanwhile). Taps on a header pinned by a
 * LuStickyItemDecoration go to the OnStickyHeaderClickListener.
 */
public class LuRecyclerView extends RecyclerView {

    private boolean mLoadMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingData;
    private boolean mNoMore;
    private boolean mShowNoMoreFooter = true;

    private OnLoadMoreListener mLoadMoreListener;
    private LScrollListener mLScrollListener;
    private OnStickyHeaderClickListener mStickyHeaderClickListener;

    private LuRecyclerViewAdapter mWrapAdapter;
    private final LoadMoreFooterView mFootView;

    private int mScrolledXDistance;
    private int mScrolledYDistance;
    private int mLastScrollDirection;

    private final int mTouchSlop;
    private int mStickyDownPosition = NO_POSITION;
    private float mStickyDownX;
    private float mStickyDownY;

    public LuRecyclerView(Context context) {
        this(context, null);
    }

    public LuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFootView = new LoadMoreFooterView(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mWrapAdapter != null && mWrapAdapter != adapter) {
            mWrapAdapter.setLoadMoreView(null);
        }
        mWrapAdapter = adapter instanceof LuRecyclerViewAdapter ? (LuRecyclerViewAdapter) adapter : null;
        if (mWrapAdapter != null && mLoadMoreEnabled) {
            mWrapAdapter.setLoadMoreView(mFootView);
        }
        super.setAdapter(adapter);
    }

    /**
     * Adds or removes the load-more footer; on by default.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
        if (mWrapAdapter != null) {
            mWrapAdapter.setLoadMoreView(enabled ? mFootView : null);
        }
        if (!enabled) {
            mLoadingData = false;
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setLScrollListener(LScrollListener listener) {
        mLScrollListener = listener;
    }

    public void setOnStickyHeaderClickListener(OnStickyHeaderClickListener listener) {
        mStickyHeaderClickListener = listener;
    }

    /**
     * Texts of the footer while loading, once everything is loaded, and on a network error (kept
     * for the callers' form; no state here shows it). An empty text keeps the default.
     */
    public void setFooterViewHint(String loading, String noMore, String noNetwork) {
        mFootView.setHints(loading, noMore);
    }

    /**
     * true: everything is loaded, the footer shows the no-more hint and load-more stops; false:
     * the footer empties and load-more may run again. Either way a running load ends.
     */
    public void setNoMore(boolean noMore) {
        setNoMore(noMore, true);
    }

    /**
     * As setNoMore(noMore); isShowFooterView false keeps the footer empty in the no-more state.
     */
    public void setNoMore(boolean noMore, boolean isShowFooterView) {
        mLoadingData = false;
        mNoMore = noMore;
        mShowNoMoreFooter = isShowFooterView;
        updateFooter();
    }

    /**
     * Marks a refresh (of the whole list) as running or done. Starting one clears the no-more
     * state, since paging starts over, and blocks load-more until refreshComplete.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (refreshing) {
            mNoMore = false;
            mLoadingData = false;
        }
        updateFooter();
    }

    /**
     * Ends the running refresh or load-more. With pageSize above 0, an inner adapter holding fewer
     * rows than pageSize means everything is loaded (no-more state); 0 leaves the no-more state as
     * it is.
     */
    public void refreshComplete(int pageSize) {
        mRefreshing = false;
        mLoadingData = false;
        if (pageSize > 0 && mWrapAdapter != null && mWrapAdapter.getInnerAdapter().getItemCount() < pageSize) {
            mNoMore = true;
            mShowNoMoreFooter = true;
        }
        updateFooter();
    }

    private void updateFooter() {
        if (mLoadingData) {
            mFootView.setState(LoadMoreFooterView.STATE_LOADING, true);
        } else if (mNoMore) {
            mFootView.setState(LoadMoreFooterView.STATE_NO_MORE, mShowNoMoreFooter);
        } else {
            mFootView.setState(LoadMoreFooterView.STATE_NORMAL, false);
        }
    }

    /**
     * The load-more footer row (for tests and layouts that read its state).
     */
    public LoadMoreFooterView getFooterView() {
        return mFootView;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        mScrolledXDistance = Math.max(0, mScrolledXDistance + dx);
        mScrolledYDistance = Math.max(0, mScrolledYDistance + dy);
        if (!canScrollVertically(-1)) {
            mScrolledYDistance = 0;
        }
        if (mLScrollListener != null) {
            int direction = dy > 0 ? 1 : dy < 0 ? -1 : 0;
            if (direction != 0 && direction != mLastScrollDirection) {
                if (direction > 0) {
                    mLScrollListener.onScrollUp();
                } else {
                    mLScrollListener.onScrollDown();
                }
                mLastScrollDirection = direction;
            }
            mLScrollListener.onScrolled(mScrolledXDistance, mScrolledYDistance);
        }
        if (dy > 0 || dx > 0) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (mLScrollListener != null) {
            mLScrollListener.onScrollStateChanged(state);
        }
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    private void checkLoadMore() {
        if (mLoadMoreListener == null || !mLoadMoreEnabled || mWrapAdapter == null
                || mLoadingData || mNoMore || mRefreshing) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || layoutManager.getChildCount() == 0) {
            return;
        }
        // The footer row has no height until it shows something, so the row before it counts.
        int total = layoutManager.getItemCount();
        if (total > 1 && findLastVisiblePosition(layoutManager) >= total - 2) {
            mLoadingData = true;
            updateFooter();
            mLoadMoreListener.onLoadMore();
        }
    }

    private int findLastVisiblePosition(LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int max = NO_POSITION;
            for (int position : positions) {
                max = Math.max(max, position);
            }
            return max;
        }
        View last = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
        return last == null ? NO_POSITION : getChildAdapterPosition(last);
    }

    private LuStickyItemDecoration findStickyDecoration() {
        for (int i = 0; i < getItemDecorationCount(); i++) {
            ItemDecoration decoration = getItemDecorationAt(i);
            if (decoration instanceof LuStickyItemDecoration) {
                return (LuStickyItemDecoration) decoration;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mStickyHeaderClickListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    LuStickyItemDecoration decoration = findStickyDecoration();
                    mStickyDownPosition = decoration == null ? NO_POSITION
                            : decoration.findHeaderPositionUnder((int) ev.getX(), (int) ev.getY());
                    mStickyDownX = ev.getX();
                    mStickyDownY = ev.getY();
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(ev.getX() - mStickyDownX) > mTouchSlop || Math.abs(ev.getY() - mStickyDownY) > mTouchSlop) {
                        mStickyDownPosition = NO_POSITION;
                    }
                    break;
                case MotionEvent.ACTION_UP: {
                    int position = mStickyDownPosition;
                    mStickyDownPosition = NO_POSITION;
                    if (position != NO_POSITION) {
                        // A tap on the pinned header: the row under it must not see a click.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        mStickyHeaderClickListener.stickyHeaderClick(position);
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    mStickyDownPosition = NO_POSITION;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Scroll callbacks: onScrollUp when the content starts moving up (towards the end),
     * onScrollDown when it starts moving back, onScrolled with the distances scrolled from the top
     * (in pixels), and every scroll-state change.
     */
    public interface LScrollListener {
        void onScrollUp();

        void onScrollDown();

        void onScrolled(int distanceX, int distanceY);

        void onScrollStateChanged(int state);
    }
}
