/*
 * Wraps one MediaCodec H.264 decoder that renders straight to a Surface. Whenever configured is 0,
 * decode configures the codec from SDK._width and _height, then feeds the frame in one or more
 * input buffers and drains every ready output to the surface. decode and close are synchronized,
 * so they never interleave, and after close decode returns -1.
 */
package com.views.analog.camera.encode;

import P2P.SDK;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.utils.ExceptionsOperator;
import com.utils.LogUtil;
import com.views.opengl.Fun_RealPlayerOpenGL;

import java.nio.ByteBuffer;

/**
 * @title 硬解码: H.264 帧经 MediaCodec 解码后直接画到 Surface 上
 */
public class DecoderDebugger {
	private static final String TAG = "DecoderDebugger";
	private MediaCodec codec = null;
	private Surface surface;
	// 播放器送帧的开关
	public boolean canDecode = false;
	// 0: 下一帧前按当前尺寸重新配置解码器 (新开通道时置 0)
	public int configured = 0;
	private boolean started = false;

	public DecoderDebugger(Surface surface, Fun_RealPlayerOpenGL player) {
		this.surface = surface;
		try {
			// If creation fails, codec stays null, so isCanDecode reports false and decode returns
			// -1.
			codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}

	// 能否创建硬解码器; 不能时 canDecode 也置为 false
	public boolean isCanDecode() {
		if (codec == null) {
			canDecode = false;
		}
		return codec != null;
	}

	// 返回 -1 表示解码出错, 播放器随后等下一个 I 帧
	public synchronized int decode(byte[] data, int len) {
		if (codec == null) {
			return -1;
		}
		try {
			if (configured == 0) {
				// A started codec has to be stopped before it can be configured again.
				if (started) {
					codec.stop();
				}
				MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
						SDK._width > 0 ? SDK._width : 352, SDK._height > 0 ? SDK._height : 288);
				// The maximum input size is the length of the frame that triggered configuration;
				// a later, larger frame is split by the loop below.
				format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, len);
				codec.configure(format, surface, null, 0);
				codec.start();
				started = true;
				configured = 1;
			}
			// 帧大于输入缓冲时分段送入 (BUFFER_FLAG_PARTIAL_FRAME)
			for (int off = 0; off < len;) {
				// Waits up to 10 ms (10000 µs) for a free input; if none comes, it returns 0 and
				// the rest of the frame is not queued.
				int in = codec.dequeueInputBuffer(10000);
				if (in < 0) {
					return 0;
				}
				ByteBuffer buf = codec.getInputBuffer(in);
				buf.clear();
				// Example: len 100000 with a capacity of 65536 gives chunks of 65536 and then
				// 34464, and only the first is flagged partial.
				int n = Math.min(len - off, buf.capacity());
				buf.put(data, off, n);
				off += n;
				// The timestamp is the current time in microseconds, not a stream time.
				codec.queueInputBuffer(in, 0, n, System.nanoTime() / 1000,
						off < len ? MediaCodec.BUFFER_FLAG_PARTIAL_FRAME : 0);
				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
				int out;
				// A timeout of 0 drains without blocking, and true renders each buffer to the
				// surface. Negative codes, such as a format change, end the drain.
				while ((out = codec.dequeueOutputBuffer(info, 0)) >= 0) {
					codec.releaseOutputBuffer(out, true);
				}
			}
			return 0;
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
			// Resetting forces a full reconfigure on the next call.
			configured = 0;
			return -1;
		}
	}

	public synchronized void close() {
		try {
			if (started) {
				codec.stop();
			}
			codec.release();
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
		// Nulled even if stop or release threw, so later decode calls return -1.
		codec = null;
		started = false;
	}
}
