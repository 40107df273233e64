/*
 * Writes one string into a private preferences file of the application singleton. It uses commit,
 * so the value is on disk when the call returns, and it needs BaseApplication.onCreate to have set
 * the instance.
 */
package com.utils;

import android.content.Context;

import com.views.BaseApplication;

public class SetSharePrefer {
	public static void write(String file, String key, String value) {
		BaseApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}
}
