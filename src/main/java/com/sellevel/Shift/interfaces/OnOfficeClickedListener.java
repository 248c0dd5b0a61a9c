/*
 * Callback that receives a clicked office row's position and checked state.
 */
package com.sellevel.Shift.interfaces;

public interface OnOfficeClickedListener {
    void onItemClicked(int position, boolean isChecked);
}
