/*
 * Receives taps on XListAdapter rows, with the row's view, position and item.
 */
package com.ctrl;

import android.view.View;

/** Listener of an XListAdapter's item taps. */
public interface IXList {
	void OnClickedItem(XListAdapter parent, View item, int position, Object obj);
}
