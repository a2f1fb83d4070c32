/*
 * Drives the SDK's payment flow under Robolectric. Each test signs a user up through AccountSteps,
 * calls toPay from a game activity, then builds each screen the SDK starts from the intent
 * captured by shadowOf and clicks its views found by id name. The callback given to toPay stores
 * its code and message in the code and msg fields. Replies arrive off the main thread, so tests
 * poll those fields with Backend.waitFor, and Backend.call credits balances and reads user info
 * directly. The last two tests call OrderInfoUtil2_0 directly to check the order string and its
 * RSA signature.
 */
package com.veltania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.veltania.Backend;
import com.veltania.sdk.activity.WebpayActivity;
import com.veltania.sdk.activity.YWActivity;
import com.veltania.sdk.activity.YWChoosePayActivity;
import com.veltania.sdk.activity.YWPayActivity;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.OrderInfoUtil2_0;
import com.veltania.sdk.util.Veltania;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private Activity game;
	/**
	 * Set only by the toPay callback; null means no answer yet, so a test that makes a second
	 * payment resets it to null before waiting again.
	 */
	private Integer code;
	private String msg;

	/** Registers a fresh user at the stand-in and makes it the SDK's signed-in user; returns its account. */
	static String signIn() throws Exception {
		// The nanoTime remainder keeps the account name new between runs, e.g. a remainder of
		// 123456789 gives t123456789.
		String account = "t" + System.nanoTime() % 1000000000;
		AccountSteps.signUp(account, "pw123456");
		return account;
	}

	@Before
	public void setUp() {
		// The user is cleared first so no session from an earlier test carries into this one, and
		// getNextStartedActivity later returns the SDK's own screen rather than the game's
		// permission request.
		Infos.getInstance().cleanUser();
		game = Robolectric.buildActivity(InitTest.GameActivity.class).setup().get();
		shadowOf(game).clearNextStartedActivities(); // App's request for the overlay permission
	}

	/** toPay for 6 元 of 钻石, then the choice screen it opens. */
	private YWChoosePayActivity choose() {
		// Every call writes into the same two fields, so a test can follow only one payment at a
		// time.
		Veltania.getInstance().toPay("钻石", "cp1", "6", "u1", "info", game, (c, m) -> {
			code = c;
			msg = m;
		});
		// toPay only starts an intent; the choice activity is built from that intent so it sees
		// the same extras the SDK put there.
		return Robolectric.buildActivity(YWChoosePayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	private static String text(Activity a, String id) {
		// getIdentifier returns 0 for an unknown name, findViewById then gives null, and the cast
		// and getText fail with a NullPointerException rather than a clear assertion.
		return ((TextView) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()))).getText().toString();
	}

	private static void click(Activity a, String id) {
		a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())).performClick();
	}

	@Test
	public void balancePayRefusedUntilCreditedThenPaid() throws Exception {
		String account = signIn();
		// 3 against the 6 yuan price, so the first balance payment must be refused.
		Backend.call("/test/credit?account=" + account + "&amount=3");
		YWChoosePayActivity choose = choose();
		assertEquals("钻石", text(choose, "tv_pay_type"));
		assertEquals("6 元", text(choose, "tv_pay_money"));
		// The balance label is filled once a request answers, so the test waits for its text
		// instead of asserting it once.
		Backend.waitFor(() -> text(choose, "tv_shengyu_yuwanbi").equals("当前余额,3娱玩币"));
		assertEquals(View.VISIBLE, choose.findViewById(choose.getResources().getIdentifier("ll_ywpay", "id", choose.getPackageName())).getVisibility());

		click(choose, "ll_ywpay");
		// Choosing a method finishes the choice screen; the pay screen is built from the intent
		// the choice screen started.
		assertTrue(choose.isFinishing());
		YWPayActivity pay = Robolectric.buildActivity(YWPayActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
		assertEquals("6 ", text(pay, "tv_pay_yuwanbi"));
		assertEquals("3 ", text(pay, "tv_leave_yuwanbi"));

		click(pay, "tv_yw_pay");
		// With 3 against 6 the callback gets code 3, and the pay screen closes and starts a new
		// choice screen from the game activity, which is why again is built from game's next
		// intent.
		Backend.waitFor(() -> code != null);
		assertEquals(3, (int) code);
		assertEquals("余额不足", msg);
		assertTrue(pay.isFinishing());
		YWChoosePayActivity again = Robolectric.buildActivity(YWChoosePayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();

		// 3 plus 10 makes 13, so the 6 yuan payment now succeeds and leaves 7, as the last
		// assertion reads from user info.
		Backend.call("/test/credit?account=" + account + "&amount=10");
		// Reset so waitFor below waits for the second answer instead of seeing the stale code 3.
		code = null;
		click(again, "ll_ywpay");
		YWPayActivity pay2 = Robolectric.buildActivity(YWPayActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
		click(pay2, "tv_yw_pay");
		Backend.waitFor(() -> code != null);
		assertEquals(0, (int) code);
		// On success msg holds JSON; here paytype is 1 for the balance method and transid must not
		// be empty.
		assertEquals("1", new JSONObject(msg).getString("paytype"));
		assertTrue(new JSONObject(msg).getString("transid").length() > 0);
		assertTrue(again.isFinishing() && pay2.isFinishing());
		assertTrue(Backend.call("/user/info.json?userkey=" + Infos.getInstance().getUser().getUserkey()).contains("\"balance\":7"));
	}

	@Test
	public void iappPayAnswersUnpaid() throws Exception {
		signIn();
		YWChoosePayActivity choose = choose();
		click(choose, "ll_abpay");
		Backend.waitFor(() -> code != null);
		// The iapp and Alipay tests expect the same outcome: code 10, the failure message, and the
		// choice screen closed.
		assertEquals(10, (int) code);
		assertEquals("支付失败", msg);
		assertTrue(choose.isFinishing());
	}

	@Test
	public void alipayAnswersUnpaid() throws Exception {
		signIn();
		YWChoosePayActivity choose = choose();
		click(choose, "ll_zfbpay");
		Backend.waitFor(() -> code != null);
		assertEquals(10, (int) code);
		assertEquals("支付失败", msg);
		assertTrue(choose.isFinishing());
	}

	@Test
	public void wapPayAsksTheOrderWhenClosed() throws Exception {
		signIn();
		YWChoosePayActivity choose = choose();
		click(choose, "ll_ylpay");
		// The web payment first requests an order, then starts WebpayActivity from the game
		// activity; peek leaves the intent in the queue so the next line can take it.
		Backend.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(WebpayActivity.class.getName(), intent.getComponent().getClassName());
		// The page URL must carry the same order number as the orderid extra.
		assertTrue(intent.getStringExtra("url").contains("wappay.html?orderno=" + intent.getStringExtra("orderid")));
		assertTrue(choose.isFinishing());

		WebpayActivity web = Robolectric.buildActivity(WebpayActivity.class, intent).setup().get();
		assertEquals("支付 6 元", text(web, "header_title"));
		// Closing the page with the title's left image makes the SDK ask about the order; an
		// unpaid order reports code 10.
		click(web, "title_left_image");
		Backend.waitFor(() -> code != null);
		assertEquals(10, (int) code);
		assertTrue(web.isFinishing());
	}

	/** A hardware key pressed and let go, as the device sends it. */
	private static void press(Activity a, int key) {
		// Down then up, as a real key press sends both, so a handler reacting to either event is
		// reached.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	@Test
	public void signedOutMethodsRefuseAndEveryBackCancels() {
		// No signIn here, so each outside method must refuse with a toast before anything else
		// happens.
		YWChoosePayActivity choose = choose();
		for (String id : new String[] {"ll_abpay", "ll_zfbpay", "ll_ylpay"}) {
			// Reset so each pass checks the toast from its own click and not one left by the
			// previous click.
			ShadowToast.reset();
			click(choose, id);
			assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		}
		click(choose, "iv_back");
		assertEquals(2, (int) code);
		assertEquals("取消支付", msg);
		assertTrue(choose.isFinishing());

		code = null;
		YWChoosePayActivity again = choose();
		// A key other than back must leave the callback untouched; only back cancels, with code 2.
		again.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(null, code);
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, (int) code);

		// Built directly with only money and waresname, not through toPay; code still changes
		// later because the callback from the last choose call is the one the SDK holds.
		Intent toPay = new Intent(game, YWPayActivity.class).putExtra("money", "6").putExtra("waresname", "钻石");
		YWPayActivity pay = Robolectric.buildActivity(YWPayActivity.class, toPay).setup().get();
		click(pay, "tv_yw_pay");
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		code = null;
		// Counting shown dialogs before and after proves volume up opens none.
		int dialogs = ShadowDialog.getShownDialogs().size();
		press(pay, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// On the pay screen back does not finish; it shows a confirm dialog, whose cancel button
		// only dismisses it without calling back.
		press(pay, KeyEvent.KEYCODE_BACK);
		assertFalse(pay.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(pay.getResources().getIdentifier("tv_cancle_pay_dialgo_cancle", "id", pay.getPackageName())).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The header back icon shows the same dialog; only its confirm button delivers code 2 and
		// finishes the screen.
		click(pay, "iv_go_back");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals(null, code);
		ask.findViewById(pay.getResources().getIdentifier("tv_cancle_pay_dialgo_confirm", "id", pay.getPackageName())).performClick();
		assertEquals(2, (int) code);
		assertFalse(ask.isShowing());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void handBackScreenReturnsOrderAndPaidState() {
		Intent in = new Intent(game, YWActivity.class).putExtra("cptradeno", "cp9").putExtra("money", 6);
		// Only create runs, since the activity sets its result and finishes inside onCreate.
		YWActivity hand = Robolectric.buildActivity(YWActivity.class, in).create().get();
		assertTrue(hand.isFinishing());
		Intent out = shadowOf(hand).getResultIntent();
		// Result code 1111 with the order number echoed, the int money extra handed back as the
		// string 6, and paystate true.
		assertEquals(1111, shadowOf(hand).getResultCode());
		assertEquals("cp9", out.getStringExtra("cptradeno"));
		assertEquals("6", out.getStringExtra("money"));
		assertTrue(out.getBooleanExtra("paystate", false));
	}

	@Test
	public void orderStringIsSortedAndEncoded() throws Exception {
		// The notify URL holds a space and slashes so their encoding shows in the expected string.
		Map<String, String> map = OrderInfoUtil2_0.buildOrderParamMap("app1", "钻石", "6", "http://n.example/a b", "VO1");
		String order = OrderInfoUtil2_0.buildOrderParam(map);
		assertTrue(order.startsWith("app_id=app1&biz_content="));
		// Keys come in ascending order, values are URL-encoded (space as plus, slash as %2F, colon
		// as %3A), and the timestamp's space between date and time becomes a plus.
		assertTrue(order.matches("app_id=.*&biz_content=.*&charset=utf-8&method=alipay\\.trade\\.app\\.pay"
				+ "&notify_url=http%3A%2F%2Fn\\.example%2Fa\\+b&sign_type=RSA&timestamp=\\d{4}-\\d\\d-\\d\\d\\+\\d\\d%3A\\d\\d%3A\\d\\d&version=1\\.0"));
		// biz_content is the second pair; splitting on & works because the encoding leaves no raw
		// & inside any value.
		JSONObject biz = new JSONObject(URLDecoder.decode(order.split("&")[1].substring("biz_content=".length()), "UTF-8"));
		assertEquals("钻石", biz.getString("subject"));
		assertEquals("6", biz.getString("total_amount"));
		assertEquals("VO1", biz.getString("out_trade_no"));
		assertEquals("QUICK_MSECURITY_PAY", biz.getString("product_code"));
	}

	@Test
	public void signatureIsSha1WithRsaOverTheSortedPlainPairs() throws Exception {
		// A fresh RSA pair each run: the private key goes to getSign as Base64, the public key
		// verifies.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Map<String, String> map = OrderInfoUtil2_0.buildOrderParamMap("app1", "钻石", "6", "http://n.example/a", "VO1");
		String sign = OrderInfoUtil2_0.getSign(map, Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT));
		assertTrue(sign.startsWith("sign="));
		Signature check = Signature.getInstance("SHA1withRSA");
		check.initVerify(keys.getPublic());
		// The signature covers the sorted pairs in their decoded form, so the order string is
		// URL-decoded before verifying, and the value after the five-character sign= prefix is
		// URL-decoded, then Base64-decoded.
		check.update(URLDecoder.decode(OrderInfoUtil2_0.buildOrderParam(map), "UTF-8").getBytes("UTF-8"));
		assertTrue(check.verify(Base64.decode(URLDecoder.decode(sign.substring(5), "UTF-8"), Base64.DEFAULT)));
		// For a key string getSign cannot use it returns just the prefix with an empty value
		// rather than throwing.
		assertEquals("sign=", OrderInfoUtil2_0.getSign(map, "bm90IGEga2V5"));
	}
}
