/*
 * Robolectric tests for the alarm tab (Fun_Event) in Main: the device list on the left, alarms
 * grouped by day on the right, paging, the search screen, the detail screen and opened push
 * notifications. setUp resets the in-process cloud server, points the broadcast and host addresses
 * at it, sets the user and session, stores the sid in Info_Login, clears the cached message list,
 * waits for the device cache, then opens the alarms tab and waits for the first page. Each item in
 * the right list is a day string, and each row holds an inner msg_listview whose MsgAdapter
 * carries that day's alarms; assertDays checks both levels. Replies are handled off the main
 * thread and applied through the main looper, so waitFor both sleeps in real time and moves the
 * looper clock.
 */
package com.views.event;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.MsgAdapter;
import com.basic.APP;
import com.bean.BriefInfoBean;
import com.ctrl.XListAdapter;
import com.prilalix.laviewpano.R;
import com.rendara.prilalix.smartlink.ConstantValue;
import com.utils.Constants;
import com.views.Fun_Cloud;
import com.views.Fun_RecordPlay;
import com.views.Main;
import com.views.NewMsgDetail;
import com.views.XViewBasic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/**
	 * Fresh per test: Main, its registered Fun_Event view, the device list and the day list.
	 */
	private Main main;
	private Fun_Event fe;
	private ListView left, right;

	@Before
	public void setUp() throws Exception {
		cloud.CloudServer.start();
		cloud.CloudServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConstantValue.broadcastAddress = "127.0.0.1";
		Constants.ETShostUrl = Constants.hostUrl = "http://127.0.0.1:80";
		Constants.userid = "10001";
		Constants.session_Id = "s1";
		// The sid stored here identifies the user in alarm requests;
		// aLoadMoreThatFailsStillLetsRowsRebind swaps in an id the server rejects.
		RuntimeEnvironment.getApplication().getSharedPreferences("Info_Login", Context.MODE_PRIVATE).edit().putString("sid", "10001").commit();
		// Static flag, set before Main is built so the adapter starts in alarm mode.
		MsgAdapter._isOpenAlarm = true;
		main = Robolectric.buildActivity(Main.class).setup().get();
		fe = (Fun_Event) XViewBasic.GetView(R.id.fun_event);
		// The cache key is the user id plus "_msgList"; removing it makes the first page come from
		// the server instead of an earlier test's cache.
		fe._cache.remove("10001_msgList");
		left = (ListView) main.findViewById(R.id.left_event_listView);
		right = (ListView) main.findViewById(R.id.right_event_listView);
		// A step of 0 only lets real time pass and runs tasks already due, until Fun_Cloud has
		// cached the device list that the alarm tab groups by.
		waitFor(0, () -> Fun_Cloud.instance.cache.getAsString("10001_devices") != null);
		main.findViewById(R.id.main_tab_alarms).performClick();
		// the first load runs 2 s after the tab view is built
		waitFor(100, () -> days().size() == 1);
	}

	/** Idles the main looper (moving its clock by ms each round) until cond holds. */
	static void waitFor(long ms, Callable<Boolean> cond) throws Exception {
		// Up to 300 rounds of a 20 ms sleep plus ms of looper time: at ms = 100 that is about 6 s
		// of real time and 30 s of looper time, so a 2 s delayed load is reached after about 20
		// rounds; the final assert reports the failure.
		for (int i = 0; i < 300 && !cond.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		}
		assertTrue(cond.call());
	}

	private List<String> days() {
		List<String> d = new ArrayList<String>();
		// Returns an empty list while the day list has no adapter yet.
		for (int i = 0; right.getAdapter() != null && i < right.getAdapter().getCount(); i++)
			d.add((String) right.getAdapter().getItem(i));
		return d;
	}

	/** The alarms listed under day row i. */
	private MsgAdapter day(int i) {
		// The row is built with no view to recycle, so its inner adapter always reflects the
		// current data.
		View row = right.getAdapter().getView(i, null, right);
		return (MsgAdapter) ((ListView) row.findViewById(R.id.msg_listview)).getAdapter();
	}

	/**
	 * Every alarm on a day must belong to sid and have an evt_time starting with that day's key;
	 * the "day=count" strings are then compared in order. Passing only sid asserts that there are
	 * no day rows at all.
	 */
	private void assertDays(String sid, String... daySizes) {
		List<String> got = new ArrayList<String>();
		for (int i = 0; i < days().size(); i++) {
			for (com.adapter.Message m : day(i)._data) {
				assertEquals(sid, m.uuid);
				assertTrue(m.evt_time.startsWith(days().get(i)));
			}
			got.add(days().get(i) + "=" + day(i)._data.size());
		}
		assertEquals(Arrays.asList(daySizes), got);
	}

	private void tapDevice(int pos) {
		// A null view and the position as id are enough to select a device in the left list.
		left.performItemClick(null, pos, pos);
	}

	private String deviceName(int pos) {
		return ((BriefInfoBean) left.getAdapter().getItem(pos)).getName();
	}

	/**
	 * Sends what = 1003 with the range and a sid to the view registered as fun_event; "All" as sid
	 * searches every device.
	 */
	private static void search(String start, String end, String sid) {
		Bundle b = new Bundle();
		b.putString("startTime", start);
		b.putString("endTime", end);
		b.putString("sid", sid);
		Message msg = new Message();
		msg.what = 1003;
		msg.setData(b);
		APP.SendMsg(R.id.fun_event, msg);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void devicesOnTheLeftAlarmsByDayOnTheRight() throws Exception {
		// The order of the left list, which tapDevice positions refer to.
		assertEquals(Arrays.asList("Living Room", "Office NVR", "Shared Door", "Garage"),
				Arrays.asList(deviceName(0), deviceName(1), deviceName(2), deviceName(3)));
		// The first page groups ten alarms of the first device under one day.
		assertDays("CAM0001", "2024-05-10=10");
		View row = day(0).getView(0, null, right);
		// The title joins time, event type and the event_from text plus device name with newlines.
		assertEquals("19:13:07\nMotion alarm\n" + main.getString(R.string.event_from) + "Living Room",
				((TextView) row.findViewById(R.id.msg_title)).getText().toString());
		tapDevice(2);
		// The adapter's selectIndex follows the tapped row.
		assertEquals(2, ((XListAdapter) left.getAdapter()).selectIndex);
		// Grouping is redone for the tapped device from the page already loaded; the third device
		// has no alarms on the first page.
		assertDays("CAM0003");
		tapDevice(0);
		assertDays("CAM0001", "2024-05-10=10");
	}

	@Test
	public void groupingFollowsTheFirstAlarmsDeviceAndTheTappedOne() throws Exception {
		search("2024-05-07 00:00:00", "2024-05-10 08:00:00", "All");
		waitFor(100, () -> days().size() == 2);
		// The first alarm of the result belongs to CAM0003, so that device is selected (index 2)
		// and its days are shown; tapping device 0 regroups the same result for CAM0001.
		assertDays("CAM0003", "2024-05-10=2", "2024-05-07=1");
		assertEquals(2, ((XListAdapter) left.getAdapter()).selectIndex);
		tapDevice(0);
		assertDays("CAM0001", "2024-05-09=3", "2024-05-08=2");
	}

	@Test
	public void loadMorePagesUntilNoneLeftAndPullDownStartsOver() throws Exception {
		fe.onLoad();
		waitFor(100, () -> days().size() == 3);
		// Page two is merged into the first: the newest day grows from 10 to 12 alarms and two
		// older days are added.
		assertDays("CAM0001", "2024-05-10=12", "2024-05-09=3", "2024-05-08=2");
		fe.onLoad();
		waitFor(100, () -> "No more messages".equals(toast()));
		ShadowToast.reset();
		// The reset clears the earlier toast, so the assert after idle() can only pass if this
		// call toasted again.
		fe.onLoad(); // _isLast: answered at once, without a request
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No more messages", toast());
		// The refresh empties paging, yet the old rows must still bind until its reply replaces
		// them.
		fe.onRefresh();
		assertNotNull(right.getAdapter().getView(0, null, right)); // a row laid out before the reply
		waitFor(100, () -> days().size() == 1);
		assertDays("CAM0001", "2024-05-10=10");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After the refresh, a new load fetches page two again, showing the "no more" state was
		// cleared.
		fe.onLoad();
		waitFor(100, () -> days().size() == 3);
	}

	@Test
	public void loadMoreKeepsTheFirstPagesFilter() throws Exception {
		fe.onLoad();
		waitFor(100, () -> days().size() == 3);
		// Page two was requested unfiltered, so regrouping by this device finds its alarms on both
		// pages.
		tapDevice(2); // the unfiltered page two holds this device's alarms too
		assertDays("CAM0003", "2024-05-10=2", "2024-05-07=1");
	}

	@Test
	public void aPageIsTakenInOnTheMainThread() throws Exception {
		fe.onLoad();
		// Runs one task at a time until the loading dialog appears, so the request is sent but its
		// reply is not yet applied.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++)
			shadowOf(Looper.getMainLooper()).runOneTask(); // up to the request, not its reply
		// Waits in real time until the cache holds page two, recognised by a time found only on
		// that page.
		for (int i = 0; i < 300 && !String.valueOf(fe._cache.getAsString("10001_msgList")).contains("09:03:57"); i++)
			Thread.sleep(20);
		Thread.sleep(200);
		// msgList is only changed by a task on the main looper, so the list stays at the first
		// page's ten alarms until the looper runs.
		assertEquals(10, fe.msgList.size()); // unchanged until the main looper runs
		waitFor(100, () -> days().size() == 3);
	}

	@Test
	public void aLoadMoreThatFailsStillLetsRowsRebind() throws Exception {
		// a user id the server no longer knows: it answers "nologin"
		RuntimeEnvironment.getApplication().getSharedPreferences("Info_Login", Context.MODE_PRIVATE).edit().putString("sid", "10099").commit();
		fe.onLoad();
		// Moves the clock past the load delay, then waits for the loading dialog to close after
		// the rejected request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(100, () -> !ShadowDialog.getLatestDialog().isShowing());
		tapDevice(0);
		// After the failed load the first page is intact and still rebinds for a tapped device.
		assertDays("CAM0001", "2024-05-10=10");
	}

	private EventSearchActivity searchScreen() {
		// Fills a range that covers the alarms used by the search tests.
		EventSearchActivity s = Robolectric.buildActivity(EventSearchActivity.class).setup().get();
		((EditText) s.findViewById(R.id.startTM)).setText("2024-05-07 00:00:00");
		((EditText) s.findViewById(R.id.endTM)).setText("2024-05-10 08:00:00");
		return s;
	}

	private static void pick(EventSearchActivity s, int pos) {
		ListView lv = (ListView) s.findViewById(R.id.event_search_dev_listview);
		// A freshly built row is passed as the clicked view, unlike tapDevice, which passes null.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	@Test
	public void searchOneDeviceReloadsTheAlarmTab() throws Exception {
		EventSearchActivity s = searchScreen();
		// Tapping the device-name field opens the device picker layout.
		s.findViewById(R.id.event_devNames).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.event_search_devicelayout).getVisibility());
		pick(s, 2);
		s.findViewById(R.id.event_search_dev_confirm).performClick();
		assertEquals("Shared Door", ((EditText) s.findViewById(R.id.event_devNames)).getText().toString());
		s.findViewById(R.id.event_search).performClick();
		// A valid search finishes the screen, and the alarm tab reloads with the same result as a
		// direct search for that device.
		assertTrue(s.isFinishing());
		waitFor(100, () -> days().size() == 2);
		assertDays("CAM0003", "2024-05-10=2", "2024-05-07=1");
	}

	@Test
	public void searchNeedsADeviceAndAStartBeforeTheEnd() throws Exception {
		EventSearchActivity s = searchScreen();
		// With no device picked, search toasts and goes no further.
		s.findViewById(R.id.event_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please select a device", toast());
		pick(s, 0);
		// Picking a second row replaces the first, so only "Office NVR" is confirmed.
		pick(s, 1); // a tap keeps one device: the last one
		s.findViewById(R.id.event_search_dev_confirm).performClick();
		assertEquals("Office NVR", ((EditText) s.findViewById(R.id.event_devNames)).getText().toString());
		// The "all" option puts "All" in the field.
		s.findViewById(R.id.event_search_all).performClick();
		s.findViewById(R.id.event_search_dev_confirm).performClick();
		assertEquals("All", ((EditText) s.findViewById(R.id.event_devNames)).getText().toString());
		((EditText) s.findViewById(R.id.startTM)).setText("2024-05-11 00:00:00");
		s.findViewById(R.id.event_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A start after the end is rejected with a toast, and the screen stays open.
		assertEquals("The start time must be before the end time", toast());
		assertFalse(s.isFinishing());
	}

	private Intent tapAlarm(boolean image) {
		// Binds the first alarm of the first day and clicks its picture or title; returns null
		// when nothing was started.
		View row = day(0).getView(0, null, right);
		row.findViewById(image ? R.id.msg_img : R.id.msg_title).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void tappingAnAlarmShowsItsPictureDeviceAndTime() throws Exception {
		Intent i = tapAlarm(false);
		assertEquals(NewMsgDetail.class.getName(), i.getComponent().getClassName());
		final NewMsgDetail d = Robolectric.buildActivity(NewMsgDetail.class, i).setup().get();
		assertEquals("Living Room", ((TextView) d.findViewById(R.id.msg_detail_dev)).getText().toString());
		// The detail shows the device name and the alarm's full date and time.
		assertEquals("2024-05-10 19:13:07", ((TextView) d.findViewById(R.id.msg_detail_time)).getText().toString());
		// The picture loads asynchronously, so the test polls for it.
		waitFor(0, () -> ((ImageView) d.findViewById(R.id.msg_detail_img)).getDrawable() != null);
	}

	@Test
	public void aRecycledAlarmRowDropsThePreviousPicture() throws Exception {
		// Idling lays out the visible rows, so getChildAt returns real row views.
		shadowOf(Looper.getMainLooper()).idle();
		ListView inner = (ListView) right.getChildAt(0).findViewById(R.id.msg_listview);
		View row = inner.getChildAt(0);
		final ImageView iv = (ImageView) row.findViewById(R.id.msg_img);
		waitFor(0, () -> iv.getDrawable() != null);
		// Rebinding the row for another alarm clears the old picture at once, before the new one
		// arrives.
		inner.getAdapter().getView(1, row, inner); // its own picture is still on its way
		assertNull(iv.getDrawable());
	}

	@Test
	public void onlyOneDetailOpensUntilItCloses() throws Exception {
		Intent i = tapAlarm(true);
		assertNotNull(i);
		// While a detail is open, further taps on the title or the picture start nothing.
		assertNull(tapAlarm(false));
		assertNull(tapAlarm(true));
		ActivityController<NewMsgDetail> c = Robolectric.buildActivity(NewMsgDetail.class, i).setup();
		c.get().findViewById(R.id.msg_detail_back).performClick();
		assertTrue(c.get().isFinishing());
		// Only after the detail is destroyed can a tap open a new one.
		c.destroy();
		assertNotNull(tapAlarm(true));
	}

	@Test
	public void openedPushShowsAndReloadsTheAlarmTab() throws Exception {
		// The devices tab is shown first, so switching to the alarms tab is the push's doing.
		main.findViewById(R.id.main_tab_devices).performClick();
		EventSearchActivity s = searchScreen();
		Intent p = new Intent().putExtra("path", "/none/x.mp4");
		Fun_RecordPlay player = Robolectric.buildActivity(Fun_RecordPlay.class, p).setup().get();
		// An empty cached list means CAM0001 can only reappear in the cache after a fresh server
		// load.
		fe._cache.put("10001_msgList", "[]");
		// Broadcasts the push "notification opened" action to this package, with a title extra.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.alibaba.push2.action.NOTIFICATION_OPENED")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("title", "Alarm"));
		shadowOf(Looper.getMainLooper()).idle();
		// Main switches to tab index 1, closes the search screen and the player and stays open
		// itself.
		assertEquals(1, main._curIndex);
		assertTrue(s.isFinishing());
		assertTrue(player.isClose && player.isFinishing());
		assertFalse(main.isFinishing());
		waitFor(100, () -> String.valueOf(fe._cache.getAsString("10001_msgList")).contains("CAM0001"));
		assertDays("CAM0001", "2024-05-10=10");
	}
}
