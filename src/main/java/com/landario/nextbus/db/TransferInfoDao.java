/*
 * Saves and loads transfer searches in the transferInfo table, using a database the caller owns.
 * Saving appends rows with no duplicate check, and loading returns every row.
 */
package com.landario.nextbus.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the transferInfo table.
 */
public class TransferInfoDao {
	private static final String TRANSFER_INFO = "transferInfo";
	private SQLiteDatabase db;

	public TransferInfoDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * An empty list writes nothing; each entry is its own insert, so a failure partway keeps the
	 * earlier rows.
	 */
	public void saveTransferInfo(List<TransferInfo> list) {
		for (TransferInfo transfer : list) {
			ContentValues cv = new ContentValues();
			cv.put("startStation", transfer.getStartStation());
			cv.put("endStation", transfer.getEndStation());
			cv.put("cityId", transfer.getCityId());
			db.insert(TRANSFER_INFO, null, cv);
		}
	}

	public List<TransferInfo> getTransferInfo() {
		// No ordering and no city filter: rows from all cities come back together, in the order
		// SQLite returns them.
		Cursor cursor = db.rawQuery("select * from " + TRANSFER_INFO, null);
		List<TransferInfo> list = new ArrayList<TransferInfo>();
		while (cursor.moveToNext()) {
			TransferInfo transfer = new TransferInfo();
			transfer.setStartStation(cursor.getString(cursor.getColumnIndex("startStation")));
			transfer.setEndStation(cursor.getString(cursor.getColumnIndex("endStation")));
			transfer.setCityId(cursor.getInt(cursor.getColumnIndex("cityId")));
			list.add(transfer);
		}
		cursor.close();
		return list;
	}
}
