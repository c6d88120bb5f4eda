/*
 * A wait dialog whose layout is built in code when the dialog is first created.
 */
package com.landario.nextbus.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A wait dialog: a spinner and a line of text.
 */
public class LoadingDialog extends Dialog {
	private final String text;

	public LoadingDialog(Context context, String text) {
		super(context);
		// Kept until onCreate builds the view, so the text is fixed when the dialog is
		// constructed.
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, so the title bar is dropped before
		// the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(24, 24, 24, 24);
		layout.addView(new ProgressBar(getContext()));
		TextView message = new TextView(getContext());
		message.setText(text);
		message.setPadding(24, 0, 0, 0);
		layout.addView(message);
		setContentView(layout);
	}
}
