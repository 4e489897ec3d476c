/*
 * Handles both sign-up and password recovery by mobile number. The boolean npsd extra picks the
 * mode, which sets the title and which pair of endpoints is called. Tapping get-code validates the
 * number, shows a DialogOnlyone while the code request runs, and starts a 60-second lock on the
 * button. Tapping submit validates password and code and posts them with the number captured at
 * the last get-code tap. A reply of isOk 1 stores token, name and password and closes the screen;
 * any other value shows the server's msg in a DialogCustom.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.application.MyActivity;
import net.ralnotor.pocket.parent.utils.DialogCustom;
import net.ralnotor.pocket.parent.utils.DialogOnlyone;
import net.ralnotor.pocket.parent.utils.DialogUtil;
import net.ralnotor.pocket.parent.utils.SharePreferenceSave;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration Activity
 */
public class RegistActivity extends MyActivity {
	private Button getcode;
	private Button registone;
	private EditText registName;
	private EditText avlidate;// 验证码
	private EditText registpsd;
	/**
	 * Progress dialog for the submit request. The field dialog holds whichever DialogCustom was
	 * shown last.
	 */
	private DialogUtil dialog2;
	/**
	 * Set only when get-code is tapped and read again by the submit request. The loginName sent is
	 * therefore the number validated at that tap, not whatever the field holds now.
	 */
	private String name;
	private String psd;
	private String avlid;// 用户输入的验证码
	private TimeCount time;
	/**
	 * Shared by both requests and overwritten just before each post according to getnpsd.
	 */
	private String url;
	/**
	 * True when the screen is opened with npsd=true, for password recovery; false for sign-up.
	 */
	private boolean getnpsd;
	private DialogOnlyone only;
	private DialogCustom dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_regist);
		super.onCreate(savedInstanceState);
		setTopLeftBtn(true, "");
		getnpsd = getIntent().getBooleanExtra("npsd", false);
		if (getnpsd) {
			setTitle("找回密码");
		} else {
			setTitle("注册");

		}
		init();
	}

	private void init() {
		dialog2 = new DialogUtil(this);
		registone = (Button) findViewById(R.id.bt_registone);
		registone.setOnClickListener(this);
		registName = (EditText) findViewById(R.id.et_registname);
		avlidate = (EditText) findViewById(R.id.et_yanzheng);
		getcode = (Button) findViewById(R.id.getcode);
		getcode.setOnClickListener(this);
		getcode.setBackgroundColor(getResources().getColor(R.color.myblue));
		getcode.setText("获取验证码");
		registpsd = (EditText) findViewById(R.id.et_registpsd);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.getcode:// 获取验证码
			name = registName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(getApplicationContext(), "用户名不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!checkMobile(name)) {
				Toast.makeText(getApplicationContext(), "手机号格式不正确",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog's listener does nothing; either request callback dismisses the dialog.
			only = new DialogOnlyone(this, new DialogOnlyone.DialogListener() {

				@Override
				public void onClick(View v) {

				}
			});
			only.show();
			time = new TimeCount(60000, 1000);
			time.start();
			if (!getnpsd) {
				url = "http://app.schoolhub.example/api/m/ucent/registCode.html";
			} else {
				url = "http://app.schoolhub.example/api/m/ucent/findPsdCode.html";
			}
			FinalHttp fp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("mobile", name);
			fp.post(url, params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					only.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(t);
						// optInt gives 0 when isOk is missing or not numeric, so such a reply is
						// handled like isOk 0.
						int isok = jsonObject.optInt("isOk");
						// isOk 0 opens the already-registered dialog. Ensure restarts this
						// activity in recovery mode, cancel opens LoginActivity, and both close
						// this screen. Any other value leaves nothing on screen once the waiting
						// dialog is dismissed.
						if (isok == 0) {
							dialog = new DialogCustom(RegistActivity.this,
									"您的手机号已经注册过了", false, true, R.drawable.done,
									R.drawable.denglu, new DialogCustom.DialogListener() {

										@Override
										public void onClick(View v) {
											switch (v.getId()) {
											case R.id.ensure:
												Intent npsd = new Intent(
														RegistActivity.this,
														RegistActivity.class);
												npsd.putExtra("npsd", true);
												startActivity(npsd);
												closeActivity();
												break;
											case R.id.cancel:
												Intent intent = new Intent(
														RegistActivity.this,
														LoginActivity.class);
												startActivity(intent);
												closeActivity();
												break;
											}

										}
									});
							dialog.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					only.dismiss();
					Toast.makeText(getApplicationContext(), strMsg,
							Toast.LENGTH_SHORT).show();
				}
			});

			break;
		case R.id.bt_registone:
			psd = registpsd.getText().toString().trim();
			avlid = avlidate.getText().toString().trim();
			if (TextUtils.isEmpty(psd) || TextUtils.isEmpty(avlid)) {
				Toast.makeText(getApplicationContext(), "验证码或密码不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!checkPsd(psd)) {
				Toast.makeText(getApplicationContext(), "密码格式不正确",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Sign-up posts to regist and recovery to findPsd, both with the same three
			// parameters.
			if (!getnpsd) {
				url = "http://app.schoolhub.example/api/m/ucent/regist.html";
			} else {
				url = "http://app.schoolhub.example/api/m/ucent/findPsd.html";
			}
			dialog2.startProgressDialog();
			FinalHttp fp2 = new FinalHttp();
			AjaxParams params2 = new AjaxParams();
			params2.put("loginName", name);
			params2.put("password", psd);
			params2.put("code", avlid);
			fp2.post(url, params2, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					dialog2.stopProgressDialog();
					if (!TextUtils.isEmpty(t)) {
						String token;
						try {
							JSONObject jsonObject = new JSONObject(t);
							int isok = jsonObject.optInt("isOk");
							// Unlike the code request, success here is isOk 1.
							if (isok == 1) {
								token = jsonObject.optString("token");
								SharePreferenceSave.getInstance(
										getApplicationContext())
										.saveOnlyParameters("token", token);
								SharePreferenceSave.getInstance(
										getApplicationContext())
										.saveOnlyParameters("loginame", name);
								SharePreferenceSave.getInstance(
										getApplicationContext())
										.saveOnlyParameters("loginpsd", psd);
								// Closes without starting another screen; the saved loginame and
								// loginpsd are the keys LoginActivity reads to pre-fill its form.
								RegistActivity.this.closeActivity();
							} else {
								String msg = jsonObject.optString("msg");
								dialog = new DialogCustom(RegistActivity.this, msg, true,
										false,R.drawable.done,R.drawable.done, new DialogCustom.DialogListener() {

											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});
								dialog.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					dialog2.stopProgressDialog();
					Toast.makeText(getApplicationContext(), strMsg,
							Toast.LENGTH_SHORT).show();
				}
			});
			break;
		}
	}

	/**
	 * 10.手机号验证
	 */
	private boolean checkMobile(String mobiles) {
		// Accepts eleven digits: 13 plus any digit, 15 plus any digit but 4, or 18 plus 0 or 5 to
		// 9, then eight more digits. For example, 13812345678 passes, while 15412345678 and
		// 18112345678 fail.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 10.密码验证
	 */
	private boolean checkPsd(String psd) {
		// Accepts 6 to 16 ASCII letters or digits, so abc12 (five characters) fails, and so does
		// any password with a symbol.
		Pattern p = Pattern.compile("^[a-zA-Z0-9]{6,16}$");
		Matcher m = p.matcher(psd);
		return m.matches();
	}

	/**
	 * 10.用户名验证
	 */
	private boolean checkUsername(String mobiles) {
		// Accepts 3 to 16 letters, digits or underscores.
		Pattern p = Pattern.compile("^[a-zA-Z0-9_]{3,16}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Cancels the timer held in the time field, which is the one started by the most
			// recent get-code tap.
			time.cancel();
			getcode.setBackgroundResource(R.drawable.agin_anniu);
			getcode.setBackgroundColor(getResources().getColor(R.color.myblue));
			getcode.setText("获取验证码");
			getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getcode.setClickable(false);
			getcode.setBackgroundColor(getResources().getColor(R.color.gray));
			// Whole seconds by integer division: 9999 ms left shows 9秒.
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
		// Stops a running countdown so its callbacks no longer touch the button once the screen is
		// destroyed.
		if (time != null) {
			time.cancel();
		}
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
}
