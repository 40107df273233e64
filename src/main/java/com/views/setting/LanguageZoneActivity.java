/*
 * Lists the camera's languages with the stored one preselected, and records a language only once
 * the camera confirms it. onCreate looks up the current value in "Device_List" under the key
 * formed by appending 153 to the device sid, finds its row in the stg_languages array and passes
 * that index to LanAdapter. The broadcast receiver, registered in onCreate and removed in
 * onDestroy, later writes back whichever row the adapter holds.
 */
package com.views.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.adapter.LanAdapter;
import com.prilalix.laviewpano.R;
import com.views.BaseApplication;

import java.util.Arrays;
import java.util.List;

/**
 * The camera's languages, the current one ticked (LanAdapter type 1 sets a tapped one), and a row
 * that opens the time zones. A confirmed change is kept as the device's language in "Device_List".
 */
public class LanguageZoneActivity extends Activity {
	private List<String> languages;
	private LanAdapter adapter;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_language);
		preferences = getSharedPreferences("Device_List", Context.MODE_PRIVATE);
		languages = Arrays.asList(getResources().getStringArray(R.array.stg_languages));
		// String concatenation builds the key, so sid "CAM0001" gives "CAM0001153"; an empty or
		// unlisted value makes indexOf return -1.
		String current = preferences.getString(SETMainActivity.device.sid + 153, "");
		adapter = new LanAdapter(this, languages, languages.indexOf(current), 1);
		((ListView) findViewById(R.id.lv_language)).setAdapter(adapter);
		// The action is this class's full name, so only broadcasts sent under that name reach the
		// receiver.
		registerReceiver(receiver, new IntentFilter("com.views.setting.LanguageZoneActivity"));
		BaseApplication.getInstance().addActivity(this);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle data = intent.getBundleExtra("data");
			// 154: the camera took the language set by the adapter
			if (data.getInt("id") == 154 && data.getBoolean("result") && adapter.getIndex() >= 0) {
				// The key uses the sid carried by the reply, not the screen's device; the index >=
				// 0 guard keeps languages.get from throwing when no row is held, and commit writes
				// synchronously.
				preferences.edit().putString(data.getString("sid") + 153, languages.get(adapter.getIndex())).commit();
			}
		}
	};

	public void clickZone(View v) {
		startActivity(new Intent(this, ZoneActivity.class));
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration in onCreate; a receiver left registered
		// after destroy would leak the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
