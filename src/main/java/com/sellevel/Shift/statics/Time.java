/*
 * Formats Joda DateTime and java.util.Date values into display strings (ISO timestamp, weekday
 * abbreviation, clock time, short or long date) and checks whether an instant falls on yesterday,
 * today or tomorrow in the device's default zone. The zone-aware formatters shift the instant into
 * the target zone with withZone, then take its wall-clock fields as a Date, because
 * SimpleDateFormat and DateFormat print in the JVM default zone. Most formatters return null and
 * log through Timber on null input, and the class keeps no state.
 */
package com.sellevel.Shift.statics;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import timber.log.Timber;

public class Time {

	private Time(){
		// static class
	}
	
	/**
	 * @param datetimeInUTC
	 * @return isoString
	 */
	public static String getIsoString(DateTime datetimeInUTC){
		// Prints yyyy-MM-dd'T'HH:mm:ss plus offset, at seconds precision; the offset comes from
		// the argument's own zone, and nothing here converts it to UTC.
		DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeNoMillis();
		return dateTimeFormatter.print(datetimeInUTC);
	}


	/**
	 * @param date
	 * @return Mon, Tue, Wed, Thu, etc
	 */
	public static String getDayInLocalTime(Date date){
		String nameOfDay = null;
		if (date != null) {
			// EEE gives the abbreviated weekday in the default locale and zone.
			SimpleDateFormat fmt = new SimpleDateFormat("EEE");
			nameOfDay = fmt.format(date);
		} else {
			Timber.e("cannot set description in holder");
		}
		return nameOfDay;
	}


	public static String getTime(Date date, boolean is24HourFormat){
		String timeInLocal = null;
		if (date != null) {
			SimpleDateFormat fmt;
			if (is24HourFormat) {
				fmt = new SimpleDateFormat("HH:mm");
			} else {
				// hh runs 01 to 12, so 13:05 prints as 01:05 and the marker added below tells the
				// halves apart.
				fmt = new SimpleDateFormat("hh:mm");
			}
			timeInLocal = fmt.format(date);

			if (!is24HourFormat) {
				// Now we've got the time, but we need the AM or PM qualifier.
				int hourOfDay = new DateTime(date).getHourOfDay();

				String amOrPm;
				if (hourOfDay < 12) {
					amOrPm = "am";
				} else {
					amOrPm = "pm";
				}

				timeInLocal = timeInLocal + " " + amOrPm;
			}
		} else {
			Timber.e("cannot set description in holder");
		}
		return timeInLocal;
	}

	public static String getTime(DateTime dateTimeIn, DateTimeZone dateTimeZone, boolean is24HourFormat){
		String timeFormatted = null;

		if (dateTimeIn != null) {

			Date date = dateTimeIn.withZone(dateTimeZone).toLocalDateTime().toDate();

			SimpleDateFormat fmt;
			if (is24HourFormat) {
				fmt = new SimpleDateFormat("HH:mm");
			} else {
				fmt = new SimpleDateFormat("hh:mm");
			}

			// This overload prints only the digits, with no am or pm suffix.
			timeFormatted = fmt.format(date);
			Timber.d(timeFormatted);
		} else {
			Timber.e("dateTimeIn was null");
		}
		return timeFormatted;
	}


	public static String getDateInLocalTime(Context context, DateTime dateTimeIn, String timezone) {
		String postDate = null;

		if (dateTimeIn != null && context != null) {

			DateTimeZone dateTimeZone;
			// A null or empty zone ID falls back to the device default; Joda's forID throws
			// IllegalArgumentException for an unknown ID.
			if (!TextUtils.isEmpty(timezone)) {
				dateTimeZone = DateTimeZone.forID(timezone);
			} else {
				dateTimeZone = DateTimeZone.getDefault();
			}

			DateTime inTimeWithZone = dateTimeIn.withZone(dateTimeZone);
			Date date = inTimeWithZone.toLocalDateTime().toDate();

			// Use the device's date format setting if present
			String sDateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
			DateFormat df;
			if (TextUtils.isEmpty(sDateFormat)) {
				df = DateFormat.getDateInstance(DateFormat.SHORT);
			} else {
				df = new SimpleDateFormat(sDateFormat);
			}

			postDate = df.format(date);

		} else {
			Timber.e("cannot set description in holder");
		}

		return postDate;
	}


