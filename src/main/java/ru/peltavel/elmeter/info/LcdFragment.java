/*
 * Fragment that shows the fragment_lcd layout for one meter and keeps meterId, visible and phases
 * across recreation through the saved-state bundle. onCreate installs its own view-change notifier
 * only while super.onCreate runs, and onViewCreated later tells that registry the views exist.
 */
package ru.peltavel.elmeter.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import ru.peltavel.elmeter.R;

public final class LcdFragment extends MeterArgsFragment implements HasViews {
    private final OnViewChangedNotifier registry = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins; the layout is inflated only when it returns null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lcd, container, false);
        }
        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The result of replaceNotifier(registry) is handed back to replaceNotifier after super.onCreate, so keep both
        // calls around that call.
        OnViewChangedNotifier oldRegistry = OnViewChangedNotifier.replaceNotifier(registry);
        if (savedInstanceState != null) {
            // Restored keys differ from the argument keys; BaseMeterFragment.onViewCreated later
            // reloads meterId and phases from arguments when they exist.
            meterId = savedInstanceState.getLong("meter_id");
            visible = savedInstanceState.getBoolean("mVisible");
            phases = savedInstanceState.getInt("mPhases");
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldRegistry);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.registry.notifyViewChanged(this);
    }

    @Override
    public final void onDestroyView() {
        // Cleared so findViewById returns null until a new view is created.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read back in onCreate.
        outState.putLong("meter_id", meterId);
        outState.putBoolean("mVisible", visible);
        outState.putInt("mPhases", phases);
    }

    @Override
    public final View findViewById(int id) {
        return this.rootView == null ? null : this.rootView.findViewById(id);
    }
}
