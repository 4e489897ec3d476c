// Stand-in for the chart library's bar chart: only its Type enum is used, to ask ChartFactory
// for a bar chart.
package org.achartengine.chart;

public class BarChart {

	public enum Type {
		DEFAULT
	}
}
