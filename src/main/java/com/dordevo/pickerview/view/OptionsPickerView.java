package com.dordevo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;

import com.dordevo.pickerview.configure.PickerOptions;
import com.dordevo.wheelview.interfaces.IPickerViewData;
import com.dordevo.wheelview.view.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One to three linked wheels (built by OptionsPickerBuilder): the second shows the list of the
 * item chosen on the first, the third the list of the items chosen on the first two. Items show
 * IPickerViewData.getPickerViewText(), others their toString(). Confirm passes the three indexes
 * (0 for a wheel not shown or empty) to the OnOptionsSelectListener.
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final WheelView wv1;
    private final WheelView wv2;
    private final WheelView wv3;

    private List<T> mOptions1 = Collections.emptyList();
    private List<List<T>> mOptions2;
    private List<List<List<T>>> mOptions3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wv1 = addWheel();
        wv2 = addWheel();
        wv3 = addWheel();
        wv2.setVisibility(View.GONE);
        wv3.setVisibility(View.GONE);
        wv1.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                boolean restore = mPickerOptions.restoreItem;
                int selected3 = restore ? 0 : wv3.getCurrentItem();
                refreshSecond(restore ? 0 : wv2.getCurrentItem());
                refreshThird(selected3);
            }
        });
        wv2.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                refreshThird(mPickerOptions.restoreItem ? 0 : wv3.getCurrentItem());
            }
        });
    }

    private WheelView addWheel() {
        WheelView wheel = new WheelView(context);
        wheel.setTextSize(mPickerOptions.textSizeContent);
        wheel.setTextColorCenter(mPickerOptions.textColorCenter);
        wheel.setTextColorOut(mPickerOptions.textColorOut);
        wheel.setDividerColor(mPickerOptions.dividerColor);
        wheelsLayout.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    /**
     * options2Items is indexed [first], options3Items [first][second]; either may be null (that
     * wheel is not shown). The selection given to the builder is applied.
     */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        mOptions1 = options1Items == null ? Collections.<T>emptyList() : options1Items;
        mOptions2 = options2Items;
        mOptions3 = options3Items;
        wv2.setVisibility(options2Items != null ? View.VISIBLE : View.GONE);
        wv3.setVisibility(options3Items != null ? View.VISIBLE : View.GONE);
        wv1.setItems(texts(mOptions1));
        wv1.setCurrentItem(mPickerOptions.option1);
        refreshSecond(mPickerOptions.option2);
        refreshThird(mPickerOptions.option3);
    }

    private void refreshSecond(int selected) {
        int i1 = wv1.getCurrentItem();
        List<T> items = mOptions2 != null && i1 < mOptions2.size() ? mOptions2.get(i1) : null;
        wv2.setItems(texts(items));
        wv2.setCurrentItem(selected);
    }

    private void refreshThird(int selected) {
        int i1 = wv1.getCurrentItem();
        int i2 = wv2.getCurrentItem();
        List<T> items = null;
        if (mOptions3 != null && i1 < mOptions3.size() && mOptions3.get(i1) != null && i2 < mOptions3.get(i1).size()) {
            items = mOptions3.get(i1).get(i2);
        }
        wv3.setItems(texts(items));
        wv3.setCurrentItem(selected);
    }

    private List<String> texts(List<T> items) {
        List<String> texts = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            }
        }
        return texts;
    }

    @Override
    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(wv1.getCurrentItem(), wv2.getCurrentItem(),
                    wv3.getCurrentItem(), clickView);
        }
    }
}
