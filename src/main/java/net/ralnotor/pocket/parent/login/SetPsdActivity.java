/*
 * Resets a password using the verification code and mobile number that GetCodeActivity puts in the
 * Intent extras. Submitting posts code, userid (the mobile number) and the typed new password.
 * Success needs ParserJson.checkCode to return 0 and head.statusCode to equal "000000". On success
 * the head message is shown, the task's stacked screens are finished and LoginActivity is started.
 */
package net.ralnotor.pocket.parent.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.application.MyActivity;
import net.ralnotor.pocket.parent.utils.DialogUtil;
import net.ralnotor.pocket.parent.utils.L;
import net.ralnotor.pocket.parent.utils.ParserJson;
import net.ralnotor.pocket.parent.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据手机获取的验证码重置密码
 */
public class SetPsdActivity extends MyActivity {

	private FinalHttp fp;
	private Button next;
	private EditText edituser;
	private EditText editpsd;
	/**
	 * Verification code from the Intent; onSuccess declares a local int code that shadows this
	 * field.
	 */
	private String code;
	private DialogUtil dialog;
	private String userid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_npsd);
		super.onCreate(savedInstanceState);
		setTitle("设置密码");
		setTopLeftBtn(true, "");
		code = getIntent().getStringExtra("code");
		userid = getIntent().getStringExtra("mobile");
		L.d("TAG", "set,userid="+userid);
		dialog = new DialogUtil(this);
		init();
	}

	private void init() {
		fp = new FinalHttp();
		next = (Button) findViewById(R.id.bt_putnpsd);
		next.setOnClickListener(this);
		edituser = (EditText) findViewById(R.id.et_username);
		editpsd = (EditText) findViewById(R.id.et_registpsd);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_putnpsd:
			// 验证
			String npsd = editpsd.getText().toString().trim();
			// Only emptiness is checked here; no format rule like RegistActivity's checkPsd is
			// applied.
			if (TextUtils.isEmpty(npsd)) {
				Toast.makeText(getApplicationContext(),
						"password can't be empty!", Toast.LENGTH_SHORT).show();
			} else {
				dialog.startProgressDialog();
				String url = Tools.getPath("http://app.schoolhub.example/api/m/ucent/resetPasswdByMobileCode.html", getApplicationContext());
				AjaxParams params = new AjaxParams();
				params.put("code", code);
				params.put("userid", userid);
				params.put("newPasswd", npsd);
				fp.post(url, params, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						dialog.stopProgressDialog();
						if (!TextUtils.isEmpty(t)) {
							int code = ParserJson.checkCode(t);
							if (code == 0) {
								JSONObject head;
								try {
									head = new JSONObject(t).getJSONObject("head");
									String statusCode = head.getString("statusCode");
									// A missing or different statusCode leaves the screen as it is
									// with no message, even though checkCode already returned 0.
									if(TextUtils.isEmpty(statusCode) || !"000000".equals(statusCode)) {
										
									} else {
										Toast.makeText(getApplicationContext(),
												head.getString("msg"), Toast.LENGTH_SHORT)
												.show();
										Intent regist = new Intent(SetPsdActivity.this, LoginActivity.class);
										// finishAffinity closes this activity and those below it
										// in the task that share its affinity, so going back from
										// LoginActivity does not return to the reset flow.
										// startActivity still works from the finishing activity.
										SetPsdActivity.this.finishAffinity();
										startActivity(regist);
									}
								} catch (JSONException e) {
									// A reply without a head object, statusCode or msg ends up
									// here and only prints the stack trace.
									e.printStackTrace();
								}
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
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// Registered for the "finish" action on each resume and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		registerReceiver(broadcastReceiver, filter);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
}
