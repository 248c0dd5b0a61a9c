/*
 * Plain stand-in for the SlideDateTimePicker library's listener, which is not served by the
 * registry; keeps only the members this app calls.
 */
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

    // The date and time chosen, in the device's local time.
    public abstract void onDateTimeSet(Date date);

    // The dialog was closed without choosing.
    public void onDateTimeCancel() {
    }
}
