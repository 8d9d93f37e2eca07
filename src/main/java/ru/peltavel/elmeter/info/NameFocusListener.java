/*
 * Focus listener for the name field that only calls MeterEditFragment.noop(), ignoring the view
 * and focus state.
 */
package ru.peltavel.elmeter.info;

import android.view.View;

final class NameFocusListener implements View.OnFocusChangeListener {
	final InfoFragment owner;
	
	NameFocusListener(InfoFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		MeterEditFragment.noop();
	}
}
