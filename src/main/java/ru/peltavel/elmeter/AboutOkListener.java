/*
 * Click handler for the about dialog's OK button. Its body is empty, so pressing OK only closes
 * the dialog.
 */
package ru.peltavel.elmeter;

import android.content.DialogInterface;

final class AboutOkListener
	implements android.content.DialogInterface.OnClickListener
{

	final MeterActivity activity;
	
	AboutOkListener(MeterActivity meterActivity)
	{
		activity = meterActivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
	}
}
