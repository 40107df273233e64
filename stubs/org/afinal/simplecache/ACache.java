/*
 * Stand-in for the ASimpleCache library's ACache (not served by Maven Central): a small file cache,
 * one file per key in the folder "ACache" of the app's cache folder.
 */
package org.afinal.simplecache;

import android.content.Context;

import com.utils.ExceptionsOperator;
import com.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ACache {
	private static final String TAG = "ACache";
	private static final Map<String, ACache> caches = new HashMap<String, ACache>();
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static synchronized ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		ACache c = caches.get(dir.getAbsolutePath());
		if (c == null) {
			c = new ACache(dir);
			caches.put(dir.getAbsolutePath(), c);
		}
		return c;
	}

	private File file(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}

	/** The value stored under key, or null when there is none. */
	public synchronized String getAsString(String key) {
		File f = file(key);
		try {
			// There is no expiry check here, unlike the library, whose getAsString drops values
			// whose save time has passed.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
		} catch (IOException e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
			return null;
		}
	}

	public synchronized void put(String key, String value) {
		try {
			dir.mkdirs();
			// There is no size or count limit here, unlike the library's cache, which evicts its
			// oldest files.
			Files.write(file(key).toPath(), value.getBytes("UTF-8"));
		} catch (IOException e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}

	public synchronized void remove(String key) {
		file(key).delete();
	}
}
