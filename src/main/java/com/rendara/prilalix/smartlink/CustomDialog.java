/*
 * Builds one of two untitled dialogs in the dialog style. One is a help dialog with text, an image
 * and an OK button that closes it; the other, for type 3, uses the exit layout.
 */
package com.rendara.prilalix.smartlink;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalix.laviewpano.R;

/**
 * 配网对话框: 帮助提示(文字+图片), 或 type 3 的退出提示.
 * 退出提示的按钮由布局中的 android:onClick 交给宿主 Activity 的 onClick(View), 所以 context 必须是该 Activity.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, String text, int image) {
		super(context, R.style.dialog);
		// This must come before setContentView, because Android rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sl_dialog_help);
		((TextView) findViewById(R.id.sl_dialog_text)).setText(text);
		((ImageView) findViewById(R.id.sl_dialog_img)).setImageResource(image);
		findViewById(R.id.sl_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public CustomDialog(Context context, int type, String text) {
		super(context, R.style.dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (type == 3) {
			setContentView(R.layout.sl_dialog_exit);
		}
	}
}
