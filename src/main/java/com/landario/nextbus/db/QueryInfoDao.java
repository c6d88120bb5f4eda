/*
 * Reads and writes the query history in the queryInfo table, using a database the caller supplies.
 * Saving never checks for an existing row, so callers use hasThisData to avoid a second copy.
 * clearQuery empties the whole history in one delete.
 */
package com.landario.nextbus.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the queryInfo table, the query history.
 */
public class QueryInfoDao {
	private static final String QUERY_INFO = "queryInfo";
	private SQLiteDatabase db;

	public QueryInfoDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Each entry goes through the single-entry overload as its own insert with no surrounding
	 * transaction, so a failure partway leaves the earlier entries saved; an empty list writes
	 * nothing.
	 */
	public void saveQueryInfo(List<QueryInfo> list) {
		for (QueryInfo query : list) {
			saveQueryInfo(query);
		}
	}

	public void saveQueryInfo(QueryInfo query) {
		ContentValues cv = new ContentValues();
		cv.put("lineId", query.getLineId());
		cv.put("lineName", query.getLineName());
		cv.put("direction", query.getDirection());
		cv.put("stationName", query.getStationName());
		cv.put("attribute", query.getAttribute());
		cv.put("cityId", query.getCityId());
		db.insert(QUERY_INFO, null, cv);
	}

	public List<QueryInfo> getQueryInfo() {
		// No order by and no city filter, so entries from every city come back together, in
		// whatever order SQLite returns them.
		Cursor cursor = db.rawQuery("select * from " + QUERY_INFO, null);
		List<QueryInfo> list = new ArrayList<QueryInfo>();
		while (cursor.moveToNext()) {
			QueryInfo query = new QueryInfo();
			query.setLineId(cursor.getInt(cursor.getColumnIndex("lineId")));
			query.setLineName(cursor.getString(cursor.getColumnIndex("lineName")));
			query.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
			query.setStationName(cursor.getString(cursor.getColumnIndex("stationName")));
			query.setAttribute(cursor.getInt(cursor.getColumnIndex("attribute")));
			query.setCityId(cursor.getInt(cursor.getColumnIndex("cityId")));
			list.add(query);
		}
		cursor.close();
		return list;
	}

	/** The same line, direction, station and kind of entry in the same city. */
	public boolean hasThisData(QueryInfo query) {
		return DatabaseUtils.queryNumEntries(db, QUERY_INFO,
				"lineId=? and direction=? and stationName=? and attribute=? and cityId=?",
				new String[] { String.valueOf(query.getLineId()), String.valueOf(query.getDirection()),
						query.getStationName(), String.valueOf(query.getAttribute()),
						String.valueOf(query.getCityId()) }) > 0;
	}

	public boolean hasData() {
		return DatabaseUtils.queryNumEntries(db, QUERY_INFO) > 0;
	}

	/**
	 * Deletes every row, with no condition.
	 */
	public void clearQuery() {
		db.delete(QUERY_INFO, null, null);
	}
}
