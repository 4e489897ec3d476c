package net.ralnotor.pocket.parent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import net.ralnotor.pocket.parent.utils.UIpopupWindowActivity;

/** The photo picker returns the path of a taken or picked photo, or nothing on cancel. */
public class PhotoPickerTest extends AppTestBase {

	/**
	 * The system's media provider, which the host lacks: Android 11+ asks it (MediaStore.scanFile) for a content
	 * uri for the camera's file:// output of an app with an old target SDK. Here it names the file itself.
	 */
	public static class MediaProvider extends ContentProvider {
		public Bundle call(String method, String path, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(path)));
			return b;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Clicks the button, answers the request it starts with (result, data) and gives the picker's shadow. */
	static ShadowActivity pick(int button, String action, int result, Intent data, byte[] photo) throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		UIpopupWindowActivity a = Robolectric.buildActivity(UIpopupWindowActivity.class).setup().get();
		a.findViewById(button).performClick();
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(action, asked.getAction());
		if (data == null && photo != null) // the camera writes to the file it was given
			Files.write(Paths.get(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), photo);
		if (data != null)
			shadowOf(a.getContentResolver()).registerInputStream(data.getData(), new ByteArrayInputStream(photo));
		shadowOf(a).receiveResult(asked, result, data);
		assertTrue(a.isFinishing());
		return shadowOf(a);
	}

	@Test
	public void returnsPathOfTakenOrPickedPhoto() throws Exception {
		byte[] png = ChatTest.get("http://img.campus.example/head/t1.png");
		for (ShadowActivity s : new ShadowActivity[] {
				pick(R.id.uipopupwindow_photo, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null, png),
				pick(R.id.uipopupwindow_xiangce, Intent.ACTION_PICK, Activity.RESULT_OK,
						new Intent().setData(Uri.parse("content://media/external/images/media/7")), png) }) {
			assertEquals(Activity.RESULT_OK, s.getResultCode());
			assertArrayEquals(png, Files.readAllBytes(Paths.get(s.getResultIntent().getStringExtra("data"))));
		}
	}

	@Test
	public void cancelReturnsNothing() throws Exception {
		UIpopupWindowActivity a = Robolectric.buildActivity(UIpopupWindowActivity.class).setup().get();
		a.findViewById(R.id.uipopupwindow_cancel).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getResultIntent());
		// the camera given up on: nothing either
		ShadowActivity s = pick(R.id.uipopupwindow_photo, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_CANCELED, null, null);
		assertEquals(Activity.RESULT_CANCELED, s.getResultCode());
		assertNull(s.getResultIntent());
	}
}
