/*
 * Shows one meter's records on a month calendar. A month load passes that month's flags rows,
 * keyed by dt, to the calendar and bounds the calendar by the earliest and latest dt across three
 * tables. It then reapplies the selected day, whose events and indications are built into HTML for
 * the detail text. The steps chain as loadMonthData, updateCalendarRange, setSelectedDate,
 * loadIndicationsAndEvents and updateDetailText, each reading fields the previous one set, and
 * most of them skip their work unless visible is true.
 */
package ru.peltavel.elmeter.info;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.roomorama.caldroid.CaldroidFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.peltavel.elmeter.Application;
import ru.peltavel.elmeter.R;
import ru.peltavel.elmeter.calendar.EventCalendar;
import ru.peltavel.elmeter.db.DatabaseHelper;
import ru.peltavel.elmeter.util.DateFormatter;

public class IndicationBaseFragment extends BaseMeterFragment {
	EventCalendar calendarView;
	private String content;
	TextView dataText;
	TextView contentText;
	RelativeLayout detailLayout;
	RelativeLayout calendarPane;
	ToggleButton detailToggle;
	TextView hintText;
	ProgressBar progressBar;
	/**
	 * Rows shown by IndicationAdapter, which reads this list directly; its getCount treats null as
	 * empty.
	 */
	ArrayList items;
	IndicationAdapter adapter;
	Date selectedDate;
	/**
	 * Month in the calendar's one-based numbering, set by CalendarListener or by restored state
	 * and passed back through reloadMonth.
	 */
	int month;
	int year;
	ListView listView;
	/**
	 * Collapsed height of the detail pane, measured when the subclass binds its views;
	 * DetailToggleListener restores it on collapse.
	 */
	int detailHeight;
	boolean detailExpanded = false;
	
	/**
	 * Builds the subclass IndicationFragment with meterId and phases in its arguments; the
	 * subclass reads "meterId" back when its views are bound.
	 */
	public static IndicationFragment newInstance(long meterId, int phases) {
		IndicationFragment fragment = new IndicationFragment();
		Bundle args = new Bundle();
		args.putLong("meterId", meterId);
		args.putInt("phases", phases);
		fragment.setArguments(args);
		return fragment;
	}
	
	void reloadMonth(int newMonth, int newYear) {
		progressBar.setVisibility(View.VISIBLE);
		// Caldroid months are one-based and Calendar's are zero-based, so March arrives as 3 and
		// is queried as 2; the spinner shown first is hidden by updateDetailText at the end of the
		// load.
		loadMonthData(newMonth - 1, newYear);
	}
	
	/**
	 * Adds one calendar day in local time, so the result rolls over month and year ends; it serves
	 * as the exclusive end of a one-day query.
	 */
	private static long getNextDay(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.add(Calendar.DAY_OF_YEAR, 1);
		return cal.getTimeInMillis();
	}
	
	private void updateCalendarRange() {
		if (!visible) {
			return;
		}

		long minCalendarDate;
		// Takes this meter's earliest dt across the indication, load and meterevent tables; MIN
		// ignores NULLs, so a table with no rows drops out and the outer MIN picks the smallest of
		// the rest.
		Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
		    String.format("select min(dt) from (" +
						"select min(dt)dt from %s where meter_id = %d " +
						" union all select min(dt)dt from %s where meter_id = %d " +
						" union all select min(dt)dt  from %s where meter_id = %d" +
						")", 
		    		"indication", meterId, "load", meterId, "meterevent", meterId), null);
		if (c.moveToFirst()) {
			minCalendarDate = c.getLong(0);
		} else {
			minCalendarDate = 0;
		}
		c.close();
		
