/*
 * Base activity that wires a shared title bar (a left button, a title, a left label and four right
 * buttons) and keeps itself in MyApplication's activity list while it lives. onCreate adds it to
 * the list and runs initView. closeActivity, reached from the left button and the back key, takes
 * it out of the list and finishes it with RESULT_OK. onDestroy removes it from the list again.
 * Subclasses set up the bar through the setTop methods and can ask for three numbered dialogs
 * through onCreateDialog.
 */
package net.ralnotor.pocket.parent.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.utils.L;

public class MyActivity extends Activity implements OnClickListener,
		DialogInterface.OnKeyListener {
	private static final String TAG = "MyActivity";
	/**
	 * Holds the shared loader instance; onDestroy sets this field to null, so getImageLoader
	 * returns null afterwards.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	// title
	private Boolean isClick = true;
	private LinearLayout topLay;
	private TextView topTitle;
	private TextView leftitle;
	public Button leftBtn;
	public Button rightBtn1;
	public Button rightBtn2;
	public Button rightBtn3;
	public Button rightBtn4;

	private MyApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast needs the application object to be a MyApplication; any other type throws
		// ClassCastException here.
		application = (MyApplication) getApplication();

		application.addActivity(this);
		
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Each lookup result is used at once, so the layout holding these ids must already be set when
	 * onCreate runs; a missing view throws NullPointerException.
	 */
	private void initView() {
		// Common title
		topLay = (LinearLayout) findViewById(R.id.topLay);

		leftBtn = (Button) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);

		topTitle = (TextView) this.findViewById(R.id.topTitle);
		topTitle.getPaint().setFakeBoldText(true);

		leftitle = (TextView) this.findViewById(R.id.tv_topleft);

		rightBtn1 = (Button) this.findViewById(R.id.rightBtn1);
		rightBtn1.setOnClickListener(this);
		
		rightBtn2 = (Button) this.findViewById(R.id.rightBtn2);
		rightBtn2.setOnClickListener(this);
		
		rightBtn3 = (Button) this.findViewById(R.id.rightBtn3);
		rightBtn3.setOnClickListener(this);
		
		rightBtn4 = (Button) this.findViewById(R.id.rightBtn4);
		rightBtn4.setOnClickListener(this);

	}

	public void setTitle(String title) {
		topTitle.setText(title);
	}

	public void setLeftTitle(String title) {
		leftitle.setText(title);
	}

	public String getTopTitle() {
		return topTitle.getText().toString();
	}

	public void setTopBackground(int resid) {
		topLay.setBackgroundResource(resid);
	}

	/**
	 * false uses GONE, so the bar also gives up its space in the layout.
	 */
	public void setTopLayVisibility(boolean flag) {
		if (!flag) {
			topLay.setVisibility(View.GONE);
		} else {
			topLay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Top Left
	 * 
	 * @param leftShow
	 *            显示子项
	 * @param leftString
	 *            子项显示的Text
	 */
	public void setTopLeftBtn(boolean leftShow, String leftString) {
		// A null leftString keeps the button's current text and only changes its visibility.
		if (leftShow) {
			if (leftString != null) {
				leftBtn.setText(leftString);
			}
			leftBtn.setVisibility(View.VISIBLE);
		} else {
			leftBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Top Right
	 * 
	 * @param rightShow
	 *            显示子项
	 * @param rightResid
	 *            子项背景资源
	 * @param str
	 *            子项显示的Text
	 */
	public void setTopRightBtn(boolean rightShow, int rightResid,String str) {
		// Buttons are only ever shown here; passing false leaves the current visibility unchanged
		// rather than hiding the button.
		if (rightShow) {
			rightBtn1.setVisibility(View.VISIBLE);
			rightBtn1.setText(str);
			rightBtn1.setBackgroundResource(rightResid);
		}
	}
	
	/**
	 * The argument order differs per button: text then resource for the first button, resource
	 * then text for the second and third.
	 */
	public void setTopRightBtn(boolean rightShow1, String str1, int rightResid1, boolean rightShow2, int rightResid2, String str2, boolean rightShow3, int rightResid3, String str3) {
		if (rightShow1) {
			rightBtn1.setVisibility(View.VISIBLE);
			rightBtn1.setBackgroundResource(rightResid1);
			rightBtn1.setText(str1);
		}
		if (rightShow2) {
			rightBtn2.setVisibility(View.VISIBLE);
			rightBtn2.setBackgroundResource(rightResid2);
			rightBtn2.setText(str2);
		}
		if (rightShow3) {
			rightBtn3.setVisibility(View.VISIBLE);
			rightBtn3.setBackgroundResource(rightResid3);
			rightBtn3.setText(str3);
		}
	}
	
	/**
	 * Shows only buttons one and four; buttons two and three are left as they are.
	 */
	public void setTopRightBtn(boolean rightShow1, int rightResid1, String str1, boolean rightShow4, int rightResid4, String str4) {
		if (rightShow1) {
			rightBtn1.setVisibility(View.VISIBLE);
			rightBtn1.setBackgroundResource(rightResid1);
			rightBtn1.setText(str1);
		}
		if (rightShow4) {
			rightBtn4.setVisibility(View.VISIBLE);
			rightBtn4.setBackgroundResource(rightResid4);
			rightBtn4.setText(str4);
		}
	}

	/**
	 * Ids 1 to 3 build custom dialogs, and any other id goes to the platform default. Dialog 1
	 * finishes the activity on OK and just dismisses on cancel. Dialog 2 is a cancelable
	 * indeterminate progress dialog. Dialog 3 is the same, but it routes its keys to onKey, so
	 * pressing Back while it is up finishes the activity.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(MyActivity.this)
					.setTitle("提示")
					.setMessage("")
					.setPositiveButton("ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									new Thread(new Runnable() {
										public void run() {
											finish();
										}
									}).start();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			break;
		case 2:
			ProgressDialog dlg = new ProgressDialog(this);
			dialog = dlg;
			dlg.setMessage("加载?..请稍?");
			dlg.setIndeterminate(true);
			dlg.setCancelable(true);
			break;
		case 3: {
			ProgressDialog dlg2 = new ProgressDialog(this);
			dlg2.setMessage("下载?..请稍?");
			dialog = dlg2;
			dlg2.setOnKeyListener(this);
			dlg2.setIndeterminate(true);
			dlg2.setCancelable(true);
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {

		try {
			if (imageLoader != null) {
				L.i(TAG, "onDestroy=" + imageLoader);
				imageLoader = null;
			}
		} catch (Exception e) {
			L.e(TAG, e.getMessage(), e);
		}
		// Removal comes before super.onDestroy and also covers activities finished without
		// closeActivity.
		application.removeActivity(this);
		super.onDestroy();
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean rc = false;
		// Only the first Back event counts, not auto-repeats; the activity finishes with RESULT_OK
		// and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(Activity.RESULT_OK);
			finish();
			rc = true;
		}
		return rc;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {// 屏蔽
			// Every first Back press is consumed. With at least one tracked activity it goes
			// through closeActivity; otherwise it is swallowed and the activity stays open.
			if (MyApplication.getInstance().getActivityList().size() >= 1) {
				closeActivity();
				rc = true;
			} else {
				rc = true;
			}
		} else {
			rc = super.onKeyDown(keyCode, event);
		}
		return rc;
	}

	@Override
	public void onClick(View btn) {
		// Clicks are handled only while isClick is true; only the left button has an action, and
		// the right buttons reach this method but match no case.
		if (isClick) {
			switch (btn.getId()) {
			case R.id.leftBtn:
				closeActivity();
				break;
			}
		}
	}

	
	public void closeActivity() {
		// Removing here takes the activity out of the list as soon as it starts closing; onDestroy
		// calls removeActivity again later.
		if (MyApplication.getInstance().getActivityList().contains(this)) {
			MyApplication.getInstance().removeActivity(this);
		}
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	/**
	 * 收到广播时关闭当前页面
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast finishes the activity and the intent is not inspected. Unlike
			// closeActivity, no result is set and the activity stays listed until onDestroy.
			MyActivity.this.finish();
		}
	};

}
