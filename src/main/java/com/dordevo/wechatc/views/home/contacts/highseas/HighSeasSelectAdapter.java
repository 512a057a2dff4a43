/*
 * Binds a strip of selected contacts with a single row layout, showing each avatar and a marker
 * view that appears when the model's isPreDeleted flag is set.
 */
package com.dordevo.wechatc.views.home.contacts.highseas;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.cache.ImageLoaderUtils;
import com.dordevo.wechatc.views.home.contacts.highseas.model.GroupHighSeasModel;

import java.util.List;

public class HighSeasSelectAdapter extends BaseRecyclerAdapter<GroupHighSeasModel> {

    public HighSeasSelectAdapter(Context context, List<GroupHighSeasModel> data) {
            super(context, data);
    }

    @Override
    protected void bindData(BaseViewHolder baseViewHolder, int position, GroupHighSeasModel data) {
        ImageView headerView = (ImageView) baseViewHolder.getView(R.id.iv_header);
        View checkedView = baseViewHolder.getView(R.id.v_checked);
        ImageLoaderUtils.INSTANCE.loadRoudHeadImage(mContext, data.avatar, headerView);
        // Visibility is set in both directions because holders are reused; setting it only when
        // true would leave the marker on recycled rows.
        checkedView.setVisibility(data.isPreDeleted ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_layout_high_seas_selected;
    }
}
