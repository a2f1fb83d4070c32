/*
 * Checks the find-password and change-password screens against the server. In the find flow, a
 * code is sent to a phone, its 60-second countdown runs out, and a later login accepts the new
 * password but not the old one. Changing a password drops the saved sign while keeping the account
 * name. The third test walks each screen's checks with one field filled per step, so each toast
 * names the first field still missing or wrong. loginWorks asks the server directly, without going
 * through the SDK's own session.
 */
package com.veltania.sdk;

import static com.veltania.sdk.AccountSteps.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.veltania.Backend;
import com.veltania.sdk.activity.YWChangepwdActiviry;
import com.veltania.sdk.activity.YWFindpwdActivity;
import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.util.Infos;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	static TextView v(BaseActivity a, String id) {
		return a.findViewById(a.getResId(id));
	}

	static boolean loginWorks(String account, String password) {
		// A reply containing status 1 counts as success; any other reply, including a refusal,
		// gives false.
		return Backend.call("/user/loginNew.json?username=" + account + "&password=" + password).contains("\"status\":1");
	}

	@Test
	public void findpwdSendsACodeToThePhoneAndTheNewPasswordTakes() throws Exception {
		String account = "t" + System.nanoTime() % 1000000000;
		// 139 followed by the nanosecond clock modulo 10^8, padded to eight digits, gives an
		// 11-digit number. For example, 12345 becomes 13900012345, so each run uses a new phone.
		String phone = String.format("139%08d", System.nanoTime() % 100000000);
		AccountSteps.signUp(account, "abc123");
		YWFindpwdActivity a = Robolectric.buildActivity(YWFindpwdActivity.class).setup().get();
		// The find screen fills the account field from the signed-up user.
		assertEquals(account, v(a, "editText1").getText().toString());

		v(a, "editText2").setText(phone);
		TextView yz = v(a, "buttonYZ");
		yz.performClick();
		// The countdown label and the disabled button follow the send toast. Advancing 61 seconds
		// of looper time runs the countdown out and restores both the label and the click.
		Backend.waitFor(() -> "验证码已发送,请查收".equals(lastToast()));
		assertTrue(yz.getText().toString().startsWith("倒计时("));
		assertFalse(yz.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", yz.getText().toString());
		assertTrue(yz.isClickable());

		// The server returns the last code sent to this phone, so the test can type the real code.
		String code = new JSONObject(Backend.call("/test/valcode?mobile=" + phone)).getString("valcode");
		v(a, "editText3").setText(code);
		v(a, "editText4").setText("new123");
		v(a, "editText5").setText("new123");
		v(a, "button1").performClick();
		Backend.waitFor(a::isFinishing);
		assertEquals("密码修改成功", lastToast());
		assertTrue(loginWorks(account, "new123"));
		assertFalse(loginWorks(account, "abc123"));
	}

	@Test
	public void changepwdSendsBothPasswordsAndDropsTheSession() throws Exception {
		String account = "t" + System.nanoTime() % 1000000000;
		AccountSteps.signUp(account, "abc123");
		Context app = RuntimeEnvironment.getApplication();
		// Stores the current password with Infos before the change screen opens.
		Infos.getInstance().setpassWord(app, "abc123");
		YWChangepwdActiviry a = Robolectric.buildActivity(YWChangepwdActiviry.class).setup().get();
		v(a, "editText1").setText("abc123");
		v(a, "editText2").setText("new456");
		v(a, "editText3").setText("new456");
		v(a, "button1").performClick();
		Backend.waitFor(a::isFinishing);

		assertEquals("密码修改成功", lastToast());
		SharedPreferences sp = app.getSharedPreferences("user", Context.MODE_PRIVATE);
		// After the change, the saved sign and password are gone but the account name stays, so
		// the next login must use the new password.
		assertFalse(sp.contains("sign") || sp.contains("password"));
		assertEquals(account, sp.getString("account", null));
		assertTrue(TextUtils.isEmpty(Infos.getInstance().getUser().getSign()));
		assertTrue(loginWorks(account, "new456"));
	}

	/** Both check()s in field order, the password rule, and the code request's refusals. */
	@Test
	public void checksShowTheirRefusals() {
		Infos.getInstance().cleanUser();
		YWFindpwdActivity f = Robolectric.buildActivity(YWFindpwdActivity.class).setup().get();
		// Each step fills one field and submits, and the expected toast names the first field
		// still empty or invalid. The find screen keeps asking for the phone until editText2 is
		// filled, even after the account is set. The last three steps are refused by the password
		// rule: five characters, letters only and digits only.
		String[][] findSteps = { { null, null, "请输入手机号码" }, { "editText1", "vtdemo", "请输入手机号码" },
				{ "editText2", "13800000000", "请输入验证码" },
				{ "editText3", "123456", "请输入新密码" }, { "editText4", "abc123", "请再次输入新密码" },
				{ "editText5", "abc124", "确认密码与新密码不同" }, { "editText4", "abc12", "密码长度应为6-20位,必须包含数字和字母" },
				{ "editText4", "abcdef", "密码长度应为6-20位,必须包含数字和字母" },
				{ "editText4", "123456", "密码长度应为6-20位,必须包含数字和字母" } };
		for (String[] s : findSteps) {
			if (s[0] != null) {
				v(f, s[0]).setText(s[1]);
			}
			v(f, "button1").performClick();
			// The field name is the assertion message, so a failure shows which step broke.
			assertEquals(s[0], s[2], lastToast());
		}

		YWChangepwdActiviry c = Robolectric.buildActivity(YWChangepwdActiviry.class).setup().get();
		// The change screen applies the password rule to editText2 before it asks for the
		// confirmation.
		String[][] changeSteps = { { null, null, "请输入新密码" }, { "editText2", "abc12", "密码长度应为6-20位,必须包含数字和字母" },
				{ "editText2", "abcdef", "密码长度应为6-20位,必须包含数字和字母" },
				{ "editText2", "123456", "密码长度应为6-20位,必须包含数字和字母" }, { "editText2", "abc123", "请再次输入新密码" },
				{ "editText3", "abc124", "确认密码与新密码不同" } };
		for (String[] s : changeSteps) {
			if (s[0] != null) {
				v(c, s[0]).setText(s[1]);
			}
			v(c, "button1").performClick();
			assertEquals(s[0], s[2], lastToast());
		}

		// The code button checks the phone on its own. An empty phone is refused at once, while a
		// seven-digit number is sent and its refusal comes back later in a dialog.
		v(f, "editText2").setText("");
		v(f, "buttonYZ").performClick();
		assertEquals("请输入手机号码", lastToast());
		v(f, "editText2").setText("1380013");
		v(f, "buttonYZ").performClick();
		// Waits for a showing dialog that holds button1 before its message view is read.
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(f.getResId("button1")) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("请输入正确的手机号码", ((TextView) d.findViewById(f.getResId("textView1"))).getText().toString());
	}
}
