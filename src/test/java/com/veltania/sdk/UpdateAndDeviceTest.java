/*
 * Tests the update offer that comes with the start-up init, the device token and the channel name
 * read from the host APK. The offer helper turns the backend's update flag on through a test
 * endpoint, starts GameActivity so its start-up request brings the offer back, waits until the
 * AlertDialog is showing, and turns the flag off again in finally. The update tests then click
 * that dialog and follow the outcome through the notification manager, started activities, toasts
 * and the SysInfo kept in Infos. The device and channel tests call Veltania directly, changing the
 * phone shadow and the application's sourceDir between calls.
 */
package com.veltania.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.veltania.Backend;
import com.veltania.sdk.InitTest.GameActivity;
import com.veltania.sdk.util.FileUtils;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Veltania;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The update offered by sys/init, the device token and the channel. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndDeviceTest {

	private AlertDialog offer(String isforce) {
		Infos.getInstance().cleanUser();
		Backend.call("/test/update?hasnew=1&isforce=" + isforce);
		try {
			Robolectric.buildActivity(GameActivity.class).setup();
			// The wait needs the dialog to be showing, not just created, because
			// AlertDialog.getButton returns null until the dialog has been shown, and the callers
			// read its buttons and message straight away.
			Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			// Turned off in finally so that a wait that times out still leaves later activity
			// starts without an update offer.
			Backend.call("/test/update?hasnew=0&isforce=0");
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void updateIsDownloadedAndInstalled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears earlier start requests so that the first activity started after the click, polled
		// below, is the installer intent.
		shadowOf(app).clearNextStartedActivities();
		AlertDialog dialog = offer("0");
		assertEquals("发现新版本是否更新？", shadowOf(dialog).getMessage().toString());
		// With isforce=0 the cancel button stays visible; the forced case, checked in the third
		// test, hides it.
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper, so the download notification exists
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 uses a custom content view, whose layout must be pd_download, looked
		// up by name with getIdentifier.
		assertEquals(app.getResources().getIdentifier("pd_download", "layout", app.getPackageName()),
				shadowOf(nm).getNotification(0).contentView.getLayoutId());
		// A one-slot array lets the lambda hand back the intent it polled, since a lambda can only
		// capture effectively final locals.
		Intent[] install = new Intent[1];
		Backend.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);

		String url = Infos.getInstance().getSysInfo().getUrl();
		// The APK is saved under FileTempDir by the last path segment of the URL: for a url ending
		// in /game.apk the file is FileTempDir + "game.apk".
		File saved = new File(FileUtils.FileTempDir + url.substring(url.lastIndexOf('/') + 1));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(saved.getPath(), install[0].getData().getPath());
		// The file must hold exactly the bytes the same URL serves again, so a partial or altered
		// download fails here.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved.toPath()));
		}
	}

	@Test
	public void aFailedUpdateDownloadIsShownAndItsNotificationGoes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String dir = FileUtils.FileTempDir;
		FileUtils.FileTempDir = dir + "missing/"; // no such folder: the APK can't be written
		try {
			// Accepting an unforced offer starts the download into the folder that does not exist;
			// the wait ends on the first toast.
			offer("0").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			// FileTempDir is a static field, so it is restored in finally for the other tests.
			FileUtils.FileTempDir = dir;
		}
		// Only the prefix is fixed; the text after the comma is not checked.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载失败,"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// After the failure, notification id 0 is no longer posted.
		assertNull(shadowOf(nm).getNotification(0));
	}

	@Test
	public void forcedUpdateHasNoCancelAndAnUnreachableServerKeepsTheDefaults() throws Exception {
		AlertDialog dialog = offer("1");
		assertEquals("发现新版本,请更新", shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		Screen.unreachable(true);
		try {
			// The help URL is cleared first so that the wait can only end once the start-up sets
			// it again; with the server out of reach, the values asserted below are those kept
			// without a reply.
			Infos.getInstance().getSysInfo().setHelpurl(null);
			Robolectric.buildActivity(GameActivity.class).setup();
			Backend.waitFor(() -> Infos.getInstance().getSysInfo().getHelpurl() != null);
		} finally {
			Screen.unreachable(false);
		}
		assertEquals("http://wap.shopsite.example/sdkwap/help.html", Infos.getInstance().getSysInfo().getHelpurl());
		assertEquals("http://d.gamesdk.example", Infos.getInstance().getSysInfo().getMoreurl());
		assertEquals("http://wap.gamesdk.example/sdk/service.html", Infos.getInstance().getSysInfo().getServerurl());
	}

	@Test
	public void deviceTokenIsTheDeviceIdOrARandomUuid() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// With a device id and the phone-state permission, the token is that id unchanged.
		phone.setDeviceId("356938035643809");
		Veltania.getInstance().saveDeviceToken(app);
		assertEquals("356938035643809", Veltania.getInstance().getDeviceToken(app));

		// Without READ_PHONE_STATE the saved token must be a UUID; comparing it with
		// UUID.fromString(token).toString() also requires the canonical lowercase, hyphenated
		// form.
		phone.setReadPhoneStatePermission(false);
		Veltania.getInstance().saveDeviceToken(app);
		String token = Veltania.getInstance().getDeviceToken(app);
		assertEquals(token, UUID.fromString(token).toString());
		// A second read gives the same value, so saveDeviceToken stores the token rather than the
		// read making a new one each time.
		assertEquals(token, Veltania.getInstance().getDeviceToken(app));
	}

	@Test
	public void channelIsNamedByTheApksMetaInfEntry() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File apk = File.createTempFile("host", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			// Entries are written with no data; only their names matter. The name after
			// META-INF/channel_ is the channel, so META-INF/channel_store_a1 gives store_a1.
			zip.putNextEntry(new ZipEntry("META-INF/channel_store_a1"));
		}
		// getChannelFromApk reads the APK at the application's sourceDir, pointed here at the
		// temporary zip.
		app.getApplicationInfo().sourceDir = apk.getPath();
		assertEquals("store_a1", Veltania.getChannelFromApk(app));

		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
		}
		// With no such entry the channel is the empty string, not null.
		assertEquals("", Veltania.getChannelFromApk(app));
		assertTrue(apk.delete());
	}
}
