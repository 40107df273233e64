package com.views.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.bean.MyRect;
import com.prilalix.laviewpano.R;

import java.util.List;

public class TimeLineView extends View {
    private List<MyRect> myRect;

    public TimeLineView(Context context, List<MyRect> myRect) {
        super(context);
        this.myRect = myRect;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.light_green));
        paint.setAlpha(50);
        for (int i = 0; i < myRect.size(); i++) {
            System.out.println("TimeLineView=" + myRect.get(i).getLeft() + ":" + myRect.get(i).getRight());
            canvas.drawRect(myRect.get(i).getLeft(), 0, myRect.get(i).getRight(), 35, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(3082, 35);
    }
}
