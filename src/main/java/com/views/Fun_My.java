/*
 * Shows the signed-in user's avatar and name, sends each menu row to another screen by class name,
 * and offers a bottom-sheet dialog for logging out. The constructor runs in a fixed order: build
 * the views, which also loads the avatar; fill the storage paths in Constants; then copy the
 * bundled config.ini into the jni folder and hand that folder to the SDK. The copy step reads
 * Constants.jniPath, so it must come after setFilePath. The avatar file name is remembered in the
 * "Info_Login" preferences under "head_img". When it differs from Constants.userHeadImg, the image
 * is downloaded again. ExitApp shuts down the SDK and drops the cloud device cache.
 */
package com.views;

import P2P.SDK;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.HttpUtil;
import com.basic.APP;
import com.basic.CircleImageView;
import com.prilalix.laviewpano.R;
import com.utils.BitmapUtils;
import com.utils.Constants;
import com.utils.ExceptionsOperator;
import com.utils.FileUtil;
import com.utils.LogUtil;
import com.views.setting.SettingItemView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Fun_My extends XViewBasic {
	public static int currentTab = 0;
	public ImageView me_photo;
	public TextView me_name;
	private SettingItemView myPhoto;
	private SettingItemView myFavorite;
	private SettingItemView mySetting;
	private SettingItemView myFeedback;
	private SettingItemView aboutPrilalix;
	private Button exit;
	/**
	 * Picks both the dialog title and what the confirm button does. The exit button sets it to
	 * true and the dialog's cancel button sets it back to false.
	 */
	private boolean logout;
	public TextView _localImg;
	public TextView _localVideo;
	View _lineImg;
	View _lineVideo;
	private LogoutDialog _logoutDialog;
	private String TAG = "Fun_InitMedia";
	Context context = null; // 上下文
	public int _localIndex = 0;
	/**
	 * Name of the avatar file last confirmed in the "Info_Login" preferences; getHeadImg compares
	 * it with Constants.userHeadImg.
	 */
	private String _img = "";

	/**
	 * Fully qualified class names used by forwardTo to build explicit intents inside this app's
	 * package.
	 */
	private static final String PERSONAL_SETTING = "com.views.NewDetailEdit";
	private static final String PER_DETAIL_HELP = "com.views.NewDetailHelp";
	private static final String PER_DETAIL_ABOUT = "com.views.NewDetailAbout";
	private static final String PRE_LOG_IN = "com.views.Login";
	private static final String PERSONAL_PAGE = "com.views.Fun_Personal";

	/**
	 * context must be assigned before initView, because initView and getHeadImg read it for
	 * colours and the fallback drawable.
	 */
	public Fun_My(Activity act, int id, String title) {
		super(act, id, title); // 加载内容
		this.context = act;
		initView();
		setFilePath(getFilePath());
		copyAssetFile();//拷贝Assets下的config文件
	}

	private void initView() {
		me_photo = (CircleImageView) findViewById(R.id.me_photo);
		// Runs before the rest of the views are found; it only needs me_photo, which was bound on
		// the line above.
		getHeadImg();
		me_name = (TextView) findViewById(R.id.me_name);
		me_name.setText(Constants.userName);

		myPhoto = (SettingItemView) findViewById(R.id.me_myphoto);
		myFavorite = (SettingItemView) findViewById(R.id.me_myfavorite);
		mySetting = (SettingItemView) findViewById(R.id.me_mysetting);
		myFeedback = (SettingItemView) findViewById(R.id.me_myfeedback);
		aboutPrilalix = (SettingItemView) findViewById(R.id.me_aboutmanniu);
		exit = (Button) findViewById(R.id.btn_exit_account);

		myPhoto.setOnClickListener(this);
		myFavorite.setOnClickListener(this);
		mySetting.setOnClickListener(this);
		myFeedback.setOnClickListener(this);
		aboutPrilalix.setOnClickListener(this);
		exit.setOnClickListener(this);
		me_photo.setOnClickListener(this);
		me_name.setOnClickListener(this);

		myPhoto.setTextColor(ContextCompat.getColor(context, R.color.bk_menu_black));
		myFavorite.setTextColor(ContextCompat.getColor(context, R.color.bk_menu_black));
		mySetting.setTextColor(ContextCompat.getColor(context, R.color.bk_menu_black));
		myFeedback.setTextColor(ContextCompat.getColor(context, R.color.bk_menu_black));
		aboutPrilalix.setTextColor(ContextCompat.getColor(context, R.color.bk_menu_black));
		exit.setTextColor(ContextCompat.getColor(context, R.color.bk_menu_black));
	}
	@Override
	public void onClick(View v) {
		// The avatar and the name share one case, so tapping either one opens the personal page.
		switch (v.getId()) {
		case R.id.me_photo:
		case R.id.me_name:
			forwardTo(PERSONAL_PAGE);
			break;
		case R.id.me_myphoto:
			forwardTo("com.views.local.LocalMediaActivity");
			break;

		case R.id.me_myfavorite:

			// This entry only shows a toast; no screen is opened.
			Toast.makeText(context, "我的收藏", Toast.LENGTH_SHORT).show();

			break;
		case R.id.me_mysetting:

			forwardTo(PERSONAL_SETTING);
			break;
		case R.id.me_myfeedback:

			forwardTo(PER_DETAIL_HELP);
			break;
		case R.id.me_aboutmanniu:

			forwardTo(PER_DETAIL_ABOUT);
			break;
		case R.id.btn_exit_account:
			// Set before the dialog is built, since the LogoutDialog constructor reads logout to
			// pick its title.
			logout = true;
			// The LogoutDialog constructor calls show() itself, so creating it is enough to
			// display it; the reference is kept so its click handler can dismiss it.
			_logoutDialog = new LogoutDialog(context, R.style.ActionSheet);
			break;

		}

	}

	/**
	 * Builds an ACTION_VIEW intent aimed at an explicit class and starts it from the Activity
	 * passed to the constructor.
	 */
	private void forwardTo(String target) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(context, target);
		context.startActivity(intent);
	}

	/**
	 * 获取文件存放的根路径
	 * 
	 * @return String
	 */
	private String getFilePath() {
		String tmpPath;
		// Uses the external storage root when it is mounted, otherwise the system data directory;
		// both results end in "/" so that subfolder names can be appended directly.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			tmpPath = Environment.getExternalStorageDirectory() + "/";
		} else {
			tmpPath = Environment.getDataDirectory() + "/";
		}

		return tmpPath;
	}

	/**
	 * 文件保存的路径
	 */
	@SuppressLint("SdCardPath")
	public void setFilePath(String _path) {
		String path = _path;
		// When getFilePath fell back to the data directory, the root is exactly "/data/"; the
		// app's private files folder is used in its place, giving for example <filesDir>/ plus the
		// fixed subfolder.
		if (path.equals("/data/")) {
			path = context.getFilesDir().getAbsolutePath() + "/";
		}
		// Every path is the same root plus a fixed subfolder with a trailing slash, so callers
		// append only a file name.
		Constants.ImagePath = path + "LaViewPano/images/";
		Constants.RecordPath = path + "LaViewPano/records/";
		Constants.templatePath = path + "LaViewPano/template/";
		Constants.alarmsnapPath = path + "LaViewPano/alarmsnap/";
		Constants.temMP4Path = path + "LaViewPano/mp4/";
		Constants.jniPath = path + "LaViewPano/jni/";
	}

	/**
	 * 拷贝config.ini并设置SDK配置路径
	 */
	public void copyAssetFile() {
		try {
			File file = null;
			file = new File(Constants.jniPath);
			if (!file.exists()) {
				// mkdirs creates every missing parent folder too; any failure in this method is
				// caught and ignored.
				file.mkdirs();
			}
			// File drops a trailing separator when turned into a string, so a jniPath ending in
			// "/" still yields a single slash before config.ini.
			String fileName = file + "/config.ini";
			copyFileToSdcard(fileName);
		} catch (Exception e) {
		}
	}

	private void copyFileToSdcard(String fileName) {
		try {
			File file = null;
			file = new File(fileName);
			// The asset is copied only when no file exists yet, so a config.ini already on disk is
			// kept across launches.
			if (!file.exists()) {
				OutputStream myOutput = new FileOutputStream(fileName);// 打开要写入的config.ini
				InputStream myInput = APP.GetMainActivity().getAssets()
						.open("config.ini");
				// Copies in 1024-byte chunks; the loop ends when read returns -1 at end of stream.
				byte[] buffer = new byte[1024];
				int length = myInput.read(buffer);
				while (length > 0) {
					myOutput.write(buffer, 0, length);
					length = myInput.read(buffer);
				}
				myOutput.flush();
				myInput.close();
				myOutput.close();
			}
			// The SDK receives the folder, not the file. It is also set when the file already
			// existed; an exception above skips it and is logged.
			SDK.DeviceSDKSetConfig(Constants.jniPath);
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}

	/**
	 * Teardown order: SDK logout, then both SDK uninit calls, then drop the cloud device cache and
	 * its singleton, then the application-level exit. Any exception stops the remaining steps and
	 * is only logged.
	 */
	public void ExitApp(String type_exit) {
		try {
			LogUtil.d(TAG,"main---start   sdk.logout:");
			SDK.Logout();
			SDK.UnInit();
			SDK.ExtUnInit();
			LogUtil.d(TAG,"main--- sdk.UnInit success:");
			// Cache key is the user id plus "_devices"; for example, user id 42 gives
			// "42_devices".
			Fun_Cloud.instance.cache.remove(Constants.userid
					+ "_devices");
			Fun_Cloud.instance.cache = null;
			Fun_Cloud.instance = null;
			BaseApplication.getInstance().exitApp(type_exit);
			// Only "close" ends the process; other types such as "play" keep the app running so
			// that another screen can open.
			if ("close".equals(type_exit)) {
				System.exit(0);
			}
		} catch (Exception ex) {
			Log.e(TAG, ExceptionsOperator.getExceptionInfo(ex));
		}
	}
	
	/**
	 * Makes the cached avatar match Constants.userHeadImg. If the stored name differs, it
	 * downloads from hostUrl plus "/images/users/" plus the name, saves the image and records the
	 * name. It then shows the cached file, or the logo when no file exists.
	 */
	public void getHeadImg() {
		try {
			SharedPreferences preferences = APP.GetMainActivity()
					.getSharedPreferences("Info_Login",
							android.content.Context.MODE_PRIVATE);
			_img = preferences.getString("head_img", "");
			if (!_img.equals(Constants.userHeadImg)) {
				String url = Constants.hostUrl + "/images/users/"
						+ Constants.userHeadImg;
				byte[] bmpData = HttpUtil.executeGetBytes(url);
				// A failed download returns early, leaving the image view and
				// Constants.userHeadImg unchanged.
				if (null == bmpData)
					return;

				FileUtil.deleteFile(BitmapUtils.path);
				Bitmap bitmap = BitmapFactory.decodeByteArray(bmpData, 0,
						bmpData.length);
				if (bitmap != null) {
					_img = Constants.userHeadImg;
					// The decoded bitmap is saved under the new name with quality 30, and only
					// then is the name stored in preferences.
					BitmapUtils.CompressToFile(bitmap, _img, 30);
					preferences.edit()
							.putString("head_img", Constants.userHeadImg)
							.commit();
				} else {
					// Undecodable data still adopts the new name but clears the stored preference,
					// so the next call compares unequal and downloads again.
					_img = Constants.userHeadImg;
					preferences.edit().putString("head_img", "").commit();
				}
			}
			Constants.userHeadImg = _img;
			File file = new File(BitmapUtils.path + Constants.userHeadImg);
			if (file.exists()) {
				Bitmap bt = BitmapFactory.decodeFile(BitmapUtils.path + _img);
				if (bt != null) {
					me_photo.setImageBitmap(bt);
				}
			} else {
				// With no cached file, the default logo is shown and the preference is cleared, so
				// a later call retries the download.
				me_photo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_logo));
				preferences.edit().putString("head_img", "").commit();
			}

		} catch (Exception ex) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(ex));
		}
	}
	
	@SuppressLint("InflateParams")
	class LogoutDialog extends Dialog implements android.view.View.OnClickListener {

		/**
		 * Inflates the sheet layout, picks the title from the outer logout flag, anchors the
		 * window to the bottom and shows it at once. The buttons are looked up after
		 * setContentView, because before that the dialog has no views to find.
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
			// A very large minimum width makes the layout stretch across the whole dialog width.
			layout.setMinimumWidth(10000);

			Window w = this.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.x = 0;
			lp.y = -1000;
			lp.gravity = Gravity.BOTTOM;
			this.onWindowAttributesChanged(lp);
			this.setCanceledOnTouchOutside(true); // 设置窗口外可点击
			this.setContentView(layout); // 在dialog上加上Layout
			this.show(); // 最后要调用show，要不然不可见
			this.findViewById(R.id.logout_confirm).setOnClickListener(LogoutDialog.this);
			this.findViewById(R.id.logout_cancel).setOnClickListener(LogoutDialog.this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.logout_confirm:
				// Logout confirm runs ExitApp with "play", which keeps the process alive, and then
				// opens the login screen; otherwise the main activity is finished and ExitApp with
				// "close" ends the process.
				if (logout) {
					_logoutDialog.dismiss();
					Main.Instance.ExitApp("play");
					forwardTo(PRE_LOG_IN);
				}else{
					_logoutDialog.dismiss();
					APP.GetMainActivity().finish();
					Main.Instance.ExitApp("close");
				}
				break;
			case R.id.logout_cancel:
				// Resetting the flag means the next dialog shows the exit title unless the exit
				// button sets it again.
				logout = false;
				this.dismiss();
				break;
			default:
				break;
			}
		}
	}


}
