package ru.peltavel.elmeter.info;

import app.view.api.BaseTask;

final class RefreshTask extends BaseTask {
	final IndicationFragment owner;
	
	RefreshTask(IndicationFragment owner, String taskName, String tag) {
		super(taskName, tag);
		this.owner = owner;
	}

	@Override
	public void execute() {
		// Every Throwable goes to the default uncaught handler instead of ending in execute().
		try {
			owner.doLoadIndicationsAndEvents();
		} catch (Throwable uncaught) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), uncaught);
		}
	}
}
