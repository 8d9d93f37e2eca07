/*
 * Drives a refresh of a selected meter through the activity and the USB driver, then feeds
 * MeterCommandParser answers built by hand to pin down what it stores. The first two tests start
 * the app with a stored meter whose password decides whether the session gets through. They open
 * the refresh dialog from the options menu, pick items and press OK, then wait on the views and
 * query the database. The last two build a parser over a newly stored meter and call
 * onCommandResult once per command. The row helper turns each check into one '|'-joined string
 * compared with an expected literal.
 */
package ru.peltavel.elmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import ru.peltavel.elmeter.db.DatabaseHelper;
import ru.peltavel.elmeter.util.DateFormatter;
import ru.quanenix.command.MeterCommand;
import ru.quanenix.command.MeterCommands;
import ru.quanenix.command.MeterRequest;

/** Refreshing a selected meter and the storing rules of MeterCommandParser it rests on. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
    /**
     * Fixed once for the class; each read() stamps its command with it, which is why the current
     * indication row is looked up at dt = NOW.
     */
    private static final long NOW = System.currentTimeMillis();

    @Test
    public void refreshStoresWhatIsReadAndCancelStopsTheJob() throws Exception {
        MainActivity_ a = startWithMeter("00000000");
        // The last-update view exists only once the meter fragment has been laid out; its text
        // before any read is the baseline that the wait after OK compares against.
        AppHost.await(() -> a.findViewById(R.id.tvMeterLastUpdate) != null);
        TextView updated = (TextView) a.findViewById(R.id.tvMeterLastUpdate);
        String notRead = updated.getText().toString();

        // five items, none kept yet: all but months chosen
        ListView items = refreshDialog(a);
        int[] names = {R.string.action_refresh_current, R.string.action_refresh_days, R.string.action_refresh_month,
                R.string.action_refresh_load, R.string.action_refresh_events};
        assertEquals(5, items.getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(a.getString(names[i]), items.getItemAtPosition(i).toString());
            assertFalse(items.isItemChecked(i));
            // Index 2, the month item, is the only one left out; clicking an item in the
            // multi-choice list toggles its check.
            if (i != 2) {
                items.performItemClick(null, i, i);
            }
        }
        // Taken before OK, so the lastupdate the refresh writes must be at least this value.
        long before = System.currentTimeMillis();
        clickOk();
        AppHost.await(() -> !notRead.equals(updated.getText().toString()));

        // the panel showed the log up to the last read and the progress to its end, then closed
        assertFalse(a.processPanel.isShown());
        // The info line ends on the read log of the cover-remove command, the last command the
        // session reads here.
        assertEquals(String.format(a.getString(R.string.METER_LOG_READ), MeterCommands.createCoverRemoveCommand(1).description),
                a.infoText.getText().toString());
        assertTrue(a.processBar.getMax() > 0);
        assertEquals(a.processBar.getMax(), a.processBar.getProgress());
        // The four chosen items give the stored mode 32|4|2|16 = 54, and the dialog reads it back
        // on its next opening.
        assertEquals(32 | 4 | 2 | 16, a.getSharedPreferences("settings", 0).getLong("refresh_mode", 0));
        long stamp = Long.parseLong(row("select lastupdate from meter"));
        assertTrue(stamp >= before);
        // One current row (ind_type 0) with a nonzero rm0, 14 day rows (ind_type 1) and no month
        // rows (ind_type 2), because months were not chosen; these counts come from the registers
        // in the meter data file the driver answers from.
        assertEquals("1|14|0", row("select sum(ind_type = 0 and rm0 > 0), sum(ind_type = 1), sum(ind_type = 2) from indication"));
        assertEquals("168", row("select count(*) from load"));
        assertEquals("14", row("select count(*) from meterevent"));
        assertEquals("10", row("select flags from flags where dt = ?", startOfDay(0)));

        // offered again next time; Cancel stops the job before it reads anything
        items = refreshDialog(a);
        for (int i = 0; i < 5; i++) {
            assertEquals(i != 2, items.isItemChecked(i));
        }
        clickOk();
        MeterRequest job;
        // Posting a message to a Looper locks its MessageQueue, so while this thread holds that
        // lock the session's thread cannot deliver its first message; Cancel is therefore handled
        // before anything is read.
        synchronized (Looper.getMainLooper().getQueue()) {
            // the session's thread waits at its first message until the Cancel is handled
            AppHost.await(() -> a.processVisible);
            // The job is kept here because jobRef is cleared once the session ends, as the
            // assertion after the wait shows.
            job = (MeterRequest) a.commandHandler.jobRef.get();
            a.cancelButton.performClick();
            // Runs the work Cancel queued on the main looper while the lock is still held.
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppHost.await(() -> !job.isAlive());
        assertFalse(a.processPanel.isShown());
        assertNull(a.commandHandler.jobRef);
        // The same lastupdate and still a single current row show that the cancelled run stored
        // nothing.
        assertEquals(stamp + "|1", row("select lastupdate, (select count(*) from indication where ind_type = 0) from meter"));
    }

    @Test
    public void refusedPasswordDeselectsTheMeterAndShowsTheError() throws Exception {
        // The meter refuses this stored password, so the session fails at the password step.
        MainActivity_ a = startWithMeter("11111111");
        refreshDialog(a).performItemClick(null, 0, 0);
        clickOk();
        // The cancel button turning into Close marks the end of the failed session.
        AppHost.await(() -> a.getString(R.string.action_close).equals(a.cancelButton.getText().toString()));

        assertEquals(String.format(a.getString(R.string.error_meter), a.getString(R.string.ERROR_PASSWORD)),
                a.infoText.getText().toString());
        // An id of -1 and no fragment mean no meter is selected any more, so the title falls back
        // to the app title.
        assertEquals(-1L, a.meterId);
        assertNull(a.meterFragment);
        assertEquals(a.getString(R.string.app_title), a.getActionBar().getTitle().toString());
        assertEquals("0", row("select count(*) from indication"));
        a.cancelButton.performClick();
        AppHost.await(() -> !a.processPanel.isShown());
    }

    @Test
    public void parserStoresIndicationsPerGroupAndMergesDayFlags() {
        MeterCommandParser p = parser();
        // An earlier batch has already stored flag 1 for today; the check at the end shows that
        // new bits are ORed into it.
        DatabaseHelper.getInstance().getWritableDatabase().execSQL("insert into flags values (1, ?, 1)", new Object[] {startOfDay(0)});
        int flags = 32 | 4 | 8;
        // current and a month in one run: the current queries are no month queries
        read(p, flags, MeterCommands.createTertiaryQuery(), "0.75,0.5,0.25,0,0");
        read(p, flags, MeterCommands.createSecondaryQuery(), "2.5,1.5,1,0,0");
        read(p, flags, MeterCommands.createPrimaryQuery(), "10.5,6.5,4,0,0");
        read(p, flags, MeterCommands.createLoadQuery(2), "2,1,1,0,0");
        read(p, flags, MeterCommands.createMaxDemandQuery(2), "0.5,0.25,0.25,0,0");
        read(p, flags, MeterCommands.createCoverQuery(2), "9.5,6,3.5,0,0");
        read(p, flags, MeterCommands.createCoverQuery(3), "9,5.5,3.5,0,0");
        read(p, flags, MeterCommands.createSecondaryQueryFor(1), "1.5,1,0.5,0,0");
        read(p, flags, MeterCommands.createTertiaryQueryFor(1), "0.25,0.25,0,0,0");
        read(p, flags, MeterCommands.createPrimaryQueryFor(1), "5.5,3.5,2,0,0");
        // The null command is the last call of the run; the rows are checked only after it.
        p.onCommandResult(flags, 1, null);

        String columns = "select a0, a2, rp0, rp2, rm0, rm2 from indication where ind_type = ? and dt = ?";
        // Worked: the current row takes a0 and a2 from the first and third values of the primary
        // answer ("10.5,6.5,4" gives 10.5 and 4.0), rp from the secondary answer and rm from the
        // tertiary answer.
        assertEquals("10.5|4.0|2.5|1.0|0.75|0.25", row(columns, 0, NOW));
        // Day rows take a from the cover answer, rp from the load answer and rm from the
        // max-demand answer; day 3 got only a cover answer, so its rp and rm stay null.
        assertEquals("9.5|3.5|2.0|1.0|0.5|0.25", row(columns, 1, startOfDay(2)));
        assertEquals("9.0|3.5|null|null|null|null", row(columns, 1, startOfDay(3)));
        assertEquals("5.5|2.0|1.5|0.5|0.25|0.0", row(columns, 2, startOfMonth(1)));
        // Four rows: current, days 2 and 3, and the month one back.
        assertEquals("4", row("select count(*) from indication"));
        // flags per day, ORed with what an earlier batch stored
        String day = "select flags from flags where dt = ?";
        // Today has 1 | 8 = 9, day 2 has 2 and the month row has 4.
        assertEquals("9|2|4", row(day, startOfDay(0)) + "|" + row(day, startOfDay(2)) + "|" + row(day, startOfMonth(1)));
    }

    @Test
    public void parserStoresLoadProfilesAndEvents() throws Exception {
        MeterCommandParser p = parser();
        // 24 hourly values in thousandths with companions, then 48 half-hourly values as they are
        read(p, 2, MeterCommands.createFirstParamQuery(0), times("0500", 24));
        read(p, 2, MeterCommands.createSecondParamQuery(0), times("0250", 24));
        read(p, 2, MeterCommands.createZeroParamQuery(0), "1500," + times("1000", 23));
        read(p, 2, MeterCommands.createZeroParamQuery(1), times("2.5", 48));
        assertEquals("24|" + startOfDay(0), row("select count(*), max(dt) from load where rp is not null"));
        // Worked: "1500" in thousandths is 1.5 a, stored one hour after the start of the day
        // before, with "0500" as 0.5 rp and "0250" as 0.25 rm; the 24 hourly rows end at the start
        // of today.
        assertEquals("1.5|0.5|0.25", row("select a, rp, rm from load where dt = ?", startOfDay(1) + 3600000));
        // Day 1's 48 half-hourly values run from half an hour past the start of day 2 to the start
        // of day 1, kept unscaled at 2.5 and without companions.
        assertEquals("48|" + (startOfDay(2) + 1800000) + "|" + startOfDay(1) + "|2.5",
                row("select count(*), min(dt), max(dt), max(a) from load where rp is null"));
        // a first value of one digit is in thousandths too
        read(p, 2, MeterCommands.createZeroParamQuery(2), "0," + times("1000", 23));
        // The 24 rows of day 2 top out at 1.0, so "1000" was still divided by 1000 although the
        // first value is "0".
        assertEquals("24|1.0", row("select count(*), max(a) from load where dt <= ?", startOfDay(2)));

        // power fail and its end alternate, a clock set keeps the new time as its note, cover opened and closed
        read(p, 16, MeterCommands.createPowerFailCommand(1).data, "261102143015,261102150220,261120031000,261120031512");
        read(p, 16, MeterCommands.createWriteDateTimeCommand(1).data, "261001120000,261001120130");
        read(p, 16, MeterCommands.createCoverRemoveCommand(1).data, "260901075500,260901081000");
        // Ordered by time: the cover pair (7 then 8), the clock set (3), then the four power
        // records alternating 1 and 15; two stamps make a single clock-set row, so there are seven
        // rows.
        assertEquals("7,8,3,1,15,1,15", row("select group_concat(event_id) from (select event_id from meterevent order by dt)"));
        SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss");
        // The clock-set row is stamped with its first time and keeps the second, formatted, as its
        // note; it is the only row with a note.
        assertEquals(f.parse("261001120000").getTime() + "|" + DateFormatter.formatDateTime(f.parse("261001120130").getTime()) + "|1",
                row("select dt, note, (select count(*) from meterevent where note is not null) from meterevent where event_id = 3"));
    }

    /** A stored three-phase meter with the stand-in's address, selected in the drawer. */
    private static MainActivity_ startWithMeter(String password) throws Exception {
        AppHost.attachMeter();
        storeMeter(password);
        MainActivity_ a = AppHost.start(AppHost.launcherIntent()).get();
        // Selects the first drawer entry with id 1, the row id of the first meter stored in a new
        // database.
        a.drawerList.performItemClick(null, 0, 1);
        AppHost.await(() -> a.meterFragment != null);
        return a;
    }

    private static long storeMeter(String password) {
        // Opens a helper of its own and closes it after the insert; the returned row id is what
        // parser() checks.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", "Дача");
        values.put("address", "12345678");
        values.put("psw", password);
        values.put("phases", 3);
        long id = db.insert("meter", null, values);
        db.close();
        return id;
    }

    private static ListView refreshDialog(MainActivity_ a) {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        AppHost.await(() -> true);
        // The refresh dialog is the latest dialog shown, and its list holds the five items.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The first row of a query, its columns joined by '|'. */
    private static String row(String sql, Object... args) {
        // Every argument is bound as its String.valueOf text.
        String[] params = Arrays.stream(args).map(String::valueOf).toArray(String[]::new);
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, params)) {
            StringBuilder b = new StringBuilder();
            // With no row, moveToFirst fails and the result is ""; float columns go through
            // getDouble, so 4 prints as "4.0", and a null column prints as "null".
            for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++) {
                b.append(i > 0 ? "|" : "").append(c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? c.getDouble(i) : c.getString(i));
            }
            return b.toString();
        }
    }

    /** Hands the parser one command read with this answer, as the session does; flags is the refresh mode. */
    private static void read(MeterCommandParser p, int flags, int[] data, String message) {
        MeterCommand c = new MeterCommand(data, "", "", 15);
        c.result = 1;
        c.message = message;
        // NOW becomes the dt of the current indication row.
        c.timestamp = NOW;
        // The 1 matches the meter id that parser() asserts for the stored meter.
        p.onCommandResult(flags, 1, c);
    }

    private static MeterCommandParser parser() {
        // Set before any command is built in these tests.
        MeterCommands.context = RuntimeEnvironment.getApplication();
        // The meter must be row 1, the id that read() passes on.
        assertEquals(1, storeMeter(""));
        return new MeterCommandParser("parser", null);
    }

    private static String times(String value, int n) {
        return String.join(",", Collections.nCopies(n, value));
    }

    /**
     * Midnight of the first day of the month m months back; m = 1 gives the start of the previous
     * month.
     */
    private static long startOfMonth(int m) {
        Calendar t = Calendar.getInstance();
        t.setTimeInMillis(startOfDay(0));
        t.set(Calendar.DAY_OF_MONTH, 1);
        t.add(Calendar.MONTH, -m);
        return t.getTimeInMillis();
    }

    /**
     * Local midnight d days before today; d = 0 is the start of today.
     */
    private static long startOfDay(int d) {
        Calendar t = Calendar.getInstance();
        t.set(Calendar.HOUR_OF_DAY, 0);
        t.set(Calendar.MINUTE, 0);
        t.set(Calendar.SECOND, 0);
        t.set(Calendar.MILLISECOND, 0);
        t.add(Calendar.DAY_OF_MONTH, -d);
        return t.getTimeInMillis();
    }
}
