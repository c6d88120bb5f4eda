/*
 * A "more" menu that opens the about, time-setting and protocol screens with a slide animation,
 * and reports whether an update exists. Update status compares the static
 * MainActivity.serverVersion against localVersion, both set outside this class. The version row
 * posts an update event through EventBus only when the server version is higher.
 */
package com.landario.nextbus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.landario.nextbus.MainActivity;
import com.landario.nextbus.R;
import com.landario.nextbus.utils.Utils;

import org.simple.eventbus.EventBus;

public class MoreActivity extends Activity implements View.OnClickListener{
	RelativeLayout about;
	RelativeLayout set_time;
	TextView myVersion;
	TextView isUpdata;
	String TAG = "MoreActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.tab_more);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.set_time).setOnClickListener(this);
		findViewById(R.id.protocol).setOnClickListener(this);
		findViewById(R.id.version).setOnClickListener(this);
		
		myVersion = (TextView)findViewById(R.id.myVersion);
		// Shows the installed version name from Utils.getAppVersionName.
		myVersion.setText("软件版本:V"+Utils.getAppVersionName(getApplicationContext()));
		isUpdata = (TextView)findViewById(R.id.isUpdata);
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "localVersion="+MainActivity.localVersion);
		Log.e(TAG, "serverVersion="+MainActivity.serverVersion);
		// This is recomputed on every resume, so the label follows version values updated while
		// the screen was hidden. It uses red text when the server's number is higher and black
		// otherwise; equal numbers count as up to date.
		if (MainActivity.serverVersion>MainActivity.localVersion) {
			isUpdata.setTextColor(Color.RED);
			isUpdata.setText("有新版本");
		}else {
			isUpdata.setTextColor(Color.BLACK);
			isUpdata.setText("已是最新版本");
		}
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause(); 
		StatService.onPause(this);
	}
	public void Feedback(View v){
		startActivity(new Intent(getApplicationContext(),FeedBackActivity.class));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about:
			startActivity(new Intent(this,AboutUsActivity.class));
			overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
			break;
		case R.id.set_time:
			startActivity(new Intent(this,SetTimeActivity.class));
			overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
			break;
		case R.id.protocol:
			startActivity(new Intent(this,ProtocolActivity.class));
			overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
			break;
		case R.id.version:
			isUpdataFuc();
			break;
		}
	}
	private void isUpdataFuc() {
		if (MainActivity.serverVersion>MainActivity.localVersion) {
            // simple-eventbus post(event, tag) delivers the string "IS_UPDATA" to subscribers
            // registered under the tag "VERSION_UPDATA".
            EventBus.getDefault().post("IS_UPDATA","VERSION_UPDATA");
        }else {
        	// The same equal-or-lower comparison as onResume leads here, so the tip always matches
        	// the label.
        	Utils.showTips(R.drawable.tips_smile,"已是最新版本",getApplicationContext());
        }
	}
}
