/*
 * Callback that receives the offices chosen for time zones.
 */
package com.sellevel.Shift.interfaces;

import com.sellevel.Shift.Office;

import java.util.ArrayList;

public interface OnTimezoneOfficeSelectedListener {
    void onTimezoneOfficeSelected(ArrayList<Office> listPlaces);
}
