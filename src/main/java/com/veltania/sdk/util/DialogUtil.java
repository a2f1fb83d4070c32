/*
 * Shows short messages and modal dialogs built from layouts looked up by name in the app's
 * resources, and sends users who are not yet mobile-verified to the binding screen. toast adds its
 * view directly to the window manager and removes it after a delay. The one- and two-button
 * dialogs pass button clicks to a Btn_callback and then dismiss. Back and outside touches cannot
 * cancel these dialogs, so pressing a button is the only way to close them.
 */
package com.veltania.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.veltania.sdk.activity.YWRegisterBindActivity;
import com.veltania.sdk.base.YWQuery;

public class DialogUtil {
    public static void shortToast(Activity context, String msg) {
        toast(context, msg, 1500);
    }

    public static void longToast(Activity context, String msg) {
        toast(context, msg, 3000);
    }

    /**
     * Inflates the "toast" layout with the application context and adds that view to the window
     * manager using getToastParams. The AlertDialog is never shown; it only supplies a window
     * manager. A posted runnable removes the view after show_timer milliseconds. The layout must
     * contain a TextView with id textView1, or findViewById returns null and setText throws.
     */
    public static void toast(Activity context, String msg, long show_timer) {
        final View v = View.inflate(context.getApplication(),
                context.getApplication().getResources().getIdentifier("toast", "layout", context.getApplication().getPackageName()), null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context.getApplication()).setView(v).create();
        // 获取布局中的组件实例
        TextView textView = (TextView) v.findViewById(context.getApplication().getResources().getIdentifier("textView1", "id", context.getApplication().getPackageName()));
        textView.setText(msg);
        // 将Dialog设置成系统提示窗口类型
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // 通过WindowManager将悬浮对话框显示出来
        alertDialog.getWindow().getWindowManager().addView(v, getToastParams());
        // 延时后自动将对话框删除
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the view's handler after the delay. The view must still be attached
                // here, since WindowManager.removeView throws for a view it is not showing.
                alertDialog.getWindow().getWindowManager().removeView(v);
            }
        }, show_timer);
    }

    /**
     * Builds a wrap-content, centered, translucent window that neither takes focus nor receives
     * touches, so input keeps reaching the screen underneath while the message is shown.
     */
    private static final WindowManager.LayoutParams getToastParams() {
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        // 设置Dialog的宽高
        mParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        mParams.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        // 保持屏幕常亮，不能获取输入焦点和不能触摸
        mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.gravity = Gravity.CENTER;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;

        return mParams;
    }

    /**
     * 单按钮
     *
     * @param context
     * @param content
     * @param btn1_text
     * @param callback
     */
    public static void dialog_onebtn(
            final Activity context, String content,
            String btn1_text, final Btn_callback callback) {
        YWQuery $ = new YWQuery(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(
                context.getApplication().getResources().getIdentifier("alert_one_btn", "layout", context.getApplication().getPackageName()), null);

        final AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).create();
        $.id(layout.findViewById(context.getApplication().getResources().getIdentifier("textView1", "id", context.getApplication().getPackageName()))).text(content);
        // The callback runs before dismiss, so a callback that throws leaves the dialog open.
        // callback must be non-null.
        $.id(layout.findViewById(context.getApplication().getResources().getIdentifier("button1", "id", context.getApplication().getPackageName()))).text(btn1_text).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBtn1Click();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 双按钮
     *
     * @param context
     * @param content
     * @param btn1_text
     * @param btn2_text
     * @param callback
     */
    public static void dialog_twobtn(final Activity context, String content, String btn1_text, String btn2_text, final Btn_callback callback) {
        YWQuery $ = new YWQuery(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(context.getApplication().getResources().getIdentifier("alert_two_btn", "layout", context.getApplication().getPackageName()), null);

        // Unlike dialog_onebtn, this builder wraps the activity in the Theme_Transparent style,
        // whose id comes from a name lookup through ApkTools.getRestyle.
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, new ApkTools(context).getRestyle("Theme_Transparent"))).setView(layout).create();
        $.id(layout.findViewById(context.getApplication().getResources().getIdentifier("textView1", "id", context.getApplication().getPackageName()))).text(content);
        $.id(layout.findViewById(context.getApplication().getResources().getIdentifier("button1", "id", context.getApplication().getPackageName()))).text(btn1_text).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBtn1Click();
                dialog.dismiss();
            }
        });
        $.id(layout.findViewById(context.getApplication().getResources().getIdentifier("button2", "id", context.getApplication().getPackageName()))).text(btn2_text).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBtn2Click();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Both methods must be implemented even for dialog_onebtn, which only ever calls onBtn1Click.
     */
    public interface Btn_callback {
        public void onBtn1Click();

        public void onBtn2Click();
    }

    /**
     * 绑定手机
     *
     * @param context
     */
    public static void bindMoble(final Activity context) {

        // Opens the binding screen only when the cached user's mobilevalid equals 1, and reports
        // any other value as already bound. overridePendingTransition(0, 0) turns off the switch
        // animation.
        if (Infos.getInstance().getUser().getMobilevalid() == 1) {
            Intent intent = new Intent(context, YWRegisterBindActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(0, 0);
        } else {
            Toast.makeText(context, "已绑定", Toast.LENGTH_SHORT).show();

        }

    }

}
