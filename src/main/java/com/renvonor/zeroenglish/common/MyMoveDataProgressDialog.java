/*
 * Moves data from an old root folder to a new one. It shows a progress dialog, copies on a
 * background thread, and calls CommonUtil.delTempChild on the old root only after a successful
 * copy. It then dismisses the dialog and reports the result on the main thread. Both listener
 * callbacks are called without a null check, so the listener passed to the constructor must be
 * non-null.
 */
package com.renvonor.zeroenglish.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * 旧版本的数据在外部存储根目录下，启动时把它们移到应用自己的存储目录，结束后回调结果。
 */
public class MyMoveDataProgressDialog {
	private Context mContext;
	private String oldRootPath;
	private String newRootPath;
	private ICopyResultListen iCopyResultListen;
	private CustomProgressDialog progressDialog;

	public interface ICopyResultListen {
		void copySuccess();

		void copyFailed();
	}

	public MyMoveDataProgressDialog(Context mContext, String oldRootPath, String newRootPath,
			ICopyResultListen iCopyResultListen) {
		this.mContext = mContext;
		this.oldRootPath = oldRootPath;
		this.newRootPath = newRootPath;
		this.iCopyResultListen = iCopyResultListen;
	}

	public void moveDataToNewStorage() {
		progressDialog = CustomProgressDialog.createDialog(mContext);
		progressDialog.setMessage("正在移动数据，请稍候...");
		progressDialog.show();
		// This Handler is bound to the main looper, so dismiss and the callbacks run on the UI
		// thread while the copy runs on the worker.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final boolean success = CommonUtil.copyFileFolder(oldRootPath + "/", newRootPath + "/");
				if (success) {
					CommonUtil.delTempChild(new File(oldRootPath));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (success) {
							iCopyResultListen.copySuccess();
						} else {
							iCopyResultListen.copyFailed();
						}
					}
				});
			}
		}.start();
	}
}
