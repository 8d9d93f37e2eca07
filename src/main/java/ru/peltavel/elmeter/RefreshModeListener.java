/*
 * OK handler of the refresh-choice dialog. It folds the checked items into one bit mask, passes it
 * in arg1 of the prepared message sent after 500 ms, and saves it as refresh_mode for the next
 * preselection.
 */
package ru.peltavel.elmeter;

import android.content.DialogInterface;
import android.os.Message;

import ru.peltavel.elmeter.util.Preferences;

//подтверждение выбора: отправляет запрос и сохраняет выбранные режимы обновления показаний
final class RefreshModeListener
	implements android.content.DialogInterface.OnClickListener
{

	final MeterActivity activity;
	final int[] modeFlags;
	final boolean[] checkedItems;
	final Message message;
	
	RefreshModeListener(MeterActivity meterActivity, int[] flags, boolean[] checked, Message message)
	{
		this.activity = meterActivity;
		this.modeFlags = flags;
		this.checkedItems = checked;
		this.message = message;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		int j = 0;
		// Example: with items 0 and 2 checked and flags 32, 4, 8, the mask is j = 32 | 8 = 40.
		for(i = 0; i < modeFlags.length; i++)
			if(checkedItems[i])
				j |= modeFlags[i];

		message.arg1 = j;
		activity.commandHandler.sendMessageDelayed(message, 500L);
		//сохраняем настройки
		Preferences.editor = Preferences.prefs.edit();
		Preferences.editor.putLong("refresh_mode", j);
		Preferences.editor.commit();
	}
}
