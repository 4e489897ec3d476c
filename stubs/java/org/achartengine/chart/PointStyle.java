// Stand-in for the chart library's point styles: the marker shape a series renderer is given.
package org.achartengine.chart;

public enum PointStyle {
	SQUARE
}
