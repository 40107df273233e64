/*
 * Mirrors two preference keys onto two switches and writes each toggle back at once. The key
 * travels in the switch's tag, so one listener serves both switches.
 */
package com.views;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.prilalix.laviewpano.R;

/**
 * 基本设置: 记住密码(bcmm)与自动登录(zddl), 值为 "on"/"off", 由 Login 读取
 */
public class NewDetailSet extends Activity implements CompoundButton.OnCheckedChangeListener {
	private SharedPreferences _sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_detail_set);
		_sp = getSharedPreferences(Login.SETFILE, MODE_PRIVATE);
		initSwitch(R.id.set_bcmm, "bcmm");
		initSwitch(R.id.set_zddl, "zddl");
		findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initSwitch(int id, String key) {
		Switch sw = (Switch) findViewById(id);
		// A switch is on unless the stored value is exactly "off", so a missing key shows as on.
		sw.setChecked(!"off".equals(_sp.getString(key, "")));
		// The tag and the listener come after setChecked, so setting up the switches writes
		// nothing.
		sw.setTag(key);
		sw.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		// Each change is committed at once and synchronously; there is no separate save step.
		_sp.edit().putString((String) btn.getTag(), isChecked ? "on" : "off").commit();
	}
}
