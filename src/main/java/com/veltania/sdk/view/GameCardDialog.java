/*
 * Shows a redeem-code popup over a BaseActivity. One shared instance comes from a lazily created
 * holder. Each call to tanchu builds a new AlertDialog, sizes it, loads its layout by resource
 * name and wires the confirm, cancel and close views.
 */
package com.veltania.sdk.view;

import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.veltania.sdk.base.BaseActivity;

public class GameCardDialog {

	/**
	 * Returns the holder's single instance. The holder class is initialised on the first call, so
	 * the instance is only built then.
	 */
	public static GameCardDialog getInstance() {
		return GameCardDialogHolder.INSTANCE;
	}

	private static class GameCardDialogHolder {
		public static final GameCardDialog INSTANCE = new GameCardDialog();
	}
	
	

	protected void tanchu(final BaseActivity context) {

		// show() runs before the window is configured, so getWindow() already has a window whose
		// attributes and content view can then be replaced.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		// Clearing this flag lets the EditText in the custom content receive the soft keyboard.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// 设置窗口的内容页面,game_card_dialog.xml文件中定义view内容
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// For example, a 1080-pixel-wide screen gives an 864-pixel dialog; the height keeps the
		// window's default.
		lp.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
		window.setAttributes(lp);
		window.setContentView(context.getResLayout("game_card_dialog"));
		ImageView confirm = (ImageView) window
				.findViewById(context.getResId("confirm"));
		ImageView cancel = (ImageView) window
				.findViewById(context.getResId("cancel"));
		ImageView iv_dialog_dismiss = (ImageView) window
				.findViewById(context.getResId("iv_dialog_dismiss"));
		final EditText edittext_tanchu = (EditText) window
				.findViewById(context.getResId("edittext_tanchu"));
		// 为按钮绑定点击事件监听器
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String code = edittext_tanchu.getText().toString();
				// Empty input shows a toast and leaves the dialog open; any non-empty text just
				// closes it.
				if (code == null || code.equals("")) {
					Toast.makeText(context, "请输入兑换码", 1000).show();
				}else {
					dlg.dismiss();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
			}
		});
		iv_dialog_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dlg.dismiss();
			}
		});

	}
}
