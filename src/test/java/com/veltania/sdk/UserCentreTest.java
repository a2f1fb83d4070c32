/*
 * Tests the user centre screen: the signed-in user's name, balance and unread badge, the links to
 * its sub-screens, the honour and achievement entries switched by the host's meta-data, and
 * signing out. Views are found by resource name through the activity's getResId. Each test signs
 * up a new account through AccountSteps before building the screen. Sign-out goes through a
 * confirmation dialog and ends in the LogoutCallback set on Veltania.
 */
package com.veltania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltania.Backend;
import com.veltania.sdk.activity.YWChangepwdActiviry;
import com.veltania.sdk.activity.YWChengjiuActivity;
import com.veltania.sdk.activity.YWCustomActivity;
import com.veltania.sdk.activity.YWFuliActivity;
import com.veltania.sdk.activity.YWMsgActivity;
import com.veltania.sdk.activity.YWRechargeActivity;
import com.veltania.sdk.activity.YWRongyuActivity;
import com.veltania.sdk.activity.YWUsercenterActivity;
import com.veltania.sdk.callback.LogoutCallback;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Veltania;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

	static String text(YWUsercenterActivity a, String id) {
		return ((TextView) a.findViewById(a.getResId(id))).getText().toString();
	}

	@Test
	public void showsTheUserItsUnreadCountAndOpensItsScreens() throws Exception {
		// The account name is t plus nanoTime modulo 1e9, at most ten characters, so each run
		// signs up a different account.
		String account = "t" + System.nanoTime() % 1000000000;
		AccountSteps.signUp(account, "abc123");
		// A credit of 5 shows as " 5娱玩币", with a leading space that the screen adds.
		Backend.call("/test/credit?account=" + account + "&amount=5");
		YWUsercenterActivity a = Robolectric.buildActivity(YWUsercenterActivity.class).setup().get();
		View badge = a.findViewById(a.getResId("textView8"));
		// Both the badge and the balance arrive after the screen is built, so the wait covers both
		// before anything is read.
		Backend.waitFor(() -> badge.getVisibility() == View.VISIBLE && text(a, "tv_money").length() > 0);
		assertEquals("测试玩家", text(a, "tv_nickname"));
		assertEquals(" 5娱玩币", text(a, "tv_money"));
		assertEquals("3", text(a, "textView8"));
		assertEquals(View.VISIBLE, a.findViewById(a.getResId("rongyu")).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(a.getResId("chengjiu")).getVisibility());

		// Pairs of a view name and the activity that clicking it must start; the clicks go in
		// order and each one checks the next started activity.
		Object[][] links = { { "consume_center", YWMsgActivity.class }, { "pay_note", YWRechargeActivity.class },
				{ "consume_note", YWCustomActivity.class }, { "chengjiu", YWChengjiuActivity.class },
				{ "fuli", YWFuliActivity.class }, { "rongyu", YWRongyuActivity.class },
				{ "change_pwd", YWChangepwdActiviry.class } };
		for (Object[] l : links) {
			a.findViewById(a.getResId((String) l[0])).performClick();
			assertEquals(((Class<?>) l[1]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}

		Context app = RuntimeEnvironment.getApplication();
		// The mutable package info lets the test change the meta-data that screens built
		// afterwards read.
		ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		info.metaData.putString("VELTANIA_HONOR", "close");
		// VELTANIA_HONOR set to close hides rongyu, and VELTANIA_ACHIEVE missing altogether hides
		// chengjiu as well.
		info.metaData.remove("VELTANIA_ACHIEVE");
		YWUsercenterActivity closed = Robolectric.buildActivity(YWUsercenterActivity.class).setup().get();
		assertEquals(View.GONE, closed.findViewById(closed.getResId("rongyu")).getVisibility());
		assertEquals(View.GONE, closed.findViewById(closed.getResId("chengjiu")).getVisibility());
		info.metaData = null; // a host that declares no meta-data
		YWUsercenterActivity bare = Robolectric.buildActivity(YWUsercenterActivity.class).setup().get();
		// With no meta-data bundle at all the screen still builds, and the honour entry is hidden.
		assertEquals(View.GONE, bare.findViewById(bare.getResId("rongyu")).getVisibility());
	}

	@Test
	public void exitAsksThenSignsOutAndTellsTheGame() throws Exception {
		AccountSteps.signUp("t" + System.nanoTime() % 1000000000, "abc123");
		// Init with a plain activity comes before the callback is set and the screen is built.
		Veltania.getInstance().Init(Robolectric.buildActivity(Activity.class).setup().get());
		// null means the callback has not been called yet.
		Boolean[] told = { null };
		Veltania.getInstance().setLogOutCallback(new LogoutCallback() {
			public void onStart() {
			}

			public void onSuccess(Boolean is) {
				told[0] = is;
			}

			public void onFailure() {
			}
		});
		YWUsercenterActivity a = Robolectric.buildActivity(YWUsercenterActivity.class).setup().get();

		a.findViewById(a.getResId("exit")).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您确定要退出登录吗?", ((TextView) d.findViewById(a.getResId("textView1"))).getText().toString());
		// The dialog's button2 backs out: no callback is made and the user stays signed in.
		d.findViewById(a.getResId("button2")).performClick();
		assertNull(told[0]);
		assertTrue(Veltania.getInstance().islogin());

		a.findViewById(a.getResId("exit")).performClick();
		// button1 confirms: the callback gets true, the screen finishes and the sign is cleared.
		ShadowDialog.getLatestDialog().findViewById(a.getResId("button1")).performClick();
		assertEquals(Boolean.TRUE, told[0]);
		assertTrue(a.isFinishing());
		assertTrue(TextUtils.isEmpty(Infos.getInstance().getUser().getSign()));
		// The stored sign in the user preferences is overwritten with "", not removed, since a
		// removed key would give the null default.
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getString("sign", null));
	}
}
