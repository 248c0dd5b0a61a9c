/*
 * Callback that receives the list of selected offices.
 */
package com.sellevel.Shift.interfaces;

import com.sellevel.Shift.Office;

import java.util.ArrayList;

public interface OnOfficesSelectedListener {
    void onSelectedPlaces(ArrayList<Office> listPlaces);
}
