/*
 * Shows one picture on its own screen. onCreate sets the layout, then has the shared ImageLoader
 * load the URL from the "bigImageUrl" intent extra into iv_photo.
 */
package net.ralnotor.pocket.parent.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.ralnotor.pocket.parent.R;

/**
 * 查看大图, 图片地址为 "bigImageUrl"
 */
public class SimpleSampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagveiw);
		ImageView photo = (ImageView) findViewById(R.id.iv_photo);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("bigImageUrl"), photo);
	}
}
