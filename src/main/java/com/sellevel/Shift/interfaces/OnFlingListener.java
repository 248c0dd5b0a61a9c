/*
 * Callback that receives a fling's horizontal velocity as an int.
 */
package com.sellevel.Shift.interfaces;

public interface OnFlingListener {
    void onFling(int velocityX);
}
