// Plain stand-in for AChartEngine's GraphicalView: draws each series of a time chart as a line.
package b.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewParent;

public class a_2 extends View {
	private final b.a.a.i chart;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float zoomRate;
	private ViewParent parent;

	public a_2(Context context, b.a.a.i chart) {
		super(context);
		this.chart = chart;
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setZoomRate(float rate) {
		zoomRate = rate;
	}

	public void setParent(ViewParent parent) {
		this.parent = parent;
	}

	public void d() {
		postInvalidate();
	}

	/**
	 * Draws only a bare line per series, scaled to the view; AChartEngine's GraphicalView has the
	 * chart draw axes, labels and legend as well.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		double xMin = chart.renderer.xMin, xMax = chart.renderer.xMax;
		if (!(xMax > xMin)) {
			return;
		}
		double yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
		for (b.a.b.c series : chart.dataset.series) {
			for (double[] point : series.points) {
				yMin = Math.min(yMin, point[1]);
				yMax = Math.max(yMax, point[1]);
			}
		}
		if (yMin > yMax) {
			return;
		}
		if (yMin == yMax) {
			yMax = yMin + 1;
		}
		int width = getWidth(), height = getHeight();
		for (int k = 0; k < chart.dataset.series.size(); k++) {
			b.a.c.f seriesRenderer = chart.renderer.v.get(k);
			paint.setColor(seriesRenderer.a);
			paint.setStrokeWidth(seriesRenderer.j);
			Path path = new Path();
			boolean first = true;
			for (double[] point : chart.dataset.series.get(k).points) {
				float x = (float) ((point[0] - xMin) / (xMax - xMin) * width);
				float y = (float) ((yMax - point[1]) / (yMax - yMin) * height);
				if (first) {
					path.moveTo(x, y);
					first = false;
				} else {
					path.lineTo(x, y);
				}
			}
			canvas.drawPath(path, paint);
		}
	}
}