		long maxCalendarDate;
		c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
		    String.format("select max(dt) from (" +
						"select max(dt)dt from %s where meter_id = %d " +
						" union all select max(dt)dt from %s where meter_id = %d " +
						" union all select max(dt)dt  from %s where meter_id = %d" +
						")",
		    		"indication", meterId, "load", meterId, "meterevent", meterId), null);
		if (c.moveToFirst()) {
			maxCalendarDate = c.getLong(0);
		} else {
			maxCalendarDate = 0;
		}
		c.close();
		
		if (minCalendarDate != 0) {
			calendarView.setMinDate(new Date(minCalendarDate));
		}
		if (maxCalendarDate != 0) {
			calendarView.setMaxDate(new Date(maxCalendarDate));
		}
		// Reapplies the current selection after the range changes, which reloads its details when
		// the fragment is visible and a date is set.
		setSelectedDate(selectedDate);
	}
	
	private void setupCalendar() {
		calendarView = new EventCalendar();
		
		Date initialDate;
		if (selectedDate == null) {
			initialDate = new Date(System.currentTimeMillis());
		} else {
			initialDate = selectedDate;
		}
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(initialDate);
		
		Bundle args = new Bundle();
		// The +1 matches Caldroid's one-based month; reloadMonth later subtracts it again.
		args.putInt("month", cal.get(Calendar.MONTH) + 1);
		args.putInt("year", cal.get(Calendar.YEAR));
		args.putBoolean("enableSwipe", true);
		args.putInt("startDayOfWeek", CaldroidFragment.MONDAY);
		args.putBoolean("sixWeeksInCalendar", false);
		
		calendarView.setArguments(args);
		
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.calendarView, calendarView);
		transaction.commit();
		
		CalendarListener calendarListener = new CalendarListener(this);
		calendarView.setCaldroidListener(calendarListener);
	}
	
	protected void loadMonthData(int month, int year) {
		if (visible) {
			long from, to;
			Calendar cal = Calendar.getInstance();
			// clear() zeros the time fields, so from is midnight on the 1st; month 11 with year Y
			// covers from the 1st of December up to, but not including, the 1st of January of Y +
			// 1.
			cal.clear();
			cal.set(year, month, 1);
			
			from = cal.getTimeInMillis();
			cal.add(Calendar.MONTH, 1);
			to = cal.getTimeInMillis();
			
			LongSparseArray events = null;
			// Reads each flagged dt and its flags for the half-open month range; events stays null
			// when there are none, and that null is what the calendar receives.
			Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
			    String.format("select dt, flags from %s where meter_id = %d and dt >= %d and dt < %d", 
			    		"flags", meterId, from, to), null);
			if (c.moveToFirst()) {
				events = new LongSparseArray();
				do {
					events.put(c.getLong(0), c.getInt(1));
				} while (c.moveToNext());
			}
			c.close();
			
			calendarView.setEventCounts(events);
			updateCalendarRange();
		}
		// Runs even when hidden, so the progress bar shown by reloadMonth is always hidden again.
		updateDetailText();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the existing calendar only when state is being restored and one exists,
		// reapplying its saved arguments from the "calendar" key; otherwise a new calendar is
		// built.
		boolean hasSavedState = savedInstanceState != null & calendarView != null;
		if (hasSavedState) {
			CaldroidFragment calendarFragment = calendarView;
			if (savedInstanceState != null) {
				if (savedInstanceState.containsKey("calendar")) {
					Bundle calendarBundle = savedInstanceState.getBundle("calendar");
					calendarFragment.setArguments(calendarBundle);
				}
			}
		} else {
			setupCalendar();
		}
		updateCalendarRange();
	}
	
	protected void setSelectedDate(Date newDate) {
		selectedDate = newDate;
		// A page restored while the pager had dropped its view keeps the date until it is shown.
		if (visible && getView() != null) {
			calendarView.selectDate(newDate);
			// A non-null date shows the spinner, which updateDetailText hides, and loads that day;
			// a null date clears the list rows instead.
			if (selectedDate != null) {
				progressBar.setVisibility(View.VISIBLE);
				loadIndicationsAndEvents();
			} else {
				if (items != null) {
					items.clear();
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (calendarView != null) {
			calendarView.saveStatesToKey(outState, "calendar");
		}
	}
	
	@Override
	public final void refresh() {
		reloadMonth(month, year);
	}
	
	@Override
	public final void refreshData() {
		// Builds the calendar only if none exists yet, then reloads the stored month.
		if (calendarView == null) {
			setupCalendar();
		}
		reloadMonth(month, year);
	}
	
	protected void loadIndicationsAndEvents() {
		StringBuilder sb = new StringBuilder();
		
		// Selects the chosen day's events in the range from the day start up to the next day,
		// joined to their names and ordered by time. Each event adds a bold time line, its name
		// and its note when present, with <br/> between entries.
		Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
				String.format("select m.dt, e.name, m.note from %s e, %s m where m.meter_id = %d " +
						"and m.dt >= %d and m.dt < %d and m.event_id = e._id order by m.dt",
						"event", "meterevent", meterId, selectedDate.getTime(),
						getNextDay(selectedDate.getTime())), null);
		if (c.moveToFirst()) {
			do {
				if (!c.isFirst()) {
					sb.append("<br/>");
				}
				sb.append("<b>").append(DateFormatter.formatTime(c.getLong(0)))
						.append("</b><br/>")
						.append(c.getString(1));
				if (c.getString(2) != null) {
					sb.append("<br/>").append(c.getString(2));
				}
				
			} while (c.moveToNext());
		}
		c.close();
		
		// Indication rows for the same day, sorted by time and then type; if any events were
		// written, a blank line separates the two sections.
		c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
				String.format("select dt, ind_type, a0, a1, a2, a3, a4, rp0, rp1, rp2, rp3, rp4,"
						+ "rm0, rm1, rm2, rm3, rm4 from %s where meter_id = %d and dt >= %d and dt < %d order by dt, ind_type",
						"indication", meterId, selectedDate.getTime(), 
						getNextDay(selectedDate.getTime())), null);
		if (c.moveToFirst()) {
			if (sb.length() > 0) {
				sb.append("<br/> <br/>");
			}
			do {
    		if (!c.isFirst()) {
    			sb.append("<br/>");
    		}
				// Type 0's heading includes the reading's time, and types 1 and 2 use fixed
				// titles. Any other type skips the heading but still prints its values, and
				// three-phase meters also get the reactive-energy title.
				switch (c.getInt(1)) {
				case 0:
					sb.append("<b>")
							.append(String.format(getString(R.string.title_current_indication), 
								DateFormatter.formatTime(c.getLong(0))))
							.append("<br/></b>");
					sb.append(getString(R.string.title_active_energy));
					if (phases == 3) {
						sb.append(getString(R.string.title_reactive_energy));
					}
					sb.append("<br/>");
					break;
				case 1:
					sb.append("<b>").append(getString(R.string.title_day_indication)).append("<br/></b>");
					sb.append(getString(R.string.title_active_energy));
					if (phases == 3) {
						sb.append(getString(R.string.title_reactive_energy));
					}
					sb.append("<br/>");
					break;
				case 2:
					sb.append("<b>").append(getString(R.string.title_month_indication)).append("<br/></b>");
					sb.append(getString(R.string.title_active_energy));
					if (phases == 3) {
						sb.append(getString(R.string.title_reactive_energy));
					}
					sb.append("<br/>");
					break;
				}
				// Three-phase meters print a, rp and rm on each tariff line: T0 reads a0, rp0 and
				// rm0 at columns 2, 7 and 12, and so on to T4 at 6, 11 and 16. Other meters print
				// only a0 to a4.
				if (phases == 3) {
					sb.append(String.format("  T0: %s, %s, %s<br/>  T1: %s, %s, %s<br/>  T2: %s, %s, %s<br/>  T3: %s, %s, %s<br/>  T4: %s, %s, %s"
							, c.getFloat(2), c.getFloat(7), c.getFloat(12), c.getFloat(3), c.getFloat(8), 
							c.getFloat(13), c.getFloat(4), c.getFloat(9), c.getFloat(14),  c.getFloat(5), 
							c.getFloat(10), c.getFloat(15), c.getFloat(6), c.getFloat(11), c.getFloat(16)));
				} else {
					sb.append(String.format("  T0: %s<br/>  T1: %s<br/>  T2: %s<br/>  T3: %s<br/>  T4: %s"
							, c.getFloat(2), c.getFloat(3), c.getFloat(4), c.getFloat(5), c.getFloat(6)));
				}
			} while (c.moveToNext());
		}
		c.close();
		
		content = sb.toString();
		updateDetailText();
	}
	
	protected void updateDetailText() {
		progressBar.setVisibility(View.INVISIBLE);
		
		if (visible) {
			// The header and HTML text appear only when both a date and built content exist;
			// otherwise both texts are cleared.
			boolean hasDetails = selectedDate != null & content != null;
			if (hasDetails) {
				dataText.setText(String.format(Application.getContext().getString(R.string.indication_header), 
						DateFormatter.formatDate(selectedDate.getTime())));
				contentText.setText(Html.fromHtml(content));
			} else {
				dataText.setText(null);
				contentText.setText(null);
			}
			calendarView.refreshView();
		}
	}
}
