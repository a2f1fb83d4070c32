/*
 * Transparent full-screen view whose only work is done in the constructor, which rewrites the
 * params object shared with FloatView. Until FloatView writes its own values back, anything laid
 * out with those params covers the whole screen.
 */
package com.veltania.sdk.floatview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 二级浮窗：弹出菜单时铺满全屏的透明层，点击任意处由 FloatManager 关闭菜单。
 */
public class SecondFloatView extends View {

	/**
	 * params 与 FloatView 共用同一对象，这里改成全屏；FloatView 再次更新位置时会写回自己的值。
	 */
	public SecondFloatView(Context context, WindowManager.LayoutParams params,
			WindowManager windowManager) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		params.format = PixelFormat.TRANSLUCENT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// Zeroing the offsets is needed because FloatView leaves its own position in the shared
		// params.
		params.x = 0;
		params.y = 0;
		// Filling the screen in both directions means a touch anywhere lands on this view.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
	}
}
