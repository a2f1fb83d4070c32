/*
 * Returns a payment result at once. onCreate reads cptradeno and money from the starting intent
 * and closes immediately. finish always reports result code 1111 with those values and paystate
 * true.
 */
package com.veltania.sdk.activity;

import android.content.Intent;
import android.os.Bundle;

import com.veltania.sdk.base.BaseActivity;

/**
 * YWActivity
 *
 * 游玩sdk
 */
public class YWActivity extends BaseActivity {
	private String cptradeno;//订单号
	private int money;
	private final int PAY_REQUEST_CODE3 = 1111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cptradeno = getIntent().getStringExtra("cptradeno");
		money = getIntent().getIntExtra("money", 0);
		finish();
	}
	@Override
	protected void init() {
	}
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("cptradeno", cptradeno);
		// The int is sent as a string; a missing "money" extra defaults to 0 and is sent as "0".
		data.putExtra("money", money + "");
		data.putExtra("paystate", true);
		setResult(PAY_REQUEST_CODE3, data);
		super.finish();
	}
}
