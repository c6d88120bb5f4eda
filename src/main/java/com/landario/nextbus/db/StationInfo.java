/*
 * Plain holder for one station of a line in one direction, placed by orderNo. Besides the data
 * fields it has two flags that StationListAdapter reads and writes as 0 or 1. isCollect shows the
 * collected marker and picks the button label, and isClick shows the button.
 */
package com.landario.nextbus.db;

/**
 * A station of a line in one direction; isCollect and isClick are the station list's marks.
 */
public class StationInfo {
	private int stationId;
	private int lineId;
	private String stationName;
	/**
	 * Shown as the row's number and copied into a collected line's record by
	 * StationListAdapter.collect.
	 */
	private int orderNo;
	private String arriveTime;
	private int direction;
	private int flagId;
	private int isCollect;
	private int isClick;

	public void setStationId(int stationId) {
		this.stationId = stationId;
	}

	public int getLineId() {
		return lineId;
	}

	public void setLineId(int lineId) {
		this.lineId = lineId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getFlagId() {
		return flagId;
	}

	public void setFlagId(int flagId) {
		this.flagId = flagId;
	}

	public int getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}

	public int getIsClick() {
		return isClick;
	}

	public void setIsClick(int isClick) {
		this.isClick = isClick;
	}
}
