/*
 * Holds process-wide state in static fields. onCreate resets them to known starting values, and
 * Android runs it before any activity or service of the app. The screens read these lists and the
 * service fills them. refreshTime is restored from the preferences that SetTimeActivity writes,
 * and is 10 seconds when nothing is stored.
 */
package com.landario.nextbus;

import android.app.Application;

import com.landario.nextbus.activity.SetTimeActivity;
import com.landario.nextbus.db.CityInfo;
import com.landario.nextbus.db.LineInfo;
import com.landario.nextbus.db.QueryInfo;
import com.landario.nextbus.db.RealBus;
import com.landario.nextbus.db.StationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared state: the current city and the lists the service fills for the screens.
 */
public class MyApp extends Application {
	public static CityInfo currentCityInfo;
	public static String currentCityURL;
	/** The current city's id: the server's codeValue. */
	public static int currentCityId;
	public static List<CityInfo> allCityInfos;
	public static List<LineInfo> allLines;
	public static List<LineInfo> allLineInfos;
	public static List<LineInfo> currentCityCollectLines;
	public static List<QueryInfo> currentCityQueryInfos;
	public static List<QueryInfo> allQueryInfos;
	public static List<LineInfo> nearbyLineList;
	public static LineInfo RealTimeLine;
	public static List<StationInfo> RealTimeStationList;
	public static List<RealBus> RealTimeBusList;
	public static boolean isSaveQueryOk;
	/** Appended to a city's ylzd2, it gives the address of the city's real-time service. */
	public static String surplusYlzd2 = "/realtime";
	/** Seconds between two refreshes of the collected lines and of the live buses. */
	public static int refreshTime;

	@Override
	public void onCreate() {
		super.onCreate();
		// A blank CityInfo rather than null, so code can read currentCityInfo before any city is
		// chosen.
		currentCityInfo = new CityInfo();
		currentCityURL = null;
		currentCityId = 0;
		allCityInfos = new ArrayList<CityInfo>();
		allLines = new ArrayList<LineInfo>();
		// Some lists start null and others start empty, so readers of the null ones must check
		// before use.
		allLineInfos = null;
		currentCityCollectLines = null;
		currentCityQueryInfos = new ArrayList<QueryInfo>();
		allQueryInfos = null;
		nearbyLineList = null;
		RealTimeLine = null;
		RealTimeStationList = null;
		RealTimeBusList = null;
		isSaveQueryOk = false;
		refreshTime = getSharedPreferences(SetTimeActivity.PREFS, MODE_PRIVATE)
				.getInt(SetTimeActivity.KEY_REFRESH_TIME, 10);
	}
}
