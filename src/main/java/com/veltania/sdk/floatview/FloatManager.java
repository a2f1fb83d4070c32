/*
 * Manages a floating overlay for the given activity. createView adds a FloatView to the window
 * manager once, and a click on it posts a delayed task. That task adds a SecondFloatView and opens
 * a PopupWindow beside the float view, on the side the saved preference gives. Tapping the second
 * view closes the popup, then removes that view and restarts the float view's timer. Both overlays
 * share one WindowManager.LayoutParams, and removeView takes down whatever is showing. createView
 * must run before any click handling, because floatView starts out null.
 */
package com.veltania.sdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.veltania.sdk.activity.YWLoginActivity;
import com.veltania.sdk.activity.YWUsercenterActivity;
import com.veltania.sdk.activity.YWactiActivity;
import com.veltania.sdk.util.ApkTools;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Veltania;

public class FloatManager {
	
	private Activity context;
	private PreferebceManager mPreferenceManager;
	private WindowManager windowManager;
	/**
	 * FloatView and SecondFloatView are both given this same params object.
	 */
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.TYPE_TOAST);

	private FloatView floatView = null;
	private View popupView;
	/**
	 * Guards createView and removeView so the float view is added or removed only once per show
	 * and hide cycle.
	 */
	private boolean isDisplay = false;
	private PopupWindow popupWindow;
	private boolean isHide;
	private boolean isRight;
	/**
	 * Delay in milliseconds before the popup opens; each click sets it to 100 or 20.
	 */
	private int postDelayedTime = 20;

	private SecondFloatView secondFloatView;
	
	public FloatManager(Activity context){
		this.context = context;
		this.mPreferenceManager = new PreferebceManager(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
	}
	
	/**
	 * Bound to the main looper so posted runnables touch views on the UI thread; it handles no
	 * message types itself.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			switch(msg.what){
			default:
				break;
			}
		};
	};
	
	/**
	 * A second call while the view is displayed does nothing, so a fresh FloatView is built only
	 * after removeView.
	 */
	public  void createView(){
		if (!isDisplay) {
			floatView = new FloatView(context, windowParams,windowManager);
			floatView.setNoDuplicateClickListener(floatViewClick);
			windowManager.addView(floatView, windowParams);
			isDisplay = true;
		}
	}

	/**
	 * Stops the float view's timer before removal. The popup is dismissed only when a second view
	 * exists, and the float view is hidden after it is detached.
	 */
	public void removeView() {
		if (isDisplay) {
			floatView.cancelTimerCount();
			if(secondFloatView != null){
				dismissPopupWindow();
				windowManager.removeView(secondFloatView);
				secondFloatView = null;
			}
			windowManager.removeView(floatView);
			isDisplay = false;
			floatView.setVisibility(View.GONE);
		}
	}

	private void dismissPopupWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * The null check covers calls made before createView; both the first and the second timer are
	 * cancelled.
	 */
	public void cancelTimerCount() {
		if (floatView != null) {
			floatView.cancelTimerCount();
			floatView.cancelSecondTimerCount();
		}
	}
	
	private NoDuplicateClickListener floatViewClick = new NoDuplicateClickListener() {
		@Override
		public void onNoDulicateClick(View v) {
			isHide = floatView.isHide();
			// The side preference is read on every click, so a changed preference takes effect the
			// next time the popup opens.
			isRight = mPreferenceManager.isDisplayRight();
			// 浮窗处于隐藏状态时延时更长
			if(isHide)
				postDelayedTime = 100;
			else 
				postDelayedTime = 20;
			
			isHide = false;
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					// A new second view is built each time the popup opens and is added with the
					// shared params; its click listener undoes that opening.
					secondFloatView = new SecondFloatView(context, windowParams, windowManager);
					secondFloatView.setOnClickListener(new NoDuplicateClickListener() {
						@Override
						public void onNoDulicateClick(View v) {
							dismissPopupWindow();
							// Removal waits 200 ms after the dismiss. The float view timer
							// restarts first, and secondFloatView is cleared even when it was
							// already null.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									floatView.startTimerCount();
									if(secondFloatView != null)
										windowManager.removeView(secondFloatView);
									secondFloatView = null;
								}
							}, 200);
						}
					});
					// 添加二级浮窗，点击时关闭popupWindow
					windowManager.addView(secondFloatView, windowParams);
					
					// isRight picks both the layout and the animation, so the right layout always
					// pairs with popupWindowRightAnimation and Gravity.RIGHT.
					if (isRight) {
						popupView = View.inflate(context, new ApkTools(
								context).getResLayout("float_popup_window_right"),
								null);
					} else {
						popupView = View.inflate(context, new ApkTools(
								context).getResLayout("float_popup_window_left"), null);
					}
					
					// Must run after popupView is inflated, because it looks up the menu rows
					// inside it.
					initView();
					
					popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					popupWindow.setTouchable(true);
					
					if (isRight) {
						popupWindow.setAnimationStyle(new ApkTools(
								context).getRestyle("popupWindowRightAnimation"));
						// The anchor view supplies only the window to attach to; the position
						// comes from the gravity with zero offsets.
						popupWindow.showAtLocation(floatView, Gravity.RIGHT, 0,0);
					} else {
						popupWindow.setAnimationStyle(new ApkTools(
								context).getRestyle("popupWindowAnimation"));
						popupWindow.showAtLocation(floatView, Gravity.LEFT, 0, 0);
					}
				}
			}, postDelayedTime);
			
		}
	};

	/**
	 * Finds the three menu rows by resource name through ApkTools. On each tap, the login check
	 * reads the current user's sign, and a null or empty sign counts as logged out.
	 */
	private void initView() {
		LinearLayout ll_custom_service = (LinearLayout) popupView
				.findViewById(new ApkTools(context).getResId("ll_custom_service"));
		// 已登录时打开活动界面，否则进入登录界面
		LinearLayout ll_logout = (LinearLayout) popupView
				.findViewById(new ApkTools(context).getResId("ll_logout"));
		// 已登录时记录账号并进入用户中心，否则进入登录界面
		LinearLayout ll_protect = (LinearLayout) popupView
				.findViewById(new ApkTools(context).getResId("ll_protect"));
		// One Intent is shared by all the listeners; each tap replaces its target class before
		// starting it.
		final Intent intent = new Intent();
		
		ll_custom_service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		ll_logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String sign = Infos.getInstance().getUser().getSign();
				if(sign != null && sign.length() > 0){
					
					intent.setClass(context, YWactiActivity.class);
					context.startActivity(intent);
					
				}else{
					intent.setClass(context, YWLoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		ll_protect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String sign = Infos.getInstance().getUser().getSign();
				if(sign != null && sign.length() > 0){
					
					String account = Infos.getInstance().getUser().getAccount();
					String password = Infos.getInstance().getpassWord(context);
					
					
					// The account and stored password are handed to sdkjilu before the user center
					// opens.
					Veltania.getInstance().sdkjilu(context, account, password);
					
					intent.setClass(context, YWUsercenterActivity.class);
					context.startActivity(intent);
				}else{
					intent.setClass(context, YWLoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
	}

	
}
