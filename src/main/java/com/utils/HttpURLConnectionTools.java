/*
 * Makes blocking HTTP calls and never throws. Each call returns a map with the status under code
 * and the body text under data. get can append encoded parameters to the query, post sends them as
 * a form body, and both go through request.
 */
package com.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpURLConnectionTools {
	private static final String TAG = "HttpURLConnectionTools";

	public static Map<String, Object> get(String url) {
		return request(url, "GET", null);
	}

	public static Map<String, Object> get(String url, HashMap<String, String> params) {
		String q = encode(params);
		// Joins with & when url already has a query, so a?x=1 plus y=2 gives a?x=1&y=2; with no
		// parameters the url is left unchanged.
		return request(q.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + q, "GET", null);
	}

	public static Map<String, Object> post(String url, HashMap<String, String> params) {
		return request(url, "POST", encode(params));
	}

	private static String encode(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				// Keys and values are percent-encoded as UTF-8 with spaces as '+', and a null
				// value is sent as an empty one.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
		return sb.toString();
	}

	// code: HTTP状态码, -1 IO错误, -2 URL错误; data: 响应内容
	private static Map<String, Object> request(String url, String method, String body) {
		Map<String, Object> map = new HashMap<String, Object>();
		// These defaults are returned when anything fails before the response has been fully read.
		map.put("code", -1);
		map.put("data", "");
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			// A URL without a host gets the same -2 result as one that doesn't parse.
			if (u.getHost() == null || u.getHost().length() == 0)
				throw new MalformedURLException("no host: " + url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			int code = conn.getResponseCode();
			// For statuses of 400 and up the body is on the error stream, which may be null.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0)
					bos.write(buf, 0, n);
				in.close();
			}
			map.put("code", code);
			// Status and body are stored only after the whole body has been read, so a read
			// timeout leaves code at -1.
			map.put("data", bos.toString("UTF-8"));
		} catch (MalformedURLException | IllegalArgumentException e) {
			map.put("code", -2);
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return map;
	}
}
