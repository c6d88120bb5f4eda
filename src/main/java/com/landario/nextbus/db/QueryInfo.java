/*
 * Plain holder for one query or history entry, copied field by field to and from the queryInfo
 * table by QueryInfoDao. lineId, direction, stationName, attribute and cityId are what
 * QueryInfoDao.hasThisData compares. Two entries that differ only in lineName therefore count as
 * the same.
 */
package com.landario.nextbus.db;

/**
 * A search result or history entry: attribute 0 is a line (stationName its end station), 1 a station on it.
 */
public class QueryInfo {
	private int lineId;
	private String lineName;
	private int direction;
	private String stationName;
	private int attribute;
	private int cityId;

	public int getLineId() {
		return lineId;
	}

	public void setLineId(int lineId) {
		this.lineId = lineId;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public int getAttribute() {
		return attribute;
	}

	public void setAttribute(int attribute) {
		this.attribute = attribute;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
}
