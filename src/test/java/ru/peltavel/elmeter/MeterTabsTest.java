/*
 * Tests fill a fresh database with row, flag and meters, then call openTab. openTab starts the
 * app, clicks the first drawer meter and brings one page of its pager into view. Calendar checks
 * read the CaldroidFragment grid: marks reports a day cell's icons and choose clicks a day and
 * returns its detail text. The list test steps through the spinner's choices. The chart test reads
 * the chart's series through reflection. Timestamps come from at, so dates are local time and
 * match the grid's days.
 */
package ru.peltavel.elmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import ru.peltavel.elmeter.db.DatabaseHelper;
import ru.peltavel.elmeter.info.BaseMeterFragment;
import ru.peltavel.elmeter.util.DateFormatter;

/** The Calendar, List and Chart tabs of a stored meter. */
@RunWith(RobolectricTestRunner.class)
public class MeterTabsTest {

    /**
     * Reads a string resource, so the expected texts follow the app's locale resources.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * event_id is 1-based against the events array: event_id 2 is element 1.
     */
    private static String event(int id) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.events)[id - 1];
    }

    /** Local time; year 0 counts months from the current one, else month is 1-based. */
    private static long at(int year, int month, int day, int hour) {
        // With year 0 the month is an offset from today's month: at(0, 1, 9, 0) is day 9 of next
        // month at 00:00. Otherwise the month is 1-based and is turned into Calendar's 0-based
        // month, so at(2024, 12, 31, 23) sets month 11.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, year == 0 ? month : 0);
        c.set(year == 0 ? c.get(Calendar.YEAR) : year, year == 0 ? c.get(Calendar.MONTH) : month - 1, day, hour, 0, 0);
        // Milliseconds are zeroed so the same arguments always give the same instant, which cell
        // and choose compare with a day's start.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Values come as name and value pairs and are all stored through String.valueOf. insertOrThrow
     * throws on a rejected insert, so a bad column stops the test at once instead of leaving a
     * missing row.
     */
    private static void row(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        DatabaseHelper.getInstance().getWritableDatabase().insertOrThrow(table, null, values);
    }

    /**
     * Stores a day's flags for a meter. In calendarMarksDaysShowsDayAndChangesMonth, flags 3 shows
     * both icons, 1 only the event icon, and 4 and 8 only the indication icon.
     */
    private static void flag(int meter, long day, int flags) {
        row("flags", "meter_id", meter, "dt", day, "flags", flags);
    }

    /**
     * The tests refer to these two rows as meter_id 1 and 2, and openTab clicks drawer position 0
     * with id 1.
     */
    private static void meters(int phases) {
        new DatabaseHelper(RuntimeEnvironment.getApplication());
        row("meter", "name", "Дача", "phases", phases);
        row("meter", "name", "Гараж", "phases", phases);
    }

    /** Starts the app, picks the first meter in the drawer and brings the page into view. */
    private static BaseMeterFragment openTab(int page) {
        DatabaseHelper.getInstance().close();
        MainActivity_ activity = AppHost.start(AppHost.launcherIntent()).get();
        // Position 0 of the drawer with row id 1, the first meter inserted by meters.
        activity.drawerList.performItemClick(null, 0, 1);
        AppHost.await(() -> activity.meterFragment.getView() != null);
        return AppHost.showPage(activity, page);
    }

    private static CaldroidFragment openCalendar() {
        // The calendar widget sits in the Calendar page's child fragment manager, not the
        // activity's.
        return (CaldroidFragment) openTab(1).getChildFragmentManager().findFragmentById(R.id.calendarView);
    }

    /** The day's cell in the grid of the month shown. */
    private static View cell(CaldroidFragment calendar, long day) {
        // The month grid shown is the fragment at the calendar's current virtual position. A day's
        // cell is the grid child at that day's index in the adapter's date list; a day outside the
        // grid gives index -1 and so no cell.
        GridView grid = calendar.getFragments().get(calendar.getCurrentVirtualPosition()).getGridView();
        return grid.getChildAt(((CaldroidGridAdapter) grid.getAdapter()).getDatetimeList()
                .indexOf(CalendarHelper.convertDateToDateTime(new Date(day))));
    }

    /** The icons of a day's cell: 1 the event icon, 2 the indication icon. */
    private static int marks(CaldroidFragment calendar, long day) {
        // Bit 1 is the event icon and bit 2 the indication icon, so 3 means both and 0 means
        // neither.
        View cell = cell(calendar, day);
        return (cell.findViewById(R.id.imageViewEvent).getVisibility() == View.VISIBLE ? 1 : 0)
                | (cell.findViewById(R.id.imageViewIndication).getVisibility() == View.VISIBLE ? 2 : 0);
    }

    /** Clicks the day's cell and waits for its details. */
    private static String choose(CaldroidFragment calendar, long day) {
        View cell = cell(calendar, day);
        GridView grid = (GridView) cell.getParent();
        // The click goes through the grid with the cell's own position, which the calendar's date
        // listener turns into the chosen date.
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        TextView data = (TextView) cell.getRootView().findViewById(R.id.textViewData);
        String header = String.format(text(R.string.indication_header), DateFormatter.formatDate(day));
        // The details load after the click. The header showing this day's formatted date marks the
        // moment textViewScroll holds that day's text.
        AppHost.await(() -> header.equals(data.getText().toString()));
        return ((TextView) cell.getRootView().findViewById(R.id.textViewScroll)).getText().toString();
    }

    private static String item(ListView list, int i) {
        // Each row is built through the adapter with no view to reuse, so its text doesn't depend
        // on which rows the ListView has laid out.
        return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void calendarMarksDaysShowsDayAndChangesMonth() {
        meters(3);
        // Days 10 to 13 of the current month get flags 3, 1, 4 and 8. Day 14's flags belong to
        // meter 2 and day 9's to next month, so neither is marked for meter 1.
        flag(1, at(0, 0, 10, 0), 3);
        flag(1, at(0, 0, 11, 0), 1);
        flag(1, at(0, 0, 12, 0), 4);
        flag(1, at(0, 0, 13, 0), 8);
        flag(2, at(0, 0, 14, 0), 3);
        flag(1, at(0, 1, 9, 0), 1);
        row("meterevent", "meter_id", 1, "event_id", 2, "dt", at(0, 0, 10, 10), "note", "N1");
        row("indication", "meter_id", 1, "ind_type", 1, "dt", at(0, 0, 10, 0), "a0", 1.5, "rp0", 2.5, "rm0", 3.5);
        CaldroidFragment calendar = openCalendar();
        // Marks appear after the flags load, so the wait ends once day 10 shows both icons.
        AppHost.await(() -> marks(calendar, at(0, 0, 10, 0)) == 3);
        // Marks expected for days 9 to 14: 0 for day 9, 3, 1, 2 and 2 for flags 3, 1, 4 and 8, and
        // 0 for day 14 of meter 2.
        int[] expected = {0, 3, 1, 2, 2, 0};
        for (int d = 9; d <= 14; d++) {
            assertEquals("day " + d, expected[d - 9], marks(calendar, at(0, 0, d, 0)));
        }

        String details = choose(calendar, at(0, 0, 10, 0));
        // Day 10's text starts with the event at 10:00, its name and note. For a three-phase meter
        // the day indication lists a0, rp0 and rm0 on the T0 line.
        assertTrue(details, details.startsWith(DateFormatter.formatTime(at(0, 0, 10, 10)) + "\n" + event(2) + "\nN1\n"));
        assertTrue(details, details.contains(text(R.string.title_day_indication) + "\n" + text(R.string.title_active_energy)
                + text(R.string.title_reactive_energy) + "\nT0: 1.5, 2.5, 3.5\n"));

        View detail = calendar.getView().getRootView().findViewById(R.id.detailData);
        View toggle = detail.findViewById(R.id.toggleButton);
        // The first toggle click must make the detail area taller and the second must bring back
        // exactly the collapsed height.
        int collapsed = detail.getLayoutParams().height;
        toggle.performClick();
        assertTrue(detail.getLayoutParams().height > collapsed);
        toggle.performClick();
        assertEquals(collapsed, detail.getLayoutParams().height);

        // The right arrow moves to next month. Only day 9 is flagged there, and day 10's flags
        // from this month must not carry over.
        calendar.getRightArrowButton().performClick();
        AppHost.await(() -> marks(calendar, at(0, 1, 9, 0)) == 1);
        assertEquals(0, marks(calendar, at(0, 1, 10, 0)));
    }

    @Test
    public void calendarMonthWindowAndDayDetails() {
        meters(1);
        // Flags on the edge days of December 2024. Only December 1 and 31 belong to the month
        // shown once moveToDate picks December.
        flag(1, at(2024, 11, 30, 0), 1);
        flag(1, at(2024, 12, 1, 0), 1);
        flag(1, at(2024, 12, 31, 0), 2);
        flag(1, at(2025, 1, 1, 0), 2);
        row("meterevent", "meter_id", 1, "event_id", 3, "dt", at(2024, 12, 31, 23));
        row("meterevent", "meter_id", 1, "event_id", 2, "dt", at(2024, 12, 31, 8), "note", "N1");
        row("meterevent", "meter_id", 1, "event_id", 4, "dt", at(2024, 12, 30, 23));
        row("indication", "meter_id", 1, "ind_type", 0, "dt", at(2024, 12, 31, 12), "a0", 5.5, "rp0", 6.5);
        row("indication", "meter_id", 1, "ind_type", 2, "dt", at(2024, 12, 31, 0), "a0", 4.5, "rp0", 6.5);
        row("indication", "meter_id", 1, "ind_type", 1, "dt", at(2025, 1, 1, 0), "a0", 7.5);
        CaldroidFragment calendar = openCalendar();
        calendar.moveToDate(new Date(at(2024, 12, 15, 0)));
        AppHost.await(() -> marks(calendar, at(2024, 12, 1, 0)) == 1);
        // November 30 and January 1 have flags stored but lie outside December, so their cells are
        // expected unmarked.
        assertEquals(0, marks(calendar, at(2024, 11, 30, 0)));
        assertEquals(2, marks(calendar, at(2024, 12, 31, 0)));
        assertEquals(0, marks(calendar, at(2025, 1, 1, 0)));

        // December 31's events come in time order, 08:00 before 23:00, though they were inserted
        // the other way round. Event 3 has no note and leaves an empty line. The month indication,
        // ind_type 2, follows with 4.5 and a T1 of 0.0.
        String details = choose(calendar, at(2024, 12, 31, 0));
        String reading = text(R.string.title_active_energy) + "\nT0: %s\nT1: 0.0\n";
        assertEquals(DateFormatter.formatTime(at(2024, 12, 31, 8)) + "\n" + event(2) + "\nN1\n"
                + DateFormatter.formatTime(at(2024, 12, 31, 23)) + "\n" + event(3) + "\n\n"
                + text(R.string.title_month_indication) + "\n" + String.format(reading, "4.5"),
                details.substring(0, details.indexOf("T2")));
        // The current reading, ind_type 0, is titled with its time and shows its own a0 of 5.5.
        assertTrue(details, details.contains(String.format(text(R.string.title_current_indication),
                DateFormatter.formatTime(at(2024, 12, 31, 12))) + "\n" + String.format(reading, "5.5")));
        // Excluded: December 30's event, January 1's reading, and rp0, since this meter has one
        // phase and shows active energy only.
        assertFalse(details, details.contains(event(4)) || details.contains("7.5") || details.contains("6.5"));
    }

    @Test
    public void listShowsChosenRecordsNewestFirst() {
        meters(1);
        for (int d = 1; d <= 3; d++) {
            // (d * 2) % 5 gives days 2, 4 and 1 with a0 1.5, 2.5 and 3.5. Newest first, that is
            // 2.5, 1.5, 3.5, the first expected row set.
            row("indication", "meter_id", 1, "ind_type", 1, "dt", at(2024, 5, (d * 2) % 5, 0), "a0", d + 0.5);
        }
        row("indication", "meter_id", 1, "ind_type", 2, "dt", at(2024, 4, 1, 0), "a0", 40.5);
        row("indication", "meter_id", 1, "ind_type", 2, "dt", at(2024, 5, 1, 0), "a0", 50.5);
        row("indication", "meter_id", 1, "ind_type", 0, "dt", at(2024, 5, 5, 0), "a0", 60.5);
        row("indication", "meter_id", 2, "ind_type", 1, "dt", at(2024, 5, 6, 0), "a0", 70.5);
        row("meterevent", "meter_id", 1, "event_id", 2, "dt", at(2024, 5, 2, 9), "note", "N1");
        row("meterevent", "meter_id", 1, "event_id", 3, "dt", at(2024, 5, 3, 9));
        row("meterevent", "meter_id", 2, "event_id", 4, "dt", at(2024, 5, 4, 9));
        View page = openTab(2).getView();
        Spinner spinner = (Spinner) page.findViewById(R.id.listSpinner);
        ListView list = (ListView) page.findViewById(R.id.listView);
        // Spinner choice 0 lists ind_type 1 readings, 1 lists ind_type 2 readings, and 2 lists
        // events. Rows of meter 2 and the ind_type 0 reading never show.
        String[][] expected = {
                {"T0: 2.5", "T0: 1.5", "T0: 3.5"},
                {"T0: 50.5", "T0: 40.5"},
                {DateFormatter.formatDateTime(at(2024, 5, 3, 9)) + "\n" + event(3),
                        DateFormatter.formatDateTime(at(2024, 5, 2, 9)) + "\n" + event(2) + "\nN1"}};
        for (int k = 0; k < 3; k++) {
            spinner.setSelection(k);
            String[] rows = expected[k];
            // The list reloads after each selection, so the wait ends once the row count and the
            // first row match the new choice.
            AppHost.await(() -> list.getCount() == rows.length && item(list, 0).contains(rows[0]));
            for (int i = 0; i < rows.length; i++) {
                // A row must contain the value but not the value followed by a comma, which shows
                // that only the active value follows T0 for this one-phase meter.
                assertTrue(item(list, i), item(list, i).contains(rows[i]) && !item(list, i).contains(rows[i] + ","));
            }
        }
    }

    @Test
    public void chartShowsLastWeekOfLoad() {
        meters(3);
        // The all-zero middle row must still appear as a point in each series.
        double[][] load = {{1.5, 0.25, 0.5}, {0, 0, 0}, {2.5, 0.75, 1}};
        long[] times = {at(2024, 3, 1, 2), at(2024, 3, 1, 3), at(2024, 3, 9, 10)};
        for (int i = 0; i < load.length; i++) {
            row("load", "meter_id", 1, "dt", times[i], "a", load[i][0], "rp", load[i][1], "rm", load[i][2]);
        }
        // This load row belongs to meter 2 and must not reach meter 1's chart.
        row("load", "meter_id", 2, "dt", at(2024, 3, 20, 0), "a", 9);
        ViewGroup chart = (ViewGroup) openTab(3).getView().findViewById(R.id.chartLayout);
        AppHost.await(() -> chart.getChildCount() == 1);
        // The chart layout's single child keeps its chart object in a field named chart, which is
        // read through reflection.
        b.a.a.i view = ReflectionHelpers.getField(chart.getChildAt(0), "chart");
        int[] titles = {R.string.title_chart_active_energy, R.string.title_chart_reactive_plus_energy,
                R.string.title_chart_reactive_mnus_energy};
        assertEquals(3, view.dataset.series.size());
        for (int k = 0; k < 3; k++) {
            StringBuilder shown = new StringBuilder(view.dataset.series.get(k).title);
            StringBuilder stored = new StringBuilder(text(titles[k]));
            for (double[] point : view.dataset.series.get(k).points) {
                shown.append(' ').append(point[0]).append('=').append(point[1]);
            }
            for (int i = 0; i < load.length; i++) {
                // The expected points are each stored time as a double and its a, rp or rm value,
                // in time order, under the matching resource title.
                stored.append(' ').append((double) times[i]).append('=').append(load[i][k]);
            }
            assertEquals(stored.toString(), shown.toString());
        }
        // The x axis spans 604800000 ms, seven days, ending at the last load time. The March 1
        // points stay in the series but fall before xMin.
        assertEquals(times[2] - 604800000L, view.renderer.xMin, 0);
        assertEquals(times[2], view.renderer.xMax, 0);
    }
}
