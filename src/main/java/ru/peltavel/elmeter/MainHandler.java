/*
 * Runs on the main thread and turns messages from a meter request into UI and database changes.
 * Code 200 or 201 starts a request and stores it in jobRef. Later codes report log text, errors,
 * progress and commands, and 110 ends the job, after which applyMeterAction either matches the
 * read meter against the meter table or stamps its update time. Both the activity and the job are
 * held weakly, so messages are dropped once the activity is gone and job codes do nothing once the
 * job is collected.
 */
package ru.peltavel.elmeter;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import ru.quanenix.command.MeterCommand;
import ru.quanenix.command.MeterRequest;
import ru.peltavel.elmeter.db.DatabaseHelper;
import ru.peltavel.elmeter.db.IndicationQueries;
import ru.peltavel.elmeter.info.BaseMeterFragment;

final class MainHandler extends Handler {

    /**
     * Neither reference keeps its object alive; jobRef is null before any job starts and again
     * after applyMeterAction has run.
     */
    WeakReference activityRef;
    WeakReference jobRef;

    public MainHandler(MeterActivity mainActivity) {
        activityRef = new WeakReference(mainActivity);
    }

    /**
     * Acts only if the job's status is 1: action 1 looks the meter up by address and serial
     * number, action 2 stamps lastupdate, and any other value (the tail of handleMessage passes
     * 100) does nothing. jobRef is cleared in every case. Callers check first that jobRef still
     * holds a request, because it is read here without a null check.
     */
    private void applyMeterAction(int action) {
        MeterRequest meterRequest = (MeterRequest)jobRef.get();
        if(meterRequest.status == 1){
            switch(action){
                case 1:
                {
                    String address = meterRequest.getParameter("address");
                    String serialNumber = meterRequest.getParameter("serialNumber");
                    // Example: address "5" with serial "123" gives "select _id from meter where
                    // address = ? and number = ?"; with a null or empty serial, the number clause
                    // and its placeholder are dropped.
                    String expression = String.format((new StringBuilder()).append("select %s from %s where %s = ?").append(serialNumber == null || serialNumber.length() <= 0 ? "" : " and %s = ?").toString(), new Object[] {
                            "_id", "meter", "address", "number"
                    });
                    // bind the serial number only when the query has a placeholder for it
                    Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(expression, serialNumber == null || serialNumber.length() <= 0 ? new String[] {
                            address
                    } : new String[] {
                            address, serialNumber
                    });
                    // -1 means no matching meter; it stays -1 for a null or empty cursor, and only
                    // the first matching row is used.
                    long id = -1L;
                    if(cursor != null && cursor.moveToFirst())
                        id = cursor.getLong(0);
                    if(cursor != null)
                        cursor.close();
                    // Known meter: it is selected and a short toast names it, and no second row is
                    // created.
                    if(id != -1L){
                        Cursor cursor1 = IndicationQueries.getMeterCursor(id);
                        cursor1.moveToFirst();
                        MeterActivity.selectMeterById((MeterActivity)activityRef.get(), id);
                        Toast.makeText(Application.getContext(), String.format(Application.getContext().getString(R.string.message_already_exist), new Object[] {
                                cursor1.getString(cursor1.getColumnIndex("name"))
                        }), Toast.LENGTH_SHORT).show();
                        cursor1.close();
                    } else {
                        Cursor cursor2 = IndicationQueries.getMeterCursor(id);
                        cursor2.moveToFirst();
                        cursor2.close();
                        // Unknown meter: the user is asked; yes creates the row through
                        // CreateMeterListener with this request, and no only dismisses.
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder((Context)activityRef.get());
                        builder.setTitle(ru.peltavel.elmeter.R.string.title_new_meter);
                        builder.setMessage(ru.peltavel.elmeter.R.string.message_new_meter);
                        builder.setInverseBackgroundForced(true);
                        builder.setPositiveButton(android.R.string.yes, new CreateMeterListener(this, meterRequest));
                        builder.setNegativeButton(android.R.string.no, new DismissDialogListener(this));
                        builder.create().show();
                    }
                }
                break;

                case 2:
                {
                    // The stamp goes to the meter currently selected in the activity, not one
                    // looked up from the request, as milliseconds since the epoch.
                    long meterId = ((MeterActivity)activityRef.get()).meterId;
                    long millis = System.currentTimeMillis();
                    android.content.ContentValues values = new android.content.ContentValues();
                    values.put("lastupdate", Long.valueOf(millis));
                    DatabaseHelper.getInstance().getWritableDatabase().update("meter", values, "_id = ?", new String[] {
                            Long.toString(meterId)
                    });
                }
                break;
            }
        }
        jobRef = null;
        System.gc();
    }