	public static String getDateInLocalTimeLong(Context context, Date date, String timezone){
		String postDate = null;

		if (date != null && context != null) {
			DateTimeZone dateTimeZone;
			if (!TextUtils.isEmpty(timezone)) {
				dateTimeZone = DateTimeZone.forID(timezone);
			} else {
				dateTimeZone = DateTimeZone.getDefault();
			}

			DateTime dateTime = new DateTime(date);

			DateTime inTimeWithZone = dateTime.withZone(dateTimeZone);
			Date dateInRealTime = inTimeWithZone.toLocalDateTime().toDate();

			// LONG style in the default locale, with no system-setting override.
			DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);

			postDate = df.format(dateInRealTime);
		} else {
			Timber.e("cannot set description in holder");
		}

		return postDate;
	}

	public static Boolean sameDate(Date date1, Date date2){
		Boolean sameDate = false;

		// One null argument gives false, and two nulls count as the same date.
		if ((date1 == null && date2 != null) ||
				date1 != null && date2 == null) {
			sameDate = false;
		} else if (date1 == null && date2 == null){
			sameDate = true;
		} else {
			DateTime start = new DateTime(date1);
			DateTime otherDate = new DateTime(date2);

			LocalDate eventlocalDate = start.toLocalDate();
			// Both instants are read as calendar days in the first date's zone, so 23:30 and 00:30
			// an hour later are different dates.
			LocalDate otherLocalDate = new LocalDate(otherDate.withZone(start.getZone()));

			sameDate = eventlocalDate.equals(otherLocalDate);
		}

		return sameDate;
	}

	public static Boolean isYesterday(DateTime dateTimeToCheck) {
		Boolean sameDate = false;

		if (dateTimeToCheck == null) {
			sameDate = false;
		} else {

			// Midnight yesterday in the default zone. The input is moved to the same zone and
			// truncated, so any time on that day, for example 22:00, matches, because isEqual
			// compares instants.
			DateTime yesterday = new DateTime().minusDays(1).withTimeAtStartOfDay();
			DateTime providedDate = dateTimeToCheck.withZone(DateTimeZone.getDefault())
					.withTimeAtStartOfDay();

			sameDate = (yesterday.isEqual(providedDate));
		}

		return sameDate;
	}

	public static boolean isTomorrow(DateTime dateTimeToCheck) {
		Boolean sameDate = false;

		if (dateTimeToCheck == null) {
			sameDate = false;
		} else {

			DateTime tomorrow = new DateTime().plusDays(1).withTimeAtStartOfDay();
			DateTime providedDate = dateTimeToCheck.withZone(DateTimeZone.getDefault())
					.withTimeAtStartOfDay();

			sameDate = (tomorrow.isEqual(providedDate));
		}

		return sameDate;
	}

	public static boolean isToday(DateTime dateTimeToCheck){
		boolean isToday;
		if (dateTimeToCheck == null) {
			isToday = false;
		} else {
			DateTime currentDate = new DateTime();
			DateTime currentDateStartOfDay = currentDate.withTimeAtStartOfDay();

			DateTime providedDate = dateTimeToCheck.withZone(DateTimeZone.getDefault())
					.withTimeAtStartOfDay();

			// Both sides are midnight instants in the default zone, so any time of the current
			// local day gives true.
			isToday = (currentDateStartOfDay.isEqual(providedDate));
		}
		return isToday;
	}

	/**
	 * Unlike the formatters, dateTimeIn must be non-null here, because withZone is called on it
	 * directly.
	 */
	public static DateTime getDateTime(DateTime dateTimeIn, String timezone){
		DateTimeZone dateTimeZone;
		if (!TextUtils.isEmpty(timezone)) {
			dateTimeZone = DateTimeZone.forID(timezone);
		} else {
			dateTimeZone = DateTimeZone.getDefault();
		}

		DateTime dateInRealTime = dateTimeIn.withZone(dateTimeZone);

		return dateInRealTime;
	}
	
}
