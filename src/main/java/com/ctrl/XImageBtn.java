/*
 * Gives an image view a pressed look by placing its two images in a state list.
 */
package com.ctrl;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image button with a normal and a pressed image. */
public class XImageBtn extends ImageView {

	public XImageBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetImages(int normalRes, int pressedRes) {
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(pressedRes));
		// The default is added after the pressed state because a state list takes the first match,
		// and the empty set matches every state.
		d.addState(new int[0], getResources().getDrawable(normalRes));
		setImageDrawable(d);
	}
}
