/*
 * Maps LineInfo objects to rows of the lineInfo table and back, using a database the caller opens
 * and keeps. saveOneLineInfo inserts one row per call with no duplicate check, so the same line
 * saved twice gives two rows. hasThisData and delectLineInfo share the MATCH clause and the
 * argument array from match(), so both use the same four-part key.
 */
package com.landario.nextbus.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the lineInfo table, the collected lines. A collected line is one line and direction
 * at one station (record) in one city.
 */
public class LineInfoDao {
	private static final String LINE_INFO = "lineInfo";
	/**
	 * Placeholders are filled by match() in this same order: lineId, direction, record, cityId.
	 */
	private static final String MATCH = "lineId=? and direction=? and record=? and cityId=?";
	private SQLiteDatabase db;

	public LineInfoDao(SQLiteDatabase db) {
		this.db = db;
	}

	public void saveLineInfo(List<LineInfo> list) {
		for (LineInfo line : list) {
			saveOneLineInfo(line);
		}
	}

	public void saveOneLineInfo(LineInfo line) {
		ContentValues cv = new ContentValues();
		cv.put("lineId", line.getLineId());
		cv.put("lineTypeId", line.getLineTypeId());
		cv.put("lineName", line.getLineName());
		cv.put("gprsId", line.getGprsId());
		cv.put("ticketPrice", line.getTicketPrice());
		cv.put("opTime", line.getOpTime());
		cv.put("direction", line.getDirection());
		cv.put("record", line.getRecord());
		cv.put("station", line.getStation());
		cv.put("startStation", line.getStartStation());
		cv.put("endStation", line.getEndStation());
		cv.put("cityId", line.getCityId());
		db.insert(LINE_INFO, null, cv);
	}

	public List<LineInfo> getLineInfo() {
		// There is no order by, so rows come back in whatever order SQLite returns them; an empty
		// table gives an empty list.
		Cursor cursor = db.rawQuery("select * from " + LINE_INFO, null);
		List<LineInfo> list = new ArrayList<LineInfo>();
		while (cursor.moveToNext()) {
			LineInfo line = new LineInfo();
			// Each column is looked up by name, so the table must have all twelve; getColumnIndex
			// gives -1 for a missing one and the read then fails.
			line.setLineId(cursor.getInt(cursor.getColumnIndex("lineId")));
			line.setLineTypeId(cursor.getInt(cursor.getColumnIndex("lineTypeId")));
			line.setLineName(cursor.getString(cursor.getColumnIndex("lineName")));
			line.setGprsId(cursor.getInt(cursor.getColumnIndex("gprsId")));
			line.setTicketPrice(cursor.getString(cursor.getColumnIndex("ticketPrice")));
			line.setOpTime(cursor.getString(cursor.getColumnIndex("opTime")));
			line.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
			line.setRecord(cursor.getInt(cursor.getColumnIndex("record")));
			line.setStation(cursor.getString(cursor.getColumnIndex("station")));
			line.setStartStation(cursor.getString(cursor.getColumnIndex("startStation")));
			line.setEndStation(cursor.getString(cursor.getColumnIndex("endStation")));
			line.setCityId(cursor.getInt(cursor.getColumnIndex("cityId")));
			list.add(line);
		}
		cursor.close();
		return list;
	}

	public boolean hasThisData(LineInfo line) {
		// Counts rows with the same four-part key; lineName, station and the other fields play no
		// part.
		return DatabaseUtils.queryNumEntries(db, LINE_INFO, MATCH, match(line)) > 0;
	}

	public void delectLineInfo(LineInfo line) {
		// Removes every row with that key, so a line saved twice goes in one call.
		db.delete(LINE_INFO, MATCH, match(line));
	}

	public boolean hasData() {
		return DatabaseUtils.queryNumEntries(db, LINE_INFO) > 0;
	}

	public void clearLine() {
		db.delete(LINE_INFO, null, null);
	}

	private static String[] match(LineInfo line) {
		return new String[] { String.valueOf(line.getLineId()), String.valueOf(line.getDirection()),
				String.valueOf(line.getRecord()), String.valueOf(line.getCityId()) };
	}
}
