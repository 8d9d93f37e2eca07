package ru.peltavel.elmeter.db;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Представляет адаптер данных списка в приложении.
 */
public abstract class CursorListAdapter extends BaseAdapter {

    /**
     * Only row ids are kept in one cursor. Each row's data is loaded through the source when its
     * view is bound, and column 0 of the list cursor must be the id.
     */
    private final CursorSource source;
    private final Context context;
    /** Фрагмент списка элементов для элемента представления списка. */
    private Cursor cursor = null;
    /** Количество элементов списка. */
    private int count = 0;

    /**
     * Конструктор.
     * @param context контекст приложения.
     * @param source источник данных.
     */
    public CursorListAdapter(Context context, CursorSource source) {
        this.source = source;
        this.context = context;
        refreshCursor();
    }

    /**
     * Обновить курсор и количество данных.
     */
    private void refreshCursor() {
        // The previous cursor is closed before it is replaced. A null cursor from the source gives
        // an empty list.
        if (cursor != null) {
            cursor.close();
        }
        cursor = source.getListCursor();
        if (cursor != null)
            count = cursor.getCount();
        else
            count = 0;
    }

    /**
     * @return новый элемент представления.
     */
    public abstract View newView();

    /**
     * Заполнить данными ранее созданный элемент под определённую запись.
     * @param view представление под элемент списка.
     * @param data данные для заполнения.
     */
    public abstract void bindView(View view, Cursor data);

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int i) {
        if (count > 0) {
            if (cursor.moveToPosition(i)) {
                // Each call opens a new cursor, which the caller must close.
                return source.getItemCursor(cursor.getLong(0));
            }
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        if (count > 0) {
            if (cursor.moveToPosition(i)) {
                return cursor.getLong(0);
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View resultView = view;
        // ListView asks only for positions below getCount, so here the cursor is non-null and the
        // position exists.
        cursor.moveToPosition(position);
        long id = cursor.getLong(0);
        Cursor dataCursor = source.getItemCursor(id);
        dataCursor.moveToFirst();
        if (resultView == null) {
            resultView = newView();
        }
        bindView(resultView, dataCursor);
        // The item cursor is closed right after binding, so bindView must copy out what it needs
        // and must not keep the cursor.
        dataCursor.close();
        return resultView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Requery first so that the list sees the new count when it is notified.
        refreshCursor();
        super.notifyDataSetChanged();
    }
}
