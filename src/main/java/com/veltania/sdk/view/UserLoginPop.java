/*
 * Full-screen popup holding two panels in one layout, a login panel and a phone registration
 * panel, switched by toggling their visibility. The constructor inflates the layout by resource
 * name, finds every view in init and then attaches the listeners in onclick. Login validates the
 * fields and hands account and password to Veltania.sdkLogin. Registration first requests an SMS
 * code, which stores the server-returned code and sets isY; check_re then compares the typed code
 * against it before sdkRegister sends DES-encoded credentials. errorMsg is shared state written by
 * both validators and read by the click handlers.
 */
package com.veltania.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.veltania.sdk.activity.YWFindpwdActivity;
import com.veltania.sdk.base.YWQuery;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.bean.PD_allbean;
import com.veltania.sdk.callback.NetCallback;
import com.veltania.sdk.util.ApkTools;
import com.veltania.sdk.util.DES;
import com.veltania.sdk.util.DialogUtil;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Veltania;
import com.veltania.sdk.util.Json;
import com.veltania.sdk.util.NetworkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 账号密码登录界面
 * 
 */
public class UserLoginPop extends PopupWindow {
	/**
	 * Must be an Activity in practice, since login, navigation and the network callbacks cast it
	 * to Activity.
	 */
	private Context mContext;


	private LinearLayout register_id;
	private LinearLayout denglu_id;
	private YWQuery ywQuery;

	private Button button1, button2;
	private EditText editText1, editText2, editText1_re, editText2_re,
			editText3_re, editText4_re;
	private String account, password, account_re, getcode, password_re;
	private Button button2_re;
	private ImageButton imageButton1;
	private TextView yanzm;
	private TextView title_right_image;
	private TextView game_lj;
	private ImageView gb_image;
	private ImageView gb_image_re;

	private GridView gridview_spe;

	/**
	 * Agreement checkbox state, checked at start. imageButton1 toggles it, and check_re refuses
	 * registration while it is false.
	 */
	private boolean isAgree = true;
	private boolean isFirst = true;
	/**
	 * Set only after a successful code request; check_re rejects registration until then.
	 */
	private boolean isY = false;

