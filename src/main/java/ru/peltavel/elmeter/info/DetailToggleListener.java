/*
 * Toggles the detail pane between its measured collapsed height and an expanded height tied to the
 * calendar, flipping the owner's detailExpanded flag on each click.
 */
package ru.peltavel.elmeter.info;

import android.view.View;
import android.view.ViewGroup.LayoutParams;

final class DetailToggleListener implements View.OnClickListener {
	final IndicationFragment owner;
	
	DetailToggleListener(IndicationFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// Collapsing restores the height measured in onViewChanged.
		if (owner.detailExpanded) {
			LayoutParams lp = owner.detailLayout.getLayoutParams();
			lp.height = owner.detailHeight;
			owner.detailLayout.setLayoutParams(lp);
			owner.detailExpanded = false;
		} else {
			LayoutParams lp = owner.detailLayout.getLayoutParams();
			try {
				// The expanded height is half the calendar fragment's view, so an 800 px calendar
				// gives 400; if that view is null, the catch uses three times the collapsed
				// height, so 120 gives 360.
				lp.height = owner.calendarView.getView().getHeight() / 2;
			} catch (NullPointerException e) {
				e.printStackTrace();
				lp.height = owner.detailHeight * 3;
			}
			owner.detailLayout.setLayoutParams(lp);
			owner.detailExpanded = true;
		}
	}
}
