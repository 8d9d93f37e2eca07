/*
 * Supplies the cursors CursorListAdapter needs for the records list, chosen by the fragment's
 * selectedIndex at each call. getListCursor returns only rowids, newest first. getItemCursor then
 * fetches one full row per rowid in the column order RecordsAdapter.bindView reads.
 */
package ru.peltavel.elmeter.info;

import android.database.Cursor;

import ru.peltavel.elmeter.db.CursorSource;
import ru.peltavel.elmeter.db.DatabaseHelper;

final class RecordsCursorSource implements CursorSource {

    final RecordsFragment fragment;

    /**
     * Конструктор.
     *
     * @param fragment фрагмент списка данных.
     */
    RecordsCursorSource(RecordsFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final Cursor getListCursor() {
        // Текущий фрагмент списка показаний
        Cursor cursor = null;
        switch (fragment.selectedIndex) {
            case 0:
            case 1:
                long meterId = fragment.meterId;
                // Stored reading types are one above the spinner position: position 0 queries
                // ind_type 1, position 1 queries ind_type 2.
                int indId = fragment.selectedIndex + 1;
                cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(String.format(
                        "select rowid from %s where meter_id = %d and ind_type = %d order by dt desc",
                        "indication", meterId, indId), null);
                break;
            case 2:
                cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(String.format(
                        "select rowid from %s where meter_id = %d order by dt desc",
                        "meterevent", fragment.meterId), null);
                break;
        }
        // Null for other indexes; CursorListAdapter then counts zero items.
        return cursor;
    }

    @Override
    public final Cursor getItemCursor(long id) {
        // Результат обработки
        Cursor itemCursor = null;
        // Обрабатываем запросы для разных вкладок
        switch (fragment.selectedIndex) {
            case 0:
            case 1:
                // Columns are listed in the fixed order bindView indexes: dt at 0, then the a, rp
                // and rm groups.
                itemCursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(String.format(
                        "select dt, a0, a1, a2, a3, a4, rp0, rp1, rp2, rp3, rp4,rm0, rm1, rm2, rm3, rm4 from %s where rowid = %d",
                        "indication", id), null);
                break;
            case 2:
                // Joins event to get the name for the row's event_id; no matching event gives an
                // empty cursor.
                itemCursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(String.format(
                        "select m.dt, e.name, m.note from %s e, %s m where m.event_id = e._id and m.rowid = %d",
                        "event", "meterevent", id), null);
                break;
        }
        return itemCursor;
    }
}
