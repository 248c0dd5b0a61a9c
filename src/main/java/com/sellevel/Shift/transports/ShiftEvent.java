/*
 * Holds one calendar event: calendar ID, title, description, start and end as longs, time zone,
 * location, all-day flag and color. The constructor turns the all-day string into a boolean, and
 * color is the only field that can change afterwards.
 */
package com.sellevel.Shift.transports;

public class ShiftEvent {

	private final String calendar_id;
	private final String title;
	private final String description;
	private final long dtstart;
	private final long dtend;
	private final String eventTimeZone;
	private final String eventLocation;
	private final boolean wholeDay;
	private int calendarColor;

	public ShiftEvent(String calendar_id,
					  String title, String description,
					  long dtstart, long dtend,
					  String eventTimeZone, String eventLocation,
					  String wholeDay, int calendarColor) {
		this.calendar_id = calendar_id;
		this.title = title;
		this.description = description;
		this.dtstart = dtstart;
		this.dtend = dtend;
		this.eventTimeZone = eventTimeZone;
		this.eventLocation = eventLocation;
		// Only the exact string "1" means all-day, so "0", "true" or "" give false; a null
		// wholeDay throws NullPointerException.
		if (wholeDay.equals("1")) {
			this.wholeDay = true;
		} else {
			this.wholeDay = false;
		}
		this.calendarColor = calendarColor;

	}

	public boolean isWholeDay() {
		return wholeDay;
	}

	public String getCalendar_id() {
		return calendar_id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public long getDtend() {
	    return dtend;
	}
	
	public long getDtstart() {
		return dtstart;
	}

	public String getEventTimeZone() {
		return eventTimeZone;
	}

	public String getEventLocation() {
		return eventLocation;
	}

	public int getCalendarColor() {
		return calendarColor;
	}

	/**
	 * Color is not final, so it can be reassigned after construction.
	 */
	public void setCalendarColor(int calendarColor) {
		this.calendarColor = calendarColor;
	}

}
