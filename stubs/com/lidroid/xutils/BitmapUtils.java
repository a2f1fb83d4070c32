// Stand-in for the outside xUtils library (com.lidroid.xutils), written from this SDK's callers.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.androidquery.AQuery;

/** Loads images into views; the work is handed on to AQuery's image loading. */
public class BitmapUtils {
	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void display(ImageView view, String url) {
		new AQuery(context).id(view).image(url);
	}
}
