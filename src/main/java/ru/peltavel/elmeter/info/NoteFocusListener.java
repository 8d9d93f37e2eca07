/*
 * Focus listener for the note field that only calls MeterEditFragment.noop(), ignoring the view
 * and focus state.
 */
package ru.peltavel.elmeter.info;

import android.view.View;

final class NoteFocusListener implements View.OnFocusChangeListener {
	final InfoFragment owner;
	
	NoteFocusListener(InfoFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		MeterEditFragment.noop();
	}
}
