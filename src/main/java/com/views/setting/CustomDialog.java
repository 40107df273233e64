/*
 * Rename dialog for one device. The constructor fills the field with the current name. OK sends
 * the trimmed new name to /modify_dev_name, together with the user id, the session id and the
 * device id given as sid. A reply with code 0 closes the dialog. When caller is also
 * "SETMainActivity", the name is written into SETMainActivity.device and its tv_right text. Any
 * other code, or an HTTP failure, shows a toast and leaves the dialog open for another try.
 */
package com.views.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.adapter.HttpUtil;
import com.basic.APP;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prilalix.laviewpano.R;
import com.utils.Constants;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Rename dialog: edits a device name, saves it on the server and, when opened from
 * SETMainActivity, shows the new name there.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private String sid, caller;
	private EditText et_dev_name;

	public CustomDialog(Context context, String sid, String devname, String caller) {
		super(context, R.style.dialog);
		this.context = context;
		this.sid = sid;
		this.caller = caller;
		setContentView(R.layout.setting_dialog_rename);
		et_dev_name = (EditText) findViewById(R.id.et_dev_name);
		et_dev_name.setText(devname);
		findViewById(R.id.btn_rename_cancel).setOnClickListener(this);
		findViewById(R.id.btn_rename_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String name = et_dev_name.getText().toString().trim();
		// Cancel, or OK with a blank or all-space name, closes the dialog without a request.
		if (v.getId() == R.id.btn_rename_cancel || name.length() == 0) {
			dismiss();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sid", Constants.userid);
		params.put("cid", Constants.session_Id);
		params.put("did", sid);
		params.put("name", name);
		HttpUtil.get(Constants.ETShostUrl + "/modify_dev_name", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A reply without a code reads as -1 and counts as a failure.
				if (response.optInt("code", -1) != 0) {
					APP.ShowToast(context.getString(R.string.FAIL_CANCEL));
					return;
				}
				// The cast below needs context to be the SETMainActivity screen. Other callers
				// only get the dialog closed.
				if ("SETMainActivity".equals(caller) && SETMainActivity.device != null) {
					SETMainActivity.device.devname = name;
					((TextView) ((Activity) context).findViewById(R.id.tv_right)).setText(name);
				}
				dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
				APP.ShowToast(context.getString(R.string.E_SER_FAIL));
			}
		});
	}
}
