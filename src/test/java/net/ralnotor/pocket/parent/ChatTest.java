/*
 * Robolectric tests of the chat screens: the conversation list, the teacher list, the one-to-one
 * chat, the thread screen for private and group chats, and the big-image viewer. Each test signs
 * in through AppTestBase, builds an activity, waits with await for its HTTP answers, and drives it
 * with clicks, pulls and activity results. The static helpers find each screen's list and unwrap
 * XListView's HeaderViewListAdapter, so counts and indices cover message rows only. They also read
 * an item's content whether it is a ChatBean or a ChatXQBean. Form posts to SEND play the
 * teacher's side of a conversation.
 */
package net.ralnotor.pocket.parent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.ralnotor.pocket.parent.activity.*;
import net.ralnotor.pocket.parent.adapter.ChatAdapter;
import net.ralnotor.pocket.parent.adapter.XQAdapter;
import net.ralnotor.pocket.parent.bean.*;
import net.ralnotor.pocket.parent.utils.Tools;
import net.ralnotor.pocket.parent.utils.UIpopupWindowActivity;
import net.ralnotor.pocket.parent.views.SimpleSampleActivity;

/** Conversations, teacher chat, chat thread, big image. */
public class ChatTest extends AppTestBase {
	/**
	 * Form endpoint that takes from, to and content, used to add a message from another user
	 * before the app reloads.
	 */
	static final String SEND = "http://app.campus.example/stub/send";

	/**
	 * Reads the whole response body, used to compare a sent picture with the bytes served back.
	 */
	static byte[] get(String url) throws Exception {
		try (var in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * The two conversation screens use comm_listview; every other screen passed here uses
	 * chat_listview.
	 */
	static ListView list(Activity a) {
		return a.findViewById(a instanceof CommunicationActivity || a instanceof CommPrivateActivity
				? R.id.comm_listview : R.id.chat_listview);
	}

	/** The app's own adapter behind the list (XListView wraps it for its header and footer). */
	static Adapter rows(Activity a) {
		Adapter r = list(a).getAdapter();
		return r instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) r).getWrappedAdapter() : r;
	}

	/**
	 * Returns -1 while no adapter is set, so a wait such as count(a) == 5 simply keeps polling
	 * until the first load lands.
	 */
	static int count(Activity a) {
		return rows(a) == null ? -1 : rows(a).getCount();
	}

	static String content(Activity a, int i) {
		Object o = rows(a).getItem(i);
		// ChatActivity rows hold ChatBean and ChatXQActivity rows hold ChatXQBean; any other item
		// type fails the cast.
		return o instanceof ChatBean ? ((ChatBean) o).getContent() : ((ChatXQBean) o).getContent();
	}

	static void pull(Activity a) {
		pull(list(a));
	}

