/*
 * Binds one office row: the office name and city, two clocks set to the office's time zone shifted
 * by a slider offset, and a label saying how many days the shifted office time is ahead of or
 * behind the device's day. A null office renders an empty gray placeholder row. The holder creates
 * one PlaceUpdateListener, exposed by getOnTimeChangedListener, which the caller invokes as the
 * slider moves so updateClocks reruns for whatever office is currently bound. clockGoing picks
 * which of the two clocks is visible. The dot and the bold name mark offices whose current offset
 * equals the device's.
 */
package com.sellevel.Shift;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.sellevel.Shift.interfaces.PlaceUpdateListener;
import com.sellevel.Shift.views.StoppableTextClock;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;

public class HolderOffice extends RecyclerView.ViewHolder {

	public View holderView;

	private Context context;
	private Office office;
	private int remainder;
	private PlaceUpdateListener onTimeChangedListener;

	private final TextView textViewOtherDay;
	private final ImageView imageViewDot;
	private final RelativeLayout relativeLayoutMain;
	private final TextView textViewName;
	private final TextView textViewPlace;
	private final StoppableTextClock textClockTimeNotGoing;
	private final TextClock textClockTimeGoing;
	private final View divider;

	public HolderOffice(View itemView) {
		super(itemView);
		holderView = itemView;
		textViewOtherDay = (TextView) itemView
				.findViewById(R.id.textview_other_day);
		imageViewDot = (ImageView) itemView.findViewById(R.id.imageview_dot);
		relativeLayoutMain = (RelativeLayout) itemView
				.findViewById(R.id.relativelayout_main);
		textViewName = (TextView) itemView.findViewById(R.id.textview_name);
		textViewPlace = (TextView) itemView.findViewById(R.id.textview_place);
		textClockTimeNotGoing = (StoppableTextClock) itemView
				.findViewById(R.id.textclock_not_going);
		textClockTimeGoing = (TextClock) itemView
				.findViewById(R.id.textclock_going);
		divider = itemView.findViewById(R.id.divider);
	}

