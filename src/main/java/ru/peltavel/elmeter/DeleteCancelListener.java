/*
 * Handles the No button of the delete-meter confirmation by dismissing the dialog, which leaves
 * the meter table and the current selection untouched.
 */
package ru.peltavel.elmeter;

import android.content.DialogInterface;

final class DeleteCancelListener
	implements android.content.DialogInterface.OnClickListener
{

	final MeterActivity activity;
	
	DeleteCancelListener(MeterActivity meterActivity)
	{
		activity = meterActivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.dismiss();
	}
}
