/*
 * A payment confirmation screen that reads "money" and "waresname" from the intent extras. It
 * shows the item name, the amount in yuan, that amount converted by Variable.menoyToyuwan, and the
 * user's current balance. The pay button passes the payment to Veltania.sdkPay only when a user is
 * logged in. Both the back key and the back image open the tankuang dialog, and confirming there
 * calls sdkCanclePay and then closes the screen. The static yWPayActivity field points at the
 * newest instance so other code can reach it.
 */
package com.veltania.sdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Veltania;
import com.veltania.sdk.util.Variable;

import java.text.DecimalFormat;

public class YWPayActivity extends BaseActivity{
	public String money;
	public String waresname;
	/**
	 * This is set in onCreate to the most recent instance, and no shown code clears it.
	 */
	public static YWPayActivity yWPayActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_ywpay"));
		yWPayActivity = this;
		money = getIntent().getExtras().getString("money");
		waresname = getIntent().getExtras().getString("waresname");
		TextView tv_pay_type = (TextView) findViewById(getResId("tv_pay_type"));
		TextView tv_pay_money = (TextView) findViewById(getResId("tv_pay_money"));
		TextView tv_pay_yuwanbi = (TextView) findViewById(getResId("tv_pay_yuwanbi"));
		TextView tv_leave_yuwanbi = (TextView) findViewById(getResId("tv_leave_yuwanbi"));
		ImageView iv_go_back = (ImageView) findViewById(getResId("iv_go_back"));
		iv_go_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tankuang();				
			}
		});
		// When money is present it must be a numeric string, since parseDouble is applied to it.
		if(money!=null){
			// The pattern has no fraction digits, so DecimalFormat rounds the converted amount to
			// a whole number with its default half-even mode. For example, 12.6 shows as "13" and
			// 12.5 shows as "12".
			DecimalFormat df  = new DecimalFormat("######0");
			tv_pay_yuwanbi.setText(""+df.format(Double.parseDouble(money)*Variable.menoyToyuwan)+" ");
		}
		tv_leave_yuwanbi.setText(""+Infos.getInstance().getUser().getBalance()+" ");
		tv_pay_type.setText(waresname);
		tv_pay_money.setText(""+money +" 元");
		
	}
	
	@Override
	protected void init() {

		ywQuery.id(getResId("tv_yw_pay")).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The login state is checked on every tap, not only when the screen opens.
				if (Veltania.getInstance().islogin()) {
					Veltania.getInstance().sdkPay(YWPayActivity.this);					
				}else {
					Toast.makeText(YWPayActivity.this, "未登录", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(getResAnim("push_left_in"), getResAnim("push_right_out"));
	}
    
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity does not close until the user
		// confirms in the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			tankuang();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * A stock AlertDialog asking for the same confirmation; "确定" cancels the payment and finishes,
	 * while "取消" only dismisses.
	 */
	public void alertDia(){
		new AlertDialog.Builder(this)
        .setTitle("提示") 
        .setMessage("确定取消支付?")
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Veltania.getInstance().sdkCanclePay();
				YWPayActivity.this.finish();
				
			}
		})
        .show();
	}
	
	/**
	 * A confirmation dialog with a custom layout, sized to 80% of the screen width, so a 1080 px
	 * wide screen gives an 864 px dialog.
	 */
	public void tankuang(){
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window attributes and content are set, so the custom
		// layout replaces the default content after show.
		dlg.show();
		Window window = dlg.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the input method interact with views in the dialog
		// window.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		lp.width = (int) (0.8 * width);
		window.setAttributes(lp);
		window.setContentView(getResLayout("cancle_pay_dialog"));
		TextView tv_confirm = (TextView) window.findViewById(getResId("tv_cancle_pay_dialgo_confirm"));
		TextView tv_cancel = (TextView) window.findViewById(getResId("tv_cancle_pay_dialgo_cancle"));
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, then the cancel is reported to the SDK, and only
				// then does the activity finish.
				dlg.dismiss();
				Veltania.getInstance().sdkCanclePay();
				YWPayActivity.this.finish();	
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
	}

}
