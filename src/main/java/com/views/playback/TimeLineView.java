/*
 * Draws translucent green bars across a fixed-size strip, one for each MyRect given at
 * construction, using each rect's left and right edges as horizontal bounds.
 */
package com.views.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.bean.MyRect;
import com.prilalix.laviewpano.R;

import java.util.List;

public class TimeLineView extends View {
    private List<MyRect> rects;

    public TimeLineView(Context context, List<MyRect> rects) {
        super(context);
        this.rects = rects;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.light_green));
        // An alpha of 50 out of 255 keeps the bars faint.
        paint.setAlpha(50);
        for (int i = 0; i < rects.size(); i++) {
            System.out.println("TimeLineView=" + rects.get(i).getLeft() + ":" + rects.get(i).getRight());
            // Every bar fills the full 35-pixel height, so only its horizontal span varies.
            canvas.drawRect(rects.get(i).getLeft(), 0, rects.get(i).getRight(), 35, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view always reports this fixed size and ignores both measure specs.
        this.setMeasuredDimension(3082, 35);
    }
}
