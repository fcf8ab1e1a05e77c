/*
 * A countdown that writes the remaining time, formatted by CommonUtil.msecToTime, into a TextView
 * on each tick. When it ends, it calls the optional CountStopListener. The text keeps its last
 * shown value on finish; any further action belongs to the listener.
 */
package com.renvonor.zeroenglish.common;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 定时停止播放的倒计时：显示剩余时间，到时通知 CountStopListener。
 */
public class MyCountDownTimer_play extends CountDownTimer {
	private TextView textView;
	private CountStopListener iCountStopListener;

	public interface CountStopListener {
		void doStopTimeCount();
	}

	public MyCountDownTimer_play(TextView textView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
	}

	public void setiCountStopListener(CountStopListener iCountStopListener) {
		this.iCountStopListener = iCountStopListener;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		textView.setText(CommonUtil.msecToTime(millisUntilFinished));
	}

	@Override
	public void onFinish() {
		if (iCountStopListener != null) {
			iCountStopListener.doStopTimeCount();
		}
	}
}
