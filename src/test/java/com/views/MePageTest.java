/*
 * Robolectric tests for the "me" page inside Main, the Fun_Personal screen it opens, the
 * storage-path fallback, and LocalMediaActivity's recordings and snapshots lists. Every test first
 * runs setUp, which starts and resets the in-process cloud server, mounts external storage, points
 * both host constants at the local server and sets a logged-in user before Main is built. Main and
 * Fun_Personal share the Info_Login preferences: personal() writes a username there before opening
 * the screen, and the tester-button and rename checks depend on that value. The media tests write
 * a fixed set of recording and snapshot files under Constants.RecordPath and Constants.ImagePath,
 * then build LocalMediaActivity and drive its list, tabs and check/delete mode.
 */
package com.views;

import static com.views.AccountTest.menu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilalix.laviewpano.R;
import com.utils.BitmapUtils;
import com.utils.Constants;
import com.utils.DateUtil;
import com.views.local.LocalMediaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MePageTest {
	/**
	 * Rebuilt by setUp for every test, so no view state or queued intent carries over between
	 * tests.
	 */
	private Main main;

	@Before
	public void setUp() {
		// Reset runs after start and before Main is built, so the activity's first requests reach
		// a server in its reset state.
		cloud.CloudServer.start();
		cloud.CloudServer.reset();
		// Must come before Main is built: withoutExternalStorageFilesGoToTheAppFolder shows that
		// unmounted storage moves the file paths under the app's own folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The chained assignment gives hostUrl the local address first and then copies it to
		// ETShostUrl, so both request bases point at the same server.
		Constants.ETShostUrl = Constants.hostUrl = "http://127.0.0.1:80";
		// The user constants are read while Main is created; the me page shows "demo" and expects
		// the head image named "demo.png".
		Constants.userid = "10001";
		Constants.userName = "demo";
		Constants.userHeadImg = "demo.png";
		// setup() takes the activity through create, start and resume, so the me page views
		// already exist when a test looks them up.
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	/**
	 * Runs every task now due on the main looper without moving its clock; the tests call it after
	 * tab switches and broadcasts whose effects are posted rather than applied at once.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pops the next started intent from the activity's queue and returns its target class name, so
	 * calls must follow the order of the clicks; if nothing was started, getComponent() on null
	 * throws.
	 */
	private String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void mePageShowsUserHeadImageConfigAndOpensItsRows() throws Exception {
		assertEquals("demo", ((TextView) main.findViewById(R.id.me_name)).getText().toString());
		// The head image name lands in the same Info_Login store that personal() later writes the
		// username to.
		assertEquals("demo.png", main.getSharedPreferences("Info_Login", Context.MODE_PRIVATE).getString("head_img", ""));
		assertTrue(new File(BitmapUtils.path + "demo.png").exists());
		// The photo view holds a decoded bitmap, not just any drawable, once the head image file
		// exists under BitmapUtils.path.
		assertTrue(((ImageView) main.findViewById(R.id.me_photo)).getDrawable() instanceof BitmapDrawable);
		InputStream in = main.getAssets().open("config.ini");
		// in.available() is taken as the whole asset size, and one read() fills the buffer that is
		// compared byte for byte with the copy in Constants.jniPath.
		byte[] asset = new byte[in.available()];
		in.read(asset);
		assertArrayEquals(asset, Files.readAllBytes(new File(Constants.jniPath, "config.ini").toPath()));
		// The copied configuration carries the same loopback host that setUp gave to the host
		// constants.
		assertTrue(new String(asset).contains("127.0.0.1"));

		main.findViewById(R.id.me_myphoto).performClick();
		assertEquals(LocalMediaActivity.class.getName(), next(main));
		// Favourites only shows a toast and starts nothing, so the next next() call returns the
		// setting screen, not a leftover intent.
		main.findViewById(R.id.me_myfavorite).performClick();
		assertEquals("我的收藏", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.me_mysetting).performClick();
		assertEquals("com.views.NewDetailEdit", next(main));
		main.findViewById(R.id.me_myfeedback).performClick();
		assertEquals("com.views.NewDetailHelp", next(main));
		main.findViewById(R.id.me_aboutmanniu).performClick();
		assertEquals("com.views.NewDetailAbout", next(main));
		// Tapping the name opens Fun_Personal, the same screen that a tap on the photo opens in
		// personal().
		main.findViewById(R.id.me_name).performClick();
		assertEquals(Fun_Personal.class.getName(), next(main));
	}

	/**
	 * commit() writes synchronously, so the screen built from the started intent already reads the
	 * new username while it is created; each call builds a fresh Fun_Personal.
	 */
	private Fun_Personal personal(String user) {
		main.getSharedPreferences("Info_Login", Context.MODE_PRIVATE).edit().putString("username", user).commit();
		main.findViewById(R.id.me_photo).performClick();
		return Robolectric.buildActivity(Fun_Personal.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Reads the title of the newest dialog and then cancels it, so the next menu tap shows its own
	 * sheet and getLatestDialog cannot return a stale one.
	 */
	private static String sheetTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		String t = ((TextView) d.findViewById(R.id.title)).getText().toString();
		d.findViewById(R.id.logout_cancel).performClick();
		return t;
	}

	@Test
	public void personalMenusOpenTheirScreensAndSheets() throws Exception {
		Fun_Personal p = personal("demo");
		assertEquals("demo", ((TextView) p.findViewById(R.id.main_hotname)).getText().toString());
		menu(p, R.id.list01, 0);
		assertEquals("com.views.NewDetailSet", next(p));
		menu(p, R.id.list01, 1);
		assertEquals("com.views.NewDetailHelp", next(p));
		menu(p, R.id.list02, 0);
		assertEquals("com.views.NewDetailAbout", next(p));
		menu(p, R.id.list02, 1);
		// The update check stores today's date as yyyyMMdd in check_time, written to the same
		// Info_Login store.
		assertEquals(DateUtil.getCurrentStringDate("yyyyMMdd"),
				main.getSharedPreferences("Info_Login", Context.MODE_PRIVATE).getString("check_time", ""));
		// the manifest's version 1.0 is older than the cloud's 1.1; as 1.1 it is the latest
		assertEquals("1.0", p.getPackageManager().getPackageInfo(p.getPackageName(), 0).versionName);
		// The version reply arrives asynchronously, so the test polls until an alert dialog exists
		// before reading its title.
		AccountTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("New version 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Raising the installed versionName to match the server means the second check finds
		// nothing newer and toasts instead of showing the dialog.
		shadowOf(p.getPackageManager()).getInternalMutablePackageInfo(p.getPackageName()).versionName = "1.1";
		menu(p, R.id.list02, 1);
		AccountTest.waitFor(() -> AccountTest.toastIs(R.string.app_update_latest));
		menu(p, R.id.list03, 0);
		assertEquals("Log out of this account?", sheetTitle());
		menu(p, R.id.list03, 1);
		assertEquals("Exit the app?", sheetTitle());

		// The new name only shows after the "detail.broadcast.action" broadcast with data
		// "dataChanged" is delivered, which is why idle() runs before the assert.
		main.getSharedPreferences("Info_Login", Context.MODE_PRIVATE).edit().putString("username", "tester_b").commit();
		p.sendOrderedBroadcast(new Intent("detail.broadcast.action").putExtra("data", "dataChanged"), null);
		idle();
		assertEquals("tester_b", ((TextView) p.findViewById(R.id.main_hotname)).getText().toString());
		// tester_b also gets the playback button, matching its row in
		// testerButtonsShowOnlyForTesters.
		assertEquals(View.VISIBLE, p.findViewById(R.id.btn_playback).getVisibility());
	}

	@Test
	public void testerButtonsShowOnlyForTesters() {
		String[] users = { "demo", "tester_a", "tester_b" };
		// Row i holds {btn_test shown, btn_playback shown} for users[i]: "demo" sees neither,
		// "tester_a" sees both, and "tester_b" sees only playback.
		boolean[][] shown = { { false, false }, { true, true }, { false, true } };
		for (int i = 0; i < users.length; i++) {
			Fun_Personal p = personal(users[i]);
			// The user name is the assert message, so a failure says which user got the wrong
			// visibility.
			assertEquals(users[i], shown[i][0], p.findViewById(R.id.btn_test).getVisibility() == View.VISIBLE);
			assertEquals(users[i], shown[i][1], p.findViewById(R.id.btn_playback).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void withoutExternalStorageFilesGoToTheAppFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Login is built first because it sets Login.logPath; Main then sets Constants.ImagePath,
		// and both fall back to filesDir plus "/LaViewPano/".
		Robolectric.buildActivity(Login.class).setup();
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		String dir = m.getFilesDir().getAbsolutePath() + "/LaViewPano/";
		assertEquals(dir + "logs/", Login.logPath);
		assertEquals(dir + "images/", Constants.ImagePath);
		// config.ini is still copied into jniPath when storage is missing.
		assertTrue(new File(Constants.jniPath, "config.ini").exists());
	}

	// --- local media: Fun_My has set RecordPath and ImagePath under the external storage

	private static File file(String path, boolean image) throws Exception {
		// Creates any missing parent folders and then writes either a real 32×18 PNG or a single
		// byte, so image files decode as thumbnails and other files are only placeholders; the
		// ".bmp" name does not change the PNG content.
		File f = new File(path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		if (image)
			Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		else
			out.write(1);
		out.close();
		return f;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.local_list);
	}

	private static List<String> names(Activity a) {
		List<String> n = new ArrayList<String>();
		// The adapter's items are File objects, and only their names are compared.
		for (int i = 0; i < list(a).getCount(); i++)
			n.add(((File) list(a).getItemAtPosition(i)).getName());
		return n;
	}

	private static void tap(Activity a, int pos) {
		// Uses a null view and the position as the row id, which is enough for the list's
		// item-click listener to fire.
		list(a).performItemClick(null, pos, pos);
	}

	/**
	 * Fixture: two .mp4 recordings, where Living Room has a .bmp and Garage an .h264 beside it,
	 * plus snapshots in two month folders, a .txt file in one of them and a loose .bmp at the
	 * image root. The assertions below show that only the .mp4 files and the .bmp files inside
	 * month folders are listed.
	 */
	private LocalMediaActivity media() throws Exception {
		String r = Constants.RecordPath, im = Constants.ImagePath;
		file(r + "20240510101010Living Room.mp4", false);
		file(r + "20240510101010Living Room.bmp", true);
		file(r + "20240511090000Garage.mp4", false);
		file(r + "20240511090000Garage.h264", false);
		file(im + "202405/20240510120000LivingRoom.bmp", true);
		file(im + "202404/20240401080000Garage.bmp", true);
		file(im + "202404/notes.txt", false);
		file(im + "stray.bmp", true);
		return Robolectric.buildActivity(LocalMediaActivity.class).setup().get();
	}

	@Test
	public void recordingsListWithSnapshotsAndPlay() throws Exception {
		LocalMediaActivity m = media();
		// Newest first puts Garage at position 0, so position 1 is the Living Room recording; its
		// thumbnail is the snapshot .bmp that shares its name.
		View row = list(m).getAdapter().getView(1, null, list(m));
		assertEquals("20240510101010Living Room.mp4", ((TextView) row.findViewById(R.id.media_name)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.media_thumb)).getDrawable());
		tap(m, 1);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(Fun_RecordPlay.class.getName(), i.getComponent().getClassName());
		// The player receives the recording's full path in the "path" extra.
		assertEquals(Constants.RecordPath + "20240510101010Living Room.mp4", i.getStringExtra("path"));
		Fun_RecordPlay play = Robolectric.buildActivity(Fun_RecordPlay.class, i).setup().get();
		assertSame(play, Fun_RecordPlay.instance);
		assertFalse(play.isClose);
		play.findViewById(R.id.record_play_back).performClick();
		// The back button marks the player closed through isClose and finishes it; before that
		// click isClose is false and instance points at this player.
		assertTrue(play.isClose && play.isFinishing());
	}

	@Test
	public void listsRecordingsAndMonthlySnapshotsNewestFirst() throws Exception {
		LocalMediaActivity m = media();
		// Both names start with a 14-digit timestamp, and Garage's is later, so it is listed
		// first; the .h264 and .bmp companions are left out.
		assertEquals(Arrays.asList("20240511090000Garage.mp4", "20240510101010Living Room.mp4"), names(m));
		m.findViewById(R.id.local_textImg).performClick();
		// The images tab loads through a posted task, so the looper has to run before the names
		// change.
		idle();
		assertEquals(Arrays.asList("20240510120000LivingRoom.bmp", "20240401080000Garage.bmp"), names(m));
	}

	// a tap on the tab already shown ends its selection mode
	@Test
	public void tappingTheShownTabAgainEndsSelection() throws Exception {
		LocalMediaActivity m = media();
		View check = m.findViewById(R.id.btn_check_img);
		// Each tab in turn is shown, put into selection mode and then tapped again; the delete bar
		// must end up hidden both times.
		for (int tab : new int[] { R.id.local_textVideo, R.id.local_textImg }) {
			m.findViewById(tab).performClick();
			idle();
			check.performClick();
			m.findViewById(tab).performClick();
			idle();
			assertEquals(View.GONE, m.findViewById(R.id.il_delete).getVisibility());
		}
		m.findViewById(R.id.local_textVideo).performClick();
		idle();
		// With selection ended, a row tap opens the player again instead of toggling a check.
		tap(m, 0);
		assertNotNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void checkChoosesAndDeleteRemovesTheChosenFiles() throws Exception {
		LocalMediaActivity m = media();
		View check = m.findViewById(R.id.btn_check_img);
		check.performClick();
		assertEquals(View.VISIBLE, m.findViewById(R.id.il_delete).getVisibility());
		// Rows 1 and 0 are chosen and row 0 is tapped again, so only the Living Room recording
		// stays chosen; no player starts while selecting.
		tap(m, 1);
		tap(m, 0);
		tap(m, 0); // a second tap unchooses
		assertNull(shadowOf(m).getNextStartedActivity());
		m.findViewById(R.id.il_delete).performClick();
		assertEquals(Arrays.asList("20240511090000Garage.mp4"), names(m));
		// Deleting a recording also removes its same-named snapshot .bmp.
		assertFalse(new File(Constants.RecordPath + "20240510101010Living Room.bmp").exists());
		check.performClick();
		assertEquals(View.GONE, m.findViewById(R.id.il_delete).getVisibility());
		tap(m, 0);
		assertNotNull(shadowOf(m).getNextStartedActivity());

		m.findViewById(R.id.local_textImg).performClick();
		idle();
		check.performClick();
		// In the images tab, row 1 is the older snapshot, so the newer one remains after the
		// delete.
		tap(m, 1);
		m.findViewById(R.id.il_delete).performClick();
		assertEquals(Arrays.asList("20240510120000LivingRoom.bmp"), names(m));
		assertFalse(new File(Constants.ImagePath + "202404/20240401080000Garage.bmp").exists());
	}
}
