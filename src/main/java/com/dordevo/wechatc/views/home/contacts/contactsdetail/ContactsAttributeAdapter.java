/*
 * Renders a contact's custom attributes as a list whose row layout depends on each attribute's
 * type code. The codes give plain text, a formatted date, or a horizontal nested list of the
 * chosen options for single- and multi-choice attributes. getItemViewType hands out the code
 * stored in the model, getLayoutId maps that code to a layout, and bindData fills the matching
 * views. Choice rows keep their nested adapter on the nested RecyclerView's tag, so a recycled row
 * reuses it with a fresh list instead of building a new one.
 */
package com.dordevo.wechatc.views.home.contacts.contactsdetail;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.app.DateUtils;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.model.CustomAttributeModel;

import java.util.ArrayList;
import java.util.List;

public class ContactsAttributeAdapter extends BaseRecyclerAdapter<CustomAttributeModel> {

    public ContactsAttributeAdapter(Context context, List<CustomAttributeModel> datas) {
        super(context, datas);
    }

    /**
     * Returns the model's customType unchanged, so the codes 1 to 4 double as view types; any
     * other value reaches the text fallback in getLayoutId.
     */
    @Override
    public int getItemViewType(int position) {
        //根据类型判断 布局
        return mDatas.get(position).customType;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, CustomAttributeModel bean) {
        //1 - 文本，2 - 日期，3 - 单选框，4 - 复选框
        TextView textViewTitle = (TextView) holder.getView(R.id.tv_name);
        // The title is set for every type, including codes outside 1 to 4, which get no other
        // binding.
        textViewTitle.setText(bean.customName + ":");
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            TextView textView = (TextView) holder.getView(R.id.tv_value);
            // An empty selectText clears the view, so a recycled row shows no earlier text.
            if (!TextUtils.isEmpty(bean.selectText)) {
                textView.setText(bean.selectText);
            } else {
                textView.setText("");
            }
        } else if (itemViewType == 2) {
            TextView textView = (TextView) holder.getView(R.id.tv_value);
            // A null selectTime likewise clears the date view.
            if (bean.selectTime != null) {
                // Formats the millisecond value of selectTime with the full date-and-time pattern,
                // down to seconds.
                textView.setText(DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", bean.selectTime.getTime()));
            } else {
                textView.setText("");
            }
        } else if (itemViewType == 3) {
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.rv_content);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            // The tag holds the SingleAdapter from an earlier bind of this view and is null on the
            // first bind; the cast holds because only the single-choice layout reaches this
            // branch.
            SingleAdapter adapter = (SingleAdapter) recyclerView.getTag();
            // Only options flagged isChecked go into the nested list, so options A (checked), B
            // and C (checked) show as A and C. customValJsonStr must not be null here.
            List<CustomAttributeModel.AttributeModel> list = new ArrayList<>();
            for (int i = 0; i < bean.customValJsonStr.size(); i++) {
                if (bean.customValJsonStr.get(i).isChecked) {
                    list.add(bean.customValJsonStr.get(i));
                }
            }
            // The first bind creates the adapter and caches it on the tag; later binds refresh it
            // with the new filtered list.
            if (adapter == null) {
                adapter = new SingleAdapter(mContext, list);
                recyclerView.setTag(adapter);
            } else {
                adapter.refresh(list);
            }
            recyclerView.setAdapter(adapter);
        } else if (itemViewType == 4) {
            // Same flow as the single-choice branch, but a MultiAdapter is cached on the tag
            // instead.
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.rv_content);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            MultiAdapter adapter = (MultiAdapter) recyclerView.getTag();
            List<CustomAttributeModel.AttributeModel> list = new ArrayList<>();
            for (int i = 0; i < bean.customValJsonStr.size(); i++) {
                if (bean.customValJsonStr.get(i).isChecked) {
                    list.add(bean.customValJsonStr.get(i));
                }
            }
            if (adapter == null) {
                adapter = new MultiAdapter(mContext, list);
                recyclerView.setTag(adapter);
            } else {
                adapter.refresh(list);
            }
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Unknown codes fall back to the text layout, so an unexpected type still inflates a row that
     * has tv_name.
     */
    @Override
    protected int getLayoutId(int viewType) {
        //1 - 文本，2 - 日期，3 - 单选框，4 - 复选框
        switch (viewType) {
            case 1:
                return R.layout.item_layout_contacts_attribute_text;
            case 2:
                return R.layout.item_layout_contacts_attribute_date;
            case 3:
                return R.layout.item_layout_contacts_attribute_single;
            case 4:
                return R.layout.item_layout_contacts_attribute_multi;
            default:
                return R.layout.item_layout_contacts_attribute_text;
        }
    }

    /**
     * Nested adapter for multi-choice rows; since it is fed only checked options, each box it
     * draws appears ticked.
     */
    class MultiAdapter extends BaseRecyclerAdapter<CustomAttributeModel.AttributeModel> {

        public MultiAdapter(Context context, List<CustomAttributeModel.AttributeModel> datas) {
            super(context, datas);
        }

        @Override
        protected void bindData(BaseViewHolder holder, int position, CustomAttributeModel.AttributeModel bean) {
            AppCompatCheckBox checkBox = (AppCompatCheckBox) holder.getView(R.id.cb_key);
            checkBox.setText(bean.key);
            checkBox.setChecked(bean.isChecked);
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_layout_attribute_select;
        }

    }

    /**
     * Single-choice counterpart of MultiAdapter; it binds the same fields and differs only in its
     * row layout.
     */
    class SingleAdapter extends BaseRecyclerAdapter<CustomAttributeModel.AttributeModel> {

        public SingleAdapter(Context context, List<CustomAttributeModel.AttributeModel> datas) {
            super(context, datas);
        }

        @Override
        protected void bindData(BaseViewHolder holder, int position, CustomAttributeModel.AttributeModel bean) {
            AppCompatCheckBox checkBox = (AppCompatCheckBox) holder.getView(R.id.cb_key);
            checkBox.setText(bean.key);
            checkBox.setChecked(bean.isChecked);
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_layout_contacts_attribute_select;
        }

    }
}
