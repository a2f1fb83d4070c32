/*
 * Checks the floating button the SDK adds over a game screen and the menu window it opens. It
 * reads the views held by Robolectric's window manager and advances the main looper clock to fire
 * the timers. GameActivity starts the SDK and adds the float in onCreate. The first test then
 * drives the float through hiding, opening, item taps with and without a signed-in user, closing
 * and removal. The second test reads the overlay-settings intent that App queued at start-up, then
 * reruns App.onCreate with the permission granted.
 */
package com.veltania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.veltania.sdk.activity.YWLoginActivity;
import com.veltania.sdk.activity.YWUsercenterActivity;
import com.veltania.sdk.activity.YWactiActivity;
import com.veltania.sdk.floatview.FloatView;
import com.veltania.sdk.floatview.SecondFloatView;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Veltania;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The floating menu, and the overlay check when the host starts the SDK's App. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

	public static class GameActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Init runs before addPdCenter, in the same order a host game calls them.
			Veltania.getInstance().Init(this);
			Veltania.getInstance().addPdCenter(this);
		}
	}

	private static List<View> windows(Activity a, Class<?> type) {
		// Collects every view added through this activity's window manager, across all windows,
		// and keeps only those of the given type.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE))).getViews();
		return views.stream().filter(type::isInstance).collect(Collectors.toList());
	}

	private static View item(Activity a, String name) {
		int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
		// Searches each added window for the id and returns the first hit. It returns null once
		// the menu window is gone.
		for (View v : windows(a, View.class)) {
			if (v.findViewById(id) != null) {
				return v.findViewById(id);
			}
		}
		return null;
	}

	private static void later(long ms) {
		// Runs the main-thread tasks due within ms of fake time, which fires the dim, hide and
		// click-delay timers without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuOpensFromTheFloatAndIsRemoved() {
		Infos.getInstance().cleanUser();
		// Setting display_right to true puts the float on the right edge, so its x starts at the
		// screen width minus the float's width.
		RuntimeEnvironment.getApplication().getSharedPreferences("float_view", Context.MODE_PRIVATE).edit()
				.putBoolean("display_right", true).commit();
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		Veltania.getInstance().addPdCenter(game); // a second call adds none
		assertEquals(1, windows(game, FloatView.class).size());
		FloatView floatView = (FloatView) windows(game, FloatView.class).get(0);
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) floatView.getLayoutParams();
		int width = game.getResources().getDisplayMetrics().widthPixels, size = p.width;
		assertEquals(width - size, p.x);

		later(5000); // dims, then hides to the right edge
		assertTrue(floatView.isHide());
		// When hidden, the float is half as wide and its x shifts by that half, so it stays
		// against the right edge. For example, a width of 100 becomes 50, at x = width - 50.
		assertEquals(size / 2, p.width);
		assertEquals(width - size / 2, p.x);

		shadowOf(game).clearNextStartedActivities();
		// The first click opens the menu after a short delay. The second click comes within that
		// delay and is ignored, so only one menu window exists after 100 ms.
		floatView.performClick();
		floatView.performClick(); // too soon: dropped
		later(100);
		assertEquals(1, windows(game, SecondFloatView.class).size());
		// With no user signed in, both menu items lead to the login screen.
		item(game, "ll_logout").performClick();
		assertEquals(YWLoginActivity.class.getName(), started(game));
		item(game, "ll_protect").performClick();
		assertEquals(YWLoginActivity.class.getName(), started(game));

		// Setting the sign, account and password in Infos makes the user count as signed in. The
		// same two items then open the activity centre and the user centre.
		Infos.getInstance().getUser().setSign("sign-vtdemo");
		Infos.getInstance().getUser().setAccount("vtdemo");
		Infos.getInstance().setpassWord(game, "demo1234");
		item(game, "ll_logout").performClick();
		assertEquals(YWactiActivity.class.getName(), started(game));
		item(game, "ll_protect").performClick();
		assertEquals(YWUsercenterActivity.class.getName(), started(game));

		// Tapping the menu window itself closes it; after 200 ms both its views and its window are
		// gone.
		windows(game, SecondFloatView.class).get(0).performClick();
		later(200);
		assertNull(item(game, "ll_logout"));
		assertEquals(0, windows(game, SecondFloatView.class).size());
		later(5000); // the timer runs again
		assertTrue(floatView.isHide());

		// After removal no float is left, and a later addPdCenter adds exactly one again. The
		// final remove and cleanUser leave no float and no user behind for other tests.
		Veltania.getInstance().removePdCenter(game);
		assertEquals(0, windows(game, FloatView.class).size());
		Veltania.getInstance().addPdCenter(game);
		assertEquals(1, windows(game, FloatView.class).size());
		Veltania.getInstance().removePdCenter(game);
		Infos.getInstance().cleanUser();
	}

	@Test
	public void appAsksForTheOverlayPermissionWhenNotGranted() {
		Application app = RuntimeEnvironment.getApplication();
		// App.onCreate ran before this test without the overlay permission and queued the settings
		// intent on the application.
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());

		ShadowSettings.setCanDrawOverlays(true);
		// Running onCreate again with the permission granted queues nothing.
		app.onCreate();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
