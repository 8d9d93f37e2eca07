/*
 * Passes the clicked list position to the activity's selectMeter and leaves the row id unused; the
 * byte argument of the package constructor is ignored.
 */
package ru.peltavel.elmeter;

import android.view.View;
import android.widget.AdapterView;

final class PositionClickListener implements AdapterView.OnItemClickListener {

    final MeterActivity owner;

    private PositionClickListener(MeterActivity mainActivity) {
        owner = mainActivity;
    }

    PositionClickListener(MeterActivity mainActivity, byte ignored) {
        this(mainActivity);
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id){
        owner.selectMeter(position);
    }
}
