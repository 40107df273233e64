/*
 * Stand-in for the Alibaba push SDK's PushServiceFactory (not served by Maven Central): init makes
 * one push service whose device id is chosen once per process.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

import java.util.UUID;

public class PushServiceFactory {
	private static CloudPushService service;

	public static synchronized void init(Context context) {
		if (service == null) {
			final String id = UUID.randomUUID().toString().replace("-", "");
			service = new CloudPushService() {
				@Override
				public String getDeviceId() {
					return id;
				}
			};
		}
	}

	public static synchronized CloudPushService getCloudPushService() {
		return service;
	}
}
