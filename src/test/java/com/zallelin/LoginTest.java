/*
 * Drives the login, registration and password screens through Robolectric: each test builds an
 * activity, types into its fields, clicks a view and idles the main looper so queued work runs
 * before the assertions. Outcomes are read from three places: the latest toast, the shared
 * preferences named "login", and the records in the test server's store. When a screen hands over
 * to the next, the Intent it started is taken from its shadow and used to build the next activity,
 * so a whole chain runs in order. Toasts that are not there right after the click are awaited with
 * waitFor instead of asserted at once.
 */
package com.zallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zallelin.LoginRegistration.EnterActivity;
import com.zallelin.LoginRegistration.ForgetPasswordTelFirstActivity;
import com.zallelin.LoginRegistration.ForgetPasswordTelSecActivity;
import com.zallelin.LoginRegistration.ForgetPasswordTelThirdActivity;
import com.zallelin.LoginRegistration.PasswordSuccessActivity;
import com.zallelin.LoginRegistration.RegisterActivity;
import com.zallelin.LoginRegistration.RegisterSuccessActivity;
import com.zallelin.LoginRegistration.SetPasswordActivity;
import com.zallelin.LoginRegistration.TermOfServiceActivity;
import com.zallelin.util.GETUUID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.vov.vitamio.utils.Crypto;

import java.time.Duration;

/** Jobs 27-30: log in, register, reset and change the password. */
public class LoginTest extends AppTest {

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		// With a null Intent an explicit one for the class is built. setup() takes the activity
		// through create, start, post-create, resume and visible before it is returned.
		return Robolectric.buildActivity(c, i == null ? new Intent(RuntimeEnvironment.getApplication(), c) : i).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs the tasks already posted to the main looper, so handlers the click queued
		// have run before the caller asserts. Work posted with a delay stays pending.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitToast(String text) {
		// Only the latest toast is compared. If a toast with the same text is still the latest
		// from an earlier step, the wait ends at once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static SharedPreferences login() {
		// The app keeps the logged-in user here. Reading with the default "" lets a test assert
		// that nothing was saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	private static String next(Activity a) {
		// peekNextStartedActivity leaves the Intent queued, so a later getNextStartedActivity
		// still sees it. Null means no activity was started.
		Intent i = shadowOf(a).peekNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Types a phone, gets the SMS code the server sent to it and types that. */
	private static void smsCode(Activity a, String phone) {
		type(a, R.id.et_phone_num, phone);
		// This click asks for the code. The toast shows the request went through before the sent
		// code is read.
		click(a, R.id.bn_sms_code);
		waitToast("提交成功");
		// The code comes from the test server's record of what it sent to this number, so the
		// phone must be the one just typed.
		type(a, R.id.et_sms_code, server.lastSmsCode(phone));
	}

