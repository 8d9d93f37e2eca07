package ru.peltavel.elmeter;

import android.content.DialogInterface;

//функция для отмены действия пользователя при вводе пароля
final class PasswordCancelListener
	implements android.content.DialogInterface.OnClickListener
{

	final MeterActivity activity;
	
	PasswordCancelListener(MeterActivity meterActivity)
	{
		activity = meterActivity;
	}

	//отменяет действие, если нажата кнопка
	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		// Cancelling keeps MeterActivity.password as it was and opens no refresh dialog.
		dialoginterface.cancel();
	}
}
