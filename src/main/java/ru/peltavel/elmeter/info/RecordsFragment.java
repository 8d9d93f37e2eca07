/*
 * Lists one meter's readings or events, switching on the spinner position kept in selectedIndex,
 * which RecordsCursorSource and RecordsAdapter read. Every refresh path ends in refreshData, which
 * re-queries through the adapter and does nothing while the adapter is null.
 */
package ru.peltavel.elmeter.info;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

/**
 * Список счётчика.
 */
public class RecordsFragment extends BaseMeterFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Выбор типа записей.
     */
    Spinner spinner;
    /**
     * Список
     */
    ListView listView;
    /**
     * Адаптер списка.
     */
    RecordsAdapter adapter;
    /**
     * Индикатор прогресса.
     */
    ProgressBar progressBar;
    /**
     * Выбранный пункт в спинере.
     */
    int selectedIndex = -1;

    /**
     * Создание фрагмента с аргументами.
     *
     * @param meterId идентификатор счётчика.
     * @return созданный фрагмент.
     */
    public static MeterListFragment newInstance(long meterId, int phases) {
        // Builds a MeterListFragment carrying meterId and phases as arguments.
        MeterListFragment fragment = new MeterListFragment();
        Bundle args = new Bundle();
        args.putLong("meterId", meterId);
        args.putInt("phases", phases);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void refresh() {
        refreshData();
    }

    @Override
    public void onItemSelected(@SuppressWarnings("rawtypes") AdapterView adapterView, View view, int pos, long id) {
        // The position must be stored before refreshData, since the cursor source reads it while
        // re-querying.
        selectedIndex = pos;
        listView.setSelection(-1);
        refreshData();
    }

    /**
     * Обработка выбора ничего от спинера.
     *
     * @param adapterView спинер.
     */
    @Override
    public void onNothingSelected(@SuppressWarnings("rawtypes") AdapterView adapterView) {
        // With no adapter, later refreshData calls do nothing.
        adapter = null;
        refreshData();
    }

    @Override
    public final void refreshData() {
        // CursorListAdapter.notifyDataSetChanged closes the old list cursor and re-queries before
        // notifying the list.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
