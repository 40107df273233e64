/*
 * Shows a list of 33 time zone labels and marks the device's current one by its index. onCreate
 * registers the broadcast receiver and shows a progress dialog. It then sends a
 * configManager.getConfig request for NTP (id 155) through SDK.ExtCommandReq on a worker thread
 * and fills the label list. The receiver reads TimeZone from the reply, builds a LanAdapter from
 * the labels and that index, and attaches it while closing the dialog. A one-second timer shows a
 * timeout toast and closes the screen at the eighth tick if the dialog is still up.
 */
package com.views.setting;

import P2P.SDK;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.LanAdapter;
import com.prilalix.laviewpano.R;
import com.utils.ExceptionsOperator;
import com.utils.LogUtil;
import com.views.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoneActivity extends Activity {
	private ListView lv_zones;
	private LanAdapter adapter;
	private List<String> zoneList = new ArrayList<String>();
	/**
	 * Id 155 is the value the receiver matches on. The trailing space is part of the bytes sent.
	 */
	private final String getMyZone = "{\"id\":155,\"method\":\"configManager.getConfig\",\"params\":{\"name\":\"NTP\"}} ";
	/**
	 * An index into zoneList as reported by the device. It stays 0 if the first reply fails to
	 * parse.
	 */
	private int myZone;
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle data = intent.getBundleExtra("data");
			int id = data.getInt("id");
			String param = data.getString("params");
			if (id == 155) {
				parseZoneJson(param);
				// The adapter gets the label list, the device index and the constant 2. A posted
				// runnable attaches it to the list view and dismisses the dialog.
				adapter = new LanAdapter(ZoneActivity.this, zoneList, myZone, 2);

				handler.post(new Runnable() {

					@Override
					public void run() {
						lv_zones.setAdapter(adapter);
						progressDialog.dismiss();
					}
				});
			}
		}
	};
	IntentFilter intentFilter = new IntentFilter("com.views.setting.ZoneActivity");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_zone);

		registerReceiver(receiver, intentFilter);
		lv_zones = (ListView) findViewById(R.id.lv_zones);
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.st_one_moment),
				getResources().getString(R.string.st_receive_data), true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				SDK.ExtCommandReq(1, SETMainActivity.device.sid, getMyZone.getBytes(), getMyZone.getBytes().length);
			}
		}).start();
		// The receiver runs on the main thread, which is busy in onCreate until it returns. So
		// zoneList is full before any reply is handled, even though the request goes out first.
		initZone();

		setTimer();
		BaseApplication.getInstance().addActivity(this);
	}

	/**
	 * Reads TimeZone from the table string nested in params. On a JSON error the stack trace is
	 * printed and myZone keeps its previous value.
	 */
	private void parseZoneJson(String param) {
		JSONObject json = null;
		try {
			json = new JSONObject(param);
			JSONObject json_param = new JSONObject(json.getString("table"));
			myZone = json_param.getInt("TimeZone");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// builds the 33 time zone labels in the order of the device's zone index
	private void initZone() {
		for (int i = 0; i < 33; i++) {
			if (i < 15) {
				// Indexes 0 to 3 give +00:00 to +03:00, and 4 to 11 are fixed labels that include
				// half and three-quarter hours. From 12 to 14 the offset is i minus 5, so 12 gives
				// +07:00.
				if (i < 4)
					zoneList.add("GTM+0" + i + ":00");
				else if (i == 4)
					zoneList.add("GTM+03:30");
				else if (i == 5)
					zoneList.add("GTM+04:00");
				else if (i == 6)
					zoneList.add("GTM+04:30");
				else if (i == 7)
					zoneList.add("GTM+05:00");
				else if (i == 8)
					zoneList.add("GMT+05:30");
				else if (i == 9)
					zoneList.add("GMT+05:45");
				else if (i == 10)
					zoneList.add("GMT+06:00");
				else if (i == 11)
					zoneList.add("GMT+06:30");
				else
					zoneList.add("GTM+0" + (i - 5) + ":00");
			} else if (i >= 15 && i < 20) {
				// Index 15 is +09:30. For 16 to 19 the offset is i minus 6, so 16 gives +10:00 and
				// 19 gives +13:00.
				if (i == 15)
					zoneList.add("GMT+09:30");
				else
					zoneList.add("GTM+" + (i - 6) + ":00");
			} else if (i < 23) {
				// Indexes 20 to 22 give -01:00 to -03:00.
				zoneList.add("GTM-0" + (i - 19) + ":00");
			} else if (i == 23) {
				zoneList.add("GMT-03:30");
			} else if (i > 23 && i < 30) {
				// After the -03:30 entry at 23, the offset is i minus 20, giving -04:00 at 24
				// through -09:00 at 29.
				zoneList.add("GTM-0" + (i - 20) + ":00");
			} else {
				// The negated int carries its own minus sign and needs no zero pad, so 30 gives
				// -10:00 and 32 gives -12:00.
				zoneList.add("GTM" + -(i - 20) + ":00");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered first so no later broadcast reaches the fields nulled
		// below.
		unregisterReceiver(receiver);
		progressDialog = null;
		adapter = null;
		lv_zones = null;
		zoneList = null;
		stopTimer();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back is consumed; other keys, such as volume, go on to the system.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private int progress;
	private Runnable mTimer;

	// gives up after 8 seconds without an answer from the device
	private void setTimer() {
		try {
			mTimer = new Runnable() {
				@Override
				public void run() {
					// The tick count is never reset, so the timeout branch can run only on the
					// eighth tick. The runnable keeps reposting every second until stopTimer
					// removes it.
					progress++;
					if (progress == 8) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// If the reply has already closed the dialog, the toast and finish
								// are skipped.
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
									Toast.makeText(ZoneActivity.this, getResources().getString(R.string.st_overtime), Toast.LENGTH_SHORT).show();
									finish();
								}
							}
						});
					}
					handler.postDelayed(this, 1000);
				}
			};
			handler.postDelayed(mTimer, 1000);
		} catch (Exception e) {
			LogUtil.e("ZoneActivity", ExceptionsOperator.getExceptionInfo(e));
		}
	}

	private void stopTimer() {
		// The callbacks are removed and both fields cleared only when a timer exists. Because
		// handler is nulled too, nothing can be posted on it afterwards.
		if (mTimer != null) {
			handler.removeCallbacks(mTimer);
			mTimer = null;
			handler = null;
		}
	}
}
