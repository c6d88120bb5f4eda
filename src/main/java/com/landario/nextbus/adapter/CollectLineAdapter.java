/*
 * Binds one LineInfo to each item_line row and fills all four of its text views. refreshItem swaps
 * in a new list through RowAdapter.setList, where null shows an empty list.
 */
package com.landario.nextbus.adapter;

import android.content.Context;
import android.view.View;

import com.landario.nextbus.R;
import com.landario.nextbus.db.LineInfo;

import java.util.List;

/**
 * The collected lines: name, the station it was collected at, its direction and how far the
 * next bus is (toStop).
 */
public class CollectLineAdapter extends RowAdapter<LineInfo> {

	public CollectLineAdapter(Context context, List<LineInfo> list) {
		super(context, list, R.layout.item_line);
	}

	public void refreshItem(List<LineInfo> list) {
		setList(list);
	}

	@Override
	void bind(View row, LineInfo line) {
		setText(row, R.id.line_name, line.getLineName());
		setText(row, R.id.line_station, line.getStation());
		// Example: an end station X shows as "开往 X".
		setText(row, R.id.line_direction, "开往 " + line.getEndStation());
		setText(row, R.id.line_to_stop, line.getToStop());
	}
}
