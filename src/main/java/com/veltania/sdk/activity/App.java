/*
 * Runs once when the process starts and checks the floating-window permission with the application
 * context, before any activity is created.
 */
package com.veltania.sdk.activity;

import android.app.Application;

import com.veltania.sdk.util.PermissionCheckUntil;

/**
 * 给浮动按钮添加悬浮时
 */
public class App extends Application{
	@Override
	public void onCreate() {
		super.onCreate();
		//检查浮动窗口权限
		PermissionCheckUntil.checkSystemAlterWindow(this.getApplicationContext());
	}
}
