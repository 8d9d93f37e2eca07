/*
 * Handles the yes button of the new-meter dialog: it copies the version, address, password, serial
 * number and software version read by the finished request into a new row of the meter table, then
 * refreshes the activity's list and selects that new row before closing the dialog.
 */
package ru.peltavel.elmeter;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import ru.quanenix.command.MeterRequest;
import ru.peltavel.elmeter.db.DatabaseHelper;

final class CreateMeterListener implements android.content.DialogInterface.OnClickListener {

    final MainHandler handler;
    final MeterRequest job;

    CreateMeterListener(MainHandler mainHandler, MeterRequest meterRequest) {
        handler = mainHandler;
        job = meterRequest;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String version = job.version;
        String name = Application.getContext().getString(ru.peltavel.elmeter.R.string.meter_new_name);
        String address = job.getParameter("address");
        String psw = job.password;
        String serial = job.getParameter("serialNumber");
        String soft = job.getParameter("version");
        // Meter type 8 is stored as three phases, and any other type as one.
        int phases = job.meterType == 8 ? 3 : 1;
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("version", version);
        values.put("address", address);
        values.put("write_psw", "");
        values.put("psw", psw);
        values.put("phases", Integer.valueOf(phases));
        values.put("number", serial);
        values.put("soft", soft);
        // lastupdate starts at 0 until MainHandler's action 2 stores the current time for this
        // meter.
        values.put("lastupdate", Integer.valueOf(0));
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // insert returns the new row id, or -1 if the row was not written, and that value is
        // passed as is to selectMeterById below.
        long l = db.insert("meter", null, values);
        DatabaseHelper.getInstance().close();
        ((MeterActivity)handler.activityRef.get()).refreshList();
        MeterActivity mainActivity = (MeterActivity)handler.activityRef.get();
        MeterActivity.selectMeterById(mainActivity, l);
        dialog.dismiss();
    }
}
