package ru.peltavel.elmeter.calendar;

import android.util.LongSparseArray;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

/** Собственно календарь.
 * */
public final class EventCalendar extends CaldroidFragment {

	/** Флаги событий на все дни. */
	protected LongSparseArray<Integer> eventCounts;

	/** Флаги событий, зафиксированных на дату.
	 * @param milliseconds дата-время от начала эпохи.
	 * @return флаги событий или 0, если их нет.
	 */
	public final int countEvents(long milliseconds) {
		// An unset map and a day with no entry both give 0. The key must equal, to the
		// millisecond, the value the cell adapter passes in.
		return eventCounts != null ? eventCounts.get(milliseconds, 0) : 0;
	}
	
	/** Создать кастомизированный адаптер для ячеек.
	 * @return реализация адаптера с полезной логикой.
	 * @see CalendarCellAdapter
	 */
	@Override
	public CaldroidGridAdapter a(int month, int year) {
		// Every month page gets a CalendarCellAdapter bound to this calendar, so all pages read
		// the same flags.
		return new CalendarCellAdapter(D, month, year, o(), aG, this);
	}

	/** Назначить флаги событий.
	 * @param events флаги событий,
	 * зафиксированных в отдельные дни.
	 * @see LongSparseArray
	 */
	public void setEventCounts(LongSparseArray<Integer> events) {
		// Stores the given array itself, not a copy. Nothing is redrawn here.
		eventCounts = events;
	}

}
