/*
 * Static helpers for tests that need finer control of the SDK's network and views. settle and
 * unreachable reach into AQuery's AbstractAjaxCallback by reflection, to read its fetch pool and
 * to route its HTTP client through a closed proxy port. view, text, dialog and row find views by
 * id name in package com.veltania, the dialog search going from the newest shown dialog back.
 */
package com.veltania.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.veltania.Backend;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Test helper: a fresh user signed in as Veltania.Init restores a session; views found by name as the code does. */
final class Screen {
	private Screen() {
	}

	/** Registers a fresh user at the stand-in, runs path (e.g. "/honor/exec.json?id=2", may be null) as that user, signs in. */
	static void signInFresh(String path) throws Exception {
		// The new user's key is appended with &, so path must already hold a query string.
		String userkey = AccountSteps.signUp("t" + System.nanoTime() % 1000000000, "pw123456").getUserkey();
		if (path != null) {
			Backend.call(path + "&userkey=" + userkey);
		}
	}

	/** Runs the main looper until every request handed to AQuery's pool is answered and nothing is left to run. */
	static void settle() throws Exception {
		// fetchExe is static, hence get(null); both conditions are needed because a finished
		// request still posts its reply to the main looper, which is work too.
		Field f = AbstractAjaxCallback.class.getDeclaredField("fetchExe");
		f.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
		Backend.waitFor(() -> pool.getTaskCount() == pool.getCompletedTaskCount()
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Puts the stand-in out of AQuery's reach (its client goes through a proxy on a closed port), or back. */
	static void unreachable(boolean out) throws Exception {
		Method client = AbstractAjaxCallback.class.getDeclaredMethod("getClient");
		client.setAccessible(true);
		DefaultHttpClient http = (DefaultHttpClient) client.invoke(null);
		if (out) {
			// Port 1 on loopback normally refuses connections, so every AQuery request fails at
			// once; removing the parameter restores direct connections.
			http.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 1));
		} else {
			http.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}

	/** The latest shown dialog that holds the view id. */
	static View dialog(String id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Newest dialog first, so the latest one holding the id is returned; none holding it
		// raises an AssertionError.
		for (int i = shown.size() - 1; i >= 0; i--) {
			View root = shown.get(i).getWindow().getDecorView();
			if (view(root, id) != null) {
				return root;
			}
		}
		throw new AssertionError("no dialog with " + id);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T view(View root, String id) {
		// Always resolves in package com.veltania, whatever package the root view belongs to.
		return (T) root.findViewById(root.getResources().getIdentifier(id, "id", "com.veltania"));
	}

	/** The view a list's own adapter gives for position. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View root, String id) {
		return ((TextView) view(root, id)).getText().toString();
	}
}
