/*
 * Shows the help layout with no title bar, and its back button just finishes the screen. The
 * screen is not added to the application's activity stack.
 */
package com.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.prilalix.laviewpano.R;

/**
 * 帮助页面
 */
public class NewDetailHelp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_detail_help);
		findViewById(R.id.help_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
