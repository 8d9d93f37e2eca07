package ru.peltavel.elmeter;

import android.view.View;

/**
 * Forwards a click to the activity's stopProcessing; the view is not used.
 */
final class ActionClickListener implements android.view.View.OnClickListener {

    final MainActivity_ activity;

    ActionClickListener(MainActivity_ mainActivity_) {
        activity = mainActivity_;
    }

    @Override
    public final void onClick(View view) {
        activity.stopProcessing();
    }
}
