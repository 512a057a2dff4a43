/*
 * Hosts two task-list tabs in a ViewPager, each backed by a MineMissonFragment built with a
 * different type argument, and wires the TabLayout to that pager. Tapping a row opens the detail
 * screen for a result. When that result is RESULT_OK with the detail request code, every attached
 * list fragment reloads from its first page.
 */
package com.dordevo.wechatc.views.home.mine.mission;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.common.Constant;
import com.dordevo.wechatc.common.base.BaseActivity1;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务提醒列表
 */
public class MineMissionActivity extends BaseActivity1 implements View.OnClickListener {

    private ImageView mIvBack;
    private TabLayout mTabLayout;
    private ViewPager mVpContent;

    /**
     * Tab titles. getCount reads this list while getItem indexes fragments, so both lists must
     * hold the same number of entries in the same order.
     */
    private List<String> titles = new ArrayList<>();
    private List<MineMissonFragment> fragments = new ArrayList<>();

    @Override
    protected void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mTabLayout = findViewById(R.id.tab_layout);
        mVpContent = findViewById(R.id.vp_content);

    }

    @Override
    protected void initData() {
        titles.add("我执行的");
        titles.add("我发起的");

        // Position 0, the executed-by-me tab, gets type 2, and position 1, the started-by-me tab,
        // gets type 1. MissionAdapter uses type 1 to label the person column as the executor and
        // any other type as the arranger.
        fragments.add(MineMissonFragment.newInstance(2));
        fragments.add(MineMissonFragment.newInstance(1));
        mVpContent.setAdapter(new MineMissionPagerAdpater(getSupportFragmentManager()));
        // Called after setAdapter so the tabs are built from getPageTitle.
        mTabLayout.setupWithViewPager(mVpContent);
    }

    @Override
    protected void initListener() {
        mIvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail screen that was cancelled or backed out of leaves both lists untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        //更改列表
        if (requestCode == Constant.REQ_CODE_REFRESH_PERSON_DETAIL) {
            // This is the request code MineMissionDetailActivity.launch uses. Both tabs
            // reload from page 1 because one result can change rows in either tab.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // Only fragments still attached are reloaded, since loading works on their views.
                if (fragment instanceof MineMissonFragment && fragment.isAdded()) {
                    ((MineMissonFragment) fragment).loadData(false);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MineMissionActivity.class));
    }

    class MineMissionPagerAdpater extends FragmentPagerAdapter {

        public MineMissionPagerAdpater(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public int contentLayoutResId() {
        return R.layout.activity_mine_mission;
    }
}
