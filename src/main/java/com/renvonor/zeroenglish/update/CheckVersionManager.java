/*
 * Checks for an app update. check fetches the server version on a background thread, then on the
 * UI thread offers a download dialog when the server number is above the local version code. For
 * manual checks only, it otherwise shows a toast. The shared instance remembers the last activity
 * in mActivity, so results meant for a replaced or destroyed activity are dropped.
 */
package com.renvonor.zeroenglish.update;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.DownloadSingleFileManager;
import com.renvonor.zeroenglish.net.LoadDataManager;

/**
 * 检查更新：服务器上的版本号大于本机时显示更新说明，确定后下载并安装新的安装包。
 */
public class CheckVersionManager {
	private static CheckVersionManager manager;
	private Activity mActivity;

	public interface ICheckManager {
		void onPre();

		void onPost();
	}

	public static CheckVersionManager getManager() {
		if (manager == null) {
			manager = new CheckVersionManager();
		}
		return manager;
	}

	/** 启动时的自动检查，只在有新版本时提示 */
	public void autoCheckVersion(Activity activity) {
		check(activity, null);
	}

	/** 用户手动检查，没有新版本或连接失败也会提示 */
	public void checkVersion(Activity activity, ICheckManager iCheckManager) {
		iCheckManager.onPre();
		check(activity, iCheckManager);
	}

	/**
	 * Clearing mActivity makes the UI callback ignore any result that is still pending.
	 */
	public void onDestroy() {
		mActivity = null;
	}

	private void check(final Activity activity, final ICheckManager iCheckManager) {
		mActivity = activity;
		final int versionCode = CommonUtil.getVersionCode(activity);
		new Thread() {
			public void run() {
				final VersionBean bean = LoadDataManager.getInstance(activity).getCheckUpdateBean(versionCode);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Drops the result if a later check replaced mActivity, onDestroy cleared
						// it, or the activity is finishing.
						if (mActivity != activity || activity.isFinishing()) {
							return;
						}
						if (iCheckManager != null) {
							iCheckManager.onPost();
						}
						// Both conditions must hold: server 12 against local 11 shows the dialog,
						// while 11 against 11 falls through.
						if (bean != null && bean.getCode() == 0 && bean.getNumber() > versionCode) {
							showUpdateDialog(activity, bean);
						} else if (iCheckManager != null) {
							// Only a manual check reaches this toast. A null bean reads as a
							// timeout, and any other result as already up to date.
							Toast.makeText(activity, bean == null ? "连接超时" : "已是最新版本", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	private void showUpdateDialog(final Activity activity, final VersionBean bean) {
		new BuilderDialog(activity) {
			@Override
			public void positiveDo(Dialog dialog) {
				DownloadSingleFileManager downloadManager = new DownloadSingleFileManager(activity);
				// The apk is named by its version, so number 12 is saved as zeroenglish12.apk
				// under the package store path.
				downloadManager.setValue(bean.getDownload_url(),
						CommonUtil.getPackageStorePath(activity) + "/zeroenglish" + bean.getNumber() + ".apk", "zeroenglish");
				downloadManager.downloadOrReload();
			}
		}.show("发现新版本", bean.getDescription(), "立即更新", "以后再说", false);
	}
}
