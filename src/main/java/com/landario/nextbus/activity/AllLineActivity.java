/*
 * Lists every line in MyApp.allLines as its name plus its end station. A tap sends that LineInfo
 * to the service as task 24 under the key "oneLine" and shows a waiting dialog. The answer comes
 * back over EventBus with the tag OK_GET_ONE_LINE. That handler closes the dialog and fills the
 * second list with numbered stations, or shows a busy tip when the list is null.
 */
package com.landario.nextbus.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.landario.nextbus.MainActivity;
import com.landario.nextbus.MyApp;
import com.landario.nextbus.R;
import com.landario.nextbus.base.BaseActivity;
import com.landario.nextbus.db.LineInfo;
import com.landario.nextbus.db.StationInfo;
import com.landario.nextbus.service.Task;
import com.landario.nextbus.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Every line of the city; tapping one asks task 24 and shows its stations.
 */
public class AllLineActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ArrayAdapter<String> stationAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.all_line);
		ArrayAdapter<String> lineAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		// Rows are added in list order, so a row's position is also its index in MyApp.allLines,
		// which onItemClick relies on.
		for (LineInfo line : MyApp.allLines) {
			lineAdapter.add(line.getLineName() + "  " + line.getEndStation());
		}
		ListView lineList = (ListView) findViewById(R.id.all_line_list);
		lineList.setAdapter(lineAdapter);
		lineList.setOnItemClickListener(this);
		stationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.one_line_stations)).setAdapter(stationAdapter);
		// Registered only after stationAdapter exists, because onOneLine writes to it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		delayedAlert();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("oneLine", MyApp.allLines.get(position));
		MainActivity.myBinder.callMethod(new Task(24, map));
	}

	@Subscriber(tag = "OK_GET_ONE_LINE")
	private void onOneLine(List<StationInfo> stations) {
		cancelDialog();
		// Cleared before the null check, so a failed request also removes the previous line's
		// stations.
		stationAdapter.clear();
		if (stations == null) {
			Utils.showTips(R.drawable.tips_smile, "服务器忙", getApplicationContext());
			return;
		}
		for (StationInfo station : stations) {
			// Example: a station with order 3 named X shows as "3. X".
			stationAdapter.add(station.getOrderNo() + ". " + station.getStationName());
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
