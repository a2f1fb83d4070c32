/*
 * Opens the SDK's redeem-code dialog over a game screen, types a code, taps a button and checks
 * the code and message the callback receives. redeem sets code to null first, so a wait on code !=
 * null ends only on this redemption's callback. setUp clears the user and builds a fresh
 * InitTest.GameActivity for each test.
 */
package com.veltania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.veltania.Backend;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Veltania;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameCardTest {
	private Activity game;
	private Integer code;
	private String msg;

	@Before
	public void setUp() {
		Infos.getInstance().cleanUser();
		game = Robolectric.buildActivity(InitTest.GameActivity.class).setup().get();
	}

	/** Opens the dialog, types the code and taps the given button; returns the dialog. */
	private Dialog redeem(String typed, String button) {
		code = null;
		// Local refusals call back at once; server checks call back only after the reply. Both
		// paths write code and msg.
		Veltania.getInstance().getGameCard(game, (c, m) -> {
			code = c;
			msg = m;
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(id("edittext_tanchu"))).setText(typed);
		dialog.findViewById(id(button)).performClick();
		return dialog;
	}

	private int id(String name) {
		return game.getResources().getIdentifier(name, "id", game.getPackageName());
	}

	@Test
	public void aPackSerialRedeemsForItsType() throws Exception {
		PayTest.signIn();
		String key = Infos.getInstance().getUser().getUserkey();
		// Asks the server for pack 1's serial for this user and then redeems it. The callback
		// reports code 0, with the pack type as the message.
		String serial = new JSONObject(Backend.call("/welfare/packs_receive.json?id=1&userkey=" + key))
				.getJSONObject("result").getString("serial_no");
		Dialog dialog = redeem(serial, "confirm");
		assertFalse(dialog.isShowing());
		Backend.waitFor(() -> code != null);
		assertEquals(0, (int) code);
		assertEquals("newbie", msg);
	}

	@Test
	public void emptyAndUnknownCodesAreRefusedAndBothCloseButtonsClose() {
		Dialog dialog = redeem("", "confirm");
		// An empty code is refused at once and the dialog stays open, so code is already set
		// without any wait.
		assertEquals(2, (int) code);
		assertEquals("兑换码不能为空", msg);
		assertTrue(dialog.isShowing());

		redeem("VTNOSUCH1", "confirm");
		Backend.waitFor(() -> code != null);
		assertEquals(3, (int) code);
		assertEquals("兑换码无效", msg);

		// Cancel and the close icon both shut the dialog without calling back, so code keeps the
		// null that redeem set.
		assertFalse(redeem("", "cancel").isShowing());
		assertFalse(redeem("", "iv_dialog_dismiss").isShowing());
		assertEquals(null, code);
	}
}
