/*
 * Handles the Yes button of the delete-meter confirmation: it deletes the selected meter's row
 * from the meter table, closes the dialog and resets the screen.
 */
package ru.peltavel.elmeter;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import ru.peltavel.elmeter.db.DatabaseHelper;

final class DeleteMeterListener
	implements android.content.DialogInterface.OnClickListener
{

	final MeterActivity activity;
	
	DeleteMeterListener(MeterActivity meterActivity)
	{
		activity = meterActivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		long indexId = activity.meterId;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.delete("meter", "_id = ?", new String[] {Long.toString(indexId)});
		dialoginterface.dismiss();
		// Deselect first, so the removed meter's fragment goes away before the list and the hint
		// are rebuilt.
		activity.selectMeter(-1);
		activity.refreshList();
	}
}
