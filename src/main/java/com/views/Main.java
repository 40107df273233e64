/*
 * Builds the three tab objects, wires each toolbar button to show its tab and recolor the buttons,
 * and opens the devices tab. A receiver for the action "com.views.Main" is registered in onCreate
 * and unregistered in onDestroy, and turns device replies into preference entries. reloadDevices
 * and ExitApp forward to the tab objects, so other screens can reach them through the static
 * Instance.
 */
package com.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilalix.laviewpano.R;
import com.utils.ExceptionsOperator;
import com.utils.LogUtil;
import com.views.event.Fun_Event;

/**
 * 主界面: three tabs (0 devices, 1 alarms, 2 me) above a toolbar. It stores the device replies
 * 153 (language), 202 and 203 (audio input/output definition) in "Device_List" under sid + id.
 */
public class Main extends Activity {
	/**
	 * Cleared in onDestroy only if it still refers to this screen.
	 */
	public static Main Instance;
	/**
	 * Index of the visible tab; -1 until the first ShowXView.
	 */
	public int _curIndex = -1;
	private static final String TAG = "Main";
	private static final int[] VIEW_IDS = { R.id.fun_cloud, R.id.fun_event, R.id.fun_my };
	/**
	 * Indexed like VIEW_IDS, so ShowXView(i) shows the layout and notifies the object of the same
	 * tab.
	 */
	private final XViewBasic[] _views = new XViewBasic[3];
	private final Button[] _tabs = new Button[3];
	private Fun_Cloud _cloud;
	private Fun_My _my;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// Fun_My reads Instance while it is built.
		Instance = this;
		BaseApplication.getInstance().addActivity(this);
		// Registered before Fun_Cloud is built, since its constructor starts the load that leads
		// to the device queries.
		registerReceiver(receiver, new IntentFilter("com.views.Main"));
		// Fun_My first: it sets the file paths and the SDK config; Fun_Event reads Fun_Cloud's cache.
		_my = new Fun_My(this, R.id.fun_my, getString(R.string.main_me));
		_cloud = new Fun_Cloud(this, R.id.fun_cloud, getString(R.string.main_devices));
		_views[0] = _cloud;
		_views[1] = new Fun_Event(this, R.id.fun_event, getString(R.string.main_alarms));
		_views[2] = _my;
		int[] tabIds = { R.id.main_tab_devices, R.id.main_tab_alarms, R.id.main_tab_me };
		for (int i = 0; i < 3; i++) {
			// A final copy of i, because the listener captures it.
			final int index = i;
			_tabs[i] = (Button) findViewById(tabIds[i]);
			_tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowXView(index);
					resetToolbarButton(index);
				}
			});
		}
		ShowXView(0);
		resetToolbarButton(0);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		if (Instance == this) {
			Instance = null;
		}
		super.onDestroy();
	}

	public void ShowXView(int index) {
		for (int i = 0; i < VIEW_IDS.length; i++) {
			// Only the chosen layout stays visible; the others become GONE and take no space.
			findViewById(VIEW_IDS[i]).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
		_curIndex = index;
		// OnVisibility runs on every show, including repeated taps on the same tab.
		_views[index].OnVisibility(View.VISIBLE);
	}

	public void resetToolbarButton(int index) {
		for (int i = 0; i < _tabs.length; i++) {
			_tabs[i].setTextColor(getResources().getColor(i == index ? R.color.blue_menu : R.color.text_color));
		}
	}

	public void reloadDevices() {
		_cloud.LoadDevices();
	}

	public void ExitApp(String type) {
		_my.ExitApp(type);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// UpdateActivity's notice ("sid", "lang") carries no "data" and needs nothing here.
			Bundle data = intent.getBundleExtra("data");
			// Broadcasts without a "data" bundle stop here.
			if (data == null) {
				return;
			}
			try {
				int id = data.getInt("id");
				String params = data.getString("params");
				// Without params, or with any id other than these three, nothing is stored.
				if (params == null || (id != 153 && id != 202 && id != 203)) {
					return;
				}
				JSONObject json = JSON.parseObject(params);
				SharedPreferences.Editor editor = getSharedPreferences("Device_List", MODE_PRIVATE).edit();
				// The key is sid followed by the id, so sid "A1" with id 202 gives "A1202".
				String key = data.getString("sid") + id;
				// 153 stores the "table" string, while 202 and 203 store "definition" as an int,
				// which is 0 when missing.
				if (id == 153) {
					editor.putString(key, json.getString("table"));
				} else {
					editor.putInt(key, json.getIntValue("definition"));
				}
				// onReceive runs on the main thread, so this synchronous commit runs there too.
				editor.commit();
			} catch (Exception e) {
				// Bad JSON is logged and nothing is written, since commit is never reached.
				LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
			}
		}
	};
}
