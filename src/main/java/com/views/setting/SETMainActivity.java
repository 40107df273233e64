/*
 * Shows and edits the settings of one camera or recorder, passed in as the "device" extra, and
 * returns to the main device list when closed. For single-channel devices a worker thread sends
 * JSON queries over SDK.ExtCommandReq, each tagged with a numeric "id". The replies come back as
 * broadcasts to this activity, and the receiver routes them by that id to update switches and
 * cache capabilities in a per-device SharedPreferences file. Switch clicks send matching setConfig
 * commands the same way. HTTP calls fetch the alarm push state and firmware version. A one-second
 * timer closes the screen if the loading dialog is still up after about ten seconds.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.HttpUtil;
import com.basic.APP;
import com.bean.DeviceParcel;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prilalix.laviewpano.R;
import com.rendara.prilalix.smartlink.ConstantValue;
import com.utils.Constants;
import com.utils.FileUtil;
import com.views.BaseApplication;
import com.views.Main;
import com.views.opengl.Fun_RealPlayerOpenGL;

import java.io.Serializable;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SETMainActivity extends Activity implements View.OnClickListener {
	private SharedPreferences _preferences;
	private SharedPreferences.Editor _editor;
	private String _language;
	private LinearLayout _linearSaveInfo;
	private EditText et_dev_name;
	/**
	 * Static so other screens can read the current device. finish() sets it to null, and the
	 * receiver checks for that null to drop late replies.
	 */
	public static DeviceParcel device;
	private CustomDialog dialog;
	/**
	 * Each switch keeps its state as the view tag "on" or "off". Click handlers read this tag, so
	 * a tag that is still null counts as off.
	 */
	private SettingItemSwitch cloud, breathing_lamp, alarmPush;
	private SettingItemSwitch cloudStorage;
	/**
	 * localStore, cap and noCard mirror values cached in _preferences. not180 is set in onCreate
	 * for models that are not 180 devices and makes clickTFCard refuse to open.
	 */
	private boolean breathLamp = false, localStore, cap, alarmCloudRecord, not180, noCard;
	private Bundle data;
	/**
	 * Static and public, so its value outlives this activity and other classes can read it. It is
	 * overwritten by the id 159 reply and by clickAlarmCloud.
	 */
	public static boolean motionDetect = false;
	private boolean blindDetect = false;
	private View line1, line2, line_cloud, line_volume, line_lan;
	private ProgressDialog progressDialog;
	private String storagePathName;
	private SettingItemView volume;
	/**
	 * Mirrors data.ctrl_access from the device-info request; 1 draws the push switch on, and any
	 * other value draws it off.
	 */
	private int alarmEnable = 1;
	private TextView tv_right, dev_item_version;
	private Button btn_update;

	/**
	 * Set in onCreate and cleared in finish(), so getInstance() returns null once the screen is
	 * closing.
	 */
	private static SETMainActivity instance;
	/**
	 * Created with the activity on the main thread, so it posts to the main looper. Both the
	 * timeout timer and the id 167 UI update run through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Collects ver, upver and file_desc from getVersion(). onClick passes the bundle to
	 * UpdateActivity, so it holds only what the last version response supplied.
	 */
	private Bundle updateInfo = new Bundle();

	private Handler mHandler;
	private Runnable mTimer;
	/**
	 * Seconds counted by the timeout timer; it only goes up, so the check at 10 can match just
	 * once.
	 */
	private int progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "device" extra is required. Every later step reads device.sid or device.channels
		// without a null check.
		device = (DeviceParcel) getIntent().getParcelableExtra("device");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A channels value of 1 selects the single-camera layout. Any other count selects the
		// recorder layout, which leaves the single-channel switch fields unassigned.
		setContentView(device.channels == 1 ? R.layout.setting_activity_main
				: R.layout.setting_activity_main_nvr);
		// Registered before any query is sent so that no reply broadcast is missed. intentFilter
		// is a field initializer, so it is already built here even though it is declared further
		// down.
		registerReceiver(receiver, intentFilter);
		instance = this;
		// The settings file is named after the device sid followed by " SETTING". It caches
		// localStore, cap, ETH0/ETH2, HIDEWIFI, noCard and storagePathName, so later visits can
		// skip some queries.
		_preferences = getSharedPreferences(device.sid + " " + "SETTING",
				Context.MODE_PRIVATE);
		// Must follow setContentView, because initView looks up views in the chosen layout.
		initView();
		SharedPreferences mPreferences = getSharedPreferences("Device_List",
				Context.MODE_PRIVATE);
		// Reads the language used by getVersion() from the shared device list under a key built
		// from the sid. It defaults to an empty string when the key is absent.
		_language = mPreferences.getString(device.sid + 153, "");

		// The dialog is created before any reply can arrive; the receiver, getVersion() and the
		// timer all dismiss it. It is indeterminate, and the user can cancel it.
		progressDialog = ProgressDialog.show(SETMainActivity.this,
				getResources().getString(R.string.st_one_moment),
				getResources().getString(R.string.st_receive_data), true);
		if (device.channels == 1) {
			cloud = (SettingItemSwitch) findViewById(R.id.alarm_cloud);
			cloudStorage = (SettingItemSwitch) findViewById(R.id.alarm_cloud2);
			line1 = findViewById(R.id.line1);
			line2 = findViewById(R.id.line2);
			line_cloud = findViewById(R.id.line_cloud);
			breathing_lamp = (SettingItemSwitch) findViewById(R.id.breathing_lamp);
			// 是小怪物，则显示呼吸灯，否则隐藏
			volume = (SettingItemView) findViewById(R.id.volume);
			line_volume = findViewById(R.id.line_volume);
			line_lan = findViewById(R.id.line_lan);
			// Models that is180Device rejects lose the breathing-lamp, volume and related rows and
			// are marked not180.
			if (!FileUtil.is180Device(device.model)) {// 不是小怪物
				breathing_lamp.setVisibility(View.GONE);
				volume.setVisibility(View.GONE);
				line_volume.setVisibility(View.GONE);
				line_lan.setVisibility(View.GONE);
				not180 = true;// 不是小怪物板子
			}
			// The queries run off the main thread. Their replies do not come back here but arrive
			// later through the broadcast receiver, keyed by the "id" in each request.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					// 本地存储
					if (_preferences.contains("localStore")) {
						localStore = _preferences.getBoolean("localStore",
								false);
						if (localStore) {// 本地存储查询sd卡
							String getHaveSDCard = "{\"method\":\"storage.getDeviceNames\",\"params\":null,\"id\":190}";
							SDK.ExtCommandReq(1, device.sid,
									getHaveSDCard.getBytes(),
									getHaveSDCard.getBytes().length);
						}
					} else {// 查询设备是否支持本地存储
						String getSupportSDCard = "{\"id\":189,\"method\":\"magicBox.getProductDefinition\",\"params\":{\"name\":\"IsLocalStore\"}}";
						SDK.ExtCommandReq(1, device.sid,
								getSupportSDCard.getBytes(),
								getSupportSDCard.getBytes().length);
					}

					// 呼吸灯
					String getBreath = "{\"id\":164,\"method\":\"configManager.getConfig\",\"params\":{\"name\":\"NetLight\"}}";
					SDK.ExtCommandReq(1, device.sid, getBreath.getBytes(),
							getBreath.getBytes().length);

					// 动检
					String getMotionDetect = "{\"id\":159,\"method\":\"configManager.getConfig\",\"params\":{\"name\":\"MotionDetect\"}}";
					SDK.ExtCommandReq(1, device.sid, getMotionDetect.getBytes(),
							getMotionDetect.getBytes().length);

					// 报警云存储
					String getMNAlarmCloudRecord = "{\"method\":\"configManager.getConfig\",\"params\":{\"name\":\"MNAlarmCloudRecord\"},\"id\":188}";
					SDK.ExtCommandReq(1, device.sid,
							getMNAlarmCloudRecord.getBytes(),
							getMNAlarmCloudRecord.getBytes().length);
					// 镜像能力
					if (!_preferences.contains("cap")) {
						String getCap = "{\"id\":938,\"method\":\"devVideoInput.getCaps\",\"params\":{\"channel\":0}}";
						SDK.ExtCommandReq(1, device.sid, getCap.getBytes(),
								getCap.getBytes().length);
					} else {
						cap = _preferences.getBoolean("cap", false);
					}
					// 无线
					if (!_preferences.contains("ETH2")) {
						String getNetType = "{\"method\":\"netApp.getNetInterfaces\",\"params\":\"\",\"id\":182}";
						SDK.ExtCommandReq(1, device.sid,
								getNetType.getBytes(),
								getNetType.getBytes().length);
					} else {
						WIRED = _preferences.getBoolean("ETH0", false);
						WIRELESS = _preferences.getBoolean("ETH2", false);
					}
					Looper.myLooper().quitSafely();// the loop ends once the queued messages are handled, and so does the thread
					Looper.loop();
				}
			}).start();

		} else {
			// Recorder layouts get no device queries, only the push-alarm state over HTTP.
			getAlarmInfo(device.sid);
		}
		// Starts the ten-second loading timeout. It keeps re-posting until finish() removes it.
		setTimer();
		// Registers the activity with the application, which keeps its own list of activities.
		BaseApplication.getInstance().addActivity(this);
	}

	public static SETMainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the version line and the push switch are
		// refreshed after visits to sub-screens such as UpdateActivity.
		getVersion(device.sid);
		getAlarmInfo(device.sid);
		super.onResume();
	}

	/**
	 * Asks the server for the device record and shows its ctrl_access flag on the push switch. It
	 * also copies the flag into ConstantValue.alarmEnable, which clickAlarmPush toggles.
	 */
	private void getAlarmInfo(final String sid) {
		// 获取推送状态
		RequestParams paramTime = new RequestParams();
		paramTime.put("sid", sid);
		HttpUtil.get(Constants.hostUrl + "/device/getDeviceInfo",
				paramTime, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject) {
						// The handler acts only on HTTP 200 with a body code of 200. A different
						// body code shows a failure toast, and a JSON error leaves the switch
						// drawn as on.
						if (statusCode == HttpURLConnection.HTTP_OK) {
							try {
								if (jsonObject.getInt("code") == 200) {
									JSONObject valueJson = (JSONObject) jsonObject
											.get("data");
									if (valueJson != null) {
										alarmEnable = valueJson
												.getInt("ctrl_access");
										ConstantValue.alarmEnable = alarmEnable;
										if (alarmEnable == 1) {
											alarmPush
													.setRightImg(R.drawable.st_switch_on);
										} else {
											alarmPush
													.setRightImg(R.drawable.st_switch_off);
										}
									}
								} else {
									APP.ShowToast(getString(R.string.FAIL_CANCEL));
								}

							} catch (JSONException e) {
								alarmPush
										.setRightImg(R.drawable.st_switch_on);
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						if (errorResponse != null) {
							Log.i("devlog", "error1:" + errorResponse.toString());
						}
						APP.ShowToast(getString(R.string.E_SER_FAIL));
					}
				});
	}

	/**
	 * Brings the alarm switch in line with motionDetect and blindDetect after the id 167 reply. If
	 * both are false, the switch turns off and the cloud-storage and push rows are hidden.
	 * Otherwise only the tag becomes "on", and the image changes only when motionDetect is true,
	 * because the caller has already drawn it on for blindDetect.
	 */
	private void setCloud() {
		if (!motionDetect && !blindDetect) {
			// 设置为关闭
			cloud.setTag("off");
			cloud.setRightImg(R.drawable.st_switch_off);
			// 隐藏云存储开关 和 去掉分割线
			cloudStorage.setVisibility(View.GONE);
			alarmPush.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			line_cloud.setVisibility(View.GONE);
		} else {
			// 设置为打开
			cloud.setTag("on");
			if (motionDetect) {
				cloud.setRightImg(R.drawable.st_switch_on);
			}
		}
	}

	private void initView() {
		alarmPush = (SettingItemSwitch) findViewById(R.id.alarm);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(device.getDevname());
		_linearSaveInfo = (LinearLayout) findViewById(R.id.linear_saveInfo);
		// The save row is hidden while the live player instance exists, which is also the case in
		// which finish() does not go back to the main list.
		if (Fun_RealPlayerOpenGL.instance != null) {
			_linearSaveInfo.setVisibility(View.GONE);
		}
		dev_item_version = (TextView) findViewById(R.id.dev_item_ver_version);
		btn_update = (Button) findViewById(R.id.dev_item_update);
		btn_update.setOnClickListener(this);
		mHandler = new Handler(getMainLooper());
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dev_item_update:
			Intent intent = new Intent(SETMainActivity.this,
					UpdateActivity.class);
			// The device name goes into the same bundle that getVersion() filled, so
			// UpdateActivity receives the name together with any version fields.
			updateInfo.putString("dev_name", device.devname);
			intent.putExtras(updateInfo);
			startActivity(intent);
			break;
		}
	}

	/**
	 * WIRELESS and WIRED come either from the id 182 reply or from the cached ETH2/ETH0 values.
	 * HIDEWIFI is set only when the device reports failure to that query.
	 */
	private boolean WIRELESS = false;
	private boolean WIRED = false;
	private boolean HIDEWIFI = false;

	/**
	 * Scans netInterface for entries whose Valid is true. Entries named eth2 or wlan0 mark
	 * wireless, and eth0 marks wired. Flags are only ever set to true here, so a value that is
	 * already true stays true. For example,
	 * [{"Name":"eth0","Valid":true},{"Name":"wlan0","Valid":false}] sets WIRED alone.
	 */
	private void parseETHJson(String resStr) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(resStr);
			JSONArray array = new JSONArray(jsonObject.getString("netInterface"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				if ("eth2".equals(json.getString("Name"))) {
					if (json.getBoolean("Valid")) {
						WIRELESS = true;
					}
				}
				if ("wlan0".equals(json.getString("Name"))) {
					if (json.getBoolean("Valid")) {
						WIRELESS = true;
					}
				}
				if ("eth0".equals(json.getString("Name"))) {
					if (json.getBoolean("Valid")) {
						WIRED = true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies caps.Mirror into cap. When parsing fails, cap keeps its previous value and that value
	 * is still cached by the caller.
	 */
	private void parseCapJson(String resStr) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(resStr);
			JSONObject tableJson = new JSONObject(jsonObject.getString("caps"));
			cap = tableJson.getBoolean("Mirror");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private boolean parseJson(String resStr) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(resStr);
			JSONArray arr = new JSONArray(jsonObject.getString("table"));
			for (int i = 0; i < arr.length(); i++) {
				JSONObject temp = (JSONObject) arr.get(i);
				if (temp.has("Enable")) {
					return temp.getBoolean("Enable");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void clickShare(View v) {
	}

	public void clickCameraInfo(View v) {
		startActivity(new Intent(this, CameraInfoActivity.class));
	}

	public void clickLanguage(View v) {
		startActivity(new Intent(this, LanguageZoneActivity.class));
	}

	public void clickRename(View v) {
		dialog = new CustomDialog(SETMainActivity.this, device.sid,
				device.devname, "SETMainActivity");
		dialog.show();
	}

	public void clickTFCard(View v) {
		// The card screen opens only for 180 devices with a card present. noCard is set by the id
		// 190 reply, so before that reply arrives the check passes.
		if (not180) {// 不是小怪物
			Toast.makeText(this,
					getResources().getString(R.string.st_not_support_card),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (noCard) {
			Toast.makeText(this,
					getResources().getString(R.string.st_no_card),
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, TFCardActivity.class);
		intent.putExtra("channel", 0);
		startActivity(intent);
	}

	public void clickDelete(View v) {
	}

	public void clickPicture(View v) {
		Intent intent = new Intent(this, PictureActivity.class);
		intent.putExtra("channel", 0);
		startActivity(intent);
	}

	public void clickVolume(View v) {
		Intent intent = new Intent(this, VolumeActivity.class);
		startActivity(intent);
	}

	/**
	 * finish() only asks the system to close the screen, so the toast can still be shown with this
	 * context afterwards.
	 */
	public void clickSave(View v) {
		finish();
		Toast.makeText(SETMainActivity.this,
				getResources().getString(R.string.st_save_data_success),
				Toast.LENGTH_SHORT).show();
	}

	public void clickChannelSetting(View v) {
		Intent intent = new Intent(this, ChannelActivity.class);
		// The channel screen gets a new DeviceParcel built from the current device, passed as a
		// Serializable extra under "device".
		DeviceParcel d = new DeviceParcel(device);
		intent.putExtra("device", (Serializable) d);
		startActivity(intent);
	}

	public void clickBreathingLamp(View v) {
		// A null tag before the id 164 reply counts as off, so the first click sends Enable:true.
		String tag = (String) breathing_lamp.getTag();
		String setNetLight;
		if ("on".equals(tag)) {
			breathing_lamp.setTag("off");
			breathing_lamp.setRightImg(R.drawable.st_switch_off);
			breathLamp = false;
			setNetLight = "{\"id\":165,\"method\":\"configManager.setConfig\",\"params\":{\"name\":\"NetLight\",\"table\":{\"Enable\":false}}}";

		} else {
			breathing_lamp.setTag("on");
			breathing_lamp.setRightImg(R.drawable.st_switch_on);
			breathLamp = true;
			setNetLight = "{\"id\":165,\"method\":\"configManager.setConfig\",\"params\":{\"name\":\"NetLight\",\"table\":{\"Enable\":true}}}";
		}
		// The set command goes out with id 165. The receiver has no branch for that id, so the
		// switch shows the requested state without waiting for the device to confirm it.
		SDK.ExtCommandReq(1, device.sid, setNetLight.getBytes(), setNetLight.getBytes().length);
	}

	/**
	 * One switch drives both motion detection and blind detection: both flags are set to the same
	 * value, and two full setConfig tables are sent. Only the Enable field changes between sends;
	 * the rest of each table is fixed text.
	 */
	public void clickAlarmCloud(View v) {
		String tag = (String) cloud.getTag();
		if ("on".equals(tag)) {
			// 设置为关闭
			cloud.setTag("off");
			cloud.setRightImg(R.drawable.st_switch_off);
			motionDetect = false;
			blindDetect = false;

			// Turning off hides line2 as well, but turning on makes only line1 visible again.
			line_cloud.setVisibility(View.GONE);
			// 隐藏云存储开关 和 去掉分割线
			cloudStorage.setVisibility(View.GONE);
			alarmPush.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		} else {
			// 设置为打开
			cloud.setTag("on");
			cloud.setRightImg(R.drawable.st_switch_on);
			motionDetect = true;
			blindDetect = true;

			line_cloud.setVisibility(View.VISIBLE);
			// 显示云存储开关 和 显示分割线
			cloudStorage.setVisibility(View.VISIBLE);
			alarmPush.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
		}

		String setMotionDetect = "{\"id\":168,\"method\":\"configManager.setConfig\",\"params\":{\"name\":\"MotionDetect\",\"table\":[{\"Enable\":"
				+ motionDetect
				+ ",\"EventHandler\":{\"AlarmOut\":1,\"AlarmOutChannels\":[0],\"AlarmOutEnable\":false,\"AlarmOutLatch\":10,\"BeepEnable\":false,\"Dejitter\":5,\"Delay\":0,\"ExAlarmOut\":1,\"ExAlarmOutChannels\":[0],\"ExAlarmOutEnable\":false,\"LogEnable\":true,\"MMSEnable\":false,\"MailEnable\":false,\"Matrix\":1,\"MatrixChannels\":[0],\"MatrixEnable\":false,\"MessageEnable\":false,\"PtzLink\":[[\"None\",1]],\"PtzLinkEnable\":false,\"Record\":1,\"RecordChannels\":[0],\"RecordEnable\":true,\"RecordLatch\":10,"
				+ "\"Snapshot\":1,\"SnapshotChannels\":[0],\"SnapshotEnable\":true,\"TimeSection\":[[\"1 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\"],[\"1 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\"],[\"1 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\"],[\"1 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\"],[\"1 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\"],[\"1 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\"],[\"1 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\"]],\"TipEnable\":false,\"Tour\":1,\"TourChannels\":[0],\"TourEnable\":false,\"VoiceEnable\":false},\"Level\":3,\"MotionDetectWindow\":[{\"Id\":0,\"Sensitive\":50,\"Threshold\":30,\"Window\":[0,0,8191,8191]}],\"Region\":[4194303,4194303,4194303,4194303,4194303,4194303,4194303,4194303,4194303,4194303,4194303,4194303,4194303,4194303,4194303,4194303,4194303,4194303]}],\"options\":\"\"}}";
		String setBlindDetect = "{\"id\":169,\"method\":\"configManager.setConfig\",\"params\":{\"name\":\"BlindDetect\",\"table\":[{\"Enable\":"
				+ blindDetect
				+ ",\"EventHandler\":{\"AlarmOut\":1,\"AlarmOutChannels\":[0],\"AlarmOutEnable\":false,\"AlarmOutLatch\":10,\"BeepEnable\":false,\"Dejitter\":1,\"Delay\":0,\"ExAlarmOut\":1,\"ExAlarmOutChannels\":[0],\"ExAlarmOutEnable\":false,\"LogEnable\":true,\"MMSEnable\":false,\"MailEnable\":false,\"Matrix\":1,\"MatrixChannels\":[0],\"MatrixEnable\":false,\"MessageEnable\":false,\"PtzLink\":[[\"None\",1]],\"PtzLinkEnable\":false,\"Record\":1,\"RecordChannels\":[0],\"RecordEnable\":true,\"RecordLatch\":10,"
				+ "\"Snapshot\":1,\"SnapshotChannels\":[0],\"SnapshotEnable\":true,\"TimeSection\":[[\"1 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\"],[\"1 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\"],[\"1 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\"],[\"1 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\"],[\"1 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\"],[\"1 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\"],[\"1 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\",\"0 00:00:00-23:59:59\"]],\"TipEnable\":false,\"Tour\":1,\"TourChannels\":[0],\"TourEnable\":false,\"VoiceEnable\":false},\"Level\":3,\"Region\":null}],\"options\":\"\"}}";

		// The motion command (id 168) is sent before the blind command (id 169). The receiver has
		// no branch for either id, so a failure on the device does not change the switch.
		SDK.ExtCommandReq(1, device.sid, setMotionDetect.getBytes(), setMotionDetect.getBytes().length);
		SDK.ExtCommandReq(1, device.sid, setBlindDetect.getBytes(), setBlindDetect.getBytes().length);
	}

	public void clickCloud(View v) {
		String tag = (String) cloudStorage.getTag();
		if ("on".equals(tag)) {
			// 设置为关闭
			cloudStorage.setTag("off");
			cloudStorage.setRightImg(R.drawable.st_switch_off);
			alarmCloudRecord = false;
		} else {
			// 设置为打开
			cloudStorage.setTag("on");
			cloudStorage.setRightImg(R.drawable.st_switch_on);
			alarmCloudRecord = true;
		}
		// Only Enable comes from the switch; RecordTime is always sent as 30, and the request goes
		// out with id 152.
		String setMNAlarmCloudRecord = "{\"method\":\"configManager.setConfig\",\"params\":{\"name\":\"MNAlarmCloudRecord\",\"table\":[{\"Enable\":"
				+ alarmCloudRecord + ",\"RecordTime\":30}],\"options\":\"\"},\"id\":152}";
		SDK.ExtCommandReq(1, device.sid, setMNAlarmCloudRecord.getBytes(),
				setMNAlarmCloudRecord.getBytes().length);
	}

	public void clickAlarmPush(View v) {
		// Only a value of 0 turns pushing on; any other value, including 1, turns it off. The new
		// value is then sent, so the server and ConstantValue stay in step.
		if (ConstantValue.alarmEnable == 0) {
			ConstantValue.alarmEnable = 1;
			alarmPush.setRightImg(R.drawable.st_switch_on);
			alarmPush.setTag("on");
		} else {
			ConstantValue.alarmEnable = 0;
			alarmPush.setRightImg(R.drawable.st_switch_off);
			alarmPush.setTag("off");
		}
		// The message is the sid, a "|" separator, then JSON. For sid "A1" turning push on, it
		// reads A1|{"type":1,"action":112,"sid":"A1","on_off":1}.
		String setAlarm = device.sid + "|{\"type\":1,\"action\":112,\"sid\":\""
				+ device.sid + "\"," + "\"on_off\":" + ConstantValue.alarmEnable + "}";
		Log.i("devlog", "发送告警命令：" + setAlarm);
		SDK.SendJsonPck(0, setAlarm);
	}

	public void clickAlarmRange(View v) {
		Toast.makeText(this, "告警推送时段设置......", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks the server for the installed and the available firmware version. The request is signed
	 * by FileUtil.getSign from the device id, the same timestamp that is sent, and the language.
	 */
	private void getVersion(String did) {
		RequestParams params = new RequestParams();
		long timeStamp = System.currentTimeMillis();

		params.put("did", did);
		params.put("lang", _language);
		params.put("apiKey", Constants.apikey);
		params.put("userId", Constants.userid);
		params.put("timeStamp", timeStamp);
		params.put("sign", FileUtil.getSign(did, timeStamp, "", _language));

		HttpUtil.get(Constants.hostUrl + "/rest/getVersion", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Log.d("devlog", "response:" + response);
						try {
							// A "ver" of "notonline" means the device is offline: the screen shows
							// that and closes. The values "notupver" and "error" show fixed texts.
							// Any other value is shown as is and kept in updateInfo.
							if (response.has("ver")) {// 返回当前最新版本
								if ("notonline".equals(response.getString("ver"))) {
									dev_item_version.setText(getString(R.string.dev_offline));
									progressDialog.dismiss();
									Toast.makeText(
											SETMainActivity.this,
											getResources().getString(R.string.dev_offline),
											Toast.LENGTH_SHORT).show();
									finish();
								} else if ("notupver".equals(response.getString("ver"))) {
									dev_item_version.setText(getResources().getString(
											R.string.st_latest));
								} else if ("error".equals(response.getString("ver"))) {
									dev_item_version.setText(getString(R.string.Err_Error));
								} else {
									dev_item_version.setText(response.getString("ver"));
									updateInfo.putString("ver", response.getString("ver"));
								}
							}
							// An "upver" outside the three status words counts as an available
							// update: the version text is replaced by the update button, and the
							// target version goes into updateInfo.
							if (response.has("upver")) {// 有更新，返回版本 or 缺省
								if ("notonline".equals(response.getString("upver"))) {
								} else if ("notupver".equals(response.getString("upver"))) {
								} else if ("error".equals(response.getString("upver"))) {
								} else {
									dev_item_version.setVisibility(View.GONE);
									btn_update.setText(getResources().getString(
											R.string.st_update));
									btn_update.setVisibility(View.VISIBLE);

									updateInfo.putString("upver", response.getString("upver"));
								}
							}
							if (response.has("data")) {// 包含升级日志
								JSONObject dataJson = new JSONObject(response.getString("data"));
								if (dataJson.has("file_desc")) {// 新版本更新日志
									updateInfo.putString("file_desc",
											dataJson.getString("file_desc"));
								}
							}
							// A "code" field is turned into text through SDK.GetErrorStr and shown
							// as a toast, even when version fields were also present.
							if (response.has("code")) {
								APP.ShowToast(SDK.GetErrorStr(response.getInt("code")));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Only recorder layouts close the dialog here. Single-channel screens
							// wait for the id 188 or 182 reply, or for the timeout.
							if (progressDialog.isShowing() && device.channels > 1) {
								progressDialog.dismiss();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.d("devlog", "failure~~");
					}
				});
	}

	/**
	 * Counts seconds on the main handler. On the tenth tick, if the loading dialog is still
	 * showing, it closes the dialog, reports a network problem and finishes the screen. The
	 * runnable keeps re-posting itself every second until finish() removes it.
	 */
	private void setTimer() {
		mTimer = new Runnable() {
			@Override
			public void run() {
				progress++;
				if (progress == 10) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
								Toast.makeText(SETMainActivity.this,
										getResources()
												.getString(R.string.st_internet_unnormal),
										Toast.LENGTH_SHORT).show();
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

	/**
	 * Handles the device replies to the queries above. The bundle extra "data" carries "id",
	 * "params" and, for id 182, "result". Most branches apply only to single-channel devices; ids
	 * 189 and 190 are handled for any device.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			data = intent.getBundleExtra("data");
			int id = data.getInt("id");
			String params = data.getString("params");
			try {
				if (device == null) {// 防止退出时再收到数据，直接跳转到NullPoint
					progressDialog.dismiss();
					return;
				}
				// The motion-detect reply alone sets the alarm switch and shows or hides the
				// dependent rows.
				if (id == 159 && device.channels == 1) {
					motionDetect = parseJson(params);
					if (motionDetect) {
						// 设置为打开
						cloud.setTag("on");
						cloud.setRightImg(R.drawable.st_switch_on);

						line_cloud.setVisibility(View.VISIBLE);
						// 显示云存储开关 和 显示分割线
						cloudStorage.setVisibility(View.VISIBLE);
						alarmPush.setVisibility(View.VISIBLE);
						line1.setVisibility(View.VISIBLE);
					} else {
						// 设置为关闭
						cloud.setTag("off");
						cloud.setRightImg(R.drawable.st_switch_off);

						line_cloud.setVisibility(View.GONE);
						// 隐藏云存储开关 和 去掉分割线
						cloudStorage.setVisibility(View.GONE);
						alarmPush.setVisibility(View.GONE);
						line1.setVisibility(View.GONE);
						line2.setVisibility(View.GONE);
					}
				} else if (id == 164 && device.channels == 1) {
					JSONObject jsonObject = new JSONObject(params);
					JSONObject tableJson = new JSONObject(jsonObject.getString("table"));
					breathLamp = tableJson.getBoolean("Enable");
					if (!breathLamp) {
						breathing_lamp.setTag("off");
						breathing_lamp.setRightImg(R.drawable.st_switch_off);
					} else {
						breathing_lamp.setTag("on");
						breathing_lamp.setRightImg(R.drawable.st_switch_on);
					}
				} else if (id == 188 && device.channels == 1) {
					JSONObject jsonObject = new JSONObject(params);
					JSONArray arr = new JSONArray(jsonObject.getString("table"));
					for (int i = 0; i < arr.length(); i++) {
						JSONObject temp = arr.getJSONObject(0);
						alarmCloudRecord = temp.getBoolean("Enable");
					}
					if (!alarmCloudRecord) {
						cloudStorage.setTag("off");
						cloudStorage.setRightImg(R.drawable.st_switch_off);
					} else {
						cloudStorage.setTag("on");
						cloudStorage.setRightImg(R.drawable.st_switch_on);
					}
					// The alarm-cloud reply is one of the points at which loading counts as done
					// for a single-channel device.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} else if (id == 167 && device.channels == 1) {
					// The reply is parsed here, but the views are updated inside a posted
					// runnable, which also re-reads the push state over HTTP.
					blindDetect = parseJson(params);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (blindDetect) {
								// 设置为打开
								cloud.setTag("on");
								cloud.setRightImg(R.drawable.st_switch_on);
							}
							setCloud();
							getAlarmInfo(device.sid);
							progressDialog.dismiss();
						}
					});
				} else if (id == 938 && device.channels == 1) {
					parseCapJson(params);
					// Caching cap means the onCreate thread skips the capability query on later
					// visits.
					_editor = _preferences.edit();
					_editor.putBoolean("cap", cap);
					_editor.commit();
				} else if (id == 182 && device.channels == 1) {
					_editor = _preferences.edit();
					// 设备返回失败时，有线和无线都视为可用，并隐藏WiFi
					boolean result = data.getBoolean("result");
					// When the device reports failure, both links count as usable and HIDEWIFI is
					// stored as well. ETH0 and ETH2 are written either way, which is what the
					// onCreate cache check relies on.
					if (!result) {
						WIRED = true;
						WIRELESS = true;
						HIDEWIFI = true;
						_editor.putBoolean("HIDEWIFI", HIDEWIFI);
					} else {// WIRED 有线是否可用，WIRELESS 无线是否可用
						parseETHJson(params);
					}
					_editor.putBoolean("ETH0", WIRED);
					_editor.putBoolean("ETH2", WIRELESS);
					_editor.commit();
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} else if (id == 189) {// 查询设备是否支持本地存储
					// Stores whether the device supports local storage. Only support leads to the
					// follow-up query that asks whether a card is actually present.
					JSONObject jsonObject = new JSONObject(params);
					localStore = jsonObject.getBoolean("definition");
					_editor = _preferences.edit();
					_editor.putBoolean("localStore", localStore);
					_editor.commit();
					if (localStore) {// 如果支持sd卡，再查询sd卡是否已经插入
						String getHaveSDCard = "{\"method\":\"storage.getDeviceNames\",\"params\":null,\"id\":190}";
						SDK.ExtCommandReq(1, device.sid,
								getHaveSDCard.getBytes(), getHaveSDCard.getBytes().length);
					}
				} else if (id == 190) {// sd卡是否已经插入
					if (params == null) {// sd卡没有插入
						noCard = true;
					} else {// 去掉首尾的括号和引号
						// Strips two characters from each end. For example, ["sd0"] becomes sd0.
						storagePathName = params.substring(2, params.length() - 2);
					}
					// noCard and storagePathName are cached together. storagePathName stays null
					// when no card is reported.
					_editor = _preferences.edit();
					_editor.putBoolean("noCard", noCard);
					_editor.putString("storagePathName", storagePathName);
					_editor.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate, so no broadcasts reach this instance after it is
		// destroyed.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private IntentFilter intentFilter = new IntentFilter("com.views.setting.SETMainActivity");

	@Override
	public void finish() {
		// Clearing the static fields first makes late reply broadcasts take the device == null
		// branch in the receiver, and makes getInstance() return null.
		device = null;
		instance = null;
		if (mTimer != null) {
			// the timer is posted on handler, so it must be removed there
			handler.removeCallbacks(mTimer);
		}
		// When the screen was opened from the main list rather than from the live player, the main
		// view is shown again and the device list is reloaded.
		if (Fun_RealPlayerOpenGL.instance == null) {
			APP.GetMainActivity().ShowXView(0);
			Main.Instance.reloadDevices();
		}
		super.finish();
	}
}
