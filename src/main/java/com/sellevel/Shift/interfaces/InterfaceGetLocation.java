/*
 * Callback that receives a location request's result as a code and a message.
 */
package com.sellevel.Shift.interfaces;

public interface InterfaceGetLocation {
    void onLocationReturned(int code, String message);
}
