/*
 * Plain holder for one city, filled field by field through setters and read back through getters.
 * Only some fields have getters; tableName, remark and sysPubCodeId are set but never read here.
 * toString gives the short form that TestConstants logs.
 */
package com.landario.nextbus.db;

/**
 * A city the server serves; ylzd2 holds the address of its real-time service.
 */
public class CityInfo {
	private int id;
	private int parentId;
	private String name;
	private int record;
	private String codeValue;
	private String ylzd2;
	private int showOrder;
	private String tableName;
	private String remark;
	private int sysPubCodeId;
	private String ylzd1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRecord() {
		return record;
	}

	public void setRecord(int record) {
		this.record = record;
	}

	public String getCodeValue() {
		return codeValue;
	}

	public void setCodeValue(String codeValue) {
		this.codeValue = codeValue;
	}

	public String getYlzd2() {
		return ylzd2;
	}

	public void setYlzd2(String ylzd2) {
		this.ylzd2 = ylzd2;
	}

	public int getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSysPubCodeId(int sysPubCodeId) {
		this.sysPubCodeId = sysPubCodeId;
	}

	public String getYlzd1() {
		return ylzd1;
	}

	public void setYlzd1(String ylzd1) {
		this.ylzd1 = ylzd1;
	}

	/**
	 * Only id, name and ylzd2 are printed. A null name or ylzd2 prints as "null" through string
	 * concatenation, so a half-filled city can still be logged, e.g. "CityInfo[0 null null]".
	 */
	@Override
	public String toString() {
		return "CityInfo[" + id + " " + name + " " + ylzd2 + "]";
	}
}
