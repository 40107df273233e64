/*
 * Dialog showing the dlg_wait layout; the text view is looked up once in the constructor, so
 * UpdateText can change the message while the dialog is shown.
 */
package com.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.prilalix.laviewpano.R;

/** 等待对话框: a spinner with a text. */
public class Dlg_Wait extends Dialog {
	private TextView _text;

	public Dlg_Wait(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dlg_wait);
		_text = (TextView) findViewById(R.id.dlg_wait_text);
	}

	public void UpdateText(String text) {
		_text.setText(text);
	}
}
