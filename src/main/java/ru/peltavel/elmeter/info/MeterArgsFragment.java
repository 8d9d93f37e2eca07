/*
 * Factory and no-op refresh shared by LcdFragment.
 */
package ru.peltavel.elmeter.info;

import android.os.Bundle;

public class MeterArgsFragment extends BaseMeterFragment {
    /**
     * Arguments under meterId and phases are read back in BaseMeterFragment.onViewCreated.
     */
    public static LcdFragment newInstance(long meterId, int phases) {
        LcdFragment fragment = new LcdFragment();
        Bundle args = new Bundle();
        args.putLong("meterId", meterId);
        args.putInt("phases", phases);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Nothing to reload.
     */
    @Override
    public final void refresh() {
    }
}
