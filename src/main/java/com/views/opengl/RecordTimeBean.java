/*
 * Holds the start, end and type code of one recording segment. ScaleScrollView places it using
 * start and end.
 */
package com.views.opengl;

import java.util.Calendar;

/**
 * One recording segment of a day, as listed by the device and drawn on the timeline.
 */
public class RecordTimeBean {
    public Calendar startTime;
    public Calendar endTime;
    public int type;
}
