/*
 * Helpers that create a signed-in account by calling the register endpoint directly, and that read
 * back the text of toast windows. signUp must run before any screen that needs a user, because
 * storing the user in Infos is what makes it signed in.
 */
package com.veltania.sdk;

import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.veltania.Backend;
import com.veltania.sdk.bean.PD_User;
import com.veltania.sdk.util.DES;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Json;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test helper: a fresh signed-in account, and the texts of the SDK's own toasts. */
final class AccountSteps {
	private AccountSteps() {
	}

	/** Registers the account on the stand-in and keeps it as the signed-in user, as a login does. */
	static PD_User signUp(String account, String password) throws Exception {
		// Account and password go through DES.DesAddStr and then URL encoding; the JSON reply is
		// parsed into a PD_User by Json.getUser.
		JSONObject r = new JSONObject(Backend.call("/user/registNew.json?username=" + enc(DES.DesAddStr(account))
				+ "&password=" + enc(DES.DesAddStr(password)) + "&nickname=" + enc("测试玩家")));
		PD_User user = Json.getUser(r);
		// saveUser sets the in-memory user and commits sign, userkey, nickname and account to
		// preferences, so code reading either source sees this account.
		Infos.getInstance().saveUser(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** DialogUtil's toasts are TYPE_TOAST windows; their texts, oldest first. */
	static List<String> toasts() {
		List<String> texts = new ArrayList<>();
		// Scans every window the process has added and keeps only TYPE_TOAST ones, in the order
		// getWindowViews returns them.
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v.getLayoutParams() instanceof WindowManager.LayoutParams p
					&& p.type == WindowManager.LayoutParams.TYPE_TOAST) {
				// Each toast layout must hold a TextView whose id is named textView1 in the app's
				// package; otherwise this line throws.
				texts.add(((TextView) v.findViewById(v.getResources().getIdentifier("textView1", "id",
						v.getContext().getPackageName()))).getText().toString());
			}
		}
		return texts;
	}

	static String lastToast() {
		List<String> t = toasts();
		// Returns null when no toast window exists.
		return t.isEmpty() ? null : t.get(t.size() - 1);
	}
}
