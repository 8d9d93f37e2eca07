/*
 * Holder kept as a list row's tag, caching its label, meter id and phase count.
 */
package ru.peltavel.elmeter;

import android.widget.TextView;

final class MeterViewHolder {

    final MeterActivity activity;
    long meterId;
    TextView label;
    int phases;

    MeterViewHolder(MeterActivity mainActivity) {
        activity = mainActivity;
    }
}
