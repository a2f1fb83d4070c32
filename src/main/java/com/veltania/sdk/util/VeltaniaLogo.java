/*
 * Floating icon placed through WindowManager. Touch moves rewrite its LayoutParams and push them
 * back with updateViewLayout, and an UP after at most three MOVE events counts as a tap. The last
 * instance constructed is kept statically, so viewGone can dock it at the left edge from anywhere.
 */
package com.veltania.sdk.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 悬浮图标:可拖动,轻点时回调点击监听
 */
public class VeltaniaLogo extends ImageView {

	/** 本次触摸的移动次数,超过阈值算拖动而不算点击 */
	public static int nubXY = 0;
	/**
	 * Counts MOVE events in nubXY, not pixels: a touch with 3 MOVE events still fires the click,
	 * one with 4 does not.
	 */
	private static final int CLICK_MAX_MOVES = 3;
	/**
	 * Overwritten by every constructor call, so viewGone only affects the newest icon.
	 */
	private static VeltaniaLogo current;

	private final WindowManager windowManager;
	private final WindowManager.LayoutParams params;
	private View.OnClickListener myClickListener;
	private float downRawX, downRawY;
	private int downX, downY;

	public VeltaniaLogo(Context context, WindowManager.LayoutParams params) {
		super(context);
		this.params = params;
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Uses a drawable named ad_icon from the host app when one exists, otherwise the app's
		// launcher icon.
		int icon = context.getResources().getIdentifier("ad_icon", "drawable",
				context.getPackageName());
		setImageResource(icon != 0 ? icon : context.getApplicationInfo().icon);
		current = this;
	}

	public void setMyClickListener(View.OnClickListener listener) {
		this.myClickListener = listener;
	}

	/**
	 * 收起:图标贴回左边并半透明
	 */
	public static void viewGone() {
		VeltaniaLogo logo = current;
		if (logo == null) {
			return;
		}
		logo.setAlpha(0.5f);
		logo.params.x = 0;
		logo.updatePosition();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			nubXY = 0;
			setAlpha(1f);
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			// The window position is remembered at DOWN, and each MOVE sets it to that start plus
			// the total finger travel in screen coordinates, so per-event rounding never
			// accumulates.
			downX = params.x;
			downY = params.y;
			break;
		case MotionEvent.ACTION_MOVE:
			nubXY++;
			params.x = downX + (int) (event.getRawX() - downRawX);
			params.y = downY + (int) (event.getRawY() - downRawY);
			updatePosition();
			break;
		case MotionEvent.ACTION_UP:
			if (nubXY <= CLICK_MAX_MOVES && myClickListener != null) {
				myClickListener.onClick(this);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void updatePosition() {
		// Skips the update before the view is attached to a window, where updateViewLayout would
		// throw.
		if (getParent() != null && windowManager != null) {
			windowManager.updateViewLayout(this, params);
		}
	}
}
