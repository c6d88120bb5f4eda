/*
 * Shows one line's stations and its live buses. The line comes from the intent extra "lineNews"
 * and falls back to MainService.currentLine, while the stations always come from
 * MainService.currentStationList. Requests go to the service through ask, and every answer arrives
 * as a REALTIME_BROADCAST whose NEWS_TYPE decides what to redraw. Bus updates redraw only the
 * buses; a direction switch replaces the line and stations with those in MyApp. The refresh loop
 * runs only between onResume and onPause.
 */
package com.landario.nextbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landario.nextbus.MainActivity;
import com.landario.nextbus.MyApp;
import com.landario.nextbus.R;
import com.landario.nextbus.adapter.StationListAdapter;
import com.landario.nextbus.base.BaseActivity;
import com.landario.nextbus.base.IConstants;
import com.landario.nextbus.db.LineInfo;
import com.landario.nextbus.db.RealBus;
import com.landario.nextbus.db.StationInfo;
import com.landario.nextbus.service.MainService;
import com.landario.nextbus.service.Task;
import com.landario.nextbus.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live buses of a line: its stations, and the buses that have not passed the chosen station,
 * refreshed every MyApp.refreshTime seconds (task 5). A tapped station asks task 2, the switch
 * asks task 3 for the other direction.
 */
public class NewRealTime extends BaseActivity implements IConstants, AdapterView.OnItemClickListener {
	private LineInfo line;
	private List<StationInfo> stations;
	private TextView lineName, lineStations;
	private StationListAdapter stationAdapter;
	private ArrayAdapter<String> busAdapter;
	private RealTimeBroadcast mBroadcast;
	private final Handler handler = new Handler();
	/**
	 * Each run reposts itself, so while the screen is resumed it asks every MyApp.refreshTime
	 * seconds. With refreshTime 10 the next run is 10 * 1000 = 10000 ms later. The value is read
	 * on every run, so a new setting takes effect from the next cycle.
	 */
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			ask(5, line);
			handler.postDelayed(this, MyApp.refreshTime * 1000L);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_real_time);
		line = (LineInfo) getIntent().getSerializableExtra("lineNews");
		if (line == null) {
			line = MainService.currentLine;
		}
		stations = MainService.currentStationList;
		lineName = (TextView) findViewById(R.id.page_title);
		lineStations = (TextView) findViewById(R.id.real_line_stations);
		ListView stationList = (ListView) findViewById(R.id.real_station_list);
		// The adapter starts with the service's current station list, and showLine passes it the
		// current line and stations again.
		stationAdapter = new StationListAdapter(this, stations, line);
		stationList.setAdapter(stationAdapter);
		stationList.setOnItemClickListener(this);
		busAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.real_bus_list)).setAdapter(busAdapter);
		findViewById(R.id.real_switch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchover();
			}
		});
		showLine();
		mBroadcast = new RealTimeBroadcast();
		registerReceiver(mBroadcast, new IntentFilter(REALTIME_BROADCAST));
	}

	private void showLine() {
		lineName.setText(line.getLineName());
		lineStations.setText(line.getStartStation() + " → " + line.getEndStation());
		// Also redraws the station rows for the current line, so after a switch they match the new
		// direction.
		stationAdapter.refreshAllItem(stations, line);
	}

	private void showBuses(List<RealBus> buses) {
		busAdapter.clear();
		if (buses == null) {
			return;
		}
		for (RealBus bus : buses) {
			// Example: a bus at order 4 with plate P shows "第4站  P  已进站" when inStation is 1.
			// Otherwise its toNextStop and toNextStopTime follow the plate.
			busAdapter.add("第" + bus.OrderNo + "站  " + bus.licensePlate + "  "
					+ (bus.inStation == 1 ? "已进站" : bus.toNextStop + " " + bus.toNextStopTime));
		}
	}

	private void ask(int taskId, LineInfo realLine) {
		// Without a bound service the request is dropped without notice; the refresh runnable
		// still schedules its next run.
		if (MainActivity.myBinder != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("realLine", realLine);
			MainActivity.myBinder.callMethod(new Task(taskId, map));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StationInfo station = stations.get(position);
		// The chosen station is written into line itself, so every later task 5 refresh sends it
		// as well.
		line.setRecord(station.getOrderNo());
		line.setStation(station.getStationName());
		delayedAlert();
		ask(2, line);
	}

	private void switchover() {
		try {
			// The request is sent as a copy, so line keeps its direction until OK_SWITCHOVER
			// replaces it. 0 becomes 1, and any other value becomes 0.
			LineInfo other = (LineInfo) line.deepCopy();
			other.setDirection(other.getDirection() == 0 ? 1 : 0);
			delayedAlert();
			ask(3, other);
		} catch (Exception e) {
			Log.e("NewRealTime", "deepCopy", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// post rather than postDelayed, so the first request goes out at once on every resume.
		handler.post(refresh);
	}

	@Override
	protected void onPause() {
		// Removing the pending run ends the loop, since only a run schedules the next one.
		handler.removeCallbacks(refresh);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcast);
		super.onDestroy();
	}

	private class RealTimeBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getIntExtra(NEWS_TYPE, 0)) {
			case OK_RENEWAL:
			case OK_CLICK_STATION:
				showBuses(MyApp.RealTimeBusList);
				break;
			case OK_SWITCHOVER:
				line = MyApp.RealTimeLine;
				stations = MyApp.RealTimeStationList;
				showLine();
				showBuses(MyApp.RealTimeBusList);
				break;
			case NO_NETWORK:
				Utils.showTips(R.drawable.tips_smile, "无网络！", getApplicationContext());
				break;
			case NO_CONNECT_SERVICE:
			case NO_JSON:
				Utils.showTips(R.drawable.tips_smile, "服务器忙", getApplicationContext());
				break;
			case NO_LINE:
				Utils.showTips(R.drawable.tips_smile, "无信息！", getApplicationContext());
				break;
			default:
				break;
			}
			// Runs for every code, including unknown ones, so any dialog opened by delayedAlert is
			// closed once an answer arrives.
			cancelDialog();
		}
	}
}
