/*
 * Carries one date, possibly null, from setSelectedDate to the main thread, where
 * doSetSelectedDate applies it.
 */
package ru.peltavel.elmeter.info;

import java.util.Date;

final class UpdateDateRunnable implements Runnable {
	final IndicationFragment owner;
	final Date date;
	
	UpdateDateRunnable(IndicationFragment owner, Date date) {
		this.owner = owner;
		this.date = date;
	}
	@Override
	public void run() {
		owner.doSetSelectedDate(date);
	}
}