    @Override
    public final void handleMessage(Message msg) {
        MeterActivity mainActivity = (MeterActivity)activityRef.get();
        if(mainActivity != null){
            switch(msg.what){
                case 100:
                    Log.v("MainActivity", String.format("Start jobs: %d", new Object[] {
                            Integer.valueOf(msg.arg1)
                    }));
                    return;

                case 101:
                case 102:
                    return;

                case 103:
                    Log.v("MainActivity", String.format("Log: %s", new Object[] {
                            msg.obj
                    }));
                    // Log text reaches the progress view only for jobs whose mode is not 1; mode-1
                    // jobs only log it.
                    if(jobRef != null && jobRef.get() != null && ((MeterRequest)jobRef.get()).mode != 1)
                        MeterActivity.updateProcess(mainActivity, (String)msg.obj, -1, -1);
                    return;

                case 104:
                    if(jobRef != null && jobRef.get() != null){
                        Log.v("MainActivity", String.format("Error: %d, %s (%s)", new Object[] {
                                Integer.valueOf(msg.arg1), MeterRequest.errorText(mainActivity, msg.arg1), msg.obj != null ? ((MeterCommand)msg.obj).dataAsHex() : ""
                        }));
                        // Error code -4 clears the static password and calls selectMeter with -1;
                        // other codes are only logged.
                        switch(msg.arg1){
                            case -4:
                                MeterActivity.password = null;
                                mainActivity.selectMeter(-1);
                                break;
                        }
                    }
                    return;

                case 105:
                    if(jobRef != null){
                        MeterRequest meterRequest = (MeterRequest)jobRef.get();
                        // Progress in arg1 and arg2 is passed on under the same mode-1 rule as log
                        // text.
                        if(meterRequest != null && meterRequest.mode != 1)
                            MeterActivity.updateProcess(mainActivity, "", msg.arg1, msg.arg2);
                    }
                    return;

                case 110:
                    Log.v("MainActivity", String.format("End jobs: %d", new Object[] {
                            Integer.valueOf(msg.arg1)
                    }));
                    if(jobRef != null){
                        MeterRequest meterRequest2 = (MeterRequest)jobRef.get();
                        if(meterRequest2 != null){
                            // A failed job leaves an error dialog with a close action; a
                            // successful one sends a final command with no payload for its mode
                            // and then hides the progress view.
                            if(meterRequest2.status != 1)
                                mainActivity.showProcess(String.format(mainActivity.getString(ru.peltavel.elmeter.R.string.error_meter), new Object[] {
                                        MeterRequest.errorText(mainActivity, meterRequest2.status)
                                }), mainActivity.getString(ru.peltavel.elmeter.R.string.action_close), -1, -1, true);
                            else
                            if(meterRequest2.status == 1){
                                mainActivity.sendCommand(meterRequest2.mode, null);
                                mainActivity.stopProcessing();
                            }
                            // An arg1 of 1 picks the meter lookup and any other value picks the
                            // lastupdate stamp; both apply only when the status is 1.
                            applyMeterAction(msg.arg1 == 1 ? 1 : 2);
                        }
                    }
                    return;

                case 111:
                    if(jobRef != null){
                        MeterRequest meterRequest1 = (MeterRequest)jobRef.get();
                        // Forwards the command carried in obj to the activity with the job's mode.
                        if(meterRequest1 != null)
                            mainActivity.sendCommand(meterRequest1.mode, (MeterCommand)msg.obj);
                    }
                    return;

                case 200:
                    mainActivity.showProcess(String.format("%s\n%s", new Object[] {
                            mainActivity.getString(ru.peltavel.elmeter.R.string.CHECK_METER), mainActivity.getString(ru.peltavel.elmeter.R.string.PLEASE_WAIT)
                    }), null, -1, -1, false);
                    // The request is stored before it runs, so its later messages (103 to 111) are
                    // acted on; the check always executes with argument 1.
                    jobRef = new WeakReference(msg.obj);
                    ((MeterRequest)msg.obj).activity = mainActivity;
                    ((MeterRequest)msg.obj).execute(1);
                    return;

                case 201:
                    // A refresh with arg1 of 0 is ignored; otherwise arg1 is passed to execute,
                    // and progress starts at 0 of 0.
                    if(msg.arg1 != 0){
                        mainActivity.showProcess(String.format("%s\n%s", new Object[] {
                                mainActivity.getString(ru.peltavel.elmeter.R.string.REFRESH_METER), mainActivity.getString(ru.peltavel.elmeter.R.string.PLEASE_WAIT)
                        }), null, 0, 0, true);
                        jobRef = new WeakReference(msg.obj);
                        ((MeterRequest)msg.obj).activity = mainActivity;
                        ((MeterRequest)msg.obj).execute(msg.arg1);
                    }
                    return;

                case 300:
                    break;

                case 1001:
                    if(mainActivity.meterFragment != null){
                        MeterFragment meterFragment = mainActivity.meterFragment;
                        // Refreshes each non-null page of the adapter that matches readMode,
                        // because MeterFragment assigns only that one when it builds its view.
                        if(MeterActivity.readMode && meterFragment.pageAdapter != null){
                            BaseMeterFragment fragments[] = meterFragment.pageAdapter.fragments;
                            int length = fragments.length;
                            for(int i = 0; i < length; i++){
                                BaseMeterFragment fragment = fragments[i];
                                if(fragment != null)
                                    fragment.refresh();
                            }

                        } else
                        if(!MeterActivity.readMode && meterFragment.listAdapter != null){
                            BaseMeterFragment fragments[] = meterFragment.listAdapter.fragments;
                            int length = fragments.length;
                            for(int i = 0; i < length; i++){
                                BaseMeterFragment fragment = fragments[i];
                                if(fragment != null)
                                    fragment.refresh();
                            }
                        }
                    }
                    break;

                default:
                    super.handleMessage(msg);
                    return;
            }
            // stop the running job, if any, and rebuild the options menu
            if(jobRef != null){
                MeterRequest meterRequest = (MeterRequest)jobRef.get();
                if(meterRequest != null){
                    // Interrupting is followed by action 100, which matches no action and only
                    // clears jobRef.
                    meterRequest.interrupt();
                    applyMeterAction(100);
                }
            }
            mainActivity.invalidateOptionsMenu();
        }
    }
}
