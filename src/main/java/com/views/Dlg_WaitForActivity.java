/*
 * Sets the owner activity so getOwnerActivity returns the screen that created the dialog.
 */
package com.views;

import android.app.Activity;

/** The wait dialog owned by an activity. */
public class Dlg_WaitForActivity extends Dlg_Wait {
	public Dlg_WaitForActivity(Activity act, int theme) {
		super(act, theme);
		setOwnerActivity(act);
	}
}
