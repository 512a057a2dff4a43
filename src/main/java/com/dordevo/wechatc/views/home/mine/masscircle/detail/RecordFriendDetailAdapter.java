/*
 * Binds one row per RecordDetialModel for the per-friend record screen: adWechatNober shown plain,
 * adFriendName and adWechatNick with the search key highlighted, plus a label for send states 0 to
 * 4. MassCircleRecordFriendDetailActivity hands in each filtered list and its key together through
 * refresh.
 */
package com.dordevo.wechatc.views.home.mine.masscircle.detail;

import android.content.Context;
import android.widget.TextView;

import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.StringUtils;
import com.dordevo.wechatc.views.home.mine.masscircle.model.RecordDetialModel;

import java.util.List;

public class RecordFriendDetailAdapter extends BaseRecyclerAdapter<RecordDetialModel> {

    private String searchKey;

    public RecordFriendDetailAdapter(Context context, List<RecordDetialModel> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_layout_mass_circle_record_friend_detail;
    }

    @Override
    protected void bindData(BaseViewHolder viewHolder, int position, RecordDetialModel model) {
        TextView tvWechat = viewHolder.getView(R.id.tv_wechat);
        TextView tvWechatNickname = viewHolder.getView(R.id.tv_wechat_nickname);
        TextView tvMachine = viewHolder.getView(R.id.tv_machine);
        TextView tvSendState = viewHolder.getView(R.id.tv_send_state);
        // This is the only unhighlighted text column, matching search, which never compares
        // against adWechatNober.
        tvWechat.setText(model.adWechatNober);
        tvWechatNickname.setText(StringUtils.getHighlightText(mContext, model.adFriendName, searchKey));
        tvMachine.setText(StringUtils.getHighlightText(mContext, model.adWechatNick, searchKey));
        // A state outside 0 to 4 sets no label, so the view keeps whatever text it held before.
        switch (model.adSendSate) {
            case 0:
                tvSendState.setText("未发任务");
                break;
            case 1:
                tvSendState.setText("提交到手机");
                break;
            case 2:
                tvSendState.setText("草稿箱");
                break;
            case 3:
                tvSendState.setText("发送成功");
                break;
            case 4:
                tvSendState.setText("含失败");
                break;
        }
    }


    /**
     * Keeps the key for bindData's highlighting; the activity passes the same lowercased key it
     * filtered with.
     */
    public void refresh(List<RecordDetialModel> dataList, String searchKey) {
        super.refresh(dataList);
        this.searchKey = searchKey;
    }
}
