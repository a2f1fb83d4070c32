/*
 * Covers sign-in, sign-out and the login popup. Calls records what the SDK hands to a
 * LoginCallback. Tests open YWLoginActivity through login, or restore a session by writing the
 * user preferences and calling Init, then assert the callback, toasts, preferences and the Infos
 * user. The static helpers view, type, httpDone and sentCode are shared with RegisterTest, and
 * replies that arrive off the main thread are awaited with Backend.waitFor.
 */
package com.veltania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.veltania.Backend;
import com.veltania.sdk.InitTest.GameActivity;
import com.veltania.sdk.activity.YWLoginActivity;
import com.veltania.sdk.activity.YWWebActivity;
import com.veltania.sdk.callback.LoginCallback;
import com.veltania.sdk.callback.LogoutCallback;
import com.veltania.sdk.util.Constants;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Veltania;
import com.veltania.sdk.view.UserLoginPop;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/** Records what the SDK hands to the game's login callback. */
	static class Calls implements LoginCallback {
		JSONObject success;
		/**
		 * Counters, so a test can tell how often each hook ran, e.g. two closes give failures 2.
		 */
		int starts, failures;

		public void onStart() {
			starts++;
		}

		public void onSuccess(JSONObject json) {
			success = json;
		}

		public void onFailure() {
			failures++;
		}
	}

	Activity game;

	@Before
	public void signedOut() {
		Infos.getInstance().cleanUser();
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Clears the application's queue of started activities so the check in openLoginScreen
		// sees only login's intent.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	static View view(Activity a, String name) {
		// An unknown name resolves to id 0, giving a null view.
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	static void type(Activity a, String name, String text) {
		((EditText) view(a, name)).setText(text);
	}

	YWLoginActivity openLoginScreen(Calls calls) {
		Veltania.getInstance().login(game, calls);
		Intent started = shadowOf(game).getNextStartedActivity();
		// Nobody is signed in, so login must start the login screen rather than answer at once.
		assertEquals(YWLoginActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(YWLoginActivity.class, started).setup().get();
	}

	@Test
	public void signInByScreenKeepsTheUserAndFillsTheNextScreen() {
		Calls calls = new Calls();
		YWLoginActivity screen = openLoginScreen(calls);
		type(screen, "editText1", "vtdemo");
		type(screen, "editText2", "demo1234");
		view(screen, "button2").performClick();
		Backend.waitFor(() -> calls.success != null);

		assertEquals("sign-vtdemo", calls.success.optString("sign"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertTrue(Veltania.getInstance().islogin());
		assertEquals("vtdemo", Infos.getInstance().getUser().getAccount());
		SharedPreferences user = game.getSharedPreferences("user", Context.MODE_PRIVATE);
		// A successful sign-in writes sign, userkey, nickname, account and password to the user
		// preferences.
		assertEquals("sign-vtdemo", user.getString("sign", ""));
		assertEquals("key-vtdemo", user.getString("userkey", ""));
		assertEquals("演示玩家", user.getString("nickname", ""));
		assertEquals("vtdemo", user.getString("account", ""));
		assertEquals("demo1234", user.getString("password", ""));

		Infos.getInstance().cleanUser(); // as after a restart: the account comes from the preferences
		// Built without an intent, the next screen fills both fields from those preferences.
		YWLoginActivity next = Robolectric.buildActivity(YWLoginActivity.class).setup().get();
		assertEquals("vtdemo", ((EditText) view(next, "editText1")).getText().toString());
		assertEquals("demo1234", ((EditText) view(next, "editText2")).getText().toString());
	}

	@Test
	public void signInScreenRefusesAndGivesUp() {
		Calls calls = new Calls();
		YWLoginActivity screen = openLoginScreen(calls);
		type(screen, "editText1", "");
		view(screen, "button2").performClick();
		assertEquals("请输入账号", AccountSteps.lastToast());
		type(screen, "editText1", "vtdemo");
		type(screen, "editText2", " ");
		view(screen, "button2").performClick();
		assertEquals("请输入密码", AccountSteps.lastToast());
		// Empty account and blank password are refused on the screen itself, so onStart never ran.
		assertEquals(0, calls.starts);

		type(screen, "editText2", "wrong99");
		view(screen, "button2").performClick();
		// A wrong password leaves the screen open and nobody signed in.
		Backend.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(calls.success);
		assertFalse(screen.isFinishing());
		assertFalse(Veltania.getInstance().islogin());

		// Closing with gb_image and pressing back on a second screen each report one failure, so
		// failures reaches 2.
		view(screen, "gb_image").performClick();
		assertTrue(screen.isFinishing());
		Robolectric.buildActivity(YWLoginActivity.class).setup().get().onBackPressed();
		assertEquals(2, calls.failures);
		assertNull(calls.success);
	}

	@Test
	public void activityLinkOpensTheReturnedPageOrShowsTheRefusal() throws Exception {
		YWLoginActivity screen = openLoginScreen(new Calls());
		view(screen, "game_lj").performClick();
		Backend.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(YWWebActivity.class.getName(), web.getComponent().getClassName());
		// The page URL carries the app id from the manifest metadata.
		assertEquals("http://sdk-api.example/page/activity.html?appId=vt1001", web.getStringExtra(Constants.URL));

		// With the manifest app id set to 0 the request is refused: a toast shows and no page
		// starts.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData
				.putString("VELTANIA_APPID", "0");
		view(screen, "game_lj").performClick();
		Backend.waitFor(() -> "该游戏暂无活动".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void signInWhenSignedInHandsOnTheUsersInfo() {
		// The session is saved without nickname or mobile, so the values checked below come from
		// the user info login fetches, and no screen starts.
		game.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("sign", "sign-vtdemo")
				.putString("userkey", "key-vtdemo").putString("account", "vtdemo").commit();
		Veltania.getInstance().Init(game);
		Calls calls = new Calls();
		Veltania.getInstance().login(game, calls);
		Backend.waitFor(() -> calls.success != null);

		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals("演示玩家", calls.success.optString("nickname"));
		assertEquals("13800138000", calls.success.optString("mobile"));
		assertEquals("key-vtdemo", calls.success.optString("userkey"));
		assertEquals("vtdemo", calls.success.optString("account"));
	}

	@Test
	public void popupRegistersAndSignsIn() {
		Calls calls = new Calls();
		Veltania.getInstance().setLoginCallback(calls);
		// The popup reports to the callback set by setLoginCallback, as none is passed to it.
		UserLoginPop pop = new UserLoginPop(game);
		pop.showAtLocation(game.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		View root = pop.getContentView();
		Function<String, View> v = n -> root.findViewById(game.getResources().getIdentifier(n, "id", game.getPackageName()));

		v.apply("button1").performClick();
		assertEquals(View.VISIBLE, v.apply("register_id").getVisibility());
		// a code the server refused to send lets no empty code through
		((EditText) v.apply("editText1_re")).setText("1390013800a");
		v.apply("yanzm").performClick();
		Backend.waitFor(SignInTest::httpDone);
		((EditText) v.apply("editText3_re")).setText("abc123");
		((EditText) v.apply("editText4_re")).setText("abc123");
		v.apply("button2_re").performClick();
		assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
		// 139 plus eight padded digits keeps the number 11 long.
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
		((EditText) v.apply("editText1_re")).setText(phone);
		v.apply("yanzm").performClick();
		Backend.waitFor(SignInTest::httpDone);
		((EditText) v.apply("editText2_re")).setText(sentCode(phone));
		((EditText) v.apply("editText3_re")).setText("abc123");
		((EditText) v.apply("editText4_re")).setText("abc123");
		v.apply("button2_re").performClick();
		Backend.waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));

		// gb_image_re leaves the register panel for the sign-in fields in the same popup.
		v.apply("gb_image_re").performClick();
		((EditText) v.apply("editText1")).setText(phone);
		((EditText) v.apply("editText2")).setText("abc123");
		v.apply("button2").performClick();
		// The popup closes on submit, before the reply arrives.
		assertFalse(pop.isShowing());
		Backend.waitFor(() -> calls.success != null);
		assertEquals(phone, Infos.getInstance().getUser().getAccount());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	/** No HttpUtils request is still running (its reply is then on the main looper). */
	static boolean httpDone() {
		// Scans every live thread for the name HttpUtils; any request still running under that
		// name makes this false.
		return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("HttpUtils"));
	}

	/** The last code the stand-in sent to this phone. */
	static String sentCode(String phone) {
		// The regex keeps only the digits of valcode; if the reply has no such field, replaceAll
		// returns it whole.
		return Backend.call("/test/valcode?mobile=" + phone).replaceAll(".*\"valcode\":\"(\\d+)\".*", "$1");
	}

	/** A saved session, restored by Init. */
	SharedPreferences savedSession() {
		SharedPreferences user = game.getSharedPreferences("user", Context.MODE_PRIVATE);
		user.edit().putString("sign", "sign-vtdemo").putString("userkey", "key-vtdemo").putString("nickname", "演示")
				.putString("account", "vtdemo").putString("password", "demo1234").commit();
		// Init reads these preferences, so islogin is true afterwards.
		Veltania.getInstance().Init(game);
		assertTrue(Veltania.getInstance().islogin());
		return user;
	}

	@Test
	public void signOutEndsTheSession() {
		SharedPreferences user = savedSession();
		// logout sets sign, userkey and nickname to empty strings instead of removing them.
		Veltania.getInstance().logout();
		assertFalse(Veltania.getInstance().islogin());
		assertEquals("", user.getString("sign", "-"));
		assertEquals("", user.getString("userkey", "-"));
		assertEquals("", user.getString("nickname", "-"));

		user = savedSession();
		Boolean[] out = new Boolean[1];
		// Unlike logout, loginout empties the preferences completely and reports false to
		// onSuccess.
		Veltania.getInstance().loginout(game, new LogoutCallback() {
			public void onStart() {
			}

			public void onSuccess(Boolean is) {
				out[0] = is;
			}

			public void onFailure() {
			}
		});
		assertEquals(Boolean.FALSE, out[0]);
		assertFalse(Veltania.getInstance().islogin());
		assertTrue(user.getAll().isEmpty());
	}
}
