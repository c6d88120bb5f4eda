/*
 * Tests DataBase and the DAOs directly on the database that OpenDataBase returns, with no activity
 * launched. The upgrade tests write rows, set the file's version to 0 and close it, so the next
 * OpenDataBase sees an older version and runs its upgrade. The assertions then read the version
 * and rows back through the DAOs. The line helper builds collected lines that differ only in
 * direction, station record and city, which shows which fields make a line distinct.
 */
package com.landario.nextbus.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: the local database's first copy and upgrade, and the DAO rules (legacy merge: StartTest). */
@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Line id, gprs id and name are fixed, so two results differ only in the three arguments.
	 */
	private static LineInfo line(int direction, int record, int cityId) {
		LineInfo line = new LineInfo();
		line.setLineId(101);
		line.setGprsId(1001);
		line.setLineName("1路");
		line.setDirection(direction);
		line.setRecord(record);
		line.setCityId(cityId);
		return line;
	}

	@Test
	public void theFirstOpenCopiesTheBundledFileAtTheAppVersion() {
		SQLiteDatabase db = new DataBase(app).OpenDataBase();
		// A fresh file opens at version 1 with every table empty.
		assertEquals(1, db.getVersion());
		// no legacy file: nothing to merge
		assertFalse(new LineInfoDao(db).hasData());
		assertFalse(new QueryInfoDao(db).hasData());
		assertFalse(new CityInfoDao(db).hasData());
	}

	@Test
	public void anUpgradeKeepsCollectedLinesQueriesAndTransfers() {
		SQLiteDatabase db = new DataBase(app).OpenDataBase();
		new LineInfoDao(db).saveOneLineInfo(line(0, 3, 410300));
		QueryInfo query = new QueryInfo();
		query.setLineName("2路");
		query.setStationName("新区");
		new QueryInfoDao(db).saveQueryInfo(query);
		TransferInfo transfer = new TransferInfo();
		transfer.setStartStation("火车站");
		new TransferInfoDao(db).saveTransferInfo(java.util.List.of(transfer));
		// Version 0 makes the next open treat the file as older and upgrade it.
		db.setVersion(0);
		db.close();

		db = new DataBase(app).OpenDataBase();
		assertEquals(1, db.getVersion());
		assertTrue(new LineInfoDao(db).hasThisData(line(0, 3, 410300)));
		assertEquals("新区", new QueryInfoDao(db).getQueryInfo().get(0).getStationName());
		assertEquals("火车站", new TransferInfoDao(db).getTransferInfo().get(0).getStartStation());
	}

	@Test
	public void anUpgradeThatCannotCarryTheOldRowsOverKeepsTheOldFile() {
		SQLiteDatabase db = new DataBase(app).OpenDataBase();
		QueryInfo query = new QueryInfo();
		query.setStationName("新区");
		new QueryInfoDao(db).saveQueryInfo(query);
		// an older queryInfo, from before its attribute column: its rows can't be read
		db.execSQL("alter table queryInfo drop column attribute");
		db.setVersion(0);
		db.close();

		db = new DataBase(app).OpenDataBase();
		assertEquals(0, db.getVersion());
		assertTrue(new QueryInfoDao(db).hasData());
	}

	@Test
	public void theCurrentCityIsTheOneWhoseRecordIsSet() {
		CityInfoDao cities = new CityInfoDao(new DataBase(app).OpenDataBase());
		for (String name : new String[] { "洛城", "郑城" }) {
			CityInfo city = new CityInfo();
			city.setName(name);
			cities.saveoneCityInfo(city);
		}
		// With no record set on either city, 洛城 is current; setting 郑城's record to 1 makes it
		// current instead.
		assertEquals("洛城", cities.getCurrentCity().getName());
		cities.updateRecord("郑城", 1);
		assertEquals("郑城", cities.getCurrentCity().getName());
	}

	@Test
	public void aCollectedLineIsOneLineAndDirectionAtOneStationInOneCity() {
		SQLiteDatabase db = new DataBase(app).OpenDataBase();
		LineInfoDao lines = new LineInfoDao(db);
		lines.saveOneLineInfo(line(0, 3, 410300));
		lines.saveOneLineInfo(line(0, 4, 410300));
		assertTrue(lines.hasThisData(line(0, 3, 410300)));
		// A different direction or city gives a different line; record 4 was stored as a second
		// line beside record 3.
		assertFalse(lines.hasThisData(line(1, 3, 410300)));
		assertFalse(lines.hasThisData(line(0, 3, 410100)));

		// Deleting matches the same fields, so the line at record 4 stays.
		lines.delectLineInfo(line(0, 3, 410300));
		assertFalse(lines.hasThisData(line(0, 3, 410300)));
		assertTrue(lines.hasThisData(line(0, 4, 410300)));
		lines.clearLine();
		assertFalse(lines.hasData());
	}
}
