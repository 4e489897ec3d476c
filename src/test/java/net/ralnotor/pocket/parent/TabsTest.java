package net.ralnotor.pocket.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import net.ralnotor.pocket.parent.activity.AppCenterActivity;
import net.ralnotor.pocket.parent.activity.CommunicationActivity;
import net.ralnotor.pocket.parent.activity.FourthpageActivity;
import net.ralnotor.pocket.parent.activity.HomeWorkActivity;
import net.ralnotor.pocket.parent.activity.TabSample;

/** Main tabs and the update check. */
public class TabsTest extends AppTestBase {

	private TabSample tabs() throws Exception {
		signIn("parent01", "123456");
		return Robolectric.buildActivity(TabSample.class).setup().get();
	}

	@Test
	public void fourTabsOpenTheirPagesAndFirstBackWarns() throws Exception {
		TabSample tabs = tabs();
		ShadowTabHost host = shadowOf(tabs.getTabHost());
		Object[][] expected = { { "学习", R.drawable.tab_xuexi, AppCenterActivity.class, "学习" },
				{ "沟通", R.drawable.tab_goutong, CommunicationActivity.class, "家校沟通" },
				{ "作业", R.drawable.tab_zuoye, HomeWorkActivity.class, "今日作业" },
				{ "更多", R.drawable.tab_shezhi, FourthpageActivity.class, "更多" } };
		for (Object[] e : expected) {
			TabHost.TabSpec spec = host.getSpecByTag("tab" + e[0]);
			assertEquals(e[1], shadowOf(shadowOf(spec).getIndicatorAsView().findViewById(R.id.icon).getBackground())
					.getCreatedFromResId());
			Intent intent = shadowOf(spec).getContentAsIntent();
			@SuppressWarnings("unchecked")
			Activity page = Robolectric.buildActivity((Class<Activity>) e[2], intent).setup().get();
			assertTrue(screenText(page.getWindow().getDecorView()).contains((String) e[3]));
		}
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(tabs.isFinishing());
	}

	@Test
	public void typedKeysReachAFieldInATabPage() throws Exception {
		TabSample tabs = tabs();
		// under Robolectric a tab's page is not inside TabSample's window: a field stands in for its own
		EditText field = new EditText(tabs);
		((ViewGroup) tabs.findViewById(android.R.id.tabcontent)).addView(field);
		field.requestFocus();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		assertEquals("a", field.getText().toString());
	}

	@Test
	public void newerVersionDialogDownloadsTheApk() throws Exception {
		tabs();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("作业详情支持图片题") && message.endsWith("最新的版本是2.0"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.DOWNLOAD_SERVICE);
		await(() -> shadowOf(dm).getRequestCount() == 1);
		DownloadManager.Request request = shadowOf(dm).getRequest(0);
		assertEquals("http://down.school-app.example/app/parent.apk", shadowOf(request).getUri().toString());
		assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
	}
}
