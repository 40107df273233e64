/*
 * Behaves as a plain TextView; only the constructor used when inflating from XML is provided.
 */
package com.rendara.prilalix.smartlink;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可点击的提示文字
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
