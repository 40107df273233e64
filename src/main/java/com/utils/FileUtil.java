/*
 * Small helpers for request signing, model checks, recursive delete, a background fetch of
 * sub-user permissions into Constants, de-duplication and number parsing.
 */
package com.utils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bean.SubUser;

public class FileUtil {
	private static final String TAG = "FileUtil";

	// 请求签名: MD5(did + timeStamp + key + lang)
	public static String getSign(String did, long timeStamp, String key, String lang) {
		// The timestamp is joined in decimal, so did A, time 5, key k and lang en sign the string
		// A5ken.
		return MD5Util.MD5(did + timeStamp + key + lang);
	}

	public static boolean is180Device(String model) {
		return model != null && model.contains("180");
	}

	// 删除文件或目录(含子文件)
	public static boolean deleteFile(String path) {
		return delete(new File(path));
	}

	private static boolean delete(File f) {
		// Children go first because a directory must be empty to delete; a plain file yields null
		// and skips the loop, and only the top-level result is returned.
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files)
				delete(c);
		}
		return f.delete();
	}

	// 获取子用户设备权限
	public static void getSubUserForDevice() {
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, Object> map = HttpURLConnectionTools.get(Constants.ETShostUrl
							+ "/query_sub_user?sid=" + Constants.userid + "&cid=" + Constants.session_Id);
					// The list changes only when the HTTP status is 200 and the JSON code is 0;
					// otherwise the previous list stays.
					if (Integer.parseInt(map.get("code").toString()) == HttpURLConnection.HTTP_OK) {
						JSONObject json = JSON.parseObject(map.get("data").toString());
						if (json.getIntValue("code") == 0 && json.getJSONArray("data") != null) {
							Constants._subUserList = json.getJSONArray("data").toJavaList(SubUser.class);
						}
					}
				} catch (Exception e) {
					LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
				}
			}
		}.start();
	}

	// 日期(yyyy-MM-dd)去重后按从新到旧排序
	public static List<String> sortList(List<String> list) {
		List<String> result = new ArrayList<String>();
		for (String s : list) {
			if (!result.contains(s))
				result.add(s);
		}
		// Reverse string order is newest first only because the year comes first and every part is
		// zero-padded.
		Collections.sort(result, Collections.<String> reverseOrder());
		return result;
	}

	public static long ConvertStringToLong(String s, long def) {
		try {
			// Surrounding spaces are allowed, so " 42 " gives 42, while null or "4x" gives def.
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
