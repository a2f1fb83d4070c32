// Stand-in for the outside Alipay payment SDK (com.alipay), written from this SDK's callers.
package com.alipay.sdk.app;

import android.app.Activity;

/** Billing stand-in that takes no payment: every pay answers cancelled (resultStatus 6001, not 9000). */
public class PayTask {
	public PayTask(Activity activity) {
	}

	/**
	 * Answers at once, whereas Alipay's pay blocks while its payment screen runs.
	 */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={not paid: billing is not available};result={}";
	}
}
