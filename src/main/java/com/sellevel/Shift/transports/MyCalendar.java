/*
 * ORMLite maps this to table "table_unselected_calendar" with a generated integer id and four
 * string columns for a calendar's name, ID, account name and color. The no-argument constructor
 * lets ORMLite build rows. It implements Serializable with a fixed serialVersionUID.
 */
package com.sellevel.Shift.transports;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "table_unselected_calendar")
public class MyCalendar implements Serializable {

	private static final long serialVersionUID = -5873257967795545517L;

	@DatabaseField(generatedId = true, canBeNull = false, columnName = "id")
    int id;

	@DatabaseField(columnName = "calendar_name")
	private String calendarName;

	@DatabaseField(columnName = "calendar_id")
	private String calendarId;

	@DatabaseField(columnName = "calendar_account_name")
	private String calendarAccountName;

	@DatabaseField(columnName = "calendar_color")
	private String calendarColor;

	public MyCalendar(){
		
	}
	
	public MyCalendar(String calendarName, String calendarId,
			String calendarAccountName, String calendarColor) {
		super();
		this.calendarName = calendarName;
		this.calendarId = calendarId;
		this.calendarAccountName = calendarAccountName;
		this.calendarColor = calendarColor;
		
	}
	
	/**
	 * The color is stored as text and parsed on each call; "-16776961" parses to that int, while
	 * null or non-numeric text such as "#FF0000" prints a stack trace and returns -1.
	 */
	public int getCalendarColor() {
		int receivedColor;
		
		try {
			receivedColor = Integer.parseInt(calendarColor);
		} catch (Exception e) {
			e.printStackTrace();
			receivedColor = -1;
		}

		return receivedColor;
	}

	public String getCalendarName() {
		return calendarName;
	}

	public String getCalendarId() {
		return calendarId;
	}

	public String getCalendarAccountName() {
		return calendarAccountName;
	}

}
