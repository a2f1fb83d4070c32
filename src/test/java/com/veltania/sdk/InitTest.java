/*
 * Checks what Veltania.Init does when a host game starts it. The saved user prefs become the
 * signed-in user, and system info is fetched from the server. A second test checks that sdkLogin
 * signs in an account the test first registers with Backend.call. GameActivity is the host screen
 * that calls Init in onCreate, and other test classes reuse it.
 */
package com.veltania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.veltania.Backend;
import com.veltania.sdk.activity.App;
import com.veltania.sdk.callback.LoginCallback;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Veltania;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

	/** The game's own screen: it starts the SDK in onCreate. */
	public static class GameActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Veltania.getInstance().Init(this);
		}
	}

	@Test
	public void initRestoresTheSavedSessionAndFetchesSysInfo() {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof App);
		// Prefs saved before the game screen starts are what Init restores. A sign, userkey and
		// nickname here are enough for islogin to report true.
		app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("sign", "sign-vtdemo")
				.putString("userkey", "key-vtdemo").putString("nickname", "演示").commit();

		Robolectric.buildActivity(GameActivity.class).setup();

		assertTrue(Veltania.getInstance().islogin());
		assertEquals("key-vtdemo", Veltania.getInstance().getUserinfo().getUserkey());
		assertEquals("演示", Veltania.getInstance().getUserinfo().getNickname());
		// System info arrives after a network call, so the test polls until the server url names
		// the test host before it reads the help and more links.
		Backend.waitFor(() -> Infos.getInstance().getSysInfo().getServerurl() != null
				&& Infos.getInstance().getSysInfo().getServerurl().contains("sdk-api.example"));
		assertEquals("http://sdk-api.example/page/help.html", Infos.getInstance().getSysInfo().getHelpurl());
		assertEquals("http://sdk-api.example/page/more.html", Infos.getInstance().getSysInfo().getMoreurl());
	}

	@Test
	public void sdkLoginSignsInAUserRegisteredAtTheStandIn() {
		String account = "t" + System.nanoTime() % 1000000000;
		Backend.call("/user/registNew.json?username=" + account + "&password=pass1234");
		Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Clears any session Init restored, so that sdkLogin is what signs the user in.
		Infos.getInstance().cleanUser();
		JSONObject[] reply = new JSONObject[1];
		Veltania.getInstance().setLoginCallback(new LoginCallback() {
			public void onStart() {
			}

			public void onSuccess(JSONObject jsonobject) {
				reply[0] = jsonobject;
			}

			public void onFailure() {
			}
		});

		Veltania.getInstance().sdkLogin(activity, account, "pass1234");

		// The reply carries the account and userkey, and the same userkey becomes the SDK's user.
		// The activity passed to sdkLogin is finished on success.
		Backend.waitFor(() -> reply[0] != null);
		assertEquals(account, reply[0].optString("account"));
		assertEquals(reply[0].optString("userkey"), Veltania.getInstance().getUserinfo().getUserkey());
		assertTrue(activity.isFinishing());
	}
}
