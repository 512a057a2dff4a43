/*
 * Emoji panel with two pages: recently used emoji and the full QQ set from EmoticonUtils.
 * onCreateView runs initView before initDatas, which loads the recent list from SPUtils, builds
 * one EmojiPager per page and makes the pager and radio group follow each other. Emoji clicks move
 * that emoji to the end of the recent list and go to the EmojiCallBack, as do delete presses.
 * onDestroy saves the recent list back under the same key so it outlives the fragment.
 */
package com.dordevo.wechatc.views.common.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.EmoticonUtils;
import com.dordevo.wechatc.utils.app.GsonUtils;
import com.dordevo.wechatc.utils.app.SPUtils;

import java.util.ArrayList;
import java.util.Objects;

public class EmojiFragment extends Fragment implements View.OnClickListener {

    private View contentView;
    private Context mContext;
    private ViewPager vpContent;
    private ArrayList<EmojiPager> pagers = new ArrayList<>();
    private ImageView mIvDelete;
    private HorizontalScrollView mHsEmojiCategory;
    private RadioGroup mRgEmojiCategories;
    private ArrayList<String> emoticonList = new ArrayList<>();
    private EmojiCallBack callBack;
    private MOnEmojiClickListener listener = new MOnEmojiClickListener();

    /**
     * Sets the callback directly; onAttach replaces it when the host implements EmojiCallBack, and
     * onDetach clears it either way.
     */
    public void setCallBack(EmojiCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view left from an earlier onCreateView is detached by clearing its old parent before a
        // new one is inflated.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        contentView = inflater.inflate(R.layout.fragment_emoji, container, false);
        initView();

        initDatas();
        initListener();
        return contentView;
    }

    private void initDatas() {
        // Recent emoji are stored as a JSON array under "recent_emoticon"; the "[]" default on
        // first run yields an empty list, parsed by Gson into a raw ArrayList.
        String string = SPUtils.getString("recent_emoticon", "[]");
        emoticonList = GsonUtils.gson.fromJson(string, ArrayList.class);
        // The recents page gets this same list object, so edits made by MOnEmojiClickListener
        // change what that page reads.
        pagers.add(new EmojiPager(mContext, emoticonList, listener));
        pagers.add(new EmojiPager(mContext, EmoticonUtils.sQqEmoticonList, listener));

        vpContent.setAdapter(new MPagerAdapter());
        vpContent.addOnPageChangeListener(new MOnPageChangeListener());
        // The check listener is installed before the first check below, so that check also moves
        // the pager.
        mRgEmojiCategories.setOnCheckedChangeListener(new MOnCheckedChangeListener());

        // With no recent emoji the full set opens first; otherwise the recents page does.
        if (emoticonList.size() <= 0) {
            mRgEmojiCategories.check(R.id.rb_emoji);
        } else {
            mRgEmojiCategories.check(R.id.rb_emoji_recent);
        }
    }

    private void initView() {
        vpContent = contentView.findViewById(R.id.vp_content);
        mIvDelete = contentView.findViewById(R.id.iv_delete);
        mHsEmojiCategory = contentView.findViewById(R.id.hs_emoji_categories);
        mRgEmojiCategories = contentView.findViewById(R.id.rg_emoji_categories);
    }

    private void initListener() {
        mIvDelete.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof EmojiCallBack) {
            callBack = (EmojiCallBack) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callBack = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saved under the key initDatas reads, as JSON of the ordered list.
        SPUtils.putString("recent_emoticon", GsonUtils.gson.toJson(emoticonList));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                if (callBack == null) return;
                callBack.deleteText();
                break;
        }
    }

    public interface EmojiCallBack {
        public void emojiClick(String emoji);

        public void deleteText();
    }


    class MOnEmojiClickListener implements EmojiPager.OnEmojiClickListener {
        @Override
        public void emojiClick(String s) {
            // Removing before appending keeps each emoji once, most recent last: [a, b, c] clicked
            // on a becomes [b, c, a].
            emoticonList.remove(s);
            emoticonList.add(s);
            if (callBack != null) {
                callBack.emojiClick(s);
            }
        }
    }

    private class MPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pagers.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page reuses the one view its EmojiPager built; destroyItem removes it from the
            // container so it can be added again later.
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

    private class MOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 pairs with rb_emoji_recent and page 1 with rb_emoji, mirroring
            // MOnCheckedChangeListener.
            switch (position) {
                case 0:
                    control(R.id.rb_emoji_recent, position);
                    break;
                case 1:
                    control(R.id.rb_emoji, position);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        private void control(int id, int position) {
            // The button is checked only when not already checked; checking it makes the check
            // listener set the pager to the page it is already on.
            if (!Objects.equals(mRgEmojiCategories.getCheckedRadioButtonId(), id)) {
                mRgEmojiCategories.check(id);
            }

            // The tab is found by page position, so the radio buttons must sit in the group in
            // page order.
            View childAt = mRgEmojiCategories.getChildAt(position);
            int width = childAt.getWidth();
            int left = childAt.getLeft();
            int scrollViewWidth = mHsEmojiCategory.getWidth();
            int scrollX = mHsEmojiCategory.getScrollX();
            // The first and last tabs never scroll the category bar.
            if (position == 0 || position == mRgEmojiCategories.getChildCount() - 1) {
                return;
            }

            // distanceLeft is the tab's x inside the visible bar. With bar 600, tab 100:
            // distanceLeft=50 scrolls by -50 so the tab sits at 100. distanceLeft=450 gives
            // distanceRight=150<200, so it scrolls by 50 and leaves one tab width to the right.
            int mid = scrollViewWidth / 2;
            int distanceLeft = left - scrollX;
            // A tab exactly at the middle matches neither branch and causes no scroll.
            if (mid > distanceLeft) {
                if (distanceLeft < width) {
                    // 左滑动
                    mHsEmojiCategory.smoothScrollBy(distanceLeft - width, 0);
                }
            } else if (mid < distanceLeft) {
                int distanceRight = scrollViewWidth - distanceLeft;
                int doubleWidth = width * 2;
                if (distanceRight < doubleWidth) {
                    // 右滑动
                    mHsEmojiCategory.smoothScrollBy(doubleWidth - distanceRight, 0);
                }
            }
        }
    }

    private class MOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // setCurrentItem without animation jumps straight to the page; a page change then
            // fires onPageSelected, which runs control for the new tab.
            switch (checkedId) {
                case R.id.rb_emoji_recent:
                    vpContent.setCurrentItem(0, false);
                    break;
                case R.id.rb_emoji:
                    vpContent.setCurrentItem(1, false);
                    break;
            }
        }
    }
}
