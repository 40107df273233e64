/*
 * Two input checks: a password-format regex, and an order test on two timestamps in the form
 * yyyy-MM-dd HH:mm:ss.
 */
package com.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Validate {
	// 6-16位, 只含字母和数字, 且两者都有
	public static boolean isNumAndChar(String s) {
		// The lookaheads each require one digit and one letter somewhere, and matches() anchors
		// the whole string, so "abc123" passes while "abcdef" and "abc_123" fail.
		return s != null && s.matches("(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}");
	}

	// 开始时间早于结束时间
	public static boolean isFirstTimelower(String start, String end) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			return sdf.parse(start).before(sdf.parse(end));
		} catch (Exception e) {
			LogUtil.e("Validate", ExceptionsOperator.getExceptionInfo(e));
			// Unparsable input gives false, the same result as equal times.
			return false;
		}
	}
}
