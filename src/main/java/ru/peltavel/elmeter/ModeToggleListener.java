/*
 * Flips the static read-mode flag and sets the button to the other mode's label, so reading mode
 * shows the parametrization label. It then selects the current meter position again.
 */
package ru.peltavel.elmeter;

import android.view.View;

final class ModeToggleListener implements android.view.View.OnClickListener {

    final MainActivity_ activity;

    ModeToggleListener(MainActivity_ mainActivity_) {
        activity = mainActivity_;
    }

    @Override
    public final void onClick(View view) {
        MainActivity_ mainActivity_ = activity;
        boolean toggled;
        if(!MeterActivity.readMode)
            toggled = true;
        else
            toggled = false;
        MeterActivity.readMode = toggled;
        mainActivity_.modeButton.setText(MeterActivity.readMode ? ru.peltavel.elmeter.R.string.action_mode_parametrization : ru.peltavel.elmeter.R.string.action_mode_reading);
        mainActivity_.selectMeter(mainActivity_.meterPosition);
    }
}
