/*
 * Base fragment that inflates its layout once and reuses that view whenever onCreateView runs
 * again. On every onCreateView it runs initParams, initView, initData, initListener and
 * loadData(false), in that order. It also keeps page, pageSize and totalPages for paged lists,
 * which subclasses update through calculationTotalPages.
 */
package com.dordevo.wechatc.common.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.app.ScreenUtils;

/**
 * 基础Fragment
 */

public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected FragmentActivity mActivity;
    protected View contentView;

    protected String TAG = getClass().getSimpleName();
    /**
     * Pages are counted from 1.
     */
    protected int page = 1;
    protected int pageSize = 20;
    /**
     * Stays 0 until calculationTotalPages gets a positive count.
     */
    protected int totalPages;
    protected Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        mActivity = getActivity();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so a reused view is first detached from its old
        // container; adding it again while attached would throw IllegalStateException.
        if (contentView == null) {
            // With a null root the layout's own root layout_ attributes are not turned into layout
            // params here.
            contentView = inflater.inflate(contentRes(), null, false);
        } else {
            ViewGroup viewGroup = (ViewGroup) contentView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(contentView);
            }
        }

        // The hooks run on every onCreateView, including when the view is reused, so they may run
        // more than once on the same views.
        initParams();
        initView();
        initData();
        initListener();

        loadData(false);
        return contentView;

    }

    protected void initParams() {

    }

    protected void initView() {

    }

    protected void initData() {

    }

    protected void initListener() {

    }

    public void loadData(boolean isReLoad) {

    }

    public abstract int contentRes();


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 计算列表总页数
     *
     * @param totalCount
     */
    public void calculationTotalPages(int totalCount) {
        // A zero or negative count leaves totalPages at its previous value.
        if (totalCount <= 0) {
            return;
        }

        //重新计算总页数
        if (totalCount % pageSize == 0) {
            totalPages = totalCount / pageSize;
        } else {
            totalPages = totalCount / pageSize + 1;
        }

    }


    public void setStatusBarHeight() {
        // Uses contentView, so it can only be called after onCreateView has set it.
        final View top_layout = contentView.findViewById(R.id.top_layout);
        if (top_layout != null) {
            top_layout.setPadding(top_layout.getPaddingLeft(), ScreenUtils.getStatusHeight(mContext), top_layout.getPaddingRight(), top_layout.getPaddingBottom());
            final ViewGroup.LayoutParams layoutParams = top_layout.getLayoutParams();
            // post defers the work until after layout, so getHeight returns the measured height
            // rather than 0.
            top_layout.post(new Runnable() {
                @Override
                public void run() {
                    // For example, a 24 px status bar over a 48 px bar gives 72 px, matching the
                    // 24 px top padding set above.
                    layoutParams.height = ScreenUtils.getStatusHeight(mContext) + top_layout.getHeight();
                    top_layout.requestLayout();
                }
            });
        }
    }

}
