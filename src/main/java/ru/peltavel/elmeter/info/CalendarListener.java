/*
 * Forwards Caldroid calendar callbacks to the owning fragment: a month change records the new
 * month and year, reloading only while the fragment is visible, and a tapped date becomes its
 * selection.
 */
package ru.peltavel.elmeter.info;

import android.view.View;

import java.util.Date;

final class CalendarListener extends com.roomorama.caldroid.CaldroidListener {
	final IndicationBaseFragment owner;
	
	CalendarListener(IndicationBaseFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onChangeMonth(int newMonth, int newYear) {
		owner.month = newMonth;
		owner.year = newYear;
		if (owner.visible) {
			owner.reloadMonth(newMonth, newYear);
		}
	}
	
	@Override
	public void onSelectDate(Date date, View view) {
		owner.setSelectedDate(date);
	}
}
