// Plain stand-in for AChartEngine's XYSeriesRenderer: how one series is drawn.
package b.a.c;

public class f {
	/** Line colour. */
	public int a;
	/** Point size (not drawn). */
	public float i;
	/** Line width. */
	public float j = 1;
}
