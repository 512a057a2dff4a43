/*
 * Delivers three chosen option indexes together with the view involved.
 */
package com.dordevo.pickerview.listener;

import android.view.View;

/**
 * 回调监听
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int option2, int options3, View v);
}
