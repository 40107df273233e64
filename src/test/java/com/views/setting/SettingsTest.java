/*
 * Robolectric tests that drive the device settings screens the way a user reaches them. Each test
 * starts and resets CloudServer, points the app's host URLs at the loopback address, opens Main,
 * and then walks from the device list through the player or channel list into SETMainActivity and
 * its sub-screens. The tests assert what the screens show and what the server stores. Every opened
 * screen is recorded in `screens` so it can be torn down, and static fields such as
 * ConstantValue.alarmEnable and SETMainActivity.device carry state between screens. Camera replies
 * arrive on real threads, so the helpers poll with real sleeps while advancing the paused main
 * looper's clock.
 */
package com.views.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import P2P.SDK;
import cloud.CloudServer;

import com.adapter.LanAdapter;
import com.bean.DeviceParcel;
import com.prilalix.laviewpano.R;
import com.rendara.prilalix.smartlink.ConstantValue;
import com.utils.Constants;
import com.views.Main;
import com.views.opengl.Fun_RealPlayerOpenGL;
import com.views.opengl.yuv.Fun_RealPlayerMultiOpenGL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Controllers of every screen opened by a test, in opening order, so tearDown can destroy the
	 * later ones before the screens that started them.
	 */
	private final ArrayList<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private Main main;

	@Before
	public void setUp() throws Exception {
		// Reset runs before each test because tests such as the rename and the switches change
		// device records that other tests read back.
		CloudServer.start();
		CloudServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The chained assignment gives both host URLs the same loopback address.
		Constants.hostUrl = Constants.ETShostUrl = "http://127.0.0.1:80";
		Constants.userid = "10001";
		// Main is opened through open, so it sits first in `screens` and is destroyed last.
		main = open(Main.class, null);
	}

	@After
	public void tearDown() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			screens.get(i).pause().stop().destroy();
		}
	}

	/**
	 * setup() takes the activity through create, start and resume before it is recorded for
	 * teardown.
	 */
	private <T extends Activity> T open(Class<T> c, Intent i) {
		ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
		screens.add(ac);
		return ac.get();
	}

	/**
	 * Does nothing if the activity was never opened here. Returning right after the remove keeps
	 * the for-each loop from going on over a list that has just changed.
	 */
	private void close(Activity a) {
		for (ActivityController<?> ac : screens) {
			if (ac.get() == a) {
				screens.remove(ac.pause().stop().destroy());
				return;
			}
		}
	}

	/** The screen that a started, opened. */
	private <T extends Activity> T next(Activity a, Class<T> c) {
		// Reads the intent the screen queued, asserts its target class, and opens the screen with
		// that same intent so its extras reach the new screen.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return open(c, i);
	}

	/** Waits for c while the main looper's clock runs along (step ms per round). */
	private static void waitFor(long step, Callable<Boolean> c) throws Exception {
		// Allows at most 1500 rounds of 20 ms real sleep, about 30 s of wall time. Each round
		// advances the looper clock by step ms, so step 5 covers at most 7.5 s of app time and
		// step 1000 covers 1500 s. The final assert fails the test if the condition never became
		// true.
		for (int i = 0; i < 1500 && !c.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
		}
		assertTrue(c.call());
	}

	/**
	 * The default step of 20 ms keeps app time roughly in line with the real sleep.
	 */
	private static void waitFor(Callable<Boolean> c) throws Exception {
		waitFor(20, c);
	}

	/** Clicks the row (or button) showing exactly this label. */
	private static void tap(Activity a, int label) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText also matches case-insensitive substrings, so the loop below keeps only
		// the view whose text is exactly the label.
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(label), View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (((TextView) v).getText().toString().equals(a.getString(label))) {
				// The label is often a plain TextView inside a clickable row, so the loop climbs
				// the parents until it reaches the view that takes the click.
				while (!v.isClickable()) {
					v = (View) v.getParent();
				}
				v.performClick();
				return;
			}
		}
		// The failure message is the label text that was not found.
		fail(a.getString(label));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Object tag(Activity a, int id) {
		return a.findViewById(id).getTag();
	}

	/** The switch image of a SettingItemSwitch. */
	private static int img(Activity a, int id) {
		// getCreatedFromResId gives the drawable resource the switch image was loaded from, which
		// tests compare with st_switch_on or st_switch_off.
		return shadowOf(((ImageView) a.findViewById(id).findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId();
	}

	/** Whether a live thread still runs code of c's inner classes. */
	private static boolean running(Class<?> c) {
		for (StackTraceElement[] st : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : st) {
				// Matches any class named as c followed by "$", so the inner, anonymous and lambda
				// classes of c all count.
				if (e.getClassName().startsWith(c.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether the main looper still holds a task of c's inner classes, such as a screen's timer. */
	private static boolean queued(Class<?> c) {
		MessageQueue q = Looper.getMainLooper().getQueue();
		// The queue's private linked list is walked by reflection while holding the queue's own
		// lock, so no message is added or removed during the walk. Only messages that carry a
		// Runnable callback are checked.
		synchronized (q) {
			for (Message m = ReflectionHelpers.getField(q, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
				if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(c.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean waiting() {
		// Relies on the latest dialog being the loading dialog that the screen shows while it
		// waits for the camera.
		return ShadowDialog.getLatestDialog().isShowing();
	}

	/** The user's way in: the device from the device list, handed on by the player's (or channel list's) settings button. */
	private SETMainActivity settings(String name, boolean player) throws Exception {
		final ListView list = (ListView) main.findViewById(R.id.cloud_list);
		// Waits until the cloud device list has loaded all four devices, then clicks the row whose
		// "name" entry matches.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 4);
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("name"))) {
				list.performItemClick(null, i, i);
			}
		}
		Intent i = shadowOf(main).getNextStartedActivity();
		// The player route opens the single-channel player and presses its settings button.
		if (player) {
			Fun_RealPlayerOpenGL p = open(Fun_RealPlayerOpenGL.class, i);
			p.findViewById(R.id.btn_setting_video).performClick();
			return next(p, SETMainActivity.class);
		}
		// A multi-channel device opens the multi-channel player, which has its own settings
		// button.
		if (Fun_RealPlayerMultiOpenGL.class.getName().equals(i.getComponent().getClassName())) {
			// the player hides its settings button for several channels: the channel list has one
			Fun_RealPlayerMultiOpenGL m = open(Fun_RealPlayerMultiOpenGL.class, i);
			m.findViewById(R.id.multi_setting).performClick();
			return next(m, SETMainActivity.class);
		}
		// Any other target is skipped, and settings is opened directly with the same device extra.
		DeviceParcel d = i.getParcelableExtra("device");
		return open(SETMainActivity.class, new Intent(main, SETMainActivity.class).putExtra("device", (Serializable) d));
	}

	/** Settings once the camera's and the cloud's replies are in. */
	private SETMainActivity loaded(String name) throws Exception {
		return loaded(name, false);
	}

	private SETMainActivity loaded(String name, boolean player) throws Exception {
		// -1 marks "no reply yet", so the wait below can only pass on this screen's own alarm
		// reply and not on a value left by an earlier screen.
		ConstantValue.alarmEnable = -1;
		final SETMainActivity s = settings(name, player);
		// The preferences file name is the device sid followed by " SETTING". ETH2 is only awaited
		// for single-channel devices.
		final SharedPreferences p = s.getSharedPreferences(SETMainActivity.device.sid + " SETTING", Context.MODE_PRIVATE);
		// replies come from real threads: the clock runs slowly, so the screen's 10 s timer does not race them
		waitFor(5, () -> !waiting() && ConstantValue.alarmEnable != -1 && text(s, R.id.dev_item_ver_version).length() > 0
				&& (SETMainActivity.device.channels > 1 || p.contains("ETH2")));
		return s;
	}

	@Test
	public void settingsShowTheCameraState() throws Exception {
		// Opens the screen through the player route and checks the state loaded from the camera:
		// the cloud alarm and breathing lamp are on, the second cloud switch is off and an update
		// is offered.
		SETMainActivity s = loaded("Living Room", true);
		assertEquals("Living Room", text(s, R.id.tv_right));
		assertEquals(View.GONE, s.findViewById(R.id.linear_saveInfo).getVisibility());
		assertEquals("on", tag(s, R.id.alarm_cloud));
		assertEquals("on", tag(s, R.id.breathing_lamp));
		assertEquals(View.VISIBLE, s.findViewById(R.id.breathing_lamp).getVisibility());
		assertEquals("off", tag(s, R.id.alarm_cloud2));
		assertEquals(R.drawable.st_switch_on, img(s, R.id.alarm));
		assertEquals(View.VISIBLE, s.findViewById(R.id.dev_item_update).getVisibility());
		close(s);
		// The NVR arrives through the list route and has no breathing lamp row; its alarm switch
		// loads as off.
		s = loaded("Office NVR");
		assertNull(s.findViewById(R.id.breathing_lamp));
		assertEquals(R.drawable.st_switch_off, img(s, R.id.alarm));
		assertEquals("3.0.1", text(s, R.id.dev_item_ver_version));
	}

	@Test
	public void aCameraThatNeverAnswersClosesTheScreen() throws Exception {
		DeviceParcel d = new DeviceParcel();
		d.sid = "CAM9999";
		d.channels = 1;
		d.model = "IPC100";
		// CAM9999 is not among the listed devices and is opened directly. With 1000 ms steps, the
		// screen's 10 s timeout passes within a few rounds.
		SETMainActivity s = open(SETMainActivity.class, new Intent(main, SETMainActivity.class).putExtra("device", (Serializable) d));
		waitFor(1000, () -> s.isFinishing());
		assertEquals(s.getString(R.string.st_internet_unnormal), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchesSendAndStayOnTheCamera() throws Exception {
		SETMainActivity s = loaded("Living Room");
		// Each tap toggles one switch. Turning push off shows on the server as ctrl_access 0.
		tap(s, R.string.stg_breathing_lamp);
		tap(s, R.string.stg_alarm_cloud_record);
		tap(s, R.string.stg_alarm_push);
		assertEquals("off", tag(s, R.id.breathing_lamp));
		assertEquals("on", tag(s, R.id.alarm_cloud2));
		assertEquals(R.drawable.st_switch_off, img(s, R.id.alarm));
		assertEquals(0, CloudServer.findDevice("CAM0001").getIntValue("ctrl_access"));
		// Turning the cloud alarm off hides its sub-switch.
		tap(s, R.string.stg_alarm_cloud);
		assertEquals(View.GONE, s.findViewById(R.id.alarm_cloud2).getVisibility());
		close(s);
		// Reopening reads every switch back from the camera, so the changed values prove they were
		// sent.
		s = loaded("Living Room");
		assertEquals("off", tag(s, R.id.breathing_lamp));
		assertEquals("on", tag(s, R.id.alarm_cloud2));
		assertEquals("off", tag(s, R.id.alarm_cloud));
		assertEquals(R.drawable.st_switch_off, img(s, R.id.alarm));
	}

	@Test
	public void renameSavesTheNameOnTheCloud() throws Exception {
		SETMainActivity s = loaded("Living Room");
		tap(s, R.string.stg_dev_name);
		final Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_dev_name)).setText("Hall");
		d.findViewById(R.id.btn_rename_ok).performClick();
		waitFor(() -> !d.isShowing());
		assertEquals("Hall", text(s, R.id.tv_right));
		assertEquals("Hall", CloudServer.findDevice("CAM0001").getString("devname"));
	}

	@Test
	public void cameraInfoAndTfCard() throws Exception {
		SETMainActivity s = loaded("Living Room");
		final SharedPreferences p = s.getSharedPreferences("CAM0001 SETTING", Context.MODE_PRIVATE);
		// Waits until SETMainActivity has stored storagePathName before the camera info screen is
		// opened.
		waitFor(() -> p.contains("storagePathName"));
		tap(s, R.string.stg_camera_info);
		final CameraInfoActivity c = next(s, CameraInfoActivity.class);
		// "/32.0 GB" is convertFileSize's text for a 32 GiB card, as checked in rules().
		waitFor(() -> !waiting() && text(c, R.id.tv_tfcard).endsWith("/32.0 GB") && text(c, R.id.tv_ca_mac).length() > 0);
		assertEquals("PANO180", text(c, R.id.tv_ca_model));
		assertEquals("2.0.5", text(c, R.id.tv_ca_version));
		assertEquals("00:1A:2B:00:00:01", text(c, R.id.tv_ca_mac));
		assertEquals("127.0.0.1", text(c, R.id.tv_ca_ip));
		assertTrue(text(c, R.id.tv_wifi).startsWith("HomeWiFi-"));
		c.findViewById(R.id.tv_refresh_wifi).performClick();
		// The refresh must fill the wifi state with digits only.
		waitFor(() -> text(c, R.id.tv_wifi_stat).matches("\\d+"));
		close(c);
		// the screens' request threads end once they have asked
		waitFor(() -> !running(SETMainActivity.class) && !running(CameraInfoActivity.class));
		tap(s, R.string.stg_tfcard);
		final TFCardActivity t = next(s, TFCardActivity.class);
		waitFor(() -> text(t, R.id.tv_tfcard).endsWith("/32.0 GB"));
	}

	private LanAdapter list(Activity a, int id) throws Exception {
		final ListView lv = (ListView) a.findViewById(id);
		// The adapter is set once the screen's data has arrived, so its presence marks the list as
		// loaded.
		waitFor(() -> lv.getAdapter() != null);
		return (LanAdapter) lv.getAdapter();
	}

	private static void choose(LanAdapter a, int position) {
		// Builds a fresh row view for the position, with no parent, and clicks its zone view the
		// way a user would pick that entry.
		a.getView(position, null, null).findViewById(R.id.zone).performClick();
	}

	@Test
	public void pictureMirrorAndNvrChannels() throws Exception {
		SETMainActivity s = loaded("Living Room");
		tap(s, R.string.stg_picture);
		PictureActivity p = next(s, PictureActivity.class);
		LanAdapter a = list(p, R.id.lv_picture);
		// The picture list has two entries, and index 0 is selected at first.
		assertEquals(2, a.getCount());
		assertEquals(0, a.getIndex());
		choose(a, 1);
		close(p);
		// After the screen is closed, none of PictureActivity's runnables may be left on the main
		// looper.
		assertFalse(queued(PictureActivity.class));
		tap(s, R.string.stg_picture);
		p = next(s, PictureActivity.class);
		assertEquals(1, list(p, R.id.lv_picture).getIndex());
		close(p);
		close(s);
		s = loaded("Office NVR");
		tap(s, R.string.stg_channel_setting);
		ChannelActivity ch = next(s, ChannelActivity.class);
		ListView lv = (ListView) ch.findViewById(R.id.lv_channels);
		assertEquals(4, lv.getCount());
		// Clicking channel row 2 must start PictureActivity with channel extra 2.
		lv.performItemClick(null, 2, 2);
		Intent i = shadowOf(ch).getNextStartedActivity();
		assertEquals(PictureActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("channel", 0));
	}

	@Test
	public void volumeAndVoicePrompts() throws Exception {
		SETMainActivity s = loaded("Living Room");
		tap(s, R.string.stg_volume);
		VolumeActivity v = next(s, VolumeActivity.class);
		waitFor(() -> !waiting());
		assertEquals("on", tag(v, R.id.iv_voice));
		SeekBar sb = (SeekBar) v.findViewById(R.id.sb_volume);
		// The camera reports volume 60 with voice prompts on.
		assertEquals(60, sb.getProgress());
		v.findViewById(R.id.iv_voice).performClick();
		assertEquals("off", tag(v, R.id.iv_voice));
		sb.setProgress(100);
		// The back button finishes the screen. The new slider value and prompt state must still
		// reach the camera, as the reopened screen shows.
		v.findViewById(R.id.iv_back).performClick();
		assertTrue(v.isFinishing());
		close(v);
		assertFalse(queued(VolumeActivity.class));
		tap(s, R.string.stg_volume);
		v = next(s, VolumeActivity.class);
		waitFor(() -> !waiting());
		assertEquals(100, ((SeekBar) v.findViewById(R.id.sb_volume)).getProgress());
		assertEquals("off", tag(v, R.id.iv_voice));
	}

	@Test
	public void languageAndTimeZone() throws Exception {
		// the device list stores the camera's language when its reply comes while it is on top
		final SharedPreferences dl = main.getSharedPreferences("Device_List", Context.MODE_PRIVATE);
		// The key is the camera's sid followed by 153. The wait ensures the language was stored
		// before settings opens.
		waitFor(() -> dl.contains("CAM0001153"));
		SETMainActivity s = loaded("Living Room");
		tap(s, R.string.stg_language_zone);
		LanguageZoneActivity l = next(s, LanguageZoneActivity.class);
		LanAdapter a = list(l, R.id.lv_language);
		// getItem(getIndex()) gives the label of the selected entry.
		assertEquals("English", a.getItem(a.getIndex()));
		// Entry 3 is French, and choosing it must update the device list's stored value.
		choose(a, 3);
		waitFor(() -> "French".equals(dl.getString("CAM0001153", "")));
		close(l);
		tap(s, R.string.stg_language_zone);
		l = next(s, LanguageZoneActivity.class);
		assertEquals("French", list(l, R.id.lv_language).getItem(list(l, R.id.lv_language).getIndex()));
		tap(l, R.string.stg_time_zone);
		ZoneActivity z = next(l, ZoneActivity.class);
		a = list(z, R.id.lv_zones);
		assertEquals(0, a.getIndex());
		// the labels follow the camera's zone numbers
		String[] want = { "+00:00", "+03:30", "+05:45", "+08:00", "+09:30", "+10:00", "-01:00", "-03:30", "-04:00", "-12:00" };
		// Each position in `at` pairs with the label in `want` at the same index. substring(3)
		// drops the first three characters of each label, leaving the offset.
		int[] at = { 0, 4, 9, 13, 15, 16, 20, 23, 24, 32 };
		for (int i = 0; i < at.length; i++) {
			assertEquals(want[i], ((String) a.getItem(at[i])).substring(3));
		}
		assertEquals(33, a.getCount());
		// Position 13 is +08:00, and reopening the zone list must show it selected.
		choose(a, 13);
		close(z);
		tap(l, R.string.stg_time_zone);
		assertEquals(13, list(next(l, ZoneActivity.class), R.id.lv_zones).getIndex());
	}

	@Test
	public void firmwareUpdateRunsToSuccess() throws Exception {
		final SETMainActivity s = loaded("Living Room");
		s.findViewById(R.id.dev_item_update).performClick();
		final UpdateActivity u = next(s, UpdateActivity.class);
		// The screen shows 2.1.0 as the version it offers.
		assertEquals("2.1.0", text(u, R.id.tv_upver));
		tap(u, R.string.stg_update_now);
		// Confirming the alert starts the update. The progress dialog must then reach 20, and 500
		// ms steps let the rest of the update finish on app time.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress() == 20);
		waitFor(500, () -> u.isFinishing());
		assertEquals(u.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
		// A successful update also finishes the settings screen.
		assertTrue(s.isFinishing());
		assertFalse(queued(UpdateActivity.class));
	}

	private static void reply(Activity top, int id, String params) {
		Bundle b = new Bundle();
		b.putInt("id", id);
		b.putString("params", params);
		// Stands in for a camera reply by sending a broadcast whose action is the top screen's
		// class name, with id and params in a "data" bundle. Idling the looper delivers it before
		// the method returns.
		top.sendBroadcast(new Intent(top.getClass().getName()).putExtra("data", b));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void updateFailStatesShowTheFailureText() throws Exception {
		SETMainActivity s = loaded("Living Room");
		s.findViewById(R.id.dev_item_update).performClick();
		UpdateActivity u = next(s, UpdateActivity.class);
		// The progress dialog is shown directly, so the replies below are handled as update
		// progress.
		u.showProgress();
		reply(u, 192, "{\"State\":\"Upgrading\",\"Progress\":40}");
		// A "failed" state keeps the screen open, while "FileUnmatch" closes it with the failure
		// toast.
		reply(u, 192, "{\"State\":\"failed\",\"Progress\":50}");
		assertFalse(u.isFinishing());
		reply(u, 192, "{\"State\":\"FileUnmatch\",\"Progress\":50}");
		assertTrue(u.isFinishing());
		assertEquals(u.getString(R.string.st_device_update_prompt_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void repliesGoToTheScreenOnTop() throws Exception {
		SETMainActivity s = loaded("Living Room");
		final SharedPreferences p = s.getSharedPreferences("CAM0001 SETTING", Context.MODE_PRIVATE);
		// Prefs are cleared so that a later localStore entry can only come from the request sent
		// below.
		p.edit().clear().commit();
		tap(s, R.string.stg_volume);
		VolumeActivity v = next(s, VolumeActivity.class);
		waitFor(() -> !waiting());
		String ask = "{\"id\":189,\"method\":\"magicBox.getProductDefinition\",\"params\":{\"name\":\"IsLocalStore\"}}";
		SDK.ExtCommandReq(1, "CAM0001", ask.getBytes(), ask.length());
		// The real sleep gives the reply thread time to answer. With VolumeActivity on top, the
		// reply must not be stored by settings.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(p.contains("localStore"));
		close(v);
		// Once volume is closed and settings is on top again, the same request must store
		// localStore.
		SDK.ExtCommandReq(1, "CAM0001", ask.getBytes(), ask.length());
		waitFor(() -> p.contains("localStore"));
	}

	@Test
	public void rules() {
		assertEquals("512 B", CameraInfoActivity.convertFileSize(512));
		// 1536 B is 1.5 KB. 199L << 19 is 199 × 512 KiB, which is 99.5 MB. Exact whole MB values
		// print without a decimal, but GB keeps one place.
		assertEquals("1.5 KB", CameraInfoActivity.convertFileSize(1536));
		assertEquals("150 MB", CameraInfoActivity.convertFileSize(150L << 20));
		assertEquals("99.5 MB", CameraInfoActivity.convertFileSize(199L << 19));
		assertEquals("32.0 GB", CameraInfoActivity.convertFileSize(32L << 30));
		VolumeActivity v = new VolumeActivity();
		String voice = "{\"table\":{\"AccessInternet\":{\"EventHandler\":{\"VoiceEnable\":%s}},"
				+ "\"CannotAccess\":{\"EventHandler\":{\"VoiceEnable\":%s}}}}";
		// The result is true only when VoiceEnable is true under both AccessInternet and
		// CannotAccess.
		assertTrue(v.parseVoiceJson(String.format(voice, true, true)));
		assertFalse(v.parseVoiceJson(String.format(voice, true, false)));
		assertFalse(v.parseVoiceJson(String.format(voice, false, true)));
	}
}
