/*
 * Callback that receives the text resource of a clicked feedback item.
 */
package com.sellevel.Shift.interfaces;

public interface OnFeedbackItemClickedListener {
    void onFeedbackItemClicked(int textResource);
}
