/*
 * Signs in as parent01 and drives the learning pages. The app centre's buttons open the analysis
 * and record pages. AnalysisActivity's subject grid and kind buttons reload a list of child and
 * class scores per knowledge point, and ProgresActivity fills a day table and a two-series chart.
 * Each check waits with await until the asynchronous load has drawn its views, then compares the
 * text gathered by screenText. The failure and no-login cases check that the screen is released or
 * the server message is shown.
 */
package net.ralnotor.pocket.parent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.LinearLayout;

import java.time.LocalDate;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import net.ralnotor.pocket.parent.activity.AnalysisActivity;
import net.ralnotor.pocket.parent.activity.AppCenterActivity;
import net.ralnotor.pocket.parent.activity.ProgresActivity;

/** Learning centre, grade analysis, learning record (the current child s1 of parent01). */
public class LearningTest extends AppTestBase {

	/** The rows the list shows, as the app's adapter draws them: "knowledge|child|class". */
	private static String rows(ListView list) {
		// Row views are built fresh from the adapter rather than read from the ListView's
		// children, so rows count even before layout.
		ListAdapter a = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		// A null adapter gives the empty string, which the awaits below treat as "not loaded yet".
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Newlines inside a row become '|', so one row of three values reads like
			// "拼音|60.0|80.0|".
			sb.append(screenText(a.getView(i, null, list)).replace('\n', '|'));
		}
		return sb.toString();
	}

	@Test
	public void centreOpensAnalysisAndRecord() throws Exception {
		signIn("parent01", "123456");
		AppCenterActivity centre = Robolectric.buildActivity(AppCenterActivity.class).setup().get();
		centre.findViewById(R.id.img_results).performClick();
		AnalysisActivity analysis = follow(centre, AnalysisActivity.class);
		assertEquals("成绩分析", ((android.widget.TextView) analysis.findViewById(R.id.tv_topleft)).getText());
		centre.findViewById(R.id.img_learning2).performClick();
		ProgresActivity record = follow(centre, ProgresActivity.class);
		assertEquals("学习记录", ((android.widget.TextView) record.findViewById(R.id.topTitle)).getText());
	}

	@Test
	public void analysisShowsChildAgainstClassPerSubjectAndKind() throws Exception {
		signIn("parent01", "123456");
		AnalysisActivity a = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.analys_grid);
		ListView list = a.findViewById(R.id.xlist_analysis);
		// The grid and list fill asynchronously, so waiting for all three subjects and a non-empty
		// list keeps the asserts from racing the load.
		await(() -> grid.getChildCount() == 3 && !rows(list).isEmpty());
		assertEquals("数学\n语文\n英语\n", screenText(grid));
		assertEquals("20以内加法|85.0|83.0|20以内减法|70.0|67.3|乘法口诀|90.0|80.0|", rows(list));

		grid.getChildAt(1).performClick(); // 语文
		// Waiting for a row that starts with the new subject's first knowledge point tells the
		// reloaded list apart from the maths rows still shown.
		await(() -> rows(list).startsWith("拼音"));
		assertEquals("拼音|60.0|80.0|古诗|75.0|75.0|", rows(list));

		a.rightBtn4.performClick(); // 视频
		// The prefix includes the score because switching kind keeps the same knowledge names;
		// only the child's value, 60.0 becoming 30.0, shows the new data arrived.
		await(() -> rows(list).startsWith("拼音|30.0"));
		assertEquals("拼音|30.0|63.3|古诗|50.0|48.3|", rows(list));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_video).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_work).getVisibility());

		a.rightBtn1.performClick(); // 作业
		// Back on homework, the first score returns to 60.0, matching the earlier list.
		await(() -> rows(list).startsWith("拼音|60.0"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_work).getVisibility());

		grid.getChildAt(2).performClick(); // 英语: no rows for s1
		// With no rows for s1, the page shows the empty-state layout in place of the list.
		await(() -> a.findViewById(R.id.nulll_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void recordFillsTableAndChartFromTheChildsDays() throws Exception {
		signIn("parent01", "123456");
		ProgresActivity p = Robolectric.buildActivity(ProgresActivity.class).setup().get();
		TableLayout table = p.findViewById(R.id.progres_tab);
		LinearLayout charts = p.findViewById(R.id.linear_bar_charts);
		// Eight table children are the header row plus seven days, and one chart child is the
		// single GraphicalView.
		await(() -> table.getChildCount() == 8 && charts.getChildCount() == 1);
		// header row, then s1's days newest first: date, videos, questions, bank, homework, errors
		assertEquals(LocalDate.now() + "\n2\n10\n4\n1\n1\n", screenText(table.getChildAt(1)));
		assertEquals(LocalDate.now().minusDays(6) + "\n3\n11\n5\n2\n1\n", screenText(table.getChildAt(7)));
		GraphicalView chart = (GraphicalView) charts.getChildAt(0);
		assertEquals(2, chart.getDataset().getSeriesCount());
		// seven days, oldest first: s1's minutes, and the average of class c1 (s1, s3, s4)
		assertArrayEquals(new double[] { 35, 20, 15, 0, 40, 25, 30 }, ys(chart.getDataset().getSeriesAt(0)), 0);
		// With a zero delta the chart must hold exactly these one-decimal values, so averages such
		// as 16.7 are compared after the app's own rounding.
		assertArrayEquals(new double[] { 35, 25, 16.7, 5, 31.7, 23.3, 31.7 }, ys(chart.getDataset().getSeriesAt(1)), 0);
	}

	/**
	 * Copies a series' y values in index order, which is oldest day first as the chart holds them.
	 */
	private static double[] ys(XYSeries s) {
		double[] y = new double[s.getItemCount()];
		for (int i = 0; i < y.length; i++) {
			y[i] = s.getY(i);
		}
		return y;
	}

	@Test
	public void failedRecordRequestFreesTheScreen() {
		// With the network off the record request fails, and the test passes only once no dialog
		// remains showing.
		network(false);
		Robolectric.buildActivity(ProgresActivity.class).setup();
		await(AppTestBase::noDialogShowing);
	}

	@Test
	public void withoutLoginStatisticsShowTheServerMessage() {
		// Without signIn there is no token, so the server rejects the statistics request; the page
		// shows its message as a toast and hides the grid.
		AnalysisActivity a = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录已过期,请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.analys_grid).getVisibility());
	}
}
