/*
 * Lets the user take a photo, pick one from the album, or cancel, and returns the chosen image as
 * a file path. Camera shots are written straight to a new cache file. Album picks arrive as a
 * content URI and are copied into such a file in onActivityResult. On success the result is
 * RESULT_OK with the path under "data". Cancel, a non-OK result or a copy error finish without a
 * result, so the caller sees RESULT_CANCELED.
 */
package net.ralnotor.pocket.parent.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.ralnotor.pocket.parent.R;

/**
 * 选择图片: 拍照, 从相册选择或取消. 成功时返回 RESULT_OK, "data" 为图片文件的路径
 */
public class UIpopupWindowActivity extends Activity implements View.OnClickListener {
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	/**
	 * Set in onClick for the camera and read in onActivityResult, so it must hold its value
	 * between those two calls.
	 */
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uipopupwindow);
		findViewById(R.id.uipopupwindow_photo).setOnClickListener(this);
		findViewById(R.id.uipopupwindow_xiangce).setOnClickListener(this);
		findViewById(R.id.uipopupwindow_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uipopupwindow_photo:
			photoFile = newImageFile();
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to this file, so the returned path comes from
			// photoFile rather than from the result intent.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(camera, TAKE_PHOTO);
			break;
		case R.id.uipopupwindow_xiangce:
			Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(album, PICK_PHOTO);
			break;
		case R.id.uipopupwindow_cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Applies to both requests: a declined camera or an abandoned album pick ends the page
		// without a result.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		try {
			if (requestCode == PICK_PHOTO) {
				// 相册返回的是 content uri, 复制成文件
				photoFile = newImageFile();
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(photoFile);
				byte[] buffer = new byte[8192];
				int len;
				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.close();
			}
			setResult(RESULT_OK, new Intent().putExtra("data", photoFile.getAbsolutePath()));
		} catch (Exception e) {
			L.e("UIpopupWindowActivity", "读取图片失败", e);
		}
		finish();
	}

	private File newImageFile() {
		// Falls back to the internal cache when no external cache directory is available.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		// The current time in milliseconds makes each new file name different, for example photo_
		// plus that number plus .jpg.
		return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
	}
}
