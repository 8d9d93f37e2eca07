package ru.peltavel.elmeter.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Запросы данных для формирования списка показаний.
 */
public final class IndicationQueries {

	/**
	 * @param meterId идентификатор счётчика.
	 * @param selectedIndex тип показаний.
	 * @return дата последней записи.
	 */
	public static long getLastDate(long meterId, int selectedIndex) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		// max(dt) is NULL when the meter has no readings of this type, which reads as 0, and an
		// empty cursor also gives 0.
		Cursor cursor = db.rawQuery(String.format("select max(dt) from %s where meter_id = %d and ind_type = %d",
				"indication", meterId, selectedIndex), null);
		long result = cursor.moveToFirst() ? cursor.getLong(0) : 0;
		cursor.close();
		return result;
	}

	/**
	 * @param meterId идентификатор счётчика.
	 * @return курсор с записью счётчика.
	 */
	public static Cursor getMeterCursor(long meterId) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		// The caller owns this cursor and must close it. It is not yet positioned on a row.
		Cursor meterTemplate = db.rawQuery(String.format("select * from %s where _id = ?",
				"meter"), new String[] {Long.toString(meterId)});
		return meterTemplate;
	}

}
