package com.dordevo.lrecyclerview.interfaces;

import android.view.View;

/**
 * Row click of a list adapter; position is the adapter's own (data) position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
