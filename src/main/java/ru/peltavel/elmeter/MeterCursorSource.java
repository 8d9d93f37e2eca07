/*
 * Supplies cursors over the meter table: the list cursor holds only each row's _id, while the item
 * cursor returns every column of the row with the given id, or no row if the id is absent.
 */
package ru.peltavel.elmeter;

import android.database.Cursor;

import ru.peltavel.elmeter.db.CursorSource;
import ru.peltavel.elmeter.db.DatabaseHelper;

final class MeterCursorSource implements CursorSource {

    final MeterActivity owner;

    MeterCursorSource(MeterActivity mainActivity){
        owner = mainActivity;
    }

    @Override
    public final Cursor getListCursor() {
        return DatabaseHelper.getInstance().getReadableDatabase().rawQuery(String.format("select _id from %s", "meter"), new String[0]);
    }

    @Override
    public final Cursor getItemCursor(long id) {
        return DatabaseHelper.getInstance().getReadableDatabase().rawQuery(String.format("select * from %s where _id = ?", "meter"), new String[]{Long.toString(id)});
    }
}
