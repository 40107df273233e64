/*
 * Logs a message at info level, always under the fixed tag "Loger".
 */
package com.utils;

import android.util.Log;

public class Loger {
	public static void print(String msg) {
		Log.i("Loger", msg);
	}
}
