/*
 * Shows a fixed title and the terms text from string resources, using the same text_page layout as
 * AboutUsActivity.
 */
package com.landario.nextbus.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.landario.nextbus.R;
import com.landario.nextbus.base.BaseActivity;

/**
 * The terms of use.
 */
public class ProtocolActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.text_page);
		((TextView) findViewById(R.id.page_title)).setText("使用协议");
		((TextView) findViewById(R.id.page_text)).setText(R.string.protocol_text);
	}
}
