/*
 * Builds the spinning animation used for loading indicators.
 */
package com.veltania.sdk.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 动画
 */
public class Animations {

	/**
	 * 绕中心匀速无限旋转(加载中图标)
	 */
	public static Animation getRotateAnimation() {
		// Pivots at half the view's own width and height, turning once every 1000 ms without end;
		// linear timing avoids a pause between turns.
		RotateAnimation rotate = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		return rotate;
	}
}
