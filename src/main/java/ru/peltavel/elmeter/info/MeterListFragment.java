/*
 * Concrete list screen built on RecordsFragment. It inflates fragment_list when the superclass
 * gives no view, and during onCreate makes viewBinder current and registers itself on it. When
 * onViewCreated fires viewBinder, onViewChanged binds the spinner, progress bar and list view and
 * fills the spinner from R.array.lists with this fragment as its selection listener. It also
 * attaches a RecordsAdapter fed by a RecordsCursorSource on this fragment. meterId, visible,
 * phases and selectedIndex are saved and restored under fixed keys.
 */
package ru.peltavel.elmeter.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import ru.peltavel.elmeter.Application;
import ru.peltavel.elmeter.R;

public final class MeterListFragment extends RecordsFragment implements HasViews, OnViewChangedListener {

	private View view;
	private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass view wins; this layout is inflated only when super.onCreateView returns null.
		view = super.onCreateView(inflater, container, savedInstanceState);
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_list, container, false);
		}

		return view;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);

		// Registration lands on viewBinder, the current notifier here, so the notifyViewChanged in
		// onViewCreated reaches onViewChanged.
		OnViewChangedNotifier.registerOnViewChangedListener(this);

		if (savedInstanceState != null) {
			// Keys must match those written in onSaveInstanceState. "meter_id" is not the "meterId" argument
			// key.
			meterId = savedInstanceState.getLong("meter_id");
			visible = savedInstanceState.getBoolean("mVisible");
			phases = savedInstanceState.getInt("mPhases");
			// The spinner index comes back under "mCurrentPosition"; all values are set before
			// super.onCreate runs.
			selectedIndex = savedInstanceState.getInt("mCurrentPosition");
		}

		super.onCreate(savedInstanceState);

		// Restores whichever notifier was current before onCreate started.
		OnViewChangedNotifier.replaceNotifier(previousBinder);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		viewBinder.notifyViewChanged(this);
	}

	@Override
	public final void onViewChanged(HasViews views) {

		// Bound before the spinner listener and list adapter below are attached, since both work
		// through these fields.
		spinner    = (Spinner)     views.findViewById(R.id.listSpinner);
		progressBar = (ProgressBar) views.findViewById(R.id.progressBar);
		listView   = (ListView)    views.findViewById(R.id.listView);

		ArrayAdapter<CharSequence> listsAdapter = ArrayAdapter.createFromResource(
				Application.getContext(), R.array.lists, R.layout.spinner_item);
		listsAdapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(listsAdapter);
		spinner.setOnItemSelectedListener(this);

		// A new adapter is built on each view creation and replaces the earlier one in the adapter
		// field.
		adapter = new RecordsAdapter(this, Application.getContext(), new RecordsCursorSource(this));
		listView.setAdapter(adapter);
	}

	@Override
	public final void onDestroyView() {
		view = null;
		super.onDestroyView();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong("meter_id", meterId);
		outState.putBoolean("mVisible", visible);
		outState.putInt("mPhases", phases);
		outState.putInt("mCurrentPosition", selectedIndex);
	}

	@Override
	public final View findViewById(int id) {
		// Returns null after onDestroyView() has cleared the view.
		return view == null ? null : view.findViewById(id);
	}
}
