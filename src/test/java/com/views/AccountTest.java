/*
 * Robolectric tests of login, the country picker, registration, password change and the me-page
 * screens against the local cloud server, plus static helpers that the other test classes reuse.
 * waitFor polls a condition while running main-looper tasks, so results posted back from worker
 * threads get applied between tries. started waits for a given activity start, and for a Login it
 * also waits for the wait dialog to close. loginToMain chains the login, that wait and building
 * Main from the started intent. Tests share the static Constants and the server, which setUp
 * resets.
 */
package com.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.prilalix.laviewpano.R;
import com.utils.Constants;
import com.views.activity.About_Disclaimer;
import com.views.country.CountryBean;
import com.views.country.CountryCodeActivity;
import com.views.country.SortAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		cloud.CloudServer.start();
		cloud.CloudServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both hosts point at the local server, so every request in these tests reaches it.
		Constants.hostUrl = "http://127.0.0.1";
		Constants.ETShostUrl = "http://127.0.0.1:80";
	}

	/**
	 * Runs only the tasks already due on the main looper; the clock does not move.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The condition is checked once before any sleep, so a true one costs nothing; after 100 tries
	 * 100 ms apart (about 10 s) the assertTrue fails the test.
	 */
	public static void waitFor(Callable<Boolean> c) throws Exception {
		boolean ok = c.call();
		for (int i = 0; i < 100 && !ok; i++) {
			Thread.sleep(100);
			idle();
			ok = c.call();
		}
		assertTrue(ok);
	}

	public static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Compares only the latest toast, so an earlier toast with the same text still counts as a
	 * match.
	 */
	static boolean toastIs(int id) {
		return str(id).equals(ShadowToast.getTextOfLatestToast());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Waits for a start of class cls from a (earlier starts are skipped); a Login then waits until its wait dialog is closed. */
	public static Intent started(final Activity a, final String cls) throws Exception {
		// A one-element array lets the lambda keep the matching intent, since a lambda cannot
		// assign a local variable.
		final Intent[] i = new Intent[1];
		// getNextStartedActivity consumes each intent it returns, so starts of other classes are
		// used up while polling.
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null && cls.equals(i[0].getComponent().getClassName()));
		if (a instanceof Login) {
			settle((Login) a);
		}
		return i[0];
	}

	// the login thread closes the wait dialog last; nothing of it may reach the next test
	static void settle(Login a) throws Exception {
		waitFor(() -> !a._dlgWait.isShowing());
		// The sleep and idle let anything the login thread posts after closing the dialog run now.
		Thread.sleep(200);
		idle();
	}

	static Login login(String user, String pwd) {
		// Each call builds a fresh Login, fills both fields and clicks login without waiting for
		// the answer.
		Login a = Robolectric.buildActivity(Login.class).setup().get();
		type(a, R.id.tvUser, user);
		type(a, R.id.tvpassword, pwd);
		a.findViewById(R.id.login_btn_login).performClick();
		return a;
	}

	static void opensMain(Login a) throws Exception {
		started(a, Main.class.getName());
	}

	public static Main loginToMain() throws Exception {
		// demo/abc123 is the account the server accepts; it signs in as user 10001.
		return Robolectric.buildActivity(Main.class, started(login("demo", "abc123"), Main.class.getName())).setup().get();
	}

	static String names(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			// Joins the rows' English names with commas, so the displayed order can be compared as
			// one string.
			sb.append(i > 0 ? "," : "").append(((CountryBean) lv.getItemAtPosition(i)).getEn_name());
		}
		return sb.toString();
	}

	@Test
	public void countryPickStoresServersAndReturnsAc() throws Exception {
		// Clearing both hosts first proves that picking the country is what stores the two server
		// URLs checked below.
		Constants.hostUrl = Constants.ETShostUrl = "";
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.btn_CountryCode).performClick();
		Intent req = shadowOf(login).getNextStartedActivityForResult().intent;
		CountryCodeActivity cc = Robolectric.buildActivity(CountryCodeActivity.class, req).setup().get();
		final ListView lv = (ListView) cc.findViewById(R.id.country_lvcountry);
		waitFor(() -> lv != null && lv.getAdapter() != null);
		// The position comes from the displayed order rather than a fixed index.
		int pos = Arrays.asList(names(lv).split(",")).indexOf("United States");
		lv.performItemClick(null, pos, pos);
		// the server's answer is fetched off the main thread
		assertFalse(cc.isFinishing());
		waitFor(cc::isFinishing);
		assertEquals("http://127.0.0.1", Constants.hostUrl);
		assertEquals("http://127.0.0.1:80", Constants.ETShostUrl);
		// The result has to be handed back to login by hand, since each activity here is built on
		// its own.
		shadowOf(login).receiveResult(req, shadowOf(cc).getResultCode(), shadowOf(cc).getResultIntent());
		assertEquals("+1", text(login, R.id.tv_CountryCode));
	}

	@Test
	public void countryListSortedByPinyinAndFiltered() {
		// Constants.language is static and shared, so it is saved here and restored in finally.
		String lang = Constants.language;
		Constants.language = "zh";
		// The activity lists this cached country JSON, which fixes the rows under test.
		RuntimeEnvironment.getApplication().getSharedPreferences("COUNTRY", Context.MODE_PRIVATE).edit().putString("countryCode", "["
				+ "{\"cn_name\":\"中国\",\"en_name\":\"China\",\"ac\":86,\"nc\":\"CN\"},"
				+ "{\"cn_name\":\"1号岛\",\"en_name\":\"Isle\",\"ac\":7,\"nc\":\"XX\"},"
				+ "{\"cn_name\":\"美国\",\"en_name\":\"United States\",\"ac\":1,\"nc\":\"US\"},"
				+ "{\"cn_name\":\"阿尔巴尼亚\",\"en_name\":\"Albania\",\"ac\":355,\"nc\":\"AL\"}]").commit();
		try {
			CountryCodeActivity cc = Robolectric.buildActivity(CountryCodeActivity.class).setup().get();
			idle();
			ListView lv = (ListView) cc.findViewById(R.id.country_lvcountry);
			// Rows sort by the pinyin of cn_name: 阿 (a) comes before 美 (m) and 中 (z), and the name
			// starting with a digit goes last; section 'M' begins at row 1, and 'B' has no row, so
			// it gives -1.
			assertEquals("Albania,United States,China,Isle", names(lv));
			assertEquals(1, ((SortAdapter) lv.getAdapter()).getPositionForSection('M'));
			assertEquals(-1, ((SortAdapter) lv.getAdapter()).getPositionForSection('B'));
			// The filter matches both pinyin ("mei" finds 美国) and Chinese text, and clearing it
			// brings back all four rows.
			type(cc, R.id.filter_edit, "mei");
			assertEquals("United States", names(lv));
			type(cc, R.id.filter_edit, "中");
			assertEquals("China", names(lv));
			type(cc, R.id.filter_edit, "");
			assertEquals(4, lv.getCount());
		} finally {
			Constants.language = lang;
		}
	}

	@Test
	public void loginErrorsAndPasswordEye() throws Exception {
		// An empty user name is rejected locally, so the toast appears without any server round
		// trip.
		Login a = login("", "");
		assertTrue(toastIs(R.string.Err_USER_NULL));
		EditText pwd = (EditText) a.findViewById(R.id.tvpassword);
		// The eye toggles between a shown and a masked password on each click.
		a.findViewById(R.id.pwd_eye).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		a.findViewById(R.id.pwd_eye).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		type(a, R.id.tvUser, "demo");
		type(a, R.id.tvpassword, "wrong1");
		a.findViewById(R.id.login_btn_login).performClick();
		waitFor(() -> toastIs(R.string.Err_USER_ERROR));
		settle(a);
		// A wrong password leaves the error toast and starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void rightPasswordSavesUserAndOpensMain() throws Exception {
		Login a = login("demo", "abc123");
		opensMain(a);
		// The user name is saved under "user0", and the server's user id lands in
		// Constants.userid.
		assertEquals("demo", a.getSharedPreferences(Login.SAVEFILE, Context.MODE_PRIVATE).getString("user0", ""));
		assertEquals("10001", Constants.userid);
	}

	/**
	 * link chooses registration or password retrieval; both open NewRegActivity from the intent
	 * Login started for a result.
	 */
	static NewRegActivity reg(int link, String user, String pwd, String repeat) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(link).performClick();
		Intent i = shadowOf(login).getNextStartedActivityForResult().intent;
		NewRegActivity a = Robolectric.buildActivity(NewRegActivity.class, i).setup().get();
		type(a, R.id.reg_user, user);
		type(a, R.id.reg_pwd, pwd);
		type(a, R.id.reg_pwd_repeat, repeat);
		a.findViewById(R.id.reg_submit).performClick();
		return a;
	}

	@Test
	public void registerAndRetrievePassword() throws Exception {
		// Mismatched passwords are caught locally, before any request.
		NewRegActivity a = reg(R.id.login_a_reg, "newbie", "abc123", "abc124");
		assertTrue(toastIs(R.string.pwd_confrimNoMatch));
		type(a, R.id.reg_pwd_repeat, "abc123");
		a.findViewById(R.id.reg_submit).performClick();
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(toastIs(R.string.acc_reg_ok));
		// Registering the same name again fails; retrieval then sets xyz789, and logging in with
		// it reaches Main.
		reg(R.id.login_a_reg, "newbie", "abc123", "abc123");
		waitFor(() -> toastIs(R.string.acc_reg_fail));
		waitFor(reg(R.id.login_a_retrieve, "newbie", "xyz789", "xyz789")::isFinishing);
		opensMain(login("newbie", "xyz789"));
	}

	@Test
	public void changePasswordChecksThenChanges() throws Exception {
		Main main = loginToMain();
		main.findViewById(R.id.me_mysetting).performClick();
		ModifyPasswordActivity m = Robolectric.buildActivity(ModifyPasswordActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// Each row holds old, new and repeat values and the expected toast, in the order the
		// checks run: empty old, bad old format, empty new, a new password without a digit, empty
		// repeat, bad repeat format, new equal to old, mismatch.
		Object[][] checks = { { "", "", "", R.string.pwd_oldEmpty }, { "abc", "", "", R.string.pwd_formatDesc },
				{ "abc123", "", "", R.string.pwd_newEmpty }, { "abc123", "abcdef", "", R.string.pwd_formatDesc },
				{ "abc123", "abc456", "", R.string.pwd_confrimEmpty }, { "abc123", "abc456", "456", R.string.pwd_formatDesc },
				{ "abc123", "abc123", "abc123", R.string.pwd_newidentical },
				{ "abc123", "abc456", "abc457", R.string.pwd_confrimNoMatch } };
		for (Object[] c : checks) {
			type(m, R.id.et_old_pwd, (String) c[0]);
			type(m, R.id.et_new_pwd, (String) c[1]);
			type(m, R.id.et_new_pwd_repeat, (String) c[2]);
			m.findViewById(R.id.tv_complete).performClick();
			assertTrue(c[1] + "/" + c[2], toastIs((Integer) c[3]));
		}
		// The new field still holds abc456 from the last row, so only the server's check of the
		// wrong old password fails here.
		type(m, R.id.et_old_pwd, "abc999");
		type(m, R.id.et_new_pwd_repeat, "abc456");
		m.findViewById(R.id.tv_complete).performClick();
		waitFor(() -> toastIs(R.string.pwd_error));
		type(m, R.id.et_old_pwd, "abc123");
		m.findViewById(R.id.tv_complete).performClick();
		waitFor(() -> toastIs(R.string.pwd_mofiSucc));
		assertTrue(m.isFinishing());
		// The changed password now logs in.
		opensMain(login("demo", "abc456"));
	}

	@Test
	public void helpAboutAndLogoutFromMePage() throws Exception {
		Main main = loginToMain();
		main.findViewById(R.id.me_myfeedback).performClick();
		NewDetailHelp h = Robolectric.buildActivity(NewDetailHelp.class, shadowOf(main).getNextStartedActivity()).setup().get();
		h.findViewById(R.id.help_back).performClick();
		main.findViewById(R.id.me_aboutmanniu).performClick();
		About_Disclaimer ab = Robolectric.buildActivity(About_Disclaimer.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ab.findViewById(R.id.about_disclaimer_back).performClick();
		// Each back button finishes its own screen.
		assertTrue(h.isFinishing() && ab.isFinishing());
		main.findViewById(R.id.btn_exit_account).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.logout_confirm).performClick();
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Logging out clears the static Fun_Cloud.instance.
		assertNull(Fun_Cloud.instance);
	}

	static void menu(Activity a, int list, int pos) {
		ListView lv = (ListView) a.findViewById(list);
		// A real row view is passed, so item listeners that read the view get one.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	// me page -> personal page -> basic settings: remember password and auto login off, log out, then on again
	@Test
	public void personalPageSettingsDriveRememberAndAutoLoginAfterLogout() throws Exception {
		Main main = loginToMain();
		main.findViewById(R.id.me_photo).performClick();
		Fun_Personal p = Robolectric.buildActivity(Fun_Personal.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("demo", text(p, R.id.main_hotname));
		menu(p, R.id.list01, 0);
		NewDetailSet set = Robolectric.buildActivity(NewDetailSet.class, shadowOf(p).getNextStartedActivity()).setup().get();
		Switch rememberPassword = (Switch) set.findViewById(R.id.set_bcmm), autoLogin = (Switch) set.findViewById(R.id.set_zddl);
		assertTrue(rememberPassword.isChecked() && autoLogin.isChecked());
		rememberPassword.performClick();
		autoLogin.performClick();
		set.findViewById(R.id.set_back).performClick();
		// a log-out sheet dismissed outside leaves the exit sheet its own title
		menu(p, R.id.list03, 0);
		ShadowDialog.getLatestDialog().cancel();
		menu(p, R.id.list03, 1);
		assertEquals(str(R.string.exit_tip), text(ShadowDialog.getLatestDialog(), R.id.title));
		ShadowDialog.getLatestDialog().findViewById(R.id.logout_cancel).performClick();
		menu(p, R.id.list03, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.logout_confirm).performClick();
		Intent splash = shadowOf(p).getNextStartedActivity();
		assertEquals("com.views.SplashScreen", splash.getComponent().getClassName());
		assertTrue(p.isFinishing() && main.isFinishing());
		assertNull(Fun_Cloud.instance);
		// The splash intent stands in for the app's restart after logout.
		Login off = Robolectric.buildActivity(Login.class, splash).setup().get();
		assertEquals("demo", text(off, R.id.tvUser));
		// With remember password off the password field stays empty, and with auto login off no
		// wait dialog is shown.
		assertEquals("", text(off, R.id.tvpassword));
		assertFalse(off._dlgWait.isShowing());
		// Clicking the same switch views again turns both settings back on, and a fresh Login then
		// fills in the stored password and logs in by itself.
		rememberPassword.performClick();
		autoLogin.performClick();
		Login on = Robolectric.buildActivity(Login.class, splash).setup().get();
		assertEquals("abc123", text(on, R.id.tvpassword));
		opensMain(on);
		// with remember password off, a login keeps no password
		rememberPassword.performClick();
		opensMain(login("demo", "abc123"));
		// The saved password is stored under "pwd0", which is gone after this login.
		assertFalse(on.getSharedPreferences(Login.SAVEFILE, Context.MODE_PRIVATE).contains("pwd0"));
	}
}
