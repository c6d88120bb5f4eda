/*
 * Carries one bus line in one direction between the lineInfo table, the station list and the
 * service tasks. When it is collected, record, station and cityId say where. Because it is
 * Serializable, deepCopy can clone it by writing it to bytes and reading it back.
 * StationListAdapter relies on this before it stamps a station onto the copy.
 */
package com.landario.nextbus.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A bus line in one direction; as a collected line, record and station name the stop it was collected at.
 */
public class LineInfo implements Serializable {
	/**
	 * Explicit serialization version; deepCopy writes and reads with this same class, so both
	 * sides always agree.
	 */
	private static final long serialVersionUID = 1L;
	private int lineId;
	private int lineTypeId;
	private String lineName;
	private int gprsId;
	private String ticketPrice;
	private String opTime;
	private int direction;
	/**
	 * Together with lineId, direction and cityId this is the key LineInfoDao matches on;
	 * StationListAdapter sets it from the station's orderNo when collecting.
	 */
	private int record;
	private String station;
	private String startStation;
	private String endStation;
	/**
	 * busStationList and toStop are not written by LineInfoDao.saveOneLineInfo, so lines read back
	 * from the table have both null.
	 */
	private String busStationList;
	private String toStop;
	private int cityId;

	public int getLineId() {
		return lineId;
	}

	public void setLineId(int lineId) {
		this.lineId = lineId;
	}

	public int getLineTypeId() {
		return lineTypeId;
	}

	public void setLineTypeId(int lineTypeId) {
		this.lineTypeId = lineTypeId;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public int getGprsId() {
		return gprsId;
	}

	public void setGprsId(int gprsId) {
		this.gprsId = gprsId;
	}

	public String getTicketPrice() {
		return ticketPrice;
	}

	public void setTicketPrice(String ticketPrice) {
		this.ticketPrice = ticketPrice;
	}

	public String getOpTime() {
		return opTime;
	}

	public void setOpTime(String opTime) {
		this.opTime = opTime;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getRecord() {
		return record;
	}

	public void setRecord(int record) {
		this.record = record;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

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

	public String getBusStationList() {
		return busStationList;
	}

	public void setBusStationList(String busStationList) {
		this.busStationList = busStationList;
	}

	public String getToStop() {
		return toStop;
	}

	public void setToStop(String toStop) {
		this.toStop = toStop;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	/**
	 * A copy that shares nothing with this line, made by serializing it.
	 */
	public Object deepCopy() throws IOException, ClassNotFoundException {
		// Every field is a primitive or an immutable String, so the copy holds equal values and
		// shares nothing that can change; callers cast the Object back to LineInfo.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(this);
		// Closing flushes the object stream, so toByteArray below holds the whole object; any
		// IOException or ClassNotFoundException passes straight to the caller.
		out.close();
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	@Override
	public String toString() {
		return "LineInfo[" + lineId + " " + lineName + " dir=" + direction + " record=" + record + " " + station + "]";
	}
}
