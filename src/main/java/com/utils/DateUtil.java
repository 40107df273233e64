/*
 * Formats and parses dates with a pattern in the US locale, so the output doesn't change with the
 * device language. Each call builds its own formatter, so no formatter instance is shared between
 * threads.
 */
package com.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	// 用于文件名
	public static String DEFAULT_DATE_TIME_FORMAT = "yyyyMMddHHmmss";

	public static String getCurrentStringDate(String pattern) {
		return convertDate2String(new Date(), pattern);
	}

	public static Date convertString2Date(String date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.US).parse(date);
	}

	public static String convertDate2String(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
