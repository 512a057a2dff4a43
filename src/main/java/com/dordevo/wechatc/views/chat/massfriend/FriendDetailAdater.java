/*
 * Binds each MassContactsModel row to a nickname view showing fName and a machine view showing
 * adWechatNick. The first occurrence of the current search key is colored in each. The activity
 * sets that key through the two-argument refresh, and highlightText expects it already lowercased.
 */
package com.dordevo.wechatc.views.chat.massfriend;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.views.chat.massfriend.model.MassContactsModel;

import java.util.List;

public class FriendDetailAdater extends BaseRecyclerAdapter<MassContactsModel> {
    //搜索关键字
    private String searchKey;
    //高亮颜色
    private ForegroundColorSpan colorSpan;

    public FriendDetailAdater(Context mContext, List<MassContactsModel> mDatas) {
        super(mContext, mDatas);
        // A single span built from colorM17 is reused for every highlighted text.
        colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorM17));
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_layout_friend_detail;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, MassContactsModel item) {
        TextView tv_nickname = (TextView) holder.getView(R.id.tv_nickname);
        TextView tv_machine = (TextView) holder.getView(R.id.tv_machine);

        tv_nickname.setText(highlightText(item.fName));
        tv_machine.setText(highlightText(item.adWechatNick));
    }

    //高亮处理
    public SpannableStringBuilder highlightText(String source) {
        SpannableStringBuilder style = new SpannableStringBuilder(source);
        // Example: with searchKey "ab" and source "xAbc", the lowercased "xabc" holds the key at
        // index 1, so characters 1 to 3 ("Ab") are colored. Only the first occurrence is marked.
        if (!TextUtils.isEmpty(searchKey) && source.toLowerCase().contains(searchKey)) {
            int index = source.toLowerCase().indexOf(searchKey);
            style.setSpan(colorSpan, index, index + searchKey.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return style;
    }

    public void refresh(List<MassContactsModel> mDatas, String searchKey) {
        // Stores the key that highlightText uses on later binds.
        super.refresh(mDatas);
        this.searchKey = searchKey;
    }
}
