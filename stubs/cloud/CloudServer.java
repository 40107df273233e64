/*
 * Stand-in for the vendor's cloud services, which cannot be reached here: the country directory
 * (127.0.0.1:9053: /get_dict, /get_conf), the registration/ETS service and the web service (one
 * server on 127.0.0.1:80). Its state is loaded from stubs/cloud/seed.json; every answer is computed
 * from that state and the request, and requests change it (accounts, passwords, firmware, alarm push).
 */
package cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.utils.ExceptionsOperator;
import com.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import P2P.SDK;

public class CloudServer {
	private static final String TAG = "CloudServer";
	/** Where alarm pictures are served (the web service). */
	private static final String PICS = "http://127.0.0.1:80/images/alarm/";
	private static final Object LOCK = new Object();
	private static boolean started;
	private static JSONObject db;

	/**
	 * Loads the seed, starts both servers once per JVM, and the camera stand-in's Wi-Fi setup
	 * listener. A JVM may hold several Robolectric sandboxes, each with its own copy of this class:
	 * the servers (JDK classes, shared by all) are kept in the system properties, and each copy that
	 * starts points them at its own state.
	 */
	public static synchronized void start() {
		if (started)
			return;
		load();
		HttpServer[] s = (HttpServer[]) System.getProperties().get("cloud.CloudServer");
		try {
			if (s == null) {
				s = new HttpServer[] { HttpServer.create(new InetSocketAddress("127.0.0.1", 9053), 0),
						HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0) };
				s[0].start();
				s[1].start();
				System.getProperties().put("cloud.CloudServer", s);
			} else {
				s[0].removeContext("/");
				s[1].removeContext("/");
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		s[0].createContext("/", ex -> handle(ex, true));
		s[1].createContext("/", ex -> handle(ex, false));
		started = true;
		SDK.startSetupListener();
	}

	/** Back to the seed data, and the camera stand-in back to its first state. */
	public static synchronized void reset() {
		load();
		SDK.resetSimulator();
	}

	public static JSONObject findDevice(String sid) {
		synchronized (LOCK) {
			for (Object o : db.getJSONArray("devices"))
				if (((JSONObject) o).getString("sid").equals(sid))
					return (JSONObject) o;
			return null;
		}
	}

	/** A new online single-channel camera owned by that user (what the Wi-Fi setup ends in). */
	public static void addDevice(String userid, String sid, String devname) {
		synchronized (LOCK) {
			JSONObject d = findDevice(sid);
			if (d == null) {
				d = new JSONObject();
				db.getJSONArray("devices").add(d);
			}
			d.put("sid", sid);
			d.put("devname", devname);
			d.put("online", 1);
			d.put("channels", 1);
			d.put("channelNo", 0);
			d.put("model", "IPC100");
			d.put("ver", db.getJSONObject("firmware").getJSONObject("IPC100").getString("ver"));
			d.put("mac", String.format("00:1A:2B:%02X:%02X:%02X", sid.hashCode() >> 16 & 255, sid.hashCode() >> 8 & 255, sid.hashCode() & 255));
			d.put("ctrl_access", 1);
			d.put("owner", userid);
			d.put("shares", new JSONObject());
		}
	}

	public static void setAlarmPush(String sid, int on) {
		synchronized (LOCK) {
			JSONObject d = findDevice(sid);
			if (d != null)
				d.put("ctrl_access", on);
		}
	}

	private static void load() {
		try {
			String s = new String(Files.readAllBytes(new File("stubs/cloud/seed.json").toPath()), "UTF-8");
			synchronized (LOCK) {
				db = JSON.parseObject(s);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void handle(HttpExchange ex, boolean dict) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			// passwords come only in a POST's body
			if (path.endsWith("Pwd") && !"POST".equals(ex.getRequestMethod())) {
				ex.sendResponseHeaders(405, -1);
				return;
			}
			Object ans;
			synchronized (LOCK) {
				ans = dict ? dict(path, p) : answer(path, p);
			}
			// outside the lock: the camera stand-in calls back into this class from its own threads
			if ("/rest/sendVerUp".equals(path) && ((JSONObject) ans).getIntValue("code") == 200)
				SDK.startUpgrade(p.get("did"));
			if (ans == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] b = ans instanceof byte[] ? (byte[]) ans : (ans instanceof String ? (String) ans : JSON.toJSONString(ans)).getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", ans instanceof byte[] ? "image/png" : "application/json;charset=utf-8");
			ex.sendResponseHeaders(200, b.length);
			OutputStream os = ex.getResponseBody();
			os.write(b);
			os.close();
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		} finally {
			ex.close();
		}
	}

	/** The query string and, for a POST, the form body. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		String q = ex.getRequestURI().getRawQuery();
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : ((q == null ? "" : q) + "&" + body.toString("UTF-8")).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
		return p;
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** The country service: the country list, and one country's service addresses. */
	private static Object dict(String path, Map<String, String> p) {
		JSONArray all = db.getJSONArray("countries");
		if ("/get_dict".equals(path)) {
			JSONArray a = new JSONArray();
			for (Object o : all) {
				JSONObject c = (JSONObject) ((JSONObject) o).clone();
				c.remove("conf");
				a.add(c);
			}
			return a;
		}
		if ("/get_conf".equals(path)) {
			for (Object o : all)
				if (((JSONObject) o).getString("nc").equals(p.get("nc")))
					return new JSONArray().fluentAdd(((JSONObject) o).getJSONObject("conf"));
			return "{}";
		}
		return null;
	}

	private static Object answer(String path, Map<String, String> p) throws Exception {
		JSONObject r = new JSONObject();
		JSONObject u;
		JSONObject d;
		switch (path) {
		case "/logon_v1":
			u = user("username", p.get("username"));
			if (u == null || !u.getString("pwd").equalsIgnoreCase(p.get("password")))
				return r.fluentPut("msg", "failed");
			JSONObject info = (JSONObject) u.clone();
			info.remove("pwd");
			return r.fluentPut("msg", "success").fluentPut("data", info.toJSONString())
					.fluentPut("session_id", UUID.randomUUID().toString().replace("-", ""))
					.fluentPut("time_token", String.valueOf(System.currentTimeMillis()));
		case "/register":
			if (user("username", p.get("username")) != null)
				return r.fluentPut("code", 1).fluentPut("msg", "exists");
			int next = 10001;
			for (Object o : db.getJSONArray("users"))
				next = Math.max(next, ((JSONObject) o).getIntValue("sid") + 1);
			db.getJSONArray("users").add(new JSONObject().fluentPut("username", p.get("username"))
					.fluentPut("pwd", p.get("password")).fluentPut("sid", String.valueOf(next)).fluentPut("img", ""));
			return r.fluentPut("code", 0);
		case "/retrieve_pwd":
			u = user("username", p.get("username"));
			if (u == null)
				return r.fluentPut("code", 1);
			u.put("pwd", p.get("password"));
			return r.fluentPut("code", 0);
		case "/query_dev_info":
			return r.fluentPut("code", 0).fluentPut("data", devices(p.get("sid")));
		case "/modify_dev_name":
			d = findDevice(p.get("did"));
			if (d == null || !d.getString("owner").equals(p.get("sid")))
				return r.fluentPut("code", 1);
			d.put("devname", p.get("name"));
			return r.fluentPut("code", 0);
		case "/query_sub_user": {
			JSONArray a = new JSONArray();
			for (Object o : db.getJSONArray("devices")) {
				d = (JSONObject) o;
				if (d.getJSONObject("shares").containsKey(p.get("sid")))
					a.add(new JSONObject().fluentPut("did", d.get("sid")).fluentPut("state", d.getJSONObject("shares").getIntValue(p.get("sid"))));
			}
			return r.fluentPut("code", 0).fluentPut("data", a);
		}
		case "/android/getMessage":
			return r.fluentPut("data", user("sid", p.get("userId")) == null ? "nologin" : messages(p));
		case "/android/vaildOldPwd":
			u = user("sid", p.get("userId"));
			return r.fluentPut("result", u != null && u.getString("pwd").equalsIgnoreCase(md5(md5(p.get("password")))));
		case "/android/updatePwd":
			u = user("sid", p.get("userId"));
			if (u == null || !u.getString("pwd").equalsIgnoreCase(md5(md5(p.get("password")))))
				return r.fluentPut("result", "pwd_error");
			u.put("pwd", md5(md5(p.get("newPwd"))));
			return r.fluentPut("result", "success");
		case "/device/getDeviceInfo":
			d = findDevice(p.get("sid"));
			if (d == null)
				return r.fluentPut("code", 404);
			return r.fluentPut("code", 200).fluentPut("data", new JSONObject().fluentPut("sid", d.get("sid"))
					.fluentPut("ctrl_access", d.get("ctrl_access")).fluentPut("model", d.get("model"))
					.fluentPut("ver", d.get("ver")).fluentPut("mac", d.get("mac")));
		case "/rest/getVersion":
			d = findDevice(p.get("did"));
			if (d == null)
				return r.fluentPut("ver", "error");
			if (d.getIntValue("online") == 0)
				return r.fluentPut("ver", "notonline");
			JSONObject fw = newer(d);
			r.put("ver", d.getString("ver"));
			if (fw == null)
				return r.fluentPut("upver", "notupver");
			return r.fluentPut("upver", fw.getString("ver")).fluentPut("data", new JSONObject().fluentPut("file_desc", fw.getString("desc")));
		case "/rest/sendVerUp":
			d = findDevice(p.get("did"));
			fw = d == null || d.getIntValue("online") == 0 ? null : newer(d);
			if (fw == null)
				return r.fluentPut("code", -1);
			// the cloud records the firmware it sends; the camera stand-in runs the upgrade
			d.put("ver", fw.getString("ver"));
			return r.fluentPut("code", 200);
		case "/rest/getAppVersion": {
			JSONObject app = db.getJSONObject("app");
			String v = p.get("version");
			return r.fluentPut("version", app.getString("version"))
					.fluentPut("update", v == null || cmp(app.getString("version"), v) > 0).fluentPut("desc", app.getString("desc"));
		}
		case "/jpush/setAlias":
			db.getJSONObject("aliases").put(p.get("alias"), p.get("registrationId"));
			return r.fluentPut("result", "success");
		default:
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/images/users/") && user("img", name) != null && !name.isEmpty())
				return png(64, 64, name);
			if (path.startsWith("/images/alarm/"))
				for (Object o : db.getJSONArray("messages"))
					if (((JSONObject) o).getString("pic").equals(name))
						return png(160, 90, name);
			return null;
		}
	}

	private static JSONObject user(String key, String value) {
		for (Object o : db.getJSONArray("users"))
			if (((JSONObject) o).getString(key).equals(value))
				return (JSONObject) o;
		return null;
	}

	/** 1 for an owner, 0 for a user the device is shared to, -1 for anyone else. */
	private static int role(JSONObject d, String uid) {
		return d.getString("owner").equals(uid) ? 1 : d.getJSONObject("shares").containsKey(uid) ? 0 : -1;
	}

	private static JSONArray devices(String uid) {
		JSONArray a = new JSONArray();
		for (Object o : db.getJSONArray("devices")) {
			JSONObject d = (JSONObject) o;
			if (role(d, uid) < 0)
				continue;
			JSONObject x = new JSONObject(true);
			for (String k : new String[] { "sid", "devname", "online", "channels", "channelNo", "model" })
				x.put(k, d.get(k));
			a.add(x.fluentPut("isowner", role(d, uid)).fluentPut("userid", d.get("owner")));
		}
		return a;
	}

	/** The user's alarms, newest first, filtered by device and time range, one page of them. */
	private static JSONArray messages(Map<String, String> p) {
		String uid = p.get("userId"), sid = p.get("sid"), from = p.get("startTime"), to = p.get("endTime");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (Object o : db.getJSONArray("messages")) {
			JSONObject m = (JSONObject) o;
			JSONObject d = findDevice(m.getString("sid"));
			String t = m.getString("time");
			if (d == null || role(d, uid) < 0 || sid != null && !sid.equals(m.getString("sid"))
					|| from != null && t.compareTo(from) < 0 || to != null && t.compareTo(to) > 0)
				continue;
			hits.add(new JSONObject(true).fluentPut("uuid", m.get("sid")).fluentPut("devicename", d.get("devname"))
					.fluentPut("evt_time", t + ".0").fluentPut("evt_picture", PICS + m.get("pic")).fluentPut("thumb_url", PICS + m.get("pic")));
		}
		hits.sort((a, b) -> b.getString("evt_time").compareTo(a.getString("evt_time")));
		int size = num(p.get("pageSize"), 10), from0 = (num(p.get("pageNo"), 1) - 1) * size;
		JSONArray a = new JSONArray();
		for (int i = Math.max(from0, 0); i < hits.size() && i < from0 + size; i++)
			a.add(hits.get(i));
		return a;
	}

	/** The seed's firmware for the device's model when it is newer than the device's, else null. */
	private static JSONObject newer(JSONObject d) {
		JSONObject fw = db.getJSONObject("firmware").getJSONObject(d.getString("model"));
		return fw != null && cmp(fw.getString("ver"), d.getString("ver")) > 0 ? fw : null;
	}

	private static int cmp(String a, String b) {
		String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = num(i < x.length ? x[i] : null, 0) - num(i < y.length ? y[i] : null, 0);
			if (c != 0)
				return c;
		}
		return 0;
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes("UTF-8")))
			b.append(String.format("%02x", x));
		return b.toString();
	}

	/** A PNG of one colour taken from the name, so that BitmapFactory can decode it. */
	private static byte[] png(int w, int h, String name) throws IOException {
		int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream dz = new DeflaterOutputStream(z);
		dz.write(raw.toByteArray());
		dz.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream ds = new DataOutputStream(ihdr);
		ds.writeInt(w);
		ds.writeInt(h);
		ds.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream ds = new DataOutputStream(out);
		byte[] t = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		ds.writeInt(data.length);
		ds.write(t);
		ds.write(data);
		ds.writeInt((int) crc.getValue());
	}
}
