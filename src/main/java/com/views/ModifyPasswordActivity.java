/*
 * Lets a signed-in user change their password in two server round trips. Tapping the complete
 * label runs the local checks in checkPwd. checkOldPwd then posts the old password to
 * "/android/vaildOldPwd", and only a true "result" leads modifyPwd to post the change to
 * "/android/updatePwd", which toasts and closes on success. The user ID is the "sid" that login
 * saved in the Info_Login preferences, and each request carries Constants.sessionId.
 */
package com.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.HttpUtil;
import com.basic.APP;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prilalix.laviewpano.R;
import com.utils.Constants;
import com.utils.ExceptionsOperator;
import com.utils.LogUtil;
import com.utils.Validate;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ModifyPasswordActivity extends Activity implements View.OnClickListener{
	/**
	 * Same file name as Login.SAVEFILE, where login stores "sid".
	 */
	static final String SAVEFILE = "Info_Login";
	private TextView complete;
	String userId ="";
	private EditText oldPwd;
	private EditText newPwd;
	private EditText newPwdRepeat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_modify_password);
        
        SharedPreferences sp = APP.GetMainActivity().getSharedPreferences(SAVEFILE, Context.MODE_PRIVATE);
        // Empty when no login has stored a sid.
        userId = sp.getString("sid", "");
        
        complete = (TextView) findViewById(R.id.tv_complete);
        complete.setVisibility(View.VISIBLE);
        complete.setOnClickListener(this);
        
        oldPwd= (EditText) findViewById(R.id.et_old_pwd);
        newPwd= (EditText) findViewById(R.id.et_new_pwd);
        newPwdRepeat= (EditText) findViewById(R.id.et_new_pwd_repeat);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.tv_complete:
				if (checkPwd()) {
					checkOldPwd();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.e("ModifyPasswordActivity", ExceptionsOperator.getExceptionInfo(e));
		}
	}
	
	/**
	 * Only a 200 response with "result" true moves on to modifyPwd. A false result shows the
	 * wrong-password toast, a JSON error is only printed, and a transport failure shows the
	 * verification-failure toast.
	 */
	private void checkOldPwd() {
		RequestParams params = new RequestParams();
		params.put("userId",userId);
		params.put("password",oldPwd.getText().toString().trim());
		params.put("sessionId", Constants.sessionId);
		HttpUtil.post(Constants.hostUrl+"/android/vaildOldPwd", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				if (statusCode == HttpURLConnection.HTTP_OK) {
					try {
						boolean result = json.getBoolean("result");
						if (result) {
							ModifyPasswordActivity.this.modifyPwd();
						}else {
							APP.ShowToast(getString(R.string.pwd_error));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				APP.ShowToast(getString(R.string.pwd_veriFail));
			}
		});
	}
	
	public void modifyPwd() {
		RequestParams params = new RequestParams();
		params.put("userId",userId);
		params.put("password",oldPwd.getText().toString().trim());
		// Takes the repeat field as the new password, which checkPwd has already required to equal
		// newPwd; the old password is sent again.
		params.put("newPwd",newPwdRepeat.getText().toString().trim());
		params.put("sessionId", Constants.sessionId);
		HttpUtil.post(Constants.hostUrl+"/android/updatePwd", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				if (statusCode == HttpURLConnection.HTTP_OK) {
					try {
						String result = json.getString("result");
						// Only the result "pwd_error" counts as failure; any other string is
						// treated as success and closes the screen.
						if (result.equals("pwd_error")) {
							APP.ShowToast(getString(R.string.pwd_modiFail));
						}else {
							APP.ShowToast(getString(R.string.pwd_mofiSucc));
							ModifyPasswordActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				APP.ShowToast(getString(R.string.E_SER_FAIL));
			}
		});
	}

	/**
	 * Runs the checks in order on trimmed text, and the first failure shows its toast and returns
	 * false. The old password only needs at least 6 characters, and both new fields must pass
	 * Validate.isNumAndChar. For example, old "abc123" with new "abc123" fails as identical, and
	 * new "abc1234" with repeat "abc1235" fails as a mismatch.
	 */
	public boolean checkPwd() {
		String _oldPwd = oldPwd.getText().toString().trim();
		if (_oldPwd.isEmpty()) {
			Toast.makeText(this, getResources().getString(R.string.pwd_oldEmpty), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (_oldPwd.length()<6) {
			APP.showToast(this, getString(R.string.pwd_formatDesc));
			return false;
		}
		String _newPwd = newPwd.getText().toString().trim();
		if (_newPwd.isEmpty()) {
			Toast.makeText(this, getResources().getString(R.string.pwd_newEmpty), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!Validate.isNumAndChar(_newPwd)) {
			APP.showToast(this, getString(R.string.pwd_formatDesc));
			return false;
		}
		String _newPwdRepeat = newPwdRepeat.getText().toString().trim();
		if (_newPwdRepeat.isEmpty()) {
			Toast.makeText(this, getResources().getString(R.string.pwd_confrimEmpty), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!Validate.isNumAndChar(_newPwdRepeat)) {
			APP.showToast(this, getString(R.string.pwd_formatDesc));
			return false;
		}
		if (_oldPwd.equals(_newPwd)) {
			Toast.makeText(this, getResources().getString(R.string.pwd_newidentical), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!_newPwd.equals(_newPwdRepeat)) {
			Toast.makeText(this, getResources().getString(R.string.pwd_confrimNoMatch), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
