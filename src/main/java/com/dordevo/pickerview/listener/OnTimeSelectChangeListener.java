/*
 * Reports the selected date while the time selection is changing.
 */
package com.dordevo.pickerview.listener;

import java.util.Date;

/**
 * 回调监听
 */
public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
