/*
 * Lists a line's stations through RowAdapter, with a marker on collected ones and a collect or
 * remove button on a tapped row. bind fills each row from its StationInfo and wires the button to
 * collect. collect copies the shared line, stamps the copy with the station's order number, name
 * and the current city, and sends it to the service as a Task. It then flips the station's own
 * marks and redraws the list.
 */
package com.landario.nextbus.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.landario.nextbus.MainActivity;
import com.landario.nextbus.MyApp;
import com.landario.nextbus.R;
import com.landario.nextbus.db.LineInfo;
import com.landario.nextbus.db.StationInfo;
import com.landario.nextbus.service.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stations of a line, a collected one marked. A tapped row (isClick 1) shows a button that
 * collects the line at that station (task 15) or, on a collected one, removes it (task 16).
 */
public class StationListAdapter extends RowAdapter<StationInfo> {
	/**
	 * The line every collect copies from; it is replaced only through refreshAllItem, and only
	 * with a non-null line.
	 */
	private LineInfo line;

	public StationListAdapter(Context context, List<StationInfo> list, LineInfo line) {
		super(context, list, R.layout.item_station);
		this.line = line;
	}

	/** A null line keeps the one the adapter has. */
	public void refreshAllItem(List<StationInfo> list, LineInfo line) {
		if (line != null) {
			this.line = line;
		}
		setList(list);
	}

	@Override
	void bind(View row, final StationInfo station) {
		// Read once when the row is bound, so the button sends the opposite of this value; the
		// redraw in collect rebinds the row and reads the new value.
		final boolean collected = station.getIsCollect() == 1;
		setText(row, R.id.station_order, station.getOrderNo() + ". ");
		setText(row, R.id.station_name, station.getStationName());
		row.findViewById(R.id.station_mark).setVisibility(collected ? View.VISIBLE : View.GONE);
		Button action = (Button) row.findViewById(R.id.station_action);
		action.setVisibility(station.getIsClick() == 1 ? View.VISIBLE : View.GONE);
		action.setText(collected ? "取消收藏" : "收藏");
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collect(station, !collected);
			}
		});
	}

	private void collect(StationInfo station, boolean collect) {
		LineInfo atStation;
		try {
			// Works on a copy so the record, station and city set below never touch the line
			// shared by every row; if copying fails, nothing is sent and the marks stay as they
			// were.
			atStation = (LineInfo) line.deepCopy();
		} catch (Exception e) {
			Log.e("StationListAdapter", "deepCopy", e);
			return;
		}
		atStation.setRecord(station.getOrderNo());
		atStation.setStation(station.getStationName());
		atStation.setCityId(MyApp.currentCityId);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(collect ? "collectLine" : "cancelLine", atStation);
		MainActivity.myBinder.callMethod(new Task(collect ? 15 : 16, map));
		// The marks change locally and isClick is cleared, so the redraw hides the button;
		// collecting station 3 leaves it with isCollect 1 and isClick 0.
		station.setIsCollect(collect ? 1 : 0);
		station.setIsClick(0);
		notifyDataSetChanged();
	}
}
