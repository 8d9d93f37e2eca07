/*
 * Concrete month screen: onCreateView keeps the view from the superclass or else inflates
 * fragment_month, and stores it for findViewById until onDestroyView clears it. onCreate makes
 * viewBinder the current notifier only for the length of the call, and onViewCreated then fires it
 * for this fragment.
 */
package ru.peltavel.elmeter.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import ru.peltavel.elmeter.R;

/**
 * Month screen for one meter. It saves visible, meterId and phases in onSaveInstanceState and reads them
 * back here under the same keys.
 */
public final class MonthFragment extends MonthBaseFragment implements HasViews {

	private View view;
	private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = super.onCreateView(inflater, container, savedInstanceState);
		if (view == null) {
			// attachToRoot is false, so the container attaches the returned view itself.
			view = inflater.inflate(R.layout.fragment_month, container, false);
		}
		return view;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		// Listeners registered while super.onCreate runs go to viewBinder; the prior notifier is
		// put back afterwards.
		OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);

		if (savedInstanceState != null) {
			// Saved-state keys are not the "meterId" and "phases" argument keys of newInstance;
			// they are set before super.onCreate.
			visible = savedInstanceState.getBoolean("mVisible");
			meterId = savedInstanceState.getLong("meter_id");
			phases  = savedInstanceState.getInt("mPhases");
		}

		super.onCreate(savedInstanceState);

		OnViewChangedNotifier.replaceNotifier(previousBinder);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		viewBinder.notifyViewChanged(this);
	}

	@Override
	public final void onDestroyView() {
		// Cleared before super.onDestroyView(), so findViewById returns null from here on.
		view = null;
		super.onDestroyView();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("mVisible", visible);
		outState.putLong("meter_id", meterId);
		outState.putInt("mPhases", phases);
	}

	@Override
	public final View findViewById(int id) {
		return view == null ? null : view.findViewById(id);
	}
}
