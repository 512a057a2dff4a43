/*
 * ViewPager page fragment that holds back loadData until both its view is built and it is visible
 * to the user. onCreateView sets isPrepared. setUserVisibleHint tracks isVisible. Both call
 * lazyLoadData, so loading happens in whichever comes second. View reuse and paging work as in
 * BaseFragment.
 */
package com.dordevo.wechatc.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 二次封装Fragment: 是viewpager子界面优化，节约内存开销加载view
 */


public abstract class LazyBaseFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();

    protected Context mContext;
    protected int page = 1;
    protected int pageSize = 20;
    protected int totalPages;
    protected Activity mActivity;
    protected View contentView;

    /**
     * Updated only by setUserVisibleHint.
     */
    private boolean isVisible; //当前fragment可见状态
    /**
     * Set once in onCreateView and never reset.
     */
    private boolean isPrepared; //标志位，标志已经初始化完成。

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        mActivity = getActivity();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            // Same reuse rule as BaseFragment: inflate once, then detach the reused view from its
            // old parent before returning it.
            contentView = inflater.inflate(contentRes(), null, false);
        } else {
            ViewGroup viewGroup = (ViewGroup) contentView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(contentView);
            }
        }

        // Set before the hooks, so lazyLoadData at the end sees it.
        isPrepared = true;
        initParams();
        initView();
        initData();
        initListener();
        // Loads only if setUserVisibleHint(true) has already arrived; otherwise the load waits for
        // that call.
        lazyLoadData(false);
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

    protected void loadData(boolean isReLoad) {

    }

    //仅在视图已初始化且可见时加载数据
    private void lazyLoadData(boolean isReLoad) {
        // Covers both orders: hint then view loads from onCreateView, view then hint loads from
        // setUserVisibleHint. Each later time the page becomes visible, loadData(false) runs
        // again.
        if (isPrepared && isVisible) {
            loadData(isReLoad);
        }
    }

    /**
     * 判断Fragment是否可见
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) { //判断fragment是否可见
            isVisible = true;
            lazyLoadData(false);
        } else {
            // Turning invisible only clears the flag; nothing is unloaded.
            isVisible = false;
        }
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
        // Non-positive counts leave totalPages unchanged.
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

}
