/*
 * Worker task queued by loadIndicationsAndEvents that runs the base day query; any throwable goes
 * to the default uncaught-exception handler.
 */
package ru.peltavel.elmeter.info;

import org.androidannotations.api.BackgroundExecutor;

final class RefreshTask extends BackgroundExecutor.Task {
	final IndicationFragment owner;
	
	RefreshTask(IndicationFragment owner, String taskName, String tag) {
		super(taskName, 0, tag);
		this.owner = owner;
	}

	@Override
	public void execute() {
		try {
			owner.doLoadIndicationsAndEvents();
		} catch (Throwable uncaught) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), uncaught);
		}
	}
}
