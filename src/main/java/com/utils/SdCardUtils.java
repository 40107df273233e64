/*
 * Returns the usable space in whole megabytes for a path, or for its nearest existing ancestor.
 */
package com.utils;

import java.io.File;

public class SdCardUtils {
	// 剩余空间(MB), 路径不存在时取最近的已存在上级目录
	public static long getSurplusStorageSize(String path) {
		File f = new File(path).getAbsoluteFile();
		while (f != null && !f.exists()) {
			f = f.getParentFile();
		}
		// Integer division floors, so 1.5 MiB free yields 1; with no existing ancestor at all the
		// result is 0.
		return f == null ? 0 : f.getUsableSpace() / (1024 * 1024);
	}
}
