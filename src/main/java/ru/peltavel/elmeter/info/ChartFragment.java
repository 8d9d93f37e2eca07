package ru.peltavel.elmeter.info;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import ru.peltavel.elmeter.Application;
import ru.peltavel.elmeter.R;

/**
 * Chart screen. Besides meter_id, mVisible and mPhases it saves the chosen chart under
 * "mCurrentPosition".
 */
public final class ChartFragment extends ChartBaseFragment implements b.b.a.a.a_2, b.b.a.a.b_2 {

	private View view;
	private final b.b.a.a.c viewBinder = new b.b.a.a.c();
	/**
	 * Bound to the main looper, so the work posted by renderChart runs on the UI thread whichever
	 * thread calls it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = super.a(inflater, container, savedInstanceState);
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_chart, container, false);
		}
		return view;
	}

	@Override
	public final void a(Bundle savedInstanceState) {
		b.b.a.a.c previousBinder = b.b.a.a.c.a(viewBinder);

		// The fragment is also registered through b.b.a.a.c.a for the length of the superclass
		// call.
		b.b.a.a.c.a((b.b.a.a.b_2) this);

		if (savedInstanceState != null) {
			phases  = savedInstanceState.getInt("mPhases");
			visible = savedInstanceState.getBoolean("mVisible");
			meterId = savedInstanceState.getLong("meter_id");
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

		// Must be bound before any selection arrives. onItemSelected clears chartContainer, and
		// refreshData shows progressBar.
		progressBar   = (ProgressBar)    views.findViewById(R.id.progressBar);
		listSpinner   = (Spinner)        views.findViewById(R.id.listSpinner);
		chartContainer = (RelativeLayout) views.findViewById(R.id.chartLayout);

		ArrayAdapter<CharSequence> chartsAdapter = ArrayAdapter.createFromResource(
				Application.getContext(), R.array.charts, R.layout.spinner_item);
		chartsAdapter.setDropDownViewResource(R.layout.spinner_item);
		listSpinner.setAdapter(chartsAdapter);
		listSpinner.setOnItemSelectedListener(this);
		// The spinner keeps its adapter and listener but starts invisible.
		listSpinner.setVisibility(View.INVISIBLE);

	}

	@Override
	public final void d() {
		view = null;
		super.d();
	}

	@Override
	public final void d(Bundle outState) {
		super.d(outState);

		outState.putInt("mPhases", phases);
		outState.putBoolean("mVisible", visible);
		outState.putLong("meter_id", meterId);
		outState.putInt("mCurrentPosition", selectedIndex);
	}

	@Override
	public final View findViewById(int id) {
		return view == null ? null : view.findViewById(id);
	}

	@Override
	public final void buildChart() {
		// The superclass build is handed to b.b.a.a_2.a instead of running inline. Any Throwable
		// from it goes to the default uncaught exception handler.
		b.b.a.a_2.a(new b.b.a.c("","") {
			@Override
			public final void a() {
				try {
					ChartFragment.super.buildChart();
				}
				catch (Throwable e) {
					Thread thread = Thread.currentThread();
					Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
					defaultHandler.uncaughtException(thread, e);
				}
			}
		});
	}

	@Override
	public final void renderChart() {
		// The superclass adds and redraws chart views, so it runs through the main-thread handler.
		handler.post(new Runnable() {
			@Override
			public final void run() {
				ChartFragment.super.renderChart();
			}
		});
	}

}
