/*
 * Maps one row of table_office through ORMLite annotations: an office's city or state, office
 * name, time zone ID and coordinates, plus a flag marking the current office and a place name kept
 * for that entry. The database generates the id on insert, so an Office built with the
 * six-argument constructor keeps id 0 until it is stored. The OfficeTimezone constructor copies
 * the shared fields, id included, so the two types can be converted into each other. isCurrent and
 * placeNameCurrentWillHave have no counterpart in OfficeTimezone, so a converted Office starts
 * with false and null there.
 */
package com.sellevel.Shift;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "table_office")
public class Office implements Serializable
{
	private static final long serialVersionUID = 867876260017016290L;

	/**
	 * Only the no-argument path or setIsCurrent sets this; both constructors leave it false.
	 */
	@DatabaseField(columnName = "is_current")
	private boolean isCurrent;

	@DatabaseField(columnName = "place_name_current_to_become")
	private String placeNameCurrentWillHave;
	
	/**
	 * generatedId lets the database assign the key on insert, so callers normally leave it at 0
	 * for new rows.
	 */
	@DatabaseField(canBeNull = false, generatedId = true, columnName = "id")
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

	/**
	 * ORMLite builds rows through this no-argument constructor before filling the annotated
	 * fields.
	 */
	public Office() {
	}
	
	public Office(String cityOrState, String officeName, String timeZoneId, double latitude, double longitude, String placeNameCurrentWillHave) {
		this.placeNameCurrentWillHave = placeNameCurrentWillHave;
		this.cityOrState = cityOrState;
		this.officeName = officeName;
		this.timeZoneId = timeZoneId;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * A null argument yields an Office with every field at its default: id 0, null strings and
	 * zero coordinates.
	 */
	public Office(OfficeTimezone officeTz) {
		if (officeTz != null) {
			// The id is copied as well, so the new Office carries the same key value as the source
			// row.
			this.id = officeTz.getId();
			this.cityOrState = officeTz.getCityOrState();
			this.officeName = officeTz.getOfficeName();
			this.timeZoneId = officeTz.getTimeZoneId();
			this.latitude = officeTz.getLatitude();
			this.longitude = officeTz.getLongitude();
		}
	}
	
	public boolean isCurrent() {
		return isCurrent;
	}

	public void setIsCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}

	public String getPlaceNameCurrentWillHave() {
		return placeNameCurrentWillHave;
	}

	public void setPlaceNameCurrentWillHave(String placeNameCurrentWillHave) {
		this.placeNameCurrentWillHave = placeNameCurrentWillHave;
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
