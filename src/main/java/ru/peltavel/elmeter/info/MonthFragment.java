package ru.peltavel.elmeter.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.peltavel.elmeter.R;

/**
 * Month screen for one meter. It saves visible, meterId and phases in d(Bundle) and reads them
 * back here under the same keys.
 */
public final class MonthFragment extends MonthBaseFragment implements b.b.a.a.a_2 {

	private View view;
	private final b.b.a.a.c viewBinder = new b.b.a.a.c();

	@Override
	public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = super.a(inflater, container, savedInstanceState);
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_month, container, false);
		}
		return view;
	}

	@Override
	public final void a(Bundle savedInstanceState) {

		// The previous binder is swapped out for the superclass call and put back afterwards.
		b.b.a.a.c previousBinder = b.b.a.a.c.a(viewBinder);

		if (savedInstanceState != null) {
			visible = savedInstanceState.getBoolean("mVisible");
			meterId = savedInstanceState.getLong("meter_id");
			phases  = savedInstanceState.getInt("mPhases");
		}

		super.a(savedInstanceState);

		b.b.a.a.c.a(previousBinder);
	}

	@Override
	public final void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);

		viewBinder.a(this);
	}

	@Override
	public final void d() {
		// Cleared before super.d(), so findViewById returns null from here on.
		view = null;
		super.d();
	}

	@Override
	public final void d(Bundle outState) {
		super.d(outState);

		outState.putBoolean("mVisible", visible);
		outState.putLong("meter_id", meterId);
		outState.putInt("mPhases", phases);
	}

	@Override
	public final View findViewById(int id) {
		return view == null ? null : view.findViewById(id);
	}
}
