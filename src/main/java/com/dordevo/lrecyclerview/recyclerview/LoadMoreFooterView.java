package com.dordevo.lrecyclerview.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The last row of LuRecyclerView: empty (no height) normally, a spinner with the loading hint
 * while more is loading, and the no-more hint once everything is loaded.
 */
public class LoadMoreFooterView extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;

    private static final String DEFAULT_LOADING = "正在加载...";
    private static final String DEFAULT_NO_MORE = "已经全部为你呈现了";

    private final ProgressBar mProgressBar;
    private final TextView mTextView;
    private final int mVerticalPadding;

    private String mLoadingHint = DEFAULT_LOADING;
    private String mNoMoreHint = DEFAULT_NO_MORE;
    private int mState = STATE_NORMAL;
    private boolean mShown;

    public LoadMoreFooterView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mVerticalPadding = dp(12);

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setIndeterminate(true);
        LayoutParams barParams = new LayoutParams(dp(18), dp(18));
        barParams.rightMargin = dp(8);
        addView(mProgressBar, barParams);

        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mTextView.setTextColor(Color.parseColor("#999999"));
        addView(mTextView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setState(STATE_NORMAL, false);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Empty texts keep the default hints.
     */
    public void setHints(String loading, String noMore) {
        mLoadingHint = TextUtils.isEmpty(loading) ? DEFAULT_LOADING : loading;
        mNoMoreHint = TextUtils.isEmpty(noMore) ? DEFAULT_NO_MORE : noMore;
        setState(mState, mShown);
    }

    public int getState() {
        return mState;
    }

    public String getText() {
        return mShown ? mTextView.getText().toString() : "";
    }

    /**
     * show false keeps the row empty whatever the state.
     */
    public void setState(int state, boolean show) {
        mState = state;
        mShown = show && state != STATE_NORMAL;
        if (!mShown) {
            mProgressBar.setVisibility(GONE);
            mTextView.setVisibility(GONE);
            setPadding(0, 0, 0, 0);
            return;
        }
        setPadding(0, mVerticalPadding, 0, mVerticalPadding);
        mProgressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        mTextView.setVisibility(VISIBLE);
        mTextView.setText(state == STATE_LOADING ? mLoadingHint : mNoMoreHint);
    }
}
