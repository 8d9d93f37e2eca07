/*
 * Shows one meter's stored details and lets its name and note be edited. bindMeterData fills the
 * views from the first row of the meter's cursor, and refresh rebinds only the read-only fields.
 * updateEditVisibility shows the button pane while either edit field has focus.
 */
package ru.peltavel.elmeter.info;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.peltavel.elmeter.R;
import ru.peltavel.elmeter.db.IndicationQueries;
import ru.peltavel.elmeter.util.DateFormatter;

public class MeterEditFragment extends BaseMeterFragment {
	Button saveButton;
	Button cancelButton;
	RelativeLayout buttonPane;
	EditText nameEdit;
	EditText noteEdit;
	TextView addressText;
	TextView numberText;
	TextView updatedText;
	
	/**
	 * Builds an InfoFragment carrying meterId and phases as arguments.
	 */
	public static InfoFragment newInstance(long meterId, int phases) {
		InfoFragment fragment = new InfoFragment();
		Bundle args = new Bundle();
		args.putLong("meterId", meterId);
		args.putInt("phases", phases);
		fragment.setArguments(args);
		return fragment;
	}
	
	static void noop() {}
	
	final void setButtonsVisible(boolean visible) {
		if (visible) {
			buttonPane.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the pane's space in the layout, so hiding it does not shift the
			// other views.
			buttonPane.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Returns false when the meter has no row, leaving every view unchanged; withEdit also
	 * overwrites the name and note fields, which refresh avoids so that text being typed is kept.
	 */
	final boolean bindMeterData(boolean withEdit) {
		boolean dataSet = false;
		Cursor c = IndicationQueries.getMeterCursor(meterId);
		if (c.moveToFirst()) {
			dataSet = true;
			if (withEdit) {
				nameEdit.setText(c.getString(c.getColumnIndex("name")));
				noteEdit.setText(c.getString(c.getColumnIndex("note")));
			}
			addressText.setText(String.format(getString(R.string.title_meter_address),
					c.getString(c.getColumnIndex("address"))));
			numberText.setText(String.format(getString(R.string.title_meter_number),
					c.getString(c.getColumnIndex("number"))));
			long dt = c.getLong(c.getColumnIndex("lastupdate"));
			updatedText.setText(String.format(getString(R.string.title_meter_last_update),
					dt == 0 ? getString(R.string.title_data_not_avail) : DateFormatter.formatDateTime(dt)));
		}
		c.close();
		return dataSet;
	}
	
	@Override
	final public void refresh() {
		bindMeterData(false);
	}
	
	final void updateEditVisibility() {
		setButtonsVisible(nameEdit.hasFocus() || noteEdit.hasFocus());
	}
}
