/*
 * A profile screen that fills three menu lists from paired text and icon resource arrays. It
 * routes list taps by comparing each row's visible text with localised strings and starts other
 * screens by class name. Log out and exit go through a bottom-sheet dialog. A broadcast receiver,
 * registered in onCreate and removed in onDestroy, reloads the user name when a "dataChanged"
 * extra arrives. Returning from the edit screen with request code 1 refreshes the avatar. The test
 * and playback buttons must be bound before ReadUserInfo runs, because it may make them visible.
 */
package com.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.Menu;
import com.adapter.MenuAdapter;
import com.basic.APP;
import com.basic.CircleImageView;
import com.prilalix.laviewpano.R;
import com.utils.BitmapUtils;
import com.utils.Constants;
import com.utils.DateUtil;
import com.utils.ExceptionsOperator;
import com.utils.LogUtil;
import com.utils.SetSharePrefer;
import com.utils.UpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("Instantiatable")
public class Fun_Personal extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private static final String PER_DETAIL_SET = "com.views.NewDetailSet";
	private static final String PER_DETAIL_HELP = "com.views.NewDetailHelp";
	private static final String PER_DETAIL_ABOUT = "com.views.NewDetailAbout";
	private static final String PER_DETAIL_EDIT = "com.views.NewDetailEdit";
	private static final String PLAY_BACK = "com.views.VideoPlayback";
	private static final String TEST = "com.views.TestActivity";
	ListView listView0, listView1, listView2;
	private Button playback;
	private Button test;
	private String TAG = getClass().getName();
	String _img = "";
	String _userid = "";
	/**
	 * Unlike the other screen, logging out here returns to the splash screen instead of the login
	 * screen.
	 */
	private static final String PRE_LOG_IN = "com.views.SplashScreen";
	private Button _back;
	BaseApplication _bApp = null;
	ImageView _headImage = null;
	InnerBroadcastReceiver _broadcast = null;
	SharedPreferences preferences = null;
	LogoutDialog _logoutDialog;
	/**
	 * logout picks the dialog title and the confirm branch; the exit row sets it to false, so the
	 * dialog then shows the exit title.
	 */
	boolean logout, exitApp;

	/**
	 * Makes one Menu per icon entry, paired by index with the text array, so the text array needs
	 * at least as many entries as the icon array. Links are left empty.
	 */
	private List<Menu> getMenuList(final Activity act, int textArrayId, int iconArrayId) {
		List<Menu> ret = new ArrayList<Menu>();
		TypedArray imgs = getResources().obtainTypedArray(iconArrayId);
		String[] strs = getResources().getStringArray(textArrayId);

		for (int i = 0; i < imgs.length(); i++) {
			Menu menu = new Menu();
			menu.setText(strs[i]);
			// getResourceId returns 0 when an entry is not a resource reference.
			menu.setIconResid(imgs.getResourceId(i, 0));
			menu.setLink("");
			ret.add(menu);
		}
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_more_me);

		listView0 = (ListView) findViewById(R.id.list01);
		listView1 = (ListView) findViewById(R.id.list02);
		listView2 = (ListView) findViewById(R.id.list03);
		listView0.setOnItemClickListener(this);
		listView1.setOnItemClickListener(this);
		listView2.setOnItemClickListener(this);

		findViewById(R.id.photo).setOnClickListener(this);
		findViewById(R.id.per_edit).setOnClickListener(this);

		listView0.setAdapter(new MenuAdapter(this, getMenuList(this,
				R.array.menuList0, R.array.imgGroup0), false));
		listView1.setAdapter(new MenuAdapter(this, getMenuList(this,
				R.array.menuList1, R.array.imgGroup1), true));
		listView2.setAdapter(new MenuAdapter(this, getMenuList(this,
				R.array.menuList2, R.array.imgGroup2), false));

		test = (Button) findViewById(R.id.btn_test);
		test.setOnClickListener(this);
		// Hidden by default; ReadUserInfo reveals these buttons only for particular stored user
		// names.
		test.setVisibility(View.GONE);

		playback = (Button) findViewById(R.id.btn_playback);
		playback.setOnClickListener(this);
		playback.setVisibility(View.GONE);
		_back = (Button)findViewById(R.id.btn_back_personal);
		_back.setOnClickListener(this);
		
		// 读取用户信息
		ReadUserInfo();
		_bApp = (BaseApplication) getApplication();

		_headImage = (CircleImageView) findViewById(R.id.photo);
		getHeadImg();

		registerBroadcast();

	}

	/**
	 * 读取用户信息
	 */
	public void ReadUserInfo() {
		// 上次登陆保存的用户名
		try {
			// Reads the last saved user name from the "Info_Login" preferences, defaulting to an
			// empty name; any exception is swallowed and leaves the title unchanged.
			preferences = APP.GetMainActivity().getSharedPreferences(
					"Info_Login", android.content.Context.MODE_PRIVATE);
			String username = "";
			if (preferences != null) {
				if (preferences.contains("username")) {
					username = preferences.getString("username", "");
					// One stored user name reveals both buttons and another reveals only playback.
					if ("tester_a".equals(username)) {
						test.setVisibility(View.VISIBLE);
						playback.setVisibility(View.VISIBLE);
					}

					if ("tester_b".equals(username)) {
						playback.setVisibility(View.VISIBLE);
					}
				}
			}

			TextView txt_username = (TextView) findViewById(R.id.main_hotname);
			txt_username.setText(username);
		} catch (Exception ex) {

		}
	}

	private void registerBroadcast() {
		try {
			final String ACTION_DETAIL = "detail.broadcast.action";
			IntentFilter filter = new IntentFilter(ACTION_DETAIL);
			// Priority 20 on an ordered broadcast lets this receiver run before lower-priority
			// ones and stop them.
			filter.setPriority(20);
			// The null guard keeps the receiver from being registered twice; onDestroy unregisters
			// it and clears the field.
			if (_broadcast == null) {
				_broadcast = new InnerBroadcastReceiver();
				registerReceiver(_broadcast, filter);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}

	}

	/**
	 * Only shows an avatar that is already cached; nothing is downloaded here, and a missing file
	 * leaves the current image in place.
	 */
	public void getHeadImg() {
		try {
			File file = new File(BitmapUtils.path + Constants.userHeadImg);
			if (file.exists()) {
				Bitmap bt = BitmapFactory.decodeFile(BitmapUtils.path
						+ Constants.userHeadImg);
				if (bt != null) {
					_headImage.setImageBitmap(bt);
				}
			}

		} catch (Exception ex) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(ex));
		}
	}

	protected void OnMessage(Message msg) {
		if (msg.what == 0) {
			// Needs both the cache folder and the user id; for example, folder "/c/" and user id
			// 42 give "/c/42.jpg". A failed decode passes null, which clears the image.
			if (BitmapUtils.path.length() > 0 && Constants.userid.length() > 0) {
				String path = BitmapUtils.path + Constants.userid + ".jpg";
				File file = new File(path);
				if (file.exists()) {
					Bitmap bt = BitmapFactory.decodeFile(path);
					_headImage.setImageBitmap(bt);
				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The avatar and the edit button both open the edit screen with request code 1, which
		// onActivityResult handles.
		case R.id.photo:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(this, PER_DETAIL_EDIT);
			startActivityForResult(intent, 1);
			break;
		case R.id.per_edit:
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			intent2.setClassName(this, PER_DETAIL_EDIT);
			startActivityForResult(intent2, 1);
			break;
		case R.id.btn_back_personal:
			finish();
			break;
		case R.id.btn_test:
			forwardTo(TEST);
			break;
		case R.id.btn_playback:
			forwardTo(PLAY_BACK);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1:
			// The result code is ignored. The id-named jpg is tried first, then getHeadImg, so an
			// existing file named after Constants.userHeadImg takes precedence.
			if (BitmapUtils.path.length() > 0 && Constants.userid.length() > 0) {
				String path = BitmapUtils.path + Constants.userid + ".jpg";
				File file = new File(path);
				if (file.exists()) {
					Bitmap bt = BitmapFactory.decodeFile(path);
					_headImage.setImageBitmap(bt);
				}
			}

			getHeadImg();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are told apart by their visible text. The checks are separate ifs, so labels are
		// assumed to be distinct.
		LinearLayout layout = (LinearLayout) view;
		TextView tv = (TextView) layout.findViewById(R.id.menu_txt);
		String itemText = tv.getText().toString();

		String base_set = getString(R.string.base_set);
		String feedback = getString(R.string.suggest);
		String about = getString(R.string.about);
		String version = getString(R.string.ver_check);
		String log_out = getString(R.string.logout);
		String exit = getString(R.string.exitApp);

		if (itemText.equals(base_set)) {
			forwardTo(PER_DETAIL_SET);
		}
		if (itemText.equals(feedback)) {
			forwardTo(PER_DETAIL_HELP);
		}
		if (itemText.equals(about)) {
			forwardTo(PER_DETAIL_ABOUT);
		}
		if (itemText.equals(version)) {
			// 检查版本是否需要更新
			/** 当前系统日期 */
			String timeNow = DateUtil.getCurrentStringDate("yyyyMMdd");
			// Stores the current day as yyyyMMdd under "check_time" before asking for an update
			// check.
			SetSharePrefer.write("Info_Login", "check_time", timeNow);
			UpdateManager.getUpdateManager().checkAppUpdate(this, true, false);
		}
		if (itemText.equals(log_out)) {
			logout = true;
			_logoutDialog = new LogoutDialog(this, R.style.ActionSheet);
		}
		if (itemText.equals(exit)) {
			// Setting logout to false makes the dialog show the exit title and take the close
			// branch on confirm.
			exitApp = true;
			logout = false;
			_logoutDialog = new LogoutDialog(this, R.style.ActionSheet);
		}
	}

	/**
	 * 跳转到指定的Activity
	 * 
	 * @param target
	 */
	private void forwardTo(String target) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(this, target);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with registerBroadcast and avoids leaking the receiver past
		// this activity.
		if (_broadcast != null) {
			unregisterReceiver(_broadcast);
			_broadcast = null;
		}
		super.onDestroy();
	}

	class InnerBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is read from the "data" extra, not from the intent action; only
			// "dataChanged" reloads the name and aborts the ordered broadcast.
			String action = intent.getExtras().getString("data");
			if ("dataChanged".equals(action)) {
				ReadUserInfo();

				abortBroadcast();
			}
		}

	}

	class LogoutDialog extends Dialog implements
			android.view.View.OnClickListener {

		/**
		 * Same bottom sheet as the one on the other screen: the title is taken from logout, and
		 * the dialog shows itself before the button listeners are attached.
		 */
		public LogoutDialog(Context context, int theme) {
			super(context, theme);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.new_logout_items, null);
			TextView title = (TextView) layout.findViewById(R.id.title);
			if (logout) {
				title.setText(getContext().getString(R.string.logout_tip));
			} else {
				title.setText(getContext().getString(R.string.exit_tip));
			}
			layout.setMinimumWidth(10000);
			Window w = this.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.x = 0;
			lp.y = -1000;
			lp.gravity = Gravity.BOTTOM;
			this.onWindowAttributesChanged(lp);
			this.setCanceledOnTouchOutside(true); // 设置窗口外可点击
			this.setContentView(layout);// 在dialog上加上Layout
			this.show(); // 最后要调用show，要不然不可见
			this.findViewById(R.id.logout_confirm).setOnClickListener(
					LogoutDialog.this);
			this.findViewById(R.id.logout_cancel).setOnClickListener(
					LogoutDialog.this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.logout_confirm:
				// Logout ends the session with "exit", opens the splash screen and finishes this
				// activity; exit finishes the main activity and passes "close", which ends the
				// process.
				if (logout) {
					_logoutDialog.dismiss();
					Main.Instance.ExitApp("exit");
					
					forwardTo(PRE_LOG_IN);
					Fun_Personal.this.finish();
				} else {
					_logoutDialog.dismiss();
					APP.GetMainActivity().finish();
					Main.Instance.ExitApp("close");
				}
				break;
			case R.id.logout_cancel:
				logout = false;
				// Cancelling clears both flags so the next row tap starts from a clean state.
				exitApp = false;
				this.dismiss();
				break;
			}
		}
	}
}