	static void tapRow(Activity a, int position) {
		ListView lv = list(a);
		// getChildAt takes an on-screen index, so the adapter position is shifted by the first
		// visible position. Positions include the XListView header at 0, so 1 is the first
		// conversation.
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, position);
	}

	/** Types and sends a text; the history the app fetches next ends with it. */
	static void say(Activity a, String text) {
		((EditText) a.findViewById(R.id.chat_main_ed)).setText(text);
		// The wait below relies on the app fetching the history again after a send, so the list
		// ends with the new text.
		a.findViewById(R.id.chat_main_send).performClick();
		await(() -> count(a) > 0 && content(a, count(a) - 1).equals(text));
	}

	/** Picks a photo: the picker answers with the path of a real image file; gives the image's bytes. */
	static byte[] sendPhoto(Activity a) throws Exception {
		a.findViewById(R.id.chat_main_photo).performClick();
		// The photo button starts UIpopupWindowActivity for a result; the test answers it with a
		// real PNG file's path in the "data" extra.
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(UIpopupWindowActivity.class.getName(), picker.getComponent().getClassName());
		byte[] png = get("http://img.campus.example/head/t2.png");
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		Files.write(f.toPath(), png);
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", f.getPath()));
		// Photo messages are stored as an img tag, so the wait checks the last row's content
		// prefix.
		await(() -> content(a, count(a) - 1).startsWith("<img "));
		return png;
	}

	static String src(String img) {
		// Keeps only the src value. The leading .* is greedy, so with several img tags the last
		// src wins.
		return img.replaceAll(".*src=\"([^\"]+)\".*", "$1");
	}

	@Test
	public void conversationsRefreshAndOpenThreads() throws Exception {
		signIn("parent01", "123456");
		CommunicationActivity a = Robolectric.buildActivity(CommunicationActivity.class).setup().get();
		// Five conversation rows come from the server's seed data once the first load answers.
		await(() -> count(a) == 5);
		assertTrue(screenText(list(a)).contains("王老师\n小明今天课堂表现很积极!\n三年级一班家长群\n请问家长会在哪个教室?\n"));
		post(SEND, "from=t2&to=p1&content=请带字典");
		// The refresh must put the teacher with the new message first, ahead of the earlier first
		// row.
		pull(a);
		await(() -> screenText(list(a)).contains("李老师\n请带字典\n王老师\n小明今天课堂表现很积极!\n"));
		tapRow(a, 1);
		ChatXQActivity x = follow(a, ChatXQActivity.class);
		await(() -> count(x) == 3);
		assertEquals("李老师", x.getTopTitle());
		assertEquals("请带字典", content(x, 2));
		tapRow(a, 3);
		ChatXQActivity g = follow(a, ChatXQActivity.class);
		await(() -> count(g) == 4);
		assertEquals("三年级一班家长群", g.getTopTitle());
		// rightBtn1 on the conversation list opens the teacher list.
		a.rightBtn1.performClick();
		follow(a, CommPrivateActivity.class);
	}

	@Test
	public void teacherChat() throws Exception {
		signIn("parent01", "123456");
		// 15 extra messages push the thread past one page of 20, which the later pull needs.
		for (int i = 0; i < 15; i++)
			post(SEND, "from=t1&to=p1&content=通知" + i);
		CommPrivateActivity p = Robolectric.buildActivity(CommPrivateActivity.class).setup().get();
		await(() -> count(p) == 2);
		assertEquals("王老师\n李老师\n", screenText(list(p)));
		tapRow(p, 0);
		ChatActivity c = follow(p, ChatActivity.class);
		// The chat first shows only the newest 20 messages.
		await(() -> count(c) == 20);
		assertEquals("王老师", c.getTopTitle());
		assertTrue(screenText(list(c)).contains("通知14"));
		say(c, "谢谢王老师");
		byte[] png = sendPhoto(c);
		// The text and the photo just sent are the last two of the 20 rows, at 18 and 19.
		assertEquals("谢谢王老师", content(c, 18));
		// The uploaded picture must come back byte for byte from the URL in its img tag.
		assertArrayEquals(png, get(src(content(c, 19))));
		// 23 messages now: the pull puts the 3 oldest above the newest 20
		pull(c);
		await(() -> count(c) == 23);
		assertEquals("张小明爸爸您好,这周数学作业完成得不错。", content(c, 0));
		new Instrumentation().callActivityOnResume(c); // back on the page: the newest 20 again
		await(() -> count(c) == 20);
	}

	@Test
	public void groupThread() throws Exception {
		signIn("parent01", "123456");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatXQActivity.class).putExtra("isgroup", true)
				.putExtra("mgroupId", "g1").putExtra("mgroupName", "三年级一班家长群");
		ChatXQActivity x = Robolectric.buildActivity(ChatXQActivity.class, i).setup().get();
		// The seeded group thread has four messages.
		await(() -> count(x) == 4);
		assertTrue(screenText(list(x)).contains("李妈妈\n请问家长会在哪个教室?\n"));
		say(x, "我准时到");
		byte[] png = sendPhoto(x);
		// 4 seeded messages plus the text and the photo gives 6.
		assertEquals(6, count(x));
		assertArrayEquals(png, get(src(content(x, 5))));
		pull(x);
		// With nothing older, the pull shows the no-history toast and leaves the rows unchanged.
		await(() -> "无历史记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, count(x));
		sendPhoto(x); // a photo after the pull shows too
		await(() -> count(x) == 7);
	}

	@Test
	public void privateThreadImageOpensBigImage() throws Exception {
		signIn("parent01", "123456");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatXQActivity.class).putExtra("isgroup", false)
				.putExtra("muserName", "王老师").putExtra("mstudentId", "s1").putExtra("mteacherId", "t1");
		ChatXQActivity x = Robolectric.buildActivity(ChatXQActivity.class, i).setup().get();
		// The private thread holds six messages, and row 5, the last, carries a picture from the
		// other side.
		await(() -> count(x) == 6);
		ListView lv = list(x);
		// The left-side image of that row opens SimpleSampleActivity with the picture's URL in
		// "bigImageUrl".
		lv.getChildAt(5 - lv.getFirstVisiblePosition()).findViewById(R.id.chat_item_left_image).performClick();
		SimpleSampleActivity big = follow(x, SimpleSampleActivity.class);
		assertEquals("http://img.school.example/chat/blackboard.png", big.getIntent().getStringExtra("bigImageUrl"));
		ImageView iv = big.findViewById(R.id.iv_photo);
		await(() -> iv.getDrawable() != null);
		// The check waits until ImageLoader has set a drawable, and only then reads its width.
		assertEquals(320, iv.getDrawable().getIntrinsicWidth()); // the seed's chat picture
		say(x, "收到图片");
		byte[] png = sendPhoto(x);
		// 6 seeded messages plus the text and the photo gives 8.
		assertEquals(8, count(x));
		assertArrayEquals(png, get(src(content(x, 7))));
	}

	@Test
	public void teacherChatFollowsCurrentChild() throws Exception {
		String token = signIn("parent01", "123456");
		// Switches the current child on the server before the teacher list loads, so the list
		// shows the second child's teachers.
		post("http://app.campus.example/api/m/parent/changeChild.html?token=" + token, "childId=s2");
		CommPrivateActivity p = Robolectric.buildActivity(CommPrivateActivity.class).setup().get();
		await(() -> count(p) == 2);
		assertEquals("王老师\n赵老师\n", screenText(list(p)));
		tapRow(p, 0);
		ChatActivity c = follow(p, ChatActivity.class);
		File f = new File(c.getCacheDir(), "pick.png");
		Files.write(f.toPath(), get("http://img.campus.example/head/t2.png"));
		// With the network down, the photo upload fails and the app shows its server-error toast.
		network(false);
		c.findViewById(R.id.chat_main_photo).performClick();
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", f.getPath()));
		await(() -> "服务器出错,稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		network(true);
		say(c, "好的"); // text after a failed photo goes as text; the history fetched after sending is the current child's
		// The history fetched after the send has two rows, beginning with a message about the
		// other child.
		assertEquals(2, count(c));
		assertEquals("小红的口算还需要多练习。", content(c, 0));
	}

	@Test
	public void serverRefusalsShowItsMessage() throws Exception {
		// No sign-in yet, so the server refuses the request and the session-expired toast is
		// expected.
		Robolectric.buildActivity(CommunicationActivity.class).setup();
		await(() -> "登录已过期,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		Intent t = new Intent(RuntimeEnvironment.getApplication(), ChatXQActivity.class).putExtra("isgroup", false)
				.putExtra("muserName", "王老师").putExtra("mstudentId", "s1").putExtra("mteacherId", "t1");
		// Built before signIn, so this thread's first load is refused; the pull below checks that
		// it recovers.
		ChatXQActivity x = Robolectric.buildActivity(ChatXQActivity.class, t).setup().get();
		signIn("parent01", "123456");
		// An unknown group id and no isgroup extra; the server answers with its group-not-found
		// message.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatXQActivity.class).putExtra("mgroupId", "g9");
		Robolectric.buildActivity(ChatXQActivity.class, i).setup();
		await(() -> "群组不存在".equals(ShadowToast.getTextOfLatestToast()));
		pull(x); // its first load was refused: the pull shows the newest page
		await(() -> count(x) == 6);
	}

	@Test
	public void failedTeacherListFreesTheScreen() {
		// With the network down, the failed teacher-list request must still close its progress
		// dialog.
		network(false);
		Robolectric.buildActivity(CommPrivateActivity.class).setup();
		await(AppTestBase::noDialogShowing);
	}

	/** A row bound again while its earlier picture still loads shows its own message's picture. */
	@Test
	public void recycledRowsKeepTheirOwnPicture() throws Exception {
		// Two picture messages; the test relies on the blackboard picture arriving later than the
		// other, whose host answers quickly.
		String slow = "<img src=\"http://img.school.example/chat/blackboard.png\">",
				quick = "<img src=\"http://img.campus.example/head/t2.png\">";
		ChatAdapter chat = new ChatAdapter(Tools.getDisOption());
		ChatBean a = new ChatBean(), b = new ChatBean();
		a.setContent(slow);
		b.setContent(quick);
		chat.setData(Arrays.asList(a, b));
		// The same check runs for ChatAdapter's left image and for XQAdapter's own-message image,
		// chosen by setMyFlag(true).
		rebind(chat, R.id.chat_item_left_image);
		ChatXQBean x = new ChatXQBean(), y = new ChatXQBean();
		x.setContent(slow);
		y.setContent(quick);
		x.setMyFlag(true);
		y.setMyFlag(true);
		XQAdapter xq = new XQAdapter(Tools.getDisOption(), "");
		xq.setData(Arrays.asList(x, y));
		rebind(xq, R.id.chat_item_reat_image);
	}

	/**
	 * Binds a row to item 1 and waits for its quick picture. It then binds the same row to item 0
	 * and back to 1, so the slow load for item 0 is still pending when the row changes. Once that
	 * picture reaches the memory cache, the row must still show item 1's picture, checked by its
	 * 96 px bitmap width.
	 */
	static void rebind(BaseAdapter adapter, int imageId) throws Exception {
		// Emptied so that neither picture can come straight from memory on the first bind.
		ImageLoader.getInstance().clearMemoryCache();
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(1, null, parent);
		ImageView image = row.findViewById(imageId);
		await(() -> image.getDrawable() != null); // the quick one is in memory now
		adapter.getView(0, row, parent);
		adapter.getView(1, row, parent);
		await(() -> ImageLoader.getInstance().getMemoryCache().keys().toString().contains("blackboard"));
		Thread.sleep(200); // the late picture is handed over right after it is kept
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}
}
