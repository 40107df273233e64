/*
 * Regions the app distinguishes; Constants.LOCAL holds the current one, which is US by default.
 */
package com.basic;

/** The region the app runs in (Constants.LOCAL). */
public enum Local {
	US, CN, OTHER
}
