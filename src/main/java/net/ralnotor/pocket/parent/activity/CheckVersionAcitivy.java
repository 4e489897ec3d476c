/*
 * Shows the version information layout, and its back control closes the page by finishing the
 * activity; this page loads no other data and keeps no state.
 */
package net.ralnotor.pocket.parent.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import net.ralnotor.pocket.parent.R;

/**
 * 版本信息页面
 */
public class CheckVersionAcitivy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkversion);
		findViewById(R.id.version_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
