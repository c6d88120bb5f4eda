/*
 * Adds nothing to CollectLineAdapter: it has the same layout, the same binding and the same
 * handling of a null list.
 */
package com.landario.nextbus.adapter;

import android.content.Context;

import com.landario.nextbus.db.LineInfo;

import java.util.List;

/**
 * The lines at a nearby station, shown as the collected lines are.
 */
public class NearbyStatusAdapter extends CollectLineAdapter {

	public NearbyStatusAdapter(Context context, List<LineInfo> list) {
		super(context, list);
	}
}
