package net.ralnotor.pocket.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSON;

import schoolserver.SchoolServer;

/**
 * Starts the school-server stand-in for each test, so each test sees the seed state, and gives the
 * steps the tests share: wait for the app's HTTP callbacks, follow started activities, sign in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected SchoolServer server;
	private PrintStream console;
	private ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private String proxyPort;

	@Before
	public void startServer() throws Exception {
		proxyPort = System.getProperty("http.proxyPort");
		console = System.out;
		// keeps what the stand-in prints (the SMS it sends) and still shows it
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				printed.write(b, off, len);
				console.write(b, off, len);
			}
		}, true, "UTF-8"));
		server = SchoolServer.start(Integer.getInteger("school.port", 18080));
	}

	@After
	public void stopServer() {
		network(true);
		server.stop();
		System.setOut(console);
	}

	/** Takes the app's network away (its proxy setting points at a closed port) or gives it back. */
	protected void network(boolean up) {
		System.setProperty("http.proxyPort", up ? proxyPort : "1");
	}

	/** No dialog that the app showed is still on screen. */
	public static boolean noDialogShowing() {
		return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
	}

	/** Drags the list far down and lets go, as a user pulls to refresh. */
	public static void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 3000; y += 50)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 3000, 0));
	}

	/** The last code the stand-in sent by SMS to the mobile, as the user reads it. */
	protected String smsCode(String mobile) {
		Matcher m = Pattern.compile("SMS to " + mobile + ": \\S* (\\d{6})").matcher(printed.toString(StandardCharsets.UTF_8));
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	/** Runs the main looper until the condition holds (the app's HTTP answers arrive there). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Opens the activity that the given one started last. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Signs in as the app does, through the stand-in, and keeps the token where the app reads it. */
	public static String signIn(String user, String password) throws Exception {
		String body = post("http://sso.schoolhub.example/api/m/login.html",
				"userid=" + URLEncoder.encode(user, "UTF-8") + "&passwd=" + password + "&deviceId=t");
		String token = JSON.parseObject(body).getJSONObject("body").getString("token");
		RuntimeEnvironment.getApplication().getSharedPreferences("Parameter", Context.MODE_PRIVATE).edit()
				.putString("token", token).putString("loginame", user).putString("loginpsd", password).commit();
		return token;
	}

	/** A plain form POST through the proxy setting, as a second party (a teacher) would send it. */
	public static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The visible text of a screen, in view order. */
	public static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
