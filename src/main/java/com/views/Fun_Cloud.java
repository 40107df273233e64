/*
 * LoadDevices fetches the list on a worker thread, caches it and hands it to showDevices on the UI
 * thread. Still on the worker, it then sends each online device three config queries through the
 * SDK. showDevices replaces _devices, and onItemClick and the add button read it by position, so
 * the rows and the data always come from the same array. The static instance and devType expose
 * this tab and the type of the device last opened.
 */
package com.views;

import P2P.SDK;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bean.Device;
import com.bean.DeviceParcel;
import com.prilalix.laviewpano.R;
import com.rendara.prilalix.smartlink.CheckYellowLightActivity;
import com.rendara.prilalix.smartlink.ConstantValue;
import com.utils.Constants;
import com.utils.ExceptionsOperator;
import com.utils.FileUtil;
import com.utils.HttpURLConnectionTools;
import com.utils.LogUtil;
import com.views.opengl.Fun_RealPlayerOpenGL;
import com.views.opengl.yuv.Fun_RealPlayerMultiOpenGL;

import org.afinal.simplecache.ACache;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab of the user's devices: loads them from the ETS service, keeps the "data" array in cache
 * under userid + "_devices" ("{}" when none) and lists name and online state. A tap opens the
 * player (a device with several channels opens its channel list first).
 */
public class Fun_Cloud extends XViewBasic implements AdapterView.OnItemClickListener {
	/**
	 * Set by the constructor; a newer tab object replaces it.
	 */
	public static Fun_Cloud instance;
	public static boolean _isOpen = false;
	/**
	 * Copied from the tapped device's "devType" before the player starts.
	 */
	public static int devType = 0;
	public ACache cache;
	private static final String TAG = "Fun_Cloud";
	/**
	 * Starts empty, so a tap or the add button before the first load sees size 0 rather than null.
	 */
	private JSONArray _devices = new JSONArray();
	private ListView _list;

	public Fun_Cloud(Activity act, int id, String title) {
		super(act, id, title);
		instance = this;
		cache = ACache.get(act);
		_list = (ListView) findViewById(R.id.cloud_list);
		_list.setOnItemClickListener(this);
		findViewById(R.id.cloud_add).setOnClickListener(this);
		// The first load starts as soon as the tab is built; Main starts later loads through
		// reloadDevices.
		LoadDevices();
	}

	public void LoadDevices() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, Object> result = HttpURLConnectionTools.get(Constants.ETShostUrl
							+ "/query_dev_info?sid=" + Constants.userid + "&cid=" + Constants.session_Id);
					// A non-200 reply leaves the cache, the list and _devices unchanged.
					if (Integer.parseInt(result.get("code").toString()) != HttpURLConnection.HTTP_OK) {
						return;
					}
					JSONArray data = JSON.parseObject(result.get("data").toString()).getJSONArray("data");
					// A missing "data" array counts as no devices, so the list is cleared rather
					// than kept.
					final JSONArray devices = data == null ? new JSONArray() : data;
					// An empty list is stored as "{}", not "[]", and readers of this key must
					// allow for that.
					cache.put(Constants.userid + "_devices", devices.isEmpty() ? "{}" : devices.toJSONString());
					ACT.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDevices(devices);
						}
					});
					// Runs on the worker thread right after the list is posted, without waiting
					// for it to appear.
					askDevices(devices);
				} catch (Exception e) {
					LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
				}
			}
		}).start();
	}

	private void showDevices(JSONArray devices) {
		_devices = devices;
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < devices.size(); i++) {
			JSONObject dev = devices.getJSONObject(i);
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", dev.getString("devname"));
			// Only online == 1 shows as online; any other value, or a missing field (which
			// getIntValue reads as 0), shows as offline.
			row.put("state", ACT.getString(dev.getIntValue("online") == 1 ? R.string.cloud_online
					: R.string.cloud_offline));
			rows.add(row);
		}
		_list.setAdapter(new SimpleAdapter(ACT, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "state" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	/** Asks each online device for its language (153) and audio input/output definitions (202, 203); Main stores the replies. */
	private void askDevices(JSONArray devices) {
		String[] reqs = {
				"{\"id\":153,\"method\":\"configManager.getConfig\",\"params\":{\"name\":\"Language\"}}",
				"{\"id\":202,\"method\":\"magicBox.getProductDefinition\",\"params\":{\"name\":\"AudioInput\"}}",
				"{\"id\":203,\"method\":\"magicBox.getProductDefinition\",\"params\":{\"name\":\"AudioOutput\"}}" };
		for (int i = 0; i < devices.size(); i++) {
			JSONObject dev = devices.getJSONObject(i);
			// The same online rule applies here, so offline devices get no queries.
			if (dev.getIntValue("online") != 1) {
				continue;
			}
			for (String req : reqs) {
				// Each request goes as its byte array with the array's length; the JSON is plain
				// ASCII, so the byte count equals the character count.
				SDK.ExtCommandReq(1, dev.getString("sid"), req.getBytes(), req.getBytes().length);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// position indexes _devices, which lines up with the adapter rows because showDevices
			// built both from the same array.
			JSONObject dev = _devices.getJSONObject(position);
			devType = dev.getIntValue("devType");
			DeviceParcel device = new DeviceParcel(JSON.toJavaObject(dev, Device.class));
			Constants.deviceType = FileUtil.is180Device(device.model) ? -1 : 0;
			// channels > 1 picks the multi-view player; 0 or 1 picks the single-view one.
			Intent intent = new Intent(ACT, device.channels > 1 ? Fun_RealPlayerMultiOpenGL.class
					: Fun_RealPlayerOpenGL.class);
			intent.putExtra("device", (Parcelable) device);
			ACT.startActivity(intent);
		} catch (Exception e) {
			// Any parse or launch failure is only logged, so the tap does nothing.
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}

	@Override
	protected void onClick(int id) {
		if (id == R.id.cloud_add) {
			// Set before the add flow starts; it is 0 until the first successful load.
			ConstantValue.DEVICE_NUM = _devices.size();
			ACT.startActivity(new Intent(ACT, CheckYellowLightActivity.class));
		}
	}
}
