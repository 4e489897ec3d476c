/*
 * Shows the splash layout, then after two seconds chooses the next screen. With a network
 * connection, it opens LoginActivity when the saved login name or password is missing, or
 * TabSample when both exist, and then finishes itself. Without a connection it only shows a toast
 * and stays. onDestroy drops the pending runnable so that no screen is started after the splash is
 * gone.
 */
package net.ralnotor.pocket.parent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.login.LoginActivity;
import net.ralnotor.pocket.parent.utils.CommonData;
import net.ralnotor.pocket.parent.utils.SharePreferenceSave;

/**
 * 启动主界面
 * 
 */
public class LoadingActivity extends Activity {
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		init();
	}

	private void init() {
		handler.postDelayed(new Runnable() {
			public void run() {
				boolean flag = CommonData.getInstance().isNetwork(LoadingActivity.this);
				if (flag) {
					String loginame = SharePreferenceSave
							.getInstance(getApplicationContext()).getParameter(
									"loginame");
					String loginpsd = SharePreferenceSave
							.getInstance(getApplicationContext()).getParameter(
									"loginpsd");
					String mPosition = SharePreferenceSave
							.getInstance(getApplicationContext()).getParameter(
									"mPosition");
					// On first run, mPosition is stored with a default of 0 so later reads find a
					// value.
					if (TextUtils.isEmpty(mPosition)) {
						SharePreferenceSave
								.getInstance(getApplicationContext())
								.saveOnlyIntegerParameters("mPosition", 0);
					}
					if (TextUtils.isEmpty(loginame)
							|| TextUtils.isEmpty(loginpsd)) {
						Intent intent = new Intent(LoadingActivity.this,
								LoginActivity.class);
						startActivity(intent);
						// finish removes the splash, so pressing back does not return to it.
						finish();
					} else {
						Intent intent = new Intent(LoadingActivity.this,
								TabSample.class);
						startActivity(intent);
						finish();
					}
				} else {
					Toast.makeText(LoadingActivity.this, "当前无网络连接",
							Toast.LENGTH_SHORT).show();
				}
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
