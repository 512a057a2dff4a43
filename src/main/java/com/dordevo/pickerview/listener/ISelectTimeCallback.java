/*
 * Callback that signals a change of the selected time, without any arguments.
 */
package com.dordevo.pickerview.listener;

public interface ISelectTimeCallback {
    void onTimeSelectChanged();
}
