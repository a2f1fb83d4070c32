/*
 * Filters clicks so subclasses get onNoDulicateClick only when at least 500 ms of uptime have
 * passed since the last accepted click.
 */
package com.veltania.sdk.floatview;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：距上次有效点击不足 MIN_CLICK_DELAY_TIME 毫秒的点击被丢弃。
 */
public abstract class NoDuplicateClickListener implements View.OnClickListener {

	public static final int MIN_CLICK_DELAY_TIME = 500;

	// 初值保证第一次点击总能通过（时钟可能从0附近开始）
	private long lastClickTime = -MIN_CLICK_DELAY_TIME;

	@Override
	public void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		// Clicks at 1000, 1300 and 1600 ms: the first is accepted, 1300 is dropped (300 ms later),
		// and 1600 is accepted (600 ms after 1000). Dropped clicks do not reset the timer.
		if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
			lastClickTime = now;
			onNoDulicateClick(v);
		}
	}

	public abstract void onNoDulicateClick(View v);
}
