/*
 * Holds one bus's place on a line. OrderNo and inStation have accessors, while the plate and
 * next-stop text are public fields with none.
 */
package com.landario.nextbus.db;

/**
 * A bus on a line: the station it is at or coming to, and whether it is in that station (1).
 */
public class RealBus {
	public int OrderNo;
	public String licensePlate;
	public String toNextStop;
	public String toNextStopTime;
	public int inStation;

	public int getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(int orderNo) {
		OrderNo = orderNo;
	}

	public int getInStation() {
		return inStation;
	}

	public void setInStation(int inStation) {
		this.inStation = inStation;
	}
}
