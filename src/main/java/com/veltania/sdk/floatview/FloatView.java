/*
 * Floating icon shown in its own WindowManager window. The constructor reads the saved side and
 * height, sizes the icon at 48dp and starts a two-stage idle timer on the main looper: dimRunnable
 * darkens the icon and then schedules hideRunnable, which slides it half off the edge at half
 * width. Touching cancels both stages. A drag past the touch slop moves the window and, on
 * release, snaps it to the nearer side and saves that position, while a short touch becomes a
 * click. Every position change writes x, y and width into the params object shared with
 * SecondFloatView before calling updateViewLayout.
 */
package com.veltania.sdk.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 悬浮图标：停靠在 PreferebceManager 记录的一侧，可拖动，松手后贴到较近的一侧。
 * 无操作时先变暗（第一段计时），再缩到屏幕边缘只露出半个（第二段计时）。
 */
public class FloatView extends ImageView {

	/** 变暗前的等待时间 */
	private static final int DIM_DELAY = 3000;
	/** 变暗后到隐藏到边缘的等待时间 */
	private static final int HIDE_DELAY = 2000;
	private static final int SIZE_DP = 48;

	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private PreferebceManager preferebceManager;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Icon side in pixels; at density 2.0 it is 96, and the hidden width is 48.
	 */
	private int size;
	private int screenWidth;
	/**
	 * Window offsets from the top-left corner; x is 0 on the left or screenWidth - size on the
	 * right.
	 */
	private int x, y;
	private boolean isRight;
	private boolean isHide;

	/**
	 * Raw finger position at touch-down; drag deltas are measured from it and added to downX and
	 * downY.
	 */
	private float downRawX, downRawY;
	private int downX, downY;
	private boolean dragging;
	private int touchSlop;

	private final Runnable dimRunnable = new Runnable() {
		@Override
		public void run() {
			setImage("float_dark");
			// The hide step is scheduled only from the dim step, so hiding follows 3000 + 2000 =
			// 5000 ms of idle time.
			handler.postDelayed(hideRunnable, HIDE_DELAY);
		}
	};

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hideToEdge();
		}
	};

	public FloatView(Context context, WindowManager.LayoutParams params,
			WindowManager windowManager) {
		super(context);
		this.params = params;
		this.windowManager = windowManager;
		this.preferebceManager = new PreferebceManager(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Adding 0.5f rounds to the nearest pixel: 48 × 1.5 gives 72.
		size = (int) (SIZE_DP * dm.density + 0.5f);
		screenWidth = dm.widthPixels;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setScaleType(ScaleType.FIT_CENTER);

		isRight = preferebceManager.isDisplayRight();
		// Before any position is saved, the icon starts a quarter of the screen height from the
		// top.
		y = preferebceManager.getFloatY(dm.heightPixels / 4);
		setImage("float_light");
		x = isRight ? screenWidth - size : 0;
		// Only params are filled here; update would skip updateViewLayout anyway because the view
		// has no parent yet.
		writeParams(size);
		startTimerCount();
	}

	/** 点击时先交给监听（它读取隐藏状态），再完整显示并停止计时 */
	public void setNoDuplicateClickListener(final NoDuplicateClickListener listener) {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				// Both timers are cancelled and not restarted, so the icon stays fully shown until
				// startTimerCount is called again.
				cancelTimerCount();
				cancelSecondTimerCount();
				showFull();
			}
		});
	}

	public boolean isHide() {
		return isHide;
	}

	/** 重新开始计时：到时先变暗，再隐藏到边缘 */
	public void startTimerCount() {
		// Cancelling both stages first means repeated calls never leave two dim steps pending.
		cancelTimerCount();
		cancelSecondTimerCount();
		handler.postDelayed(dimRunnable, DIM_DELAY);
	}

	public void cancelTimerCount() {
		handler.removeCallbacks(dimRunnable);
	}

	public void cancelSecondTimerCount() {
		handler.removeCallbacks(hideRunnable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			downX = x;
			downY = y;
			dragging = false;
			// With both stages cancelled, the icon cannot dim or hide in the middle of a gesture.
			cancelTimerCount();
			cancelSecondTimerCount();
			break;
		case MotionEvent.ACTION_MOVE: {
			float dx = event.getRawX() - downRawX;
			float dy = event.getRawY() - downRawY;
			// Movement within the touch slop does not count as a drag, so a slightly shaky tap
			// still becomes a click on release.
			if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
				dragging = true;
				showFull();
			}
			if (dragging) {
				// During the drag the window follows the finger, and neither axis is clamped.
				x = downX + (int) dx;
				y = downY + (int) dy;
				update(size);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// 贴到较近的一侧并记住
				isRight = event.getRawX() > screenWidth / 2;
				// The side is chosen by the release point against half the width: on a 1080px
				// screen, a release at 600 snaps right to x = 1080 - size.
				x = isRight ? screenWidth - size : 0;
				// y is clamped at 0 so a release above the top is not saved as a negative
				// position.
				y = Math.max(0, downY + (int) (event.getRawY() - downRawY));
				update(size);
				preferebceManager.setDisplayRight(isRight);
				preferebceManager.setFloatY(y);
				startTimerCount();
			} else {
				// performClick sends the tap to the click listener set in
				// setNoDuplicateClickListener.
				performClick();
			}
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture neither snaps nor saves; it only restarts the idle timer.
			dragging = false;
			startTimerCount();
			break;
		default:
			break;
		}
		// Returning true for every action keeps the MOVE and UP events of the gesture coming to
		// this view.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removing pending runnables stops a dim or hide step from updating a window that has been
		// left.
		cancelTimerCount();
		cancelSecondTimerCount();
	}

	/** 完整显示在所在一侧 */
	private void showFull() {
		isHide = false;
		setImage("float_light");
		x = isRight ? screenWidth - size : 0;
		update(size);
	}

	/** 缩到边缘，只露出半个图标 */
	private void hideToEdge() {
		isHide = true;
		setImage(isRight ? "float_dark_right" : "float_dark_left");
		// On a 1080px screen with a 96px icon, hiding on the right gives x = 1032 and width 48; on
		// the left, x stays 0 at width 48.
		x = isRight ? screenWidth - size / 2 : 0;
		update(size / 2);
	}

	private void setImage(String name) {
		int id = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
		// An unknown drawable name leaves the current image in place.
		if (id != 0) {
			setImageResource(id);
		}
	}

	/** params 与二级浮窗共用，每次都写回本浮窗自己的值 */
	private void writeParams(int width) {
		// Every field is rewritten, not just the position, because SecondFloatView turns the same
		// params object into a full-screen layout.
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = width;
		params.height = size;
		params.x = x;
		params.y = y;
	}

	private void update(int width) {
		writeParams(width);
		// Before the view is attached, params are only recorded, so they take effect when the view
		// is added.
		if (getParent() == null) {
			return; // 尚未加入或已移出窗口
		}
		try {
			windowManager.updateViewLayout(this, params);
		} catch (IllegalArgumentException e) {
			// 已从 WindowManager 移除
		}
	}
}
