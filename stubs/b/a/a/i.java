// Plain stand-in for AChartEngine's TimeChart: a dataset with its renderer.
package b.a.a;

public class i {
	public final b.a.b.d dataset;
	public final b.a.c.d renderer;
	/** Date format for x labels (not drawn). */
	public String a;

	public i(b.a.b.d dataset, b.a.c.d renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}
}
