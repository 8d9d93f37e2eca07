/*
 * Builds the rows of the meter list: newView inflates a row and attaches a MeterViewHolder as its
 * tag, and bindView fills that holder from the current cursor row, so each row also carries the
 * meter id and phase count it shows.
 */
package ru.peltavel.elmeter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import ru.peltavel.elmeter.db.CursorListAdapter;
import ru.peltavel.elmeter.db.CursorSource;

final class MeterCursorAdapter extends CursorListAdapter {

    final MeterActivity activity;

    public MeterCursorAdapter(MeterActivity mainActivity, Context context, CursorSource cursorSource) {
        super(context, cursorSource);
        activity = mainActivity;
    }

    @Override
    public final View newView() {
        View itemView = activity.getLayoutInflater().inflate(R.layout.drawer_list_item, null);
        MeterViewHolder meterViewHolder = new MeterViewHolder(activity);
        meterViewHolder.label = (TextView)itemView.findViewById(android.R.id.text1);
        itemView.setTag(meterViewHolder);
        return itemView;
    }

    @Override
    public final void bindView(View view, Cursor cursor) {
        MeterViewHolder meterViewHolder = (MeterViewHolder)view.getTag();
        if(meterViewHolder != null){
            meterViewHolder.label.setText(cursor.getString(cursor.getColumnIndex("name")));
            meterViewHolder.meterId = cursor.getLong(cursor.getColumnIndex("_id"));
            meterViewHolder.phases = cursor.getInt(cursor.getColumnIndex("phases"));
        }
    }
}
