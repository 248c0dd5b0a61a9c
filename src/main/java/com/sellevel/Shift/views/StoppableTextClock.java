package com.sellevel.Shift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

/**
 * A TextClock that does not tick: it shows the current time of its zone only when setTimeZone is
 * called (and when the device's 12/24-hour setting changes), then stays as it is.
 *
 * TextClock's ticker and its time-change receiver both return early once disableClockTick() has
 * been called, while setTimeZone still formats the time once. disableClockTick() is a hidden
 * (test) method of the platform's TextClock, present in the android-all jar this app runs on.
 */
public class StoppableTextClock extends TextClock {

    public StoppableTextClock(Context context) {
        super(context);
        disableClockTick();
    }

    public StoppableTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableClockTick();
    }

    public StoppableTextClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableClockTick();
    }
}
