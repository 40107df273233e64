/*
 * Shows a device's current and available firmware versions from the launching intent, and runs the
 * upgrade once the user confirms. Confirming calls the REST endpoint /rest/sendVerUp with a signed
 * request and broadcasts the sid and language to com.views.Main. A 200 reply opens a horizontal
 * progress dialog watched by a 60-second timer. Download progress arrives as broadcasts with id
 * 32, and at 100 % the timer is swapped for a poller that sends upgrader.getState every five
 * seconds. Its id 192 replies drive the dialog until a success or failure state closes this screen
 * and SETMainActivity. mTimer holds the runnable currently posted, so finish can remove it.
 */
package com.views.setting;

import P2P.SDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.HttpUtil;
import com.basic.APP;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prilalix.laviewpano.R;
import com.utils.Constants;
import com.utils.ExceptionsOperator;
import com.utils.FileUtil;
import com.utils.LogUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends Activity {
	private TextView tv_name;
	private TextView tv_ver;
	private TextView tv_upver;
	private TextView tv_desc;

	private String name;
	private String ver;
	private String upver;
	private String desc;
	private Handler mHandler = new Handler();
	private Runnable mTimer;
	private int progress;
	private String _language;
	private ProgressDialog pDialog;
	/**
	 * Request sent by the poller; its id 192 is what the receiver matches state replies on.
	 */
	private final String getUpdateStatus = "{\"method\":\"upgrader.getState\",\"params\":\"\",\"id\":192}";
	/**
	 * Last percentage from an id 32 reply, from 0 to 100; the watchdog only gives up while it is
	 * below 100.
	 */
	private int downloadProgress;
	/**
	 * Cleared on a final state so the poller stops sending requests, although the runnable keeps
	 * reposting.
	 */
	private boolean DOWNLOADING = true;
	private Bundle data;
	/**
	 * Poll tick counter; with staCount % 5, requests go out on ticks 5, 10, 15 and so on.
	 */
	private int staCount = 0;
	/**
	 * Last Progress value from a state reply, kept so that only a change is acted on.
	 */
	private int lastFlashProgress = 0;

	protected void onCreate(Bundle sis) {
		super.onCreate(sis);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update);
		registerReceiver(receiver, intentFilter);
		initView();
		com.views.BaseApplication.getInstance().addActivity(this);
	}

	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_ver = (TextView) findViewById(R.id.tv_ver);
		tv_upver = (TextView) findViewById(R.id.tv_upver);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		if (getIntent() != null) {

			Intent i = getIntent();
			name = i.getStringExtra("dev_name");
			ver = i.getStringExtra("ver");
			upver = i.getStringExtra("upver");
			desc = i.getStringExtra("file_desc");
			// The text may hold literal backslash-r-backslash-n sequences, which become real line
			// breaks; desc must be non-null here or contains throws.
			if (desc.contains("\\r\\n")) {
				tv_desc.setText(desc.replace("\\r\\n", "\n"));
			} else {
				tv_desc.setText(desc);
			}

			tv_name.setText(name);
			tv_ver.setText(ver);
			tv_upver.setText(upver);
		}

	}

	public void update(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.prompt_title));
		builder.setMessage(getResources().getString(R.string.st_device_update_prompt));
		builder.setPositiveButton(getResources().getString(R.string.st_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The REST call is asynchronous, so this broadcast goes out before its reply
				// arrives. _language is filled at the start of update(), so it is set by the time
				// it goes into the intent.
				update(SETMainActivity.device.sid, SETMainActivity.device.userid);
				Intent i = new Intent("com.views.Main");
				i.putExtra("sid", SETMainActivity.device.sid);
				i.putExtra("lang", _language);
				APP.GetMainActivity().sendBroadcast(i);
			}

		});
		builder.setNegativeButton(getResources().getString(R.string.st_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}

		});
		builder.show();

	}

	/**
	 * Exact, case-sensitive match against the states treated as failures; a null state would
	 * throw.
	 */
	private boolean failStatus(String str) {
		String[] s = { "Invalid", "Failed", "Cancelled", "NotEnoughMemory", "FileUnmatch" };

		for (int i = 0; i < s.length; i++) {
			if (str.equals(s[i])) {
				return true;
			}
		}
		return false;
	}

	private void update(final String did, final String uid) {
		SharedPreferences preferences = getSharedPreferences("Device_List", Context.MODE_PRIVATE);
		// The key is the sid with 153 appended as text, so sid "X1" gives "X1153"; a missing key
		// gives an empty language.
		_language = preferences.getString(SETMainActivity.device.sid + 153 + "", "");
		try {

			RequestParams params = new RequestParams();
			// The same timestamp goes into the params and into the signature, so both must use
			// this one value.
			long timeStamp = System.currentTimeMillis();
			params.put("did", did);
			params.put("lang", _language);
			params.put("apiKey", Constants.apikey);
			params.put("userId", Constants.userid);
			params.put("timeStamp", timeStamp);
			params.put("sign", FileUtil.getSign(did, timeStamp, "",_language));

			HttpUtil.get(Constants.hostUrl + "/rest/sendVerUp", params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					System.out.println(response);
					try {
						int code = response.getInt("code");
						// Only code 200 starts the progress UI; other codes are shown as text from
						// SDK.GetErrorStr.
						if (code == 200) {
							showProgress();
						} else {

							APP.showToast(UpdateActivity.this,SDK.GetErrorStr(code));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtil.i("UpdateActivity", "onFailure........");
					APP.showToast(UpdateActivity.this, getString(R.string.E_SER_FAIL));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// no answer (a network error), or an error status with a JSON body
					APP.showToast(UpdateActivity.this, getString(R.string.E_SER_FAIL));
				}
			});
		} catch (Exception e) {
			LogUtil.e("UpdateActivity", ExceptionsOperator.getExceptionInfo(e));
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 点击更新设备软件之后就会显示该进度条
	 */
	public void showProgress() {
		// 创建ProgressDialog对象
		pDialog = new ProgressDialog(this);
		pDialog.setTitle(getResources().getString(R.string.st_download_data));
		// 设置进度条风格为水平
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 设置ProgressDialog 是否可以按退回按键取消
		pDialog.setCancelable(false);
		// 显示
		pDialog.show();
		// 60 one-second ticks. The receiver resets progress on every id 32 reply, so this times
		// out on silence, not on total time.
		setTimer(60, pDialog);
	}

	private void setTimer(final int sec, final ProgressDialog pd) {
		mTimer = new Runnable() {
			@Override
			public void run() {
				progress = progress + 1;
				// With equality, the check fires once per count, and a reset to 0 lets it fire
				// again after another 60 quiet seconds.
				if (progress == sec && downloadProgress < 100) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if (pd.isShowing()) {
								pd.dismiss();
								Toast.makeText(UpdateActivity.this, getResources().getString(R.string.st_device_update_prompt_fail), Toast.LENGTH_SHORT).show();
								finish();

							}
						}
					});

				}
				// Reposts itself unconditionally; only removeCallbacks stops it.
				mHandler.postDelayed(this, 1000);
			}
		};

		mHandler.postDelayed(mTimer, 1000);

	}

	private void startStatePolling() {
		// the download watchdog is done: removed here, since mTimer is about to hold the poller
		mHandler.removeCallbacks(mTimer);
		mTimer = new Runnable() {
			@Override
			public void run() {
				staCount = staCount + 1;
				// Sends a state request on every fifth tick, which is once every five seconds
				// while DOWNLOADING is true.
				if (staCount % 5 == 0 && DOWNLOADING) {
					SDK.ExtCommandReq(1, SETMainActivity.device.sid, getUpdateStatus.getBytes(), getUpdateStatus.getBytes().length);
				}
				mHandler.postDelayed(this, 1000);
			}
		};
		mHandler.postDelayed(mTimer, 1000);

	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			data = intent.getBundleExtra("data");
			int id = data.getInt("id");
			String params = data.getString("params");
			try {
				if (id == 32) {
					// params begins with the percentage before a '%', so "45%" gives 45; anything
					// else throws NumberFormatException, which is only logged.
					downloadProgress = Integer.parseInt(params.split("%")[0]);

					// The download fills only the first fifth of the bar: 45 % shows 9 and 100 %
					// shows 20, which leaves 21 to 100 for flash progress from state replies.
					pDialog.setProgress((downloadProgress) / 5);

					// Any download reply restarts the 60-second watchdog count.
					progress = 0;
					if (downloadProgress == 100) {
						// Swaps the watchdog for the state poller; the title change marks the move
						// from download to flashing.
						startStatePolling();
						pDialog.setTitle(getResources().getString(R.string.st_updating));
					}
				} else if (id == 192) {// 获取升级状态

					JSONObject jsonObj = new JSONObject(params);

					int nSdkProgress = jsonObj.getInt("Progress");
					if (lastFlashProgress != nSdkProgress) {
						lastFlashProgress = nSdkProgress;
						progress = 0;
					}
					// Values of 20 or less are skipped so the bar does not drop below the point
					// where the download left it.
					if (nSdkProgress > 20) {
						pDialog.setProgress(nSdkProgress);
					}

					String state = jsonObj.getString("State");
					if (failStatus(state)) {
						DOWNLOADING = false;
						pDialog.dismiss();
						Toast.makeText(UpdateActivity.this, getResources().getString(R.string.st_device_update_prompt_fail), Toast.LENGTH_SHORT).show();
						// Closes SETMainActivity as well as this screen; return skips the success
						// check below.
						SETMainActivity.getInstance().finish();
						finish();
						return;
					} else if (state.equals("Succeeded")) {

						DOWNLOADING = false;
						pDialog.setProgress(100);
						pDialog.dismiss();

						Toast.makeText(UpdateActivity.this, getResources().getString(R.string.update_success), Toast.LENGTH_LONG).show();

						SETMainActivity.getInstance().finish();
						finish();
						return;
					}
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	};
	/**
	 * Action that download and state replies are broadcast on; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	IntentFilter intentFilter = new IntentFilter("com.views.setting.UpdateActivity");

	/*
	 * 结束这个Activity时，关闭它里面的Timer
	 */

	@Override
	public void finish() {
		// Removes whichever runnable mTimer holds at this moment, the watchdog or the poller.
		mHandler.removeCallbacks(mTimer);
		super.finish();
	}

}
