/*
 * Binds a list of custom attributes, each row edited according to its customType: free text, a
 * date chosen from a bottom-sheet time picker, single choice or multiple choice. Every edit is
 * written straight back into the row's CustomAttributeModel or its AttributeModel options, so the
 * data list itself holds the entered values. Rows are recycled, so per-view state such as the text
 * watcher and the option adapters is kept in view tags and swapped on each bind. getItemViewType
 * and getLayoutId pick the layout whose views bindData expects for that type.
 */
package com.dordevo.wechatc.views.home.contacts.contactsedit;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordevo.lrecyclerview.recyclerview.base.BaseRecyclerAdapter;
import com.dordevo.lrecyclerview.recyclerview.base.BaseViewHolder;
import com.dordevo.pickerview.builder.TimePickerBuilder;
import com.dordevo.pickerview.listener.OnTimeSelectChangeListener;
import com.dordevo.pickerview.listener.OnTimeSelectListener;
import com.dordevo.pickerview.view.TimePickerView;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.SimpleTextChangedListener;
import com.dordevo.wechatc.utils.app.DateUtils;
import com.dordevo.wechatc.views.home.contacts.contactsdetail.model.CustomAttributeModel;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *  自定义属性适配器
 */


public class CustomAttributeAdapter extends BaseRecyclerAdapter<CustomAttributeModel> {

  public CustomAttributeAdapter(Context context, List<CustomAttributeModel>
    datas) {
    super(context, datas);
  }

