/*
 * Shows one alarm, picked from the serialized "msgList" extra by "position": its device name, its
 * time and, when a picture key exists, the downloaded image. Any failure while reading the extras
 * leaves the fields empty but the screen open. Closing the screen sets MsgAdapter._isOpenAlarm
 * back to true.
 */
package com.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.adapter.ImageDownloader;
import com.adapter.Message;
import com.adapter.MsgAdapter;
import com.adapter.OnImageDownload;
import com.prilalix.laviewpano.R;
import com.utils.ExceptionsOperator;
import com.utils.LogUtil;

import java.util.List;

/**
 * 报警详情：报警图片、设备名和时间
 */
public class NewMsgDetail extends Activity {
	private String TAG = "NewMsgDetail";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_msg_detail);
		// Registered so exitApp also finishes this screen.
		BaseApplication.getInstance().addActivity(this);
		findViewById(R.id.msg_detail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			List<Message> list = (List<Message>) getIntent().getSerializableExtra("msgList");
			// position defaults to 0 when absent; an index out of range, like a missing list, ends
			// in the catch.
			Message msg = list.get(getIntent().getIntExtra("position", 0));
			((TextView) findViewById(R.id.msg_detail_dev)).setText(msg.devicename);
			// evt_time 形如 "yyyy-MM-dd HH:mm:ss.0"，去掉毫秒
			String tm = msg.evt_time == null ? "" : msg.evt_time;
			((TextView) findViewById(R.id.msg_detail_time)).setText(tm.length() > 19 ? tm.substring(0, 19) : tm);
			final ImageView iv = (ImageView) findViewById(R.id.msg_detail_img);
			// No download when the picture is null, empty, or the literal "NoSuchKey".
			if (msg.evt_picture != null && !msg.evt_picture.equals("") && !msg.evt_picture.equals("NoSuchKey")) {
				new ImageDownloader().imageDownload(msg.evt_picture, iv, msg.thumb_url, new OnImageDownload() {
					@Override
					public void onDownloadSucc(Bitmap bitmap, String url, ImageView imageView) {
						// A null bitmap leaves the image view as the layout set it.
						if (bitmap != null) {
							iv.setImageBitmap(bitmap);
						}
					}
				});
			}
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}

	@Override
	protected void onDestroy() {
		// 关闭后才允许再次打开报警详情
		MsgAdapter._isOpenAlarm = true;
		super.onDestroy();
	}
}
