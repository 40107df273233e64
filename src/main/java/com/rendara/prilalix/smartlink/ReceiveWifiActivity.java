/*
 * Shows the setup step after Wi-Fi login. Next opens the connecting screen, and back reopens the
 * login screen. A static instance field points to the live activity from onCreate until onDestroy.
 * The hardware back key opens a dialog instead of leaving. The public onClick handles an exit id,
 * which stops SnifferSmartLinker and finishes, and a continue-wait id, which dismisses that
 * dialog.
 */
package com.rendara.prilalix.smartlink;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.prilalix.laviewpano.R;
import com.views.BaseApplication;

public class ReceiveWifiActivity extends Activity {

	private Button next;
	protected static final String TAG = "ConnectingActivity2";
	private Dialog dialog;
	public static ReceiveWifiActivity instance = null;
	private ImageView back;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_activity_receive_wifi);
		instance = this;
		next = (Button) findViewById(R.id.btn_next);
		back = (ImageView) findViewById(R.id.btnWifiBack);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ReceiveWifiActivity.this, ConnectingActivity.class));
				finish();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				startActivity(new Intent(ReceiveWifiActivity.this, WifiLoginActivity.class));
			}
		});
		BaseApplication.getInstance().addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog = new CustomDialog(ReceiveWifiActivity.this, 3, null);
			// Setting cancelable to false keeps back presses from dismissing the dialog, so one of
			// its choices has to be taken.
			dialog.setCancelable(false);
			// Skips showing the dialog when the activity is already finishing, because its window
			// is going away.
			if (!isFinishing()) {
				dialog.show();
			}
			// Consuming the key prevents the default back behaviour, which would finish this
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnExit:
			SnifferSmartLinker.getInstance().stop();
			finish();
			break;
		case R.id.btnContinueWait:
			// Refers to the dialog that onKeyDown created and closes it only if it is still on
			// screen.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		Log.d("andy", "ReceiveWifiActivity============finish()......结束广播发送");
		// Also finishes the Wi-Fi login activity through BaseApplication, so leaving this screen
		// clears that earlier step too. This is why the back button then starts a fresh login
		// screen.
		BaseApplication.getInstance().finishActivity(WifiLoginActivity.getInstance());
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the linker here as well, so it ends however the activity is destroyed, not only
		// through the exit choice.
		SnifferSmartLinker.getInstance().stop();
		// Clears the static reference so it stops pointing at a destroyed activity.
		instance = null;
		super.onDestroy();
	}
}
