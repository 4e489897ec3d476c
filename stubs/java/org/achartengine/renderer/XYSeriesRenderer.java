// Stand-in for the chart library's XY series look: adds the point style to the simple one.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private PointStyle pointStyle;

	public void setPointStyle(PointStyle style) {
		this.pointStyle = style;
	}
}
