package ru.peltavel.elmeter.db;

import android.database.Cursor;

/**
 * Интерфейс источника данных.
 */
public interface CursorSource {

    /**
     * Вернуть курсор списка записей.
     * @return полученный курсор.
     */
    Cursor getListCursor();

    /**
     * Получить курсор с данными под запись.
     * @param id идентификатор записи или запись типа-набора для получения данных.
     * @return полученный курсор.
     */
    Cursor getItemCursor(long id);

}
