/*
 * Renders a throwable's full stack trace, causes included, as one string for logging.
 */
package com.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionsOperator {
	public static String getExceptionInfo(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
