package ru.peltavel.elmeter;

import android.content.DialogInterface;

//функция для выбора пользователем элемента из списка обновления информации
final class RefreshChoiceListener
	implements android.content.DialogInterface.OnMultiChoiceClickListener
{

	final MeterActivity activity;
	/**
	 * This array is shared with RefreshModeListener, so the ticks stored here are what the OK
	 * handler reads.
	 */
	final boolean[] checkedItems;
		
	RefreshChoiceListener(MeterActivity meterActivity, boolean[] checked)
	{
		this.activity = meterActivity;
		this.checkedItems = checked;
	}

	//запоминает отметку нажатого пункта
	@Override
	public final void onClick(DialogInterface dialoginterface, int i, boolean flag)
	{
		checkedItems[i] = flag;
	}
}
