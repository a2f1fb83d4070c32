/*
 * Binds a mobile number to the logged-in user. button1 requests a verification code for the typed
 * number, and on success it records Constants.systemTime and starts a 60-second countdown that
 * myhandler drives one second at a time. button3 sends the mobile number, the code, and the user's
 * userkey and sign to the bind endpoint, and finishes the screen on success. The countdown state
 * is kept in static Constants fields, so reopening the screen within a minute resumes the
 * remaining seconds.
 */
package com.veltania.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.callback.NetCallback;
import com.veltania.sdk.util.Constants;
import com.veltania.sdk.util.DensityUtil;
import com.veltania.sdk.util.DialogUtil;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Json;

import org.json.JSONObject;

public class YWRegisterBindActivity extends BaseActivity {

	private EditText editText1;// 手机号
	private EditText editText2;// 验证码
	private Button button;// 按钮
	private String mobile;
	private String valcode;
	private String errorMsg = "";
	// 验证码按钮倒计时,结束后恢复可点击
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (Constants.surplustime > 0) {
				ywQuery.id(button).background(getResDrawable("pd_btngrey2")).text("获取验证码(" + Constants.surplustime + ")");
				Constants.surplustime--;
				myhandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				ywQuery.id(button).background(getResDrawable("button_vcode_selector")).text("获取验证码").clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						valcode();
					}
				});
			}
		};
	};
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("pd_register_bindmobile"));
	}

	@Override
	protected void init() {
		TextView textView = (TextView) findViewById(getResId("header_title"));
		textView.setText("绑定手机");
		textView.setPadding(DensityUtil.dip2px(this, 15), 0, 0, 0);
		editText1 = (EditText) findViewById(getResId("editText1"));
		editText2 = (EditText) findViewById(getResId("editText2"));

		ywQuery.id(getResId("title_left_image")).gone();
		ywQuery.id(getResId("button2")).clicked(new back());
		ywQuery.id(getResId("button3")).clicked(new makesure());
		button = (Button) findViewById(getResId("button1"));
		ywQuery.id(button).clicked(new valcode());

		// Computes the seconds left from the last send time; a code sent 20.7 s ago gives 60 − 20
		// = 40. Only a result from 1 to 59 disables clicks and resumes the countdown, while a send
		// more than a minute ago gives zero or less and resets to a clickable 60.
		Constants.surplustime = 60 - (int) ((System.currentTimeMillis() - Constants.systemTime) / 1000);
		if (Constants.surplustime < 60 && Constants.surplustime > 0) {
			ywQuery.id(button).clicked(null);
			myhandler.sendEmptyMessage(0);
		} else {
			Constants.surplustime = 60;
		}

	}

	@Override
	public void finish() {
		// Removing pending messages stops the countdown loop once the screen closes, while the
		// static fields keep the send time for the next visit.
		myhandler.removeMessages(0);
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Only checks that the number is not blank. On failure it sets errorMsg and focuses the field
	 * for the caller to show.
	 */
	private boolean checkmobile() {
		mobile = editText1.getText().toString();
		errorMsg = "";
		boolean valid = true;
		if (mobile.trim().length() == 0) {
			errorMsg = "请输入手机号码";
			editText1.requestFocus();
			valid = false;
		}
		return valid;
	}

	private void valcode() {
		if (checkmobile()) {
			YW_AjaxParams ajaxParams = new YW_AjaxParams(this);
			ajaxParams.put("mobile", mobile);
			getData("https://sdkapi.example/user/valcode.json", ajaxParams, new NetCallback() {

				@Override
				public void onStart() {
					showPd("验证中,请稍候...");
				}

				@Override
				public void onSuccess(JSONObject jsonObject) {
					dismissPd();
					if (Json.checkStatus(jsonObject, YWRegisterBindActivity.this)) {
						// The send time is stored before the countdown starts, so a reopened
						// screen can work out how much of the minute is left.
						Constants.systemTime = System.currentTimeMillis();
						DialogUtil.longToast(mContext, "验证码已发送,请查收");
						// Clicks stay off for the whole countdown, and myhandler reattaches a
						// listener when it reaches zero.
						button.setOnClickListener(null);
						Constants.surplustime = 60;
						myhandler.sendEmptyMessage(0);
					}
				}

				@Override
				public void onFailure() {
					dismissPd();
					DialogUtil.shortToast(mContext, "获取验证码失败,请稍后尝试");

				}
			});
		} else {
			DialogUtil.shortToast(mContext, errorMsg);
		}
	}

	/**
	 * Checks the fields in order, so a blank mobile number is reported before a blank code and
	 * only one message is set.
	 */
	private boolean check() {
		boolean valid = false;
		mobile = editText1.getText().toString();
		valcode = editText2.getText().toString();
		if (mobile.trim().length() == 0) {
			errorMsg = "请输入手机号码";
			editText1.requestFocus();
		} else if (valcode.trim().length() == 0) {
			errorMsg = "请输入验证码";
			editText2.requestFocus();
		} else {
			valid = true;
		}
		return valid;
	}

	class valcode implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (checkmobile()) {
				valcode();
			} else {
				DialogUtil.shortToast(mContext, errorMsg);
			}
		}
	}

	class makesure implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (check()) {
				bindmobile();
			} else {
				DialogUtil.shortToast(mContext, errorMsg);
			}
		}
	}

	/**
	 * Validates again before sending, since it reads mobile and valcode from the fields that
	 * check() fills.
	 */
	private void bindmobile() {
		if (check()) {
			YW_AjaxParams ajaxParams = new YW_AjaxParams(this);
			ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
			ajaxParams.put("mobile", mobile);
			ajaxParams.put("sign", Infos.getInstance().getUser().getSign());
			ajaxParams.put("valcode", valcode);
			getData("https://sdkapi.example/user/bind.json", ajaxParams, new NetCallback() {

				@Override
				public void onStart() {
					showPd();
				}

				@Override
				public void onSuccess(JSONObject jsonObject) {
					dismissPd();
					if (Json.checkStatus(jsonObject, YWRegisterBindActivity.this)) {
						DialogUtil.shortToast(mContext, "绑定成功");
						// Finishing here also clears any pending countdown messages through
						// finish().
						finish();
					}
				}

				@Override
				public void onFailure() {
					dismissPd();
				}
			});
		} else {
			DialogUtil.shortToast(mContext, errorMsg);
		}
	}
}
