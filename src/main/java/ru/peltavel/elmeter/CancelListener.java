package ru.peltavel.elmeter;

import android.content.DialogInterface;

//закрывает диалог выбора обновляемых данных
final class CancelListener implements DialogInterface.OnClickListener {

	final MeterActivity activity;

	CancelListener(MeterActivity activity1) {
		this.activity = activity1;
	}

	//отменяет действие, если нажата кнопка
	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// Closes the dialog. The prepared message is never sent.
		dialoginterface.cancel();
	}
}
