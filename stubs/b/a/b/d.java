// Plain stand-in for AChartEngine's XYMultipleSeriesDataset: the list of series to draw.
package b.a.b;

import java.util.ArrayList;
import java.util.List;

public class d {
	public final List<c> series = new ArrayList<c>();

	public void a() {
		series.clear();
	}

	public void a(c s) {
		series.add(s);
	}

	public int b() {
		return series.size();
	}
}
