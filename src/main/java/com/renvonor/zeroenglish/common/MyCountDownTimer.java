/*
 * A countdown for the get-verification-code button. The label is captured at construction. Each
 * tick disables the view and shows the remaining whole seconds, and finishing re-enables the view
 * and restores the label.
 */
package com.renvonor.zeroenglish.common;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可用并显示剩余秒数，结束后恢复。
 */
public class MyCountDownTimer extends CountDownTimer {
	private TextView textView;
	private CharSequence originText;

	public MyCountDownTimer(TextView textView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
		this.originText = textView.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		textView.setEnabled(false);
		// Integer division truncates, so 59500 ms left shows as 59.
		textView.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		textView.setEnabled(true);
		textView.setText(originText);
	}
}
