/*
 * Draws a horizontal timeline around one current event: a time window is chosen around that event,
 * and each event becomes a bar whose left margin and width are its start and its duration scaled
 * into the view's usable width. Each setEvents call rebuilds everything. It stacks the bars in a
 * vertical LinearLayout over a FrameLayout that holds two divider lines and two time labels at the
 * current event's start and end. The usable width is read once, after the first layout pass;
 * before that it is 0 and every bar comes out zero wide. setCurrentEventName later relabels the
 * first bar.
 */
package com.sellevel.Shift.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellevel.Shift.R;
import com.sellevel.Shift.statics.Time;
import com.sellevel.Shift.transports.ShiftEvent;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ShiftBetterCalendarView extends FrameLayout {

    public ShiftBetterCalendarView(Context context) {
        super(context);
        initialize();
    }

    public ShiftBetterCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ShiftBetterCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public ShiftBetterCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        // dp holds how many pixels one density-independent pixel spans, truncated to an int, so a
        // density of 1.5 gives 1; every margin below multiplies by it.
        dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        //obtain the width of the view
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so width is measured once and
                // does not follow later size changes.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Example: a 1080-pixel-wide view with dp 3 keeps 1080 - 15*2*3 = 990 pixels for
                // the time window, with the padding on both sides.
                width = getWidth() - padding * 2 * dp;
            }
        });
    }

    /**
     * When true, each bar shows its start date and time, title, end time and end date instead of
     * only the title.
     */
    private static boolean TESTING = false;
    private int width;
    private int dp;
    /**
     * Side padding in dp, multiplied by dp wherever pixels are needed.
     */
    private int padding = 15;
    private LinearLayout linearLayout;
    private FrameLayout frameLayout;
    /**
     * Used for the hour labels; setEvents overwrites dateTimeZone with its own argument, so only
     * is24hourTime from the setter lasts.
     */
    private boolean is24hourTime;
    private DateTimeZone dateTimeZone;

    public void setIs24hourTimeAndZone(boolean is24hourTime, DateTimeZone dateTimeZone) {
        this.is24hourTime = is24hourTime;
        this.dateTimeZone = dateTimeZone;
    }

    /**
     * A null list returns before anything is cleared, so the previous drawing stays. When no hour
     * is added on either side, the current event's start and end must differ, or the window length
     * is zero and the pixel divisions throw ArithmeticException.
     */
    public void setEvents(ArrayList<ShiftEvent> events, DateTime currentEventStartsAt, DateTime currentEventEndsAt, DateTimeZone dateTimeZone) {
        if (events == null) return;
        while (getChildCount() > 0) {
            removeView(getChildAt(0));
        }
        linearLayout = new LinearLayout(getContext());
        frameLayout = new FrameLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // frameLayout is added first, so the divider lines and labels draw beneath the bars.
        addView(frameLayout);
        addView(linearLayout);
        this.dateTimeZone = dateTimeZone;
        DateTime calendarViewStartTime;
        DateTime calendarViewEndTime;
        long calendarViewMilisecondsWidth;

        int hadOneHourBefore = 0;
        int hadOneHourAfter = 0;
        //check if any of the events are whole day, in that case show one hour before and one hour after
        boolean isAnyWholeDay = false;
        if (events != null && events.size() > 0) {
            for (int i = 0; i < events.size(); i++)
                if (events.get(i).isWholeDay()) {
                    isAnyWholeDay = true;
                    hadOneHourBefore = 1;
                    hadOneHourAfter = 1;
                    break;
                }
        }


        // Otherwise an hour is added before only if some event touches the hour before the current
        // start: it ends within (start - 1h, start], starts within [start - 1h, start), or starts
        // earlier and runs past the start. Example: with a current event at 10:00-11:00, another
        // at 8:30-9:15 ends inside (9:00, 10:00], so the window opens at 9:00.
        if (!isAnyWholeDay) {

            //check if non whole day event falls on the hour before
            if (events != null && events.size() > 0) {
                for (int i = 0; i < events.size(); i++) {
                    DateTime dateTimeEventStart = new DateTime(events.get(i).getDtstart());
                    DateTime dateTimeEventEnd = new DateTime(events.get(i).getDtend());
                    if (dateTimeEventEnd.isAfter(currentEventStartsAt.minusHours(1)) && !dateTimeEventEnd.isAfter(currentEventStartsAt)) {
                        //one hour before, set calendar view start time to an hour before and break
                        hadOneHourBefore = 1;
                        break;
                    } else if (!dateTimeEventStart.isBefore(currentEventStartsAt.minusHours(1)) && dateTimeEventStart.isBefore(currentEventStartsAt)) {
                        //one hour before, set calendar view start time to an hour before and break
                        hadOneHourBefore = 1;
                        break;
                    } else if (dateTimeEventStart.isBefore(currentEventStartsAt.minusHours(1)) && dateTimeEventEnd.isAfter(currentEventStartsAt)) {
                        //one hour before, set calendar view start time to an hour before and break
                        hadOneHourBefore = 1;
                        break;
                    }
                }
            }
            //check if non whole day event falls on the hour after
            if (events != null && events.size() > 0) {
                for (int i = 0; i < events.size(); i++) {
                    DateTime dateTimeEventStart = new DateTime(events.get(i).getDtstart());
                    DateTime dateTimeEventEnd = new DateTime(events.get(i).getDtend());
                    if (!dateTimeEventEnd.isAfter(currentEventEndsAt.plusHours(1)) && dateTimeEventEnd.isAfter(currentEventEndsAt)) {
                        //one hour after, set calendar view end time to an hour after and break
                        hadOneHourAfter = 1;
                        break;
                    } else if (dateTimeEventStart.isBefore(currentEventEndsAt.plusHours(1)) && !dateTimeEventStart.isBefore(currentEventEndsAt)) {
                        //one hour after, set calendar view end time to an hour after and break
                        hadOneHourAfter = 1;
                        break;
                    } else if (dateTimeEventStart.isBefore(currentEventEndsAt) && dateTimeEventEnd.isAfter(currentEventEndsAt.plusHours(1))) {
                        //one hour after, set calendar view end time to an hour after and break
                        hadOneHourAfter = 1;
                        break;
                    }
                }
            }
        }
        if (hadOneHourBefore > 0)
            calendarViewStartTime = currentEventStartsAt.minusHours(hadOneHourBefore);
        else
            calendarViewStartTime = currentEventStartsAt;
        if (hadOneHourAfter > 0)
            calendarViewEndTime = currentEventEndsAt.plusHours(hadOneHourAfter);
        else
            calendarViewEndTime = currentEventEndsAt;
        // Window length in milliseconds; each x position below is (time - window start) * width /
        // this value. Example: a 9:00-12:00 window is 10,800,000 ms, so with width 990 an event at
        // 10:00-11:00 gets offset 330 and width 330 pixels.
        calendarViewMilisecondsWidth = calendarViewEndTime.getMillis() - calendarViewStartTime.getMillis();

        for (int i = 0; i < events.size(); i++) {

            if (i < events.size() && events.get(i) != null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                TextView textView;
                // When the first entry is non-null, its bar uses the current_event layout and
                // becomes linearLayout's first child, the one setCurrentEventName relabels.
                if (i == 0)
                    textView = (TextView) inflater.inflate(R.layout.current_event, this, false);
                else
                    textView = (TextView) inflater.inflate(R.layout.other_event, this, false);
                String title = events.get(i).getTitle();
                int offset = 0;
                // For whole-day events, the device zone's present UTC offset is subtracted before
                // formatting; these strings and the dates below appear only in the TESTING label.
                if (events.get(i).isWholeDay())
                    offset = DateTimeZone.getDefault().getOffset(DateTime.now().toInstant());
                String stringTimeStart = Time.getTime(new DateTime(events.get(i).getDtstart(), DateTimeZone.forID(events.get(i).getEventTimeZone())).plus(-offset), dateTimeZone, is24hourTime);
                String stringTimeEnd = Time.getTime(new DateTime(events.get(i).getDtend(), DateTimeZone.forID(events.get(i).getEventTimeZone())).plus(-offset), dateTimeZone, is24hourTime);
                String dateStart = Time.getDateInLocalTime(getContext(), new DateTime(events.get(i).getDtstart()), events.get(i).getEventTimeZone());
                String dateEnd = Time.getDateInLocalTime(getContext(), new DateTime(events.get(i).getDtend()), events.get(i).getEventTimeZone());
                if (TESTING)
                    textView.setText(dateStart + " " + stringTimeStart + title + stringTimeEnd + " " + dateEnd);
                else
                    textView.setText(title);

                // Bars after the first take their calendar color; mutate() gives this bar its own
                // drawable state, so the color does not carry over to other views that share the
                // same background.
                if (i > 0)
                    ((GradientDrawable) (textView.getBackground().mutate())).setColor(events.get(i).getCalendarColor());

                DateTime timeStart;
                DateTime timeEnd;
                // The stored instants of a whole-day event are read as UTC wall-clock fields and
                // re-anchored to the same fields in the device zone. Example: 00:00 UTC in a UTC+2
                // zone becomes the instant 22:00 UTC of the day before.
                if (events.get(i).isWholeDay()) {
                    timeStart = new DateTime(events.get(i).getDtstart(), DateTimeZone.UTC)
                            .withZoneRetainFields(DateTimeZone.getDefault()).withZone(DateTimeZone.UTC);

                    timeEnd = new DateTime(events.get(i).getDtend(), DateTimeZone.UTC)
                            .withZoneRetainFields(DateTimeZone.getDefault()).withZone(DateTimeZone.UTC);
                } else {
                    // The zone does not change the instant, so offsets and widths come from the
                    // stored times alone.
                    timeStart = new DateTime(events.get(i).getDtstart(), DateTimeZone.forID(events.get(i).getEventTimeZone()));
                    timeEnd = new DateTime(events.get(i).getDtend(), DateTimeZone.forID(events.get(i).getEventTimeZone()));
                }
                // The product is formed in long before the division, so long events do not
                // overflow int; the result is truncated toward zero.
                int eventWidth = (int) (((timeEnd.getMillis() - timeStart.getMillis()) * width) / calendarViewMilisecondsWidth);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                int offsetFromStart = (int) (((timeStart.getMillis() - calendarViewStartTime.getMillis()) * width) / calendarViewMilisecondsWidth);


                // An event starting before the window gets a negative offset. That offset is
                // clamped to 0 after the padding is added, and the bar is shortened by as much so
                // that it still ends at its end time.
                int leftOffset = offsetFromStart + padding * dp;
                if (leftOffset < 0) {
                    eventWidth += leftOffset;
                    leftOffset = 0;
                }
                // Bars sit 5 dp apart; the last one keeps 50 dp below it, clear of the hour labels
                // along the bottom.
                if (i != events.size() - 1)
                    params.setMargins(leftOffset, dp * 5, 0, dp * 5);
                else
                    params.setMargins(leftOffset, dp * 5, 0, dp * 50);
                textView.setLayoutParams(params);
                textView.setWidth(eventWidth);
                linearLayout.addView(textView);

            }
        }
        // A 1-dp vertical divider marks the current start, at the same padding-plus-offset x as a
        // bar starting then; its 30 dp bottom margin stops it above the labels.
        View hourLineLeft = new View(getContext());
        hourLineLeft.setBackgroundColor(getResources().getColor(R.color.gray_divider));
        FrameLayout.LayoutParams paramsLineLeft = new FrameLayout.LayoutParams(dp, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.addView(hourLineLeft, paramsLineLeft);

        // This offset is 0 when no hour was added before; otherwise it is one hour's share of
        // width, which is 330 with a 9:00-12:00 window and width 990.
        long milisOfFirstHour = currentEventStartsAt.getMillis();
        int pixelsFromStartLeft = (int) (((milisOfFirstHour - calendarViewStartTime.getMillis()) * width) / calendarViewMilisecondsWidth);
        try {
            FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) hourLineLeft.getLayoutParams();
            containerLayoutParams.setMargins(padding * dp + pixelsFromStartLeft, 0, 0, dp * 30);
            hourLineLeft.setLayoutParams(containerLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View hourLineRight = new View(getContext());
        FrameLayout.LayoutParams paramsLineRight = new FrameLayout.LayoutParams(dp, FrameLayout.LayoutParams.MATCH_PARENT);
        hourLineRight.setBackgroundColor(getResources().getColor(R.color.gray_divider));
        frameLayout.addView(hourLineRight, paramsLineRight);

        long milisOfLastHour = currentEventEndsAt.getMillis();
        int pixelsFromStartRight = (int) (((milisOfLastHour - calendarViewStartTime.getMillis()) * width) / calendarViewMilisecondsWidth);
        try {
            FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) hourLineRight.getLayoutParams();
            containerLayoutParams.setMargins(padding * dp + pixelsFromStartRight, 0, 0, dp * 30);
            hourLineRight.setLayoutParams(containerLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Labels use the zone passed to setEvents and the 12- or 24-hour choice from
        // setIs24hourTimeAndZone.
        String stringTimeStart = Time.getTime(currentEventStartsAt, dateTimeZone, is24hourTime);
        TextView hourTextLeft = new TextView(getContext());
        hourTextLeft.setText(stringTimeStart);
        FrameLayout.LayoutParams paramsTextLeft = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayout.addView(hourTextLeft, paramsTextLeft);
        try {
            FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) hourTextLeft.getLayoutParams();
            int textViewWidth = dp * 50;
            // Each label is 50 dp wide with centered text and sits at the bottom of frameLayout;
            // this one starts 5 dp plus the start offset from the left edge.
            containerLayoutParams.setMargins(dp * 5 + pixelsFromStartLeft, 0, 0, 0);
            containerLayoutParams.gravity = Gravity.BOTTOM;
            hourTextLeft.setLayoutParams(containerLayoutParams);
            hourTextLeft.setWidth(textViewWidth);
            // setTextSize takes sp, so the label is 12 sp at every density.
            hourTextLeft.setTextSize(12);
            hourTextLeft.setGravity(Gravity.CENTER);
            hourTextLeft.setTextColor(getResources().getColor(R.color.gray_text));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String stringTimeEnd = Time.getTime(currentEventEndsAt, dateTimeZone, is24hourTime);
        TextView hourTextRight = new TextView(getContext());
        hourTextRight.setText(stringTimeEnd);
        FrameLayout.LayoutParams paramsTextRight = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayout.addView(hourTextRight, paramsTextRight);
        try {
            FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) hourTextRight.getLayoutParams();
            int textViewWidth = dp * 50;
            containerLayoutParams.setMargins(pixelsFromStartRight + 5 - dp * 25, 0, 0, 0);
            containerLayoutParams.gravity = Gravity.BOTTOM;
            hourTextRight.setLayoutParams(containerLayoutParams);
            hourTextRight.setWidth(textViewWidth);
            hourTextRight.setTextSize(12);
            hourTextRight.setGravity(Gravity.CENTER);
            hourTextRight.setTextColor(getResources().getColor(R.color.gray_text));
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Before the first setEvents, linearLayout is null or has no children, so the lookup throws;
     * the exception is printed and nothing changes. A null or empty name falls back to the
     * current_event string resource.
     */
    public void setCurrentEventName(CharSequence name) {
        try {
            if (name != null && name.length() > 0) ((TextView) linearLayout.getChildAt(0)).setText(name);
            else
                ((TextView) linearLayout.getChildAt(0)).setText(getResources().getText(R.string.current_event));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
