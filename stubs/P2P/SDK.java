/*
 * Stand-in for the vendor's P2P camera SDK (its native library and the Java binding P2P.SDK), which
 * cannot be had. It simulates the user's cameras in memory, keyed by sid: config tables, product
 * definitions, TF card, network interfaces and Wi-Fi scan, video caps and a firmware upgrader. It
 * streams a moving test picture (colour bars with a moving block) and, live, a tone as the camera's
 * sound (8 kHz mono 16-bit PCM, into AudioQueue._talkAudio while it plays and the player's sound is
 * on) to the player, answers record lists, and listens on UDP 127.0.0.1:8086 for the Wi-Fi setup
 * frame. A sid is known and online as the cloud stand-in (cloud.CloudServer) reports it.
 */
package P2P;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.utils.ExceptionsOperator;
import com.utils.LogUtil;
import com.views.BaseApplication;
import com.views.analog.camera.audio.AudioQueue;
import com.views.analog.camera.encode.DecoderQueueOpengl;
import com.views.opengl.Fun_RealPlayerOpenGL;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class SDK {
	private static final String TAG = "SDK";

	public static long _sessionIdContext = 0, _sessionIdContextTalk = 0, _connectId = 0;
	// connect id (as text) -> context id of every open connection
	public static Map<String, Object> _ChannelPlayContext = new ConcurrentHashMap<String, Object>();
	public static boolean isInitDecoder = false, _isLogout = false, _isP2pSuccess = false;
	public static int endFlag = 0, _flag = 0, _width = 0, _height = 0;

	private static final String CARD = "/dev/mmcblk0p1", MOUNT = "/mnt/sd";
	private static final String DEFAULTS = "{'Language':'English',"
			+ "'NTP':{'Address':'clock.isc.org','Enable':false,'Port':123,'TimeZone':0,'UpdatePeriod':10},"
			+ "'NetLight':{'Enable':true},'MotionDetect':[{'Enable':true,'Level':3}],'BlindDetect':[{'Enable':false,'Level':3}],"
			+ "'MNAlarmCloudRecord':[{'Enable':false,'RecordTime':30}],'VideoInOptions':[{'Mirror':false,'Flip':false,'Rotate90':0}],"
			+ "'WirelessStatus':{'AccessInternet':{'EventHandler':{'VoiceEnable':true}},'CannotAccess':{'EventHandler':{'VoiceEnable':true}}},"
			+ "'AudioOutputVolume':[80]}";
	// 75% colour bars: white, yellow, cyan, green, magenta, red, blue, black
	private static final int[][] BARS = { { 191, 191, 191 }, { 191, 191, 0 }, { 0, 191, 191 }, { 0, 191, 0 },
			{ 191, 0, 191 }, { 191, 0, 0 }, { 0, 0, 191 }, { 0, 0, 0 } };
	private static final ThreadFactory DAEMON = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "camera-sdk");
			t.setDaemon(true);
			return t;
		}
	};

	private static final ConcurrentHashMap<String, Cam> cams = new ConcurrentHashMap<String, Cam>();
	private static final Map<Long, Session> sessions = new ConcurrentHashMap<Long, Session>();
	private static final Set<String> added = new HashSet<String>();
	private static final ScheduledExecutorService streams = Executors.newScheduledThreadPool(2, DAEMON);
	// one thread, so replies leave in the order of the requests
	private static volatile ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(DAEMON);
	private static long ids = 0;
	private static int newCams = 100;
	private static DatagramSocket setup;
	private static String lastFrame;
	private static long lastFrameAt;

	/** One simulated camera. */
	private static class Cam {
		final JSONObject cfg = JSON.parseObject(DEFAULTS), def = new JSONObject(), caps = new JSONObject();
		final JSONArray nets = new JSONArray();
		final String ssid;
		final boolean wifi;
		final long cardTotal, cardUsed;
		final Random rnd;
		long pointers = 0x7f3a0000L;
		final Map<Long, String> handles = new HashMap<Long, String>(); // the card's open pointers and their kinds
		int up = 0; // upgrader: 0 idle, 1 downloading, 2 flashing, 3 flashed

		Cam(String sid, JSONObject d, String ssid) {
			String model = d == null || d.getString("model") == null ? "" : d.getString("model");
			boolean nvr = model.startsWith("NVR"), ipc = model.startsWith("IPC");
			int h = sid.hashCode();
			this.ssid = ssid == null ? "HomeWiFi-" + (h & 0xfff) : ssid;
			wifi = ssid != null || !(nvr || ipc);
			rnd = new Random(h);
			cardTotal = nvr ? 0 : (ipc ? 16L : 32L) << 30;
			cardUsed = cardTotal / 100 * (10 + (h & 63));
			def.fluentPut("IsLocalStore", true).fluentPut("AudioInput", 1).fluentPut("AudioOutput", nvr ? 0 : 1)
					.fluentPut("MaxExtraStream", ipc ? 1 : 2); // 1: no center stream
			caps.fluentPut("Mirror", !nvr).fluentPut("Flip", false);
			String mac = d != null && d.getString("mac") != null ? d.getString("mac")
					: String.format("00:1A:2B:%02X:%02X:%02X", h >> 16 & 255, h >> 8 & 255, h & 255);
			String ip = InetAddress.getLoopbackAddress().getHostAddress();
			JSONObject net = new JSONObject().fluentPut("DefaultInterface", wifi ? "eth2" : "eth0").fluentPut("Hostname", sid);
			String[] names = { "eth0", "eth2" };
			for (int i = 0; i < 2; i++) {
				boolean valid = (i == 1) == wifi;
				net.put(names[i], new JSONObject().fluentPut("IPAddress", valid ? ip : "").fluentPut("PhysicalAddress", mac)
						.fluentPut("DhcpEnable", true));
				nets.add(new JSONObject().fluentPut("Name", names[i]).fluentPut("Valid", valid)
						.fluentPut("Type", i == 0 ? "Wired" : "Wireless"));
			}
			cfg.put("Network", net);
			cfg.put("WLan", new JSONObject().fluentPut("eth2",
					new JSONObject().fluentPut("Enable", wifi).fluentPut("SSID", this.ssid).fluentPut("LinkEnable", wifi)));
		}

		long open(String kind) {
			handles.put(++pointers, kind);
			return pointers;
		}
	}

	/** One frame of the test picture, as YUV420 planes. */
	private static class Frame {
		final int w, h;
		final byte[] y, u, v;

		Frame(int w, int h) {
			this.w = w;
			this.h = h;
			y = new byte[w * h];
			u = new byte[w * h / 4];
			v = new byte[w * h / 4];
		}

		byte[] i420() {
			byte[] b = new byte[y.length + u.length + v.length];
			System.arraycopy(y, 0, b, 0, y.length);
			System.arraycopy(u, 0, b, y.length, u.length);
			System.arraycopy(v, 0, b, y.length + u.length, v.length);
			return b;
		}
	}

	/** A stream of frames on a session: live, or playback of one recording from clock to end. */
	private static class Stream {
		int ch, w, h, n;
		boolean back, last;
		long clock, end, period, samples;
		ScheduledFuture<?> future;
	}

	/** One connection (context id). */
	private static class Session {
		final String sid;
		volatile int model = 1;
		volatile Stream st;
		volatile Frame last;
		boolean back, shown;
		final AtomicLong bytes = new AtomicLong();
		OutputStream rec;
		File recH264, recAac;

		Session(String sid) {
			this.sid = sid;
		}
	}

	// ---------------------------------------------------------------- camera state

	/** 0 when the sid is a known online device, else the connect error code. */
	private static int known(String sid) {
		JSONObject d = cloud.CloudServer.findDevice(sid);
		if (d == null) {
			synchronized (added) {
				return added.contains(sid) ? 0 : -1997;
			}
		}
		return d.getIntValue("online") == 1 ? 0 : -1998;
	}

	/** The camera of a known online sid, or null. */
	private static Cam cam(String sid) {
		if (sid == null || known(sid) != 0)
			return null;
		Cam c = cams.get(sid);
		if (c == null) {
			c = new Cam(sid, cloud.CloudServer.findDevice(sid), null);
			Cam old = cams.putIfAbsent(sid, c);
			if (old != null)
				c = old;
		}
		return c;
	}

	private static void main(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static JSONObject one(String k, Object v) {
		return new JSONObject().fluentPut(k, v);
	}

	/** Sends a device reply or push to the screen on top (ids 200/201 go to the open player). */
	private static void deliver(final int id, final String sid, final String params, final Object result) {
		main(new Runnable() {
			@Override
			public void run() {
				Fun_RealPlayerOpenGL p = Fun_RealPlayerOpenGL.instance;
				if (p != null && (id == 200 || id == 201)) {
					if (id == 200)
						p.setDevStream(params);
					else
						p.setIsLocalStore(params);
					return;
				}
				BaseApplication app = BaseApplication.getInstance();
				List<Activity> st = app == null ? null : app.getActivityStack();
				if (st == null || st.isEmpty())
					return;
				Intent i = new Intent(st.get(st.size() - 1).getClass().getName());
				Bundle b = new Bundle();
				b.putInt("id", id);
				b.putString("sid", sid);
				b.putString("params", params);
				if (result instanceof Long)
					b.putLong("result", (Long) result);
				else
					b.putBoolean("result", (Boolean) result);
				i.putExtra("data", b);
				try {
					app.sendBroadcast(i);
				} catch (RuntimeException e) { // a reply that outlived its app (a test's end)
					LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
				}
			}
		});
	}

	public static int ExtCommandReq(int type, final String sid, byte[] json, int len) {
		final JSONObject req;
		try {
			req = JSON.parseObject(new String(json, 0, Math.min(len, json.length)));
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
			return -1;
		}
		worker.schedule(new Runnable() {
			@Override
			public void run() {
				answer(sid, req);
			}
		}, 20, TimeUnit.MILLISECONDS);
		return 0;
	}

	/** Carries out one request on the camera; an offline or unknown camera never answers. */
	private static void answer(String sid, JSONObject req) {
		Cam c = cam(sid);
		if (c == null)
			return;
		int id = req.getIntValue("id");
		String m = String.valueOf(req.getString("method"));
		JSONObject p = req.get("params") instanceof JSONObject ? req.getJSONObject("params") : new JSONObject();
		String name = p.getString("name");
		Object out = null, res = true;
		synchronized (c) {
			switch (m) {
			case "configManager.getConfig":
				out = c.cfg.containsKey(name) ? one("table", c.cfg.get(name)) : null;
				res = out != null;
				break;
			case "configManager.setConfig":
				c.cfg.put(name, p.get("table"));
				break;
			case "magicBox.getProductDefinition":
				out = c.def.containsKey(name) ? one("definition", c.def.get(name)) : null;
				res = out != null;
				break;
			case "devVideoInput.getCaps":
				out = one("caps", c.caps);
				break;
			case "storage.getDeviceNames":
				out = c.cardTotal > 0 ? JSONArray.parseArray("[\"" + CARD + "\"]") : null;
				res = out != null;
				break;
			case "storage.getDevice":
				res = c.cardTotal > 0 && CARD.equals(name) ? c.open("device") : 0L;
				break;
			case "storage.getDirectory":
				res = c.cardTotal > 0 && MOUNT.equals(p.getString("path")) ? c.open("directory") : 0L;
				break;
			case "devStorage.getDeviceInfo":
				out = one("device", new JSONObject().fluentPut("Name", CARD).fluentPut("State", "Success")
						.fluentPut("Partitions", new JSONArray().fluentAdd(new JSONObject().fluentPut("MountOn", MOUNT)
								.fluentPut("TotalBytes", c.cardTotal).fluentPut("UsedBytes", c.cardUsed))));
				break;
			case "workDirectory.getTotalSpace": // a released pointer fails, with no params
				res = "directory".equals(c.handles.get(p.getLong("pointer")));
				out = (Boolean) res ? one("totalSpace", c.cardTotal) : null;
				break;
			case "workDirectory.getFreeSpace":
				res = "directory".equals(c.handles.get(p.getLong("pointer")));
				out = (Boolean) res ? one("freeSpace", c.cardTotal - c.cardUsed) : null;
				break;
			case "workDirectory.releaseDirectory":
				res = c.handles.remove(p.getLong("pointer"), "directory");
				break;
			case "devStorage.releaseDevice":
				res = c.handles.remove(p.getLong("pointer"), "device");
				break;
			case "netApp.getNetInterfaces":
				out = one("netInterface", c.nets);
				break;
			case "netApp.scanWLanDevices":
				// the camera sees its own network, at a strength that varies from scan to scan
				String want = p.getString("SSID");
				JSONArray found = new JSONArray();
				if (want == null || want.isEmpty() || want.equals(c.ssid))
					found.add(new JSONObject().fluentPut("SSID", c.ssid).fluentPut("LinkQuality", 45 + c.rnd.nextInt(50))
							.fluentPut("Encryption", "WPA2-PSK"));
				out = c.wifi ? one("wlanDevice", found) : null;
				res = c.wifi;
				break;
			case "upgrader.getState":
				String[] states = { "Invalid", "Downloading", "Upgrading", "Succeeded" };
				out = new JSONObject().fluentPut("State", states[c.up]).fluentPut("Progress", new int[] { 0, 10, 60, 100 }[c.up]);
				if (c.up >= 2)
					c.up = c.up == 2 ? 3 : 0;
				break;
			default:
				res = false;
			}
		}
		deliver(id, sid, out == null ? null : JSON.toJSONString(out), res);
	}

	/** Called by the cloud when it pushes a firmware update: download progress pushes (id 32), then flashing. */
	public static void startUpgrade(final String sid) {
		final Cam c = cam(sid);
		if (c == null)
			return;
		synchronized (c) {
			c.up = 1;
		}
		for (int k = 1; k <= 10; k++) {
			final int pct = k * 10;
			worker.schedule(new Runnable() {
				@Override
				public void run() {
					deliver(32, sid, pct + "%", true);
					if (pct == 100)
						synchronized (c) {
							c.up = 2;
						}
				}
			}, 1000 + k * 400L, TimeUnit.MILLISECONDS);
		}
	}

	// ---------------------------------------------------------------- record lists and cloud commands

	/** The recordings of one camera channel on a day (yyyy-MM-dd): {start, end, type} in ms, in time order. */
	private static List<long[]> segments(String sid, int ch, String day) {
		List<long[]> l = new ArrayList<long[]>();
		long d0;
		try {
			d0 = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day).getTime();
		} catch (Exception e) {
			return l;
		}
		long now = System.currentTimeMillis() / 1000 * 1000, d1 = d0 + 86399000L, lim = Math.min(d1, now - 600000L);
		Random r = new Random((sid + "|" + ch + "|" + day).hashCode());
		long t = d0 + (20 + r.nextInt(100)) * 60000L;
		while (t < lim) {
			long e = Math.min(lim, t + (2 + r.nextInt(14)) * 60000L + r.nextInt(60) * 1000L);
			if (e - t >= 60000L)
				l.add(new long[] { t, e, r.nextInt(3) == 0 ? 1 : 0 });
			t = e + (40 + r.nextInt(200)) * 60000L;
		}
		// today: the camera has also been recording for the last ten minutes
		long s = Math.max(lim, d0);
		if (now <= d1 && now - 30000L - s >= 60000L)
			l.add(new long[] { s, now - 30000L, 0 });
		return l;
	}

	private static void recordList(String sid, JSONObject j) {
		Handler h = BaseApplication.getInstance() == null ? null : BaseApplication.getInstance().getVideoHandler();
		if (h == null)
			return;
		String day = String.valueOf(j.getString("start_time"));
		List<long[]> segs = cam(sid) == null || day.length() < 10 ? new ArrayList<long[]>()
				: segments(sid, j.getIntValue("channel"), day.substring(0, 10));
		Message m = h.obtainMessage(segs.isEmpty() ? 2 : 1);
		if (!segs.isEmpty()) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			JSONArray a = new JSONArray();
			for (long[] g : segs)
				a.add(new JSONObject().fluentPut("start_time", f.format(g[0])).fluentPut("stop_time", f.format(g[1]))
						.fluentPut("type", (int) g[2]));
			Bundle b = new Bundle();
			b.putInt("_result", 0);
			b.putString("file_list", a.toJSONString());
			m.setData(b);
		}
		h.sendMessage(m);
	}

	/** "sid|{json}": action 106 asks for a day's record list, 112 sets alarm push on or off. */
	public static int SendJsonPck(int type, String pck) {
		int bar = pck == null ? -1 : pck.indexOf('|');
		if (bar < 0)
			return -1;
		final String sid = pck.substring(0, bar);
		final JSONObject j;
		try {
			j = JSON.parseObject(pck.substring(bar + 1));
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
			return -1;
		}
		int action = j.getIntValue("action");
		if (action == 106) {
			worker.schedule(new Runnable() {
				@Override
				public void run() {
					recordList(sid, j);
				}
			}, 50, TimeUnit.MILLISECONDS);
		} else if (action == 112) {
			cloud.CloudServer.setAlarmPush(sid, j.getIntValue("on_off"));
		}
		return 0;
	}

	/** Request that the camera refresh its cover picture. */
	public static String getJson(String sid, int channelNo) {
		return sid + "|" + new JSONObject().fluentPut("type", 1).fluentPut("action", 108).fluentPut("sid", sid)
				.fluentPut("channel", channelNo).toJSONString();
	}

	/** Report of a failed connection to the camera. */
	public static String getJsonString(String sid) {
		return sid + "|" + new JSONObject().fluentPut("type", 1).fluentPut("action", 109).fluentPut("sid", sid).toJSONString();
	}

	// ---------------------------------------------------------------- connections and streams

	public static void DataSourceDeviceType(int type) {
		// every simulated camera speaks the same protocol
	}

	public static int connectChannelP2P_device(String sid, int windowIndex, Handler h) {
		int err = known(sid);
		if (err != 0)
			return err;
		long ctx, conn;
		synchronized (SDK.class) {
			conn = ++ids;
			ctx = 0x10000 + conn;
		}
		sessions.put(ctx, new Session(sid));
		_ChannelPlayContext.put(String.valueOf(conn), ctx);
		_connectId = conn;
		Fun_RealPlayerOpenGL p = Fun_RealPlayerOpenGL.instance;
		final Message m = h.obtainMessage();
		Bundle b = new Bundle();
		b.putLong("Context", ctx);
		b.putInt("Status", 0);
		b.putLong("connectID", conn);
		b.putBoolean("isTalking", p != null && p._isTalking);
		m.setData(b);
		worker.schedule(new Runnable() {
			@Override
			public void run() {
				m.sendToTarget();
			}
		}, 50, TimeUnit.MILLISECONDS);
		return 0;
	}

	public static void SetDecoderModel(int model, long ctx) {
		Session s = sessions.get(ctx);
		if (s != null)
			s.model = model;
	}

	private static int start(final Session s, final Stream st, int fps) {
		stop(s);
		s.st = st;
		long period = st.period = 1000 / Math.max(1, Math.min(fps, 10));
		st.future = streams.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				tick(s, st);
			}
		}, period, period, TimeUnit.MILLISECONDS);
		synchronized (SDK.class) {
			return (int) ++ids;
		}
	}

	private static void stop(Session s) {
		Stream st = s.st;
		s.st = null;
		if (st != null && st.future != null)
			st.future.cancel(false);
	}

	/** Channel size by stream: 0 high, 2 center, 1 low (the requested size). */
	public static int P2PCreateChannel(long ctx, int channelNo, int stream, int fps, int timeout, int w, int h) {
		Session s = sessions.get(ctx);
		if (s == null || cam(s.sid) == null)
			return -1;
		Stream st = new Stream();
		st.ch = channelNo;
		st.w = stream == 0 ? 640 : stream == 2 ? 480 : w & ~1;
		st.h = stream == 0 ? 360 : stream == 2 ? 270 : h & ~1;
		return start(s, st, fps);
	}

	public static void P2PCloseChannel(long ctx, int channelNo, int stream) {
		Session s = sessions.get(ctx);
		if (s != null)
			stop(s);
	}

	public static int P2PClose(long ctx) {
		Session s = sessions.remove(ctx);
		if (s == null)
			return -1;
		stop(s);
		synchronized (s) {
			closeRec(s);
		}
		return 0;
	}

	public static long GetChannelIDByContext(long ctx) {
		for (Map.Entry<String, Object> e : _ChannelPlayContext.entrySet())
			if (String.valueOf(ctx).equals(String.valueOf(e.getValue())))
				return Long.parseLong(e.getKey());
		return -1;
	}

	public static void RemoveChannelPlayContext(long connectId) {
		_ChannelPlayContext.remove(String.valueOf(connectId));
	}

	/** op 1 plays the recording at startTime up to its end; op 2 stops. */
	public static int PlaybackCtrl(long ctx, int type, String file, String startTime, String endTime, int channelNo, int op) {
		Session s = sessions.get(ctx);
		if (s == null)
			return -1;
		if (op != 1) {
			stop(s);
			return 0;
		}
		if (cam(s.sid) == null || startTime == null || startTime.length() < 10)
			return -1998;
		long t0;
		try {
			t0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(startTime).getTime();
		} catch (Exception e) {
			return -2;
		}
		List<long[]> segs = segments(s.sid, channelNo, startTime.substring(0, 10));
		for (int i = 0; i < segs.size(); i++) {
			long[] g = segs.get(i);
			if (g[1] > t0) {
				Stream st = new Stream();
				st.ch = channelNo;
				st.w = 640;
				st.h = 360;
				st.back = true;
				st.clock = Math.max(t0, g[0]);
				st.end = g[1];
				st.last = i == segs.size() - 1;
				s.back = true;
				return start(s, st, 10);
			}
		}
		return -2;
	}

	/** Closes the playback connections. */
	public static void CloseP2PConnectBack() {
		for (Map.Entry<Long, Session> e : sessions.entrySet()) {
			if (e.getValue().back) {
				RemoveChannelPlayContext(GetChannelIDByContext(e.getKey()));
				P2PClose(e.getKey());
			}
		}
	}

	public static long P2PGetBitrate(long ctx) {
		Session s = sessions.get(ctx);
		return s == null ? -1 : s.bytes.getAndSet(0);
	}

	public static void TalkCtrl(long ctx, int op) {
		// the simulated camera has no speaker to drive; talk needs only its connection
	}

	/** One frame of a stream; at the end of a recording the player moves on to the next one. */
	private static void tick(Session s, Stream st) {
		try {
			if (s.st != st)
				return;
			final Fun_RealPlayerOpenGL p = Fun_RealPlayerOpenGL.instance;
			if (st.back && st.clock >= st.end) {
				stop(s);
				if (st.last)
					endFlag = 1;
				main(new Runnable() {
					@Override
					public void run() {
						Fun_RealPlayerOpenGL q = Fun_RealPlayerOpenGL.instance;
						if (q != null) {
							q.backClose();
							q.backCloseToRealPlayer();
						}
					}
				});
				return;
			}
			long t = st.back ? st.clock : System.currentTimeMillis();
			Frame f = picture(st.w, st.h, t, st.ch);
			s.last = f;
			final boolean key = st.n++ % 10 == 0;
			if (st.n == 1) {
				_width = f.w;
				_height = f.h;
				isInitDecoder = true;
				_isP2pSuccess = true;
				_flag = 1;
				ViESurfaceRenderer._flag = 1;
				ViESurfaceRenderer._nWidth = f.w;
			}
			synchronized (s) {
				if (s.rec != null && key)
					s.rec.write(f.i420());
			}
			s.bytes.addAndGet(f.y.length * 3 / 2);
			if (p == null)
				return;
			if (s.model == 1) {
				DecoderQueueOpengl q = p._decoderQueue;
				if (q != null)
					q.addData(ByteBuffer.wrap(f.y), ByteBuffer.wrap(f.u), ByteBuffer.wrap(f.v), new int[] { f.w, f.h, f.w, f.w / 2 },
							(int) (t & 0xffff));
			} else {
				final byte[] b = f.i420();
				main(new Runnable() {
					@Override
					public void run() {
						p.h264Decoder(b, b.length, key ? 1 : 0);
					}
				});
			}
			if (!st.back && !s.shown) {
				// the first live picture: the player now asks about recordings
				s.shown = true;
				main(new Runnable() {
					@Override
					public void run() {
						p.getVideoBlack();
					}
				});
			}
			AudioTrack track = AudioQueue._talkAudio;
			if (!st.back && p._bSound && track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				byte[] pcm = tone(st);
				track.write(pcm, 0, pcm.length);
			}
			// the frame's time: the recording's clock in playback, now when live
			final Calendar c = Calendar.getInstance();
			c.setTimeInMillis(t);
			if (st.back)
				st.clock += 100;
			main(new Runnable() {
				@Override
				public void run() {
					p.updateTimeView(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
							c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
				}
			});
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}

	/** The camera's sound for one frame's time: a 440 Hz tone, 8 kHz mono 16-bit little-endian PCM. */
	private static byte[] tone(Stream st) {
		byte[] b = new byte[(int) st.period * 16];
		for (int i = 0; i < b.length; i += 2, st.samples++) {
			short v = (short) (6000 * Math.sin(2 * Math.PI * 440 * st.samples / 8000));
			b[i] = (byte) v;
			b[i + 1] = (byte) (v >> 8);
		}
		return b;
	}

	/** Colour bars with a black-edged white block that moves with the time t (ms). */
	private static Frame picture(int w, int h, long t, int ch) {
		Frame f = new Frame(w, h);
		int bs = Math.max(8, h / 4), bx = (int) ((t / 8 + ch * 97) % Math.max(1, w - bs)),
				by = (int) ((t / 20 + ch * 41) % Math.max(1, h - bs));
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int[] c = BARS[i * 8 / w];
				int r = c[0], g = c[1], b = c[2];
				int dx = i - bx, dy = j - by;
				if (dx >= 0 && dx < bs && dy >= 0 && dy < bs) {
					boolean edge = dx < 3 || dy < 3 || dx >= bs - 3 || dy >= bs - 3;
					r = g = b = edge ? 0 : 255;
				}
				f.y[j * w + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if ((i & 1) == 0 && (j & 1) == 0) {
					int k = (j / 2) * (w / 2) + i / 2;
					f.u[k] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
					f.v[k] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
				}
			}
		}
		return f;
	}

	// ---------------------------------------------------------------- pictures and files

	private static int clip(int x) {
		return x < 0 ? 0 : x > 255 ? 255 : x;
	}

	/** YUV420 planes (strides ys, uvs) to RGB (BT.601): rgb24 as R,G,B bytes, rgb565 little-endian. */
	public static void YuvToRgb(long ctx, byte[] y, byte[] u, byte[] v, int w, int h, int ys, int uvs, byte[] rgb24,
			byte[] rgb565) {
		if (ys < w)
			ys = w;
		if (uvs < w / 2)
			uvs = w / 2;
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int k = (j / 2) * uvs + i / 2, o = j * w + i;
				int C = (y[j * ys + i] & 255) - 16, D = (u[k] & 255) - 128, E = (v[k] & 255) - 128;
				int r = clip((298 * C + 409 * E + 128) >> 8), g = clip((298 * C - 100 * D - 208 * E + 128) >> 8),
						b = clip((298 * C + 516 * D + 128) >> 8);
				if (rgb24 != null) {
					rgb24[3 * o] = (byte) r;
					rgb24[3 * o + 1] = (byte) g;
					rgb24[3 * o + 2] = (byte) b;
				}
				if (rgb565 != null) {
					int px = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
					rgb565[2 * o] = (byte) px;
					rgb565[2 * o + 1] = (byte) (px >> 8);
				}
			}
		}
	}

	/** Writes the session's current picture as a 24-bit BMP to the player's snapshot file. */
	public static void PlayStartSnap(long ctx) {
		final Session s = sessions.get(ctx);
		final Fun_RealPlayerOpenGL p = Fun_RealPlayerOpenGL.instance;
		if (s == null || p == null)
			return;
		final String path = p._fileName;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Frame f = s.last != null ? s.last : picture(640, 360, System.currentTimeMillis(), 0);
					byte[] rgb = new byte[f.w * f.h * 3];
					YuvToRgb(0, f.y, f.u, f.v, f.w, f.h, f.w, f.w / 2, rgb, null);
					int row = (f.w * 3 + 3) & ~3, size = 54 + row * f.h;
					ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
					b.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(54).putInt(40).putInt(f.w).putInt(f.h)
							.putShort((short) 1).putShort((short) 24).putInt(0).putInt(row * f.h).putInt(2835).putInt(2835)
							.putInt(0).putInt(0);
					for (int j = 0; j < f.h; j++) {
						b.position(54 + j * row);
						for (int i = 0, o = ((f.h - 1 - j) * f.w) * 3; i < f.w; i++, o += 3)
							b.put(rgb[o + 2]).put(rgb[o + 1]).put(rgb[o]);
					}
					File out = new File(path), tmp = new File(path + ".tmp");
					if (out.getParentFile() != null)
						out.getParentFile().mkdirs();
					Files.write(tmp.toPath(), b.array());
					tmp.renameTo(out);
				} catch (Exception e) {
					LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
				}
			}
		});
	}

	/** Starts recording the session's stream into these files. */
	public static void SetVideoPath(String h264Path, String aacPath, long ctx) {
		Session s = sessions.get(ctx);
		if (s == null)
			return;
		synchronized (s) {
			closeRec(s);
			try {
				s.recH264 = new File(h264Path);
				s.recAac = new File(aacPath);
				new FileOutputStream(s.recAac).close(); // the test picture has no sound
				s.rec = new FileOutputStream(s.recH264);
			} catch (Exception e) {
				LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
			}
		}
	}

	/** Ends the recording and writes it as the mp4 file. */
	public static void SetFinishVideo(String mp4Path, long ctx) {
		Session s = sessions.get(ctx);
		if (s == null)
			return;
		synchronized (s) {
			if (s.rec == null)
				return;
			closeRec(s);
			if (mux(s.recH264, mp4Path) == 0) {
				s.recH264.delete();
				s.recAac.delete();
			}
		}
	}

	public static int Ffmpegh264ToMp4(String in, String aac, String out, int flag) {
		return mux(new File(in), out);
	}

	private static void closeRec(Session s) {
		try {
			if (s.rec != null)
				s.rec.close();
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
		s.rec = null;
	}

	/** An ISO media file (ftyp box, then the stream in an mdat box). */
	private static int mux(File in, String out) {
		try {
			if (!in.isFile())
				return -1;
			byte[] data = Files.readAllBytes(in.toPath());
			DataOutputStream o = new DataOutputStream(new FileOutputStream(out));
			o.writeInt(24);
			o.writeBytes("ftypisom");
			o.writeInt(512);
			o.writeBytes("isomiso2");
			o.writeInt(8 + data.length);
			o.writeBytes("mdat");
			o.write(data);
			o.close();
			return 0;
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
			return -1;
		}
	}

	// ---------------------------------------------------------------- life cycle and texts

	public static void DeviceSDKSetConfig(String dir) {
		// the simulated cameras need no settings from config.ini
	}

	public static void Logout() {
		for (Long ctx : sessions.keySet())
			P2PClose(ctx);
		_ChannelPlayContext.clear();
		_isLogout = true;
	}

	public static void UnInit() {
		Logout();
	}

	public static void ExtUnInit() {
		// nothing beyond UnInit
	}

	/** The SDK's own short English text for a result code. */
	public static String GetErrorStr(int code) {
		switch (code) {
		case 0:
			return "Success";
		case -1:
			return "Invalid connection";
		case -2:
			return "No recording at this time";
		case -100:
			return "Invalid data from the server";
		case -101:
			return "Request to the server failed";
		case -102:
			return "No more messages";
		case -894:
			return "Connection timed out";
		case -1997:
			return "Device not found";
		case -1998:
			return "Device is offline";
		case -4996:
			return "Device is busy";
		case -4997:
			return "Too many viewers on this device";
		case -5000:
			return "Connection lost";
		default:
			return code > 0 ? "Server error (" + code + ")" : "Error " + code;
		}
	}

	// ---------------------------------------------------------------- Wi-Fi setup and reset

	/** Listens for the setup frame ("ZENO", length, 1, JSON, 0xff, "zeno") and adds a camera to that user. */
	public static synchronized void startSetupListener() {
		if (setup != null)
			return;
		try {
			setup = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8086));
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
			return;
		}
		final DatagramSocket so = setup;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[4096];
				while (!so.isClosed()) {
					try {
						DatagramPacket dp = new DatagramPacket(buf, buf.length);
						so.receive(dp);
						setupFrame(dp.getData(), dp.getLength());
					} catch (Exception e) {
						LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
					}
				}
			}
		}, "camera-setup");
		t.setDaemon(true);
		t.start();
	}

	private static synchronized void setupFrame(byte[] d, int n) throws Exception {
		if (n < 13 || !new String(d, 0, 4, "ISO-8859-1").equals("ZENO") || d[6] != 1 || d[n - 5] != (byte) 0xff
				|| !new String(d, n - 4, 4, "ISO-8859-1").equals("zeno"))
			return;
		String body = new String(d, 7, n - 12, "UTF-8");
		long now = System.currentTimeMillis();
		// the phone repeats the frame until it sees the camera; one camera joins per burst
		boolean repeat = body.equals(lastFrame) && now - lastFrameAt < 3000;
		lastFrame = body;
		lastFrameAt = now;
		if (repeat)
			return;
		JSONObject j = JSON.parseObject(body);
		String uid = j.getString("userID");
		if (uid == null || uid.isEmpty())
			return;
		String sid;
		do {
			sid = String.format(Locale.US, "CAM%04d", ++newCams);
		} while (cloud.CloudServer.findDevice(sid) != null);
		synchronized (added) {
			added.add(sid);
		}
		cloud.CloudServer.addDevice(uid, sid, "Camera " + sid.substring(3));
		cams.put(sid, new Cam(sid, cloud.CloudServer.findDevice(sid), j.getString("SSID")));
	}

	/** Back to the first state: no connections, streams, cameras or added devices. */
	public static synchronized void resetSimulator() {
		for (Long ctx : sessions.keySet())
			P2PClose(ctx);
		sessions.clear();
		cams.clear();
		synchronized (added) {
			added.clear();
		}
		_ChannelPlayContext.clear();
		worker.shutdownNow();
		worker = Executors.newSingleThreadScheduledExecutor(DAEMON);
		_sessionIdContext = _sessionIdContextTalk = _connectId = 0;
		isInitDecoder = _isLogout = _isP2pSuccess = false;
		endFlag = _flag = _width = _height = 0;
		lastFrame = null;
		newCams = 100;
	}
}
