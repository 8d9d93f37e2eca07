/*
 * Starts MainActivity_ through AppHost under Robolectric and checks what a launch shows and
 * creates. The launch checks cover the hint text and drawer for an empty and a filled meter table,
 * a plugged meter and a plugged device without a driver, the about and settings menu items, and
 * the home button. Each test starts its own activity and reads the views directly. The last test
 * inspects the schema and the seed rows that the first database open writes, then runs an upgrade
 * over them.
 */
package ru.peltavel.elmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.peltavel.elmeter.db.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Resolves a string resource against the application, for comparison with view and dialog
     * text.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void startShowsHintAndMeterDrawer() {
        // In an empty database the progress bar stays invisible, the hint is the new-user text and
        // the drawer lists nothing.
        MainActivity_ activity = AppHost.start(AppHost.launcherIntent()).get();
        assertEquals(View.INVISIBLE, activity.loadingBar.getVisibility());
        assertEquals(View.VISIBLE, activity.helpText.getVisibility());
        assertEquals(text(R.string.main_hint_new), activity.helpText.getText().toString());
        assertEquals(0, activity.drawerList.getCount());

        ContentValues values = new ContentValues();
        values.put("name", "Дача");
        // Once a meter row exists, a second launch lists it by name in the drawer and changes the
        // hint to the read-existing text.
        DatabaseHelper.getInstance().getWritableDatabase().insert("meter", null, values);
        MainActivity_ second = AppHost.start(AppHost.launcherIntent()).get();
        assertEquals(1, second.drawerList.getCount());
        assertEquals("Дача", ((TextView) second.drawerList.getAdapter().getView(0, null, second.drawerList)).getText().toString());
        assertEquals(text(R.string.main_hint_read_exist), second.helpText.getText().toString());
    }

    @Test
    public void pluggedMeterIsCheckedByItself() throws Exception {
        AppHost.start(AppHost.attachIntent(AppHost.attachMeter()));
        // No dialog exists right after start; the check of the plugged meter runs later and opens
        // the new-meter dialog, since the database has no meter yet.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(text(R.string.title_new_meter), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void pluggedDeviceWithoutDriverGivesToast() {
        // A device with these ids has no driver, so the launch shows only the no-device toast and
        // no process panel.
        MainActivity_ activity = AppHost.start(AppHost.attachIntent(AppHost.attach(0x1234, 0x5678))).get();
        assertEquals(text(R.string.ERROR_NO_DEVICE), ShadowToast.getTextOfLatestToast());
        AppHost.await(() -> true);
        assertFalse(activity.processVisible);
    }

    @Test
    public void aboutAndSettings() {
        MainActivity_ activity = AppHost.start(AppHost.launcherIntent()).get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals(text(R.string.about_app_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button closes the about dialog.
        AppHost.await(() -> !about.isShowing());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // Settings gives a toast with its own label.
        assertEquals(text(R.string.action_settings), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeButtonTogglesDrawerAndTitle() {
        MainActivity_ activity = AppHost.start(AppHost.launcherIntent()).get();
        // The title is set by hand: an open drawer shows normalTitle, and closing it brings this
        // title back.
        activity.currentTitle = "Дача";
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppHost.awaitDrawn(activity, () -> activity.drawerLayout.isDrawerOpen(activity.drawerPanel));
        assertEquals(activity.normalTitle, activity.getActionBar().getTitle());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppHost.awaitDrawn(activity, () -> "Дача".equals(activity.getActionBar().getTitle()));
        assertFalse(activity.drawerLayout.isDrawerVisible(activity.drawerPanel));
    }

    @Test
    public void firstOpenCreatesSchemaWithEventsAndModels() {
        AppHost.start(AppHost.launcherIntent());
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        // The first open creates all seven tables.
        for (String table : new String[] {"model", "meter", "indication", "load", "event", "meterevent", "flags"}) {
            Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?", new String[] {table});
            cursor.moveToFirst();
            assertEquals(table, 1, cursor.getInt(0));
            cursor.close();
        }
        String[] events = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.events);
        Cursor cursor = db.rawQuery("select _id, name from event order by _id", null);
        // The 15 event rows take their names in order from R.array.events, numbered from 1, so
        // position 6 has _id 7.
        assertEquals(15, cursor.getCount());
        cursor.moveToPosition(6);
        assertEquals(7, cursor.getInt(0));
        assertEquals(events[6], cursor.getString(1));
        cursor.close();
        String[] models = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.models);
        cursor = db.rawQuery("select count(*) from model", null);
        cursor.moveToFirst();
        assertEquals(models.length, cursor.getInt(0));
        cursor.close();

        // an upgrade renames the models under the ids the first open gave them
        DatabaseHelper.getInstance().onUpgrade(db, 1, 2);
        cursor = db.rawQuery("select count(*), min(_id), (select name from model where _id = 1) from model", null);
        cursor.moveToFirst();
        assertEquals(models.length + "|1|" + models[0], cursor.getInt(0) + "|" + cursor.getInt(1) + "|" + cursor.getString(2));
        cursor.close();
    }
}
