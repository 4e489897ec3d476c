/*
 * Lets a user who forgot the password enter a phone number, then moves on to GetCodeActivity with
 * it. The only check is that the trimmed text is not empty; an empty entry shows a short toast and
 * the user stays on this page.
 */
package net.ralnotor.pocket.parent.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import net.ralnotor.pocket.parent.R;
import net.ralnotor.pocket.parent.application.MyActivity;

/**
 * 忘记密码: 输入手机号, 然后进入获取验证码页面
 */
public class ForgetPsdActivity extends MyActivity {
	private EditText mobile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_putuser);
		super.onCreate(savedInstanceState);
		setTitle("忘记密码");
		setTopLeftBtn(true, "");
		mobile = (EditText) findViewById(R.id.et_registname);
		findViewById(R.id.bt_putnuser).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click goes to MyActivity first, and only the submit button is handled here.
		super.onClick(v);
		if (v.getId() == R.id.bt_putnuser) {
			String name = mobile.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, GetCodeActivity.class);
				// GetCodeActivity gets the trimmed number under the key "mobile"; this page is not
				// finished, so it stays on the back stack.
				intent.putExtra("mobile", name);
				startActivity(intent);
			}
		}
	}
}
