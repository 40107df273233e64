/*
 * Shows one step of a guided setup. The back button returns to the yellow-light check screen, the
 * next button moves on to the Wi-Fi login screen, and the no-sound text opens a help dialog. The
 * activity registers itself with BaseApplication when created.
 */
package com.rendara.prilalix.smartlink;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.prilalix.laviewpano.R;
import com.utils.Constants;
import com.views.BaseApplication;

public class RaiseVolumeActivity extends Activity implements View.OnClickListener {

	private ImageView btnRaiseVolumeBack;
	private Button btnNext;
	private CustomTextView noSound;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_activity_raise_volume);
		btnRaiseVolumeBack = (ImageView) findViewById(R.id.btnRaiseVolumeBack);
		btnNext = (Button) findViewById(R.id.btnNext);
		noSound = (CustomTextView) findViewById(R.id.noSound);

		noSound.setOnClickListener(this);
		btnRaiseVolumeBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);

		BaseApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnRaiseVolumeBack:
			// Finishing before starting the next screen removes this step from the back stack, so
			// setup steps replace one another rather than pile up.
			finish();
			startActivity(new Intent(this, CheckYellowLightActivity.class));
			break;
		case R.id.btnNext:
			finish();
			startActivity(new Intent(this, WifiLoginActivity.class));
			break;
		case R.id.noSound:
			Dialog dialog;
			// The dialog picture is chosen by language: "zh" gets the Chinese image, and any other
			// value gets the English one.
			if (Constants.language.equals("zh")) {
				dialog = new CustomDialog(this, getResources().getString(R.string.sl_no_sound), R.drawable.sl_raise_volumn);
			} else {
				dialog = new CustomDialog(this, getResources().getString(R.string.sl_no_sound), R.drawable.sl_raise_volumn_en);
			}
			dialog.show();
			break;

		default:
			break;
		}
	}
}
