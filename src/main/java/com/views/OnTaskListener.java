/*
 * Callback pair for background work: the value returned by the first method arrives as ret in the
 * second, along with the same what, arg1, arg2 and obj.
 */
package com.views;

/** Work run by APP.ShowWaitDlg: OnDoInBackground off the main thread, then OnPostExecute on it. */
public interface OnTaskListener {
	Object OnDoInBackground(int what, int arg1, int arg2, Object obj);

	int OnPostExecute(int what, int arg1, int arg2, Object obj, Object ret);
}
