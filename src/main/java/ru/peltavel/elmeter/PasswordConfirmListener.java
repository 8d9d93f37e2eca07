/*
 * OK handler of the password prompt shown when no meter is selected. It stores the entered text in
 * the static MeterActivity.password, using a fixed default when the field is empty, then starts
 * the refresh, which sends the request without a choice dialog.
 */
package ru.peltavel.elmeter;

import android.content.DialogInterface;
import android.widget.EditText;

//функция для подтверждения действия пользователя при запросе пароля пользователя
final class PasswordConfirmListener
	implements android.content.DialogInterface.OnClickListener
{

	final MeterActivity activity;
	final EditText passwordField;
	
	PasswordConfirmListener(MeterActivity meterActivity, EditText edittext)
	{
		activity = meterActivity;
		passwordField = edittext;
	}

	//подтверждение действия
	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		MeterActivity.password = passwordField.getText().toString();
		String s;
		if(MeterActivity.password.length() == 0)
			s = "00000000";
		else
			s = MeterActivity.password;
		MeterActivity.password = s;
		//запускает обновление показаний
        activity.showRefreshDialog();
	}
}
