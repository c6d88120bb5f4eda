/*
 * Sends each change of the search text that leaves it non-empty to the service as task 8. It shows
 * MainService.mQueryList in return, or a no-result label on NO_DATA. Picking a line stores it in
 * mQueryInfo, shows a waiting dialog and sends task 9 with the line that QueryActivity.lineOf
 * builds; the screen moves to NewRealTime only when OK_CLICK_QUERY comes back. Picking a station
 * records its name in QueryActivity.nearbyStationName, sends task 19 and closes without waiting.
 * All answers arrive as OkQUERY_BROADCAST intents.
 */
package com.landario.nextbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.landario.nextbus.MainActivity;
import com.landario.nextbus.R;
import com.landario.nextbus.adapter.QueryCollectAdapter;
import com.landario.nextbus.base.BaseActivity;
import com.landario.nextbus.base.IConstants;
import com.landario.nextbus.db.QueryInfo;
import com.landario.nextbus.line.ClearEditText;
import com.landario.nextbus.service.MainService;
import com.landario.nextbus.service.Task;
import com.landario.nextbus.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The search box of the 查询 tab. A picked line (attribute 0) is saved to the history and opens
 * its live buses; a picked station (attribute 1) asks for the lines at it.
 */
public class PopupQueryActivity extends BaseActivity implements IConstants, AdapterView.OnItemClickListener {
	/** The picked line, which MainService saves into the query history. */
	public static QueryInfo mQueryInfo;
	private QueryCollectAdapter adapter;
	private TextView noFind;
	private PopupQueryBroadcast mBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_collect);
		noFind = (TextView) findViewById(R.id.collect_no_find);
		findViewById(R.id.canceladd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Back(v);
			}
		});
		adapter = new QueryCollectAdapter(this, null);
		ListView results = (ListView) findViewById(R.id.queryList);
		results.setAdapter(adapter);
		results.setOnItemClickListener(this);
		ClearEditText keyword = (ClearEditText) findViewById(R.id.filter_edit);
		keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke that leaves at least one character sends a new task 8. Emptying
				// the box only hides the label and clears the list, and sends nothing.
				if (s.length() >= 1) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("query", s.toString());
					MainActivity.myBinder.callMethod(new Task(8, map));
				} else {
					noFind.setVisibility(View.INVISIBLE);
					adapter.refreshAllItem(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mBroadcast = new PopupQueryBroadcast();
		registerReceiver(mBroadcast, new IntentFilter(OkQUERY_BROADCAST));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		QueryInfo query = adapter.getItem(position);
		Map<String, Object> map = new HashMap<String, Object>();
		if (query.getAttribute() == 0) {
			mQueryInfo = query;
			delayedAlert();
			map.put("qureyLine", QueryActivity.lineOf(query));
			MainActivity.myBinder.callMethod(new Task(9, map));
		} else {
			// Stored before finish, so the name is still available to NearbyStationActivity after
			// this screen is gone.
			QueryActivity.nearbyStationName = query.getStationName();
			map.put("query", query.getStationName());
			MainActivity.myBinder.callMethod(new Task(19, map));
			// No waiting dialog is shown for a station pick, because this screen closes at once.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcast);
		super.onDestroy();
	}

	private class PopupQueryBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getIntExtra(NEWS_TYPE, 0)) {
			case OK_QUERY:
				noFind.setVisibility(View.INVISIBLE);
				// Both OK_QUERY and NO_DATA replace the whole list rather than adding to it.
				adapter.refreshAllItem(MainService.mQueryList);
				break;
			case NO_DATA:
				adapter.refreshAllItem(null);
				noFind.setVisibility(View.VISIBLE);
				break;
			case OK_CLICK_QUERY:
				startActivity(new Intent(PopupQueryActivity.this, NewRealTime.class));
				// Finishing after opening NewRealTime means Back from the live screen skips this
				// search box.
				finish();
				break;
			case NO_NETWORK:
				Utils.showTips(R.drawable.tips_smile, "无网络！", getApplicationContext());
				break;
			case NO_CONNECT_SERVICE:
			case NO_STATION:
			case NO_JSON:
				Utils.showTips(R.drawable.tips_smile, "服务器忙", getApplicationContext());
				break;
			case NO_LINE:
				Utils.showTips(R.drawable.tips_smile, "无信息！", getApplicationContext());
				break;
			default:
				break;
			}
			// Runs for every code, so the dialog shown for a line pick closes on any answer.
			cancelDialog();
		}
	}
}
