package com.dordevo.pickerview.configure;

import android.content.Context;
import android.view.View;

import com.dordevo.pickerview.listener.OnOptionsSelectListener;
import com.dordevo.pickerview.listener.OnTimeSelectChangeListener;
import com.dordevo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Settings collected by TimePickerBuilder / OptionsPickerBuilder and read by the picker views.
 */
public class PickerOptions {

    public final Context context;

    public OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;
    public OnOptionsSelectListener optionsSelectListener;
    public View.OnClickListener cancelListener;

    public boolean isDialog;
    /**
     * Background outside the picker panel; null: transparent in a dialog, dimmed otherwise.
     */
    public Integer outSideColor;
    public String titleText = "";

    // Time picker: shown columns (year, month, day, hours, minutes, seconds), date and range.
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;

    // Options picker: selection when the data is set, and reset of the lower wheels on a change.
    public int option1;
    public int option2;
    public int option3;
    public boolean restoreItem;

    // Wheel style.
    public int dividerColor = 0xFFD5D5D5;
    public int textColorCenter = 0xFF2A2A2A;
    public int textColorOut = 0xFFA8A8A8;
    public int textSizeContent = 18;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
