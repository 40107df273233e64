/*
 * Scrollable timeline whose centre line marks the time held in calendar. onDraw first draws the
 * TimeLineView of recordings, shifted so the current time falls on the centre. It then draws hour
 * ticks with labels on either side, and finally the red centre line. A horizontal drag moves the
 * time by the seconds the dragged pixels stand for and reports the hour as a fraction. On release
 * the final calendar is reported. If the day has changed since the finger went down, the player is
 * first asked for the new day's list, guarded by _isLoad.
 */
package com.views.opengl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bean.MyRect;
import com.views.playback.TimeLineView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Day timeline of the player: the time under the centre line is its calendar, a drag moves it,
 * and the day's recordings are drawn below the hour marks by a TimeLineView.
 */
public class ScaleScrollView extends View {
    // One day is as wide as the TimeLineView that draws its segments.
    private static final float DAY_PX = 3082f;
    /**
     * 3082 px over 86400 s is about 0.0357 px per second, or about 128.4 px per hour.
     */
    private static final float PX_PER_SEC = DAY_PX / 86400f;
    private static final long HOUR = 3600 * 1000L;

    private final Calendar calendar = Calendar.getInstance();
    /**
     * getTime's fixed "yyyy-MM-dd HH:mm:ss" layout is what lets its first ten characters stand for
     * the day.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private final Paint paint = new Paint();
    private TimeLineView timeLine;
    /**
     * Midnight of the first segment's day; every segment x position is measured from it.
     */
    private long dayStart;
    private OnValueChangeListener listener;
    private float lastX;
    private String downDay;
    /**
     * While true, setCalendar ignores updates from the player.
     */
    private boolean touching = false;

    // Set to 1 by the player when the day's first recording starts in hour 0.
    public int startsAtHourZero = 0;
    // 1 while another day's list is being asked for; the player sets it back to 0.
    public int _isLoad = 0;

    public interface OnValueChangeListener {
        /**
         * Receives this view's own calendar object once at release, not a copy. onValueChange gets
         * the hour as a fraction during the drag.
         */
        void onValueChangeEnd(Calendar mCalendar);

        void onValueChange(float value);
    }

    public ScaleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setTextSize(22);
    }

    // A drag in progress keeps its own time.
    public void setCalendar(Calendar c) {
        if (!touching) {
            // Copies the time rather than keeping c, so the caller's calendar and this one stay
            // separate.
            calendar.setTimeInMillis(c.getTimeInMillis());
            postInvalidate();
        }
    }

    public void setValueChangeListener(OnValueChangeListener l) {
        listener = l;
    }

    public String getTime() {
        return format.format(calendar.getTime());
    }

    // Segments are placed from midnight of the first one's day.
    public void setTimeData(List<RecordTimeBean> list) {
        List<MyRect> rects = new ArrayList<MyRect>();
        for (RecordTimeBean b : list) {
            // With an empty list, dayStart keeps its earlier value and the TimeLineView is built
            // with no rectangles.
            if (rects.isEmpty()) {
                Calendar c = (Calendar) b.startTime.clone();
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                dayStart = c.getTimeInMillis();
            }
            rects.add(new MyRect(toX(b.startTime.getTimeInMillis()), toX(b.endTime.getTimeInMillis())));
        }
        timeLine = new TimeLineView(getContext(), rects);
        // Laid out here by hand, at the day width and 35 px high, because it is drawn directly
        // onto this view's canvas rather than placed in a layout.
        timeLine.layout(0, 0, (int) DAY_PX, 35);
        postInvalidate();
    }

    private float toX(long millis) {
        // A segment starting at 06:00 is 21600 s from midnight, and 21600 * 3082 / 86400 gives
        // 770.5 px.
        return (millis - dayStart) / 1000f * PX_PER_SEC;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        long now = calendar.getTimeInMillis();
        if (timeLine != null) {
            canvas.save();
            // Shifting by cx minus the x of now puts the current time under the centre line, in a
            // 35 px band at the bottom.
            canvas.translate(cx - toX(now), getHeight() - 35);
            timeLine.draw(canvas);
            canvas.restore();
        }
        paint.setColor(Color.DKGRAY);
        // Covers half the width plus one hour. On a 720 px wide view, cx is 360 and 360 / 128.4
        // gives 2, so ticks run from three hours before the current hour to three hours after now.
        long hours = (long) (cx / (PX_PER_SEC * 3600)) + 1;
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        for (long t = c.getTimeInMillis() - hours * HOUR; t <= now + hours * HOUR; t += HOUR) {
            // Uses the same scale as toX but measures from now at the centre, so the ticks line up
            // with the segments.
            float x = cx + (t - now) / 1000f * PX_PER_SEC;
            canvas.drawLine(x, 0, x, 16, paint);
            canvas.drawText(hourFormat.format(t), x + 4, 24, paint);
        }
        paint.setColor(Color.RED);
        canvas.drawLine(cx, 0, cx, getHeight(), paint);
    }

    // A drag to the left moves to a later time. Ending on another day asks the player for that
    // day's list before the end is reported.
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastX = e.getX();
                downDay = getTime().substring(0, 10);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger 10 px left adds 10 / 0.0357, rounded to 280 seconds. A move to
                // the right gives a negative count and goes back in time.
                calendar.add(Calendar.SECOND, Math.round((lastX - e.getX()) / PX_PER_SEC));
                lastX = e.getX();
                if (listener != null) {
                    // 14:30 is reported as 14.5; seconds are dropped.
                    listener.onValueChange(calendar.get(Calendar.HOUR_OF_DAY)
                            + calendar.get(Calendar.MINUTE) / 60f);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                String day = getTime().substring(0, 10);
                // The request is sent only when none is pending and Fun_RealPlayerOpenGL has a
                // live instance. The player must reset _isLoad to 0, or later day changes are not
                // requested.
                if (_isLoad == 0 && !day.equals(downDay) && Fun_RealPlayerOpenGL.instance != null) {
                    _isLoad = 1;
                    Fun_RealPlayerOpenGL.instance.getBeforeDayList(day);
                }
                if (listener != null) {
                    // The end is reported right after the request, even while the new day's list
                    // is still coming.
                    listener.onValueChangeEnd(calendar);
                }
                break;
            default:
                break;
        }
        // Always consuming the event keeps the move and up events coming.
        return true;
    }
}
