/*
 * Joins Build.MODEL and the Android release into one string, as "MODEL,Android RELEASE"; the
 * constructor's Context is not kept.
 */
package com.utils;

import android.content.Context;
import android.os.Build;

public class SIMCardInfo {
	public SIMCardInfo(Context context) {
	}

	// 手机型号和系统版本
	public String getDeviceInfo() {
		return Build.MODEL + ",Android " + Build.VERSION.RELEASE;
	}
}
