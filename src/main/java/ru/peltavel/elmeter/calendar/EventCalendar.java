package ru.peltavel.elmeter.calendar;

import android.graphics.Color;
import android.util.LongSparseArray;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import java.util.Date;

/** Собственно календарь.
 * */
public final class EventCalendar extends CaldroidFragment {

	/** Фон и цвет текста выбранной даты; -1 - встроенный фон. */
	public static int selectedBackgroundDrawable = -1;
	public static int selectedTextColor = Color.BLACK;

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
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
		// Every month page gets a CalendarCellAdapter bound to this calendar, so all pages read
		// the same flags.
		return new CalendarCellAdapter(getActivity(), month, year, getCaldroidData(), extraData, this);
	}

	/** Выбрать одну дату; null снимает выбор. */
	public void selectDate(Date date) {
		clearSelectedDates();
		if (date != null) {
			setSelectedDate(date);
		}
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
