/*
 * Holds a shared decimal formatter for showing values.
 */
package ru.peltavel.elmeter.calendar;

import java.text.DecimalFormat;

/** Отображение значений.
 * */
public class ValueFormat extends CalendarBase {
	private static DecimalFormat format;

	static {
		// Shows at most three fraction digits.
		format = new DecimalFormat("#.###");
	}
}