	/** EnterActivity as the Me tab's bt_enter starts it; the login leaves the user in "login". */
	@Test
	public void passwordLogin() {
		EnterActivity a = start(EnterActivity.class, null);
		type(a, R.id.et_username, "mingri");
		type(a, R.id.et_password, "123456");
		click(a, R.id.bn_common_login);
		// A successful login finishes the activity, which is what the wait watches for. The toast
		// and the result code are only asserted after that.
		waitFor(a::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(EnterActivity.LOGIN_COMMON, shadowOf(a).getResultCode());
		assertEquals("1", login().getString("user_id", ""));
		assertEquals("common", login().getString("userLoginType", ""));
		// The device sign is computed again here. It must match both the copy saved in "login" and
		// the one the server now holds for user 1.
		String device = GETUUID.getPhoneSign(a);
		assertEquals(device, login().getString("tel_code", ""));
		assertEquals(device, server.store().user("1").optString("tel_code"));
	}

	/** QQ, Weibo and WeChat sign in through ShareSDK, then quickLogin makes or finds the user. */
	@Test
	public void thirdPartyLogin() {
		// The three arrays are parallel: index k pairs an icon with the login type and the openid
		// expected in the stored record.
		int[] icons = { R.id.iv_qq_login, R.id.iv_sina_login, R.id.iv_weixin_login };
		String[] types = { "qq", "sina", "weixin" };
		String[] openids = { "qq_demo_openid", "sina_demo_uid", "wechat_demo_openid" };
		for (int k = 0; k < 3; k++) {
			// A fresh EnterActivity is built each round, because a successful login finishes the
			// previous one.
			EnterActivity a = start(EnterActivity.class, null);
			click(a, icons[k]);
			waitFor(a::isFinishing);
			// The user is found through the user_id the login saved. Its first third-party binding
			// must name both the type, quoted as a JSON string, and the openid. The binding's JSON
			// text is the failure message.
			JSONObject u = server.store().user(login().getString("user_id", ""));
			String third = u.optJSONArray("third").optJSONObject(0).toString();
			assertTrue(third, third.contains("\"" + types[k] + "\"") && third.contains(openids[k]));
			assertEquals(types[k], login().getString("userLoginType", ""));
		}
	}

	@Test
	public void loginChecksAndWrongPassword() {
		EnterActivity a = start(EnterActivity.class, null);
		// With both fields empty, the username check fires first. These toasts come from the click
		// itself, so they are read without waiting.
		click(a, R.id.bn_common_login);
		assertEquals("请输入用户名或手机号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_username, "mingri");
		click(a, R.id.bn_common_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_password, "wrong1");
		click(a, R.id.bn_common_login);
		// The wrong password is only rejected after the click's own checks pass, so this toast is
		// awaited. The screen then stays open and no user_id is written.
		waitToast("密码错误");
		assertFalse(a.isFinishing());
		assertEquals("", login().getString("user_id", ""));
	}

	/** Register by phone with the SMS code; the success page leads to login; the terms page. */
	@Test
	public void registerByPhone() {
		RegisterActivity a = start(RegisterActivity.class, null);
		smsCode(a, "13512340001");
		Button sms = (Button) a.findViewById(R.id.bn_sms_code);
		// Once a code has been sent, the button is disabled and shows the countdown label.
		assertFalse(sms.isEnabled());
		assertEquals("60秒后重新获取", sms.getText().toString());
		type(a, R.id.et_password, "reg123");
		click(a, R.id.bn_immediateRegistration);
		waitFor(a::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The server keeps the MD5 of the password, not the password itself.
		assertEquals(Crypto.md5("reg123"), server.store().find("users", "phone", "13512340001").optString("password"));
		// The success page is built from the Intent the register screen started, which takes that
		// Intent off the shadow's queue.
		RegisterSuccessActivity done = start(RegisterSuccessActivity.class, shadowOf(a).getNextStartedActivity());
		click(done, R.id.bn_go_login);
		// bn_go_login is checked through the Intent it starts, read with peek.
		assertEquals(EnterActivity.class.getName(), next(done));

		// A second register screen is needed, since the first has finished.
		RegisterActivity b = start(RegisterActivity.class, null);
		click(b, R.id.tv_termOfService);
		TermOfServiceActivity terms = start(TermOfServiceActivity.class, shadowOf(b).getNextStartedActivity());
		click(terms, R.id.iv_return);
		assertTrue(terms.isFinishing());
	}

	@Test
	public void phoneChecks() {
		RegisterActivity a = start(RegisterActivity.class, null);
		type(a, R.id.et_phone_num, "12345678901");
		click(a, R.id.bn_sms_code);
		// This number fails the format check before any request is made. The toast is there at
		// once and no SMS is recorded for it.
		assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastSms("12345678901"));
		// 13800138000 can be sent a code, but its registration is refused further down because the
		// number is already registered.
		smsCode(a, "13800138000");
		type(a, R.id.et_password, "abc123");
		type(a, R.id.et_sms_code, "x");
		click(a, R.id.bn_immediateRegistration);
		// A code that differs from the one sent is refused on the screen itself, with no wait.
		assertEquals("短信验证码不正确", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_sms_code, server.lastSmsCode("13800138000"));
		click(a, R.id.bn_immediateRegistration);
		waitToast("该手机号已注册");
		// The refused registration starts no activity.
		assertNull(next(a));
		ForgetPasswordTelFirstActivity f = start(ForgetPasswordTelFirstActivity.class, null);
		type(f, R.id.et_phone_num, "13712345678");
		click(f, R.id.bn_sms_code);
		// The forget-password screen refuses a number the server does not know, and no SMS is
		// recorded for it.
		waitToast("查无此手机号");
		assertNull(server.lastSms("13712345678"));
	}

	/** Forget password popup → phone and SMS code → new password → back to login, which takes it. */
	@Test
	public void resetForgottenPassword() {
		EnterActivity enter = start(EnterActivity.class, null);
		click(enter, R.id.bn_forget_password);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Choosing the phone option dismisses the popup and starts the first reset screen on the
		// Intent read below.
		popup.getContentView().findViewById(R.id.bn_mobile_get_back).performClick();
		assertFalse(popup.isShowing());
		ForgetPasswordTelFirstActivity first = start(ForgetPasswordTelFirstActivity.class,
				shadowOf(enter).getNextStartedActivity());
		smsCode(first, "13900139000");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("60秒后重新获取", ((Button) first.findViewById(R.id.bn_sms_code)).getText().toString());
		type(first, R.id.et_phone_num, "13800138000");
		click(first, R.id.bn_submit);
		// The code is tied to the number it was sent to. After the phone field is swapped, the
		// same code is refused and no next screen starts.
		assertEquals("短信验证码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(first).getNextStartedActivity());
		type(first, R.id.et_phone_num, "13900139000");
		click(first, R.id.bn_submit);
		Intent toSec = shadowOf(first).getNextStartedActivity();
		// Back on the original number, the submit passes and the number travels to the next screen
		// as the phone_number extra.
		assertEquals("13900139000", toSec.getStringExtra("phone_number"));
		ForgetPasswordTelSecActivity sec = start(ForgetPasswordTelSecActivity.class, toSec);
		type(sec, R.id.et_new_password, "newpw789");
		type(sec, R.id.et_confirm_new_password, "newpw789");
		click(sec, R.id.bn_submit);
		waitFor(sec::isFinishing);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		ForgetPasswordTelThirdActivity third = start(ForgetPasswordTelThirdActivity.class,
				shadowOf(sec).getNextStartedActivity());
		click(third, R.id.bn_go_login);
		// Going to login from the last reset screen closes it and the first reset screen too. The
		// original EnterActivity is left, and the test reuses it to log in.
		assertTrue(third.isFinishing() && first.isFinishing());

		type(enter, R.id.et_username, "13900139000");
		type(enter, R.id.et_password, "newpw789");
		click(enter, R.id.bn_common_login);
		waitFor(enter::isFinishing);
		// 13900139000 logs in as user 2, now with the new password.
		assertEquals("2", login().getString("user_id", ""));
	}

	/** Change the password from the profile page; PasswordSuccessActivity from its manifest entry. */
	@Test
	public void changePassword() throws Exception {
		logIn("1");
		SetPasswordActivity a = start(SetPasswordActivity.class, null);
		type(a, R.id.et_old_password, "123456");
		type(a, R.id.et_new_password, "abc12345");
		type(a, R.id.et_confirm_new_password, "abc12345");
		click(a, R.id.bn_save);
		waitFor(a::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject u = server.store().user("1");
		assertEquals(Crypto.md5("abc12345"), u.optString("password"));
		// The stored password of user 1 is put back to the MD5 of 123456, the password the other
		// tests of this class type for that user.
		u.put("password", Crypto.md5("123456"));
		PasswordSuccessActivity done = start(PasswordSuccessActivity.class, null); // nothing starts it
		click(done, R.id.bt_end);
		assertTrue(done.isFinishing());
	}

	/** The new-password rules of both screens, the old password checked by the server, the device check. */
	@Test
	public void passwordChecks() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordTelSecActivity.class)
				.putExtra("phone_number", "13900139000");
		ForgetPasswordTelSecActivity sec = start(ForgetPasswordTelSecActivity.class, i);
		// Each row holds the new password, its confirmation and the expected toast: too short, a
		// single quote, a slash, then two entries that differ. Every case is refused before any
		// request, so the toast is read right after the click.
		String[][] cases = { { "abc", "abc", "密码长度应是6-16位,不能包含空格" },
				{ "abc'12345", "abc'12345", "密码不能包含敏感字符" }, { "abc/12345", "abc/12345", "密码不能包含敏感字符" },
				{ "abc12345", "abc12346", "两次输入的新密码不一致" } };
		for (String[] c : cases) {
			type(sec, R.id.et_new_password, c[0]);
			type(sec, R.id.et_confirm_new_password, c[1]);
			click(sec, R.id.bn_submit);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		logIn("1");
		// Giving user 1 another device sign on the server makes it differ from this device's.
		// Opening the screen then shows the other-terminal toast and sends the com.telcodeFragment
		// broadcast.
		server.store().user("1").put("tel_code", "other-device");
		SetPasswordActivity set = start(SetPasswordActivity.class, null);
		waitToast("您的账号已经在其它终端登录，请重新登录");
		assertEquals("com.telcodeFragment", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.get(0).getAction());
		type(set, R.id.et_old_password, "wrong1");
		type(set, R.id.et_new_password, "abc\"12345");
		type(set, R.id.et_confirm_new_password, "abc\"12345");
		click(set, R.id.bn_save);
		// The old password is wrong too, yet the quote in the new one is caught first, with no
		// request.
		assertEquals("密码不能包含敏感字符", ShadowToast.getTextOfLatestToast());
		type(set, R.id.et_new_password, "abc12345");
		type(set, R.id.et_confirm_new_password, "abc12345");
		click(set, R.id.bn_save);
		// Only with a clean new password does the old one reach the server, which refuses it. The
		// screen stays open.
		waitToast("原密码错误");
		assertFalse(set.isFinishing());
	}
}
