/*
 * Shows the static disclaimer layout, and its back control finishes the activity so the user
 * returns to whichever screen opened it.
 */
package com.views.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.prilalix.laviewpano.R;

public class About_Disclaimer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_disclaimer);
		this.findViewById(R.id.about_disclaimer_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						About_Disclaimer.this.finish();
					}
				});
	}
}
