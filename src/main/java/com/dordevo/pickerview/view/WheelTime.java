package com.dordevo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;

import com.dordevo.pickerview.configure.PickerOptions;
import com.dordevo.pickerview.listener.ISelectTimeCallback;
import com.dordevo.wheelview.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The six wheels of the time picker (year, month, day, hours, minutes, seconds; hidden columns
 * keep their values). The day wheel follows the month's length, and a time outside the range is
 * brought back to its nearest end. Each turn of a wheel is reported to the ISelectTimeCallback.
 */
public class WheelTime {

    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private final WheelView wvYear;
    private final WheelView wvMonth;
    private final WheelView wvDay;
    private final WheelView wvHours;
    private final WheelView wvMinutes;
    private final WheelView wvSeconds;

    private int startYear = DEFAULT_START_YEAR;
    private int endYear = DEFAULT_END_YEAR;
    private Calendar startDate;
    private Calendar endDate;
    private ISelectTimeCallback mSelectChangeCallback;

    public WheelTime(LinearLayout parent, PickerOptions options) {
        wvYear = addWheel(parent, options, 0, "年", 1.4f);
        wvMonth = addWheel(parent, options, 1, "月", 1f);
        wvDay = addWheel(parent, options, 2, "日", 1f);
        wvHours = addWheel(parent, options, 3, "时", 1f);
        wvMinutes = addWheel(parent, options, 4, "分", 1f);
        wvSeconds = addWheel(parent, options, 5, "秒", 1f);
        wvMonth.setItems(numbers(1, 12, false));
        wvHours.setItems(numbers(0, 23, true));
        wvMinutes.setItems(numbers(0, 59, true));
        wvSeconds.setItems(numbers(0, 59, true));
        setRangDate(options.startDate, options.endDate);
    }

    private WheelView addWheel(LinearLayout parent, PickerOptions options, int column, String label, float weight) {
        WheelView wheel = new WheelView(parent.getContext());
        wheel.setLabel(label);
        wheel.setTextSize(options.textSizeContent);
        wheel.setTextColorCenter(options.textColorCenter);
        wheel.setTextColorOut(options.textColorOut);
        wheel.setDividerColor(options.dividerColor);
        boolean shown = options.type == null || (column < options.type.length && options.type[column]);
        wheel.setVisibility(shown ? View.VISIBLE : View.GONE);
        wheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                setTime(compose());
                if (mSelectChangeCallback != null) {
                    mSelectChangeCallback.onTimeSelectChanged();
                }
            }
        });
        parent.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        return wheel;
    }

    private static List<String> numbers(int from, int to, boolean twoDigits) {
        List<String> items = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            items.add(twoDigits && i < 10 ? "0" + i : String.valueOf(i));
        }
        return items;
    }

    public void setSelectChangeCallback(ISelectTimeCallback callback) {
        mSelectChangeCallback = callback;
    }

    /**
     * Earliest and latest selectable time; null leaves that end open.
     */
    public void setRangDate(Calendar start, Calendar end) {
        startDate = start;
        endDate = end;
        startYear = start != null ? start.get(Calendar.YEAR) : Math.min(DEFAULT_START_YEAR, end != null ? end.get(Calendar.YEAR) : DEFAULT_START_YEAR);
        endYear = end != null ? end.get(Calendar.YEAR) : Math.max(DEFAULT_END_YEAR, startYear);
        wvYear.setItems(numbers(startYear, endYear, false));
    }

    /**
     * Turns the wheels to the time (brought into the range).
     */
    public void setTime(Calendar time) {
        Calendar c = clamp(time == null ? Calendar.getInstance() : time);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        wvYear.setCurrentItem(year - startYear);
        wvMonth.setCurrentItem(month);
        wvDay.setItems(numbers(1, daysOf(year, month), false));
        wvDay.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
        wvHours.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
        wvMinutes.setCurrentItem(c.get(Calendar.MINUTE));
        wvSeconds.setCurrentItem(c.get(Calendar.SECOND));
    }

    /**
     * The time the wheels show.
     */
    public Date getTime() {
        return clamp(compose()).getTime();
    }

    private Calendar compose() {
        int year = startYear + wvYear.getCurrentItem();
        int month = wvMonth.getCurrentItem();
        int day = Math.min(wvDay.getCurrentItem() + 1, daysOf(year, month));
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, wvHours.getCurrentItem(), wvMinutes.getCurrentItem(), wvSeconds.getCurrentItem());
        return c;
    }

    private Calendar clamp(Calendar time) {
        if (startDate != null && time.before(startDate)) {
            return (Calendar) startDate.clone();
        }
        if (endDate != null && time.after(endDate)) {
            return (Calendar) endDate.clone();
        }
        return time;
    }

    private static int daysOf(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
