/*
 * Reports the three option indexes while the selection is changing.
 */
package com.dordevo.pickerview.listener;

/**
 * 回调监听
 */
public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int option2, int options3);
}
