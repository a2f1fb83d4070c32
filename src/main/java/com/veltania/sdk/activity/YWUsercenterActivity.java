/*
 * Shows the signed-in user's personal center. init reads two manifest meta-data flags that decide
 * whether the honor and achievement rows stay visible, and setListener wires each row to the
 * screen it opens. Each time the screen resumes with a non-empty user key, it sends two requests
 * carrying the stored key and sign. One request refreshes and stores the user record and then
 * redraws the nickname and balance; the other puts the unread message count on a badge. The layout
 * is set in onCreate before setListener runs, because every listener is attached to a view looked
 * up by id in that layout.
 */
package com.veltania.sdk.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.bean.PD_User;
import com.veltania.sdk.util.DialogUtil;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Veltania;
import com.veltania.sdk.util.Json;

import org.json.JSONObject;

/**
 * 用户个人中心
 */
public class YWUsercenterActivity extends BaseActivity {

	/**
	 * Holds the last Intent built by a row click; only the first four row listeners assign it,
	 * while the achievement, welfare and honor listeners build local Intents instead.
	 */
	private Intent intent;
	private ImageView iv_header;
	/**
	 * Unread-message badge, found under the id textView8; only getUnread changes its visibility
	 * and text.
	 */
	private TextView messageTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setListener, since the rows it attaches click handlers to are looked up
		// by id in this layout.
		setContentView(getResLayout("profile_usercenter"));
		setListener();
	}

	@Override
	protected void init() {
		ywQuery.id(getResId("header_title")).text("个人中心");
		messageTV = (TextView) findViewById(getResId("textView8"));
		iv_header = (ImageView) findViewById(getResId("iv_header"));
		String username = Infos.getInstance().getUser().getNickname();
		if (!TextUtils.isEmpty(username) && username.length() > 12) {
			username.substring(0, 12);
		}

		// Both flags start empty so the checks below still run if reading meta-data fails. A
		// missing meta-data bundle makes appInfo.metaData null and throws, and the catch leaves
		// the flags empty, which hides both rows.
		String rongyu_flag = "";
		String chengju_flag = "";
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			rongyu_flag = appInfo.metaData.getString("VELTANIA_HONOR");
			// A missing or empty value is turned into close; only the exact value open keeps a row
			// visible.
			if (rongyu_flag == null || rongyu_flag.equals("")) {
				rongyu_flag = "close";
			}
			chengju_flag = appInfo.metaData.getString("VELTANIA_ACHIEVE");
			if (chengju_flag == null || chengju_flag.equals("")) {
				chengju_flag = "close";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any value other than open, including an empty flag after a failure, hides the row with
		// GONE. Its click listener from setListener stays registered but cannot be reached.
		if (!rongyu_flag.equals("open")) {
			ywQuery.id(getResId("rongyu")).visibility(View.GONE);
		}

		if (!chengju_flag.equals("open")) {
			ywQuery.id(getResId("chengjiu")).visibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs only for a logged-in user. Running in onResume rather than init refreshes the
		// balance and badge each time the user comes back from a sub-screen such as recharge or
		// messages.
		if (!TextUtils.isEmpty(Infos.getInstance().getUser().getUserkey())) {
			getUserInfor();
			getUnread();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the reverse of the slide used when sub-screens open (push_right_in/push_left_out),
		// for the back arrow and every other finish.
		overridePendingTransition(getResAnim("push_left_in"),
				getResAnim("push_right_out"));
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfor() {
		YW_AjaxParams params = new YW_AjaxParams(this);
		params.put("userkey", Infos.getInstance().getUser().getUserkey());
		params.put("sign", Infos.getInstance().getUser().getSign());

		getData("https://sdkapi.example/user/info.json", params, new baseCallback() {
			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				// The parsed user is saved into Infos before showContent, because showContent
				// reads the nickname and balance back from Infos rather than from its argument.
				PD_User mPd_user = Json.getUserInfo(jo);
				Infos.getInstance().saveUserInfo(mPd_user);

				showContent(mPd_user);
			}
		});
	}


	private void getUnread() {
		YW_AjaxParams params = new YW_AjaxParams(this);
		params.put("userkey", Infos.getInstance().getUser().getUserkey());
		params.put("sign", Infos.getInstance().getUser().getSign());
		getData("https://sdkapi.example/user/message.json", params, new baseCallback() {
			// onStart is overridden with an empty body and does not call super, and onFailure is
			// empty too, so a failed request leaves the badge as it was.
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				// If noreadcount is missing or not an int, the caught exception leaves unread at 0
				// and the badge is hidden.
				int unread = 0;
				try {
					unread = jo.getInt("noreadcount");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Example: 150 shows 99, 5 shows 5, and 0 or a negative count hides the badge with
				// INVISIBLE, so it keeps its layout space.
				if (unread > 99) {
					messageTV.setVisibility(View.VISIBLE);
					messageTV.setText("99");
				} else if (unread > 0) {
					messageTV.setVisibility(View.VISIBLE);
					messageTV.setText(unread + "");
				} else {
					messageTV.setVisibility(View.INVISIBLE);

				}
			}

			@Override
			public void onFailure() {

			}
		});
	}

	/**
	 * 填充内容数据
	 * 
	 * @param mUser
	 */
	private void showContent(PD_User mUser) {
		// The mUser argument is not read; values come from Infos, which getUserInfor has just
		// updated. For example, a balance of 20 displays as " 20娱玩币".
		ywQuery.id(getResId("tv_nickname")).text(
				Infos.getInstance().getUser().getNickname());
		ywQuery.id(getResId("tv_money")).text(
				" " + Infos.getInstance().getUser().getBalance() + "娱玩币");
	}

	/**
	 * 监听
	 */
	private void setListener() {
		ywQuery.id(getResId("title_left_image")).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 消费中心
		ywQuery.id(getResId("consume_center")).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(YWUsercenterActivity.this,
						YWMsgActivity.class);
				startActivity(intent);
				overridePendingTransition(getResAnim("push_right_in"),
						getResAnim("push_left_out"));
			}
		});
		// 充值记录
		ywQuery.id(getResId("pay_note")).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(YWUsercenterActivity.this,
						YWRechargeActivity.class);
				startActivity(intent);
				overridePendingTransition(getResAnim("push_right_in"),
						getResAnim("push_left_out"));
			}
		});
		// 消费记录
		ywQuery.id(getResId("consume_note")).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(YWUsercenterActivity.this,
						YWCustomActivity.class);
				startActivity(intent);
				overridePendingTransition(getResAnim("push_right_in"),
						getResAnim("push_left_out"));
			}
		});
		// 修改密码
		ywQuery.id(getResId("change_pwd")).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(YWUsercenterActivity.this,
						YWChangepwdActiviry.class);
				startActivity(intent);
				overridePendingTransition(getResAnim("push_right_in"),
						getResAnim("push_left_out"));
				// Closes this center after launching the password screen, so going back from that
				// screen does not return here.
				finish();
			}
		});
		// 退出登录
		ywQuery.id(getResId("exit")).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.dialog_twobtn(mContext, "您确定要退出登录吗?", "确定", "取消",
						new DialogUtil.Btn_callback() {

							@Override
							public void onBtn2Click() {
								// 取消

							}

							// The confirm button logs out through Veltania, reports to the host's
							// logout callback if one is set, and closes the screen; the cancel
							// handler does nothing.
							@Override
							public void onBtn1Click() {
								// 确定
								Veltania.getInstance().logout();
								// The callback is optional, so onSuccess(true) is delivered only
								// when the host has registered one.
								if (Veltania.getInstance().getLogOutCallback() != null) {
									Veltania.getInstance().getLogOutCallback()
											.onSuccess(true);
								}
								finish();
							}
						});
			}
		});

		// 成就
		ywQuery.id(getResId("chengjiu")).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(YWUsercenterActivity.this,
						YWChengjiuActivity.class);
				startActivity(intent);
				overridePendingTransition(getResAnim("push_right_in"),
						getResAnim("push_left_out"));
			}
		});

		// 福利
		ywQuery.id(getResId("fuli")).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(YWUsercenterActivity.this,
						YWFuliActivity.class);
				startActivity(intent);
				overridePendingTransition(getResAnim("push_right_in"),
						getResAnim("push_left_out"));
			}
		});

		// 荣誉
		ywQuery.id(getResId("rongyu")).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(YWUsercenterActivity.this,
						YWRongyuActivity.class);
				startActivity(intent);
				overridePendingTransition(getResAnim("push_right_in"),
						getResAnim("push_left_out"));
			}
		});

	}

}
