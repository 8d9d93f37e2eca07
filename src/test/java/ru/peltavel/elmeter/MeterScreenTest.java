/*
 * Each test runs MainActivity_ under Robolectric. start seeds meter rows, and select picks a
 * drawer entry. The tests then check the action bar title, the pager through assertPages, and the
 * stored rows. MeterActivity.readMode is static and survives between tests, so restoreMode sets it
 * back to true after each one. In read mode the pager must hold the four READ pages, and in
 * settings mode the five SETTINGS pages. Each click is followed by AppHost.await with the
 * condition that the next assertions depend on.
 */
package ru.peltavel.elmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.peltavel.elmeter.db.DatabaseHelper;
import ru.peltavel.elmeter.info.BaseMeterFragment;
import ru.peltavel.elmeter.util.DateFormatter;

/** The selected meter's screen, its Info tab, delete, mode and rotation. */
@RunWith(RobolectricTestRunner.class)
public class MeterScreenTest {

    /**
     * Page titles expected in read mode, in pager order; assertPages compares them one by one with
     * the adapter's titles.
     */
    private static final String[] READ = {"Сведения", "Календарь", "Список", "График"};
    /**
     * Page titles expected once the mode button has switched the screen to settings mode.
     */
    private static final String[] SETTINGS = {"Параметры", "Тарифные шкалы", "Тарифный календарь", "Особые дни", "Дисплей"};

    /**
     * modeButtonSwitchesToSettingsPagesAndBack leaves readMode as it found it only if every
     * assertion passes; resetting here keeps a failure from starting the next test in settings
     * mode.
     */
    @After
    public void restoreMode() {
        MeterActivity.readMode = true;
    }

    /** Starts the app with these meters stored (name, phases) and the drawer refreshed. */
    private static ActivityController<MainActivity_> start(Object... meters) {
        // The activity is started before any meter exists, so the rows inserted below reach the
        // drawer only through refreshList.
        ActivityController<MainActivity_> controller = AppHost.start(AppHost.launcherIntent());
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // meters holds name and phases pairs, so i is 0, 2, 4. Address, number and note are built
        // from i: for start("Кухня", 1, "Гараж", 3) the second row gets address "002", number
        // "12342" and note "note2", which the Info tab assertions expect.
        for (int i = 0; i < meters.length; i += 2) {
            ContentValues v = new ContentValues();
            v.put("name", (String) meters[i]);
            v.put("phases", (Integer) meters[i + 1]);
            v.put("address", "00" + i);
            v.put("number", "1234" + i);
            v.put("note", "note" + i);
            // Only the first meter keeps lastupdate 0; every later one gets the same fixed
            // timestamp, which infoTabShowsEditsSavesAndCancels formats and compares.
            v.put("lastupdate", i == 0 ? 0L : 1700000000000L);
            db.insert("meter", null, v);
        }
        // Without this the drawer adapter would still show the list as it was when the activity
        // started, with no meters.
        controller.get().refreshList();
        return controller;
    }

    private static void select(MainActivity_ activity, int position) {
        // The click passes no view, only the position and the adapter's row id. The wait ends once
        // the selected meter's fragment exists and has a view, so lookups by id find its widgets.
        activity.drawerList.performItemClick(null, position, activity.meterAdapter.getItemId(position));
        AppHost.await(() -> activity.meterFragment != null && activity.meterFragment.getView() != null);
    }

