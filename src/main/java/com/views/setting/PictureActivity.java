/*
 * Shows a picture-settings list for one device channel. It builds the list entries from a saved
 * flag, sends a configManager.getConfig request for VideoInOptions through SDK.ExtCommandReq on a
 * background thread, and waits behind a progress dialog. Replies come back as broadcasts on this
 * activity's own action. The reply with id 157 is parsed for the Mirror setting, and the list
 * adapter is then built and attached on the main thread. A one-second ticker closes the screen
 * with a network error if the dialog is still up after ten ticks. The receiver is registered in
 * onCreate and unregistered in onDestroy, where the ticker is also removed.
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
import android.util.Log;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.LanAdapter;
import com.prilalix.laviewpano.R;
import com.views.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureActivity extends Activity {
	private SharedPreferences _preferences;
	/**
	 * Both request strings are filled in onCreate with the channel number; the ids 938 and 157
	 * they carry are what the receiver matches replies on.
	 */
	private String getVideoInOptions = " ", getCap = " ";
	private ListView lv_pic;
	private LanAdapter adapter;
	public static boolean cap = true;
	private List<String> pList = new ArrayList<String>();
	private Handler handler = new Handler();

	private ProgressDialog progressDialog = null;
	/**
	 * 1 when the device reports Mirror true, otherwise 0; handed to LanAdapter when the list is
	 * built.
	 */
	private int mirrorIndex;
	/**
	 * Tick count of the timeout runnable; it is never reset, so the timeout check can fire only
	 * once.
	 */
	private int progress;
	private Runnable mTimer;
	TextView complete;
	/**
	 * Channel from the launching intent, default 0; it goes into both requests and into the
	 * adapter.
	 */
	private int channel;

	protected void onCreate(Bundle sis) {
		super.onCreate(sis);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_picture);

		// Registered before the request goes out, so an early reply still reaches the receiver.
		registerReceiver(receiver, intentFilter);
		// Preferences are kept per device: the file name is the device sid followed by " SETTING".
		_preferences = getSharedPreferences(SETMainActivity.device.sid + " SETTING", Context.MODE_PRIVATE);

		// A saved "cap" of true gives two rotate entries, otherwise one; a missing key counts as
		// false.
		initPList(_preferences.getBoolean("cap", false));

		lv_pic = (ListView) findViewById(R.id.lv_picture);

		// Indeterminate dialog; the 157 reply dismisses it, and the timer treats it still showing
		// as a timeout.
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.st_one_moment), getResources().getString(R.string.st_receive_data), true);

		if (getIntent() != null) {
			channel = getIntent().getIntExtra("channel", 0);
			getCap = "{\"id\":938,\"method\":\"devVideoInput.getCaps\",\"params\":{\"channel\":" + channel + "}}";
			// For channel 2 this reads
			// {"id":157,"method":"configManager.getConfig","params":{"channel":2,"name":"VideoInOptions"}}.
			getVideoInOptions = "{\"id\":157,\"method\":\"configManager.getConfig\",\"params\":{\"channel\":" + channel + ",\"name\":\"VideoInOptions\"}}";
		} else {
			getCap = "{\"id\":938,\"method\":\"devVideoInput.getCaps\",\"params\":{\"channel\":" + 0 + "}}";
			getVideoInOptions = "{\"id\":157,\"method\":\"configManager.getConfig\",\"params\":{\"channel\":" + 0 + ",\"name\":\"VideoInOptions\"}}";

		}
		// The SDK call runs off the main thread; its answer arrives later through the receiver,
		// not as a return value.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SDK.ExtCommandReq(1, SETMainActivity.device.sid, getVideoInOptions.getBytes(), getVideoInOptions.getBytes().length);
			}
		}).start();

		setTimer();
		BaseApplication.getInstance().addActivity(this);

	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each reply carries a Bundle under "data" holding the request id and a JSON "params"
			// string.
			Bundle b = intent.getBundleExtra("data");
			int id = b.getInt("id");
			String res;

			if (id == 157) {// 获取到本机的图像

				res = b.getString("params");
				parseJson(res);
				// parseJson has already set mirrorIndex, so the adapter gets the device's current
				// value.
				adapter = new LanAdapter(PictureActivity.this, pList, mirrorIndex, 3, channel);
				// The handler was created with the activity on the main thread, so the adapter is
				// attached and the dialog dismissed there.
				handler.post(new Runnable() {

					@Override
					public void run() {
						lv_pic.setAdapter(adapter);
						progressDialog.dismiss();
					}
				});

			} else if (id == 938) {
				// A 938 reply adds one more rotate entry, but only for devices with more than one
				// channel.
				if (SETMainActivity.device.channels > 1) {
					pList.add(getResources().getString(R.string.st_picture_rotate0));

				}

			}

		}
	};

	/**
	 * The first "table" entry that has "Mirror" sets mirrorIndex to 1 for true or 0 for false. If no
	 * entry has it, mirrorIndex keeps its value, which starts at 0. JSON errors are only logged.
	 */
	@SuppressLint("NewApi")
	private void parseJson(String res) {

		try {
			JSONObject jsonObject = new JSONObject(res);
			// "table" is read as a string and parsed again, so it works whether the value is an
			// array or its text form.
			JSONArray arr = new JSONArray(jsonObject.getString("table"));
			for (int i = 0; i < arr.length(); i++) {
				JSONObject temp = (JSONObject) arr.get(i);
				if (temp.has("Mirror")) {
					boolean b = temp.getBoolean("Mirror");
					if (b) mirrorIndex = 1;
					else
						mirrorIndex = 0;

					Log.i("andy", "获取的图像配置为===================" + mirrorIndex);
					break;
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends to pList rather than replacing it, so it should run once per instance.
	 */
	private void initPList(boolean flag) {
		if (flag) {
			pList.add(getResources().getString(R.string.st_picture_rotate0));
			pList.add(getResources().getString(R.string.st_picture_rotate3));

		} else {
			pList.add(getResources().getString(R.string.st_picture_rotate0));
		}
	}

	/**
	 * Action the replies are broadcast on; the receiver only sees intents with exactly this
	 * action.
	 */
	IntentFilter intentFilter = new IntentFilter("com.views.setting.PictureActivity");

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// Stops the self-reposting timer so it no longer runs after the activity is gone.
		handler.removeCallbacks(mTimer);
		super.onDestroy();
	}

	/**
	 * Ticks once a second. On the 10th tick, a dialog that is still showing means no reply came,
	 * so the screen shows a network error and closes. The runnable reposts itself on every tick
	 * until onDestroy removes it.
	 */
	private void setTimer() {
		mTimer = new Runnable() {
			@Override
			public void run() {
				progress = progress + 1;
				// The test is equality, not >=, so the timeout check runs once; later ticks only
				// repost.
				if (progress == 10) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if (progressDialog.isShowing()) {
								progressDialog.dismiss();

								Toast.makeText(PictureActivity.this, getResources().getString(R.string.st_internet_unnormal), Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					});

				}
				handler.postDelayed(this, 1000);
			}
		};

		handler.postDelayed(mTimer, 1000);

	}
}
