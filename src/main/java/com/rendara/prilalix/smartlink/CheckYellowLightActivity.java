/*
 * Asks the user to check that the device's indicator light is flashing during smartlink setup. A
 * dot image fades in a loop to mimic the light. Confirming moves on to RaiseVolumeActivity. Saying
 * it isn't flashing shows a help dialog with a language-specific picture, and back closes the
 * screen.
 */
package com.rendara.prilalix.smartlink;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;

import com.prilalix.laviewpano.R;
import com.utils.Constants;
import com.views.BaseApplication;

/**
 * 
 * 描述：检查指示灯黄色闪烁界面
 */

@SuppressLint("NewApi")
public class CheckYellowLightActivity extends Activity implements OnClickListener {

	/**
	 * These view references are assigned in initView, which onCreate calls after setContentView,
	 * because the findViewById lookups need the layout in place.
	 */
	private ImageView					back;
	private CustomTextView				noSplash;
	private ImageView					blueDot;
	private Button						splashed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sl_activity_check_yellow_light);
		initView();
		BaseApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		noSplash = (CustomTextView) findViewById(R.id.noSplash);
		blueDot = (ImageView) findViewById(R.id.blueDot);
		splashed = (Button) findViewById(R.id.splashedButton);
		setGreenDot();

		back.setOnClickListener(this);
		noSplash.setOnClickListener(this);
		splashed.setOnClickListener(this);
	}

	/*
	 * Android动画：创建绿色的小圆点，实现渐变效果
	 */
	private void setGreenDot() {
		//透明渐变动画
		AnimationSet animationSet = new AnimationSet(true);
		// Fades from fully opaque to transparent over 1000 ms, and Integer.MAX_VALUE repeats keep
		// it running while the screen is shown, until back clears it.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);// 1~0透明度变换
		alphaAnimation.setDuration(1000);// 执行时间
		alphaAnimation.setRepeatCount(Integer.MAX_VALUE); // 设置无限循环

		animationSet.addAnimation(alphaAnimation);
		blueDot.startAnimation(animationSet);// 启动动画
	}

	@Override
	public void onClick(View v) {
		Dialog dialog;
		switch (v.getId()) {
			case R.id.back:
				blueDot.clearAnimation();
				CheckYellowLightActivity.this.finish();
				break;
			case R.id.splashedButton:
				// This screen is finished before the next step starts, so going back from
				// RaiseVolumeActivity does not land here.
				finish();
				startActivity(new Intent(CheckYellowLightActivity.this, RaiseVolumeActivity.class));
				break;
			case R.id.noSplash:
				// Only a language code of exactly "zh" picks the Chinese image and any other value
				// uses the English one, while the message text comes from resources either way.
				if (Constants.language.equals("zh")) {
					dialog = new CustomDialog(CheckYellowLightActivity.this,
							getResources().getString(R.string.sl_green_light_no_splash),
							R.drawable.sl_check_yellowlight);
				} else {
					dialog = new CustomDialog(CheckYellowLightActivity.this,
							getResources().getString(R.string.sl_green_light_no_splash),
							R.drawable.sl_check_yellowlight_en);
				}
				dialog.show();
				break;
		}
	}
}
