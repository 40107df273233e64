/*
 * Shows a device's information page: model, version and MAC from an HTTP lookup, and IP address,
 * SSID, signal quality and storage use from JSON commands sent through SDK.ExtCommandReq. Replies
 * arrive as broadcasts that the receiver dispatches on their numeric id, and some replies send the
 * next command, so storage figures come from a chain 173, 174, 175, then 176 and 177, followed by
 * release calls 178 and 179. Flags stored in per-device preferences decide which queries run, and
 * single-channel devices get more queries than multi-channel ones. A progress dialog shown at
 * start is dismissed by the reply that completes the page, or by a timer after about fifteen
 * seconds.
 */
package com.views.setting;

import P2P.SDK;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.HttpUtil;
import com.basic.APP;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prilalix.laviewpano.R;
import com.utils.Constants;
import com.utils.FileUtil;
import com.views.BaseApplication;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class CameraInfoActivity extends Activity {

	private SharedPreferences _preferences;

	private TextView tv_ca_model, tv_ca_ip, tv_ca_mac, tv_ca_version, tv_wifi, tv_wifi_stat, tv_tfcard, tv_refresh_wifi,
			tv_net;
	private String ssid = "", ipAddress = "";
	private boolean HIDEWIFI = false, noCard, localStore;
	/**
	 * Created with the activity on the main thread, so posted runnables and the timer run there.
	 */
	private Handler handler = new Handler();
	private ProgressDialog progressDialog = null;
	private int progress;
	private long totalSpace, freeSpace, devicePointer;
	private RelativeLayout rl_wifi, rl_wifi_stat;
	private View line_wifi, line_wifi_stat;
	private String storagePathName;
	private final String getSSID = "{\"id\":161,\"method\":\"configManager.getConfig\",\"params\":{\"name\":\"WLan\"}}";
	private final String getIP = "{\"id\":181,\"method\":\"configManager.getConfig\",\"params\":{\"name\":\"Network\"}}";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_camera_info);
		registerReceiver(receiver, intentFilter);
		// The preferences file is keyed by the device sid, so each device keeps its own flags.
		_preferences = getSharedPreferences(SETMainActivity.device.sid + " SETTING", Context.MODE_PRIVATE);
		HIDEWIFI = _preferences.getBoolean("HIDEWIFI", false);
		noCard = _preferences.getBoolean("noCard", false);
		localStore = _preferences.getBoolean("localStore", false);
		storagePathName = _preferences.getString("storagePathName", "");
		initView();
		setCameraInfo(SETMainActivity.device.sid);
		getOtherDatas();
		setTimer();
		BaseApplication.getInstance().addActivity(this);
	}

	private void getOtherDatas() {

		// Only single-channel devices are asked for Wi-Fi and storage data; others get just the
		// network query.
		if (SETMainActivity.device.channels == 1) {
			if (HIDEWIFI) {
				hideWifi();
			}
			if (noCard) { // 没有SD卡，不需要调接口取SD卡的内容
				tv_tfcard.setText(getResources().getString(R.string.st_no_card));
			} else {
				String getStorageDevice = "{\"method\":\"storage.getDevice\",\"params\":{\"name\":\"" + storagePathName
						+ "\"},\"id\":173}";
				// Starts the storage chain: the 173 reply carries a device pointer that the
				// receiver turns into further requests.
				SDK.ExtCommandReq(1, SETMainActivity.device.sid, getStorageDevice.getBytes(),getStorageDevice.getBytes().length);
			}
			if (!localStore) { // 该设备不支持本地存储，不需要调接口取SD卡的内容
				tv_tfcard.setText(getResources().getString(R.string.st_not_support_card));
				// No storage replies will arrive to close the dialog, so this lets the network
				// reply under id 181 dismiss it.
				hideDialog = true;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					// The network request goes first because its reply sets defaultInterface,
					// which the WLan reply parsing needs as a key.
					SDK.ExtCommandReq(1, SETMainActivity.device.sid, getIP.getBytes(),
							getIP.getBytes().length);
					SDK.ExtCommandReq(1, SETMainActivity.device.sid, getSSID.getBytes(),
							getSSID.getBytes().length);
					Looper.myLooper().quitSafely();// the loop ends once the queued messages are handled, and so does the thread
					Looper.loop();// 进入loop中的循环，查看消息队列
				}
			}).start();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					SDK.ExtCommandReq(1, SETMainActivity.device.sid, getIP.getBytes(),
							getIP.getBytes().length);
					Looper.myLooper().quitSafely();// the loop ends once the queued messages are handled, and so does the thread
					Looper.loop();// 进入loop中的循环，查看消息队列
				}
			}).start();
		}
	}

	private void initView() {
		tv_wifi = (TextView) findViewById(R.id.tv_wifi);
		tv_wifi_stat = (TextView) findViewById(R.id.tv_wifi_stat);
		tv_refresh_wifi = (TextView) findViewById(R.id.tv_refresh_wifi);
		tv_ca_model = (TextView) findViewById(R.id.tv_ca_model);
		tv_ca_version = (TextView) findViewById(R.id.tv_ca_version);
		tv_ca_ip = (TextView) findViewById(R.id.tv_ca_ip);
		tv_ca_mac = (TextView) findViewById(R.id.tv_ca_mac);
		tv_tfcard = (TextView) findViewById(R.id.tv_tfcard);
		rl_wifi = (RelativeLayout) findViewById(R.id.rl_wifi);
		line_wifi = findViewById(R.id.line_wifi);
		rl_wifi_stat = (RelativeLayout) findViewById(R.id.rl_wifi_stat);
		line_wifi_stat = findViewById(R.id.line_wifi_stat);
		tv_net = (TextView) findViewById(R.id.tv_net);
		// Devices for which is180Device is false lose the signal-quality row and have their labels
		// switched to the cable-network wording.
		if (!FileUtil.is180Device(SETMainActivity.device.model)) {
			rl_wifi_stat.setVisibility(View.GONE);
			line_wifi_stat.setVisibility(View.GONE);
			tv_net.setText(getResources().getString(R.string.st_camera_net));
			tv_wifi.setText(getResources().getString(R.string.st_camera_cable_net));
		}
		// Indeterminate dialog that stays up until a reply handler or the timer dismisses it.
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.st_one_moment),
				getResources().getString(R.string.st_receive_data), true);
	}

	public void clickRefresh(View view) {
		tv_refresh_wifi.setVisibility(View.GONE);
		// Uses the SSID stored by parseSSIDJson; the reply comes back under id 185.
		String getWifiStat = "{\"id\":185,\"method\":\"netApp.scanWLanDevices\",\"params\":{\"SSID\":\"" + ssid + "\"}}";
		SDK.ExtCommandReq(1, SETMainActivity.device.sid, getWifiStat.getBytes(),
				getWifiStat.getBytes().length);
	}

	/**
	 * Set when the device has no local storage, so the IP reply becomes the last one expected.
	 */
	private boolean hideDialog = false;
	/**
	 * Name of the default interface from the network reply, used as the key into the WLan table.
	 */
	String defaultInterface = "";

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle arg = intent.getBundleExtra("data");
			int id = arg.getInt("id");
			String s = arg.getString("params");
			try {
				// Each id branch matches an id placed in one of the requests this activity sends.
				if (id == 161 && SETMainActivity.device.channels == 1) {
					parseSSIDJson(s);
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} else if (id == 173 && SETMainActivity.device.channels == 1) {
					// The device pointer is kept so the 179 release request can be sent once the
					// space queries are issued.
					long result = arg.getLong("result");
					devicePointer = result;
					String getDeviceInfo = "{\"method\":\"devStorage.getDeviceInfo\",\"params\":{\"pointer\" : "
							+ result + "},\"id\":174}";
					SDK.ExtCommandReq(1, SETMainActivity.device.sid, getDeviceInfo.getBytes(),
							getDeviceInfo.getBytes().length);
				} else if (id == 174 && SETMainActivity.device.channels == 1) {
					JSONObject json = new JSONObject(s);
					JSONObject device = new JSONObject(json.getString("device"));
					JSONArray jsonArray = new JSONArray(device.getString("Partitions"));
					// Only the first partition is used; an empty array throws JSONException, which
					// the outer catch logs.
					JSONObject partitions = jsonArray.getJSONObject(0);
					String mountOn = partitions.getString("MountOn");
					String getDirectory = "{\"method\":\"storage.getDirectory\",\"params\":{\"path\":\"" + mountOn
							+ "\"},\"id\":175}";
					SDK.ExtCommandReq(1, SETMainActivity.device.sid, getDirectory.getBytes(),
							getDirectory.getBytes().length);
				} else if (id == 175 && SETMainActivity.device.channels == 1) {
					long result = arg.getLong("result");
					// A pointer of zero or less sends nothing more, leaving the dialog to the
					// timer.
					if (result > 0) {
						String getTotalSpace = "{\"method\":\"workDirectory.getTotalSpace\",\"params\":{\"pointer\" :" + result
								+ "},\"id\":176}";
						String getFreeSpace = "{\"method\":\"workDirectory.getFreeSpace\",\"params\":{\"pointer\" :" + result
								+ "},\"id\":177}";
						SDK.ExtCommandReq(1, SETMainActivity.device.sid, getTotalSpace.getBytes(),
								getTotalSpace.getBytes().length);
						SDK.ExtCommandReq(1, SETMainActivity.device.sid, getFreeSpace.getBytes(),
								getFreeSpace.getBytes().length);
						// the space is queried first: the directory and the device are released after it
						String releaseDirectory = "{\"method\":\"workDirectory.releaseDirectory\",\"params\":{\"pointer\":"
								+ result + "},\"id\":178}";
						String releaseDevice = "{\"method\":\"devStorage.releaseDevice\",\"params\":{\"pointer\":" + devicePointer
								+ "},\"id\":179}";
						SDK.ExtCommandReq(1, SETMainActivity.device.sid, releaseDirectory.getBytes(),
								releaseDirectory.getBytes().length);
						SDK.ExtCommandReq(1, SETMainActivity.device.sid, releaseDevice.getBytes(),
								releaseDevice.getBytes().length);
					}
				} else if (id == 176 && SETMainActivity.device.channels == 1) {
					// On failure the card label shows the fail text and totalSpace keeps its
					// previous value.
					boolean result = arg.getBoolean("result");
					if (result) {// a failed reply has no params
						totalSpace = new JSONObject(s).getLong("totalSpace");
					} else {
						tv_tfcard.setText(getResources().getString(R.string.st_fail));
					}
				} else if (id == 177 && SETMainActivity.device.channels == 1) {
					boolean result = arg.getBoolean("result");
					if (result) {
						freeSpace = new JSONObject(s).getLong("freeSpace");
						// Relies on the 176 reply having set totalSpace; with 32 GB total and 8 GB
						// free the label reads "24.0 GB/32.0 GB".
						handler.post(new Runnable() {
							@Override
							public void run() {
								tv_tfcard.setText(convertFileSize(totalSpace - freeSpace) + "/" + convertFileSize(totalSpace));
								progressDialog.dismiss();
							}
						});
					}
				} else if (id == 181) {
					// Also sets defaultInterface, which parseSSIDJson reads.
					parseIPJson(s);
					tv_ca_ip.setText(ipAddress);
					if (hideDialog && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Multi-channel devices send no other queries, so this reply finishes the
					// page: Wi-Fi rows hidden, card marked unsupported.
					if (progressDialog.isShowing() && SETMainActivity.device.channels > 1) {
						hideWifi();
						tv_tfcard.setText(getResources().getString(R.string.st_not_support_card));
						progressDialog.dismiss();
					}
				} else if (id == 185 && SETMainActivity.device.channels == 1) {
					try {
						if (s != null) {
							JSONObject result = new JSONObject(s);
							// Each entry with LinkQuality overwrites the label, so the last such
							// entry is the one shown.
							JSONArray wlanDevice = new JSONArray(result.getString("wlanDevice"));
							for (int i = 0; i < wlanDevice.length(); i++) {
								JSONObject wlanDevice2 = wlanDevice.getJSONObject(i);
								if (wlanDevice2.has("LinkQuality")) {
									tv_wifi_stat.setText(wlanDevice2.getInt("LinkQuality") + "");
								}
							}
						} else {
							tv_wifi_stat.setText(getResources().getString(R.string.st_fail));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Initialised with the other fields before onCreate, so registerReceiver there already has its
	 * filter and receiver.
	 */
	IntentFilter intentFilter = new IntentFilter("com.views.setting.CameraInfoActivity");

	/**
	 * Reads table.DefaultInterface, then the entry under that name, then its IPAddress; any parse
	 * error shows the fail text instead.
	 */
	private void parseIPJson(String s) {
		try {
			JSONObject json = new JSONObject(s);
			JSONObject table = new JSONObject(json.getString("table"));
			defaultInterface = table.getString("DefaultInterface");
			JSONObject interfaceTable = new JSONObject(table.getString(defaultInterface));
			ipAddress = interfaceTable.getString("IPAddress");
		} catch (JSONException e) {
			e.printStackTrace();
			ipAddress = getResources().getString(R.string.st_fail);
		}
	}

	/**
	 * Uses defaultInterface from the network reply as the key; on a parse error the label and
	 * dialog are left unchanged.
	 */
	private void parseSSIDJson(String s) {
		try {
			JSONObject json = new JSONObject(s);
			JSONObject table = new JSONObject(json.getString("table"));
			JSONObject interfaceTable = new JSONObject(table.getString(defaultInterface));
			ssid = interfaceTable.getString("SSID");
			tv_wifi.setText(ssid);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void hideWifi() {
		rl_wifi.setVisibility(View.GONE);
		line_wifi.setVisibility(View.GONE);
		rl_wifi_stat.setVisibility(View.GONE);
		line_wifi_stat.setVisibility(View.GONE);
	}

	/**
	 * Picks the largest unit the size reaches, in powers of 1024, and drops the decimal above 100:
	 * 1536 gives "1.5 KB", 150 MiB gives "150 MB", 500 gives "500 B".
	 */
	@SuppressLint("DefaultLocale") public static String convertFileSize(long size) {
		long kb = 1024;
		long mb = (kb * 1024);
		long gb = (mb * 1024);
		if (size >= gb) {
			return String.format("%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			float f = (float) size / mb;
			return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
		} else if (size >= kb) {
			float f = (float) size / kb;
			return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		} else {
			return String.format("%d B", size);
		}
	}

	/**
	 * Fills model, version and MAC from the server's device record; a non-200 HTTP status does
	 * nothing, and a code other than 200 shows a toast.
	 */
	private void setCameraInfo(String sid) {
		RequestParams params = new RequestParams();
		params.put("sid", sid);
		Log.d("andy", "delDevice#params:" + params.toString());
		HttpUtil.get(Constants.hostUrl + "/device/getDeviceInfo", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (statusCode == HttpURLConnection.HTTP_OK) {
					try {
						int code = response.getInt("code");
						if (code == 200) {
							JSONObject data = (JSONObject) response.get("data");
							tv_ca_model.setText(data.getString("model"));
							tv_ca_version.setText(data.getString("ver"));
							tv_ca_mac.setText(data.getString("mac"));
						} else {
							APP.ShowToast(CameraInfoActivity.this.getString(R.string.FAIL_CANCEL));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
				Log.i("andy", "onFailure============");
				if (error != null) {
					Log.i("andy", "error1:" + error.toString());
				}
				APP.ShowToast(CameraInfoActivity.this.getString(R.string.E_SER_FAIL));
			}
		});
	}

	private Runnable mTimer;

	/**
	 * Ticks once a second and counts in progress; on the fifteenth tick, if the dialog is still
	 * up, it shows a toast and closes the activity.
	 */
	private void setTimer() {
		mTimer = new Runnable() {
			@Override
			public void run() {
				progress++;
				if (progress == 15) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
								Toast.makeText(CameraInfoActivity.this,
										getResources().getString(R.string.st_internet_unnormal), Toast.LENGTH_SHORT)
										.show();
								finish();
							}
						}
					});
				}
				// Rescheduling goes on after the fifteenth tick; only onDestroy stops it.
				handler.postDelayed(this, 1000);
			}
		};
		handler.postDelayed(mTimer, 1000);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer and the receiver so neither touches views after the activity is gone.
		handler.removeCallbacks(mTimer);
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
