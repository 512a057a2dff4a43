/*
 * Builds and shows dialog option pickers anchored to the screen bottom: a three-level
 * province/city/district picker, a one-level street picker and a one-level sex picker. Each method
 * configures an OptionsPickerBuilder with a title, colors, text size and dialog mode, and sets the
 * initial selection. It then builds the view and, when a dialog exists, restyles it to full width
 * at the bottom with a slide animation and light dim. Finally it attaches the data and shows the
 * picker. The chosen item comes back through the matching method of an OnAreaSelectListener
 * subclass supplied by the caller.
 */
package com.dordevo.wechatc.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.dordevo.pickerview.builder.OptionsPickerBuilder;
import com.dordevo.pickerview.listener.OnOptionsSelectListener;
import com.dordevo.pickerview.view.OptionsPickerView;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.views.common.model.AreaModel;
import com.dordevo.wechatc.views.home.contacts.contactsedit.model.SexModel;

import java.util.List;

public class AreaSelectUtils {


    /**
     * Precondition: citys.get(i) holds the cities of provices.get(i), and areas.get(i).get(j)
     * holds the districts of that city, so the three lists share their outer indexes. The three
     * index arguments pick the entries shown as selected when the dialog opens.
     */
    public static void showAreaSelector(Context context, List<AreaModel> provices, List<List<AreaModel>> citys, List<List<List<AreaModel>>> areas, int provinceIndex, int cityIndex, int areaIndex, OnAreaSelectListener listener) {

        OptionsPickerBuilder mBuilder = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Joins the three names with single spaces and uses an empty string for a level
                // whose list is empty. For example, province "A" with an empty city list and an
                // empty district list yields "A" followed by two spaces.
                String address = (provices.size() > 0 ? provices.get(options1).getPickerViewText() : "") +
                        " " + (citys.size() > 0 && citys.get(options1).size() > 0 ? citys.get(options1).get(option2).getPickerViewText() : "") +
                        " " + (areas.size() > 0 && areas.get(options1).size() > 0 && areas.get(options1).get(option2).size() > 0 ? areas.get(options1).get(option2).get(options3).getPickerViewText() : "");

                //返回三个级别选中位置对应的数据
                AreaModel province = provices.size() > 0 ? provices.get(options1) : null;
                // A level is null when its list is too short for the chosen index; for example,
                // option2 = 2 with only two cities for that province gives a null city. The
                // province is null only when provices is empty.
                AreaModel city = citys != null && citys.size() > options1 && citys.get(options1).size() > option2 ? citys.get(options1).get(option2) : null;
                AreaModel area = areas != null && areas.size() > options1 && areas.get(options1).size() > option2 && areas.get(options1).get(option2).size() > options3 ? areas.get(options1).get(option2).get(options3) : null;

                // Passes back the raw indexes along with the models, so the caller can reopen the
                // picker at the same position by passing them again as provinceIndex, cityIndex
                // and areaIndex.
                listener.areaSelect(province, city, area, address, options1, option2, options3);
            }
        }).setTitleText("城市选择")
                .isRestoreItem(true)
                .isDialog(true)
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20);

        mBuilder.setSelectOptions(provinceIndex, cityIndex, areaIndex);
        OptionsPickerView mPickerOptions = mBuilder.build();

        // Runs only when the picker has a dialog. The content container gets full width, zero side
        // margins and bottom gravity, and the window gets the slide animation, full width, bottom
        // gravity and a 0.1 dim.
        Dialog mDialog = mPickerOptions.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            mPickerOptions.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f);
            }
        }

        // The data is attached after the dialog restyling and before show(); the three lists must
        // follow the nesting described for the parameters.
        mPickerOptions.setPicker(provices, citys, areas);//三级选择器
        mPickerOptions.show();

    }

    /**
     * Builds a one-level picker over streets that preselects streetIndex and reports the chosen
     * index and model through listener.streetSelect.
     */
    public static void showStreetSelector(Context context, List<AreaModel> streets, int streetIndex, OnAreaSelectListener listener) {

        OptionsPickerView mStreetOptions = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

                // Precondition: streets must contain options1, because the index is read without
                // the size checks that the area picker makes.
                AreaModel street = streets.get(options1);
                listener.streetSelect(options1, street);
            }
        }).setTitleText("街道选择")
                .setDividerColor(Color.GRAY)
                .isRestoreItem(true)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .isDialog(true)
                .setSelectOptions(streetIndex)
                .build();

        // Applies the same bottom, full-width, slide-animated, lightly dimmed dialog styling as
        // showAreaSelector.
        Dialog mDialog = mStreetOptions.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            mStreetOptions.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f);
            }
        }

        mStreetOptions.setPicker(streets);
        mStreetOptions.show();
    }

    /**
     * Builds a one-level picker over sexModels that preselects sexIndex and reports through
     * listener.sexSelect. It reuses the area listener type, so one listener subclass can serve all
     * three pickers.
     */
    public static void showSexSelector(Context context, List<SexModel> sexModels, int sexIndex, OnAreaSelectListener listener) {

        OptionsPickerView mSexOptions = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

                SexModel sex = sexModels.get(options1);
                listener.sexSelect(options1, sex);
            }
        }).setTitleText("性别选择")
                .setDividerColor(Color.GRAY)
                .isRestoreItem(true)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .isDialog(true)
                .setSelectOptions(sexIndex)
                .build();

        Dialog mDialog = mSexOptions.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            mSexOptions.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f);
            }
        }

        mSexOptions.setPicker(sexModels);
        mSexOptions.show();


    }

    /**
     * Declared as an abstract class with empty default methods, so a caller overrides only the
     * callback of the picker it opens; a callback that is not overridden ignores the selection.
     */
    public static abstract class OnAreaSelectListener {

        /**
         * province, city and area may each be null when the matching list is too short for the
         * chosen index; address is never null.
         */
        public void areaSelect(AreaModel province, AreaModel city, AreaModel area, String address, int provinceIndex, int cityIndex, int areaIndex) {

        }

        public void streetSelect(int streetIndex, AreaModel street) {

        }

        public void sexSelect(int sexIndex, SexModel sex) {

        }

    }
}
