/*
 * Callback that receives a view so the caller can customize its layout.
 */
package com.dordevo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
