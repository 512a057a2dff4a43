/*
 * Delivers the finally selected date together with the view involved.
 */
package com.dordevo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * 回调监听
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
