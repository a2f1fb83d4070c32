/*
 * Drives a verification-code button's TextView through a countdown. Each tick disables it, shows
 * the remaining seconds on a grey background and colours the first two characters white; finishing
 * restores the clickable label and the selector background. Callers pass the total time and tick
 * interval in milliseconds, then call start().
 */
package com.veltania.sdk.util;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class CountDownTimerUtils extends CountDownTimer {
	private TextView mTextView;
	private Context context;
	public CountDownTimerUtils(Context context, TextView textView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.context=context;
		mTextView = textView;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        // Integer division truncates, so 59,400 ms remaining shows 59.
        mTextView.setText("倒计时(" + millisUntilFinished / 1000 + ")");
        mTextView.setBackgroundResource(context.getResources().getIdentifier("pd_btngrey2", "drawable", context.getPackageName()));
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);
        // The white span covers characters 0 to 2, the first two of the label, and the span text
        // replaces the plain text set above.
        spannableString.setSpan(colorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);

    }
    @Override
    public void onFinish() {
        mTextView.setText("获取验证码");
        mTextView.setClickable(true);
        mTextView.setBackgroundResource(context.getResources().getIdentifier("button_vcode_selector", "drawable", context.getPackageName()));
    }
}
