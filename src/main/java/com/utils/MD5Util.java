/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters, or an empty string on any failure.
 */
package com.utils;

import java.security.MessageDigest;

public class MD5Util {
	// 32位小写MD5
	public static String MD5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// b & 0xff turns the signed byte into 0–255, so -1 prints "ff", and %02x pads 10
				// to "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtil.e("MD5Util", ExceptionsOperator.getExceptionInfo(e));
			return "";
		}
	}
}
