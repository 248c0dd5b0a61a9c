/*
 * Callback that receives a slider offset as an int of milliseconds.
 */
package com.sellevel.Shift.interfaces;

public interface PlaceUpdateListener {
    void setSliderOffsetInMilis(int sliderDiffMillis);
}
