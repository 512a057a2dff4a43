/*
 * Binds each machine record into a row with a checkbox and two text views, and highlights the
 * current search key in both texts. The fragment owns the list and the selection flags, and the
 * adapter only shows them. The key it highlights is the one passed to the last two-argument
 * refresh.
 */
package com.dordevo.wechatc.views.home.mine.masscircle.machine;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.widget.TextView;

import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.StringUtils;
import com.dordevo.wechatc.views.chat.massfriend.model.MachineModel;

import java.util.List;

/**
 * 运营号-机号数据适配器
 */

public class MachineAdapter extends BaseRecyclerAdapter<MachineModel> {

    private String searchKey;

    public MachineAdapter(Context context, List<MachineModel> datas) {
        super(context, datas);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_layout_machine;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, MachineModel bean) {
        AppCompatCheckBox cbView = (AppCompatCheckBox) holder.getView(R.id.cb_view);
        TextView tvWechat = (TextView) holder.getView(R.id.tv_wechat);
        TextView tvMachine = (TextView) holder.getView(R.id.tv_machine);

        // Both columns get the same search key because the fragment's filter matches on either
        // field.
        tvWechat.setText(StringUtils.getHighlightText(mContext, bean.adWechatNober, searchKey));
        tvMachine.setText(StringUtils.getHighlightText(mContext, bean.adWechatNick, searchKey));
        cbView.setChecked(bean.isSelected);
    }

    /**
     * Stores the key used for highlighting. The one-argument refresh inherited from the base class
     * leaves the previous key in place.
     */
    public void refresh(List<MachineModel> datas, String searchKey) {
        super.refresh(datas);
        this.searchKey = searchKey;
    }
}
