package com.sellevel.Shift.transports;

/**
 * One step of the time strip: the number of ten-minute steps from now, 0 being now.
 */
public class Hour {

    private final int hour;

    /**
     * For example, Hour(6) is six ten-minute steps, one hour, from now.
     */
    public Hour(int hour) {
        this.hour = hour;
    }

    public int getHour() {
        return hour;
    }
}
