/*
 * Drives the SDK's activity-centre list and its web page screen under Robolectric, checking the
 * shown views and the started intents after each user action. The list test signs in through
 * Screen and lets Screen.settle wait out each load. It then reads rows through the XListView
 * adapter, whose header is at position 0 and whose footer is at the last position. The web test
 * calls the WebView's DownloadListener directly and polls the static Constants.downTag flag until
 * the download ends, so that flag is reset before the screen is built.
 */
package com.veltania.sdk;

import static com.veltania.sdk.Screen.row;
import static com.veltania.sdk.Screen.settle;
import static com.veltania.sdk.Screen.signInFresh;
import static com.veltania.sdk.Screen.text;
import static com.veltania.sdk.Screen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltania.Backend;
import com.veltania.sdk.activity.YWWebActivity;
import com.veltania.sdk.activity.YWactiActivity;
import com.veltania.sdk.util.Constants;
import com.veltania.sdk.util.FileUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	/** Rows of the XListView less its header and footer. */
	private static int rows(ListView list) {
		// Subtracts the header at position 0 and the footer at the last position, so a first page
		// of 10 items gives an adapter count of 12 and returns 10. The footer is therefore always
		// at position rows(list) + 1.
		return list.getAdapter().getCount() - 2;
	}

	private static void touch(View v, int action, float y) {
		// Sends one touch at x 10 and the given y straight to the view's onTouchEvent, with both
		// down time and event time set to now. A DOWN at 0 followed by a MOVE and an UP at 400
		// reads as a 400-pixel pull.
		v.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	@Test
	public void activityCentreShowsBannerAndPagesAndOpensHttpLinksOnly() throws Exception {
		signInFresh(null);
		YWactiActivity a = Robolectric.buildActivity(YWactiActivity.class).setup().get();
		View root = a.getWindow().getDecorView();
		ListView list = view(root, "hd_list");
		// Waits for the first page and the banner to arrive before any view is read.
		settle();
		assertEquals(View.VISIBLE, view(root, "gg_lay").getVisibility());
		assertEquals("周年庆典", text(root, "banner_title"));
		assertEquals("全服狂欢七天乐", text(root, "banner_info"));
		assertEquals(10, rows(list));
		assertEquals("活动1", text(row(list, 1), "title_item"));
		assertEquals("活动1：登录即送好礼", text(row(list, 1), "info_item"));
		assertEquals("剩余1天", text(row(list, 1), "time_hd"));

		// the footer loads the next page after the first
		ViewGroup footer = (ViewGroup) ((ViewGroup) row(list, rows(list) + 1)).getChildAt(0);
		// Page two holds three more items, so the count goes from 10 to 13 and row 11 is the first
		// item of the new page.
		footer.performClick();
		settle();
		assertEquals(13, rows(list));
		assertEquals("活动11", text(row(list, 11), "title_item"));

		shadowOf(a).clearNextStartedActivities(); // App's start-up overlay-permission request may be queued
		// Row 1 carries an http link, so tapping it opens the web screen with that link as its URL
		// extra.
		list.performItemClick(row(list, 1), 1, 1);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(YWWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://sdk-api.example/page/hd-1.html", web.getStringExtra(Constants.URL));
		// Row 3's link is not http, so no activity starts and only the toast appears.
		list.performItemClick(row(list, 3), 3, 3);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("连接不可用,无法为您跳转", ShadowToast.getTextOfLatestToast());

		// pulling the header down reloads the first page alone
		touch(list, MotionEvent.ACTION_DOWN, 0);
		// A 400-pixel move past the header counts as a pull; after the reload only the first
		// page's 10 rows remain.
		touch(list, MotionEvent.ACTION_MOVE, 400);
		touch(list, MotionEvent.ACTION_UP, 400);
		settle();
		assertEquals(10, rows(list));
		// a load that failed ends its indicator, and the next one asks for that page again
		Screen.unreachable(true);
		try {
			footer.performClick();
			// The footer label going back to its idle text is the sign that the failed load has
			// ended its indicator.
			Backend.waitFor(() -> "查看更多".equals(((TextView) footer.getChildAt(1)).getText().toString()));
		} finally {
			Screen.unreachable(false);
		}
		// The failed load added nothing, and the next click asks for page two again, giving 13
		// rows instead of skipping a page.
		assertEquals(10, rows(list));
		footer.performClick();
		settle();
		assertEquals(13, rows(list));

		// The banner opens its own link through the same web screen.
		view(root, "banner_xz").performClick();
		assertEquals("http://sdk-api.example/page/banner.html", shadowOf(a).getNextStartedActivity().getStringExtra(Constants.URL));
	}

	@Test
	public void webPageShowsItsExtrasGoesBackAndSavesDownloadsInTheTempDir() throws Exception {
		// Mounted external storage lets the download be saved under FileUtils.FileTempDir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// downTag is static and shared across tests, so it is cleared before the screen is built.
		// The wait further down takes downTag turning false again as the sign that this download
		// has ended.
		Constants.downTag = false;
		Intent in = new Intent().putExtra(Constants.TITILE, "周年庆典").putExtra(Constants.URL, "http://sdk-api.example/page/banner.html");
		YWWebActivity a = Robolectric.buildActivity(YWWebActivity.class, in).setup().get();
		View root = a.getWindow().getDecorView();
		WebView wv = view(root, "wv");
		assertEquals("周年庆典", text(root, "header_title"));
		assertEquals("http://sdk-api.example/page/banner.html", shadowOf(wv).getLastLoadedUrl());

		// back walks the page history first, then closes the screen
		shadowOf(wv).pushEntryToHistory("http://sdk-api.example/page/banner.html");
		shadowOf(wv).pushEntryToHistory("http://sdk-api.example/page/hd-1.html");
		// With two history entries, the first tap goes back once. One entry is then left with
		// nothing behind it, so the second tap finishes the screen.
		view(root, "title_left_image").performClick();
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertFalse(a.isFinishing());
		view(root, "title_left_image").performClick();
		assertTrue(a.isFinishing());

		// Clears earlier queued starts so that the next started activity read below is the
		// installer intent from this download.
		shadowOf(a).clearNextStartedActivities();
		DownloadListener download = shadowOf(wv).getDownloadListener();
		// The file name is the last path segment of the URL, and the saved file is checked to be
		// the 4096 bytes given as its length.
		download.onDownloadStart("http://d.gamesdk.example/update/game-1.apk", "", "", "application/vnd.android.package-archive", 4096);
		assertEquals("开始下载game-1.apk", ShadowToast.getTextOfLatestToast());
		Backend.waitFor(() -> !Constants.downTag);
		assertEquals("game-1.apk下载完成", ShadowToast.getTextOfLatestToast());
		assertEquals(4096, new File(FileUtils.FileTempDir, "game-1.apk").length());
		// A finished package download starts an activity whose intent type is the package's MIME
		// type.
		assertEquals("application/vnd.android.package-archive", shadowOf(a).getNextStartedActivity().getType());

		// a name that leaves the download folder is refused
		int toasts = ShadowToast.shownToastCount();
		// With ".." as the last segment the name would point at the temp dir's parent. Nothing
		// starts: the toast count stays the same, downTag stays false and no activity is queued.
		download.onDownloadStart("http://d.gamesdk.example/update/..", "", "", "", 0);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(Constants.downTag);
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
