/*
 * Converts raw frames to bitmaps and writes bitmaps to files. An I420 frame is turned into
 * little-endian RGB565 in a buffer the caller supplies, then widened to ARGB_8888. Saving picks
 * BMP, PNG or JPEG by file extension, and head images go under path.
 */
package com.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import android.graphics.Bitmap;
import android.os.Environment;

public class BitmapUtils {
	private static final String TAG = "BitmapUtils";
	// 头像目录
	public static String path = Environment.getExternalStorageDirectory() + "/LaViewPano/head/";

	// 头像压缩保存到path下
	public static void CompressToFile(Bitmap bitmap, String fileName, int quality) {
		saveBitmapQuality(bitmap, path + fileName, quality);
	}

	// RGB565(小端)转位图
	public static Bitmap getRGB565toBitmap(byte[] rgb565, int w, int h) {
		int[] colors = new int[w * h];
		for (int i = 0; i < colors.length; i++) {
			// The low byte comes first; red takes bits 15-11, green 10-5 and blue 4-0.
			int p = (rgb565[2 * i] & 0xff) | ((rgb565[2 * i + 1] & 0xff) << 8);
			int r = (p >> 11) & 0x1f, g = (p >> 5) & 0x3f, b = p & 0x1f;
			// Each channel is widened to 8 bits by repeating its top bits in the low gap, so red
			// 31 gives 248 | 7 = 255 and green 63 gives 252 | 3 = 255.
			colors[i] = 0xff000000 | (r << 19 | (r >> 2) << 16) | (g << 10 | (g >> 4) << 8) | (b << 3 | b >> 2);
		}
		return Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
	}

	// 截图: 帧数据为I420(Y, U, V平面), 转成RGB565后生成位图; 数据不足时返回null
	public static Bitmap getScreenBitmap(byte[] data, byte[] buf, int len, int w, int h, long ctx) {
		// Each 2 by 2 block of pixels shares one U and one V sample, so for 4 by 2 pixels ys is 8
		// and cs is 2, len must be at least 12 and buf at least 16 bytes.
		int ys = w * h, cs = ys / 4;
		if (w <= 0 || h <= 0 || len < ys + 2 * cs || buf.length < ys * 2)
			return null;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = (y / 2) * (w / 2) + x / 2;
				int Y = (data[y * w + x] & 0xff) - 16, U = (data[ys + c] & 0xff) - 128, V = (data[ys + cs + c] & 0xff) - 128;
				// The coefficients are fixed-point values scaled by 256, with 128 added to round
				// before the shift: Y 235 with neutral chroma gives (298*219+128)>>8 = 255.
				int r = clip((298 * Y + 409 * V + 128) >> 8), g = clip((298 * Y - 100 * U - 208 * V + 128) >> 8),
						b = clip((298 * Y + 516 * U + 128) >> 8);
				int p = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3), i = 2 * (y * w + x);
				buf[i] = (byte) p;
				buf[i + 1] = (byte) (p >> 8);
			}
		}
		return getRGB565toBitmap(buf, w, h);
	}

	private static int clip(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	// 按扩展名保存: .bmp为24位BMP, .png为PNG, 其它为JPEG
	public static void saveBitmap(Bitmap bitmap, String path) {
		saveBitmapQuality(bitmap, path, 100);
	}

	public static void saveBitmapQuality(Bitmap bitmap, String path, int quality) {
		try {
			File file = new File(path);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(file);
			String p = path.toLowerCase();
			if (p.endsWith(".bmp")) {
				writeBmp(bitmap, os);
			} else {
				// PNG ignores quality; errors only reach the log, and nothing is returned.
				bitmap.compress(p.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, os);
			}
			os.close();
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}

	private static void writeBmp(Bitmap bm, OutputStream os) throws java.io.IOException {
		// BMP rows are padded to a multiple of 4 bytes, so 5 pixels take 15 bytes padded to 16,
		// and the 54-byte header comes before them.
		int w = bm.getWidth(), h = bm.getHeight(), row = (w * 3 + 3) & ~3, size = 54 + row * h;
		byte[] b = new byte[size];
		// Pairs of byte offset and value, each written low byte first: 2 bytes at offsets 0, 26
		// and 28, and 4 bytes everywhere else.
		int[] hdr = { 0, 0x4d42, 2, size, 10, 54, 14, 40, 18, w, 22, h, 26, 1, 28, 24, 34, row * h };
		for (int i = 0; i < hdr.length; i += 2) {
			int n = (hdr[i] == 0 || hdr[i] == 26 || hdr[i] == 28) ? 2 : 4;
			for (int k = 0; k < n; k++)
				b[hdr[i] + k] = (byte) (hdr[i + 1] >> (8 * k));
		}
		int[] px = new int[w];
		for (int y = 0; y < h; y++) {
			// Rows are stored bottom-up, so file row y takes image row h-1-y, and each pixel is
			// written blue, green, red.
			bm.getPixels(px, 0, w, 0, h - 1 - y, w, 1);
			for (int x = 0; x < w; x++) {
				int o = 54 + y * row + x * 3;
				b[o] = (byte) px[x];
				b[o + 1] = (byte) (px[x] >> 8);
				b[o + 2] = (byte) (px[x] >> 16);
			}
		}
		os.write(b);
	}
}
