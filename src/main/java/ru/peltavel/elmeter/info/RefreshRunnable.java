/*
 * Main-thread runnable posted by updateDetailText that runs the base detail-text update.
 */
package ru.peltavel.elmeter.info;

final class RefreshRunnable implements Runnable {
	final IndicationFragment owner;
	
	RefreshRunnable(IndicationFragment owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.doUpdateDetailText();
	}
}
