// Stand-in for the chart library's XY series: the y values of its points, in the order added.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final List<Double> values = new ArrayList<Double>();

	public XYSeries(String title) {
	}

	public void add(double x, double y) {
		values.add(y);
	}

	public int getItemCount() {
		return values.size();
	}

	public double getY(int index) {
		return values.get(index);
	}
}
