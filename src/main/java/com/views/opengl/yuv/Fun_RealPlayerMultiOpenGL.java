/*
 * Channel picker for a multi-channel device, which arrives as the "device" Parcelable extra. It
 * lists one row per channel, numbered from 1, under the device name. A tap copies the device, sets
 * the copy's channelNo to the row position and opens Fun_RealPlayerOpenGL with it. The settings
 * button sends the unchanged device to SETMainActivity as a Serializable. The static instance lets
 * other screens reach the open picker, for example to close it through exitDeleteDevice.
 */
package com.views.opengl.yuv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.DeviceParcel;
import com.prilalix.laviewpano.R;
import com.views.opengl.Fun_RealPlayerOpenGL;
import com.views.setting.SETMainActivity;

import java.io.Serializable;

/**
 * The channel list of a device with several channels; a tap opens the player on that channel. The
 * title bar's Settings button opens the device settings, which the player hides for such devices.
 */
public class Fun_RealPlayerMultiOpenGL extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
	 * older picker being destroyed does not clear a newer one.
	 */
	public static Fun_RealPlayerMultiOpenGL instance;
	private DeviceParcel device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		device = getIntent().getParcelableExtra("device");
		setContentView(R.layout.realplayer_multi);
		((TextView) findViewById(R.id.multi_title)).setText(device.devname);
		String[] names = new String[device.channels];
		for (int i = 0; i < names.length; i++) {
			names[i] = getString(R.string.multi_channel) + " " + (i + 1);
		}
		ListView list = (ListView) findViewById(R.id.multi_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
		findViewById(R.id.multi_setting).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, SETMainActivity.class);
		// The casts pick the Serializable and Parcelable overloads of putExtra. DeviceParcel
		// therefore implements both, and each receiver must read it the matching way.
		intent.putExtra("device", (Serializable) device);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DeviceParcel channel = new DeviceParcel(device);
		// Setting channelNo on the new object leaves device as it was. Row 0, shown as channel 1,
		// gives channelNo 0.
		channel.channelNo = position;
		Intent intent = new Intent(this, Fun_RealPlayerOpenGL.class);
		intent.putExtra("device", (Parcelable) channel);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public void exitDeleteDevice() {
		finish();
	}
}
