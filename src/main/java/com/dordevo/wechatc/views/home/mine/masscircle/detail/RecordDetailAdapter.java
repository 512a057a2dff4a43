/*
 * Binds one row per RecordDetialModel for the mass-circle record detail list, highlighting the
 * current search key in the name and adWechatNick columns and labelling the send state. The caller
 * feeds rows and key together through refresh, while isShowWechat, fixed at construction, picks
 * whether the first column shows adWechatNober or adFriendName.
 */
package com.dordevo.wechatc.views.home.mine.masscircle.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.StringUtils;
import com.dordevo.wechatc.views.home.mine.masscircle.model.RecordDetialModel;

import java.util.List;

public class RecordDetailAdapter extends BaseRecyclerAdapter<RecordDetialModel> {

    private String searchKey;
    /**
     * True puts adWechatNober in the first column, false adFriendName; set once in the
     * constructor.
     */
    private boolean isShowWechat;

    public RecordDetailAdapter(Context context, List<RecordDetialModel> data, boolean isShowWechat) {
        super(context, data);
        this.isShowWechat = isShowWechat;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_layout_mass_circle_record_detail;
    }

    @Override
    protected void bindData(BaseViewHolder viewHolder, int position, RecordDetialModel model) {
        TextView tvWechat = viewHolder.getView(R.id.tv_wechat);
        TextView tvMachine = viewHolder.getView(R.id.tv_machine);
        TextView tvSendState = viewHolder.getView(R.id.tv_send_state);
        TextView tvFailureReason = viewHolder.getView(R.id.tv_failure_reason);
        tvWechat.setText(StringUtils.getHighlightText(mContext, isShowWechat ? model.adWechatNober : model.adFriendName, searchKey));
        tvMachine.setText(StringUtils.getHighlightText(mContext, model.adWechatNick, searchKey));
        // States 0 to 4 each get a label; a state outside that range sets neither the label nor
        // the reason visibility, so the row keeps what it showed before.
        switch (model.adSendSate) {
            case 0:
                tvSendState.setText("未发任务");
                // Every branch sets the reason view's visibility because a row view may be rebound
                // after showing a state-4 record whose reason was visible.
                tvFailureReason.setVisibility(View.GONE);
                break;
            case 1:
                tvSendState.setText("提交到手机");
                tvFailureReason.setVisibility(View.GONE);
                break;
            case 2:
                tvSendState.setText("草稿箱");
                tvFailureReason.setVisibility(View.GONE);
                break;
            case 3:
                tvSendState.setText("发送成功");
                tvFailureReason.setVisibility(View.GONE);
                break;
            case 4:
                tvSendState.setText("含失败");
                // The failure reason appears only for state 4 and only when it is non-empty.
                if (!TextUtils.isEmpty(model.adFailReason)) {
                    tvFailureReason.setVisibility(View.VISIBLE);
                    tvFailureReason.setText(model.adFailReason);
                } else {
                    tvFailureReason.setVisibility(View.GONE);
                }
                break;
        }
    }


    /**
     * Stores the key bindData highlights; pass the same key that was used to filter the list.
     */
    public void refresh(List<RecordDetialModel> dataList, String searchKey) {
        super.refresh(dataList);
        this.searchKey = searchKey;
    }
}
