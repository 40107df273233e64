/*
 * Robolectric tests that pin the rules of the Validate, FileUtil and HttpURLConnectionTools
 * helpers. They cover the password character rule, the timestamp comparison, the newest-first
 * unique date sort, the signature digest, and the shape of the map an HTTP call returns.
 */
package com.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

	@Test
	public void validateRules() {
		// The password must mix letters and digits, use only those, and be 6 to 16 characters
		// long: "ab12" (4 characters), "abc_123" (underscore) and the 17-character string all
		// fail.
		assertTrue(Validate.isNumAndChar("abc123"));
		assertTrue(Validate.isNumAndChar("A1b2C3d4E5f6G7h8"));
		assertFalse(Validate.isNumAndChar("abcdef"));
		assertFalse(Validate.isNumAndChar("123456"));
		assertFalse(Validate.isNumAndChar("ab12"));
		assertFalse(Validate.isNumAndChar("abc_123"));
		assertFalse(Validate.isNumAndChar("A1b2C3d4E5f6G7h8i"));
		// The comparison is strict, so equal times give false, and an unparsable empty first time
		// also gives false.
		assertTrue(Validate.isFirstTimelower("2024-01-01 10:00:00", "2024-01-01 10:00:01"));
		assertFalse(Validate.isFirstTimelower("2024-01-02 00:00:00", "2024-01-01 23:59:59"));
		assertFalse(Validate.isFirstTimelower("2024-01-01 10:00:00", "2024-01-01 10:00:00"));
		assertFalse(Validate.isFirstTimelower("", "2024-01-01 10:00:00"));
	}

	@Test
	public void sortListNewestFirstOncePerDay() {
		// Duplicate days are dropped and the rest come out in descending order.
		assertEquals(Arrays.asList("2024-01-10", "2024-01-02", "2023-12-31"),
				FileUtil.sortList(Arrays.asList("2024-01-02", "2023-12-31", "2024-01-10", "2024-01-02")));
	}

	@Test
	public void signIsStableAndDependsOnInputs() {
		String s = FileUtil.getSign("CAM0001", 1700000000000L, "", "en");
		// The result is 32 lowercase hex characters; it repeats for the same inputs and changes
		// when the timestamp moves by 1 ms, or when the sid or language changes.
		assertTrue(s.matches("[0-9a-f]{32}"));
		assertEquals(s, FileUtil.getSign("CAM0001", 1700000000000L, "", "en"));
		assertNotEquals(s, FileUtil.getSign("CAM0001", 1700000000001L, "", "en"));
		assertNotEquals(s, FileUtil.getSign("CAM0002", 1700000000000L, "", "en"));
		assertNotEquals(s, FileUtil.getSign("CAM0001", 1700000000000L, "", "zh"));
	}

	@Test
	public void httpResultMap() throws Exception {
		// Binding port 0 and closing at once yields a port nobody listens on, so the request must
		// fail with a negative code and empty data.
		ServerSocket ss = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int closed = ss.getLocalPort();
		ss.close();
		Map<String, Object> m = HttpURLConnectionTools.get("http://127.0.0.1:" + closed + "/x");
		assertTrue(Integer.parseInt(m.get("code").toString()) < 0);
		assertEquals("", m.get("data"));
		// A URL with no scheme or host gives code -2.
		assertEquals(-2, HttpURLConnectionTools.get("/get_dict").get("code"));

		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler echoes the method, query and body, so the assertions see where the
		// parameters were sent.
		srv.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				int c;
				while ((c = in.read()) != -1)
					bo.write(c);
				byte[] b = (ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " " + bo).getBytes("UTF-8");
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		srv.start();
		try {
			String url = "http://127.0.0.1:" + srv.getAddress().getPort() + "/a";
			HashMap<String, String> p = new HashMap<String, String>();
			p.put("userId", "10001");
			Map<String, Object> g = HttpURLConnectionTools.get(url, p);
			assertEquals(200, Integer.parseInt(g.get("code").toString()));
			// GET puts the parameters in the query and sends an empty body, hence the trailing
			// space; POST sends them in the body and has no query, which prints as null.
			assertEquals("GET userId=10001 ", g.get("data"));
			assertEquals("POST null userId=10001", HttpURLConnectionTools.post(url, p).get("data"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			srv.stop(0);
		}
	}
}
