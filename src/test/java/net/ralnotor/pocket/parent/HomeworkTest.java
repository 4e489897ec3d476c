/*
 * Robolectric tests of HomeWorkActivity: the past-homework list with its subject and date filter,
 * today's homework, load-more, refresh, failed requests, and the two answer-detail screens. open
 * signs in and drives the lifecycle step by step. It waits for the page-1 answer that follows
 * creation, then for the one after resume, which replaces the adapter. Row text comes from a fresh
 * row view built by the adapter, with the text flattened. Positions count the XListView header, so
 * data rows start at 1, and dates are worked out relative to today.
 */
package net.ralnotor.pocket.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.ralnotor.pocket.parent.activity.AnswerDetailActivity;
import net.ralnotor.pocket.parent.activity.AnswerDetailImageActivity;
import net.ralnotor.pocket.parent.activity.HomeWorkActivity;
import net.ralnotor.pocket.parent.views.SimpleSampleActivity;

/** Past and today's homework with the filter, and the answer details. */
public class HomeworkTest extends AppTestBase {
	/**
	 * Kept from open so a test can call changeChild with the same session.
	 */
	private String token;
	/**
	 * Kept so a test can pause and resume the same activity later.
	 */
	private ActivityController<HomeWorkActivity> controller;

	/** Signs in and opens the homework page once both page-1 requests (view created, resumed) are answered. */
	private HomeWorkActivity open() throws Exception {
		token = signIn("parent01", "123456");
		controller = Robolectric.buildActivity(HomeWorkActivity.class).create().start();
		ListView lv = list(controller.get());
		// The first page-1 answer, from creation, sets an adapter. resume loads page 1 again and
		// installs a new adapter, which is detected by identity.
		await(() -> lv.getAdapter() != null);
		ListAdapter first = lv.getAdapter();
		controller.postCreate(null).resume().visible();
		await(() -> lv.getAdapter() != first);
		return controller.get();
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.xlistview_workfragment);
	}

	private static View row(AdapterView<?> lv, int position) {
		// Builds a new row view instead of reading on-screen children, so positions that are off
		// screen work too.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(AdapterView<?> lv, int position) {
		return screenText(row(lv, position)).replace('\n', ' ');
	}

	/**
	 * ISO yyyy-MM-dd for today plus offset days, matching the dates the rows show.
	 */
	private static String day(int offset) {
		return LocalDate.now().plusDays(offset).toString();
	}

	/** Filter popup: picks a subject and a day, presses OK. */
	private static void filter(HomeWorkActivity a, int subject, int offset) {
		// rightBtn1 opens the filter popup, which loads its subjects into pop_grid.
		a.findViewById(R.id.rightBtn1).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = pop.getContentView();
		GridView grid = v.findViewById(R.id.pop_grid);
		await(() -> grid.getChildCount() == 3);
		grid.getChildAt(subject).performClick();
		// pop_btn opens a DatePickerDialog; the chosen date is set through it.
		v.findViewById(R.id.pop_btn).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate day = LocalDate.now().plusDays(offset);
		// DatePicker months are 0-based, hence the minus one.
		d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date callback before the popup is confirmed.
		shadowOf(Looper.getMainLooper()).idle();
		// pop_button confirms the filter and must close the popup.
		v.findViewById(R.id.pop_button).performClick();
		assertFalse(pop.isShowing());
	}

	private static Intent tapImage(Activity a, View parent, int gridId) {
		GridView g = parent.findViewById(gridId);
		// Each grid tapped in these tests holds exactly one picture.
		assertEquals(1, g.getAdapter().getCount());
		g.performItemClick(row(g, 0), 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SimpleSampleActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String str(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int icon(View row, int id) {
		// The resource id the drawable was created from, which tells the ok and nook icons apart.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pastAndTodaysHomeworkAndTheFilter() throws Exception {
		HomeWorkActivity a = open();
		ListView past = list(a);
		assertEquals(22, past.getAdapter().getCount()); // header, 20 rows, footer
		assertEquals("数学 20以内加法 " + day(-1) + " 正确率:75% ", text(past, 1));
		assertEquals("语文 拼音 " + day(-10) + " 正确率:67% ", text(past, 20));

		filter(a, 0, -2);
		// Subject 0 two days back matches one homework, so the count is 3 with the header and
		// footer.
		await(() -> past.getAdapter().getCount() == 3);
		assertEquals("数学 20以内减法 " + day(-2) + " 未做作业 ", text(past, 1));

		a.findViewById(R.id.img_todaywork).performClick();
		// Today's homework swaps in a different ListView, so the wait checks for a new list that
		// already has an adapter.
		await(() -> list(a) != past && list(a).getAdapter() != null);
		ListView today = list(a);
		assertEquals("今日作业", a.getTopTitle());
		assertEquals(View.GONE, a.findViewById(R.id.rightBtn1).getVisibility());
		assertEquals(5, today.getAdapter().getCount());
		assertEquals("数学 未做作业 语文 正确率: 50% 英语 正确率: 67% ",
				(text(today, 1) + text(today, 2) + text(today, 3)).replaceAll("\\d{4}-\\d\\d-\\d\\d ", ""));
		// Position 2 is the second of today's items; it opens the image-answer screen for homework
		// h2.
		today.performItemClick(row(today, 2), 2, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AnswerDetailImageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("h2", next.getStringExtra("hwId"));
	}

	@Test
	public void pastListLoadsMoreRefreshesAndShowsEmptyFilter() throws Exception {
		HomeWorkActivity a = open();
		ListView lv = list(a);
		// The footer sits at 21, after the header and 20 rows; clicking it loads page 2, which
		// adds 2 rows for 24 in all.
		row(lv, 21).findViewById(R.id.xlistview_footer_content).performClick();
		await(() -> lv.getAdapter().getCount() == 24);
		assertEquals("数学 20以内减法 " + day(-11) + " 正确率:100% ", text(lv, 22));

		long t = android.os.SystemClock.uptimeMillis();
		// At the top, a 590 px drag grows the header by 590 / 1.8 ≈ 327 px, past the refresh
		// height, so the release refreshes back to page 1.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
		await(() -> lv.getAdapter().getCount() == 22);

		filter(a, 1, -2); // 语文 that day: none
		// An empty filter result hides the list and shows null_layout instead.
		await(() -> lv.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.null_layout).getVisibility());
	}

	@Test
	public void failedRequestsLeaveThePagesUsable() throws Exception {
		HomeWorkActivity a = open();
		ListView lv = list(a);
		View more = row(lv, 21).findViewById(R.id.xlistview_footer_content);
		network(false);
		// Both the load-more and the filter's subject request fail; the wait checks that the
		// dialogs close and the footer spinner stops.
		more.performClick();
		a.findViewById(R.id.rightBtn1).performClick(); // the filter's subjects
		await(() -> noDialogShowing() && lv.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.GONE);
		network(true);
		more.performClick();
		await(() -> lv.getAdapter().getCount() == 24); // the page that failed, not the one after it
		ListAdapter before = lv.getAdapter();
		controller.pause().resume(); // back from a detail page: the list starts again at page 1
		await(() -> lv.getAdapter() != before);
		assertEquals(22, lv.getAdapter().getCount());

		a.findViewById(R.id.img_todaywork).performClick();
		await(() -> list(a) != lv && list(a).getAdapter() != null);
		ListView today = list(a);
		network(false);
		// A refresh that fails must still hide the header spinner.
		pull(today);
		await(() -> today.findViewById(R.id.xlistview_header_progressbar).getVisibility() == View.GONE);
	}

	@Test
	public void detailsShowAnswersAndOpenFullImages() throws Exception {
		HomeWorkActivity a = open();
		ListView past = list(a);
		past.performItemClick(row(past, 1), 1, 0); // h4, type 1
		AnswerDetailActivity d = follow(a, AnswerDetailActivity.class);
		ListView lv = d.findViewById(R.id.lv_listview);
		await(() -> lv.getAdapter() != null);
		// The left description is the date plus subject, and the right one is the accuracy.
		assertEquals(day(0) + "数学 正确率：75%", str(d, R.id.tv_left_description) + " " + str(d, R.id.tv_right_description));
		assertEquals(4, lv.getAdapter().getCount());
		// The icon each of the four questions is expected to show; only the third is marked wrong.
		int[] icons = { R.drawable.ok, R.drawable.ok, R.drawable.nook, R.drawable.ok };
		for (int i = 0; i < 4; i++) {
			assertEquals(icons[i], icon(row(lv, i), R.id.iv_state));
		}
		View q3 = row(lv, 2);
		assertEquals("你的答案：0 正确答案：1 ", screenText(q3).replace('\n', ' '));
		// The question stem is shown as HTML loaded into the row's WebView.
		assertEquals("<p>判断:10 - 4 = 6</p>", shadowOf((WebView) q3.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data);

		past.performItemClick(row(past, 6), 6, 5); // h9, type 2
		AnswerDetailImageActivity m = follow(a, AnswerDetailImageActivity.class);
		ListView il = m.findViewById(R.id.lv_listview);
		await(() -> il.getAdapter() != null);
		assertEquals(day(-3) + "英语 正确率:50%", str(m, R.id.tv_left_description) + " " + str(m, R.id.tv_right_description));
		assertEquals(4, il.getAdapter().getCount()); // spacer, teacher's images, 2 questions
		View q1 = row(il, 2), q2 = row(il, 3);
		assertEquals("第1题   判断题 我的答案：对 正确答案：错 ", screenText(q1).replace('\n', ' '));
		assertEquals(R.drawable.nook, icon(q1, R.id.iv_rigth_state));
		assertEquals("第2题   单选题 我的答案：B 正确答案：B ", screenText(q2).replace('\n', ' '));
		assertEquals(R.drawable.ok, icon(q2, R.id.iv_rigth_state));
		String img = "http://img.campus.example/hw/h9-";
		View stem = row(il, 1);
		// Each picture grid opens SimpleSampleActivity with that picture's URL: the stem, the
		// teacher's answer, and the student's answer.
		assertEquals(img + "1.png", tapImage(m, stem, R.id.gv_list_images).getStringExtra("bigImageUrl"));
		assertEquals(img + "ans.png", tapImage(m, stem, R.id.gv_list_image_answers).getStringExtra("bigImageUrl"));
		assertEquals(img + "u1.png", tapImage(m, q2, R.id.gv_student_answer).getStringExtra("bigImageUrl"));

		past.performItemClick(row(past, 14), 14, 13); // h17, type 2, no pictures at all
		AnswerDetailImageActivity n = follow(a, AnswerDetailImageActivity.class);
		ListView nl = n.findViewById(R.id.lv_listview);
		await(() -> nl.getAdapter() != null);
		// With no pictures, row 1 is already the first question.
		assertTrue(text(nl, 1).startsWith("第1题"));
	}

	@Test
	public void refusalsShowTheServerMessage() throws Exception {
		HomeWorkActivity a = open();
		// the other child becomes current: the rows on screen are no longer the current child's
		post("http://app.campus.example/api/m/parent/changeChild.html?token=" + token, "childId=s2");
		list(a).performItemClick(row(list(a), 1), 1, 0);
		follow(a, AnswerDetailActivity.class);
		await(() -> "作业不存在".equals(ShadowToast.getTextOfLatestToast()));

		// An unknown token makes the server refuse the next request with the session-expired
		// message.
		RuntimeEnvironment.getApplication().getSharedPreferences("Parameter", 0).edit().putString("token", "gone").commit();
		a.findViewById(R.id.img_todaywork).performClick();
		await(() -> "登录已过期,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}
}
