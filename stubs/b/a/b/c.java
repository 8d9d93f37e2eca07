// Plain stand-in for AChartEngine's TimeSeries: a titled list of (time, value) points.
package b.a.b;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class c {
	public final String title;
	/** Points as {x in ms, y}, kept in x order. */
	public final List<double[]> points = new ArrayList<double[]>();
	/** Largest x (ms) added so far. */
	public double d = -Double.MAX_VALUE;

	public c(String title) {
		this.title = title;
	}

	public void a(Date date, double value) {
		double x = date.getTime();
		int i = points.size();
		while (i > 0 && points.get(i - 1)[0] > x) {
			i--;
		}
		points.add(i, new double[] {x, value});
		d = Math.max(d, x);
	}
}