	public void bindPlace(Context context, Office office,
			int initialSliderMili, boolean clockGoing) {
		this.context = context;
		this.office = office;
		if (this.office != null) {
			// The listener is created once per holder and reads HolderOffice.this.office on each
			// call, so after a rebind it updates the new office without being replaced.
			if (onTimeChangedListener == null)
				onTimeChangedListener = new PlaceUpdateListener() {
					public void setSliderOffsetInMilis(int sliderDiffMillis) {
						if (HolderOffice.this.office != null)
							updateClocks(sliderDiffMillis,
									HolderOffice.this.office);
					}
				};
			relativeLayoutMain.setBackgroundColor(context.getResources()
					.getColor(R.color.white));
			textViewOtherDay.setVisibility(View.VISIBLE);
			String officeName = office.getOfficeName();
			// If title-casing throws, the stack trace is printed and the name is used as it came.
			try {
				officeName = toTitleCase(officeName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Without an office name, the city or state moves to the name line and the place line
			// is hidden.
			if (TextUtils.isEmpty(officeName) || officeName.length() <= 0) {
				textViewPlace.setVisibility(View.GONE);
				textViewName.setText(office.getCityOrState());
			} else {
				textViewPlace.setVisibility(View.VISIBLE);
				textViewName.setText(officeName);
				textViewPlace.setText(office.getCityOrState());
			}
			// Both clocks receive the same shifted zone here; clockGoing only decides which one is
			// shown.
			updateClocks(initialSliderMili, office);
			if (clockGoing) {
				textClockTimeGoing.setVisibility(View.VISIBLE);
				textClockTimeNotGoing.setVisibility(View.GONE);
			} else {
				textClockTimeNotGoing.setVisibility(View.VISIBLE);
				textClockTimeGoing.setVisibility(View.GONE);
			}
			divider.setVisibility(View.VISIBLE);
		} else {
			textViewName.setText("");
			textViewPlace.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			textClockTimeNotGoing.setVisibility(View.GONE);
			textClockTimeGoing.setVisibility(View.GONE);
			textViewOtherDay.setVisibility(View.GONE);
			relativeLayoutMain.setBackgroundColor(context.getResources()
					.getColor(R.color.gray_back));
		}
		if (office != null) {
			// check if this is in the same timezone as device
			DateTimeZone dateTimeZoneOffice = DateTimeZone.forID(office
					.getTimeZoneId());
			DateTimeZone dateTimeZoneDevice = DateTimeZone.getDefault();

			int offSetFromOfficeFromHere = dateTimeZoneOffice
					.getOffset(new DateTime());
			int offSetFromDeviceFromHere = dateTimeZoneDevice
					.getOffset(new DateTime());

			// Offsets are compared in milliseconds at the current instant, so zones with different
			// ids but the same current offset count as the device's zone.
			if (offSetFromOfficeFromHere == offSetFromDeviceFromHere){
				imageViewDot.setVisibility(View.VISIBLE);
				textViewName.setTypeface(textClockTimeNotGoing.getTypeface(), Typeface.BOLD);
			}else{
				imageViewDot.setVisibility(View.GONE);
				textViewName.setTypeface(textClockTimeGoing.getTypeface(), Typeface.NORMAL);
			}
		} else
			imageViewDot.setVisibility(View.GONE);
	}

	/**
	 * update the clocks according to the slider offset
	 */
	private void updateClocks(int sliderDiffMillis, Office office) {
		// The zone is a fixed offset equal to the office's current offset plus the slider offset.
		// For example, a +2h office with the slider at +3h gets a fixed +5h zone, which the clocks
		// take by its TimeZone id.
		DateTimeZone datetimezone = DateTimeZone.forOffsetMillis(getMax1dayOffset(DateTimeZone
				.forID(office.getTimeZoneId()).getOffset(null)
				+ sliderDiffMillis));
		textClockTimeNotGoing.setTimeZone(datetimezone.toTimeZone()
				.getID());
		textClockTimeGoing
        .setTimeZone(datetimezone.toTimeZone().getID());

		int plusOrMinus = getPlusMinusDaysForOffset(DateTimeZone.forID(
				office.getTimeZoneId()).getOffset(null)
				+ sliderDiffMillis);

		// A result of 0 hides the label, and 1 or -1 use the next-day or previous-day strings.
		// Other values print a signed count such as "+2 days" or "-2 days", where the minus sign
		// comes from the int itself.
		if (plusOrMinus == 0) {
			textViewOtherDay.setVisibility(View.GONE);
		} else {
			if (plusOrMinus > 0) {
				textViewOtherDay.setVisibility(View.VISIBLE);
				if (plusOrMinus == 1)
					textViewOtherDay.setText(context.getResources().getString(
							R.string.next_day));
				else
					textViewOtherDay.setText("+" + plusOrMinus + " "
							+ context.getResources().getString(R.string.days));
			} else if (plusOrMinus < 0) {
				textViewOtherDay.setVisibility(View.VISIBLE);
				if (plusOrMinus == -1)
					textViewOtherDay.setText(context.getResources().getString(
							R.string.previous_day));
				else
					textViewOtherDay.setText(
							"" + plusOrMinus
									+ " "
									+ context.getResources().getString(
											R.string.days));
			}
		}

	}

	/**
	 * number of days the current UTC time shifted by the offset lies ahead of
	 * (positive) or behind (negative) the device's today
	 */
	private int getPlusMinusDaysForOffset(int offsetFromCurrentTime) {
		// Adds the offset to the UTC time since the device's midnight; e.g. on a UTC device at
		// 20:00 with +6h the sum is 26h, giving +1 day.
		long currentTimeWithOffsetMillis = DateTime.now().getMillisOfDay()
				- DateTimeZone.getDefault().getOffset(null)
				+ offsetFromCurrentTime;
		// Integer division truncates toward zero, so a negative sum such as -2h would give 0. The
		// decrement turns that into -1, the previous day.
		boolean isBehind = currentTimeWithOffsetMillis < 0L;
		int plusOrMinusDays = (int) (currentTimeWithOffsetMillis / DateTimeConstants.MILLIS_PER_DAY);
		if (isBehind)
			plusOrMinusDays--;
		return plusOrMinusDays;
	}

	/**
	 * if a timezone is for example at GMT+13:00 the clock cycles around 1 time
	 * instead of pushing to the next day
	 */
	private int getMax1dayOffset(int prevClockOffset) {
		// Java's % keeps the sign of the dividend, so +26h becomes +2h and -26h becomes -2h.
		int i = prevClockOffset % DateTimeConstants.MILLIS_PER_DAY;
		if (i >= DateTimeConstants.MILLIS_PER_DAY)
			i -= DateTimeConstants.MILLIS_PER_DAY;
		else if (i <= -DateTimeConstants.MILLIS_PER_DAY)
			i += DateTimeConstants.MILLIS_PER_DAY;
		return i;
	}

	/**
	 * Splits on single spaces, uppercases the first character of each non-empty word and rejoins
	 * the words with one space, so "new  york office" gives "New York Office". null returns null,
	 * and a string of only spaces returns an empty string.
	 */
	public static String toTitleCase(String string) {
		String name = null;
		if (string != null) {
			String[] arr = string.split(" ");
			StringBuffer sb = new StringBuffer();
			if (arr.length > 0) {
				for (int i = 0; i < arr.length; i++) {
					if (arr[i].length() > 0) {
						sb.append(Character.toUpperCase(arr[i].charAt(0)))
								.append(arr[i].substring(1)).append(" ");
					}
				}
			}
			name = sb.toString().trim();
		}
		return name;
	}

	public PlaceUpdateListener getOnTimeChangedListener() {
		return onTimeChangedListener;
	}
}
