/*
 * Exercises the "more" tab and the pages it leads to, mostly after signIn as parent01. Covered are
 * the avatar round trip through UIpopupWindowActivity with the uploaded bytes read back from the
 * image server, switching the current child, and deleting the account. It also covers the message
 * toggle and cache clearing in SettingActivity, and the version page. Page state is read through
 * Robolectric shadows: res gives the drawable resource a view's background came from, row reaches
 * a view inside a list child, and toast gives the latest toast text. Server-side effects are
 * checked by posting to the API directly with the token signIn returned.
 */
package net.ralnotor.pocket.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import net.ralnotor.pocket.parent.activity.CheckVersionAcitivy;
import net.ralnotor.pocket.parent.activity.ChildrenActivity;
import net.ralnotor.pocket.parent.activity.FourthpageActivity;
import net.ralnotor.pocket.parent.activity.ManageActivity;
import net.ralnotor.pocket.parent.activity.SettingActivity;
import net.ralnotor.pocket.parent.application.MyApplication;
import net.ralnotor.pocket.parent.login.LoginActivity;
import net.ralnotor.pocket.parent.utils.UIpopupWindowActivity;

/** The "more" page with avatar, children, account, settings and version. */
public class MorePageTest extends AppTestBase {
	/**
	 * Base of the app's API paths, used for direct posts that read server-side state.
	 */
	private static final String API = "http://app.campus.example/api/m/";

