/*
 * Clips an image view's drawing to the largest circle centred in it.
 */
package com.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn inside a circle (the head image). */
public class CircleImageView extends ImageView {
	private final Path _clip = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw so a size change takes effect; a 200 by 100 view gets
		// a circle at (100, 50) with radius 50.
		_clip.reset();
		_clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
				Path.Direction.CW);
		canvas.clipPath(_clip);
		super.onDraw(canvas);
	}
}
