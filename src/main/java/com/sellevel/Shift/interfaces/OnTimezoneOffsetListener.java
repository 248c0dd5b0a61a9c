/*
 * Callback that receives an offset as a raw, untyped Pair.
 */
package com.sellevel.Shift.interfaces;

import android.support.v4.util.Pair;

public interface OnTimezoneOffsetListener {
    void onOffsetReturned(Pair value);
}
