/*
 * Signs in, starts TabSample and waits for its socket.io socket to connect, then has the server
 * push teacher or group messages to p1 and checks how the tabs react. With the process reported as
 * cached, a notification is posted whose pending intent opens TabSample and then the chat. In the
 * foreground the top task decides the outcome: with ChatXQActivity on top the chat starts
 * directly, with ChatActivity on top a chat carrying a push flag starts, and with TabSample on top
 * the tabs restart and the phone vibrates. The socket is read by reflection so that the @After
 * hook can remove listeners and close it.
 */
package net.ralnotor.pocket.parent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowNotificationManager;

import com.github.nkzawa.socketio.client.Socket;

import net.ralnotor.pocket.parent.activity.ChatActivity;
import net.ralnotor.pocket.parent.activity.ChatXQActivity;
import net.ralnotor.pocket.parent.activity.TabSample;

/** A teacher's or group member's message pushed over socket.io while the tabs run. */
public class PushTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The ActivityManager shadow lets each test set the running processes and tasks that the app
	 * queries.
	 */
	private final ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
	/**
	 * Set by tabs so closeSocket can reach it; it stays null if a test fails before then.
	 */
	private Socket socket;

	/** TabSample after sign-in, its socket connected (listeners are registered before connect). */
	private TabSample tabs() throws Exception {
		signIn("parent01", "123456");
		TabSample tab = Robolectric.buildActivity(TabSample.class).setup().get();
		// mSocket is private, so reflection is the only way the test can see when it connects.
		Field f = TabSample.class.getDeclaredField("mSocket");
		f.setAccessible(true);
		socket = (Socket) f.get(tab);
		// A message pushed before the connection would be missed, so every send comes after this
		// wait.
		await(socket::connected);
		return tab;
	}

	/** IO hands every TabSample of this sandbox the same cached socket: drop this test's listeners. */
	@After
	public void closeSocket() {
		if (socket != null) {
			// off() with no arguments drops every listener before close disconnects.
			socket.off();
			socket.close();
		}
	}

	private static void teacherSends(String text) throws Exception {
		// The text goes into the form body unencoded, so callers pass plain ASCII words.
		post("http://app.campus.example/stub/send", "from=t1&to=p1&content=" + text);
	}

	private static void groupSends() throws Exception {
		// The groupId g1 makes this a group message from p2 rather than a direct one.
		post("http://app.campus.example/stub/send", "from=p2&to=p1&groupId=g1&content=hi");
	}

	private void top(Class<?> page) {
		// A single running task whose top activity is page stands for what the user sees, which is
		// what the app checks.
		RunningTaskInfo task = new RunningTaskInfo();
		task.topActivity = new ComponentName(app, page);
		am.setTasks(List.of(task));
	}

	private static Intent started(TabSample tab) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity hands out each intent once, so the one-element array keeps the
		// intent that ended the wait.
		await(() -> (next[0] = shadowOf(tab).getNextStartedActivity()) != null);
		return next[0];
	}

	private static void assertTeacherChat(Intent i) {
		assertEquals(ChatXQActivity.class.getName(), i.getComponent().getClassName());
		// A default of true means the extra must be present and set to false.
		assertFalse(i.getBooleanExtra("isgroup", true));
		assertEquals("t1", i.getStringExtra("mteacherId"));
		assertEquals("s1", i.getStringExtra("mstudentId"));
		assertEquals("王老师", i.getStringExtra("muserName"));
	}

	private static void assertGroupChat(Intent i) {
		assertEquals(ChatXQActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("isgroup", false));
		assertEquals("g1", i.getStringExtra("mgroupId"));
		assertEquals("三年级一班家长群", i.getStringExtra("mgroupName"));
	}

	@Test
	public void inBackgroundNotificationOpensTheChat() throws Exception {
		// Robolectric lists the app's process as foreground; report it in the background
		RunningAppProcessInfo p = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		// IMPORTANCE_CACHED makes the app's foreground check see the process as background, so it
		// posts a notification.
		p.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		am.setProcesses(List.of(p));
		tabs();
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		teacherSends("hello");
		await(() -> nm.size() == 1);
		Notification n = nm.getNotification(0);
		assertEquals("王老师发来一条消息", shadowOf(n).getContentText());
		// The saved intents form a back stack: TabSample first, then the chat page.
		Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
		assertEquals(TabSample.class.getName(), opens[0].getComponent().getClassName());
		assertTeacherChat(opens[1]);

		groupSends();
		// The group push replaces notification 0, so a different object there shows that it
		// arrived.
		await(() -> nm.getNotification(0) != n);
		assertGroupChat(shadowOf(nm.getNotification(0).contentIntent).getSavedIntents()[1]);
	}

	@Test
	public void inForegroundOpensTheChatOnTopElseVibratesAndShowsTabs() throws Exception {
		TabSample tab = tabs(); // the app's process stays foreground; the top task is set per case
		top(ChatXQActivity.class);
		teacherSends("hello");
		assertTeacherChat(started(tab));
		groupSends();
		assertGroupChat(started(tab));

		top(ChatActivity.class);
		teacherSends("push-arrived");
		Intent chat = started(tab);
		// The isputh flag marks a chat opened by a push; a ChatActivity built with that intent
		// must then show the pushed text.
		assertTrue(chat.getBooleanExtra("isputh", false));
		ChatActivity page = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		await(() -> screenText(page.getWindow().getDecorView()).contains("push-arrived"));

		top(TabSample.class);
		teacherSends("hello");
		assertEquals(TabSample.class.getName(), started(tab).getComponent().getClassName());
		Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// In the vibration pattern the values alternate off and on: wait 100 ms, vibrate 400 ms,
		// wait 100 ms, vibrate 400 ms.
		assertArrayEquals(new long[] {100, 400, 100, 400}, shadowOf(v).getPattern());
	}
}
