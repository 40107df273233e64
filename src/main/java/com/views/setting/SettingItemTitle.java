/*
 * A title bar inflated from setting_title that shows the cv_a_title text and finishes the hosting
 * activity when the back image is tapped.
 */
package com.views.setting;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalix.laviewpano.R;

public class SettingItemTitle extends RelativeLayout {
	private TextView tv_title;
	private ImageView  iv_back;
	private String left;
	private Activity activity;
	
	public SettingItemTitle(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The cast means this view must be built with an Activity context; any other context
		// throws ClassCastException here.
		activity = (Activity) context;
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.combinationView);
		left = ta.getString(R.styleable.combinationView_cv_b_left_text);
		String title = ta.getString(R.styleable.combinationView_cv_a_title);
		
		ta.recycle();
		LayoutInflater.from(context).inflate(R.layout.setting_title, this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title.setText(title);
		
		// The click closes whichever activity hosts this bar, with no confirmation.
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
				
			}
		});
	}
	public void setTitle(String title){
		tv_title.setText(title);
	}
	/**
	 * The size is taken in sp, as TextView.setTextSize(float) does.
	 */
	public void setTextSize(int size){
		tv_title.setTextSize(size);
	}
}
