/*
 * Edit text that shows a clear icon at its right edge while it has text, and empties itself when
 * that icon is tapped.
 */
package com.views.country;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: 有内容时右侧显示清除图标, 点击清空
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// setCompoundDrawables draws with the bounds already set on the drawable, so the icon is
		// given a square as wide as the text size.
		mClearDrawable.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A right drawable is present only while there is text. The width minus the total right
		// padding is where the icon area begins, so only a release over the icon clears the text.
		// The event still goes to EditText afterwards.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		Drawable[] d = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and swaps only the right one.
		setCompoundDrawables(d[0], d[1], text.length() > 0 ? mClearDrawable : null, d[3]);
	}
}
