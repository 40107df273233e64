/*
 * Shows the sign-in screen, restores saved server addresses, area code and credentials from shared
 * preferences, and can sign in by itself when a saved user exists and the auto-login setting is
 * not "off". The login button checks the fields and the network, shows a wait dialog, and runs the
 * server request on a new thread. loginForETS then either saves the returned user data and opens
 * Main, or posts a negative code to MyHandler, which shows the matching toast. Server addresses,
 * session and user values are shared through static fields of Constants, read and written here.
 */
package com.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.basic.Local;
import com.google.android.gcm.GCMRegistrar;
import com.prilalix.laviewpano.R;
import com.utils.Constants;
import com.utils.ExceptionsOperator;
import com.utils.FileUtil;
import com.utils.HttpURLConnectionTools;
import com.utils.LogUtil;
import com.utils.Loger;
import com.utils.MD5Util;
import com.utils.SIMCardInfo;
import com.views.country.CountryCodeActivity;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class Login extends Activity implements View.OnClickListener {

	private String TAG = Login.class.getSimpleName();
	public static final String SETFILE = "Info_Set";
	public static final String SAVEFILE = "Info_Login";
	/**
	 * Directory for log files, set on every onCreate through setFilePath from getFilePath.
	 */
	public static String logPath = "";
	private EditText _user, _pwd;
	private Button _btnLogin;
	private Button _pwdEye;
	public Context context = null;
	public Dlg_Wait _dlgWait = null;
	public String _actionName = "";
	private boolean _isEye = false;
	private LinearLayout _linearCode;
	private Button _btnCountryCode;
	private TextView _country;

	/**
	 * Timestamp such as "0315142530.123" (month, day, hour, minute, second, milliseconds), sent as
	 * time_token and written into log lines.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss.SSS");
	/**
	 * Built while the activity is constructed on the main thread, so its messages run there; the
	 * login thread posts result codes to it instead of touching views itself.
	 */
	private MyHandler _handler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.login);

		_dlgWait = new Dlg_Wait(this, R.style.dialog);
		BaseApplication.getInstance().addActivity(this);
		context = this;

		// Both policies only log violations, so disk or network work on the main thread is
		// reported but does not stop the app.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog()
				.build());

		// Clears any previous session before a new login.
		Constants.sessionId = 0L;
		_actionName = "/logon_v1";

		_btnLogin = (Button) findViewById(R.id.login_btn_login);
		_btnLogin.setOnClickListener(this);
		_pwdEye = (Button) findViewById(R.id.pwd_eye);
		_pwdEye.setOnClickListener(this);
		findViewById(R.id.login_a_reg).setOnClickListener(this);
		findViewById(R.id.login_a_retrieve).setOnClickListener(this);
		_linearCode = (LinearLayout) findViewById(R.id.linear_Code);
		_btnCountryCode = (Button) findViewById(R.id.btn_CountryCode);
		_linearCode.setOnClickListener(this);
		_btnCountryCode.setOnClickListener(this);
		_user = (EditText) findViewById(R.id.tvUser);
		_pwd = (EditText) findViewById(R.id.tvpassword);
		_country = (TextView) findViewById(R.id.tv_CountryCode);

		// Server addresses saved by the country selection; when no "web_info" is stored, the
		// Constants hosts keep whatever values they already hold.
		SharedPreferences pref = getSharedPreferences("COUNTRY", Context.MODE_PRIVATE);
		String webInfo = pref.getString("web_info", "");
		if (!webInfo.equals("")) {
			Constants.hostUrl = webInfo;
			if (pref.getString("ac", "").equals("+992")) {// 保存该国家代码对应的web地址
				Constants.TempHostUrl = Constants.hostUrl;
			}
			Constants.ETShostUrl = pref.getString("reg_info", "");
			Constants.ETS_info = pref.getString("ets_info", "");
			_country.setText(pref.getString("ac", ""));
		}

		// Must run before any login so that logPath is set.
		setFilePath(getFilePath());

		// 将窗口的软键盘默认状态初始化为隐藏状态
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Runs last because it may call onClick(_btnLogin), which needs the views, the wait dialog
		// and the restored hosts.
		ReadUserInfo();
	}

	// 获取文件存储路径
	private String getFilePath() {
		String localPath;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			localPath = Environment.getExternalStorageDirectory() + "/";
		} else {
			localPath = Environment.getDataDirectory() + "/";
		}
		return localPath;
	}

	// 设置日志路径
	@SuppressLint("SdCardPath")
	public void setFilePath(String path) {
		// When getFilePath fell back to "/data/", the app's own files directory is used instead,
		// giving ".../files/LaViewPano/logs/".
		if (path.equals("/data/"))
			path = getApplicationContext().getFilesDir().getAbsolutePath() + "/";

		logPath = path + "LaViewPano/logs/";
	}

	@Override
	public void onClick(View v) {
		// Any exception from a click is logged and swallowed, so a failed click leaves the screen
		// as it was.
		try {
			switch (v.getId()) {
			case R.id.btn_CountryCode:
				Intent intent = new Intent(Login.this, CountryCodeActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.linear_Code:
				Intent intent1 = new Intent(Login.this, CountryCodeActivity.class);
				startActivityForResult(intent1, 1);
				break;
			case R.id.login_btn_login:
				final String user = _user.getText().toString();
				final String pwd = _pwd.getText().toString();
				// Taken on the UI thread before the request thread starts, and sent as time_token.
				final String time = sdf.format(new Date());

				Loger.print("logining... user:" + user + " time:" + time);

				// Whitespace-only input is rejected, but the untrimmed text is what gets sent.
				if ("".equals(user.trim()) || "".equals(pwd.trim())) {
					showToast(getText(R.string.Err_USER_NULL).toString());
					return;
				}

				String str = getText(R.string.logining).toString();

				// isNetworkAvailable also sets Constants.netWakeType (1 Wi-Fi, 0 mobile), which is
				// read right after to pick the dialog text.
				if (isNetworkAvailable()) {
					if (Constants.netWakeType == 0) {
						str = getText(R.string.login_netWake_mobile).toString();
					}

					_dlgWait.show();
					_dlgWait.UpdateText(str);

					PushServiceFactory.init(getApplicationContext());
					CloudPushService pushService = PushServiceFactory.getCloudPushService();
					// The push device ID is read on the UI thread and captured by the request
					// thread through the final local.
					final String push_id = pushService.getDeviceId();
					Log.i("andy", "NewLogin========push_id========" + push_id);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The password is hashed twice with MD5Util.MD5 and the username and
							// device info are URI-encoded; a null registration ID is concatenated
							// as the text "null", and any spaces left are replaced with %20.
							String query = "?username=" + Uri.encode(user) + "&password=" + MD5Util.MD5(MD5Util.MD5(pwd)) + "&registrationId=" + getRegistrationId()
									+ "&deviceInfo=" + Uri.encode(getDeviceInfo()) + "&time_token=" + time + "&push_id=" + push_id;
							query = query.replaceAll(" ", "%20");
							loginForETS(query);
						}
					}).start();
				} else {
					showToast(getText(R.string.Err_NetConnect).toString());
				}

				break;
			case R.id.pwd_eye:
				if (_isEye) {
					_isEye = false;
					_pwdEye.setBackgroundResource(R.drawable.login_eyeclose);
					_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					_isEye = true;
					_pwdEye.setBackgroundResource(R.drawable.login_eye);
					_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				break;
			case R.id.login_a_reg:
				forward(NewRegActivity.class, "register");
				break;
			case R.id.login_a_retrieve:
				forward(NewRegActivity.class, "retrievePwd");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}

	/**
	 * Runs on the background thread and GETs ETShostUrl + "/logon_v1" + query, expecting a map
	 * with "code" and "data". A non-200 code or any exception posts -3, a "msg" other than
	 * "success" posts -1, a JSONException or an empty sid posts -4, and success saves the user and
	 * opens Main.
	 */
	private void loginForETS(String query) {
		Map<String, Object> map;
		try {
			map = HttpURLConnectionTools.get(Constants.ETShostUrl + _actionName + query);
			Log.i("andy", "登陆===================" + Constants.ETShostUrl + _actionName);
			int code = Integer.parseInt(map.get("code").toString());
			if (code == HttpURLConnection.HTTP_OK) {
				JSONObject jsonResult = new JSONObject(map.get("data").toString());
				try {
					String msg = jsonResult.getString("msg");

					if ("success".equals(msg)) {
						String data = jsonResult.getString("data");
						String time_token = "";

						if (jsonResult.has("time_token")) {
							time_token = jsonResult.getString("time_token");
						} else {
							Log.d(TAG, "time_token is null!");
						}
						Constants.session_Id = jsonResult.getString("session_id");
						// "data" is itself a JSON string; if it has no "sid", getString gives
						// null, sid.equals throws a NullPointerException, and the outer catch
						// posts -3.
						String sid = JSON.parseObject(data).getString("sid");
						if (sid.equals("")) {
							_handler.sendEmptyMessage(-4);
						} else {
							SaveUserInfo(data, time_token);// Save userInfo
							load();
							LogUtil.d(TAG, "login success time:" + sdf.format(new Date()));
						}
					} else {
						LogUtil.d("NewLogin", map.get("data").toString());
						_handler.sendEmptyMessage(-1);
					}

				} catch (JSONException e) {
					_handler.sendEmptyMessage(-4);
					LogUtil.e("NewLogin", e);
					Loger.print("login onSuccess exception time:" + sdf.format(new Date()));
				}
			} else {
				_handler.sendEmptyMessage(-3);
			}
		} catch (Exception e) {
			_handler.sendEmptyMessage(-3);
			LogUtil.e("NewLogin", ExceptionsOperator.getExceptionInfo(e));
		} finally {
			try {
				if (_dlgWait != null && _dlgWait.isShowing()) {
					_dlgWait.dismiss();
				}
			} catch (Exception e1) {

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, so any opened screen returning result code 1
		// with a non-empty "ac" extra updates the area code label; a null intent throws and is
		// ignored.
		switch (resultCode) {
		case 1:
			try {
				if (data.getStringExtra("ac") != null && !data.getStringExtra("ac").equals("")) {
					_country.setText(data.getStringExtra("ac"));
				}
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens clazz with a "type" extra ("register" or "retrievePwd") and request code 1, so its
	 * result also passes through onActivityResult.
	 */
	private void forward(Class clazz, String type) {
		Intent intent = new Intent(this, clazz);
		intent.putExtra("type", type);
		startActivityForResult(intent, 1);
	}

	private void showToast(String str) {
		try {
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}

	/**
	 * Starts Main before finishing this screen, which removes the login screen from the back
	 * stack.
	 */
	private void load() {
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
		closeLogin();
	}

	public void closeLogin() {
		try {
			if (_dlgWait.isShowing()) {
				_dlgWait.dismiss();
			}

			finish();
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				showToast(getText(R.string.Err_USER_ERROR).toString());
				break;
			case -2:
				showToast(getText(R.string.Err_USER_DISABLE).toString());
				break;
			case -3:
				showToast(getText(R.string.Err_CONNET).toString());
				break;
			case -4:
				showToast(getText(R.string.Err_USERINFO_ERROR).toString());
				break;
			case 102:
				FileUtil.getSubUserForDevice();// 登录成功获取用户下设备信息
				break;
			}
		}
	}

	/**
	 * Restores the last user from "user0" and "pwd0". The password is filled in unless the SETFILE
	 * setting "bcmm" is "off", and a missing setting counts as on.
	 */
	public void ReadUserInfo() {
		try {
			SharedPreferences pr_user = getSharedPreferences(SAVEFILE, MODE_PRIVATE);
			String strUser = pr_user.getString("user0", "");
			String strPwd = pr_user.getString("pwd0", "");
			Constants.userName = strUser;
			_user.setText(strUser);// 用户名默认显示最后一个
			// 获取记住密码或设置中设置的值
			SharedPreferences sp = getSharedPreferences(SETFILE, Context.MODE_PRIVATE);
			String rememberPassword = sp.getString("bcmm", "");
			if (!"off".equals(rememberPassword)) {
				_pwd.setText(strPwd);
			}

			String autoLogin = "";
			if (pr_user != null && pr_user.getString("user0", "") != "" && pr_user.getString("pwd0", "") != "") {
				autoLogin = getSharedPreferences(SETFILE, Context.MODE_PRIVATE).getString("zddl", "");// 获取自动登录设置状态
				if (!"off".equals(autoLogin)) {
					// Auto-login goes through the same click path as the button, including the
					// empty-field and network checks; it is skipped when "zddl" is "off".
					onClick(_btnLogin);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
		}
	}

	/**
	 * Stores the username, then stores the password or removes it depending on "bcmm". It copies
	 * every non-empty field of the server's user JSON into SAVEFILE under its own key. A "sid" key
	 * also sets Constants.userid and schedules message 102. An "img" key keeps only the part after
	 * the last slash, so "a/b/c.png" becomes "c.png". commit writes synchronously, and the method
	 * always returns 0.
	 */
	private int SaveUserInfo(String userInfo, String time_token) {
		Loger.print("SaveUserInfo time:" + sdf.format(new Date()) + " userData:" + userInfo + " token:" + time_token);

		SharedPreferences pr_user = getSharedPreferences(SAVEFILE, MODE_PRIVATE);
		Editor et = pr_user.edit();

		Constants.userName = _user.getText().toString();
		et.putString("user0", Constants.userName);
		// 不记住密码时不保存密码
		if ("off".equals(getSharedPreferences(SETFILE, Context.MODE_PRIVATE).getString("bcmm", ""))) {
			et.remove("pwd0");
		} else {
			et.putString("pwd0", _pwd.getText().toString());
		}
		com.alibaba.fastjson.JSONObject userJson = JSON.parseObject(userInfo);
		Set<String> keys = userJson.keySet();
		for (String key : keys) {
			if (!"".equals(userJson.getString(key)) && userJson.getString(key) != null) {
				et.putString(key, userJson.getString(key));
				if ("sid".equals(key)) {
					Constants.userid = userJson.getString(key);

					Loger.print("SaveUserInfo setJpushAlias time:" + sdf.format(new Date()) + " token:" + time_token);

					_handler.sendEmptyMessageDelayed(102, 500);
				} else if ("img".equals(key)) {
					String img = userJson.getString(key);
					int lastIndexOf = img.lastIndexOf("/");
					Constants.userHeadImg = img.substring(lastIndexOf + 1, img.length());
				}
			}
		}
		et.commit();
		return 0;
	}
	
	/**
	 * Expects "registrationId,alias,time_token" separated by commas; fewer than three parts throw
	 * an ArrayIndexOutOfBoundsException, which is swallowed with no request sent.
	 */
	public void setAlias(String s) {
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("registrationId", s.split(",")[0]);
			param.put("alias", s.split(",")[1]);
			param.put("time_token", s.split(",")[2]);
			param.put("sessionId", Constants.sessionId + "");
			Map<String, Object> map = HttpURLConnectionTools.post(Constants.hostUrl + "/jpush/setAlias", param);
			int code = Integer.parseInt(map.get("code").toString());
			if (code != HttpURLConnection.HTTP_OK) {
				showToast(getResources().getString(R.string.E_SER_FAIL));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns true only for a connected Wi-Fi or mobile network; other connected types return
	 * false and leave netWakeType unchanged, and any exception also gives false.
	 */
	private boolean isNetworkAvailable() {
		boolean bRet = false;
		try {
			ConnectivityManager mgrConn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != mgrConn) {
				NetworkInfo netinfo = mgrConn.getActiveNetworkInfo();
				if (null != netinfo) {
					if (netinfo.isConnected()) {
						if (netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
							Constants.netWakeType = 1;
							bRet = true;
						} else if (netinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							Constants.netWakeType = 0;
							bRet = true;
						}
					} else {
						Log.e(TAG, "当前没有网络连接，请确保你已经打开网络 ");
						bRet = false;
					}
				}
			}

		} catch (Exception e) {
		}

		return bRet;
	}

	/**
	 * A GCM registration ID is fetched only when Constants.LOCAL is Local.US; otherwise null is
	 * returned.
	 */
	public String getRegistrationId() {
		if (Constants.LOCAL.equals(Local.US)) {
			return GCMRegistrar.getRegistrationId(this);
		} else {
			return null;
		}
	}

	public String getDeviceInfo() {
		return new SIMCardInfo(this).getDeviceInfo();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// After this, closeLogin would fail on _dlgWait, but its catch logs the error; loginForETS
		// checks for null.
		_dlgWait = null;
		context = null;
		super.onDestroy();
	}

}
