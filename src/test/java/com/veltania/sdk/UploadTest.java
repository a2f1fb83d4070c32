/*
 * Checks the honour, achievement and score uploads, signed in and signed out, through the replies
 * they pass to the callback. setUp clears the user and starts GameActivity before each test. Every
 * upload reports to got, and expect waits for that report, checks code and message, then sets code
 * back to null so the next expect waits for a new reply.
 */
package com.veltania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltania.Backend;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Veltania;
import com.veltania.sdk.util.VeltaniaUploadResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	private final Veltania sdk = Veltania.getInstance();
	private Integer code;
	private String msg;

	@Before
	public void setUp() {
		Infos.getInstance().cleanUser();
		Robolectric.buildActivity(InitTest.GameActivity.class).setup();
	}

	private void got(int c, String m) {
		code = c;
		msg = m;
	}

	private void expect(int c, String m) {
		Backend.waitFor(() -> code != null);
		assertEquals(c, (int) code);
		assertEquals(m, msg);
		code = null;
	}

	@Test
	public void honourAchievementAndScoreReachTheServer() throws Exception {
		PayTest.signIn();
		String key = Infos.getInstance().getUser().getUserkey();
		sdk.upLoadHonor("2", this::got);
		expect(1, "成功");
		// Honour id 2 must leave point 20 in the server's record for this user key, and
		// achievement id 3 must leave point 30.
		assertTrue(Backend.call("/honor/info.json?userkey=" + key).contains("\"point\":\"20\""));
		sdk.upLoadAchieve("3", this::got);
		expect(1, "成功");
		assertTrue(Backend.call("/achieve/info.json?userkey=" + key).contains("\"point\":\"30\""));
		sdk.upLoadResult(120, this::got);
		expect(1, "提交成功");
	}

	@Test
	public void signedOutAndUnknownIdsAreRefused() throws Exception {
		sdk.upLoadHonor("2", this::got);
		expect(2, "请先登录");
		sdk.upLoadAchieve("3", this::got);
		expect(2, "请先登录");
		sdk.upLoadResult(120, this::got);
		// Signed out, honour and achievement answer code 2, while the score upload answers
		// VeltaniaUploadResultCallback.NO_LOGIN.
		expect(VeltaniaUploadResultCallback.NO_LOGIN, "请先登录");

		PayTest.signIn();
		sdk.upLoadHonor("99", this::got);
		// An id the server does not know, such as 99, answers code 0.
		expect(0, "成就不存在");
		sdk.upLoadAchieve("99", this::got);
		expect(0, "成就不存在");
	}
}
