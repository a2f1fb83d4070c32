/*
 * Lets the user held by Infos change their password. init wires the header, the back button and
 * three input fields, and sends the submit button to changePwd. changePwd runs check, which reads
 * the fields into the password fields and errorMsg. Only when check passes does it post the old
 * and new passwords, with the user's key and sign, to the update endpoint. On an accepted response
 * it closes the screen, removes the stored sign and password from the "user" preferences and calls
 * cleanUser; when check fails it toasts the message that check left in errorMsg.
 */
package com.veltania.sdk.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.callback.NetCallback;
import com.veltania.sdk.util.DialogUtil;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Json;

import org.json.JSONObject;

public class YWChangepwdActiviry extends BaseActivity {

	private String errorMsg = "";

	private String newPassword;
	private String rePassword;
	private String password;

	private EditText editText1, editText2, editText3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("user_change_pwd"));
	}
	@Override
	protected void init() {
		ywQuery.id(getResId("header_title")).text("修改密码");
		ywQuery.id(getResId("title_left_image")).clicked(new back());
		editText1 = (EditText) findViewById(getResId("editText1"));
		editText2 = (EditText) findViewById(getResId("editText2"));
		editText3 = (EditText) findViewById(getResId("editText3"));
		// Submit goes through changePwd, so validation always runs before any request is sent.
		ywQuery.id(getResId("button1")).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changePwd();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// The slide-out animation pair plays on every close, including the one requested after a
		// successful change.
		overridePendingTransition(getResAnim("push_left_in"),
				getResAnim("push_right_out"));
	}

	private void changePwd() {
		if (check()) {
			YW_AjaxParams ajaxParams = new YW_AjaxParams(this);
			ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
			ajaxParams.put("sign", Infos.getInstance().getUser().getSign());
			ajaxParams.put("password", password);
			ajaxParams.put("newpassword", newPassword);
			ajaxParams.put("deviceToken", "");
			getData("https://api.example/user/updatepwd.json", ajaxParams,
					new NetCallback() {

						@Override
						public void onStart() {
							showPd();
						}

						@Override
						public void onSuccess(JSONObject info) {
							dismissPd();
							// checkStatus decides whether the server accepted the change;
							// otherwise the screen stays open.
							if (Json.checkStatus(info, YWChangepwdActiviry.this)) {
								DialogUtil.shortToast(mContext, "密码修改成功");
								// finish does not end this method, so the preference and user
								// cleanup below still runs after the close is requested.
								YWChangepwdActiviry.this.finish();
								SharedPreferences sp = getSharedPreferences("user",
										MODE_PRIVATE);
								SharedPreferences.Editor edit = sp.edit();
								edit.remove("sign");
								edit.remove("password");
								edit.commit();
								Infos.getInstance().cleanUser();
							}
						}

						@Override
						public void onFailure() {
							dismissPd();
						}

					});
		} else {
			if (!TextUtils.isEmpty(errorMsg)) {
				DialogUtil.shortToast(mContext, errorMsg);
			}
		}
	}

	/**
	 * Checks run in this order, and the first failure sets errorMsg, focuses that field and
	 * returns false: empty new password, new password lacking a digit and a letter or not 6 to 20
	 * characters long, empty confirmation, confirmation not equal.
	 */
	private boolean check() {
		password = "";
		newPassword = editText2.getText().toString();
		rePassword = editText3.getText().toString();
		password = editText1.getText().toString();
		errorMsg = "";

		if (newPassword.trim().length() == 0) {
			errorMsg = "请输入新密码";
			editText2.requestFocus();
			return false;
		}
		{
			// the new password needs at least one digit and one letter
			boolean numberFlag = false;
			boolean charFlag = false;
			// getBytes encodes with the default charset, and bytes of non-ASCII characters are
			// negative as Java bytes, so they never count as a digit or letter; for example "密码12"
			// has a digit but no letter and fails.
			for (byte b : newPassword.getBytes()) {
				if (b >= '0' && b <= '9') {
					numberFlag = true;
				}
				if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z')) {
					charFlag = true;
				}
				if (numberFlag && charFlag) {
					break;
				}
			}
			// Length counts the chars of the untrimmed text: "abc123" passes with 6 chars, a digit
			// and a letter, "abcdef" fails for lacking a digit, and 21 chars fail even with both.
			if (!numberFlag || !charFlag || newPassword.length() < 6 || newPassword.length() > 20) {
				errorMsg = "密码长度应为6-20位,必须包含数字和字母";
				editText2.requestFocus();
				return false;
			}
		}

		if (rePassword.trim().length() == 0) {
			errorMsg = "请再次输入新密码";
			editText3.requestFocus();
			return false;
		}

		// The raw strings are compared, so a trailing space in only one field makes them differ
		// even though the emptiness checks trim.
		if (!newPassword.equals(rePassword)) {
			errorMsg = "确认密码与新密码不同";
			editText3.requestFocus();
			return false;
		}

		return true;
	}
}
