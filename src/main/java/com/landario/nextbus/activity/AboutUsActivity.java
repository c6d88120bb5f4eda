/*
 * Shows a fixed title and the about text from resources, followed by the version name that
 * getVersionName returns for this context.
 */
package com.landario.nextbus.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.landario.nextbus.R;
import com.landario.nextbus.base.BaseActivity;

/**
 * About the app, with its version.
 */
public class AboutUsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.text_page);
		((TextView) findViewById(R.id.page_title)).setText("关于我们");
		((TextView) findViewById(R.id.page_text)).setText(getString(R.string.about_text)
				+ "\n\n软件版本:V" + getVersionName(this));
	}
}
