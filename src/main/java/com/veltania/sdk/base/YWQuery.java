/*
 * AQuery subclass that fixes the self type so chained calls return YWQuery; each constructor only
 * forwards its root.
 */
package com.veltania.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.AbstractAQuery;

public class YWQuery extends AbstractAQuery<YWQuery> {
	public YWQuery(View rootView) {
		super(rootView);
	}
	
	public YWQuery(Activity act) {
		super(act);
	}

	public YWQuery(Context context) {
		super(context);
	}

}
