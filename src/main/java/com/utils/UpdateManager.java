/*
 * Checks a version endpoint on a background thread and reports the outcome on the main thread. It
 * shows a dialog when the reply's "update" flag is true, and otherwise a toast only if the caller
 * asked for one. The singleton holds no state, and each call spawns its own thread, so concurrent
 * checks run independently.
 */
package com.utils;

import java.net.HttpURLConnection;
import java.util.Map;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilalix.laviewpano.R;

public class UpdateManager {
	private static final String TAG = "UpdateManager";
	private static UpdateManager instance;

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public static synchronized UpdateManager getUpdateManager() {
		if (instance == null)
			instance = new UpdateManager();
		return instance;
	}

	// 后台查询新版本, 主线程提示结果
	public void checkAppUpdate(final Context context, final boolean showToastWhenLatest, boolean isAuto) {
		new Thread() {
			@Override
			public void run() {
				// If the package lookup fails, version stays null and the query is sent with the
				// literal text "null".
				String version = null;
				try {
					version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				} catch (Exception e) {
					LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
				}
				JSONObject json = null;
				try {
					Map<String, Object> map = HttpURLConnectionTools.get(Constants.hostUrl
							+ "/rest/getAppVersion?version=" + version);
					// json stays null unless the HTTP layer reports 200 and the body parses; the
					// main-thread step treats null as failure.
					if (Integer.parseInt(map.get("code").toString()) == HttpURLConnection.HTTP_OK)
						json = JSON.parseObject(map.get("data").toString());
				} catch (Exception e) {
					LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
				}
				// Copied to a final local so the anonymous Runnable can capture it.
				final JSONObject result = json;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// If the reply has update true, a dialog shows the version and desc. If
						// update is false or absent, the toast is the "latest" one, and with no
						// reply at all it is the "fail" one. Either toast appears only when
						// showToastWhenLatest is set.
						if (result != null && result.getBooleanValue("update")) {
							new AlertDialog.Builder(context)
									.setTitle(context.getString(R.string.app_update_title, result.getString("version")))
									.setMessage(result.getString("desc"))
									.setPositiveButton(android.R.string.ok, null).show();
						} else if (showToastWhenLatest) {
							Toast.makeText(context, result == null ? R.string.app_update_fail
									: R.string.app_update_latest, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}
}
