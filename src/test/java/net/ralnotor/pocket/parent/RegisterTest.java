/*
 * Drives RegistActivity through registration and password reset. open starts it with the "npsd"
 * extra, which selects find-password mode when true, enters the mobile and taps get code. submit
 * then enters the code and password and taps the submit button. Codes are read back with smsCode.
 * Bad patterns must be refused locally with toasts, an already registered number gets a dialog,
 * and failed requests must leave no dialog showing.
 */
package net.ralnotor.pocket.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.ralnotor.pocket.parent.login.RegistActivity;

/** Register and find password (RegistActivity is opened by intent). */
public class RegisterTest extends AppTestBase {

	private RegistActivity open(boolean findPassword, String mobile) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class);
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, intent.putExtra("npsd", findPassword))
				.setup().get();
		((EditText) regist.findViewById(R.id.et_registname)).setText(mobile);
		// Get code is tapped on every open, so each test already has a code request in flight.
		regist.findViewById(R.id.getcode).performClick();
		return regist;
	}

	private void submit(RegistActivity regist, String code, String password) {
		((EditText) regist.findViewById(R.id.et_yanzheng)).setText(code);
		((EditText) regist.findViewById(R.id.et_registpsd)).setText(password);
		regist.findViewById(R.id.bt_registone).performClick();
	}

	@Test
	public void newMobileRegistersAndKeepsToken() {
		RegistActivity regist = open(false, "13912345678");
		// The code arrives asynchronously; waiting keeps submit from receiving null.
		await(() -> smsCode("13912345678") != null);
		submit(regist, smsCode("13912345678"), "abc123");
		await(regist::isFinishing);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Parameter",
				Context.MODE_PRIVATE);
		assertNotNull(prefs.getString("token", null));
		assertEquals("13912345678", prefs.getString("loginame", null));
	}

	@Test
	public void registeredMobileGetsDialogAndBadPatternsGetToasts() {
		open(false, "13800000001");
		await(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Until the server answers, the latest dialog may be null or lack tv_point.
			TextView point = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_point);
			return point != null && "您的手机号已经注册过了".equals(point.getText().toString());
		});
		open(false, "12345");
		// "12345" fails the local mobile check, so the toast is already shown without await.
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		RegistActivity regist = open(false, "13912345678");
		// The two-character password fails the local check, so the toast appears before any
		// request is sent.
		submit(regist, "123456", "12");
		assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedCodeAndRegisterRequestsFreeTheScreen() {
		network(false);
		RegistActivity regist = open(false, "13912345678");
		// Each failed request must dismiss its progress dialog, first for the code and then for
		// the registration.
		await(AppTestBase::noDialogShowing);
		submit(regist, "123456", "abc123");
		await(AppTestBase::noDialogShowing);
	}

	@Test
	public void findPasswordSetsANewOne() throws Exception {
		RegistActivity regist = open(true, "13800000001");
		await(() -> smsCode("13800000001") != null);
		submit(regist, smsCode("13800000001"), "newpw1");
		await(regist::isFinishing);
		// Signing in with the new password, and getting a token back, shows that the reset took
		// effect.
		assertTrue(signIn("13800000001", "newpw1").length() > 0);
	}
}
