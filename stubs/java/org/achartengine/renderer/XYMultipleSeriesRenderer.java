// Stand-in for the chart library's whole-chart look: the series renderers, axes, labels,
// margins and range. The values are only kept; this stand-in draws nothing.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new LinkedHashMap<Double, String>();
	private final Map<Integer, Integer> yLabelsColors = new LinkedHashMap<Integer, Integer>();
	private int xLabels;
	private int yLabels;
	private double xAxisMax;
	private int axesColor;
	private Paint.Align xLabelsAlign;
	private Paint.Align yLabelsAlign;
	private float labelsTextSize;
	private boolean showGrid;
	private boolean showAxes;
	private double barSpacing;
	private boolean inScroll;
	private boolean panXEnabled;
	private boolean panYEnabled;
	private boolean clickEnabled;
	private boolean zoomXEnabled;
	private boolean zoomYEnabled;
	private int xLabelsColor;
	private String chartTitle;
	private int labelsColor;
	private float legendTextSize;
	private int[] margins;
	private double[] range;
	private int marginsColor;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public void setXAxisMax(double max) {
		this.xAxisMax = max;
	}

	public void setAxesColor(int color) {
		this.axesColor = color;
	}

	public void setXLabelsAlign(Paint.Align align) {
		this.xLabelsAlign = align;
	}

	public void setYLabelsAlign(Paint.Align align) {
		this.yLabelsAlign = align;
	}

	public void setLabelsTextSize(float size) {
		this.labelsTextSize = size;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public void setShowAxes(boolean showAxes) {
		this.showAxes = showAxes;
	}

	public void setBarSpacing(double spacing) {
		this.barSpacing = spacing;
	}

	public void setInScroll(boolean inScroll) {
		this.inScroll = inScroll;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		this.panXEnabled = enabledX;
		this.panYEnabled = enabledY;
	}

	public void setClickEnabled(boolean enabled) {
		this.clickEnabled = enabled;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		this.zoomXEnabled = enabledX;
		this.zoomYEnabled = enabledY;
	}

	public void setXLabelsColor(int color) {
		this.xLabelsColor = color;
	}

	public void setYLabelsColor(int axis, int color) {
		yLabelsColors.put(axis, color);
	}

	public void setChartTitle(String title) {
		this.chartTitle = title;
	}

	public void setLabelsColor(int color) {
		this.labelsColor = color;
	}

	public void setLegendTextSize(float size) {
		this.legendTextSize = size;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	/**
	 * The array is only kept in this stub, and xAxisMax is left as it was. In AChartEngine,
	 * setRange reads the array as X minimum, X maximum, Y minimum and Y maximum, and sets those
	 * axis limits.
	 */
	public void setRange(double[] range) {
		this.range = range;
	}

	public void setMarginsColor(int color) {
		this.marginsColor = color;
	}
}
