/*
 * Shows one message passed in the launching intent under the "msg" extra: the header, its creation
 * time, and its content with a tappable link and a tap-to-copy code. init must set the msg field
 * before anything else, because both wordPressed and readmsg read from it. When the message status
 * is 1, readmsg reports the message as read to the server and, if the response passes
 * Json.checkStatus, lowers the shared unread count kept on the Infos user.
 */
package com.veltania.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.bean.PD_Msg;
import com.veltania.sdk.callback.NetCallback;
import com.veltania.sdk.util.DialogUtil;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Json;

import org.json.JSONObject;

public class YWMsgDetailActivity extends BaseActivity {

	private PD_Msg msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("pd_msgdetail"));
	}

	@Override
	protected void init() {
		// The serializable extra is cast straight to PD_Msg and then dereferenced, so the launcher
		// must always supply it.
		msg = (PD_Msg) getIntent().getSerializableExtra("msg");

		ywQuery.id(getResId("header_title")).text("消息");

		ywQuery.id(getResId("title_left_image")).clicked(new back());

		ywQuery.id(getResId("textView1")).text(msg.getCreatetime());
		wordPressed(msg.getContent());

		// Only status 1 sends the read request; any other status leaves the server and the unread
		// count untouched.
		if (msg.getMessagestatus() == 1) {
			readmsg();
		}
	}
	private void wordPressed(String content) {

		String splitChar1 = "<<";
		String splitChar2 = ">>";
		String splitChar3 = "http://";
		String url = null;
		String giftNum = null;
		int start1 = 0;
		int start2 = 0;
		int start3 = 0;
		int start4 = 0;

		//匹配序列号
		if (content.indexOf(splitChar1) >-1&& content.indexOf(splitChar2) > -1) {
			// The range covers only the characters between the brackets, so the brackets are
			// neither copied nor clickable.
			start3 = content.indexOf(splitChar1) + splitChar1.length();
			start4 = content.indexOf(splitChar2);
			giftNum = content.substring(start3, start4);
		}

		//匹配URL
		if (content.indexOf(splitChar3) > -1) {
			String[] array = content.split(splitChar3);
			if (array.length == 2) {
				String[] s = array[1].split(" ");
				url = splitChar3 + s[0];
				start1 = array[0].length();
				start2 = start1 + url.length();
			}
		}
		SpannableString sp = new SpannableString(content);
		if (url != null && url.length() > 0) {
			sp.setSpan(new URLSpan(url), start1, start2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (giftNum != null && giftNum.length() > 0) {
			sp.setSpan(new clickableSpan(giftNum), start3, start4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		}

		ywQuery.id(getResId("textView2")).text(sp);

		// Without LinkMovementMethod the TextView would not send taps to the URL span or the copy
		// span.
		ywQuery.id(getResId("textView2")).getTextView().setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * A tap on the code span copies the code to the clipboard as plain text and confirms this with
	 * a toast.
	 */
	class clickableSpan extends ClickableSpan {
		private String giftNums;

		public clickableSpan(String giftNum) {
			this.giftNums = giftNum;
		}

		@Override
		public void onClick(View widget) {
			ClipboardManager cmb = (ClipboardManager) YWMsgDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(giftNums);
			DialogUtil.shortToast(mContext, giftNums + "已复制至剪贴板");
		}

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(getResAnim("push_left_out"), getResAnim("push_right_in"));
	}

	private void readmsg() {
		YW_AjaxParams ajaxParams = new YW_AjaxParams(this);
		ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
		ajaxParams.put("sign", Infos.getInstance().getUser().getSign());
		ajaxParams.put("messageid", msg.getMessageid());
		getData("https://sdkapi.example/user/message/read.json", ajaxParams, new NetCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (Json.checkStatus(jsonObject, YWMsgDetailActivity.this)) {
					// The local count drops by one and is stored back, clamped so it never goes
					// below zero.
					int i = Infos.getInstance().getUser().getNoreadcount();
					i--;
					if (i >= 0) {
						Infos.getInstance().getUser().setNoreadcount(i);
					} else {
						Infos.getInstance().getUser().setNoreadcount(0);
					}
				}
			}

			@Override
			public void onFailure() {
				
			}
		});
	}

}
