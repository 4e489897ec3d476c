/*
 * Starts LoadingActivity under Robolectric and checks which activity it starts next. Before
 * sign-in it starts LoginActivity and after sign-in TabSample; when ConnectivityManager reports no
 * active network it starts nothing and shows a toast.
 */
package net.ralnotor.pocket.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.ralnotor.pocket.parent.activity.LoadingActivity;
import net.ralnotor.pocket.parent.activity.TabSample;
import net.ralnotor.pocket.parent.login.LoginActivity;

/** The launcher page decides where the app starts. */
public class LaunchTest extends AppTestBase {

	private Intent launch() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The started intent is read only after the main looper has run everything posted within
		// two seconds of virtual time, so navigation the loading page posts with a delay is
		// included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// This is null when the page started nothing, which the no-network test asserts.
		return shadowOf(loading).getNextStartedActivity();
	}

	@Test
	public void opensLoginWithoutSavedLoginAndTabsWithOne() throws Exception {
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
		signIn("parent01", "123456");
		// the second launch reads back the "mPosition" the first one saved as an int
		assertEquals(TabSample.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkShowsToastAndStays() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what makes the app's connectivity check find no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(launch());
		assertEquals("当前无网络连接", ShadowToast.getTextOfLatestToast());
	}
}
