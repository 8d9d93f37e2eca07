/*
 * Click handler for the cancel button: hides the owner's button pane, then calls its
 * bindMeterData(true).
 */
package ru.peltavel.elmeter.info;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final InfoFragment owner;
	
	CancelClickListener(InfoFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.setButtonsVisible(false);
		owner.bindMeterData(true);
	}
}
