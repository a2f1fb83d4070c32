// Stand-in for the outside iapppay billing SDK (com.iapppay), written from this SDK's callers.
package com.iapppay.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.interfaces.callback.IPayResultCallback;

/**
 * Billing stand-in that takes no payment: init only remembers its arguments, and every startPay
 * answers unpaid (a non-zero result code, no signature) on the main thread.
 */
public final class IAppPay {
	/** Result code for a payment that did not happen (the callers take only 0 as paid). */
	private static final int PAY_FAIL = 1;

	private static int orientation;
	private static String appId;

	private IAppPay() {
	}

	public static void init(Activity activity, int screenOrientation, String appid) {
		orientation = screenOrientation;
		appId = appid;
	}

	public static void startPay(Activity activity, String payParams, final IPayResultCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(PAY_FAIL, null, "not paid: billing is not available");
			}
		});
	}
}
