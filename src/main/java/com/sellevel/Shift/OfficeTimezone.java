/*
 * Maps one row of table_office_timezone with the same id, city, office name, time zone and
 * coordinate columns as Office, but without the current flag or place name. Unlike Office, its id
 * is a plain primary key that the database does not generate, so the caller must set it before the
 * row is stored. The Office constructor is the usual way to get one, because it carries the id
 * across.
 */
package com.sellevel.Shift;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "table_office_timezone")
public class OfficeTimezone implements Serializable
{
	private static final long serialVersionUID = 867876260017016290L;

	/**
	 * With id = true the key is not generated, so two objects left at the default 0 would collide
	 * on that key.
	 */
	@DatabaseField(canBeNull = false, id = true, columnName = "id")
	int id;

	@DatabaseField(columnName = "city")
	private String cityOrState;

	@DatabaseField(columnName = "office_name")
	private String officeName;

	@DatabaseField(columnName = "timezone_id")
	private String timeZoneId;

	@DatabaseField(columnName = "latitude")
	private double latitude;

	@DatabaseField(columnName = "longitude")
	private double longitude;

	public OfficeTimezone() {
	}
	
	/**
	 * The id stays 0 here, so setId must be called before persisting.
	 */
	public OfficeTimezone(String cityOrState, String officeName, String timeZoneId, double latitude, double longitude) {
		this.cityOrState = cityOrState;
		this.officeName = officeName;
		this.timeZoneId = timeZoneId;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * The office must be non-null, since its getters are called without a check; copying its id
	 * keys this row by the same value.
	 */
	public OfficeTimezone(Office office) {
		this.id = office.getId();
		this.cityOrState = office.getCityOrState();
		this.officeName = office.getOfficeName();
		this.timeZoneId = office.getTimeZoneId();
		this.latitude = office.getLatitude();
		this.longitude = office.getLongitude();
	}
	
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }

	public String getCityOrState() {
		return cityOrState;
	}

	public void setCityOrState(String name) {
		this.cityOrState = name;
	}

	public String getOfficeName() {
		return officeName;
	}

	public void setOfficeName(String officeName) {
		this.officeName = officeName;
	}

	public String getTimeZoneId() {
		return timeZoneId;
	}

	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
