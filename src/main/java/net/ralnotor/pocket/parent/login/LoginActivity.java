/*
 * Signs a user in with a login name and password, pre-filling both fields from SharePreferenceSave
 * when both were stored earlier. The login button posts userid, passwd and the device id to the
 * login endpoint. A reply that gets 0 from ParserJson.checkCode and carries userType "3" saves
 * token, name and password, opens TabSample and closes this screen. Any other userType, or a
 * non-zero check, only shows a toast and leaves the user here. The forget link opens
 * ForgetPsdActivity.
 */
package net.ralnotor.pocket.parent.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.activity.TabSample;
import net.ralnotor.pocket.parent.application.MyActivity;
import net.ralnotor.pocket.parent.utils.DialogUtil;
import net.ralnotor.pocket.parent.utils.L;
import net.ralnotor.pocket.parent.utils.ParserJson;
import net.ralnotor.pocket.parent.utils.SharePreferenceSave;
import net.ralnotor.pocket.parent.utils.Tools;

/**
 * 登陆页面
 */
public class LoginActivity extends MyActivity {
	
	private Button login;
	private EditText loginame;
	private EditText password;
	private ImageView delView;
	private TextView tv_forget;//忘记密码
	private DialogUtil dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.appname));
		init();
	}

	private void init() {
		dialog = new DialogUtil(this);
		login = (Button) findViewById(R.id.bt_login);
		login.setOnClickListener(this);
		loginame = (EditText) findViewById(R.id.et_loginame);
		password = (EditText) findViewById(R.id.et_loginpsd);
		delView = (ImageView) findViewById(R.id.del_login);
		delView.setOnClickListener(this);
		String name = SharePreferenceSave.getInstance(
				getApplicationContext()).getParameter(
				"loginame");
		String pswd = SharePreferenceSave.getInstance(
				getApplicationContext()).getParameter(
				"loginpsd");
		// Fields are filled only when both name and password were saved, so a lone saved name is
		// not shown.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pswd)) {
			loginame.setText(name);
			password.setText(pswd);
		}
		
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_forget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.del_login:
			// Clears only the name field; the password field keeps its text.
			loginame.setText("");// 清除输入框内容
			break;
		case R.id.bt_login:
			// Declared final so the callback can save exactly the values that were sent.
			final String name = loginame.getText().toString().trim();
			final String psd = password.getText().toString().trim();
			// If either trimmed field is empty the click does nothing and shows no message.
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(psd)) {
				dialog.startProgressDialog();
				FinalHttp fp = new FinalHttp();
				AjaxParams params = new AjaxParams();
				params.put("userid", name);
				params.put("passwd", psd);
				params.put("deviceId", Tools.getDeviceId());
				fp.post("http://sso.schoolhub.example/api/m/login.html", params,
						new AjaxCallBack<String>() {

							@Override
							public void onSuccess(String t) {
								L.d("TAG", "登陆返回数据");
								dialog.stopProgressDialog();
								if (!TextUtils.isEmpty(t)) {
									int code = ParserJson.checkCode(t);
									if (code == 0) {
										JSONObject body = ParserJson.getBody(t);
										String token = body.getString("token");
										String userType = body
												.getString("userType");
										// Only userType "3" is accepted. Comparing from the
										// literal side also sends a missing userType, which comes
										// back as null, to the toast branch.
										if ("3".equals(userType)) {
											// Token, name and password are written before
											// navigating, so init can pre-fill the form on a later
											// visit.
											SharePreferenceSave
													.getInstance(
															getApplicationContext())
													.saveOnlyParameters("token",
															token);
											SharePreferenceSave
													.getInstance(
															getApplicationContext())
													.saveOnlyParameters(
															"loginame", name);
											SharePreferenceSave
													.getInstance(
															getApplicationContext())
													.saveOnlyParameters(
															"loginpsd", psd);
											Intent intent = new Intent(
													LoginActivity.this,
													TabSample.class);
											startActivity(intent);
											closeActivity();
										} else {
											Toast.makeText(
													getApplicationContext(),
													"请使用家长账号登陆",
													Toast.LENGTH_SHORT).show();
										}

									} else {
										Toast.makeText(getApplicationContext(),
												ParserJson.getMsg(t),
												Toast.LENGTH_SHORT).show();
									}
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// The base callback runs first, then the progress dialog is closed
								// and the library's message is shown as a toast.
								super.onFailure(t, errorNo, strMsg);
								dialog.stopProgressDialog();
								Toast.makeText(getApplicationContext(),
										strMsg, Toast.LENGTH_SHORT).show();
							}
						});
			}
			break;
		case R.id.tv_forget:
			Intent regist = new Intent(this, ForgetPsdActivity.class);
			startActivity(regist);
			break;

		}
	}

	@Override
	public void onResume() {
		// The receiver is registered for the "finish" action on every resume and unregistered once
		// in onDestroy.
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
