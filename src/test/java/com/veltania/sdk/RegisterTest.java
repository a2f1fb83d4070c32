/*
 * Exercises registration and phone binding. Tests open the login screen through login and switch
 * it to its register panel, or build the sign-up and binding activities directly, fill fields with
 * SignInTest.type and read the code the backend sent through sentCode. One Calls object is the
 * login callback, set in setUp and again by login, so success or refusal is read from its fields.
 * Replies are awaited with Backend.waitFor, either on a visible result or on SignInTest.httpDone,
 * and toasts are read with ShadowToast or AccountSteps.lastToast.
 */
package com.veltania.sdk;

import static com.veltania.sdk.SignInTest.sentCode;
import static com.veltania.sdk.SignInTest.type;
import static com.veltania.sdk.SignInTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veltania.Backend;
import com.veltania.sdk.InitTest.GameActivity;
import com.veltania.sdk.SignInTest.Calls;
import com.veltania.sdk.activity.YWBindmobileActivity;
import com.veltania.sdk.activity.YWLoginActivity;
import com.veltania.sdk.activity.YWRegisterBindActivity;
import com.veltania.sdk.activity.YWSignupActivity;
import com.veltania.sdk.activity.YWWebActivity;
import com.veltania.sdk.util.Constants;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Veltania;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	Activity game;
	/**
	 * JUnit makes a new instance for each test, so success starts null every time.
	 */
	Calls calls = new Calls();

	@Before
	public void signedOut() {
		Infos.getInstance().cleanUser();
		// systemTime is static, so it is reset here to keep a value from an earlier test out.
		Constants.systemTime = 0;
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Clears intents queued by the game activity's setup, so later next-started checks see
		// only this test's screens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Veltania.getInstance().setLoginCallback(calls);
	}

	static String newPhone() {
		// Eleven digits: 13, then the nanoTime remainder padded to nine, e.g. 1234567 gives
		// 13001234567.
		return "13" + String.format("%09d", System.nanoTime() % 1000000000);
	}

	static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}

	YWLoginActivity registerPanel() {
		Veltania.getInstance().login(game, calls);
		YWLoginActivity screen = Robolectric.buildActivity(YWLoginActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get();
		// button1 switches the login screen to its register panel, checked by register_id becoming
		// visible.
		view(screen, "button1").performClick();
		assertEquals(View.VISIBLE, view(screen, "register_id").getVisibility());
		return screen;
	}

	@Test
	public void registerWithPhoneOnTheLoginScreen() {
		YWLoginActivity screen = registerPanel();
		String phone = newPhone();
		type(screen, "editText1_re", phone);
		view(screen, "yanzm").performClick();
		// The code button stops taking clicks as soon as it is pressed.
		assertFalse(view(screen, "yanzm").isClickable());
		Backend.waitFor(SignInTest::httpDone);
		// Advancing the main looper two seconds lets the countdown rewrite the button text.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(text(screen, "yanzm").endsWith("秒后可重发"));
		type(screen, "editText2_re", sentCode(phone));
		type(screen, "editText3_re", "abc123");
		type(screen, "editText4_re", "abc123");
		view(screen, "button2_re").performClick();
		// A successful registration signs the phone in, closes the screen and stores the password
		// for the next sign-in.
		Backend.waitFor(() -> calls.success != null);

		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertEquals(phone, calls.success.optString("account"));
		assertEquals(phone, Infos.getInstance().getUser().getAccount());
		assertTrue(Veltania.getInstance().islogin());
		assertEquals("abc123", Infos.getInstance().getpassWord(game));
	}

	@Test
	public void registerPanelRefusals() {
		YWLoginActivity screen = registerPanel();
		// Rows follow the order in which the screen checks its fields; each row's message appears
		// only when every earlier check passes, e.g. abcdef and abc12 both fail the length and
		// letters-and-digits rule.
		String[][] cases = { // phone, code, password, repeat, message
				{ "", "", "", "", "请输入手机号" }, { "1380013", "", "", "", "请输入正确手机号" },
				{ "1380013800!", "", "", "", "账号只能包含字母或数字" }, { "13800138001", "", "", "", "请输入密码" },
				{ "13800138001", "", "abcdef", "abcdef", "密码长度应为6-20位,必须包含数字和字母" },
				{ "13800138001", "", "abc12", "abc12", "密码长度应为6-20位,必须包含数字和字母" },
				{ "13800138001", "", "abc123", "", "请再次输入新密码" },
				{ "13800138001", "", "abc123", "abc124", "确认密码与密码不同" },
				{ "13800138001", "", "abc123", "abc123", "请先获取验证码" } };
		for (String[] c : cases) {
			type(screen, "editText1_re", c[0]);
			type(screen, "editText2_re", c[1]);
			type(screen, "editText3_re", c[2]);
			type(screen, "editText4_re", c[3]);
			view(screen, "button2_re").performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// The code button checks the phone on its own and shows a different message from the
		// submit check.
		type(screen, "editText1_re", "1380013");
		view(screen, "yanzm").performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// a code the server refused to send lets no empty code through
		type(screen, "editText1_re", "1380013800a");
		view(screen, "yanzm").performClick();
		// httpDone waits for the refused request's thread to end, so its reply is handled before
		// submitting.
		Backend.waitFor(SignInTest::httpDone);
		type(screen, "editText2_re", "");
		view(screen, "button2_re").performClick();
		assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

		String phone = newPhone();
		type(screen, "editText1_re", phone);
		view(screen, "yanzm").performClick();
		Backend.waitFor(SignInTest::httpDone);
		// A made-up code against one that was really sent must give the wrong-code toast and no
		// sign-in.
		type(screen, "editText2_re", "000000");
		view(screen, "button2_re").performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(calls.success);
	}

	@Test
	public void signUpScreenRegistersTheOfferedAccount() {
		YWSignupActivity screen = Robolectric.buildActivity(YWSignupActivity.class).setup().get();
		// The sign-up screen fetches a suggested account, then fills both password fields with the
		// same value that begins with it.
		Backend.waitFor(() -> text(screen, "editText1").length() > 0);
		String account = text(screen, "editText1");
		assertTrue(text(screen, "editText2").startsWith(account));
		assertEquals(text(screen, "editText2"), text(screen, "editText3"));
		view(screen, "button1").performClick();
		Backend.waitFor(() -> calls.success != null);

		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(account, Infos.getInstance().getUser().getAccount());
		// The account is also written to the user shared preferences.
		assertEquals(account, game.getSharedPreferences("user", Context.MODE_PRIVATE).getString("account", ""));
		assertTrue(Veltania.getInstance().islogin());
		assertTrue(screen.isFinishing());
		// After sign-up the screen starts the bind-phone screen.
		assertEquals(YWRegisterBindActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signUpRulesAgreementAndTerms() {
		// The test waits for the server URL from Init before opening the terms link, whose page
		// address is built from it.
		Veltania.getInstance().Init(game);
		Backend.waitFor(() -> Infos.getInstance().getSysInfo().getServerurl() != null);
		YWSignupActivity screen = Robolectric.buildActivity(YWSignupActivity.class).setup().get();
		Backend.waitFor(() -> text(screen, "editText1").length() > 0);
		view(screen, "textView2").performClick();
		Intent terms = shadowOf(screen).getNextStartedActivity();
		assertEquals(YWWebActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals("http://sdk-api.example/page/service.html", terms.getStringExtra(Constants.URL));

		// A blank space counts as no password, and an all-digit password fails the
		// letters-and-digits rule.
		String[][] cases = { // account, password, repeat, message
				{ "", "", "", "请输入账号" }, { "abc", "", "", "账号长度应为4-16位" }, { "abc!", "", "", "账号只能包含字母或数字" },
				{ "abcd", " ", "", "请输入密码" }, { "abcd", "123456", "123456", "密码长度应为6-20位,必须包含数字和字母" },
				{ "abcd", "abc123", "", "请再次输入新密码" }, { "abcd", "abc123", "abc12", "确认密码与密码不同" } };
		for (String[] c : cases) {
			type(screen, "editText1", c[0]);
			type(screen, "editText2", c[1]);
			type(screen, "editText3", c[2]);
			view(screen, "button1").performClick();
			assertEquals(c[3], AccountSteps.lastToast());
		}
		type(screen, "editText3", "abc123");
		// imageButton1 toggles the agreement: the first click unticks it and blocks sign-up even
		// with valid fields, the second ticks it again, after which the mismatch check shows the
		// normal checks are back in force.
		view(screen, "imageButton1").performClick();
		view(screen, "button1").performClick();
		assertEquals("请先同意娱玩用户协议", AccountSteps.lastToast());
		view(screen, "imageButton1").performClick();
		type(screen, "editText3", "abc12");
		view(screen, "button1").performClick();
		assertEquals("确认密码与密码不同", AccountSteps.lastToast());
		assertNull(calls.success);
	}

	/** Signs in through sdkLogin from a fresh game screen (a signed-in login closes the screen it is given). */
	void signIn(String account) {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Cleared so waitFor sees this sign-in and not an earlier success.
		calls.success = null;
		Veltania.getInstance().sdkLogin(game, account, "abc123");
		Backend.waitFor(() -> calls.success != null);
	}

	/** Registers a fresh account on the stand-in and signs it in. */
	void signInNewAccount() {
		String account = "t" + System.nanoTime() % 1000000000;
		// Registered on the backend directly with abc123, the password signIn uses.
		Backend.call("/user/registNew.json?username=" + account + "&password=abc123");
		signIn(account);
	}

	@Test
	public void bindMobleBindsAPhoneOrSaysItIsBound() {
		signInNewAccount();
		// For an account without a phone, bindMoble starts the bind screen from the game activity.
		Veltania.getInstance().bindMoble();
		YWRegisterBindActivity screen = Robolectric
				.buildActivity(YWRegisterBindActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		String phone = newPhone();
		type(screen, "editText1", phone);
		view(screen, "button1").performClick();
		Backend.waitFor(() -> "验证码已发送,请查收".equals(AccountSteps.lastToast()));
		// Once the code is sent, button1 turns into a countdown label.
		assertTrue(text(screen, "button1").startsWith("获取验证码("));
		type(screen, "editText2", sentCode(phone));
		view(screen, "button3").performClick();
		Backend.waitFor(screen::isFinishing);
		assertEquals("绑定成功", AccountSteps.lastToast());
		// The bind is confirmed on the backend's user info, not only by the toast.
		String info = Backend.call("/user/info.json?userkey=" + Infos.getInstance().getUser().getUserkey());
		assertTrue(info.contains("\"mobile\":\"" + phone + "\""));

		// Signing in with the phone shows it now works as an account name; bindMoble then only
		// toasts and starts nothing.
		signIn(phone);
		Veltania.getInstance().bindMoble();
		assertEquals("已绑定", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void bindmobileScreenFirstBindsThenOffersAChange() {
		signInNewAccount();
		YWBindmobileActivity first = Robolectric.buildActivity(YWBindmobileActivity.class).setup().get();
		// The header title separates the two modes: bind while no phone is set, change once one is
		// bound.
		assertEquals("绑定手机", text(first, "header_title"));
		String phone = newPhone();
		type(first, "editText1", phone);
		view(first, "button3").performClick();
		Backend.waitFor(() -> "验证码已发送,请查收".equals(AccountSteps.lastToast()));
		type(first, "editText3", sentCode(phone));
		view(first, "button2").performClick();
		Backend.waitFor(first::isFinishing);
		assertEquals("绑定成功", AccountSteps.lastToast());

		signIn(phone);
		YWBindmobileActivity after = Robolectric.buildActivity(YWBindmobileActivity.class).setup().get();
		assertEquals("手机绑定变更", text(after, "header_title"));
	}
}
