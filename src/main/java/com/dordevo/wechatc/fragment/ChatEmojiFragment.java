/*
 * Shows two swipeable emoticon pages, the user's own list and the QQ list, above a tab strip of
 * radio buttons and a delete button. The ViewPager and the RadioGroup mirror each other: choosing
 * a page checks its button, and checking a button jumps to its page without animation. init builds
 * the pages, wires the adapter and both listeners, then checks a starting tab, which in turn moves
 * the pager. The delete button hands the work to the hosting ChatActivity.
 */
package com.dordevo.wechatc.fragment;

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
import com.dordevo.wechatc.pager.ChatEmojiPager;
import com.dordevo.wechatc.utils.EmoticonUtils;
import com.dordevo.wechatc.views.chat.ChatActivity;

import java.util.ArrayList;
import java.util.Objects;

/**
 * 聊天表情界面
 */
public class ChatEmojiFragment extends Fragment implements View.OnClickListener {
    private View view;
    private ChatActivity activity;
    private ViewPager vp;
    private ArrayList<ChatEmojiPager> pagers = new ArrayList<>();
    private ArrayList<String> emoticonList = new ArrayList<>();
    private HorizontalScrollView chat_emoji_hs;
    private RadioGroup chat_emoji_rg;

    /**
     * Used when the system recreates the fragment; the own list then stays empty, so the QQ tab is
     * chosen at start.
     */
    public ChatEmojiFragment() {
    }

    /**
     * Copies the entries into this fragment's own list, so items later added to or removed from
     * the caller's list do not reach the pager.
     */
    public ChatEmojiFragment(ArrayList<String> mEmoticonList) {
        this.emoticonList.addAll(mEmoticonList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a ChatActivity; otherwise this cast throws ClassCastException.
        activity = (ChatActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_chat_emoji, null);
        init();
        return view;
    }

    private void init() {
        // Page order fixes the index mapping that both listeners use: index 0 is the own list and
        // index 1 is the QQ list.
        pagers.add(new ChatEmojiPager(activity, emoticonList));
        pagers.add(new ChatEmojiPager(activity, EmoticonUtils.sQqEmoticonList));
        vp = (ViewPager) view.findViewById(R.id.vp_chat);
        chat_emoji_hs = (HorizontalScrollView) view.findViewById(R.id.chat_emoji_hs);
        chat_emoji_rg = (RadioGroup) view.findViewById(R.id.chat_emoji_rg);
        view.findViewById(R.id.iv_chat_emoji_delete).setOnClickListener(this);

        vp.setAdapter(new MPagerAdapter());
        vp.addOnPageChangeListener(new MOnPageChangeListener());
        chat_emoji_rg.setOnCheckedChangeListener(new MOnCheckedChangeListener());

        // The listeners are attached before this point, so this check reaches onCheckedChanged and
        // selects the matching page; with no own emoticons, the fragment opens on the QQ page.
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
                activity.deleteText();
                break;
        }
    }

    private class MPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pagers.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page's view itself is returned as the key, so isViewFromObject can compare by
            // identity.
            View v = pagers.get(position).getView();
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
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0://我的表情
                    control(R.id.chat_emoji_rb1, position);
                    break;
                case 1://qq表情
                    control(R.id.chat_emoji_rb2, position);
                    break;
            }
        }

        private void control(int id, int position) {
            // Checking only when the button differs breaks the loop between the two listeners: a
            // check moves the pager, which calls back here with the same id already checked.
            if (!Objects.equals(chat_emoji_rg.getCheckedRadioButtonId(), id)) {
                chat_emoji_rg.check(id);
            }
            View childAt = chat_emoji_rg.getChildAt(position);
            int width = childAt.getWidth();
            int left = childAt.getLeft();
            int scrollBy = 0;
            int hsVisibleWidth = chat_emoji_hs.getWidth();
            int scrollX = chat_emoji_hs.getScrollX();
            // The first and last tabs are never scrolled.
            if (position == 0 || position == chat_emoji_rg.getChildCount() - 1)
                return;
            // left - scrollX is the tab's offset inside the visible strip. In the left half, a tab
            // closer than one width to the edge is scrolled into view; with width 100 and offset
            // 30, the strip scrolls left by 70.
            if (hsVisibleWidth / 2 > left - scrollX) {
                if (left - scrollX < width) {
                    scrollBy = left - scrollX;
                    chat_emoji_hs.smoothScrollBy(-(width - scrollBy), 0);
                }
            } else if (hsVisibleWidth / 2 < left - scrollX) {
                // In the right half, the strip scrolls right until two tab widths fit after the
                // tab's left edge. With hsVisibleWidth 600, width 100 and offset 450, there is 150
                // of space, so it scrolls by 50.
                if (hsVisibleWidth - (left - scrollX) < width * 2) {
                    scrollBy = hsVisibleWidth - (left - scrollX);
                    chat_emoji_hs.smoothScrollBy(width * 2 - scrollBy, 0);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class MOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.chat_emoji_rb1://我的表情
                    vp.setCurrentItem(0, false);
                    break;
                case R.id.chat_emoji_rb2://qq表情
                    vp.setCurrentItem(1, false);
                    break;
            }
        }
    }
}
