/*
 * Plays a local video file in a VideoView with standard media controls, starting at once. Pressing
 * back, reaching the end of playback and destroying the screen all set isClose, which is public
 * and reachable through the static instance.
 */
package com.views;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.prilalix.laviewpano.R;

import java.io.File;

/**
 * 本地录像播放，文件路径由 extra "path" 给出
 */
public class Fun_RecordPlay extends Activity {
	public static Fun_RecordPlay instance = null;
	public boolean isClose = false;
	private VideoView _video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fun_record_play);
		// Registered with the application stack so exitApp finishes this screen too.
		BaseApplication.getInstance().addActivity(this);
		instance = this;
		String path = getIntent().getStringExtra("path");
		((TextView) findViewById(R.id.record_play_name)).setText(new File(path).getName());
		findViewById(R.id.record_play_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
			}
		});
		_video = (VideoView) findViewById(R.id.record_play_video);
		_video.setMediaController(new MediaController(this));
		_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion only sets the flag; the screen stays open until back is pressed.
				isClose = true;
			}
		});
		_video.setVideoPath(path);
		_video.start();
	}

	/** 停止播放并关闭页面 */
	public void stop() {
		isClose = true;
		_video.stopPlayback();
		finish();
	}

	@Override
	protected void onDestroy() {
		isClose = true;
		// Cleared only while it still points at this screen, so a newer instance created in
		// between is not wiped.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
