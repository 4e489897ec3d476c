// Stand-in for the chart library's per-series look: colour and how the values are written.
// The values are only kept; this stand-in draws nothing.
package org.achartengine.renderer;

import android.graphics.Paint;

public class SimpleSeriesRenderer {
	private int color;
	private Paint.Align chartValuesTextAlign;
	private float chartValuesTextSize;
	private boolean displayChartValues;

	public void setColor(int color) {
		this.color = color;
	}

	public void setChartValuesTextAlign(Paint.Align align) {
		this.chartValuesTextAlign = align;
	}

	public void setChartValuesTextSize(float size) {
		this.chartValuesTextSize = size;
	}

	public void setDisplayChartValues(boolean display) {
		this.displayChartValues = display;
	}
}
