/*
 * Shows emoticons in a grid and reports the one tapped. A click passes the string at that position
 * in sQqEmoticonList to handleListener.input. The list is kept by reference, and the adapter
 * builds every cell from it, decoding a bitmap through EmoticonUtils each time a cell is bound.
 */
package com.dordevo.wechatc.pager;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.fragment.EmojiFunctionFragment;
import com.dordevo.wechatc.utils.EmoticonUtils;

import java.util.ArrayList;

public class EmojiFunctionPager {
    private final Activity activity;
    private final GridView gv;
    private final Resources resources;
    private final View view;
    ArrayList<String> sQqEmoticonList;
    private MBaseAdapter mBaseAdapter;

    public EmojiFunctionPager(Activity activity, EmojiFunctionFragment.HandleListener handleListener, ArrayList<String> sQqEmoticonList) {
        this.sQqEmoticonList = sQqEmoticonList;
        this.activity = activity;
        resources = activity.getResources();
        view = View.inflate(activity, R.layout.fragment_chat_emoji_pager, null);
        gv = (GridView) view.findViewById(R.id.gv_chat_emoji);
        // The click reads the list directly by position, because the adapter's getItem returns
        // null.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleListener.input(sQqEmoticonList.get(position));
            }
        });
        init();
    }

    public void updateEmoji(String[] sQQEmoji) {
        // Re-attaching the existing adapter makes the grid rebuild its cells from the current
        // list.
        gv.setAdapter(mBaseAdapter);
    }

    public View getView() {
        return view;
    }

    private void init() {
        mBaseAdapter = new MBaseAdapter();
        gv.setAdapter(mBaseAdapter);
    }

    private class MBaseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sQqEmoticonList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new cell inflates its own layout inside ViewHolder and keeps the holder as its
            // tag. A recycled cell gets the holder back from the tag, so only the image changes
            // per bind.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = viewHolder.view;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.iv_emoticon.setImageBitmap(EmoticonUtils.getBitmap(resources, sQqEmoticonList.get(i)));
            return convertView;
        }

        private class ViewHolder {
            View view = View.inflate(activity, R.layout.fragment_chat_emoji_pager_item, null);
            private final ImageView iv_emoticon = (ImageView)view.findViewById(R.id.iv_emoticon);
        }
    }

}
