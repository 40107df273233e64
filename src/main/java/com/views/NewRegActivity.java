/*
 * One screen serves two flows, chosen by the "type" extra. Sign-up and password reset send the
 * same username and double-MD5 password to different endpoints. A submit runs checkInput on the UI
 * thread, then sends the request on a worker thread and reports back with a toast on the UI
 * thread. The screen closes, with RESULT_OK, only on success.
 */
package com.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.prilalix.laviewpano.R;
import com.utils.Constants;
import com.utils.ExceptionsOperator;
import com.utils.HttpURLConnectionTools;
import com.utils.LogUtil;
import com.utils.MD5Util;
import com.utils.Validate;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 注册 / 找回密码 (extra "type": "register" 或 "retrievePwd")
 */
public class NewRegActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "NewRegActivity";
	private EditText _user, _pwd, _pwdRepeat;
	private boolean _isReg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_reg);
		// Any value other than exactly "register", including none, selects the reset flow.
		_isReg = "register".equals(getIntent().getStringExtra("type"));
		((TextView) findViewById(R.id.reg_title)).setText(_isReg ? R.string.acc_register : R.string.acc_retrieve);
		_user = (EditText) findViewById(R.id.reg_user);
		_pwd = (EditText) findViewById(R.id.reg_pwd);
		_pwdRepeat = (EditText) findViewById(R.id.reg_pwd_repeat);
		findViewById(R.id.reg_back).setOnClickListener(this);
		findViewById(R.id.reg_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.reg_back) {
			finish();
		} else if (checkInput()) {
			// Sends the same trimmed values that checkInput validated.
			submit(_user.getText().toString().trim(), _pwd.getText().toString().trim());
		}
	}

	// 与修改密码相同的检查
	private boolean checkInput() {
		// The checks stop at the first failure, in this order: user, empty password, format, empty
		// repeat, match. For example, "abc123" with repeat "abc124" passes the first four and
		// fails the last.
		String pwd = _pwd.getText().toString().trim();
		String repeat = _pwdRepeat.getText().toString().trim();
		if (_user.getText().toString().trim().isEmpty()) {
			return toast(R.string.Err_USER_NULL);
		}
		if (pwd.isEmpty()) {
			return toast(R.string.pwd_newEmpty);
		}
		if (!Validate.isNumAndChar(pwd)) {
			return toast(R.string.pwd_formatDesc);
		}
		if (repeat.isEmpty()) {
			return toast(R.string.pwd_confrimEmpty);
		}
		if (!pwd.equals(repeat)) {
			return toast(R.string.pwd_confrimNoMatch);
		}
		return true;
	}

	/**
	 * Returns false so that a check can show its message and fail in a single return statement.
	 */
	private boolean toast(int res) {
		Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
		return false;
	}

	private void submit(final String user, final String pwd) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					// The username is URL-encoded; the password is sent as the MD5 of its own MD5
					// hex, which contains only hex characters.
					Map<String, Object> map = HttpURLConnectionTools.get(Constants.ETShostUrl + (_isReg ? "/register" : "/retrieve_pwd")
							+ "?username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + MD5Util.MD5(MD5Util.MD5(pwd)));
					// Success needs HTTP 200 and a body whose own "code" is 0; a body without
					// "code" also counts, since getIntValue reads it as 0.
					ok = Integer.parseInt(map.get("code").toString()) == HttpURLConnection.HTTP_OK
							&& JSON.parseObject(map.get("data").toString()).getIntValue("code") == 0;
				} catch (Exception e) {
					LogUtil.e(TAG, ExceptionsOperator.getExceptionInfo(e));
				}
				final boolean result = ok;
				// The toast, setResult and finish must run on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (_isReg) {
							toast(result ? R.string.acc_reg_ok : R.string.acc_reg_fail);
						} else {
							toast(result ? R.string.pwd_mofiSucc : R.string.pwd_modiFail);
						}
						// On failure the screen stays open for another try.
						if (result) {
							setResult(RESULT_OK);
							finish();
						}
					}
				});
			}
		}).start();
	}
}
