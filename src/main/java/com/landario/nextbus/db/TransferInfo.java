/*
 * Plain holder for a start station, an end station and a city. TransferInfoDao copies exactly
 * these three fields to and from the transferInfo table.
 */
package com.landario.nextbus.db;

/**
 * A row of the transferInfo table: a transfer search from one station to another in a city.
 */
public class TransferInfo {
	private String startStation;
	private String endStation;
	private int cityId;

	public String getStartStation() {
		return startStation;
	}

	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}

	public String getEndStation() {
		return endStation;
	}

	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
}
