/*
 * Drives the example game through sign-in and payment under Robolectric. The game activity is
 * built, and the sign-in intent it starts is captured and used to build the sign-in screen.
 * Credentials are then typed and submitted, and Backend.waitFor polls until the game starts
 * another activity, the pay screen. That pay intent is built the same way, a pay method is
 * clicked, and the run waits until the pay screen is finishing. Each step relies on the intent
 * recorded on the game activity by the step before it.
 */
package com.veltania.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.veltania.Backend;
import com.veltania.sdk.activity.YWChoosePayActivity;
import com.veltania.sdk.activity.YWLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example game under Robolectric against the stand-in backend, and plays the player's part:
 * signs in as the stand-in's demo user on the sign-in screen and picks a pay method.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() {
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// getNextStartedActivity removes the intent it returns, so later checks see only
		// activities started after this one.
		Intent login = shadowOf(game).getNextStartedActivity();
		System.out.println("sign-in screen opened: " + login.getComponent().getClassName());
		// Without clearing, the wait below would end at once on this leftover intent instead of on
		// the pay screen.
		shadowOf(game).clearNextStartedActivities(); // App's request for the overlay permission
		Activity screen = Robolectric.buildActivity(YWLoginActivity.class, login).setup().get();
		((EditText) screen.findViewById(id(screen, "editText1"))).setText("vtdemo");
		((EditText) screen.findViewById(id(screen, "editText2"))).setText("demo1234");
		screen.findViewById(id(screen, "button2")).performClick();
		// Sign-in finishes asynchronously, so reading the next intent before this poll succeeds
		// would get null.
		Backend.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);

		Intent pay = shadowOf(game).getNextStartedActivity();
		System.out.println("pay screen opened: " + pay.getComponent().getClassName());
		Activity choose = Robolectric.buildActivity(YWChoosePayActivity.class, pay).setup().get();
		choose.findViewById(id(choose, "ll_abpay")).performClick();
		Backend.waitFor(() -> choose.isFinishing());
	}

	/**
	 * Looks up a view id by its resource name in the activity's package; a missing name gives 0,
	 * and findViewById then returns null.
	 */
	private static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}
}