	/**
	 * Last validation message. check and check_re reset it to empty before each run.
	 */
	private String errorMsg = "";
	/**
	 * 60-second resend countdown that ticks once a second. With 59000 ms left the label shows 59;
	 * onFinish restores the label and makes it clickable again.
	 */
	final CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			yanzm.setText(millisUntilFinished / 1000 + "秒后可重发");

		}

		@Override
		public void onFinish() {
			yanzm.setText("获取验证码");
			yanzm.setClickable(true);
		}
	};

	/**
	 * Code returned by the server on a successful request, compared against editText2_re in
	 * check_re.
	 */
	String code = "";

	private static Toast toast = null;

	public UserLoginPop(Context context) {
		super(context);

		mContext = context;
		// The layout is looked up by name through ApkTools in the host package rather than by a
		// generated R constant.
		View view = LayoutInflater.from(context).inflate(
				new ApkTools(mContext).getResLayout("login"), null);
		setContentView(view);
		ywQuery = new YWQuery(context);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// The background color is also resolved by name; if "black" does not exist, getIdentifier
		// yields 0.
		ColorDrawable drawable = new ColorDrawable(context.getResources()
				.getColor(getResColor("black")));
		setBackgroundDrawable(drawable);
		// init must run before onclick, because the listeners are attached to the fields that init
		// fills.
		init(view);
		onclick();

	}

	/** 初始化控件 */
	private void init(View view) {
		gb_image = (ImageView) view
				.findViewById(getResId("gb_image"));
		gb_image_re = (ImageView) view.findViewById(new ApkTools(mContext)
				.getResId("gb_image_re"));
		imageButton1 = (ImageButton) view.findViewById(new ApkTools(mContext)
				.getResId("imageButton1"));
		title_right_image = (TextView) view.findViewById(getResId(
				"title_right_image"));
		game_lj = (TextView) view.findViewById(getResId("game_lj"));
		editText1 = (EditText) view
				.findViewById(getResId("editText1"));
		editText2 = (EditText) view
				.findViewById(getResId("editText2"));
		yanzm = (TextView) view.findViewById(getResId("yanzm"));
		editText1_re = (EditText) view
				.findViewById(getResId("editText1_re"));
		editText2_re = (EditText) view
				.findViewById(getResId("editText2_re"));
		editText3_re = (EditText) view
				.findViewById(getResId("editText3_re"));
		editText4_re = (EditText) view
				.findViewById(getResId("editText4_re"));
		button2_re = (Button) view.findViewById(getResId(
				"button2_re"));
		button1 = (Button) view.findViewById(getResId("button1"));
		button2 = (Button) view.findViewById(getResId("button2"));
		register_id = (LinearLayout) view
				.findViewById(new ApkTools(mContext).getResId("register_id"));
		denglu_id = (LinearLayout) view
				.findViewById(new ApkTools(mContext).getResId("denglu_id"));
		// Underlines the forgot-password and game_lj links by replacing their paint flags.
		title_right_image.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		game_lj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

	}

	/** 登录 */
	private void login() {
		// On success the popup closes right after the hand-off; on failure it stays open and shows
		// errorMsg.
		if (check()) {
			Veltania.getInstance().sdkLogin((Activity) mContext, account, password);
			dismiss();
		} else {
			DialogUtil.shortToast((Activity) mContext, errorMsg);
		}

	}

	/**
	 * Fills account and password from the login fields and returns true only when both are
	 * non-blank, focusing the first empty one. Whitespace is trimmed only for the test; login
	 * sends the untrimmed values.
	 */
	private boolean check() {

		boolean valid = false;
		account = editText1.getText().toString();
		password = editText2.getText().toString();
		errorMsg = "";

		if (account.trim().length() == 0) {
			errorMsg = "请输入账号";
			editText1.requestFocus();
		} else if (password.trim().length() == 0) {
			errorMsg = "请输入密码";
			editText2.requestFocus();
		} else {
			valid = true;
		}
		return valid;
	}

	public void onclick() {
		gb_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		game_lj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The back button on the registration panel returns to the login panel.
		gb_image_re.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				denglu_id.setVisibility(View.VISIBLE);
				register_id.setVisibility(View.GONE);
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The network is checked before validation, so an offline user sees the network
				// toast even with empty fields.
				if (!ApkTools.CheckNetwork(mContext)) {
					DialogUtil.longToast((Activity) mContext, "网络异常,请检查您的网络");
				} else {
					login();
				}

			}
		});

		title_right_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens the password recovery screen with a slide animation and closes this popup.
				Intent intent = new Intent(mContext, YWFindpwdActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						getResAnim("push_right_in"),
						getResAnim("push_left_out"));
				dismiss();
			}
		});

		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				denglu_id.setVisibility(View.GONE);
				register_id.setVisibility(View.VISIBLE);
			}
		});

		button2_re.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// These local copies are what sdkRegister receives; check_re rereads the same
				// fields into account_re and password_re.
				final String phone = editText1_re.getText().toString();
				final String password = editText3_re.getText().toString();

				if (check_re()) {

					sdkRegister(phone, password);

				} else {
					toastStr(errorMsg);
				}

			}
		});

		imageButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAgree) {
					imageButton1.setBackgroundResource(getResDrawable("square_off"));
					isAgree = false;

				} else {
					imageButton1.setBackgroundResource(getResDrawable(
							"square_on"));
					isAgree = true;
				}

			}
		});
		yanzm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobile = editText1_re.getText().toString();
				// Only the length is checked here, so any 11 characters pass. The countdown starts
				// and the label is disabled before the request is sent, and both stay in place
				// even if the request fails.
				if (mobile.length() != 11) {
					toastStr("请输入正确的手机号");
				} else {
					timer.start();
					yanzm.setClickable(false);
					yanzhengma(mobile);

				}

			}
		});

	}

	/**
	 * Validates the registration panel in a fixed order and stops at the first problem, leaving
	 * its message in errorMsg. The phone must be exactly 11 characters of letters, digits, hyphens
	 * or underscores. The password must then pass the agreement, strength, repeat and code checks.
	 */
	private boolean check_re() {
		boolean valid = false;
		account_re = editText1_re.getText().toString();
		getcode = editText2_re.getText().toString();
		password_re = editText3_re.getText().toString();
		String repeatpwd = editText4_re.getText().toString();
		errorMsg = "";

		if (account_re.trim().length() == 0) {
			errorMsg = "请输入手机号";
			editText1_re.requestFocus();
		} else if (account_re.trim().length() != 11) {
			errorMsg = "请输入正确手机号";
			editText1_re.requestFocus();
		} else if (!account_re.matches("^[A-Za-z0-9\\-\\_]+$")) {
			errorMsg = "账号只能包含字母或数字";
			editText1_re.requestFocus();
		}

		else if (password_re.trim().length() == 0) {
			errorMsg = "请输入密码";
			editText3_re.requestFocus();
		} else {

			if (isAgree) {
				// Scans the password bytes for an ASCII digit (48–57) and an ASCII letter (65–90
				// or 97–122), stopping once both are seen. For "abc123", hasChar is set at 'a' and
				// hasNumber at '1', and length 6 is in range, so it passes; "abcdef" has no digit
				// and fails.
				byte[] pwd = password_re.getBytes();
				boolean hasNumber = false;
				boolean hasChar = false;
				for (byte b : pwd) {
					if (b >= 48 && b <= 57)
						hasNumber = true;
					if ((b >= 65 && b <= 90) || (b >= 97 && b <= 122))
						hasChar = true;
					if (hasNumber && hasChar)
						break;
				}
				if (hasNumber == false || hasChar == false
						|| password_re.length() < 6 || password_re.length() > 20) {
					errorMsg = "密码长度应为6-20位,必须包含数字和字母";
					editText3_re.requestFocus();
					// Returns false early so the strength message is not overwritten by the later
					// checks.
					return valid;
				}
				if (repeatpwd.trim().length() == 0) {
					errorMsg = "请再次输入新密码";
					editText4_re.requestFocus();

				} else if (!password_re.equals(repeatpwd)) {
					errorMsg = "确认密码与密码不同";
					editText4_re.requestFocus();

				} else if (!isY) {
					errorMsg = "请先获取验证码";

				} else if (!getcode.equals(code)) {
					errorMsg = "验证码错误";

				}

				else {
					valid = true;
				}
			} else {
				errorMsg = "请先同意娱玩用户协议";
			}
		}
		return valid;
	}

	/** 注册 */
	public void sdkRegister(String account, String password) {

		// The device model name is sent URL-encoded as deviceToken.
		String device = android.os.Build.MODEL;

		final YW_AjaxParams ajaxParams = new YW_AjaxParams(mContext);

		// sign is the MD5 of the plain account and password joined by "|", e.g.
		// "13800000000|abc123". The username and password fields themselves are encoded by
		// DES.DesAddStr.
		ajaxParams.put("sign", Infos.getInstance().getMD5(account + "|" + password));
		ajaxParams.put("username", DES.DesAddStr(account));
		ajaxParams.put("password", DES.DesAddStr(password));
		ajaxParams.put("deviceToken", URLEncoder.encode(device));
		
		String url = "https://api.example/user/registNew.json";
		
		// All parameters go into the query string of the URL rather than a request body.
		url = NetworkUtils.getUrlWithQueryString(url, ajaxParams);
		final NetCallback netCallback = new NetCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				PD_allbean registeBean = Json.json2Bean(json.toString(),
						PD_allbean.class);
				// Status "1" means success; any other status shows the server's errormessage. The
				// popup stays open either way.
				if (registeBean.getStatus().equals("1")) {
					toastStr("注册成功");
				} else {
					toastStr(registeBean.getErrormessage());
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure() {
				toastStr("网络异常,请检查您的网络");
			}
		};
		// onStart is invoked directly because the AjaxCallback only reports completion; it is
		// empty here.
		netCallback.onStart();
		ywQuery.ajax(url, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// The ajax result reaches netCallback only through
						// NetworkUtils.checkStatus, which receives the status, the JSON and the
						// Activity.
						NetworkUtils.checkStatus(status, netCallback, json, (Activity) mContext);
					}
				});

	}

	/** 验证码 */
	public void yanzhengma(String mobile) {
		// Sends the phone number as a POST body field with xUtils. On status "1" the returned
		// valcode is kept in code and isY is set; any other status shows the server message.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("mobile", mobile);
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"https://api.example/user/valcode.json",
				requestParams,new RequestCallBack<String>(){

					@Override
					public void onFailure(HttpException error, String msg) {
								Toast.makeText(mContext, "cuowu", Toast.LENGTH_LONG).show(); 
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						PD_allbean valcodeBean = Json.json2Bean(responseInfo.result, PD_allbean.class);
								if (valcodeBean.getStatus().equals("1")) {
									isY = true;
									code = valcodeBean.getValcode();
								} else {
									toastStr(valcodeBean.errormessage);
								}
							
					}
					
				});
	}

	/**
	 * The getRes* helpers resolve resources by name in the host package. getIdentifier returns 0
	 * when the name does not exist.
	 */
	public int getResId(String name) {
		return mContext.getResources().getIdentifier(
				name,
				"id",
				mContext.getPackageName());
	}

	public int getResAnim(String name) {
		return mContext.getResources().getIdentifier(
				name,
				"anim",
				mContext.getPackageName());
	}

	public int getResLayout(String name) {
		return mContext.getResources().getIdentifier(
				name,
				"layout",
				mContext.getPackageName());
	}

	public int getResColor(String name) {
		return mContext.getResources().getIdentifier(
				name,
				"color",
				mContext.getPackageName());
	}

	public int getResDrawable(String name) {
		return mContext.getResources().getIdentifier(
				name,
				"drawable",
				mContext.getPackageName());
	}

	/**
	 * 提示
	 */
	public void toastStr(String msg) {
		// Short toast on mContext, used for the registration and code messages.
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

}
