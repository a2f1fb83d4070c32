/*
 * Registration screen. On init it asks the server for a random username, puts it in the account
 * field and fills both password fields with a visible default derived from it. The first time the
 * password field gains focus, both password fields are cleared and masked. The register button
 * runs check(), which records the first failed rule in errorMsg. If all rules pass, regist() posts
 * the credentials and device token, saves the returned user, notifies the login callback, may open
 * the phone-binding screen, and closes. Back navigation returns to the login screen.
 */
package com.veltania.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.bean.PD_User;
import com.veltania.sdk.callback.NetCallback;
import com.veltania.sdk.util.Constants;
import com.veltania.sdk.util.DialogUtil;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Veltania;
import com.veltania.sdk.util.Json;

import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * 注册账号界面
 * 
 */
public class YWSignupActivity extends BaseActivity {
	private EditText editText1, editText2, editText3;
	private ImageButton imageButton;
	private TextView textView;
	private String account;
	private String password;
	/**
	 * Message of the first rule that failed in check(); it is reset to empty at the start of every
	 * check.
	 */
	private String errorMsg = "";

	/**
	 * State of the agreement checkbox, which starts checked, is flipped by imageButton and is
	 * required by check().
	 */
	private boolean isAgree = true;
	/**
	 * Stays true until the password field first gains focus, and that moment wipes the default
	 * passwords exactly once.
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("register"));
		// The token saved here is read back in regist() and sent with the registration request.
		Veltania.getInstance().saveDeviceToken(this);
	}

	@Override
	protected void init() {
		ywQuery.id(getResId("header_title")).text("注册");
		editText1 = (EditText) findViewById(getResId("editText1"));
		editText2 = (EditText) findViewById(getResId("editText2"));
		editText3 = (EditText) findViewById(getResId("editText3"));
		imageButton = (ImageButton) findViewById(getResId("imageButton1"));
		ywQuery.id(getResId("button1")).text("一键注册");
		textView = (TextView) findViewById(getResId("textView2"));
		getAccount();
		setListener();
	}

	protected void setDefPassword() {
		editText2.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance());
		editText3.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance());
		// The default password is the account followed by a number from 0 to 9998; for example,
		// account user1 with a draw of 42 gives user142, shown unmasked.
		String defpd = account + (new SecureRandom().nextInt(9999));
		editText2.setText(defpd);
		editText3.setText(defpd);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(getResAnim("push_left_in"),
				getResAnim("push_right_out"));
	}

	/**
	 * 随机获取默认帐号
	 */
	private void getAccount() {
		getData("https://sdkif.example/user/username.json", new NetCallback() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (Json.checkStatus(jsonObject, YWSignupActivity.this)) {
					// account is stored before setDefPassword runs because the default password is
					// built from it.
					account = Json.getUsername(jsonObject);
					editText1.setText(account);
					setDefPassword();
				}
			}

			@Override
			public void onFailure() {
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back opens the login screen with the reverse slide and closes this one.
		Intent intent = new Intent(this, YWLoginActivity.class);
		startActivity(intent);
		overridePendingTransition(getResAnim("push_right_in"),
				getResAnim("push_left_out"));
		finish();
		super.onBackPressed();
	}

	private void setListener() {

		ywQuery.id(getResId("title_left_image")).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(YWSignupActivity.this, YWLoginActivity.class);
				startActivity(intent);
				overridePendingTransition(getResAnim("push_right_in"),
						getResAnim("push_left_out"));
				finish();
			}
		});
		ywQuery.id(imageButton).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap flips isAgree and swaps the checkbox drawable to match.
				if (isAgree) {
					imageButton.setBackgroundResource(getResDrawable("square_off"));
					isAgree = false;
				} else {
					imageButton.setBackgroundResource(getResDrawable("square_on"));
					isAgree = true;
				}

			}
		});
		ywQuery.id(textView).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				// The agreement page URL comes from the system info, falling back to the serverurl
				// stored in prefer when that is empty.
				String url = Infos.getInstance().getSysInfo().getServerurl();
				if (TextUtils.isEmpty(url)) {
					url = prefer.getString("serverurl", "");
				}
				Intent intent = new Intent(mContext, YWWebActivity.class);
				intent.putExtra(Constants.URL, url);
				intent.putExtra(Constants.TITILE, "娱玩用户协议");
				startActivity(intent);
				overridePendingTransition(getResAnim("push_right_in"),
						getResAnim("push_left_out"));
			}
		});
		ywQuery.id(getResId("button1")).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				regist();
			}
		});
		editText2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Only the first focus clears the fields, so a password typed afterwards
					// survives later refocusing.
					if (isFirst) {
						isFirst = false;

						editText2.setText("");
						editText2.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
						editText3.setText("");
						editText3
								.setTransformationMethod(PasswordTransformationMethod
										.getInstance());
					}
				}
			}
		});
	}

	private void regist() {
		if (check()) {
			YW_AjaxParams params = new YW_AjaxParams(this);
			params.put("username", account);
			params.put("password", password);
			params.put("deviceToken",
					Veltania.getInstance().getDeviceToken(this));
			// The nickname is the account cut to its first 12 characters; for example, a
			// 16-character account keeps only characters 0 to 11.
			if (account.length() > 12) {
				params.put("nickname", account.substring(0, 12));
			} else {
				params.put("nickname", account);
			}
			getData("https://sdkif.example/user/registNew.json", params, new baseCallback() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					super.onSuccess(jsonObject);
					if (Json.checkStatus(jsonObject, mContext)) {
						PD_User user = Json.getUserIn(jsonObject);
						if (user != null) {
							// check() already copied this field into account, so the saved user
							// gets the same account that was registered.
							String account = editText1.getText().toString();
							user.setAccount(account);
							Infos.getInstance().saveUser(YWSignupActivity.this, user);
						}
						Toast.makeText(mContext, "注册成功", Toast.LENGTH_LONG).show();
						// When a login callback is set, it receives the raw registration response.
						if (Veltania.getInstance().getLoginCallback() != null) {
							Veltania.getInstance().getLoginCallback().onSuccess(jsonObject);
						}
						// The binding screen opens only when the returned user has mobilevalid 1,
						// and it gets this screen's isGogame extra, which defaults to false.
						if (user != null && user.getMobilevalid() == 1) {
							Intent intent = new Intent(YWSignupActivity.this,
									YWRegisterBindActivity.class);
							intent.putExtra("isGogame", getIntent()
									.getBooleanExtra("isGogame", false));
							startActivity(intent);
						}

						// Runs whether or not the binding screen was opened, so this screen always
						// closes after a successful registration.
						overridePendingTransition(getResAnim("push_right_in"),
								getResAnim("push_left_out"));
						finish();
					}
				}
			});
		} else {
			if (!TextUtils.isEmpty(errorMsg)) {
				DialogUtil.shortToast(mContext, errorMsg);
			}
		}
	}

	/**
	 * Rules run in order and stop at the first failure: non-blank account, trimmed length of at
	 * least 4, only letters, digits, hyphen or underscore, non-blank password, agreement accepted,
	 * then password content, length and confirmation.
	 */
	private boolean check() {
		boolean result = false;
		account = editText1.getText().toString();
		password = editText2.getText().toString();
		String repeatpwd = editText3.getText().toString();
		errorMsg = "";
		if (account.trim().length() == 0) {
			errorMsg = "请输入账号";
			editText1.requestFocus();
		} else if (account.trim().length() < 4) {
			errorMsg = "账号长度应为4-16位";
			editText1.requestFocus();
		} else if (!account.matches("^[A-Za-z0-9\\-\\_]+$")) {
			errorMsg = "账号只能包含字母或数字";
			editText1.requestFocus();
		} else if (password.trim().length() == 0) {
			errorMsg = "请输入密码";
			editText2.requestFocus();
		} else if (isAgree) {
			// 密码须同时包含数字('0'-'9')和字母('A'-'Z','a'-'z')
			byte[] bytes = password.getBytes();
			boolean num = false, character = false;
			// The scan stops early once both a digit and a letter have been seen; for example,
			// abc123 passes, while abcdef never sets num and fails.
			for (byte b : bytes) {
				if (b >= 48 && b <= 57) {
					num = true;
				}
				if ((b >= 65 && b <= 90) || (b >= 97 && b <= 122)) {
					character = true;
				}
				if (num && character) {
					break;
				}
			}
			// Length is counted in chars after the content test, so a1b2c has both kinds of
			// character but only 5 chars and gets the length message.
			if (num && character && password.length() >= 6 && password.length() <= 20) {
				if (repeatpwd.trim().length() == 0) {
					errorMsg = "请再次输入新密码";
					editText3.requestFocus();
				} else if (!password.equals(repeatpwd)) {
					errorMsg = "确认密码与密码不同";
					editText3.requestFocus();
				} else {
					result = true;
				}
			} else {
				errorMsg = "密码长度应为6-20位,必须包含数字和字母";
				editText2.requestFocus();
			}
		} else {
			errorMsg = "请先同意娱玩用户协议";
		}
		return result;
	}
}
