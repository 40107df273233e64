/*
 * Sends HTTP requests in two ways. get and post pass a URL and its parameters to one shared
 * asynchronous client and return at once, and the result reaches the caller's response handler.
 * executeGetBytes instead blocks the calling thread and returns the whole body. The shared client
 * wraps the passed context in a fresh one for every request, so requests running in parallel never
 * share per-request state.
 */
package com.adapter;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.utils.ExceptionsOperator;
import com.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/** HTTP helpers: asynchronous GET and POST through one shared client, and a blocking GET of bytes. */
public class HttpUtil {
	private static final String TAG = "HttpUtil";
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		// A context of its own per request: requests that run at once would otherwise share the
		// connection kept in it, and one could send on the other's released connection.
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient c, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(c, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	/**
	 * Same as get, but params travel in the request body rather than in the URL.
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	/** The body of a GET of url, or null on failure or an empty body. */
	public static byte[] executeGetBytes(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds are allowed to connect and fifteen for each read; either timeout throws,
			// and the catch turns that into null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			// Any status but 200, including another 2xx such as 204, gives null without the body
			// being read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// A 200 with an empty body also yields null, the same result a failure gives.
			return out.size() > 0 ? out.toByteArray() : null;
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
			return null;
		} finally {
			// This runs on every path, the early null return included.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
