/*
 * Records from the microphone into a file as AMR-NB, capped at ten minutes, and while recording
 * samples the peak amplitude every 100 ms to report a decibel value and the elapsed time to a
 * listener. startRecord builds or reuses the recorder, configures and starts it, then starts the
 * sampling loop. stopRecord ends the loop and returns the elapsed wall-clock time. cancelRecord
 * stops, deletes the file and clears the path, so setPath has to supply a new one before another
 * recording.
 */
package com.renvonor.englishyinbiao.book;

import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

public class AudioRecoderUtils {
	// 文件路径
	private String filePath_renvonor;

	private MediaRecorder mMediaRecorder_renvonor;

	// 录音最大时间 10分钟
	public static final int MAX_LENGTH = 1000 * 60 * 10;

	private OnAudioStatusUpdateListenerRenvonor audioStatusUpdateListener;

	/**
	 * 录音开始时间
	 */
	private long startTime;
	/**
	 * 录音停止时间
	 */
	private long endTime;

	private final Handler mHandler = new Handler();
	/**
	 * Reposts itself through mHandler, forming the sampling loop; it ends once the recorder is
	 * null or stopRecord removes it.
	 */
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			updateMicStatus();
		}
	};

	/**
	 * With BASE at 1 the ratio is the raw peak amplitude.
	 */
	private int BASE = 1;

	private int SPACE = 100;// 间隔取样时间

	public AudioRecoderUtils(String filePath) {
		super();
		this.filePath_renvonor = filePath;
	}

	public void setPath(String mPath) {
		this.filePath_renvonor = mPath;
	}

	/**
	 * 停止录音
	 * 
	 * @return 录音的时长
	 */
	public long stopRecord() {
		// 未在录音时直接返回
		if (mMediaRecorder_renvonor == null)
			return 0L;
		endTime = System.currentTimeMillis();
		// The duration comes from the two wall-clock stamps, not from the recorder.
		long liveTime_renvonor = endTime - startTime;
		// The loop is removed before stopping so it does not sample a recorder that is being
		// released.
		mHandler.removeCallbacks(mUpdateMicStatusTimer);
		try {
			mMediaRecorder_renvonor.setOnErrorListener(null);
			mMediaRecorder_renvonor.stop();
			mMediaRecorder_renvonor.reset();
			mMediaRecorder_renvonor.release();
			mMediaRecorder_renvonor = null;
		} catch (Exception e) {
			e.printStackTrace();
			releaseFailedRecorder();
			// If stop throws, the broken recorder is released and a fresh one is left in place, so
			// the next startRecord reuses it.
			mMediaRecorder_renvonor = new MediaRecorder();
		}
		return liveTime_renvonor;
	}

	/**
	 * 开始录音
	 */
	public void startRecord() {

		if (mMediaRecorder_renvonor == null) {
			mMediaRecorder_renvonor = new MediaRecorder();
		}
		// The setters follow the order MediaRecorder requires: source, format, encoder and output
		// file before prepare, and prepare before start.
		try {
			// 设置麦克风
			mMediaRecorder_renvonor.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置输出格式
			mMediaRecorder_renvonor
					.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			// 设置音频编码
			mMediaRecorder_renvonor
					.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 设置输出文件
			mMediaRecorder_renvonor.setOutputFile(filePath_renvonor);
			// 设置最大录音时长
			mMediaRecorder_renvonor.setMaxDuration(MAX_LENGTH);

			mMediaRecorder_renvonor.prepare();
			mMediaRecorder_renvonor.start();
			// startTime is set only after start succeeds; both the returned duration and the
			// reported elapsed time count from it.
			startTime = System.currentTimeMillis();
			updateMicStatus();
		} catch (IllegalStateException e) {
			releaseFailedRecorder();
		} catch (IOException e) {
			releaseFailedRecorder();
		}
	}

	// 停止、准备或开始失败时释放录音器；准备或开始失败后 stopRecord 便不会把它当作在录
	private void releaseFailedRecorder() {
		mMediaRecorder_renvonor.reset();
		mMediaRecorder_renvonor.release();
		mMediaRecorder_renvonor = null;
	}

	public void cancelRecord() {
		try {
			mMediaRecorder_renvonor.stop();
			mMediaRecorder_renvonor.reset();
			mMediaRecorder_renvonor.release();
			mMediaRecorder_renvonor = null;
		} catch (RuntimeException e) {
			mMediaRecorder_renvonor.reset();
			mMediaRecorder_renvonor.release();
			mMediaRecorder_renvonor = null;
		}

		File file_renvonor = new File(filePath_renvonor);
		if (file_renvonor.exists()) {
			file_renvonor.delete();
		}
		// The file is gone, so the path is cleared with it.
		filePath_renvonor = "";
	}

	public void setOnAudioStatusUpdateListener(
			OnAudioStatusUpdateListenerRenvonor audioStatusUpdateListener) {
		this.audioStatusUpdateListener = audioStatusUpdateListener;
	}

	/**
	 * 更新话筒状态
	 *
	 */
	private void updateMicStatus() {
		if (mMediaRecorder_renvonor != null) {
			double ratio = (double) mMediaRecorder_renvonor.getMaxAmplitude()
					/ BASE;
			double db = 0;// 分贝
			// Only peaks above 1 are reported: a peak of 1000 gives 20 × log10(1000) = 60 dB,
			// while a peak of 0 or 1 skips the callback but the loop still reposts.
			if (ratio > 1) {
				db = 20 * Math.log10(ratio);
				if (null != audioStatusUpdateListener) {
					audioStatusUpdateListener.onUpdate(db,
							System.currentTimeMillis() - startTime);
				}

			}

			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);

		}
	}

	public interface OnAudioStatusUpdateListenerRenvonor {
		public void onUpdate(double db, long time);

		public void onStop(String filePath);
	}
}
