/*
 * Builds and shows a chart of rows from the "load" table for one meter. A spinner selection in
 * onItemSelected stores the index, drops the current chart view and calls refreshData, which, only
 * when the fragment is visible, shows the progress bar and calls buildChart. buildChart configures
 * renderer and dataset only while no chart view exists, then calls renderChart. renderChart either
 * creates a chart view inside chartContainer or calls d() on the existing one, and then hides the
 * progress bar. The fields listSpinner, progressBar and chartContainer must be bound before any of
 * this runs.
 */
package ru.peltavel.elmeter.info;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.util.Date;

import ru.peltavel.elmeter.Application;
import ru.peltavel.elmeter.R;
import ru.peltavel.elmeter.db.DatabaseHelper;

public class ChartBaseFragment extends BaseMeterFragment
  implements AdapterView.OnItemSelectedListener {

	/**
	 * parentView is set on the instance rather than in the argument Bundle; renderChart later
	 * hands it to the chart view.
	 */
	public static ChartFragment newInstance(long meterId, int phases, ViewParent parentView) {
		ChartFragment fragment = new ChartFragment();

		fragment.setParentView(parentView);

		Bundle bundle = new Bundle();
		bundle.putLong("meterId", meterId);
		bundle.putInt("phases", phases);
		fragment.setArguments(bundle);

		return fragment;
	}

	Spinner listSpinner;

	ProgressBar progressBar;
	RelativeLayout chartContainer;

	/**
	 * Spinner position, set in onItemSelected and used as the switch case in buildChart.
	 */
	int selectedIndex;

	private b.a.a_2 chartView;
	private b.a.b.d dataset = new b.a.b.d();
	private b.a.c.d renderer = new b.a.c.d();

	@Override public final void refresh() {}
	@Override public void onNothingSelected(AdapterView<?> parentView) {}

	@Override
	public void onItemSelected(AdapterView<?> parentView, View view, int pos, long id) {
		selectedIndex = pos;
		// Clearing both chartView and the container makes buildChart reconfigure and makes
		// renderChart create a new view instead of reusing the old one.
		chartView = null;
		chartContainer.removeAllViews();

		refreshData();
	}

	@Override
	public final void refreshData() {
		// While not visible, nothing is built and the progress bar is left as it is.
		if (! visible) {
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		buildChart();
	}

	void buildChart() {

		// A refresh with an existing chart view skips this block and goes straight to renderChart.
		if (chartView == null) {
			renderer.an = false;
			renderer.U = true;
			renderer.V = false;
			renderer.S = true;
			renderer.T = false;
			renderer.A = true;
			renderer.E = false;
			renderer.H = true;
			renderer.K = 0x10;
			renderer.b_3 = 0x14;
			renderer.n = 15;
			renderer.p = 15;
			renderer.Q = 10;
			renderer.G = true;
			renderer.al = 0xFF000000;
			renderer.am[0] = 0xFF000000;
			renderer.y = new int[] {0, 20, 0, 20};
			renderer.W = 0xFFFFFFFF;
			renderer.Z = 45;
			renderer.af = Paint.Align.LEFT;

			renderer.r = true;
			renderer.s = true;
			renderer.ad[0] = 0xFFCCCCCC;

			dataset.a();
			renderer.v.clear();

			// Only index 0 adds series; any other index adds none to dataset or renderer.
			switch (selectedIndex) {
				case 0: {
					b.a.b.c activeSeries = new b.a.b.c(getString(R.string.title_chart_active_energy));
					// Each dataset.a(series) is paired with one renderer.a(point) call, which
					// keeps the match that renderChart checks before building a view.
					dataset.a(activeSeries);
					b.a.c.f activePoint = new b.a.c.f();
					activePoint.a = 0xFF00FF00;
					activePoint.j = 3;
					activePoint.i = 5;
					renderer.a(activePoint);

					b.a.b.c reactiveMinusSeries, reactivePlusSeries;
					// With three phases two more series are added; otherwise both locals stay null
					// and are read only under the same phases == 3 check.
					if (phases == 3) {
						reactivePlusSeries = new b.a.b.c(getString(R.string.title_chart_reactive_plus_energy));
						dataset.a(reactivePlusSeries);
						b.a.c.f reactivePlusPoint = new b.a.c.f();
						reactivePlusPoint.a = 0xFFFF0000;
						reactivePlusPoint.j = 2;
						reactivePlusPoint.i = 5;
						renderer.a(reactivePlusPoint);

						reactiveMinusSeries = new b.a.b.c(getString(R.string.title_chart_reactive_mnus_energy));
						dataset.a(reactiveMinusSeries);
						b.a.c.f reactiveMinusPoint = new b.a.c.f();
						reactiveMinusPoint.a = 0xFF0000FF;
						reactiveMinusPoint.j = 1;
						reactiveMinusPoint.i = 5;
						renderer.a(reactiveMinusPoint);
					}
					else {
						reactiveMinusSeries = null;
						reactivePlusSeries = null;
					}

					// Columns come back as dt, a, rp and rm at indices 0 to 3; dt is passed to
					// Date as milliseconds.
					Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
							String.format("select dt, a, rp, rm from %s where meter_id = %d", "load", meterId), null);

					if (cursor.moveToFirst()) {
						// leading rows without any energy are skipped
						boolean haveNonNull = false;
						do {
							// haveNonNull latches once set: for rows whose three values sum to 0,
							// 0, 5 and 0, the first two are skipped and the last two are added,
							// the zero row included.
							if (haveNonNull || cursor.getFloat(1) + cursor.getFloat(2) + cursor.getFloat(3) > 0) {
								haveNonNull = true;
							}
							if (haveNonNull) {
								activeSeries.a(new Date(cursor.getLong(0)), cursor.getFloat(1));
								if (phases == 3) {
									reactivePlusSeries.a(new Date(cursor.getLong(0)), cursor.getFloat(2));
									reactiveMinusSeries.a(new Date(cursor.getLong(0)), cursor.getFloat(3));
								}
							}
						} while (cursor.moveToNext());

						// 6.048E8 ms is one week
						renderer.a(activeSeries.d - 6.048E8, 0);
						// Reached only when the cursor returned at least one row.
						renderer.b(activeSeries.d, 0);
					}
					// Closed on both the empty and the non-empty path.
					cursor.close();
					break;
				}

				default:
					break;
			}

		}

		renderChart();
	}

	void renderChart() {
		// An empty container means no chart view yet, so a new one is built; otherwise d() is
		// called on the chartView already there.
		if (chartContainer.getChildCount() == 0) {

			Context context = Application.getContext();

			// Throws IllegalArgumentException when dataset.b() and renderer.a() differ, which per
			// the message is a series-count mismatch.
			if (dataset == null || renderer == null || dataset.b() != renderer.a())
				throw new IllegalArgumentException(
					"Dataset and renderer should be not null and should have the same number of series");
			b.a.a.i intent = new b.a.a.i(dataset, renderer);
			intent.a = "d.M.yy H:mm";
			chartView = new b.a.a_2(context, intent);
			chartView.setBackgroundColor(0xFFFFFFFF);
			chartView.setZoomRate(2);
			chartView.setParent(parentView);

			chartContainer.addView(chartView);
		} else {
			chartView.d();
		}

		// Hidden on both paths, after the view is added or d() is called.
		progressBar.setVisibility(View.INVISIBLE);
	}

}
