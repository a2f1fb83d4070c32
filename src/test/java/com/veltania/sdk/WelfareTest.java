/*
 * Drives the welfare screens: the game's activity list with its read marks and game-switch popup,
 * the gift-pack list with claiming and copying a code, and the platform activity list with its
 * detail page. Each test signs in fresh, builds the activity with Robolectric, lets pending work
 * finish with settle, then reads rows and views by their resource names. A controller pause, stop,
 * restart and resume stands for the user coming back to a screen, and shows what that screen
 * reloads.
 */
package com.veltania.sdk;

import static com.veltania.sdk.Screen.dialog;
import static com.veltania.sdk.Screen.row;
import static com.veltania.sdk.Screen.settle;
import static com.veltania.sdk.Screen.signInFresh;
import static com.veltania.sdk.Screen.text;
import static com.veltania.sdk.Screen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.veltania.Backend;
import com.veltania.sdk.activity.ActivityDetailActivity;
import com.veltania.sdk.activity.HuodongPingtaiActivity;
import com.veltania.sdk.activity.YWFuliActivity;
import com.veltania.sdk.activity.YWGameBagActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelfareTest {

	@Test
	public void welfareCentreListsThisGamesActivitiesMarksReadOnesAndSwitchesGame() throws Exception {
		signInFresh(null);
		ActivityController<YWFuliActivity> ctl = Robolectric.buildActivity(YWFuliActivity.class).setup();
		YWFuliActivity a = ctl.get();
		View root = a.getWindow().getDecorView();
		ListView list = view(root, "listview_fuli");
		// settle lets the list requests finish before any row is read.
		settle();
		assertEquals("星辰传说", text(root, "textview_gamename"));
		// The signed-in game, named at the top, has two activities.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("星辰传说·开服狂欢", text(row(list, 0), "textview_list_describe"));
		// iv_smallrea marks an activity that has not been opened yet.
		assertEquals(View.VISIBLE, view(row(list, 0), "iv_smallrea").getVisibility());

		// a tapped activity opens its page and is marked read when the list comes back
		shadowOf(a).clearNextStartedActivities(); // App's start-up overlay-permission request may be queued
		// Tapping row 0 starts ActivityDetailActivity with the page address in the url extra.
		list.performItemClick(row(list, 0), 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("http://sdk-api.example/page/act-1001-1.html", detail.getStringExtra("url"));
		// The lifecycle cycle is a return from the detail page; after it, only the tapped row
		// loses its mark.
		ctl.pause().stop().restart().resume();
		settle();
		assertEquals(View.GONE, view(row(list, 0), "iv_smallrea").getVisibility());
		assertEquals(View.VISIBLE, view(row(list, 1), "iv_smallrea").getVisibility());

		// the popup lists the types and their games; the picked game's activities are loaded
		view(root, "textview_change_game").performClick();
		// The game picker opens as a PopupWindow, found through the application shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView groups = view(popup.getContentView(), "listView1");
		ListView games = view(popup.getContentView(), "listView2");
		// Three game types are listed.
		assertEquals(3, groups.getAdapter().getCount());
		// The position of the strategy type is taken from the activity's arrayListGame, so the
		// test does not depend on the order of the types.
		int strategy = a.arrayListGame.indexOf("策略");
		groups.performItemClick(row(groups, strategy), strategy, strategy);
		settle();
		assertEquals(2, games.getAdapter().getCount());
		// The two games of that type may come in either order, so the row of 王国守卫 is found by its
		// item.
		int picked = "王国守卫".equals(games.getAdapter().getItem(0)) ? 0 : 1;
		games.performItemClick(row(games, picked), picked, picked);
		settle();
		// Picking a game closes the popup and loads that game's activities into the same list.
		assertEquals(false, popup.isShowing());
		assertEquals("王国守卫", text(root, "textview_gamename"));
		assertEquals("王国守卫·开服狂欢", text(row(list, 0), "textview_list_describe"));
		ctl.pause().stop().restart().resume(); // back from another screen, the picked game stays
		settle();
		assertEquals("王国守卫", text(root, "textview_gamename"));
		assertEquals("王国守卫·开服狂欢", text(row(list, 0), "textview_list_describe"));

		// The two tabs open the gift-pack list and the platform activity list.
		view(root, "textview_tap1").performClick();
		assertEquals(YWGameBagActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		view(root, "textview_tap2").performClick();
		assertEquals(HuodongPingtaiActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void claimingAPackShowsItsCodeWhichStaysOnTheClaimedRowAndCopies() throws Exception {
		signInFresh(null);
		YWGameBagActivity a = Robolectric.buildActivity(YWGameBagActivity.class).setup().get();
		ListView list = view(a.getWindow().getDecorView(), "listview_game_bag");
		settle();
		// Row 1 can still be claimed, and row 3 has ended.
		assertEquals("新手礼包", text(row(list, 1), "game_name"));
		assertEquals("领取", text(row(list, 1), "button_list"));
		assertEquals("已结束", text(row(list, 3), "button_list"));

		view(row(list, 1), "button_list").performClick();
		settle();
		// The claim shows a dialog whose code is the hint of edittext_tanchu, not its text.
		View claimed = dialog("edittext_tanchu");
		String code = ((EditText) view(claimed, "edittext_tanchu")).getHint().toString();
		// After the claim, the row's button changes to 查看记录.
		assertEquals("查看记录", text(row(list, 1), "button_list"));
		view(claimed, "iv_copy").performClick();
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copying puts the code on the clipboard and also shows the code itself as the toast.
		assertEquals(code, clip.getText().toString());
		assertEquals(code, ShadowToast.getTextOfLatestToast());

		view(row(list, 1), "button_list").performClick();
		View shown = dialog("edittext_tanchu");
		// Tapping the claimed row again shows a new dialog with the same code.
		assertNotSame(claimed, shown);
		assertEquals(code, ((EditText) view(shown, "edittext_tanchu")).getHint().toString());

		// out of the stand-in's reach, a claim and the list end their progress dialog and say so
		Screen.unreachable(true);
		try {
			// A claim on row 2 with the server out of reach must end in the network-error toast,
			// with its progress dialog closed.
			view(row(list, 2), "button_list").performClick();
			Backend.waitFor(() -> "网络异常,请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// A list screen built while out of reach shows ll_game_bag_nothing and also leaves no
			// progress dialog showing.
			YWGameBagActivity offline = Robolectric.buildActivity(YWGameBagActivity.class).setup().get();
			View none = view(offline.getWindow().getDecorView(), "ll_game_bag_nothing");
			Backend.waitFor(() -> none.getVisibility() == View.VISIBLE);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Screen.unreachable(false);
		}
	}

	@Test
	public void platformActivitiesOpenTheirDetailPageAndMarkTheTappedRowRead() throws Exception {
		signInFresh(null);
		ActivityController<HuodongPingtaiActivity> ctl = Robolectric.buildActivity(HuodongPingtaiActivity.class).setup();
		ListView list = view(ctl.get().getWindow().getDecorView(), "listview_huodong_pingtai");
		settle();
		assertEquals(5, list.getAdapter().getCount()); // header, three activities, footer
		assertEquals("平台周年庆", text(row(list, 1), "textview_activity_describe"));
		assertEquals("平台周年庆火热进行中", text(row(list, 1), "textview_activity_detail"));
		// iv_fuli_list_red marks an activity not yet opened; row 1 is the first activity after the
		// header.
		assertEquals(View.VISIBLE, view(row(list, 1), "iv_fuli_list_red").getVisibility());

		// Start requests queued earlier are cleared so that the next one is the detail page.
		shadowOf(ctl.get()).clearNextStartedActivities();
		list.performItemClick(row(list, 1), 1, 1);
		Intent detail = shadowOf(ctl.get()).getNextStartedActivity();
		assertEquals("http://sdk-api.example/page/act-pt-1.html", detail.getStringExtra("url"));
		ctl.pause().stop().restart().resume();
		settle();
		// After coming back, only the tapped row loses its mark.
		assertEquals(View.GONE, view(row(list, 1), "iv_fuli_list_red").getVisibility());
		assertEquals(View.VISIBLE, view(row(list, 2), "iv_fuli_list_red").getVisibility());

		// The detail page is built from the very intent the tap started, and its WebView must load
		// the url extra.
		ActivityDetailActivity page = Robolectric.buildActivity(ActivityDetailActivity.class, detail).setup().get();
		assertEquals("活动详情", text(page.getWindow().getDecorView(), "header_title"));
		assertEquals("http://sdk-api.example/page/act-pt-1.html",
				shadowOf((android.webkit.WebView) view(page.getWindow().getDecorView(), "webview")).getLastLoadedUrl());
	}
}
