/*
 * Background task carrying one month and year to doLoadMonthData, queued by
 * IndicationFragment.loadMonthData with no delay.
 */
package ru.peltavel.elmeter.info;

import org.androidannotations.api.BackgroundExecutor;

final class LoadIndicationTask extends BackgroundExecutor.Task {
	final IndicationFragment owner;
	final int month;
	final int year;
	
	LoadIndicationTask(IndicationFragment owner,
	    String taskName, 
	    String tag, 
	    int month, int year) {
		
		super(taskName, 0, tag);
		this.owner = owner;
		this.month = month;
		this.year = year;
	}

	@Override
	public void execute() {
		try {
			owner.doLoadMonthData(month, year);
		} catch (Throwable uncaught) {
			// Any throwable from the load is passed to the process-wide default uncaught-exception
			// handler, as an uncaught crash would be.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), uncaught);
		}
	}
}
