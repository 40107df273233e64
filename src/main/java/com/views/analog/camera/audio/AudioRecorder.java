/*
 * Start opens the microphone once and spawns a thread that reads 320-sample blocks and updates
 * volume. Stop swaps the field to null, which ends that loop, then releases the recorder. A second
 * Start while recording does nothing.
 */
package com.views.analog.camera.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.utils.ExceptionsOperator;
import com.utils.LogUtil;

/**
 * 对讲录音: 采集麦克风 (8 kHz, 单声道, 16 位), volume 为当前音量 (dB)
 */
public class AudioRecorder implements Runnable {
	private static final String TAG = "AudioRecorder";
	public int volume = 0;
	/**
	 * volatile so the reading thread sees the null set by Stop and exits.
	 */
	private volatile AudioRecord record = null;

	public void Start() {
		try {
			if (record == null) {
				int size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, size);
				record.startRecording();
				new Thread(this).start();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}

	// 音量 = 10 * log10(样本平方均值)
	public void run() {
		// The loop keeps this local copy and runs while the field still points at it, so after
		// Stop or a restart with a new object the old loop ends.
		AudioRecord r = record;
		short[] buf = new short[320];
		while (r == record) {
			int n = r.read(buf, 0, buf.length);
			if (n > 0) {
				double sum = 0;
				for (int i = 0; i < n; i++) {
					// Each product is at most 2^30 and fits in an int; the running sum is a
					// double.
					sum += buf[i] * buf[i];
				}
				// Example: samples all at ±100 give a mean square of 10000 and a volume of 40.
				// Silence gives 0 instead of the log of zero.
				volume = sum == 0 ? 0 : (int) (10 * Math.log10(sum / n));
			}
		}
	}

	public void Stop() {
		try {
			AudioRecord r = record;
			// Cleared before stop so the reader loop ends instead of reading a released recorder.
			record = null;
			volume = 0;
			if (r != null) {
				r.stop();
				r.release();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}
}
