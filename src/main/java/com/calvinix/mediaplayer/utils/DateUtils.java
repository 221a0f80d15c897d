/*
 * Turns dates into display strings: plain day-month-year text, "Today" for anything on the current
 * calendar day, and localized relative phrases such as "3 weeks ago". getDateAgo parses a UTC
 * timestamp, picks a unit from the day, hour or minute difference to now, and orders the words by
 * the saved language. The date-taken methods share one rule: format the instant with DATE_FORMAT
 * and compare it with today's formatted date in the default time zone. The string-based variants
 * first turn their input into a millisecond value or a Date and then apply that same rule.
 */
package com.calvinix.mediaplayer.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.api.client.util.DateTime;
import com.calvinix.mediaplayer.R;
import com.calvinix.mediaplayer.persistance.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {

	public static final String DATE = "date";
	/**
	 * Day-first output pattern used by every formatter in this class; comparing two values
	 * formatted with it tests for the same calendar day.
	 */
	public static final String DATE_FORMAT = "dd-MM-yyyy";
	public static final String BLANK_DATE = "--:--:--";

	// time functions value
	private static final int YEAR = 365;
	/**
	 * Units are whole-day approximations, so 60 days counts as two months and 365 days as a year,
	 * with no leap-year or month-length handling.
	 */
	private static final int MONTH = 30;
	private static final int WEEK = 7;

	/**
	 * Ex Format: "dd-MM-yyyy"
	 */
	public static String getStringFromDate(Date date) {
		// A new formatter is created on each call because SimpleDateFormat keeps mutable state and
		// is not thread-safe; it uses the device's default time zone.
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
		String reportDate = df.format(date);
		System.out.println("Report Date: " + reportDate);
		return reportDate;
	}

	/**
	 * Method return String of current date Ex: 6 days ago, 3 weeks ago,7 months
	 * ago, 1 year ago....
	 * Returns the given string unchanged if it cannot be converted.
	 */
	public static String getDateAgo(String postCreatedTime, Context context,PreferenceManager preferenceManager) {
		// Fallback value: the raw input comes back unchanged when the context or preference
		// manager is null, the text is empty, or parsing throws.
		String timeAgoText = postCreatedTime;
		try {
			if (context != null && preferenceManager != null) {
				if (!TextUtils.isEmpty(postCreatedTime)) {

					// The trailing Z is matched as a literal character, so input that ends in a
					// numeric offset instead fails to parse and drops to the fallback.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
					// Because Z is only a literal, the zone has to be set here so the parsed
					// fields are read as UTC rather than local time.
					df.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date createdDate = df.parse(postCreatedTime);
					Date currentDate = new Date();

					int timeAgo = 0;
					String agoString =context.getResources().getString(R.string.ago);

					String timeFormat = "";
					// toDays truncates, so 47 hours gives 1 day. A timestamp in the future gives a
					// negative value, which passes every threshold down to the minute branch and
					// shows "1 minute".
					int diffInDays = (int) ((TimeUnit.MILLISECONDS.toDays(currentDate.getTime() - createdDate.getTime())));

					// From two years up the count is divided out: 800 days gives 800 / 365 = 2
					// years, while 400 days takes the next branch and shows 1 year.
					if (diffInDays >= YEAR * 2) {
						timeAgo = diffInDays / YEAR;
						timeFormat = context.getResources().getString(R.string.years);
					} else if (diffInDays >= YEAR) {
						timeAgo = 1;
						timeFormat = context.getResources().getString(R.string.year);
					} else if (diffInDays >= MONTH * 2) {
						// Integer division floors the count: 75 days gives 75 / 30 = 2 months.
						timeAgo = diffInDays / MONTH;
						timeFormat = context.getResources().getString(R.string.months);
					} else if (diffInDays >= MONTH) {
						timeAgo = 1;
						timeFormat = context.getResources().getString(R.string.month);
					} else if (diffInDays >= WEEK * 2) {
						// Same flooring as the other units: 20 days gives 2 weeks.
						timeAgo = diffInDays / 7;
						timeFormat = context.getResources().getString(R.string.weeks);
					} else if (diffInDays >= WEEK) {
						timeAgo = 1;
						timeFormat = context.getResources().getString(R.string.week);
					} else if (diffInDays >= 2) {
						timeAgo = diffInDays;
						timeFormat = context.getResources().getString(R.string.days);
					} else // diffInDays < 2
					{
						// Below two days the hour count refines the result: 30 hours shows 1 day
						// and 5 hours shows 5 hours.
						int diffInHours = (int) ((TimeUnit.MILLISECONDS.toHours(currentDate.getTime() - createdDate.getTime())));
						if (diffInHours >= 24) {
							timeAgo = 1;
							timeFormat = context.getResources().getString(R.string.day);
						} else if (diffInHours >= 2) {
							timeAgo = diffInHours;
							timeFormat = context.getResources().getString(R.string.hours);
						} else // diffInHours < 2 hrs
						{
							// Below two hours: 90 minutes shows 1 hour, and anything under 2
							// minutes, including 0, shows 1 minute.
							int diffInMins = (int) ((TimeUnit.MILLISECONDS.toMinutes(currentDate.getTime() - createdDate.getTime())));

							if (diffInMins >= 60) {
								timeAgo = 1;
								timeFormat = context.getResources().getString(R.string.hour);
							} else if (diffInMins >= 2) {
								timeAgo = diffInMins;
								timeFormat = context.getResources().getString(R.string.minutes);
							} else {
								timeAgo = 1;
								timeFormat = context.getResources().getString(R.string.minute);
							}
						}

					}

					String texttoDisplay = "";
					
					// Only the exact, case-sensitive value "FR" puts the ago word first; every
					// other language appends it after the count and unit.
					String currentLanguage = preferenceManager.getLanguage();
					if(!TextUtils.isEmpty(currentLanguage) && currentLanguage.equals("FR")){
						texttoDisplay = agoString+" "+timeAgo+" "+timeFormat;						
					}else{						
						texttoDisplay = timeAgo+" "+timeFormat+" "+agoString;
					}
					
					return texttoDisplay;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeAgoText;
	}

	/**
	 * Method return date when file taken
	 * 
	 * @param dateTaken
	 *            : The time when the file is taken
	 * @return "Today" if date equal current date else file creation
	 *         date
	 */
	public static String getDateTaken(long dateTaken) {
		// A zero timestamp is treated as "no date" and returns an empty string; the same empty
		// string is returned if formatting throws.
		String from = "";
		if (dateTaken == 0)
			from += "";
		else {
			try {
				java.util.Date date = new java.util.Date(dateTaken);
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

				Date today = new Date(Calendar.getInstance()
						.getTimeInMillis());

				// Formatted strings are compared, so "Today" means the same calendar day in the
				// default zone, not "within the last 24 hours".
				if (sdf.format(date).equals(sdf.format(today))) {
					from += "Today";
				} else {
					from += sdf.format(date);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return from;
	}

	// Converts a Proximus date string to the date taken text
	public static String getDateTakenFromProximus(String createdAt) {
		String dateTaken="";
		// The library DateTime parses RFC 3339 text and getValue gives epoch milliseconds. Nothing
		// here catches a parse failure, so it propagates to the caller, and an instant equal to 0
		// yields an empty string.
		DateTime tempDateTime = new DateTime(createdAt);
		long tempDate = tempDateTime.getValue();
		dateTaken =	DateUtils.getDateTaken(tempDate);
		return dateTaken;

	}
	// Converts a Facebook date time string to the date taken text
	public static String getDateTakenFromFacebook(String dateTimeString) throws ParseException {
		
		// The z letter accepts general zone text such as GMT+02:00, so the input is rewritten into
		// that form before parsing.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");

		// A trailing Z is replaced with a zero GMT offset.
		if (dateTimeString.endsWith("Z")) {
			dateTimeString = dateTimeString.substring(0,
					dateTimeString.length() - 1) + "GMT-00:00";
		} else {
			// Otherwise the last six characters are taken as the offset, so T12:30:00+02:00
			// becomes T12:30:00GMT+02:00. Input shorter than six characters throws
			// StringIndexOutOfBoundsException.
			String inset0 = dateTimeString.substring(0, dateTimeString.length()
					- 6);
			String inset1 = dateTimeString.substring(
					dateTimeString.length() - 6, dateTimeString.length());

			dateTimeString = inset0 + "GMT" + inset1;
		}

		// A ParseException is not caught here and propagates, as declared.
		Date tempDate = df.parse(dateTimeString);
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		Date today = new Date(Calendar.getInstance()
				.getTimeInMillis());
		
		String date;
		if (sdf.format(tempDate).equals(sdf.format(today))) {
			date = "Today";
		} else {
			date =sdf.format(tempDate);
		}

		return date;
		
	}

	/**
	 * Method return date when file taken
	 * 
	 * @param dateTaken
	 *            : The time when the file is taken
	 * @return "Today" if date equal current date else file creation
	 *         date
	 */
	public static String getDateTaken(String dateTaken, String dateFormat) {
		// sdfTo parses the input with the caller's pattern and sdfFrom formats the output in
		// DATE_FORMAT.
		SimpleDateFormat sdfFrom = new SimpleDateFormat(DATE_FORMAT);
		SimpleDateFormat sdfTo = new SimpleDateFormat(dateFormat);
		String from = "";
		try {
			// Any failure here, including a null input or a text that doesn't match dateFormat, is
			// caught below and returns an empty string.
			Date date = sdfTo.parse(dateTaken);

			Date today = new Date(Calendar.getInstance()
					.getTimeInMillis());

			if (sdfFrom.format(date).equals(sdfFrom.format(today))) {
				from += "Today";
			} else {
				from += sdfFrom.format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return from;
	}

}
