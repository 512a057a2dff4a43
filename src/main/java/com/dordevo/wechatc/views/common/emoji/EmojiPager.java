/*
 * Wraps one inflated grid of emoji images built from a list of emoji names. The constructor
 * inflates the layout, hooks item clicks and then installs the adapter; getView hands the finished
 * view to the pager adapter. The list is held by reference, so caller changes show up the next
 * time the grid reads its count or binds rows.
 */
package com.dordevo.wechatc.views.common.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.EmoticonUtils;

import java.util.ArrayList;

public class EmojiPager {
    private final Resources resources;
    private View contentView;
    private Context mContext;
    private final GridView mGvEmoji;
    private MBaseAdapter mBaseAdapter;
    ArrayList<String> sQqEmoticonList;
    private OnEmojiClickListener listener;

    public EmojiPager(Context context, ArrayList<String> sQqEmoticonList, final OnEmojiClickListener listener) {
        this.sQqEmoticonList = sQqEmoticonList;
        mContext = context;
        this.listener = listener;
        resources = mContext.getResources();
        contentView = View.inflate(context, R.layout.layout_emoji, null);
        mGvEmoji = contentView.findViewById(R.id.gv_emoji);
        mGvEmoji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener clicks are ignored; otherwise the grid position indexes
                // straight into the list and that name is reported.
                if (listener == null) return;
                listener.emojiClick(sQqEmoticonList.get(position));
            }
        });
        init();
    }

    public View getView() {
        return contentView;
    }

    private void init() {
        mBaseAdapter = new MBaseAdapter();
        mGvEmoji.setAdapter(mBaseAdapter);
    }

    private class MBaseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sQqEmoticonList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new cell inflates item_emoji once and keeps its holder in the tag; recycled cells
            // take the holder back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = viewHolder.rootView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The bitmap is looked up by emoji name through EmoticonUtils on every bind.
            viewHolder.mIvEmoji.setImageBitmap(EmoticonUtils.getBitmap(resources, sQqEmoticonList.get(position)));
            return convertView;
        }

        private class ViewHolder {
            View rootView;
            private ImageView mIvEmoji;

            public ViewHolder() {
                rootView = View.inflate(mContext, R.layout.item_emoji, null);
                mIvEmoji = rootView.findViewById(R.id.iv_emoticon);
            }
        }
    }

    public interface OnEmojiClickListener {
        public void emojiClick(String emoji);
    }
}
