/*
 * Re-sends every broadcast it receives as a new "action.NETWORK_CHANGED" broadcast without extras.
 */
package com.dordevo.wechatc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetBroadcastReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		context.sendBroadcast(new Intent("action.NETWORK_CHANGED"));
	}
}
