package com.rendara.prilalix.smartlink;

import static com.views.AccountTest.str;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilalix.laviewpano.R;
import com.utils.Constants;
import com.views.AccountTest;
import com.views.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {

	@Before
	public void setUp() {
		cloud.CloudServer.start();
		cloud.CloudServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConstantValue.broadcastAddress = "127.0.0.1";
		Constants.hostUrl = "http://127.0.0.1";
		Constants.ETShostUrl = "http://127.0.0.1:80";
	}

	/**
	 * Blocks until from has started c (via AccountTest.started), then creates, starts and resumes
	 * c with that same intent.
	 */
	static <T extends Activity> T next(Activity from, Class<T> c) throws Exception {
		return Robolectric.buildActivity(c, AccountTest.started(from, c.getName())).setup().get();
	}

	/**
	 * Moves the main looper's clock forward by s seconds and runs every task due in that span,
	 * with no real waiting.
	 */
	static void idleSeconds(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	/**
	 * Down then up, as a real key press, so handlers that act on either event see a complete
	 * press.
	 */
	static void pressBack(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void addCameraThroughWifiSetup() throws Exception {
		Main main = AccountTest.loginToMain();
		final ListView list = (ListView) main.findViewById(R.id.cloud_list);
		// The account starts with four devices; the add test later expects five.
		AccountTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// frames only when the clock moves, two a second: the endless blink would keep idle() busy forever
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(500));
		main.findViewById(R.id.cloud_add).performClick();
		CheckYellowLightActivity check = next(main, CheckYellowLightActivity.class);
		check.findViewById(R.id.noSplash).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.sl_green_light_no_splash), ((TextView) help.findViewById(R.id.sl_dialog_text)).getText().toString());
		help.findViewById(R.id.sl_dialog_ok).performClick();
		assertFalse(help.isShowing());
		check.findViewById(R.id.splashedButton).performClick();
		RaiseVolumeActivity volume = next(check, RaiseVolumeActivity.class);
		volume.findViewById(R.id.btnNext).performClick();
		WifiLoginActivity wifi = next(volume, WifiLoginActivity.class);
		((EditText) wifi.findViewById(R.id.et_ssid)).setText("HomeNet");
		((EditText) wifi.findViewById(R.id.et_wifi_pwd)).setText("secret99");
		wifi.findViewById(R.id.btnWifiLoginNext).performClick();
		// The wifi screen stores the typed SSID and password and leaves the ip at 0.0.0.0.
		assertEquals("HomeNet|secret99|0.0.0.0", ConstantValue.ssid + "|" + ConstantValue.password + "|" + ConstantValue.ip);
		ReceiveWifiActivity receive = next(wifi, ReceiveWifiActivity.class);
		receive.findViewById(R.id.btn_next).performClick();
		ConnectingActivity connecting = next(receive, ConnectingActivity.class);
		// the clock runs at most 2.5 times faster than real time, so the camera hears the frames as one burst
		for (int i = 0; i < 220 && !(connecting.isFinishing() && list.getAdapter().getCount() == 5); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(200);
		}
		assertTrue(connecting.isFinishing());
		assertEquals(str(R.string.add_device_success), ShadowToast.getTextOfLatestToast());
		assertEquals(5, list.getAdapter().getCount());
		// After a successful add, Main is back on the first tab.
		assertEquals(0, main._curIndex);
	}

	@Test
	public void countdownEndsWithFailureWithoutCamera() {
		// the frames name no account, so no camera joins and the polls never see a new device
		Constants.userid = "";
		ConstantValue.ip = "0.0.0.0";
		ConstantValue.DEVICE_NUM = 0;
		ConnectingActivity c = Robolectric.buildActivity(ConnectingActivity.class).setup().get();
		// The countdown runs 120 s: at 119 s one second remains and the screen is still open, and
		// the 120th second closes it with the failure toast.
		idleSeconds(119);
		String left = ((TextView) c.findViewById(R.id.tvCounting)).getText().toString();
		assertTrue(left, left.startsWith("1 "));
		assertFalse(c.isFinishing());
		idleSeconds(1);
		assertTrue(c.isFinishing());
		assertEquals(str(R.string.add_failure), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backKeyExitDialogAndEmptySsid() throws Exception {
		RaiseVolumeActivity volume = Robolectric.buildActivity(RaiseVolumeActivity.class).setup().get();
		volume.findViewById(R.id.btnNext).performClick();
		WifiLoginActivity wifi = next(volume, WifiLoginActivity.class);
		// An empty SSID only raises a toast and starts nothing; an empty password is accepted on
		// the next click.
		wifi.findViewById(R.id.btnWifiLoginNext).performClick();
		assertEquals(str(R.string.sl_wifi_name_empty), ShadowToast.getTextOfLatestToast());
		((EditText) wifi.findViewById(R.id.et_ssid)).setText("HomeNet");
		wifi.findViewById(R.id.btnWifiLoginNext).performClick();
		ReceiveWifiActivity receive = next(wifi, ReceiveWifiActivity.class);
		// The first back press asks; continuing dismisses the dialog and keeps the screen, while
		// exit on the second press finishes both this screen and the wifi login screen.
		pressBack(receive);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btnContinueWait).performClick();
		assertFalse(d.isShowing());
		assertFalse(receive.isFinishing());
		pressBack(receive);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
		assertTrue(receive.isFinishing() && wifi.isFinishing());
	}

	@Test
	public void backKeyWhileConnectingAsksFirst() {
		Constants.userid = "";
		ConstantValue.ip = "0.0.0.0";
		ActivityController<ConnectingActivity> ctl = Robolectric.buildActivity(ConnectingActivity.class).setup();
		ConnectingActivity c = ctl.get();
		pressBack(c);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnContinueWait).performClick();
		assertFalse(c.isFinishing());
		pressBack(c);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
		assertTrue(c.isFinishing());
		// Destroying the screen must cancel its countdown, so after two idle seconds nothing is
		// left scheduled on the main looper.
		ctl.pause().stop().destroy();
		idleSeconds(2);
		// the countdown stops with the screen
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void setupFrameLayout() {
		byte[] b = ConnectingActivity.getIDBytes("10001", "HomeNet", "secret99", "0.0.0.0");
		// Layout: "ZENO" in bytes 0–3, a big-endian length in bytes 4–5, 1 in byte 6, len bytes of
		// JSON from byte 7, 0xff at len+7 and "zeno" at len+8; the total is 4+2+1+len+1+4 =
		// len+12.
		int len = (b[4] & 0xff) << 8 | (b[5] & 0xff);
		assertEquals(len + 12, b.length);
		assertEquals("ZENO", new String(b, 0, 4));
		assertEquals(1, b[6]);
		JSONObject j = JSON.parseObject(new String(b, 7, len));
		assertEquals("10001|HomeNet|secret99|0.0.0.0",
				j.getString("userID") + "|" + j.getString("SSID") + "|" + j.getString("password") + "|" + j.getString("IP"));
		assertEquals((byte) 0xff, b[len + 7]);
		assertEquals("zeno", new String(b, len + 8, 4));
		// Building the frame must never write the password to the log.
		for (ShadowLog.LogItem l : ShadowLog.getLogs())
			assertFalse(l.msg, l.msg.contains("secret99"));
	}

	@Test
	public void setupFrameLengthCountsUtf8Bytes() {
		// The length field counts UTF-8 bytes, not chars: é takes two bytes and 家 takes three, so
		// a char count would come out short.
		byte[] b = ConnectingActivity.getIDBytes("10001", "Caf\u00e9 \u5bb6", "s\u00e9cret", "0.0.0.0");
		assertEquals(b.length - 12, (b[4] & 0xff) << 8 | (b[5] & 0xff));
	}
}
