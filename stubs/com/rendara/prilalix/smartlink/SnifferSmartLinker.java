/*
 * Stand-in for the Wi-Fi setup library's SnifferSmartLinker (a vendor library that cannot be had):
 * a singleton whose stop ends nothing, since the setup frame here is sent by ConnectingActivity.
 */
package com.rendara.prilalix.smartlink;

public class SnifferSmartLinker {
	private static SnifferSmartLinker instance;

	public static synchronized SnifferSmartLinker getInstance() {
		if (instance == null) {
			instance = new SnifferSmartLinker();
		}
		return instance;
	}

	public void stop() {
	}
}
