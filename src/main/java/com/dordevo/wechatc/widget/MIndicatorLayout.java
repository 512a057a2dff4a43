/*
 * Builds a tab strip of radio buttons in a horizontal scroll view and keeps it in step with a
 * ViewPager whose pages come from the caller. initConfig must be called after construction: it
 * creates one button per title, then wires the pager, whose adapter fetches each page view from
 * OnPageChangeListener once and caches it. Tapping a tab moves the pager, and when the pager
 * settles, control checks the matching tab, notifies the listener and scrolls the strip to keep
 * the neighbouring tabs visible. currentItem is the shared record of the selected page.
 */
package com.dordevo.wechatc.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dordevo.wechatc.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MIndicatorLayout extends RelativeLayout {

    private OnPageChangeListener pageChangeListener;
    private HorizontalScrollView scrollView;
    private RadioGroup radioGroup;
    private int currentItem;
    private ArrayList<Integer> rbIdList;
    private ViewPager viewPager;
    private String[] titles;
    /**
     * Maps each generated button id to its button; the button's tag holds its index, so an id from
     * the RadioGroup leads back to a page.
     */
    private HashMap<Integer, RadioButton> radioButtonHashMap;
    private Context context;
    /**
     * Page views by position, filled lazily by the adapter.
     */
    private View[] views;

    public MIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = View.inflate(context, R.layout.indicator_layout, null);
        addView(view);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.hsv);
        viewPager = (ViewPager) view.findViewById(R.id.vp);
        radioGroup = (RadioGroup) view.findViewById(R.id.rg);
    }

    public MIndicatorLayout(Context context) {
        this(context, null);
    }

    public void initConfig(String[] titles, OnPageChangeListener listener) {
        this.pageChangeListener = listener;

        this.titles = titles;
        views = new View[titles.length];
        initRadioGroup();
        initViewPager();

        // Checks the first tab and reports page 0 to the listener; with no titles nothing is
        // selected.
        if (rbIdList.size() > 0) {
            control(rbIdList.get(0), 0);
        }
    }

    private void initRadioGroup() {
        rbIdList = new ArrayList<>();
        radioButtonHashMap = new HashMap<>();

        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            RadioButton rb = (RadioButton) View.inflate(context, R.layout.activity_label_item, null);
            rb.setText(title);
            radioGroup.addView(rb);
            RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) rb.getLayoutParams();
            // Each tab fills the strip's height.
            layoutParams.height = LayoutParams.MATCH_PARENT;

            // Ids are generated at runtime so several indicator layouts never share button ids.
            int generateViewId = View.generateViewId();
            rbIdList.add(generateViewId);
            radioButtonHashMap.put(generateViewId, rb);
            rb.setId(generateViewId);
            rb.setTag(i);
            rb.setLayoutParams(layoutParams);
        }

        radioGroup.setOnCheckedChangeListener(new MOnCheckedChangeListener());
    }

    private void initViewPager() {
        viewPager.setAdapter(new MPagerAdapter());
        viewPager.addOnPageChangeListener(new MOnPageChangeListener());
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setIndicatorVisibility(int v){
        scrollView.setVisibility(v);
    }

    public interface OnPageChangeListener {
        View getPageView(int position);

        void onPageSelected(int position);
    }

    private class MOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * Repeated callbacks for the id already handled are ignored.
         */
        private int lastChecked;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (lastChecked == checkedId) {
                return;
            }

            lastChecked = checkedId;
            int index = (int) radioButtonHashMap.get(lastChecked).getTag();

            // When control has just checked the tab for the page the pager is already on, the
            // pager is not moved again.
            if (currentItem != index) {
                viewPager.setCurrentItem(index, true);
            }
        }
    }

    private class MPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getPageView runs at most once per position; destroyItem only detaches the view, so
            // the same cached view is attached again later.
            View v = views[position];
            if (v == null) {
                v = pageChangeListener.getPageView(position);
                views[position] = v;
            }
            container.addView(v);
            return v;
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

    private class MOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            switch (arg0) {
                case ViewPager.SCROLL_STATE_IDLE:
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    break;
                // On settling, getCurrentItem already returns the target page, so the tab and
                // listener update as the animation starts; a drag released on the same page also
                // settles and reports that page again.
                case ViewPager.SCROLL_STATE_SETTLING:
                    currentItem = viewPager.getCurrentItem();
                    control(rbIdList.get(currentItem), currentItem);
                    break;
            }
        }

        @Override
        public void onPageSelected(int arg0) {
        }
    }

    private void control(int id, int index) {
        radioGroup.check(id);
        pageChangeListener.onPageSelected(index);
        View radioButton = radioGroup.getChildAt(index);
        int rbWidth = radioButton.getWidth();
        int rbLeft = radioButton.getLeft();
        int mWidth = scrollView.getWidth();
        int mScrollX = scrollView.getScrollX();

        // The first and last tabs are not scrolled for; the check comes after onPageSelected so
        // the listener is still told.
        if (index == 0 || index == radioGroup.getChildCount() - 1) {
            return;
        }
        int standard = mWidth / 2;
        // Tab's left edge relative to the visible part of the strip.
        int distanceLeft = rbLeft - mScrollX;
        if (standard > distanceLeft) {//scrollView左侧
            if (distanceLeft < rbWidth) {
                // Scrolls left until the tab starts one tab width from the left edge, leaving the
                // previous tab visible; e.g. width 100 and distance 40 scroll by -60.
                scrollView.smoothScrollBy(distanceLeft - rbWidth, 0);
            }
        } else if (standard < distanceLeft) {//scrollView右侧
            int distanceRight = mWidth - distanceLeft;
            if (distanceRight < rbWidth * 2) {
                // Scrolls right until two tab widths remain to the right edge, room for this tab
                // and the next; e.g. strip 400, distance 250, width 100 gives 150 left, so it
                // scrolls by 50.
                scrollView.smoothScrollBy((rbWidth * 2 - distanceRight), 0);
            }
        }
    }
}
