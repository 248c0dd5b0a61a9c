/*
 * Draws one tick of a time slider, where each Hour value counts 10-minute steps from
 * initialDateTime and step 0 is now. Step 0 gets the "now" dot and an orange "now" label. Other
 * steps get the hour dot and show a time label only when the step lands near a whole hour. That
 * label is rounded to a 10-minute mark and printed in the given zone, in 12- or 24-hour style
 * depending on the device setting.
 */
package com.sellevel.Shift;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellevel.Shift.transports.Hour;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class HolderHour extends RecyclerView.ViewHolder {

	public View holderView;

	private Context context;
	private Hour hour;

	private final ImageView imageViewDot;
	private final TextView textViewTime;

	public HolderHour(View itemView) {
		super(itemView);
		holderView = itemView;
		imageViewDot = (ImageView) itemView.findViewById(R.id.imageview_dot);
		textViewTime = (TextView) itemView.findViewById(R.id.textview_time);
	}

	public void bindHour(Context context, Hour hour, DateTime initialDateTime,
			DateTimeZone dateTimeZone) {
		this.context = context;
		// A null hour leaves the views exactly as the previous bind left them.
		if (hour != null) {
			this.hour = hour;

			if (hour.getHour() == 0)
				imageViewDot.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.paging_now));
			else
				imageViewDot.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.paging_hour));

			// Each step is 10 minutes, so step -3 is 30 minutes before initialDateTime and step 6
			// is one hour after it.
			int stepsFromNow = hour.getHour();
			DateTime currentDateTime = initialDateTime
					.plusMinutes(stepsFromNow * 10);

			long millis = currentDateTime.getMillis();

			// next number divisible by 10 minutes
			long millisAfter = millis + 600000 - currentDateTime.getMinuteOfHour() * 60000 % 600000;

			// previous number divisible by 10 minutes
			long millisBefore = millis - currentDateTime.getMinuteOfHour() * 60000 % 600000;

			// Past ticks are labelled when the rounded-up time falls on minute 0, and future ticks
			// when it falls on minute 10. Steps -1 and 1 never get a label, so the ticks next to
			// "now" stay clear.
			if (hour.getHour() < -1
					&& new DateTime(millisAfter).getMinuteOfHour() == 0
					|| hour.getHour() > 1
							&& new DateTime(millisAfter).getMinuteOfHour() == 10
					|| hour.getHour() == 0) {
				textViewTime.setVisibility(View.VISIBLE);
				if (hour.getHour() == 0) {
					textViewTime.setText(R.string.now);
					textViewTime.setTextColor(context.getResources().getColor(
							R.color.orange));
				} else if (hour.getHour() > 1) {
					// The pattern hh:mm has no AM/PM marker, so 12-hour labels show only the clock
					// digits.
					boolean is24h = DateFormat.is24HourFormat(context);
					if (is24h) {
						textViewTime.setText(DateTimeFormat
								.forPattern("HH:mm").print(
										new DateTime(millisBefore,
												dateTimeZone)));
						textViewTime.setTextColor(context.getResources()
								.getColor(R.color.gray_text));
					} else {
						textViewTime.setText(DateTimeFormat
								.forPattern("hh:mm").print(
										new DateTime(millisBefore,
												dateTimeZone)));
						textViewTime.setTextColor(context.getResources()
								.getColor(R.color.gray_text));
					}
				} else if (hour.getHour() < -1) {
					boolean is24h = DateFormat.is24HourFormat(context);
					if (is24h) {
						textViewTime.setText(DateTimeFormat
								.forPattern("HH:mm").print(
										new DateTime(millisAfter,
												dateTimeZone)));
						textViewTime.setTextColor(context.getResources()
								.getColor(R.color.gray_text));
					} else {
						textViewTime.setText(DateTimeFormat
								.forPattern("hh:mm").print(
										new DateTime(millisAfter,
												dateTimeZone)));
						textViewTime.setTextColor(context.getResources()
								.getColor(R.color.gray_text));
					}
				} else {
					textViewTime.setVisibility(View.GONE);
					textViewTime.setText("");
				}
			}

			else {
				// Hiding and clearing the text keeps a recycled holder from showing the label of
				// the row it held before.
				textViewTime.setVisibility(View.GONE);
				textViewTime.setText("");
			}

		}
	}
}
