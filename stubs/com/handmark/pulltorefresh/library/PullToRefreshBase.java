/*
 * Stand-in for the pull-to-refresh library's PullToRefreshBase (not served by Maven Central): the
 * app uses only its Mode enum, to tell a reload from a next-page load.
 */
package com.handmark.pulltorefresh.library;

public abstract class PullToRefreshBase {
	public enum Mode {
		/**
		 * The stub has only two modes; the library's Mode also has DISABLED and BOTH.
		 */
		PULL_FROM_START, PULL_FROM_END
	}
}
