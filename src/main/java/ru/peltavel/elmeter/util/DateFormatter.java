/*
 * Static helpers turning epoch-millisecond timestamps into text with DateFormat's default style,
 * locale and time zone.
 */
package ru.peltavel.elmeter.util;

import java.text.DateFormat;
import java.util.Date;

public final class DateFormatter {
	public static String formatDateTime(long timestamp) {
		// Each call builds its own formatter, so no DateFormat instance is shared between callers.
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		Date date = new Date(timestamp);
		return dateFormat.format(date);
	}

	public static String formatDate(long timestamp) {
		DateFormat dateFormat = DateFormat.getDateInstance();
		Date date = new Date(timestamp);
		return dateFormat.format(date);
	}

	public static String formatTime(long timestamp) {
		DateFormat timeFormat = DateFormat.getTimeInstance();
		Date time = new Date(timestamp);
		return timeFormat.format(time);
	}
}
