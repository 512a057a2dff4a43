/*
 * Binds each MassContactsModel to an operation line showing fWenober and a machine line showing a
 * chosen display name. The first match of the current search key is colored in both lines. The
 * activity sets the key, already lowercased, through the two-argument refresh.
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

public class LabelDetailAdapter extends BaseRecyclerAdapter<MassContactsModel> {
    //搜索关键字
    private String searchKey;
    //高亮颜色
    private ForegroundColorSpan colorSpan;

    public LabelDetailAdapter(Context mContext, List<MassContactsModel> mDatas) {
        super(mContext, mDatas);
        colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorM17));
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_layout_label_detail;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, MassContactsModel item) {
        TextView tv_operation = (TextView) holder.getView(R.id.tv_operation);
        TextView tv_machine = (TextView) holder.getView(R.id.tv_machine);

        tv_operation.setText(highlightText(item.fWenober));
        // Picks the first of nick, adWechatNick and fName that is neither empty nor the literal
        // text "null", otherwise an empty string. Example: nick "null", adWechatNick "" and fName
        // "Amy" display "Amy".
        tv_machine.setText(highlightText(!TextUtils.isEmpty(item.nick) && !"null".equals(item.nick) ? item.nick : !TextUtils.isEmpty(item.adWechatNick) && !"null".equals(item.adWechatNick) ? item.adWechatNick : !TextUtils.isEmpty(item.fName) && !"null".equals(item.fName) ? item.fName : ""));
    }

    //高亮处理
    public SpannableStringBuilder highlightText(String source) {
        SpannableStringBuilder style = new SpannableStringBuilder(source);
        // The key must already be lowercase, because only the source is lowercased here. The span
        // covers only the first occurrence, from index to index plus the key length.
        if (!TextUtils.isEmpty(searchKey) && source.toLowerCase().contains(searchKey)) {
            int index = source.toLowerCase().indexOf(searchKey);
            style.setSpan(colorSpan, index, index + searchKey.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return style;
    }

    public void refresh(List<MassContactsModel> mDatas, String searchKey) {
        super.refresh(mDatas);
        // Kept for highlightText on rows bound after this call.
        this.searchKey = searchKey;
    }
}
