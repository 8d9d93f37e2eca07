package ru.peltavel.elmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ru.peltavel.elmeter.db.DatabaseHelper;
import ru.quanenix.command.MeterCommand;

/** Checking a meter, the session's error paths and the rules of MeterCommand. */
@RunWith(RobolectricTestRunner.class)
public class CheckMeterTest {

    /** No device, then the check of a new meter and a second check of the stored one. */
    @Test
    public void checkMeter() throws Exception {
        MeterActivity.password = null;
        ActivityController<MainActivity_> controller = AppHost.start(AppHost.launcherIntent());
        MainActivity_ activity = controller.get();
        assertEquals(activity.getString(R.string.action_check), refreshTitle(activity));
        refresh(activity);
        assertEquals(activity.getString(R.string.ERROR_NO_DEVICE), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        AppHost.attachMeter();
        Dialog newMeter = check(activity);
        assertEquals("00000000", MeterActivity.password);
        click(newMeter);
        assertEquals(1, activity.meterAdapter.getCount());
        long id = activity.meterAdapter.getItemId(0);
        try (Cursor c = meterRow(id)) {
            assertEquals(activity.getString(R.string.meter_new_name), c.getString(c.getColumnIndex("name")));
            assertEquals("NEVAMT324.2406", c.getString(c.getColumnIndex("version")));
            assertEquals("12345678", c.getString(c.getColumnIndex("address")));
            assertEquals("00000000", c.getString(c.getColumnIndex("psw")));
            assertEquals(3, c.getInt(c.getColumnIndex("phases")));
            assertEquals("24001234", c.getString(c.getColumnIndex("number")));
            assertEquals("2.06", c.getString(c.getColumnIndex("soft")));
        }
        assertEquals(id, activity.meterId);
        assertEquals(activity.getString(R.string.meter_new_name), activity.currentTitle.toString());
        assertEquals(activity.getString(R.string.action_refresh), refreshTitle(activity));

        // the app started again: the same meter checked once more is found, not inserted
        controller.pause().stop().destroy();
        MainActivity_ second = AppHost.start(AppHost.launcherIntent()).get();
        refresh(second);
        Dialog password = ShadowDialog.getLatestDialog();
        click(password);
        AppHost.await(() -> second.meterId != -1L && !second.processVisible);
        assertEquals(id, second.meterId);
        assertEquals(String.format(activity.getString(R.string.message_already_exist), activity.getString(R.string.meter_new_name)),
                ShadowToast.getTextOfLatestToast());
        assertEquals(password, ShadowDialog.getLatestDialog());
        assertEquals(1, second.meterAdapter.getCount());
    }

    /** A refused password (-4), a register the meter doesn't hold (104, the session goes on), no answer (timeout). */
    @Test
    public void sessionErrors() throws Exception {
        MeterActivity.password = null;
        MainActivity_ activity = AppHost.start(AppHost.launcherIntent()).get();
        AppHost.attachMeter();

        refresh(activity);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editPassword)).setText("11111111");
        click(ShadowDialog.getLatestDialog());
        assertEquals("11111111", MeterActivity.password);
        awaitError(activity, R.string.ERROR_PASSWORD);
        assertNull(MeterActivity.password);
        activity.cancelButton.performClick();
        assertFalse(activity.processVisible);
        assertEquals(View.INVISIBLE, activity.processPanel.getVisibility());

        // the meter has no serial number register: error 1 is reported and the check goes on
        File data = File.createTempFile("meter", ".properties");
        Files.writeString(data.toPath(), Files.readString(new File("stubs/meter.properties").toPath())
                .replaceAll("(?m)^600100FF=.*$", ""));
        System.setProperty("meter.data", data.getPath());
        try {
            ShadowLog.clear();
            click(check(activity));
        } finally {
            System.clearProperty("meter.data");
            data.delete();
        }
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals(
                "Error: -101, " + activity.getString(R.string.ERROR1) + " (600100FF)")));
        long id = activity.meterAdapter.getItemId(0);
        assertEquals(id, activity.meterId);
        try (Cursor c = meterRow(id)) {
            assertNull(c.getString(c.getColumnIndex("number")));
            assertEquals("2.06", c.getString(c.getColumnIndex("soft")));
        }

        // a stored address that isn't the meter's own: refreshing the selected meter gets no answer
        ContentValues values = new ContentValues();
        values.put("address", "87654321");
        DatabaseHelper.getInstance().getWritableDatabase().update("meter", values, "_id = ?", new String[] {Long.toString(id)});
        refresh(activity);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(ShadowDialog.getLatestDialog());
        awaitError(activity, R.string.ERROR_TIMEOUT);
        assertEquals(id, activity.meterId);
    }

    /** parseResponse: a value, ACK in a write mode, an error code, an answer without one, no answer; matchesMask: -1 matches any value. */
    @Test
    public void commandRules() {
        MeterCommand command = new MeterCommand(new int[] {15, 8, 128, 255}, "activeTotal", "", 15);
        assertEquals(1, command.parseResponse("\u00020F0880FF(15234.56,9140.74)\u0003x"));
        assertEquals("15234.56,9140.74", command.message);
        assertEquals(-1, command.parseResponse("\u0002(1)\u0003x"));
        assertEquals("ERROR-1", command.message);
        assertEquals(-1, command.result);
        assertEquals(0, command.parseResponse("\u0002ERR\u0003x"));
        assertEquals("ERROR-0", command.message);
        assertEquals(0, command.parseResponse(null));
        assertEquals(0, command.parseResponse(""));
        assertEquals(0, command.result);
        ReflectionHelpers.setField(command, "expectedMode", 2);
        assertEquals(1, command.parseResponse("\u0006"));
        assertEquals(1, command.result);

        assertTrue(command.matchesMask(new int[] {15, 8, 128, 255}));
        assertTrue(command.matchesMask(new int[] {15, 8, 128, -1}));
        assertTrue(command.matchesMask(new int[] {-1, -1, -1, -1}));
        assertFalse(command.matchesMask(new int[] {15, 8, 128, 0}));
        assertFalse(command.matchesMask(new int[] {3, -1, -1, -1}));
    }

    private static void refresh(MainActivity_ activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
    }

    private static String refreshTitle(MainActivity_ activity) {
        return shadowOf(activity).getOptionsMenu().findItem(R.id.action_refresh).getTitle().toString();
    }

    /** Menu Refresh with no meter selected, the password left empty, until the new-meter dialog. */
    private static Dialog check(MainActivity_ activity) {
        refresh(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog);
        AppHost.await(() -> ShadowDialog.getLatestDialog() != dialog);
        assertFalse(activity.processVisible);
        return ShadowDialog.getLatestDialog();
    }

    private static void awaitError(MainActivity_ activity, int text) {
        AppHost.await(() -> activity.cancelButton.isShown() && activity.getString(R.string.action_close).equals(activity.cancelButton.getText().toString()));
        assertEquals(String.format(activity.getString(R.string.error_meter), activity.getString(text)), activity.infoText.getText().toString());
        assertTrue(activity.cancelButton.isEnabled());
    }

    private static void click(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await(() -> true);
    }

    private static Cursor meterRow(long id) {
        Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery("select * from meter where _id = ?", new String[] {Long.toString(id)});
        assertTrue(c.moveToFirst());
        return c;
    }
}
