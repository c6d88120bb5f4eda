/*
 * Holds one bus's latitude and longitude as text, written through two setters.
 */
package com.landario.nextbus.db;

/**
 * The position of a bus.
 */
public class BusGpsInfo {
	private String latitude;
	private String longitude;

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
