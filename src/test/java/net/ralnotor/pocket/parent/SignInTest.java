package net.ralnotor.pocket.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.ralnotor.pocket.parent.activity.TabSample;
import net.ralnotor.pocket.parent.login.ForgetPsdActivity;
import net.ralnotor.pocket.parent.login.GetCodeActivity;
import net.ralnotor.pocket.parent.login.LoginActivity;
import net.ralnotor.pocket.parent.login.SetPsdActivity;

/** Log in and the forgotten password. */
public class SignInTest extends AppTestBase {

	private LoginActivity login(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_loginame)).setText(name);
		((EditText) login.findViewById(R.id.et_loginpsd)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}

	@Test
	public void parentLogsInAndLoginIsSaved() {
		LoginActivity login = login("parent01", "123456");
		await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(TabSample.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Parameter",
				Context.MODE_PRIVATE);
		assertNotNull(prefs.getString("token", null));
		assertEquals("parent01", prefs.getString("loginame", null));
		assertEquals("123456", prefs.getString("loginpsd", null));
	}

	@Test
	public void refusesTeacherWrongPasswordAndEmptyFields() {
		LoginActivity teacher = login("teacher01", "123456");
		await(() -> "请使用家长账号登陆".equals(ShadowToast.getTextOfLatestToast()));
		LoginActivity wrong = login("parent01", "bad");
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		LoginActivity empty = login("parent01", "");
		await(() -> true);
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(teacher).getNextStartedActivity());
		assertNull(shadowOf(wrong).getNextStartedActivity());
		assertNull(shadowOf(empty).getNextStartedActivity());
		empty.findViewById(R.id.del_login).performClick();
		assertEquals("", ((EditText) empty.findViewById(R.id.et_loginame)).getText().toString());
	}

	@Test
	public void forgotPasswordSetsANewOne() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget).performClick();
		ForgetPsdActivity forget = follow(login, ForgetPsdActivity.class);
		((EditText) forget.findViewById(R.id.et_registname)).setText("13800000001");
		forget.findViewById(R.id.bt_putnuser).performClick();
		GetCodeActivity getCode = follow(forget, GetCodeActivity.class);
		getCode.findViewById(R.id.getcode).performClick();
		await(() -> smsCode("13800000001") != null);
		assertTrue(((TextView) getCode.findViewById(R.id.getcode)).getText().toString().endsWith("秒"));
		getCode.findViewById(R.id.bt_putncode).performClick();
		assertEquals("can't be empty", ShadowToast.getTextOfLatestToast());
		((EditText) getCode.findViewById(R.id.et_yanzheng)).setText(smsCode("13800000001"));
		getCode.findViewById(R.id.bt_putncode).performClick();
		SetPsdActivity setPsd = follow(getCode, SetPsdActivity.class);
		setPsd.findViewById(R.id.bt_putnpsd).performClick();
		assertEquals("password can't be empty!", ShadowToast.getTextOfLatestToast());
		((EditText) setPsd.findViewById(R.id.et_registpsd)).setText("654321");
		setPsd.findViewById(R.id.bt_putnpsd).performClick();
		await(() -> shadowOf(setPsd).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(setPsd).getNextStartedActivity().getComponent().getClassName());

		signIn("parent01", "654321");
		login("parent01", "123456");
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedCodeAndResetRequestsFreeTheScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetCodeActivity.class).putExtra("mobile", "13800000001");
		GetCodeActivity getCode = Robolectric.buildActivity(GetCodeActivity.class, intent).setup().get();
		SetPsdActivity setPsd = Robolectric.buildActivity(SetPsdActivity.class,
				intent.setClass(getCode, SetPsdActivity.class).putExtra("code", "123456")).setup().get();
		network(false);
		getCode.findViewById(R.id.getcode).performClick();
		await(AppTestBase::noDialogShowing);
		((EditText) setPsd.findViewById(R.id.et_registpsd)).setText("654321");
		setPsd.findViewById(R.id.bt_putnpsd).performClick();
		await(AppTestBase::noDialogShowing);
	}
}
