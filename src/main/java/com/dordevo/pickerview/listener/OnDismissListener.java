/*
 * Callback invoked on dismissal, receiving the dismissed object untyped.
 */
package com.dordevo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
