/*
 * The history list shows a copy of MyApp.currentCityQueryInfos and is rebuilt whenever a
 * QUERY_BROADCAST reports new history, a new search result or a city change. Tapping an entry
 * converts it with lineOf and sends task 20 under a waiting dialog. The answer then opens
 * NewRealTime or NearbyStationActivity, or shows a tip. The search control opens
 * PopupQueryActivity. The clear control sends task 10, and OK_CLEAR then empties the list.
 */
package com.landario.nextbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landario.nextbus.MainActivity;
import com.landario.nextbus.MyApp;
import com.landario.nextbus.R;
import com.landario.nextbus.adapter.QueryCollectAdapter;
import com.landario.nextbus.base.BaseActivity;
import com.landario.nextbus.base.IConstants;
import com.landario.nextbus.db.LineInfo;
import com.landario.nextbus.db.QueryInfo;
import com.landario.nextbus.service.Task;
import com.landario.nextbus.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The 查询 tab: the city's query history, the search entry and the clear control.
 */
public class QueryActivity extends BaseActivity implements IConstants, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/** The station picked in PopupQueryActivity, shown by NearbyStationActivity. */
	public static String nearbyStationName;
	private QueryCollectAdapter adapter;
	private QueryBroadcast mBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_query);
		closeBackGesture();
		findViewById(R.id.query_search).setOnClickListener(this);
		findViewById(R.id.query_clear).setOnClickListener(this);
		adapter = new QueryCollectAdapter(this, null);
		ListView history = (ListView) findViewById(R.id.query_history);
		history.setAdapter(adapter);
		history.setOnItemClickListener(this);
		showHistory();
		mBroadcast = new QueryBroadcast();
		registerReceiver(mBroadcast, new IntentFilter(QUERY_BROADCAST));
	}

	private void showHistory() {
		// The adapter gets a copy because RowAdapter keeps the list it is handed. With the copy,
		// changes to the shared list show up only on the next showHistory.
		adapter.refreshAllItem(MyApp.currentCityQueryInfos == null ? null
				: new ArrayList<QueryInfo>(MyApp.currentCityQueryInfos));
	}

	/** The line a search result or history entry names, as CollectActivityTwo builds it. */
	static LineInfo lineOf(QueryInfo query) {
		// Direction, id and name are always copied. The station name becomes endStation for a line
		// (attribute 0) or station for a station entry (attribute 1); any other attribute leaves
		// both unset. Example: a line entry with station name X gives a LineInfo whose endStation
		// is X.
		LineInfo line = new LineInfo();
		line.setDirection(query.getDirection());
		line.setLineId(query.getLineId());
		line.setLineName(query.getLineName());
		if (query.getAttribute() == 0) {
			line.setEndStation(query.getStationName());
		} else if (query.getAttribute() == 1) {
			line.setStation(query.getStationName());
		}
		return line;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_search:
			startActivity(new Intent(this, PopupQueryActivity.class));
			overridePendingTransition(R.anim.move_right_in_activity, 0);
			break;
		case R.id.query_clear:
			// No waiting dialog is shown here; the list empties when OK_CLEAR comes back.
			MainActivity.myBinder.callMethod(new Task(10, null));
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The receiver's cancelDialog closes this dialog whichever code comes back.
		delayedAlert();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clickQureyLine", lineOf(adapter.getItem(position)));
		MainActivity.myBinder.callMethod(new Task(20, map));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcast);
		super.onDestroy();
	}

	private class QueryBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getIntExtra(NEWS_TYPE, 0)) {
			case GET_QUERYINFO:
			case OK_QUERY:
			case GET_CITYINFO:
				showHistory();
				break;
			case OK_CLEAR:
				adapter.refreshAllItem(null);
				break;
			case OK_NEARBY:
				startActivity(new Intent(QueryActivity.this, NearbyStationActivity.class));
				break;
			case OK_CLICK_HISTORY:
			case NO_BUS:
				// NO_BUS is handled like a successful click and still opens NewRealTime.
				startActivity(new Intent(QueryActivity.this, NewRealTime.class));
				break;
			case NO_NETWORK:
				Utils.showTips(R.drawable.tips_smile, "无网络！", getApplicationContext());
				break;
			case NO_DATA:
			case NO_LINE:
				Utils.showTips(R.drawable.tips_smile, "无信息！", getApplicationContext());
				break;
			case NO_CONNECT_SERVICE:
			case NO_STATION:
			case NO_JSON:
				Utils.showTips(R.drawable.tips_smile, "服务器忙", getApplicationContext());
				break;
			default:
				break;
			}
			// Runs for every code, so the dialog from onItemClick closes on any answer.
			cancelDialog();
		}
	}
}
