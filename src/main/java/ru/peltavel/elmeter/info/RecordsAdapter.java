/*
 * Renders each record of the records list as one HTML-styled text line, choosing the layout by the
 * fragment's selectedIndex. newView inflates a row and stores a RecordViewHolder in its tag;
 * bindView reads that holder and a single-row cursor from RecordsCursorSource.getItemCursor, whose
 * column order it depends on.
 */
package ru.peltavel.elmeter.info;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.peltavel.elmeter.R;
import ru.peltavel.elmeter.db.CursorListAdapter;
import ru.peltavel.elmeter.db.CursorSource;
import ru.peltavel.elmeter.util.DateFormatter;

/**
 * Адаптер списка данных и событий.
 */
final class RecordsAdapter extends CursorListAdapter {

    /**
     * Фрагмент списка.
     */
    final RecordsFragment fragment;
    /**
     * Системный преобразователь разметки.
     */
    private LayoutInflater inflater;

    /**
     * Конструктор.
     *
     * @param context     контекст приложения.
     * @param cursorSource источник данных.
     */
    public RecordsAdapter(RecordsFragment fragment, Context context, CursorSource cursorSource) {
        super(context, cursorSource);
        this.fragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View newView() {
        View resultView = inflater.inflate(R.layout.drawer_list_item, null);
        RecordViewHolder vh = new RecordViewHolder(this.fragment);
        vh.title = (TextView) resultView.findViewById(android.R.id.text1);
        resultView.setTag(vh);
        vh.title.setTextColor(Color.DKGRAY);
        return resultView;
    }

    @Override
    public final void bindView(View view, Cursor data) {
        // Views not made by newView have no holder and are left unchanged.
        RecordViewHolder vh = (RecordViewHolder) view.getTag();
        if (vh != null) {
            StringBuilder sb = new StringBuilder();
            switch (fragment.selectedIndex) {
                case 0:
                case 1:
                    // Readings: column 0 is dt; columns 1-5 are a0-a4, 6-10 rp0-rp4 and 11-15
                    // rm0-rm4.
                    sb.append("<b>").
                            append(DateFormatter.formatDate(data.getLong(0))).
                            append("</b><br/>");
                    sb.append(fragment.getString(R.string.title_active_energy));
                    // Three-phase meters also list reactive energy, so each tariff line shows a,
                    // rp and rm.
                    if (fragment.phases == 3) {
                        sb.append(fragment.getString(R.string.title_reactive_energy));
                    }
                    sb.append("<br/>");
                    if (fragment.phases == 3) {
                        // Tariff n takes columns n+1, n+6 and n+11; for T2 that is columns 3, 8
                        // and 13.
                        sb.append(String.format("  T0: %s, %s, %s<br/>  T1: %s, %s, %s<br/>  T2: %s, %s, %s<br/>  T3: %s, %s, %s<br/>  T4: %s, %s, %s",
                                data.getFloat(1), data.getFloat(6), data.getFloat(11),
                                data.getFloat(2), data.getFloat(7), data.getFloat(12),
                                data.getFloat(3), data.getFloat(8), data.getFloat(13),
                                data.getFloat(4), data.getFloat(9), data.getFloat(14),
                                data.getFloat(5), data.getFloat(10), data.getFloat(15)));
                    } else {
                        // Other meters show active energy only, from columns 1-5.
                        sb.append(String.format("  T0: %s<br/>  T1: %s<br/>  T2: %s<br/>  T3: %s<br/>  T4: %s",
                                data.getFloat(1), data.getFloat(2),
                                data.getFloat(3), data.getFloat(4),
                                data.getFloat(5)));
                    }
                    break;
                case 2:
                    // Events: dt, event name and note, with the date shown together with the time.
                    sb.append("<b>").
                            append(DateFormatter.formatDateTime(data.getLong(0))).
                            append("</b><br/>").
                            append(data.getString(1));
                    // The note line is added only when the note is not null.
                    if (data.getString(2) != null) {
                        sb.append("<br/>").append(data.getString(2));
                    }
                    break;
            }
            // An index outside 0-2 leaves the builder empty and blanks the row; fromHtml turns the
            // b and br tags into bold text and line breaks.
            vh.title.setText(Html.fromHtml(sb.toString()));
        }
    }
}
