/*
 * Robolectric tests of Main's tabs, its cloud device list and the APP messaging helpers. setUp
 * skips the login screen by presetting the user id and session, builds Main and waits until the
 * server's four devices are listed, so each test starts from that list. The class's own waitFor
 * polls up to 200 times 50 ms apart, running main-looper tasks between tries.
 */
package com.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.basic.APP;
import com.bean.DeviceParcel;
import com.prilalix.laviewpano.R;
import com.rendara.prilalix.smartlink.CheckYellowLightActivity;
import com.rendara.prilalix.smartlink.ConstantValue;
import com.utils.Constants;
import com.views.opengl.Fun_RealPlayerOpenGL;
import com.views.opengl.yuv.Fun_RealPlayerMultiOpenGL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainDeviceListTest {
	private static final String HOST = "http://127.0.0.1:80";
	private Main main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		cloud.CloudServer.start();
		cloud.CloudServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConstantValue.broadcastAddress = "127.0.0.1";
		Constants.ETShostUrl = HOST;
		Constants.hostUrl = HOST;
		Constants.userid = "10001";
		Constants.session_Id = "s1"; // the stand-in's /query_dev_info does not check it
		main = Robolectric.buildActivity(Main.class).setup().get();
		list = (ListView) main.findViewById(R.id.cloud_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
	}

	private static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 200 && !cond.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The final check fails the test if the condition never held within about 10 s.
		assertTrue(cond.call());
	}

	/**
	 * Rows are found by name, not position, and an unknown name fails with that name as the
	 * message.
	 */
	private int row(String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("name"))) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	private Intent tap(Activity act, ListView lv, int position) {
		// The click passes no view; the started intent, or null if nothing started, comes from the
		// given activity's shadow.
		lv.performItemClick(null, position, position);
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void tabsSwitch() {
		main.findViewById(R.id.main_tab_alarms).performClick();
		// Tab indexes are 1 for alarms and 2 for me, and only the selected tab's panel is visible.
		assertEquals(1, main._curIndex);
		assertEquals(View.VISIBLE, main.findViewById(R.id.fun_event).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.fun_cloud).getVisibility());
		main.findViewById(R.id.main_tab_me).performClick();
		assertEquals(2, main._curIndex);
		assertEquals(View.VISIBLE, main.findViewById(R.id.fun_my).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.fun_event).getVisibility());
	}

	@Test
	public void listShowsDevicesWithStateAndCachesThem() {
		assertEquals("Online", ((Map<?, ?>) list.getItemAtPosition(row("Living Room"))).get("state"));
		assertEquals("Offline", ((Map<?, ?>) list.getItemAtPosition(row("Garage"))).get("state"));
		row("Office NVR");
		row("Shared Door");
		// The device list is cached as a JSON array under the user id followed by "_devices".
		String cached = Fun_Cloud.instance.cache.getAsString("10001_devices");
		assertEquals(4, JSON.parseArray(cached).size());
		assertTrue(cached.contains("CAM0001"));
	}

	@Test
	public void tapsOpenThePlayerOrTheChannelList() {
		Intent i = tap(main, list, row("Living Room"));
		assertEquals(Fun_RealPlayerOpenGL.class.getName(), i.getComponent().getClassName());
		DeviceParcel d = i.getParcelableExtra("device");
		assertEquals("CAM0001", d.sid);
		assertEquals(1, d.isowner);

		i = tap(main, list, row("Office NVR"));
		assertEquals(Fun_RealPlayerMultiOpenGL.class.getName(), i.getComponent().getClassName());
		Fun_RealPlayerMultiOpenGL multi = Robolectric.buildActivity(Fun_RealPlayerMultiOpenGL.class, i).setup().get();
		ListView channels = (ListView) multi.findViewById(R.id.multi_list);
		// The recorder lists four channels, and tapping row 2 opens the single player with
		// channelNo 2, so the row position is the channel number.
		assertEquals(4, channels.getCount());
		i = tap(multi, channels, 2);
		assertEquals(Fun_RealPlayerOpenGL.class.getName(), i.getComponent().getClassName());
		d = i.getParcelableExtra("device");
		assertEquals("NVR0001", d.sid);
		assertEquals(2, d.channelNo);
		multi.exitDeleteDevice();
		assertTrue(multi.isFinishing());
	}

	@Test
	public void addButtonCountsDevicesAndStartsSetup() {
		main.findViewById(R.id.cloud_add).performClick();
		// Before setup starts, the add button stores the current device count, which a later add
		// is compared with.
		assertEquals(4, ConstantValue.DEVICE_NUM);
		assertEquals(CheckYellowLightActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deviceRepliesAreStoredInDeviceList() throws Exception {
		SharedPreferences p = main.getSharedPreferences("Device_List", Activity.MODE_PRIVATE);
		// Replies are stored under the sid followed by the reply id, so 153 (the language), 202
		// and 203 give keys such as "CAM0001153"; CAM0002 gets no language entry.
		waitFor(() -> p.contains("CAM0001153") && p.contains("CAM0001202") && p.contains("CAM0001203"));
		assertEquals("English", p.getString("CAM0001153", ""));
		assertEquals(1, p.getInt("CAM0001202", 0));
		assertFalse(p.contains("CAM0002153"));
	}

	@Test
	public void sendMsgReachesTheRegisteredView() throws Exception {
		final Message[] got = new Message[1];
		// Creating the view registers it under R.id.multi_list, which SendMsg then targets;
		// Message.obtain copies the message because the original may be recycled after dispatch.
		new XViewBasic(main, R.id.multi_list, "t") {
			@Override
			public void OnMessage(Message msg) {
				got[0] = Message.obtain(msg);
			}
		};
		APP.SendMsg(R.id.multi_list, 1002, 3);
		waitFor(() -> got[0] != null);
		assertEquals(1002, got[0].what);
		assertEquals(3, got[0].arg1);
	}

	@Test
	public void waitDlgRunsInBackgroundThenPostsOnMain() throws Exception {
		final Object[] seen = new Object[3];
		// The task runs off the main thread and returns what+arg1 = 300+3 = 303, and that value is
		// passed to OnPostExecute on the main thread.
		APP.ShowWaitDlg(new OnTaskListener() {
			public Object OnDoInBackground(int what, int arg1, int arg2, Object obj) {
				seen[0] = Looper.myLooper() != Looper.getMainLooper();
				return what + arg1;
			}

			public int OnPostExecute(int what, int arg1, int arg2, Object obj, Object ret) {
				seen[1] = Looper.myLooper() == Looper.getMainLooper();
				seen[2] = ret;
				return 0;
			}
		}, R.string.querying, 300, 3, true);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> seen[2] != null);
		assertEquals(Boolean.TRUE, seen[0]);
		assertEquals(Boolean.TRUE, seen[1]);
		assertEquals(303, seen[2]);
		// The wait dialog closes once the post step has run.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
