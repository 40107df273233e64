/*
 * A settings row inflated from setting_item_view1, with left and right text and left and right
 * images all taken from the combinationView attributes. Callers can later change or read the right
 * text and recolor the left text.
 */
package com.views.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalix.laviewpano.R;

public class SettingItemView extends RelativeLayout {
	private TextView tv_left;
	private TextView tv_right;
	private ImageView iv_left;
	private ImageView iv_right;
	private String left;
	private String right;
	private int image;
	private int rightImage;

	public SettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.combinationView);
		left = ta.getString(R.styleable.combinationView_cv_b_left_text);
		// Texts not set in XML read as null and are skipped below, leaving the layout's own text
		// in place.
		right = ta.getString(R.styleable.combinationView_cv_c_right_text);
		// A missing image attribute falls back to -1, and that value is still passed to
		// setImageResource below.
		image = ta.getResourceId(R.styleable.combinationView_cv_d_left_img, -1);
		rightImage = ta.getResourceId(R.styleable.combinationView_cv_e_right_img, -1);
		ta.recycle();
		LayoutInflater.from(context).inflate(R.layout.setting_item_view1, this);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		if (left != null) {
			tv_left.setText(left);
		}
		if (right != null) {
			tv_right.setText(right);
		}
		iv_left.setImageResource(image);
		iv_right.setImageResource(rightImage);

	}
	public void setRightText(String text){
		tv_right.setText(text);
		
	}
	/**
	 * Returns what the right TextView shows now, which is the layout's text if neither XML nor
	 * setRightText changed it.
	 */
	public String getRightText(){
		return tv_right.getText().toString();
	}

	/**
	 * Only the left label is recolored; the right text keeps its color.
	 */
	public void setTextColor(int color){
		tv_left.setTextColor(color);
	}

	
}
