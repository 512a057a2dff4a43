package com.dordevo.wechatc.pager;

import com.dordevo.wechatc.views.chat.ChatActivity;
import com.dordevo.wechatc.views.common.emoji.EmojiPager;

import java.util.ArrayList;

/**
 * The chat's emoticon grid page: the shared EmojiPager whose taps go into the chat input box.
 */
public class ChatEmojiPager extends EmojiPager {

    public ChatEmojiPager(final ChatActivity activity, ArrayList<String> emoticonList) {
        super(activity, emoticonList, new OnEmojiClickListener() {
            @Override
            public void emojiClick(String emoji) {
                activity.inputEmoticon(emoji);
            }
        });
    }
}
