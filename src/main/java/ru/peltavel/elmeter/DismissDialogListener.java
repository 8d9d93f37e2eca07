/*
 * Negative button of the new-meter dialog: it only dismisses the dialog, so no meter row is
 * created.
 */
package ru.peltavel.elmeter;

import android.content.DialogInterface;

final class DismissDialogListener implements android.content.DialogInterface.OnClickListener {

    final MainHandler handler;

    DismissDialogListener(MainHandler mainHandler) {
        handler = mainHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
