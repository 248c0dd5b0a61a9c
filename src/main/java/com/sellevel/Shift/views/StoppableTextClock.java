package com.sellevel.Shift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

/**
 * A TextClock that does not tick: it shows the current time of its zone when setTimeZone is
 * called, then stays as it is.
 *
 * TextClock starts its per-minute ticker when it becomes visible; this one is told it never does,
 * while setTimeZone still formats the time once.
 */
public class StoppableTextClock extends TextClock {

    public StoppableTextClock(Context context) {
        super(context);
    }

    public StoppableTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoppableTextClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        // Always reports not visible, whatever the real state, so TextClock never starts its
        // ticker. The view's own visibility is left unchanged.
        super.onVisibilityAggregated(false);
    }
}
