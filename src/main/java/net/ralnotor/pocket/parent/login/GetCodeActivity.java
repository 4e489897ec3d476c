/*
 * Collects the verification code for a mobile number handed in by the launching Intent, and passes
 * both on to SetPsdActivity. The get-code button starts a 60-second TimeCount that locks and
 * relabels the button. It then posts the mobile number to the send-code endpoint through the
 * FinalHttp instance made in init. The next button only checks that something was typed before
 * forwarding code and mobile. onDestroy cancels the timer and unregisters the broadcast receiver.
 */
package net.ralnotor.pocket.parent.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.application.MyActivity;
import net.ralnotor.pocket.parent.utils.DialogUtil;
import net.ralnotor.pocket.parent.utils.L;
import net.ralnotor.pocket.parent.utils.ParserJson;
import net.ralnotor.pocket.parent.utils.Tools;

/**
 * 获取并输入验证码,然后进入设置密码页面
 */
public class GetCodeActivity extends MyActivity {

	private EditText edit;
	private Button next;
	private Button getcode;
	private String mobile;
	private FinalHttp fp;
	private TimeCount time;
	private DialogUtil dialog;
	/**
	 * Set from the body's code value when a send-code reply gets 0 from ParserJson.checkCode.
	 */
	private String code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_getcode);
		super.onCreate(savedInstanceState);
		setTitle("输入验证码");
		setTopLeftBtn(true, "");
		dialog = new DialogUtil(this);
		Intent intent = getIntent();
		// The mobile number is later sent in the send-code request and forwarded to SetPsdActivity
		// unchanged, so a missing extra reaches both as null.
		mobile = intent.getStringExtra("mobile");
		L.d("TAG", "mobile=" + mobile);
		init();
	}

	private void init() {
		fp = new FinalHttp();
		next = (Button) findViewById(R.id.bt_putncode);
		getcode = (Button) findViewById(R.id.getcode);
		next.setOnClickListener(this);
		getcode.setOnClickListener(this);
		edit = (EditText) findViewById(R.id.et_yanzheng);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_putncode:
			// Only emptiness is checked here; the entered code goes out with the mobile number in
			// SetPsdActivity's reset request.
			String modicode = edit.getText().toString().trim();// 校验验证码
			if (TextUtils.isEmpty(modicode)) {
				Toast.makeText(getApplicationContext(), "can't be empty",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent regist = new Intent(this, SetPsdActivity.class);
				regist.putExtra("code", modicode);
				regist.putExtra("mobile", mobile);
				startActivity(regist);
			}
			break;
		case R.id.getcode:
			// Each tap makes a new 60000 ms timer ticking every 1000 ms. It starts before the
			// request is sent, so the button stays locked for the full minute even when the
			// request fails.
			time = new TimeCount(60000, 1000);
			time.start();
			dialog.startProgressDialog();
			// The send-code address passes through Tools.getPath with the application context
			// before the post.
			String url = Tools.getPath("http://app.schoolhub.example/api/m/ucent/sendCode.html", getApplicationContext());
			AjaxParams params = new AjaxParams();
			params.put("mobile", mobile);
			fp.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					dialog.stopProgressDialog();
					// An empty reply closes the progress dialog and shows nothing else.
					if (!TextUtils.isEmpty(t)) {
						int code2 = ParserJson.checkCode(t);
						if (code2 == 0) {
							JSONObject body = ParserJson.getBody(t);
							code= body.getString("code");
						} else {
							Toast.makeText(getApplicationContext(),
									ParserJson.getMsg(t), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					dialog.stopProgressDialog();
					Toast.makeText(getApplicationContext(), strMsg,
							Toast.LENGTH_SHORT).show();
				}
			});

			break;
		default:
			break;
		}
	}

	/**
	 * Drives the get-code button. Each tick disables it, greys it and shows the whole seconds
	 * left. The finish restores the background, the label and clickability.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getcode.setBackgroundResource(R.drawable.agin_anniu);
			getcode.setBackgroundColor(getResources().getColor(R.color.myblue));
			getcode.setText("发送验证码");
			getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getcode.setClickable(false);
			getcode.setBackgroundColor(getResources().getColor(R.color.gray));
			// Integer division floors the value: 42700 ms left shows 42秒.
			getcode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		registerReceiver(broadcastReceiver, filter);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The timer is made only on a get-code tap, so it is null if the button was never pressed.
		if (time != null) {
			time.cancel();
		}
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
}
