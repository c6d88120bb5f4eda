/*
 * Uses the same item_line layout as the line lists but fills only the name and station fields.
 */
package com.landario.nextbus.adapter;

import android.content.Context;
import android.view.View;

import com.landario.nextbus.R;
import com.landario.nextbus.db.QueryInfo;

import java.util.List;

/**
 * Search results and query history: a line with the end station it runs to (attribute 0), or a
 * station on a line (attribute 1).
 */
public class QueryCollectAdapter extends RowAdapter<QueryInfo> {

	public QueryCollectAdapter(Context context, List<QueryInfo> list) {
		super(context, list, R.layout.item_line);
	}

	public void refreshAllItem(List<QueryInfo> list) {
		setList(list);
	}

	@Override
	void bind(View row, QueryInfo query) {
		setText(row, R.id.line_name, query.getLineName());
		// Example: attribute 0 with station X shows "开往 X"; any other attribute shows X alone.
		setText(row, R.id.line_station,
				query.getAttribute() == 0 ? "开往 " + query.getStationName() : query.getStationName());
		// Both extra fields are hidden on every bind, which keeps any row passed back as
		// convertView correct.
		row.findViewById(R.id.line_direction).setVisibility(View.GONE);
		row.findViewById(R.id.line_to_stop).setVisibility(View.GONE);
	}
}
