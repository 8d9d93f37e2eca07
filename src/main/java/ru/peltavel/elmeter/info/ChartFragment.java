/*
 * Concrete chart screen that splits ChartBaseFragment's work across threads. buildChart hands the
 * superclass build, including its database query, to BackgroundExecutor, and the renderChart call
 * it ends with is posted to the main looper, so view changes run on the main thread. onCreate
 * makes viewBinder current and registers this fragment on it, so the notifyViewChanged in
 * onViewCreated calls onViewChanged. That method binds the progress bar, spinner and chart
 * container and fills the spinner from R.array.charts. The spinner index is saved and restored as
 * selectedIndex together with phases, visible and meterId.
 */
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

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import ru.peltavel.elmeter.Application;
import ru.peltavel.elmeter.R;

public final class ChartFragment extends ChartBaseFragment implements HasViews, OnViewChangedListener {

	private View view;
	private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();
	/**
	 * Main-looper handler that renderChart uses to run the superclass render on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = super.onCreateView(inflater, container, savedInstanceState);
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_chart, container, false);
		}
		return view;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);

		// The fragment is also registered in the view notifier for the length of the superclass
		// call.
		OnViewChangedNotifier.registerOnViewChangedListener(this);

		if (savedInstanceState != null) {
			phases  = savedInstanceState.getInt("mPhases");
			visible = savedInstanceState.getBoolean("mVisible");
			meterId = savedInstanceState.getLong("meter_id");
			// "mCurrentPosition" restores the chart spinner index; every key matches
			// onSaveInstanceState and is set before super.onCreate runs.
			selectedIndex = savedInstanceState.getInt("mCurrentPosition");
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
	public final void onViewChanged(HasViews views) {

		// The fields that refreshData and renderChart use are bound before the selection listener
		// is attached below.
		progressBar   = (ProgressBar)    views.findViewById(R.id.progressBar);
		listSpinner   = (Spinner)        views.findViewById(R.id.listSpinner);
		chartContainer = (RelativeLayout) views.findViewById(R.id.chartLayout);

		ArrayAdapter<CharSequence> chartsAdapter = ArrayAdapter.createFromResource(
				Application.getContext(), R.array.charts, R.layout.spinner_item);
		chartsAdapter.setDropDownViewResource(R.layout.spinner_item);
		listSpinner.setAdapter(chartsAdapter);
		// Selections go to ChartBaseFragment.onItemSelected, which rebuilds the chart for the
		// chosen index.
		listSpinner.setOnItemSelectedListener(this);
		listSpinner.setVisibility(View.INVISIBLE);

	}

	@Override
	public final void onDestroyView() {
		view = null;
		super.onDestroyView();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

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
		// The superclass build is handed to BackgroundExecutor instead of running inline. Any Throwable
		// from it goes to the default uncaught exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public final void execute() {
				try {
					// super.buildChart ends by calling renderChart, which dispatches to the
					// override below and so is posted back to the main thread.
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
		handler.post(new Runnable() {
			@Override
			public final void run() {
				// Runs on the main thread, where the chart view is created and added to
				// chartContainer.
				ChartFragment.super.renderChart();
			}
		});
	}

}
