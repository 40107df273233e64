/*
 * Start lazily creates one static AudioTrack that every AudioQueue shares, and plays it. Stop
 * halts playback but keeps the track. closeAudio stops, releases and clears it, so the next Start
 * builds a fresh one.
 */
package com.views.analog.camera.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.utils.ExceptionsOperator;
import com.utils.LogUtil;

/**
 * 设备声音播放: 监听与对讲共用一个 AudioTrack (8 kHz, 单声道, 16 位)
 */
public class AudioQueue {
	private static final String TAG = "AudioQueue";
	/**
	 * Static and public, so all instances and outside code see the same track; it is null after
	 * closeAudio.
	 */
	public static AudioTrack _talkAudio = null;

	public void Start() {
		try {
			if (_talkAudio == null) {
				// The minimum buffer size for these parameters becomes the stream buffer.
				int size = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				_talkAudio = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
			}
			// play runs on every Start, including after Stop on the existing track.
			_talkAudio.play();
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}

	public void Stop() {
		try {
			if (_talkAudio != null) {
				_talkAudio.stop();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}

	public void closeAudio() {
		try {
			if (_talkAudio != null) {
				_talkAudio.stop();
				_talkAudio.release();
				// Nulled so a later Start creates a new track instead of touching a released one.
				_talkAudio = null;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}
}
