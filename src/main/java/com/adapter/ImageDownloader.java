/*
 * Fetches an image off the main thread, first from a file cache under MsgAdapter.alarmPath and
 * otherwise through HttpUtil.executeGetBytes. The bitmap goes to the callback through a
 * main-looper handler created before the worker thread starts.
 */
package com.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.utils.ExceptionsOperator;
import com.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/** Loads alarm pictures on a thread, cached as files under MsgAdapter.alarmPath. */
public class ImageDownloader {
	private static final String TAG = "ImageDownloader";

	public void imageDownload(final String url, final ImageView imageView, final String tagUrl,
			final OnImageDownload cb) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The cache name is the URL with every character except letters, digits,
					// underscore and dot turned into '_', so a/b:c.jpg becomes a_b_c.jpg.
					File file = new File(MsgAdapter.alarmPath, url.replaceAll("[^\\w.]", "_"));
					Bitmap bmp = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
					if (bmp == null) {
						byte[] data = HttpUtil.executeGetBytes(url);
						if (data != null) {
							bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
						}
						// Only bytes that decode to a bitmap are written, so a failed or non-image
						// response is never cached.
						if (bmp != null) {
							file.getParentFile().mkdirs();
							FileOutputStream out = new FileOutputStream(file);
							out.write(data);
							out.close();
						}
					}
					final Bitmap bitmap = bmp;
					// On any failure the callback is simply not called.
					if (bitmap != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								cb.onDownloadSucc(bitmap, tagUrl, imageView);
							}
						});
					}
				} catch (Exception e) {
					LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
				}
			}
		}).start();
	}
}
