package ru.peltavel.elmeter.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import ru.peltavel.elmeter.Application;
import ru.peltavel.elmeter.R;

/**
 * Records list for one meter. Unlike most sibling screens it also saves selectedIndex, under
 * "mCurrentPosition", beside meter_id, mVisible and mPhases.
 */
public final class MeterListFragment extends RecordsFragment implements b.b.a.a.a_2, b.b.a.a.b_2 {

	private View view;
	private final b.b.a.a.c viewBinder = new b.b.a.a.c();

	@Override
	public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass view wins; this layout is inflated only when super.a returns null.
		view = super.a(inflater, container, savedInstanceState);
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_list, container, false);
		}

		return view;
	}

	@Override
	public final void a(Bundle savedInstanceState) {

		// The previous binder is swapped out only around the superclass call and restored
		// afterwards, so the swap covers just this fragment's creation.
		b.b.a.a.c previousBinder = b.b.a.a.c.a(viewBinder);

		b.b.a.a.c.a((b.b.a.a.b_2) this);

		if (savedInstanceState != null) {
			// Keys must match those written in d(Bundle). "meter_id" is not the "meterId" argument
			// key.
			meterId = savedInstanceState.getLong("meter_id");
			visible = savedInstanceState.getBoolean("mVisible");
			phases = savedInstanceState.getInt("mPhases");
			selectedIndex = savedInstanceState.getInt("mCurrentPosition");
		}

		super.a(savedInstanceState);

		b.b.a.a.c.a(previousBinder);
	}

	@Override
	public final void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);

		viewBinder.a((b.b.a.a.a_2) this);
	}

	@Override
	public final void a(b.b.a.a.a_2 views) {

		spinner    = (Spinner)     views.findViewById(R.id.listSpinner);
		progressBar = (ProgressBar) views.findViewById(R.id.progressBar);
		listView   = (ListView)    views.findViewById(R.id.listView);

		ArrayAdapter<CharSequence> listsAdapter = ArrayAdapter.createFromResource(
				Application.getContext(), R.array.lists, R.layout.spinner_item);
		listsAdapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(listsAdapter);
		// This fragment receives the spinner's item selections.
		spinner.setOnItemSelectedListener(this);

		adapter = new RecordsAdapter(this, Application.getContext(), new RecordsCursorSource(this));
		listView.setAdapter(adapter);
	}

	@Override
	public final void d() {
		view = null;
		super.d();
	}

	@Override
	public final void d(Bundle outState) {
		super.d(outState);

		outState.putLong("meter_id", meterId);
		outState.putBoolean("mVisible", visible);
		outState.putInt("mPhases", phases);
		outState.putInt("mCurrentPosition", selectedIndex);
	}

	@Override
	public final View findViewById(int id) {
		// Returns null after d() has cleared the view.
		return view == null ? null : view.findViewById(id);
	}
}
