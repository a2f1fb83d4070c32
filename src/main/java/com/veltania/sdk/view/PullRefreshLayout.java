/*
 * Vertical pull container. onInterceptTouchEvent and drag decide whether a gesture belongs to this
 * layout, and drag turns finger travel into offset at half speed. onLayout then shifts the first
 * child and the content down by that offset. threshold, the larger of the action view's height and
 * 60dp, separates pulled-in from pulled-out. release either snaps back or, with
 * enableStopInActionView, parks at threshold until hideActionView. setOffset is the only place
 * offset changes and fires the show/hide transitions.
 */
package com.veltania.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉刷新容器。第一个子 View 是顶部的刷新提示（action view），第二个是内容。
 * 内容已在顶部时向下拖动，提示随之露出；拖过提示高度即为“拉出”状态，
 * 此时松手回调 onSnapToTop，可用 setEnableStopInActionView(true) 让提示停留直到 hideActionView。
 */
public class PullRefreshLayout extends FrameLayout {

	/** 拉动过程中的状态回调 */
	public interface OnPullListener {
		/** 拉过阈值 */
		void onPullOut();

		/** 又推回阈值以内 */
		void onPullIn();

		/** 拉过阈值后松手 */
		void onSnapToTop();
	}

	/** 提示区显示/隐藏的回调 */
	public interface OnPullStateListener {
		void onShow();

		void onHide();
	}

	/** 拖动距离与位移之比，越大越“沉” */
	private static final float RESISTANCE = 2f;
	private static final int MIN_THRESHOLD_DP = 60;

	private OnPullListener pullListener;
	private OnPullStateListener stateListener;
	private boolean enableStopInActionView;
	private boolean pullOut;
	private boolean beingDragged;
	private int offset; // 提示区露出的高度
	private float downY;
	private int downOffset;
	private int touchSlop;

	public PullRefreshLayout(Context context) {
		this(context, null);
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnActionPullListener(OnPullListener listener) {
		pullListener = listener;
	}

	public void setOnPullStateChangeListener(OnPullStateListener listener) {
		stateListener = listener;
	}

	/** 为 true 时拉出后松手提示区停留（加载中），否则弹回 */
	public void setEnableStopInActionView(boolean enable) {
		enableStopInActionView = enable;
	}

	/** 收起提示区 */
	public void hideActionView() {
		pullOut = false;
		setOffset(0);
	}

	/** 是否处于拉过阈值的状态 */
	public boolean isPullOut() {
		return pullOut;
	}

	private View actionView() {
		// With a single child there is no action view and that child is the content; the action
		// view exists only when there are two or more children.
		return getChildCount() > 1 ? getChildAt(0) : null;
	}

	private View content() {
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	private int threshold() {
		View action = actionView();
		// 60dp converted to pixels with rounding, e.g. density 3 gives 180px; a taller action view
		// can only raise this.
		int min = (int) (MIN_THRESHOLD_DP * getResources().getDisplayMetrics().density + 0.5f);
		return action == null ? min : Math.max(action.getMeasuredHeight(), min);
	}

	private boolean contentAtTop() {
		View content = content();
		// canScrollVertically(-1) is false once the content cannot scroll further up; a missing
		// content also counts as at top.
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 提示区在内容上方，随 offset 下移露出
		View action = actionView();
		if (action != null) {
			int h = action.getMeasuredHeight();
			// Its bottom edge sits at offset, so it is fully above the layout at offset 0 and
			// fully shown once offset reaches its height.
			action.layout(action.getLeft(), offset - h, action.getRight(), offset);
		}
		View content = content();
		// super.onLayout has just put the content back at its normal place, so the shift is
		// reapplied on every layout pass.
		if (content != null && offset != 0) {
			content.layout(content.getLeft(), content.getTop() + offset,
					content.getRight(), content.getBottom() + offset);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startDrag(ev);
			// Reset after startDrag so every gesture starts undecided; downOffset lets a new drag
			// continue from a parked offset.
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// Intercepts a downward drag past touch slop when the content is at top, or a drag in
			// either direction while the action view is already showing, so a parked view can be
			// pushed back up.
			if (!beingDragged && ((dy > touchSlop && contentAtTop()) || (offset > 0 && Math.abs(dy) > touchSlop))) {
				beingDragged = true;
			}
			break;
		default:
			break;
		}
		// Once true, the rest of the gesture goes to onTouchEvent instead of the child.
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startDrag(ev);
			// Returning true on DOWN keeps this gesture coming here when no child consumed it.
			return true;
		case MotionEvent.ACTION_MOVE:
			drag(ev);
			return true;
		case MotionEvent.ACTION_UP:
			drag(ev);
			release();
			return true;
		case MotionEvent.ACTION_CANCEL:
			release();
			return true;
		default:
			return true;
		}
	}

	private void startDrag(MotionEvent ev) {
		downY = ev.getY();
		downOffset = offset;
	}

	private void drag(MotionEvent ev) {
		float dy = ev.getY() - downY;
		if (!beingDragged) {
			// Same rule as interception, for touches no child took: ignore until a clear downward
			// pull at top, unless the view is already offset.
			if (!(dy > touchSlop && contentAtTop()) && offset == 0) {
				return;
			}
			beingDragged = true;
		}
		// Finger travel is divided by RESISTANCE, added to the offset at touch-down and floored at
		// 0, e.g. downOffset 0 and 300px down give 150.
		int newOffset = Math.max(0, downOffset + (int) (dy / RESISTANCE));
		setOffset(newOffset);
		// pullOut changes only when threshold is crossed, so onPullOut and onPullIn fire once per
		// crossing, not on every move.
		boolean out = newOffset >= threshold();
		if (out != pullOut) {
			pullOut = out;
			if (pullListener != null) {
				if (out) {
					pullListener.onPullOut();
				} else {
					pullListener.onPullIn();
				}
			}
		}
	}

	private void release() {
		boolean wasDragged = beingDragged;
		beingDragged = false;
		// A tap, or a gesture that never became a drag, leaves offset and state alone.
		if (!wasDragged) {
			return;
		}
		if (pullOut) {
			if (pullListener != null) {
				pullListener.onSnapToTop();
			}
			// onSnapToTop fires before the offset settles, whether the view then parks or snaps
			// back.
			if (enableStopInActionView) {
				// 停在提示区完整露出的位置，直到 hideActionView
				setOffset(threshold());
				return;
			}
		}
		pullOut = false;
		setOffset(0);
	}

	private void setOffset(int newOffset) {
		if (newOffset == offset) {
			return;
		}
		// Show and hide fire only when offset crosses zero; changes between positive values only
		// trigger a relayout.
		boolean wasShown = offset > 0;
		offset = newOffset;
		requestLayout();
		invalidate();
		boolean shown = offset > 0;
		if (stateListener != null && shown != wasShown) {
			if (shown) {
				stateListener.onShow();
			} else {
				stateListener.onHide();
			}
		}
	}
}
