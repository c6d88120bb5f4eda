/*
 * A screen that sends a task for the collected line in CollectActivity.editLine and listens for
 * the answer by broadcast. Removing sends task 16 with the line under cancelLine and closes at
 * once. Editing calls delayedAlert, sends task 17 under editCollectLine, and closes only once
 * DIALOG_BROADCAST reports OK_EDIT_COLLECT. It then opens CollectActivityThree with flag 11.
 */
package com.landario.nextbus.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.landario.nextbus.MainActivity;
import com.landario.nextbus.R;
import com.landario.nextbus.activity.CollectActivity;
import com.landario.nextbus.activity.CollectActivityThree;
import com.landario.nextbus.base.BaseActivity;
import com.landario.nextbus.base.IConstants;
import com.landario.nextbus.service.Task;
import com.landario.nextbus.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The menu of a long-pressed collected line (CollectActivity.editLine): 编辑 reopens its stations,
 * 删除 removes it.
 */
public class LongPressDialog extends BaseActivity implements IConstants, View.OnClickListener {
	private DialogBroadcast mBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.long_press);
		findViewById(R.id.edit_line).setOnClickListener(this);
		findViewById(R.id.delete_line).setOnClickListener(this);
		mBroadcast = new DialogBroadcast();
		// Registered here and unregistered in onDestroy, so answers are heard only while this
		// screen exists.
		registerReceiver(mBroadcast, new IntentFilter(DIALOG_BROADCAST));
	}

	@Override
	public void onClick(View v) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Any view other than edit_line is treated as delete, and only delete_line is wired to
		// this listener besides it.
		if (v.getId() == R.id.edit_line) {
			delayedAlert();
			map.put("editCollectLine", CollectActivity.editLine);
			MainActivity.myBinder.callMethod(new Task(17, map));
		} else {
			map.put("cancelLine", CollectActivity.editLine);
			MainActivity.myBinder.callMethod(new Task(16, map));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcast);
		super.onDestroy();
	}

	private class DialogBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getIntExtra(NEWS_TYPE, 0)) {
			case OK_EDIT_COLLECT:
				startActivity(new Intent(LongPressDialog.this, CollectActivityThree.class).putExtra("flag", 11));
				finish();
				break;
			case NO_NETWORK:
				Utils.showTips(R.drawable.tips_smile, "无网络！", getApplicationContext());
				break;
			case NO_CONNECT_SERVICE:
			case NO_STATION:
				Utils.showTips(R.drawable.tips_smile, "服务器忙", getApplicationContext());
				break;
			case NO_LINE:
				Utils.showTips(R.drawable.tips_smile, "无信息！", getApplicationContext());
				break;
			default:
				break;
			}
			// Runs after every answer type, known or not; on the error types this screen stays
			// open, so the user can try again.
			cancelDialog();
		}
	}
}
