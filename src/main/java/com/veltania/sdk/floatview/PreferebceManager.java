/*
 * Stores the floating icon's side and vertical position in the private preferences file
 * float_view, so they survive restarts.
 */
package com.veltania.sdk.floatview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存悬浮窗停靠的一侧与纵向位置。
 */
public class PreferebceManager {

	private static final String PREF_NAME = "float_view";
	private static final String KEY_RIGHT = "display_right";
	private static final String KEY_Y = "float_y";

	private SharedPreferences preferences;

	public PreferebceManager(Context context) {
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** 悬浮窗是否停靠在右侧，默认左侧 */
	public boolean isDisplayRight() {
		return preferences.getBoolean(KEY_RIGHT, false);
	}

	public void setDisplayRight(boolean right) {
		// commit writes synchronously before returning; FloatView calls this on every drag
		// release.
		preferences.edit().putBoolean(KEY_RIGHT, right).commit();
	}

	/** 纵向位置，未保存过时返回 def */
	public int getFloatY(int def) {
		// FloatView passes a quarter of the screen height as def.
		return preferences.getInt(KEY_Y, def);
	}

	public void setFloatY(int y) {
		preferences.edit().putInt(KEY_Y, y).commit();
	}
}