    /** The pager has these page titles and its first page's view sits in it. */
    private static void assertPages(MainActivity_ activity, String[] titles) {
        // The pager is looked up inside the current meter fragment's view, not the activity, so a
        // stale fragment's pager can't be picked up.
        ViewPager pager = (ViewPager) activity.meterFragment.getView().findViewById(R.id.pager);
        PagerAdapter adapter = pager.getAdapter();
        assertEquals(titles.length, adapter.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], adapter.getPageTitle(i).toString());
        }
        MeterFragment f = activity.meterFragment;
        // The first page fragment is taken from pageAdapter in read mode and from listAdapter in
        // settings mode. Its view's parent must be this very pager, which shows the page is
        // attached and not just created.
        assertSame(pager, (MeterActivity.readMode ? f.pageAdapter.fragments : f.listAdapter.fragments)[0].getView().getParent());
    }

    private static String title(MainActivity_ activity) {
        return activity.getActionBar().getTitle().toString();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Counts one meter's rows in a child table; deletingAMeterTakesItsReadingsAlong passes each
     * name from its fixed table list.
     */
    private static long count(String table, long meterId) {
        Cursor c = DatabaseHelper.getInstance().getReadableDatabase()
                .rawQuery("select count(*) from " + table + " where meter_id = ?", new String[] {Long.toString(meterId)});
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    @Test
    public void selectingAMeterOpensItsPagerInReadMode() {
        // With two meters, selecting the second after the first checks that the screen switches
        // meters and doesn't keep the first one's state.
        MainActivity_ activity = start("Кухня", 1, "Гараж", 3).get();
        select(activity, 0);
        MeterFragment first = activity.meterFragment;
        select(activity, 1);
        // Selecting another meter replaces the fragment. Without this wait the assertions could
        // still read the first meter's fragment.
        AppHost.await(() -> activity.meterFragment != first);
        assertEquals("Гараж", title(activity));
        assertEquals(3, activity.phases);
        // The help hint is hidden once a meter is shown; deletingAMeterTakesItsReadingsAlong
        // checks it comes back when no meter is left.
        assertEquals(View.INVISIBLE, activity.helpText.getVisibility());
        assertEquals(1, activity.drawerList.getCheckedItemPosition());
        assertPages(activity, READ);
        assertEquals("Адрес: 002", text(activity.findViewById(R.id.tvMeterAddress)));
    }

    @Test
    public void infoTabShowsEditsSavesAndCancels() {
        // The second meter is used because it has a nonzero lastupdate, so the last update line
        // has a real time to format.
        MainActivity_ activity = start("Кухня", 1, "Гараж", 3).get();
        select(activity, 1);
        assertEquals("Адрес: 002", text(activity.findViewById(R.id.tvMeterAddress)));
        assertEquals("Заводской номер: 12342", text(activity.findViewById(R.id.tvMeterNumber)));
        assertEquals("Последнее обновление: " + DateFormatter.formatDateTime(1700000000000L), text(activity.findViewById(R.id.tvMeterLastUpdate)));
        View buttons = activity.findViewById(R.id.buttonsHolder);
        // The save and cancel buttons stay hidden until a field is edited.
        assertEquals(View.INVISIBLE, buttons.getVisibility());
        EditText name = (EditText) activity.findViewById(R.id.edMeterName);
        EditText note = (EditText) activity.findViewById(R.id.edMeterNote);
        assertEquals("Гараж", name.getText().toString());
        assertEquals("note2", note.getText().toString());

        // save writes the row; drawer and title follow
        assertTrue(name.requestFocus());
        // The name field gets focus first; editing a focused field is what must make the buttons
        // appear at 384.
        name.setText("Подвал");
        note.setText("у входа");
        assertEquals(View.VISIBLE, buttons.getVisibility());
        activity.findViewById(R.id.butInfoSave).performClick();
        // Saving is followed by a wait so the database write and the drawer and title refresh
        // finish before the checks.
        AppHost.await(() -> true);
        assertEquals(View.INVISIBLE, buttons.getVisibility());
        // The row is read back directly to prove the edit reached the database, not only the
        // widgets.
        Cursor c = DatabaseHelper.getInstance().getReadableDatabase()
                .rawQuery("select name, note from meter where _id = ?", new String[] {Long.toString(activity.meterId)});
        assertTrue(c.moveToFirst());
        assertEquals("Подвал", c.getString(0));
        assertEquals("у входа", c.getString(1));
        c.close();
        assertEquals("Подвал", title(activity));
        // Drawer child 1 is the renamed meter's row, so the drawer list was reloaded after the
        // save.
        assertEquals("Подвал", text(activity.drawerList.getChildAt(1)));

        // cancel puts the stored values back
        name.setText("Чердак");
        // A second edit after the save; cancel must restore "Подвал" and "у входа", the last saved
        // values, not the original "Гараж" and "note2".
        note.setText("другое");
        assertEquals(View.VISIBLE, buttons.getVisibility());
        activity.findViewById(R.id.butInfoCancel).performClick();
        assertEquals("Подвал", name.getText().toString());
        assertEquals("у входа", note.getText().toString());
    }

    @Test
    public void deletingAMeterTakesItsReadingsAlong() {
        MainActivity_ activity = start("Кухня", 1, "Гараж", 3).get();
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // Row ids are taken by drawer position. "kept" is the meter that stays and "gone" is the
        // one deleted below.
        long kept = activity.meterAdapter.getItemId(0);
        long gone = activity.meterAdapter.getItemId(1);
        // These four tables hold rows keyed by meter_id. Each meter gets exactly one row in each,
        // so a deletion that also hit other meters' rows would fail the count of 1 for kept.
        String[] tables = {"indication", "load", "meterevent", "flags"};
        for (long id : new long[] {kept, gone}) {
            db.execSQL("insert into indication (meter_id, ind_type, dt, a0) values (?, 1, 1000, 5)", new Object[] {id});
            db.execSQL("insert into load (meter_id, dt, a) values (?, 1000, 5)", new Object[] {id});
            db.execSQL("insert into meterevent (meter_id, event_id, dt) values (?, 1, 1000)", new Object[] {id});
            db.execSQL("insert into flags (meter_id, dt, flags) values (?, 1000, 3)", new Object[] {id});
        }
        select(activity, 1);

        // No keeps it
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_meter));
        // The negative button must change nothing: both meters remain and the selection and title
        // stay on the second meter.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.await(() -> true);
        assertEquals(2, activity.meterAdapter.getCount());
        assertEquals(gone, activity.meterId);
        assertEquals("Гараж", title(activity));

        // Yes deletes the meter and its rows
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_meter));
        // The positive button deletes the selected meter.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await(() -> true);
        // For each table the deleted meter must have 0 rows left and the kept one still 1.
        for (String table : tables) {
            assertEquals(table, 0, count(table, gone));
            assertEquals(table, 1, count(table, kept));
        }
        assertEquals(1, activity.drawerList.getChildCount());
        assertEquals("Кухня", text(activity.drawerList.getChildAt(0)));
        // After the deletion no meter is selected: meterId is -1, no fragment exists, and the
        // default title and help hint return.
        assertEquals(-1, activity.meterId);
        assertNull(activity.meterFragment);
        assertEquals("Электросчётчики", title(activity));
        assertEquals("Выберите счётчик в списке слева.", activity.helpText.getText().toString());
        assertEquals(View.VISIBLE, activity.helpText.getVisibility());
    }

    @Test
    public void modeButtonSwitchesToSettingsPagesAndBack() {
        MainActivity_ activity = start("Кухня", 1).get();
        // The mode button is invisible before a meter is chosen, but performClick still runs its
        // handler, which is what the next lines rely on.
        assertEquals(View.INVISIBLE, activity.modeButton.getVisibility());
        // no meter selected: the hint follows the mode
        activity.modeButton.performClick();
        AppHost.await(() -> true);
        assertFalse(MeterActivity.readMode);
        assertEquals("Чтение", activity.modeButton.getText().toString());
        // With no meter selected, only the hint text follows the mode change.
        assertEquals("Выберите счётчик для параметризации в списке слева.", activity.helpText.getText().toString());
        activity.modeButton.performClick();
        assertTrue(MeterActivity.readMode);

        // The mode is read again before selecting, so the first pager built is the read one.
        select(activity, 0);
        MeterFragment read = activity.meterFragment;
        activity.modeButton.performClick();
        // Switching mode with a meter selected replaces the meter fragment with one holding the
        // settings pages.
        AppHost.await(() -> activity.meterFragment != read && activity.meterFragment.getView() != null);
        assertFalse(MeterActivity.readMode);
        assertPages(activity, SETTINGS);
        assertEquals("Кухня", title(activity));
        // the settings page where scrolling stops is marked shown
        ((ViewPager) activity.meterFragment.getView().findViewById(R.id.pager)).setCurrentItem(1, true);
        // The settings pages come from listAdapter. Index 1 may be null until the pager has
        // created that page, which the wait below allows for.
        BaseMeterFragment[] pages = activity.meterFragment.listAdapter.fragments;
        // The visible flag is expected only once the smooth scroll to page 1 has stopped, so the
        // wait uses awaitDrawn rather than a plain await.
        AppHost.awaitDrawn(activity, () -> pages[1] != null && pages[1].visible);

        MeterFragment settings = activity.meterFragment;
        activity.modeButton.performClick();
        AppHost.await(() -> activity.meterFragment != settings && activity.meterFragment.getView() != null);
        // Back in read mode, the button offers settings again.
        assertEquals("Параметризация", activity.modeButton.getText().toString());
        assertPages(activity, READ);
    }

    @Test
    public void rotationRedrawsProcessAndRecreationRestoresTheMeter() {
        ActivityController<MainActivity_> controller = start("Кухня", 1, "Гараж", 3);
        MainActivity_ activity = controller.get();
        select(activity, 1);

        // The process panel is opened with a maximum of 10. The two updates set the text to
        // "строка" and then, with empty text and -1, the progress to 7. The assertions after
        // rotation show that the empty text doesn't replace the stored line and that -1 leaves the
        // value it is passed for unchanged.
        activity.showProcess("Чтение", null, 0, 10, true);
        MeterActivity.updateProcess(activity, "строка", -1, -1);
        MeterActivity.updateProcess(activity, "", 7, -1);
        // The widgets are cleared by hand. After rotation the text, bar and progress can only be
        // right if the activity redraws them from its own state, not from what the views held.
        activity.infoText.setText("");
        activity.processBar.setProgress(0);
        activity.processBar.setVisibility(View.INVISIBLE);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric applies the new configuration to the same activity, so the fields read
        // afterwards belong to the redrawn screen.
        controller.configurationChange(landscape);
        assertEquals(View.VISIBLE, activity.processPanel.getVisibility());
        assertEquals("строка", activity.infoText.getText().toString());
        assertEquals(View.VISIBLE, activity.processBar.getVisibility());
        assertEquals(10, activity.processBar.getMax());
        assertEquals(7, activity.processBar.getProgress());
        activity.hideProcess();

        // the Chart tab drops the Calendar page's view, whose calendar must still come back
        for (int page = 1; page <= 3; page++) {
            // The Calendar, List and Chart pages are shown in turn, so the recreation below starts
            // from the state in which the Calendar page's view has been dropped.
            AppHost.showPage(activity, page);
        }
        long meterId = activity.meterId;
        // recreate builds a new activity instance, which must restore the meter id, drawer
        // position, phases, title and pages on its own.
        controller.recreate();
        MainActivity_ again = controller.get();
        assertNotSame(activity, again);
        AppHost.await(() -> again.meterFragment != null && again.meterFragment.getView() != null);
        assertEquals(meterId, again.meterId);
        assertEquals(1, again.meterPosition);
        assertEquals(3, again.phases);
        assertEquals("Гараж", title(again));
        assertPages(again, READ);
        assertEquals("Адрес: 002", text(again.findViewById(R.id.tvMeterAddress)));
    }
}
