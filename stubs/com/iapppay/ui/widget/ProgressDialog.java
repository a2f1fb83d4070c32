// Stand-in for the outside iapppay billing SDK (com.iapppay), written from this SDK's callers.
package com.iapppay.ui.widget;

import android.app.Activity;
import android.content.Context;

/** A progress dialog with a message, shown as soon as it is made (callers never call show()). */
public class ProgressDialog extends android.app.ProgressDialog {
	public ProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
		setCancelable(false);
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			show();
		}
	}
}
