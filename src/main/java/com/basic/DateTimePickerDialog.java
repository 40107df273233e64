/*
 * Opens a date picker and then, once a date is confirmed, a time picker, both working on one
 * Calendar. The result replaces the target field's text, with seconds set to zero.
 */
package com.basic;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Picks a date, then a time, and writes "yyyy-MM-dd HH:mm:ss" into the given field. */
public class DateTimePickerDialog {
	private final Activity act;
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	public DateTimePickerDialog(Activity act) {
		this.act = act;
	}

	public DatePickerDialog dateTimePickDialog(final EditText target, int type) {
		// Otherwise the current time stays, because a failed parse, such as that of an empty
		// field, is ignored.
		final Calendar cal = Calendar.getInstance();
		try {
			// Starts at the field's own time when it holds one.
			cal.setTime(format.parse(target.getText().toString()));
		} catch (Exception e) {
		}
		DatePickerDialog dlg = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The picker gives the month zero-based, the same base Calendar uses, so it is
				// stored as it comes.
				cal.set(year, month, day);
				new TimePickerDialog(act, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						cal.set(Calendar.HOUR_OF_DAY, hour);
						cal.set(Calendar.MINUTE, minute);
						cal.set(Calendar.SECOND, 0);
						target.setText(format.format(cal.getTime()));
					}
				}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		// Only the date dialog is returned; the time dialog opens later on its own, in 24-hour
		// mode.
		dlg.show();
		return dlg;
	}
}
