/*
 * ImageDownloader calls this with the bitmap, the caller's tag URL and the target view.
 */
package com.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Called on the main thread with a downloaded image. */
public interface OnImageDownload {
	void onDownloadSucc(Bitmap bitmap, String url, ImageView imageView);
}
