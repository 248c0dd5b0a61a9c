/*
 * Callback with no arguments; the calendar dialog gives one to its adapter and only logs from it.
 */
package com.sellevel.Shift.interfaces;

public interface OnCalendarClickListener {
    void onCalendarClicked();
}
