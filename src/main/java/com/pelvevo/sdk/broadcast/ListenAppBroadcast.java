/*
 * Sets a static flag when a broadcast carries a non-empty type extra. No code in this class clears
 * it.
 */
package com.pelvevo.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ListenAppBroadcast extends BroadcastReceiver {
	
	public static final String ACTION = "com.pelvevo.sdk.broadcast.ListenAppBroadcast";
	public static final String TYPE = "type";
	public static final String LISTEN = "YES";

	public static boolean AppReq = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra(TYPE);
		// Any non-empty value sets the flag, not only LISTEN.
		if (!TextUtils.isEmpty(type)) {
			AppReq = true;
		}
	}

}
