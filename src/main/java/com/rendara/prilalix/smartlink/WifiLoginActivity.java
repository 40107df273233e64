/*
 * Collects a Wi-Fi name and password, stores them with the phone's Wi-Fi IPv4 address in
 * ConstantValue's static fields, then opens ReceiveWifiActivity. Back closes this screen and opens
 * RaiseVolumeActivity. A static instance gives other screens access to the live activity.
 */
package com.rendara.prilalix.smartlink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.prilalix.laviewpano.R;
import com.views.BaseApplication;

/**
 * 输入 WIFI 名称和密码
 */
public class WifiLoginActivity extends Activity implements View.OnClickListener {
	private static WifiLoginActivity instance = null;
	private EditText ssid;
	private EditText password;

	public static Activity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_activity_wifi_login);
		instance = this;
		ssid = (EditText) findViewById(R.id.et_ssid);
		password = (EditText) findViewById(R.id.et_wifi_pwd);
		findViewById(R.id.btnWifiLoginBack).setOnClickListener(this);
		findViewById(R.id.btnWifiLoginNext).setOnClickListener(this);
		BaseApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnWifiLoginBack) {
			finish();
			startActivity(new Intent(this, RaiseVolumeActivity.class));
		} else if (ssid.getText().toString().isEmpty()) {
			Toast.makeText(this, R.string.sl_wifi_name_empty, Toast.LENGTH_SHORT).show();
		} else {
			// Only the name was checked, so an empty password is stored as it is.
			ConstantValue.ssid = ssid.getText().toString();
			ConstantValue.password = password.getText().toString();
			ConstantValue.ip = getWifiIp();
			startActivity(new Intent(this, ReceiveWifiActivity.class));
		}
	}

	// 手机 WIFI 的 IPv4 地址, 没有时为 0.0.0.0
	private String getWifiIp() {
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wm.getConnectionInfo() == null ? 0 : wm.getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	@Override
	protected void onDestroy() {
		// The field is cleared only if no newer instance has replaced this one, which that
		// instance's onCreate would have done.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
