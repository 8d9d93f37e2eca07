// Plain stand-in for AChartEngine's XYMultipleSeriesRenderer: chart settings and the series renderers.
package b.a.c;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class d {
	// Settings the caller sets; the stand-in view does not use them.
	public boolean an, U, V, S, T, A, E, H, G, r, s;
	public int K, b_3, n, p, Q, Z;
	public int al, W;
	public int[] am = new int[1];
	public int[] ad = new int[1];
	public int[] y;
	public Paint.Align af;

	public List<f> v = new ArrayList<f>();

	/** Shown x range in ms; NaN until set. */
	public double xMin = Double.NaN, xMax = Double.NaN;

	public void a(f renderer) {
		v.add(renderer);
	}

	public int a() {
		return v.size();
	}

	public void a(double min, int scale) {
		xMin = min;
	}

	public void b(double max, int scale) {
		xMax = max;
	}
}
