/*
 * ListView with a header and a footer row built in code. The header's inner height and the
 * footer's bottom margin are the two pull distances, and onTouchEvent grows them while the list
 * sits at its top or bottom. On release, a pull beyond 50dp starts a refresh or load-more and
 * tells the listener. refreshing and pullLoading then stay set until stopRefresh or stopLoadMore.
 * Load-more can also start from a tap on the footer, but only while setPullLoadEnable(true) is in
 * force.
 */
package com.veltania.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带下拉刷新头和加载更多脚的 ListView。
 * 头部占第0行，所以数据项的 position 从1开始；头部和脚部都不可作为条目点击。
 * 下拉头部超过阈值松手回调 onRefresh；上拉脚部超过阈值松手或点击脚部回调 onLoadMore。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, e.g. 90px of movement grows the header by 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int PULL_DP = 50;

	private IXListViewListener listener;
	/**
	 * -1 means no touch is being tracked; UP and CANCEL reset it, and a MOVE arriving without a
	 * DOWN seeds it.
	 */
	private float lastY = -1;
	private int pullDistance;

	// 头部
	private LinearLayout headerView;
	private LinearLayout headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private ProgressBar headerProgress;
	/**
	 * True from startRefresh until stopRefresh; while set, release neither collapses the header
	 * nor starts another refresh.
	 */
	private boolean refreshing;

	// 脚部
	private LinearLayout footerView;
	private LinearLayout footerContent;
	private TextView footerHint;
	private ProgressBar footerProgress;
	/**
	 * True from startLoadMore until stopLoadMore; while set, pulls and footer taps cannot start a
	 * second load.
	 */
	private boolean pullLoading;
	private boolean enablePullLoad;
	private boolean footerAdded;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// 50dp in pixels, rounded; it is both the release threshold for header and footer and the
		// header height during a refresh.
		pullDistance = (int) (PULL_DP * density + 0.5f);

		headerView = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.HORIZONTAL);
		headerContent.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		headerHint = new TextView(context);
		headerHint.setText("下拉刷新");
		headerTime = new TextView(context);
		headerTime.setTextSize(12);
		headerTime.setVisibility(View.GONE);
		texts.addView(headerHint);
		texts.addView(headerTime);
		headerContent.addView(headerProgress);
		headerContent.addView(texts);
		// Height 0 hides the header; the pull height lives in this LayoutParams and
		// getHeaderHeight reads it back.
		headerView.addView(headerContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so the header occupies row 0 and never produces an item click.
		addHeaderView(headerView, null, false);

		footerView = new LinearLayout(context);
		footerContent = new LinearLayout(context);
		footerContent.setOrientation(LinearLayout.HORIZONTAL);
		footerContent.setGravity(Gravity.CENTER);
		int pad = (int) (10 * density);
		footerContent.setPadding(pad, pad, pad, pad);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footerHint = new TextView(context);
		footerHint.setText("查看更多");
		footerContent.addView(footerProgress);
		footerContent.addView(footerHint);
		// Stays hidden until setPullLoadEnable(true).
		footerContent.setVisibility(View.GONE);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer pull is stored as this LayoutParams' bottom margin, which footerPull and
		// setFooterPull read and write.
		footerView.addView(footerContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 脚部只加一次，并且在设置数据之前，保证它排在最后
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** 开启/关闭加载更多 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			// Re-enabling also clears an unfinished load, so the footer tap works again even
			// without stopLoadMore.
			pullLoading = false;
			footerHint.setText("查看更多");
			footerProgress.setVisibility(View.GONE);
			footerContent.setVisibility(View.VISIBLE);
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	/** 刷新结束，收起头部 */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
		}
		headerProgress.setVisibility(View.GONE);
		headerHint.setText("下拉刷新");
		// Calling this with no refresh running only collapses the header.
		setHeaderHeight(0);
	}

	/** 加载更多结束，脚部复原 */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
		}
		footerProgress.setVisibility(View.GONE);
		footerHint.setText("查看更多");
		setFooterPull(0);
	}

	/** 头部显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		headerTime.setText("上次更新时间：" + time);
		headerTime.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE: {
			// A MOVE without a DOWN seen here, e.g. after a child consumed DOWN, starts measuring
			// from this event, so its delta is 0.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header branch takes precedence: while the header is open, any move in either
			// direction resizes it, so pushing up shrinks it back toward 0.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：头部随之变高
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				// Pins row 0 so the list does not scroll while the header grows; returning true
				// skips ListView's own scrolling.
				setSelection(0);
				return true;
			} else if (enablePullLoad && !pullLoading
					&& getLastVisiblePosition() == getCount() - 1
					&& (footerPull() > 0 || deltaY < 0)) {
				// 在底部上拉：脚部下方留白变大
				setFooterPull(footerPull() - (int) (deltaY / OFFSET_RADIO));
				// Consumed so ListView does not scroll; a footer pull happens only with load-more
				// enabled, no load running and the last row visible, and it grows with upward
				// travel.
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// 松手
			lastY = -1;
			// Both pulls are checked independently; either one being open makes this gesture ours.
			boolean handled = false;
			if (getHeaderHeight() > 0) {
				handled = true;
				// The comparison is strict: with a 150px threshold, a 150px header collapses and a
				// 151px header refreshes. During a refresh, the header stays at whatever height it
				// was released at.
				if (!refreshing && getHeaderHeight() > pullDistance) {
					startRefresh();
				} else if (!refreshing) {
					setHeaderHeight(0);
				}
			}
			if (footerPull() > 0) {
				handled = true;
				// Decided before setFooterPull(0) resets the margin, because the decision needs
				// the pulled value.
				boolean load = footerPull() > pullDistance;
				// The footer springs back even when loading starts; startLoadMore then does
				// nothing if load-more is disabled or a load is already running.
				setFooterPull(0);
				if (load) {
					startLoadMore();
				}
			}
			if (handled) {
				// 让 ListView 结束这次触摸，不当作条目点击
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		refreshing = true;
		// refreshing is set first, so this setHeaderHeight call leaves the hint alone and the
		// loading text below sticks.
		setHeaderHeight(pullDistance);
		headerHint.setText("正在加载...");
		headerProgress.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Shared by the footer tap and the pull release, so both obey the enable flag and the
		// one-load-at-a-time rule.
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		footerHint.setText("正在加载...");
		footerProgress.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0, and an unchanged height returns before any relayout or hint
		// change.
		height = Math.max(0, height);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		if (lp.height == height) {
			return;
		}
		lp.height = height;
		headerContent.setLayoutParams(lp);
		if (!refreshing) {
			// The hint flips on the same strict greater-than-pullDistance rule used on release.
			headerHint.setText(height > pullDistance ? "松开刷新数据" : "下拉刷新");
		}
	}

	private int footerPull() {
		return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterPull(int pull) {
		pull = Math.max(0, pull);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		if (lp.bottomMargin == pull) {
			return;
		}
		lp.bottomMargin = pull;
		footerContent.setLayoutParams(lp);
		if (!pullLoading) {
			// The hint is left alone while loading, so the loading text stays.
			footerHint.setText(pull > pullDistance ? "松开载入更多" : "查看更多");
		}
	}
}
