/*
 * Shows an emoji panel with two pages: recently used emoticons, read as JSON from
 * SharedPreferences, and the QQ emoticon list. The ViewPager and a RadioGroup of tabs drive each
 * other. Swiping checks the matching tab and scrolls the tab strip, and checking a tab switches
 * the page. The delete button and the pages report to a HandleListener. setHandleListener must be
 * called before onCreateView, because the pagers receive the listener value at creation.
 */
package com.dordevo.wechatc.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.pager.EmojiFunctionPager;
import com.dordevo.wechatc.utils.EmoticonUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * 聊天界面，表情功能
 * Describe:qq表情页
 */

public class EmojiFunctionFragment extends Fragment implements View.OnClickListener {
    private View view;
    private ViewPager vp;
    private HorizontalScrollView chat_emoji_hs;
    private RadioGroup chat_emoji_rg;
    private Activity activity;
    private ArrayList<String> emoticonList;
    private HandleListener handleListener;
    private ArrayList<EmojiFunctionPager> pagers = new ArrayList<>();//emoji页面列表

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        view = inflater.inflate(R.layout.fragment_chat_emoji, null);
        init();
        return view;
    }

    /**
     * 初始化
     */
    private void init() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(getResources().getString(R.string.sharedPreferences), Context.MODE_PRIVATE);
        // Defaults to "[]", so when nothing is stored the list is empty and the QQ page opens
        // first.
        String str = sharedPreferences.getString("recent_emoticon", "[]");
        // Parses into a raw ArrayList, whose elements are read by EmojiFunctionPager.
        emoticonList = GsonUtils.gson.fromJson(str, ArrayList.class);

        // Page 0 is recent and page 1 is QQ; these positions must match the radio button cases
        // below. Each pager gets handleListener as it is now, so a listener set later never
        // reaches the pages.
        pagers.add(new EmojiFunctionPager(activity, handleListener, emoticonList));
        pagers.add(new EmojiFunctionPager(activity, handleListener, EmoticonUtils.sQqEmoticonList));


        vp = (ViewPager) view.findViewById(R.id.vp_chat);
        chat_emoji_hs = (HorizontalScrollView) view.findViewById(R.id.chat_emoji_hs);
        chat_emoji_rg = (RadioGroup) view.findViewById(R.id.chat_emoji_rg);

        view.findViewById(R.id.iv_chat_emoji_delete).setOnClickListener(this);

        vp.setAdapter(new MPagerAdapter());
        vp.addOnPageChangeListener(new MOnPageChangeListener());
        // The checked listener is attached before the initial check, so that check also moves the
        // ViewPager to the right page.
        chat_emoji_rg.setOnCheckedChangeListener(new MOnCheckedChangeListener());
        if (emoticonList.size() <= 0) {
            chat_emoji_rg.check(R.id.chat_emoji_rb2);
        } else {
            chat_emoji_rg.check(R.id.chat_emoji_rb1);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_chat_emoji_delete:
                if (handleListener != null) {
                    handleListener.delete();
                }
                break;
        }
    }

    public void setHandleListener(HandleListener handleListener) {
        this.handleListener = handleListener;
    }

    /**
     * ViewPager的适配器
     */
    private class MPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pagers.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager's own view is added and returned as the page key, which is why
            // isViewFromObject compares by identity.
            View view = pagers.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * RadioGroup的选择监听
     */
    private class MOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.chat_emoji_rb1://最近
                    // Passing false jumps to the page without an animated scroll.
                    vp.setCurrentItem(0, false);
                    break;
                case R.id.chat_emoji_rb2://qq表情
                    vp.setCurrentItem(1, false);
                    break;
            }
        }
    }

    /**
     * ViewPager的切换监听。
     */
    private class MOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0://最近
                    control(R.id.chat_emoji_rb1, position);
                    break;
                case 1://qq表情
                    control(R.id.chat_emoji_rb2, position);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * 控制RadioGroup左右滚动
         * @param resId
         * @param position
         */
        private void control(int resId, int position) {
            // Checks the tab only when it differs, so a swipe does not trigger a redundant
            // onCheckedChanged and setCurrentItem.
            if (!Objects.equals(chat_emoji_rg.getCheckedRadioButtonId(), resId)) {
                chat_emoji_rg.check(resId);//选中图标
            }
            // Assumes the RadioGroup's children are in the same order as the pages.
            View radioButton = chat_emoji_rg.getChildAt(position);
            int radioButtonWidth = radioButton.getWidth();//选中图标宽
            int radioButtonLeft = radioButton.getLeft();//选中图标左边到RadioGroup左边的距离
            int hsVisibleWidth = chat_emoji_hs.getWidth();//chat_emoji_hs可见范围宽（显示范围宽）
            int hsScrollX = chat_emoji_hs.getScrollX();//chat_emoji_hs可见范围左边到真实位置宽的距离（已滚动宽）
            // Scrolling is skipped for the first and last tabs.
            if (position != 0 && position != chat_emoji_rg.getChildCount() - 1) {//选中的不是第一个也不是最后一个时，自动滚动
                int centerDistance = hsVisibleWidth / 2;//中间点
                int distance = radioButtonLeft - hsScrollX;//选中图标左到可见范围左边的距离
                if (centerDistance > distance) {//选中的左边到最左范围边距不超过radioButtonWidth
                    // Example: visible width 400, tab width 60, left 100, scrollX 80. The distance
                    // is 20, below both 200 and 60, so the strip scrolls by -40 and the tab sits
                    // one tab width from the left edge.
                    if (distance < radioButtonWidth) {//选中的图标超出最左范围后
                        chat_emoji_hs.smoothScrollBy(distance - radioButtonWidth, 0);
                    }
                } else if (centerDistance < distance) {//选中的右边到最右范围边距不超过2倍radioButtonWidth
                    // This is measured from the tab's left edge, so it includes the tab itself.
                    // Example: left 380, scrollX 0, width 400, tab 60 gives 20 here, below 120, so
                    // the strip scrolls by 100 and leaves 120, two tab widths.
                    int centerReverseDistance = hsVisibleWidth - distance;//选中图标右到可见范围右边的距离
                    if (centerReverseDistance < 2 * radioButtonWidth) {
                        chat_emoji_hs.smoothScrollBy(radioButtonWidth * 2 - centerReverseDistance, 0);
                    }
                }
            }
        }
    }

    /**
     * 处理监听
     */
    public interface HandleListener {
        //输入
        void input(String emoji);

        //删除
        void delete();
    }
}
