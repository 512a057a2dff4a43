/*
 * Relays a connection-state integer to listeners inside the app through a system broadcast.
 * sendBroadcastRongYunConnectState puts the state into an intent sent on the application context.
 * The one static receiver reads the state and calls each listener in the shared static list, in
 * the order they were added. The receiver is registered when the list goes from empty to one
 * listener and unregistered when the last listener is removed.
 */
package com.dordevo.wechatc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dordevo.wechatc.App;

import java.util.ArrayList;
import java.util.List;

public class RongYunConnectManager {
    public static final String INTENT_ACTION_RONG_YUN_CONNECT_STATE = "action.CONNECT_STATE";
    public static final String KEY_CONNECT_STATE = "connectState";
    public static final int RONG_CONNECT_STATE_SUCCESS = 0;
    public static final int RONG_CONNECT_STATE_FAILURE = 1;
    public static final int RONG_CONNECT_STATE_TOKEN_INCORRECT = -1;
    /**
     * Created once and kept across register and unregister cycles, so the same instance goes to
     * both registerReceiver and unregisterReceiver.
     */
    private static RongYunConnectReceiver connectReceiver;
    private static List<OnRongYunConnectChangeListener> listeners;

    public @interface RongYunConnectState {
    }


    /**
     * Duplicate listeners are not filtered, so a listener added twice is called twice; the
     * receiver is registered with the application context when the first listener is added.
     */
    public static void registerRongYunConnectMonitor(OnRongYunConnectChangeListener listener) {

        if (connectReceiver == null) {
            connectReceiver = new RongYunConnectReceiver();
        }

        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        // Only the step from zero to one listener registers the receiver: adding A and then B
        // registers on A only.
        if (listeners.size() == 1) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(INTENT_ACTION_RONG_YUN_CONNECT_STATE);
            App.getInstance().registerReceiver(connectReceiver, intentFilter);
        }
    }


    public static void unregisterRongYunConnectMonitor(OnRongYunConnectChangeListener listener) {

        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
            // Unregistering only when the last listener leaves matches the size-one registration
            // above, and a listener that was never added leaves the receiver untouched.
            if (listeners.isEmpty() && connectReceiver != null) {
                App.getInstance().unregisterReceiver(connectReceiver);
            }
        }
    }

    public static void sendBroadcastRongYunConnectState(@RongYunConnectState int connectState) {
        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_RONG_YUN_CONNECT_STATE);
        intent.putExtra(KEY_CONNECT_STATE, connectState);
        App.getInstance().sendBroadcast(intent);
    }


    public static class RongYunConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !TextUtils.equals(INTENT_ACTION_RONG_YUN_CONNECT_STATE, intent.getAction())) {
                return;
            }

            // A missing extra is read as the token-incorrect value -1, not as success 0.
            int connectState = intent.getIntExtra(KEY_CONNECT_STATE, RONG_CONNECT_STATE_TOKEN_INCORRECT);
            if (listeners != null) {
                for (OnRongYunConnectChangeListener listener : listeners) {
                    listener.rongYunConncetChanged(connectState);
                }
            }
        }
    }


    public interface OnRongYunConnectChangeListener {


        void rongYunConncetChanged(@RongYunConnectState int connectState);
    }
}
