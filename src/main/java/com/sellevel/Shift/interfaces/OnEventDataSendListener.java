/*
 * Callback that receives the status code from sending an event.
 */
package com.sellevel.Shift.interfaces;

public interface OnEventDataSendListener {
    void onEventSent(int statusCode);
}
