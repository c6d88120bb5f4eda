/*
 * Reads and writes the cityInfo table. Each row is mapped to and from CityInfo through the seven
 * columns cityId, parentId, cityName, record, codeValue, ylzd2 and showOrder. The context
 * constructor opens the database through DataBase.OpenDataBase. The other constructor wraps a
 * handle the caller already has. The record column marks the current city: updateRecord writes it
 * and getCurrentCity reads it. No method here closes db.
 */
package com.landario.nextbus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class CityInfoDao {

	private Context mContext;
	DataBase mDataBase;
	SQLiteDatabase db;
	/**
	 * Every query and write here targets this table name.
	 */
	private final String CITY_INFO = "cityInfo";

	public CityInfoDao(Context context) {

		mContext = context;
		
		mDataBase = new DataBase(mContext);
		// The handle stays open for as long as this object is used.
		db = mDataBase.OpenDataBase();
	}

	public CityInfoDao(SQLiteDatabase mDb) {
		// The caller keeps ownership of mDb and must keep it open while this object is used.
		db = mDb;
	}

	public void saveCityInfo(ArrayList<CityInfo> list) {
		Iterator<CityInfo> it = list.iterator();
		CityInfo city;
		while (it.hasNext()) {
			city = it.next();
			// Each city becomes its own insert, with no transaction around the loop. An empty list
			// inserts nothing.
			saveoneCityInfo(city);
		}
	}

	public void saveoneCityInfo(CityInfo city) {
		ContentValues cv = new ContentValues();
		cv.put("cityId", city.getId());
		cv.put("parentId", city.getParentId());
		cv.put("cityName", city.getName());
		cv.put("record", city.getRecord());
		cv.put("codeValue", city.getCodeValue());
		cv.put("ylzd2", city.getYlzd2());
		cv.put("showOrder", city.getShowOrder());
		// Rows are added, not replaced. The return value of insert is not checked, so a rejected
		// row goes unnoticed.
		db.insert(CITY_INFO, null, cv);
		Log.e("CityInfo ---------------------->SQL:", city.getName());
	}

	/**
	 * 得到城市信息所有纪录
	 */
	public ArrayList<CityInfo> getCityInfo() {
		String sql = "select * from " + CITY_INFO;
		Cursor cursor = db.rawQuery(sql, null);

		return parseCursor(cursor);
	}

	private ArrayList<CityInfo> parseCursor(Cursor cursor) {
		ArrayList<CityInfo> list = new ArrayList<CityInfo>();

		CityInfo city;
		while (cursor.moveToNext()) {
			city = new CityInfo();
			city.setId(cursor.getInt(cursor.getColumnIndex("cityId")));
			city.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
			city.setName(cursor.getString(cursor.getColumnIndex("cityName")));
			city.setRecord(cursor.getInt(cursor.getColumnIndex("record")));
			city.setCodeValue(cursor.getString(cursor
					.getColumnIndex("codeValue")));
			city.setYlzd2(cursor.getString(cursor.getColumnIndex("ylzd2")));
			city.setShowOrder(cursor.getInt(cursor.getColumnIndex("showOrder")));
			list.add(city);
		}

		// The cursor is closed here after all rows are read, so callers must not use it
		// afterwards. An empty result yields an empty list.
		cursor.close();

		return list;
	}

	/**
	 * 根据 名称、代码、record 来得到城市信息
	 */
	public ArrayList<CityInfo> getCityInfoByType(String selection, int type) {
		String sql = "";
		// The type chooses the column: 1 matches cityName, 2 cityId and 3 record. Any other type
		// leaves sql empty, so callers must pass 1 to 3. For example, ("5", 2) queries cityId =
		// '5'.
		if (type == 1) // 名称
			sql = "select * from " + CITY_INFO + " where cityName = ?";
		else if (type == 2) // 代码
			sql = "select * from " + CITY_INFO + " where cityId = ?";
		else if (type == 3)
			sql = "select * from " + CITY_INFO + " where record = ?";

		// selection is bound as a parameter, so quotes in a city name need no escaping.
		Cursor cursor = db.rawQuery(sql,
				new String[] { selection });

		return parseCursor(cursor);
	}

	/**
	 * 得到当前所在城市
	 */
	public CityInfo getCurrentCity() {
		CityInfo city = null;
		// "record = 1" evaluates to 1 or 0 for each row, and desc sorts the 1s first. With records
		// 0, 1, 0, the middle row comes back first.
		String sql = "select * from " + CITY_INFO + " order by record = 1 desc";
		Cursor cursor = db.rawQuery(sql, null);

		// The current city is a row whose record is 1 (set by updateRecord), else the first row,
		// such as the one city selectCity stores. Returns null when the table is empty.
		if (cursor.moveToFirst()) {
			city = new CityInfo();
			city.setId(cursor.getInt(cursor.getColumnIndex("cityId")));
			city.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
			city.setName(cursor.getString(cursor.getColumnIndex("cityName")));
			city.setRecord(cursor.getInt(cursor.getColumnIndex("record")));
			city.setCodeValue(cursor.getString(cursor
					.getColumnIndex("codeValue")));
			city.setYlzd2(cursor.getString(cursor.getColumnIndex("ylzd2")));
			city.setShowOrder(cursor.getInt(cursor.getColumnIndex("showOrder")));
		}
		cursor.close();

		return city;
	}

	/**
	 * 返回该表是否有数据
	 */
	public boolean hasData() {
		return getDataCount() > 0;
	}

	/**
	 * 得到 CityInfo表全部数据条数
	 */
	public int getDataCount() {
		String sql = "select count(*) from " + CITY_INFO;
		Cursor cursor = db.rawQuery(sql, null);

		int count = 0;
		if (cursor.moveToFirst()) {
			// count(*) always returns exactly one row, so an empty table gives 0 rather than no
			// row.
			count = cursor.getInt(0);
		}

		cursor.close();
		return count;
	}

	/**
	 * 切换城市 ，db操作
	 * 
	 * @param name 城市名
	 * @param record 新的 record 值
	 */
	public void updateRecord(String name, int record) {
		ContentValues values = new ContentValues();
		values.put("record", record);
		// Only rows with this exact name change. Another row that still has record 1 keeps it, and
		// getCurrentCity then takes whichever record-1 row comes first.
		db.update(CITY_INFO, values, "cityName=?", new String[] { name });
	}

	/**
	 * 删除该表所有数据
	 */
	public void clearAllData() {
		// A null where clause deletes every row but keeps the table.
		db.delete(CITY_INFO, null, null);
		Log.e("deleteTables------------->", "CITY_INFO " );
	}
}
