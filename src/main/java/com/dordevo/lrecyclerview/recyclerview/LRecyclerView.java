package com.dordevo.lrecyclerview.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * The LuRecyclerView used with an LRecyclerViewAdapter (whose first row is the refresh header).
 * Load-more, footer hints, no-more state and scroll callbacks work as in LuRecyclerView.
 * Pull-to-refresh is not drawn: every caller turns it off with setPullRefreshEnabled(false).
 */
public class LRecyclerView extends LuRecyclerView {

    private boolean mPullRefreshEnabled = true;

    public LRecyclerView(Context context) {
        super(context);
    }

    public LRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public boolean isPullRefreshEnabled() {
        return mPullRefreshEnabled;
    }
}
