/*
 * Walks through the host game's calls in order: Init with the activity, then login. Payment and
 * the floating menu are requested only inside a successful login callback, so both run only after
 * a session exists. Each result is printed to standard output.
 */
package com.veltania.example;

import android.app.Activity;
import android.os.Bundle;

import com.veltania.sdk.callback.LoginCallback;
import com.veltania.sdk.util.Veltania;
import com.veltania.sdk.util.VeltaniaResultCallback;

import org.json.JSONObject;

/**
 * 示例:游戏这一方只做这些:启动 SDK,登录,支付,加上悬浮菜单,并打印每一步的结果。
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Veltania.getInstance().Init(this);
		Veltania.getInstance().login(this, new LoginCallback() {
			public void onStart() {
			}

			public void onSuccess(JSONObject json) {
				System.out.println("login: " + json);
				// "cp" plus the current milliseconds gives a different order id on each call; the
				// amount is passed as the string "6".
				Veltania.getInstance().toPay("金币礼包", "cp" + System.currentTimeMillis(), "6", "player1", "",
						GameActivity.this, new VeltaniaResultCallback() {
							public void onPayResult(int code, String msg) {
								System.out.println("pay: " + code + " " + msg);
							}
						});
				Veltania.getInstance().addPdCenter(GameActivity.this);
				System.out.println("floating menu added");
			}

			public void onFailure() {
				System.out.println("login failed");
			}
		});
	}
}