  /**
   * Builds a picker whose confirm callback forwards the chosen date to the given listener. The
   * change and cancel listeners do nothing.
   */
  private TimePickerView initTimePicker(final OnDateSelectListener listener) {

    final TimePickerView mTimePickerView =  new TimePickerBuilder(mContext,
      new OnTimeSelectListener() {
        @Override
        public void onTimeSelect(Date date, View v) {
          listener.onDateSelect(date);
        }
      }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
      @Override
      public void onTimeSelectChanged(Date date) {

      }
    }).setType(new boolean[]{true, true, true, true, true, true}).setOutSideColor(ContextCompat.getColor
      (mContext, R.color.colorWhite)).isDialog(true).addOnCancelClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

      }
    }).build();

    // The dialog only exists in dialog mode, hence the null check before it is restyled.
    Dialog mDialog = mTimePickerView.getDialog();
    if (mDialog != null) {

      // The picker container is stretched to full width with no side margins and anchored to the
      // bottom, so it shows as a bottom sheet.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        Gravity.BOTTOM);

      params.leftMargin = 0;
      params.rightMargin = 0;
      mTimePickerView.getDialogContainerLayout().setLayoutParams(params);

      Window dialogWindow = mDialog.getWindow();
      if (dialogWindow != null) {
        dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
        dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
        dialogWindow.setDimAmount(0.1f);
      }
    }
    return mTimePickerView;
  }

  @Override
  protected void bindData(BaseViewHolder holder, int position, final CustomAttributeModel model) {

    TextView tvName = (TextView) holder.getView(R.id.tv_name);
    tvName.setText(model.customName + ":");

    switch (model.customType) {//1:文本 2:日期 3:单选 4:多选

      case 1:
        final EditText etCustomerValue = (EditText) holder.getView(R.id.et_value);
        etCustomerValue.setHint("请输入" + model.customName);

        // The previous watcher stored in the tag must be removed before setText. Otherwise setText
        // would fire the watcher of the model this recycled view showed before, and overwrite that
        // model's selectText with this row's text.
        if (etCustomerValue.getTag() instanceof TextWatcher) {
          etCustomerValue.removeTextChangedListener((TextWatcher) etCustomerValue.getTag());
        }

        // A null or empty selectText clears the field, so text left over from a recycled row does
        // not show through.
        if (!TextUtils.isEmpty(model.selectText)) {
          etCustomerValue.setText(model.selectText);
        } else {
          etCustomerValue.setText("");
        }

        SimpleTextChangedListener customerChangedWatcher = new SimpleTextChangedListener() {

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            model.selectText = s == null ? "" : s.toString();
          }
        };

        // The watcher is kept in the tag so the next bind of this view can detach it.
        etCustomerValue.setTag(customerChangedWatcher);
        etCustomerValue.addTextChangedListener(customerChangedWatcher);
        break;
      case 2:
        View dateRootView = holder.getView(R.id.date_root_layout);
        View dateLayout = holder.getView(R.id.date_layout);
        final TextView tvValue = (TextView) holder.getView(R.id.tv_value);
        tvValue.setHint("请输入" + model.customName);

        if (model.selectTime != null) {
          tvValue.setText(DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", model.selectTime.getTime()));
        } else {
          tvValue.setText("");
        }

        TimePickerView mMTimePickerView = (TimePickerView) dateLayout.getTag();
        if (mMTimePickerView == null) {
          // The callback captures this row's model and value view, stores the chosen date in
          // model.selectTime and shows it in the same format used above.
          mMTimePickerView = initTimePicker(new OnDateSelectListener() {
            @Override
            public void onDateSelect(Date selectTime) {
              model.selectTime = selectTime;
              tvValue.setText(DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", selectTime.getTime()));
            }
          });
        }

        final TimePickerView finalMTimePickerView = mMTimePickerView;
        dateRootView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // With no saved time, the picker opens seven minutes ahead of now; at 10:00 it would
            // open at 10:07. A saved selectTime replaces that default entirely.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, 7);
            if (model.selectTime != null) {
              calendar.setTime(model.selectTime);
            }
            finalMTimePickerView.setDate(calendar);
            finalMTimePickerView.show();
          }
        });

        break;

      case 3: {
        final RecyclerView rvValue = (RecyclerView) holder.getView(R.id.rv_content);
        rvValue.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // The option adapter is cached on the RecyclerView's tag and refreshed with the new row's
        // options on reuse. Its clicks change isChecked on the model's own AttributeModel objects.
        SingleAdapter singleAdapter = (SingleAdapter) rvValue.getTag();
        if (singleAdapter == null) {
          singleAdapter = new SingleAdapter(mContext, model.customValJsonStr);
          rvValue.setTag(singleAdapter);
        } else {
          singleAdapter.refresh(model.customValJsonStr);
        }
        rvValue.setAdapter(singleAdapter);
      }
      break;

      case 4: {
        final RecyclerView rvValue = (RecyclerView) holder.getView(R.id.rv_content);
        rvValue.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        MultiAdapter multiAdapter = (MultiAdapter) rvValue.getTag();
        if (multiAdapter == null) {
          multiAdapter = new MultiAdapter(mContext, model.customValJsonStr);
          rvValue.setTag(multiAdapter);
        } else {
          multiAdapter.refresh(model.customValJsonStr);
        }
        rvValue.setAdapter(multiAdapter);
      }
      break;
    }
  }

  @Override
  public int getItemViewType(int position) {
    // customType serves as the view type, so each kind of row gets a holder built from its own
    // layout.
    return mDatas.get(position).customType;
  }

  @Override
  protected int getLayoutId(int viewType) {
    switch (viewType) {
      // An unknown type falls through to the text layout, but bindData has no case for it, so only
      // the name is filled in.
      default:
      case 1:
        return R.layout.item_layout_attribute_text;
      case 2:
        return R.layout.item_layout_attribute_date;
      case 3:
        return R.layout.item_layout_attribute_single;
      case 4:
        return R.layout.item_layout_attribute_multi;
    }
  }

  /**
   * Keeps at most one option checked by remembering the index of the checked row in
   * selectPosition.
   */
  class SingleAdapter extends BaseRecyclerAdapter<CustomAttributeModel.AttributeModel> {

    public SingleAdapter(Context context, List<CustomAttributeModel.AttributeModel> datas) {
      super(context, datas);
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position, final CustomAttributeModel.AttributeModel model) {

      final AppCompatCheckBox cbKey = (AppCompatCheckBox) holder.getView(R.id.cb_key);

      cbKey.setText(model.key);
      cbKey.setChecked(model.isChecked);
      if (cbKey.isChecked()) {
        // Binding records any checked row as selected. If several arrive checked, the last one
        // bound wins.
        selectPosition = position;
      }
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Clicking the selected row toggles it. selectPosition still points at it, so a second
          // click turns it back on.
          if (selectPosition == position) {
            model.isChecked = !model.isChecked;
            notifyDataSetChanged();
            return;
          } else if (selectPosition == -1 || selectPosition >= mDatas.size()) {
            model.isChecked = true;
          } else {
            // For example, with option 0 selected, clicking option 2 unchecks 0, checks 2 and
            // moves selectPosition to 2.
            mDatas.get(selectPosition).isChecked = false;
            model.isChecked = true;
          }
          selectPosition = position;
          notifyDataSetChanged();
        }
      });
    }

    @Override
    protected int getLayoutId(int viewType) {
      return R.layout.item_layout_attribute_select;
    }

    /**
     * -1 means no row has been selected yet.
     */
    private int selectPosition = -1;
  }

  /**
   * Lets each option be toggled independently of the others.
   */
  class MultiAdapter extends BaseRecyclerAdapter<CustomAttributeModel.AttributeModel> {

    public MultiAdapter(Context context, List<CustomAttributeModel.AttributeModel> datas) {
      super(context, datas);
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position, final CustomAttributeModel.AttributeModel model) {

      final AppCompatCheckBox cbKey = (AppCompatCheckBox) holder.getView(R.id.cb_key);
      cbKey.setText(model.key);
      cbKey.setChecked(model.isChecked);

      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The checkbox is flipped first and its new state copied into the model. No refresh is
          // needed, because the box already shows the change.
          cbKey.setChecked(!cbKey.isChecked());
          model.isChecked = cbKey.isChecked();
        }
      });
    }

    @Override
    protected int getLayoutId(int viewType) {
      return R.layout.item_layout_attribute_select;
    }

  }

  /**
   * Carries the picker's confirmed date back to the row that opened the picker.
   */
  public interface OnDateSelectListener {
    void onDateSelect(Date selectTime);
  }
}
