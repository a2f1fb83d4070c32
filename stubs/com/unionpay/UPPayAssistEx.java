// Stand-in for the outside UnionPay payment plugin SDK (com.unionpay), written from this SDK's callers.
package com.unionpay;

import android.content.Context;
import android.util.Log;

/** Billing stand-in that takes no payment: the pay plugin is never installed, and is not installed on request. */
public final class UPPayAssistEx {
	/** The caller's code for "plugin not installed". */
	private static final int PLUGIN_NOT_INSTALLED = -1;

	private UPPayAssistEx() {
	}

	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		return PLUGIN_NOT_INSTALLED;
	}

	public static void installUPPayPlugin(Context context) {
		Log.w("UPPayAssistEx", "pay plugin not available; nothing installed");
	}
}
