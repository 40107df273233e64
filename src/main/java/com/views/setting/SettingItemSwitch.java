/*
 * A settings row inflated from setting_item_view2. It reads a left label and two image resource
 * ids from the combinationView attributes, then sets the right image to a switch-on or switch-off
 * drawable based on the view's tag. setRightImg lets callers replace the right image afterwards.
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

public class SettingItemSwitch extends RelativeLayout {
	private TextView tv_left;
	private ImageView iv_left;
	private ImageView iv_right;
	private String left;

	private int image;

	private int rightImage;

	public SettingItemSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.combinationView);
		// An unset image reads as -1.
		left = ta.getString(R.styleable.combinationView_cv_b_left_text);
		image = ta.getResourceId(R.styleable.combinationView_cv_d_left_img, -1);
		rightImage = ta.getResourceId(R.styleable.combinationView_cv_e_right_img, -1);
		ta.recycle();
		LayoutInflater.from(context).inflate(R.layout.setting_item_view2, this);
		tv_left = (TextView) findViewById(R.id.textView1);
		iv_left = (ImageView) findViewById(R.id.imageView1);
		iv_right = (ImageView) findViewById(R.id.imageView2);
		if (left != null) {
			tv_left.setText(left);
		}

		iv_left.setImageResource(image);
		iv_right.setImageResource(rightImage);

		// Overrides the right image just set from attributes: a tag of "on", an empty tag or no
		// tag shows the on switch, and any other tag shows the off switch.
		Object tag = getTag();
		String str = tag == null ? null : tag.toString();
		if ("on".equals(str) || str == null || "".equals(str)) {
			iv_right.setImageResource(R.drawable.st_switch_on);

		} else {
			iv_right.setImageResource(R.drawable.st_switch_off);
		}
	}

	private boolean breath = false;

	public void setRightImg(int bid) {

		iv_right.setImageResource(bid);
	}
}
