/*
 * Stand-in for the Alibaba push SDK's MessageReceiver (not served by Maven Central): a plain
 * BroadcastReceiver that hands a "notification opened" intent to its hook.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessageReceiver extends BroadcastReceiver {
	private static final String NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the opened action is handled here, while the SDK's receiver also passes on messages
		// and other notification events.
		if (NOTIFICATION_OPENED.equals(intent.getAction())) {
			onNotificationOpened(context, intent.getStringExtra("title"), intent.getStringExtra("summary"), intent.getStringExtra("extraMap"));
		}
	}

	/** Called when the user opens a push notification. */
	protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
	}
}
