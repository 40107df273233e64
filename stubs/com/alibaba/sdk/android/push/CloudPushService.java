/*
 * Stand-in for the Alibaba push SDK's CloudPushService (not served by Maven Central): only the
 * device id that the app sends with its login.
 */
package com.alibaba.sdk.android.push;

public interface CloudPushService {
	/**
	 * Only getDeviceId here, unlike the SDK's interface, which has many more methods.
	 */
	String getDeviceId();
}
