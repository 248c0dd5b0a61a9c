/*
 * Callback for the calendars chosen in the calendar dialog; the host activity implements it.
 */
package com.sellevel.Shift.interfaces;

import com.sellevel.Shift.transports.MyCalendar;

import java.util.ArrayList;

public interface OnCalendarSelectedListener {
    void onCalendarSelected(ArrayList<MyCalendar> listCalendars);
}
