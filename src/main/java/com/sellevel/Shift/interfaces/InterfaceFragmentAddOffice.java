/*
 * Callbacks for the add-office screen: an added office, floating button visibility, and a location
 * conversion.
 */
package com.sellevel.Shift.interfaces;

import com.sellevel.Shift.Office;

public interface InterfaceFragmentAddOffice {
    void onAdd(Office place);

    void onShowFloatingButton(boolean show);

    void onCurrentLocationConvertedToNormalLocation();
}
