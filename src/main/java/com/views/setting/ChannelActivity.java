/*
 * Channel list for a multi-channel device read from the "device" Serializable extra, shown without
 * a title bar, with one row per channel numbered from 1. A tap opens PictureActivity with only the
 * 0-based row position under the "channel" extra. The activity registers itself with
 * BaseApplication.
 */
package com.views.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bean.DeviceParcel;
import com.prilalix.laviewpano.R;
import com.views.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the channels of a multi-channel device; a tap opens the picture settings of that channel.
 */
public class ChannelActivity extends Activity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_channel);
		DeviceParcel device = (DeviceParcel) getIntent().getSerializableExtra("device");
		List<String> channels = new ArrayList<String>();
		// device.channels sets the row count; with 0 channels the list is empty.
		for (int i = 0; i < device.channels; i++) {
			channels.add(getString(R.string.stg_channel) + " " + (i + 1));
		}
		ListView lv = (ListView) findViewById(R.id.lv_channels);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, channels));
		lv.setOnItemClickListener(this);
		BaseApplication.getInstance().addActivity(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PictureActivity.class);
		// Row 0, shown as channel 1, sends 0. The device itself is not put in this intent.
		intent.putExtra("channel", position);
		startActivity(intent);
	}
}
