/*
 * Stand-in for Google's GCM client library (not served by Maven Central): nothing registers with
 * GCM here, so the registration id stays empty.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	public static String getRegistrationId(Context context) {
		// This stub always returns empty, while the library returns the stored id once the app is
		// registered.
		return "";
	}
}