	private static int res(View v) {
		// Backgrounds are compared by the resource id they were created from, so toggle and
		// selection states are asserted without comparing bitmaps.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static View row(ListView list, int i, int id) {
		// Only laid-out children are reachable, so callers first await the expected child count
		// before using index i.
		return list.getChildAt(i).findViewById(id);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void moreShowsUserAndStoresPickedAvatar() throws Exception {
		String token = signIn("parent01", "123456");
		FourthpageActivity more = Robolectric.buildActivity(FourthpageActivity.class).setup().get();
		ImageView portrait = more.findViewById(R.id.img_portrait);
		// The portrait loads asynchronously, and a BitmapDrawable in it marks that the load
		// finished.
		await(() -> portrait.getDrawable() instanceof BitmapDrawable);
		assertEquals("张爸爸", ((TextView) more.findViewById(R.id.textView1)).getText().toString());

		portrait.performClick();
		IntentForResult pick = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(UIpopupWindowActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The page passes request code 100 with the picker intent, and receiveResult below answers
		// that same request.
		assertEquals(100, pick.requestCode);
		File photo = new File(more.getCacheDir(), "me.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
		// The result carries the file path under "data". The 40x30 PNG lets the width check tell
		// the new bitmap from the one loaded before.
		shadowOf(more).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo.getPath()));
		assertEquals(40, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth());
		await(() -> "头像设置成功".equals(toast()));
		// queryUserInfo returns the stored head path under body.headUrl. Downloading it and
		// comparing bytes with the local file shows the exact image was stored.
		String head = JSON.parseObject(post(API + "common/queryUserInfo.html", "token=" + token))
				.getJSONObject("body").getString("headUrl");
		byte[] stored = new URL("http://img.campus.example/" + head).openStream().readAllBytes();
		assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), stored));

		// Rows and page classes are paired by index, and each click must start its matching page
		// next.
		int[] rows = { R.id.img_children_back, R.id.img_acount_back, R.id.img_sys_back };
		Class<?>[] pages = { ChildrenActivity.class, ManageActivity.class, SettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			assertEquals(pages[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void failedHeadUrlRequestFreesTheScreen() throws Exception {
		signIn("parent01", "123456");
		FourthpageActivity more = Robolectric.buildActivity(FourthpageActivity.class).setup().get();
		// The first portrait load must finish before the pick, so its result cannot overwrite the
		// picked one.
		await(() -> ((ImageView) more.findViewById(R.id.img_portrait)).getDrawable() instanceof BitmapDrawable);
		more.findViewById(R.id.img_portrait).performClick();
		File photo = new File(more.getCacheDir(), "me.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(more).receiveResult(shadowOf(more).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", photo.getPath()));
		// the network goes once the stand-in keeps the upload (its first: 101), before the new head URL is sent
		for (int tries = 0; ; tries++) {
			// Up to 751 tries, 20 ms apart, until upload/101.png opens. The network is then cut
			// after the upload has been stored but before the new head URL is sent.
			try {
				new URL("http://img.campus.example/upload/101.png").openStream().close();
				break;
			} catch (IOException e) {
				// After 750 sleeps, about 15 seconds, the last IOException is rethrown so the test
				// fails instead of looping forever.
				if (tries == 750)
					throw e;
				Thread.sleep(20);
			}
		}
		// With the network off, the head URL request fails; the page must show the server error
		// toast and dismiss its dialog.
		network(false);
		await(() -> "服务器出错,稍后再试".equals(toast()));
		assertTrue(noDialogShowing());
	}

	@Test
	public void destroyedPageLeavesTheListOfOpenPages() {
		ActivityController<SettingActivity> page = Robolectric.buildActivity(SettingActivity.class).setup();
		// MyApplication's list holds the live pages: a page is added on create and must be removed
		// on destroy.
		List<Activity> open = MyApplication.getInstance().getActivityList();
		assertTrue(open.contains(page.get()));
		page.destroy();
		// page.get() still returns the destroyed instance, so contains checks that exactly this
		// object left the list.
		assertFalse(open.contains(page.get()));
	}

	@Test
	public void moreWithoutLoginShowsServerMessage() {
		// Without signIn there is no token, so the server's expired-login message must reach a
		// toast.
		Robolectric.buildActivity(FourthpageActivity.class).setup();
		await(() -> "登录已过期,请重新登录".equals(toast()));
	}

	@Test
	public void tappedChildBecomesCurrentOnConfirm() throws Exception {
		String token = signIn("parent01", "123456");
		ChildrenActivity page = Robolectric.buildActivity(ChildrenActivity.class).setup().get();
		ListView list = page.findViewById(R.id.chil_lv);
		await(() -> list.getChildCount() == 2);
		assertEquals("张小红", ((TextView) row(list, 1, R.id.item_ch_tv_name)).getText().toString());
		// children2 marks the current child and children3 every other one; at first, row 0 is
		// current.
		assertEquals(R.drawable.children2, res(row(list, 0, R.id.item_ch_iv)));
		assertEquals(R.drawable.children3, res(row(list, 1, R.id.item_ch_iv)));

		row(list, 1, R.id.item_ch_iv).performClick();
		// The tap swaps the marks: row 1 becomes current and row 0 reverts.
		await(() -> res(row(list, 1, R.id.item_ch_iv)) == R.drawable.children2);
		assertEquals(R.drawable.children3, res(row(list, 0, R.id.item_ch_iv)));
		page.findViewById(R.id.children_btn).performClick();
		// Confirming finishes the page at once while the switch request runs; the toast confirms
		// the switch later.
		assertTrue(page.isFinishing());
		await(() -> "已切换到张小红".equals(toast()));
		// Today's homework for the same token now lists h31 and not h1, which shows the server
		// switched child. The quote after h1 keeps longer ids such as h10 from matching.
		String today = post(API + "homework/p/todayHomeworkList.html", "token=" + token);
		assertTrue(today, today.contains("h31") && !today.contains("h1\""));
	}

	@Test
	public void confirmWithoutTappedChildShowsServerMessage() throws Exception {
		signIn("parent01", "123456");
		ChildrenActivity page = Robolectric.buildActivity(ChildrenActivity.class).setup().get();
		// Confirming with no tapped child still reaches the server, whose message becomes the
		// toast.
		page.findViewById(R.id.children_btn).performClick();
		await(() -> "请选择要切换的孩子".equals(toast()));
	}

	@Test
	public void deletingAccountClearsLoginAndClosesPages() throws Exception {
		signIn("parent01", "123456");
		FourthpageActivity more = Robolectric.buildActivity(FourthpageActivity.class).setup().get();
		ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
		ListView list = manage.findViewById(R.id.ls_actmag);
		// Waits for the single account row and its portrait bitmap, so the row views are final
		// before they are read.
		await(() -> list.getChildCount() == 1
				&& ((ImageView) row(list, 0, R.id.ls_item_portrait)).getDrawable() instanceof BitmapDrawable);
		assertEquals("张爸爸", ((TextView) row(list, 0, R.id.ls_item_userName)).getText().toString());
		// The delete control stays hidden until rightBtn1 turns on edit mode.
		assertEquals(View.GONE, row(list, 0, R.id.delete).getVisibility());

		manage.rightBtn1.performClick();
		await(() -> row(list, 0, R.id.delete).getVisibility() == View.VISIBLE);
		row(list, 0, R.id.delete).performClick();
		// Deletion must clear token, loginame and loginpsd from the "Parameter" preferences and
		// start LoginActivity.
		SharedPreferences prefs = manage.getSharedPreferences("Parameter", 0);
		assertNull(prefs.getString("token", null));
		assertNull(prefs.getString("loginame", null));
		assertNull(prefs.getString("loginpsd", null));
		assertEquals(LoginActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
		// The more page, opened before the manage page, also finishes, so deletion closes pages
		// besides its own.
		assertTrue(more.isFinishing() && manage.isFinishing());
	}

	@Test
	public void messageToggleIsSavedAndClearCacheEmptiesIt() {
		SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// With no "isreceive" saved, the toggle starts off.
		assertEquals(R.drawable.toggleoff, res(page.findViewById(R.id.img_receiver)));
		page.findViewById(R.id.img_receiver).performClick();
		assertEquals(R.drawable.toggleon, res(page.findViewById(R.id.img_receiver)));
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Parameter", 0);
		assertTrue(prefs.getBoolean("isreceive", false));

		// A fresh SettingActivity reads the saved flag, so its toggle starts on.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		View toggle = again.findViewById(R.id.img_receiver);
		assertEquals(R.drawable.toggleon, res(toggle));
		toggle.performClick();
		assertEquals(R.drawable.toggleoff, res(toggle));
		assertFalse(prefs.getBoolean("isreceive", true));

		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		// A bitmap put into ImageLoader's memory cache lets the clean button be seen to empty it.
		cache.put("k", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		again.findViewById(R.id.img_clean).performClick();
		assertTrue(cache.keys().isEmpty());
		assertEquals("緩存已清理", toast());
	}

	@Test
	public void versionPageOpensFromMoreAndBackCloses() {
		FourthpageActivity more = Robolectric.buildActivity(FourthpageActivity.class).setup().get();
		more.findViewById(R.id.img_version_back).performClick();
		// The version page must be started from the more page's row; follow turns that into a
		// running CheckVersionAcitivy.
		CheckVersionAcitivy page = follow(more, CheckVersionAcitivy.class);
		assertTrue(screenText(page.getWindow().getDecorView()).contains("当前版本"));
		page.findViewById(R.id.version_back).performClick();
		// The back control finishes the version page rather than starting another.
		assertTrue(page.isFinishing());
	}
}
