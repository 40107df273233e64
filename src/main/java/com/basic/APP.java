/*
 * Gathers static helpers that the screens share: toasts, messages delivered to tab views by id, a
 * wait dialog around a background task, and shared-preference reads. Work that touches views is
 * posted to the main looper, so ShowToast and SendMsg can be called from any thread. showToast and
 * the wait-dialog entry points expect to be called on the main thread.
 */
package com.basic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.prilalix.laviewpano.R;
import com.views.BaseApplication;
import com.views.Dlg_Wait;
import com.views.Main;
import com.views.OnTaskListener;
import com.views.XViewBasic;

/** Static helpers of the screens. */
public class APP {

	public static Main GetMainActivity() {
		return Main.Instance;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void ShowToast(final String text) {
		post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Unlike ShowToast, this shows the toast directly, so it must run on a thread with a looper,
	 * normally the main one.
	 */
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void SendMsg(int viewId, int what, int arg1) {
		// Message.obtain reuses a pooled Message instead of allocating a new one.
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		SendMsg(viewId, msg);
	}

	/** Delivers msg on the main thread to the OnMessage of the tab view registered under viewId. */
	public static void SendMsg(final int viewId, final Message msg) {
		post(new Runnable() {
			@Override
			public void run() {
				XViewBasic view = XViewBasic.GetView(viewId);
				// A view id with no registered view drops the message silently.
				if (view != null) {
					view.OnMessage(msg);
				}
			}
		});
	}

	public static void ShowWaitDlg(OnTaskListener l, int textRes, int what, int arg1, boolean show) {
		runTask(l, textRes, what, arg1, null, show);
	}

	public static void ShowWaitDlg(OnTaskListener l, int textRes, int what, Object obj) {
		runTask(l, textRes, what, 0, obj, true);
	}

	/** Called on the main thread: shows the wait dialog over Main when asked, runs the task off the main thread, then posts its result back and closes the dialog. */
	private static void runTask(final OnTaskListener l, int textRes, final int what, final int arg1,
			final Object obj, boolean show) {
		// No dialog is shown when show is false or Main has no instance, but the task still runs.
		final Dlg_Wait dlg = show && Main.Instance != null ? new Dlg_Wait(Main.Instance, R.style.dialog) : null;
		if (dlg != null) {
			dlg.UpdateText(Main.Instance.getString(textRes));
			dlg.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Object ret = l.OnDoInBackground(what, arg1, 0, obj);
				post(new Runnable() {
					@Override
					public void run() {
						// The result is handed over before the dialog closes, always on the main
						// thread; the third argument is always 0.
						l.OnPostExecute(what, arg1, 0, obj, ret);
						if (dlg != null) {
							dlg.dismiss();
						}
					}
				});
			}
		}).start();
	}

	public static String GetSharedPreferences(String file, String key, String def) {
		return BaseApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE)
				.getString(key, def);
	}
}
