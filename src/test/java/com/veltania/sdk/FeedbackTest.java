/*
 * Checks the feedback screen end to end. The signed-up account's nickname must be shown, the form
 * is sent, and the server's suggestion list is read back to find the entry. The form's checks and
 * its remaining-character counter are driven through the same views a user types into. v looks
 * each view up by resource name through the activity's getResId.
 */
package com.veltania.sdk;

import static com.veltania.sdk.AccountSteps.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.veltania.Backend;
import com.veltania.sdk.activity.YWFeedbackActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	static TextView v(YWFeedbackActivity a, String id) {
		return a.findViewById(a.getResId(id));
	}

	@Test
	public void feedbackReachesTheServerAndTheScreenCloses() throws Exception {
		// The nanosecond clock modulo 10^9 gives an account name that is unlikely to clash with
		// accounts from earlier runs against the same server.
		String account = "t" + System.nanoTime() % 1000000000;
		AccountSteps.signUp(account, "abc123");
		YWFeedbackActivity a = Robolectric.buildActivity(YWFeedbackActivity.class).setup().get();
		assertEquals("测试玩家", v(a, "textView2").getText().toString());
		v(a, "editText1").setText("希望增加更多活动 & 礼包");
		v(a, "editText2").setText("player@mail.example.com");
		v(a, "editText3").setText("13800000000");
		v(a, "button5").performClick();
		// The screen is expected to close once the submission is accepted, so the wait polls
		// isFinishing across the network round trip.
		Backend.waitFor(a::isFinishing);
		assertEquals("提交成功，感谢您的支持", lastToast());

		JSONArray list = new JSONObject(Backend.call("/test/suggestions")).getJSONArray("list");
		JSONObject mine = null;
		// Scans the whole list and keeps the last entry for this account. If none matches, mine
		// stays null and the first getString fails.
		for (int i = 0; i < list.length(); i++) {
			if (account.equals(list.getJSONObject(i).getString("account"))) {
				mine = list.getJSONObject(i);
			}
		}
		assertEquals("希望增加更多活动 & 礼包", mine.getString("content"));
		assertEquals("player@mail.example.com", mine.getString("connect"));
		assertEquals("13800000000", mine.getString("mobile"));
		assertEquals("3", mine.getString("statement"));
	}

	@Test
	public void checksAndTheCounter() {
		YWFeedbackActivity a = Robolectric.buildActivity(YWFeedbackActivity.class).setup().get();
		// Each step sets one field and then submits, so the toast names the first field that still
		// fails. Content is checked first, then the email, then the phone. Email and phone start
		// invalid ("a@b" and seven digits), so each step exposes the next refusal.
		String[][] steps = { { null, null, "内容不能为空" }, { "editText1", "好玩", "请输入正确的邮箱" },
				{ "editText2", "a@b.cn", "请输入正确的手机号码" } };
		v(a, "editText2").setText("a@b");
		v(a, "editText3").setText("1380000");
		for (String[] s : steps) {
			if (s[0] != null) {
				v(a, s[0]).setText(s[1]);
			}
			v(a, "button5").performClick();
			assertEquals(s[2], lastToast());
		}
		assertTrue(!a.isFinishing());

		// typed text goes into the field's own Editable
		v(a, "editText1").setText("");
		// Ten characters leave the counter at 140, so it shows 150 minus the text length.
		v(a, "editText1").getEditableText().append("1234567890");
		assertEquals("140", v(a, "textView4").getText().toString());
		// Another 150 characters would make 160, yet the field holds 150. Input past the limit is
		// cut, and the counter shows 0 in red.
		v(a, "editText1").getEditableText().append("x".repeat(150));
		assertEquals(150, v(a, "editText1").getText().length());
		assertEquals("0", v(a, "textView4").getText().toString());
		assertEquals(a.getResources().getColor(a.getResColor("red")), v(a, "textView4").getCurrentTextColor());
	}
}
