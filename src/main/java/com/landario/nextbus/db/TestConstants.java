/*
 * Logs one city at info level, in the form given by CityInfo.toString.
 */
package com.landario.nextbus.db;

import android.util.Log;

/**
 * Debug output.
 */
public class TestConstants {
	public static void debugOneCity(CityInfo city) {
		Log.i("TestConstants", "city: " + city);
	}
}
