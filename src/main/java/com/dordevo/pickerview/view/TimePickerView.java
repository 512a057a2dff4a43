package com.dordevo.pickerview.view;

import com.dordevo.pickerview.configure.PickerOptions;
import com.dordevo.pickerview.listener.ISelectTimeCallback;

import java.util.Calendar;

/**
 * Date and time picker (built by TimePickerBuilder). Opens at now, or at the date given to
 * setDate; confirm passes the chosen date to the OnTimeSelectListener, and each turn of a wheel
 * passes the date shown to the OnTimeSelectChangeListener.
 */
public class TimePickerView extends BasePickerView {

    private final WheelTime wheelTime;

    public TimePickerView(PickerOptions options) {
        super(options);
        wheelTime = new WheelTime(wheelsLayout, options);
        wheelTime.setSelectChangeCallback(new ISelectTimeCallback() {
            @Override
            public void onTimeSelectChanged() {
                if (mPickerOptions.timeSelectChangeListener != null) {
                    mPickerOptions.timeSelectChangeListener.onTimeSelectChanged(wheelTime.getTime());
                }
            }
        });
        wheelTime.setTime(options.date);
    }

    /**
     * Turns the wheels to this date (brought into the range); null: now.
     */
    public void setDate(Calendar date) {
        mPickerOptions.date = date;
        wheelTime.setTime(date);
    }

    @Override
    public void returnData() {
        if (mPickerOptions.timeSelectListener != null) {
            mPickerOptions.timeSelectListener.onTimeSelect(wheelTime.getTime(), clickView);
        }
    }
}
