/*
 * Downloads one file on a background thread, reports progress to a Handler that drives a
 * MyProgressDialog, and then offers to install the file as an APK. The worker posts a show-dialog
 * message, runs downloadFile, stores the outcome in isSucced and posts a result message; the
 * Handler then reads isSucced, mLoadCount and singleFileSize, which the worker writes. When the
 * save path already exists, the download resumes with an HTTP Range request from the file's
 * current length. A failed result triggers one automatic retry before the dialog is closed and a
 * failure toast is shown. setValue must be called before any download starts.
 */
package com.renvonor.englishyinbiao.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.PrefUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 说明：自动更新的类
 */
@SuppressLint("HandlerLeak")
public class DownloadSingleFileManager {
	private Context mContext;
	
    /**
     * Running byte count shown on the progress bar; it keeps growing across resumed and retried
     * transfers and is reset only by the downloadOrReload methods.
     */
    private long mLoadCount;
    private String urlLoad;
    private String storePath;
    private String apkName;
    private MyProgressDialog progressDialog;
    /**
     * Expected total length in bytes, used as the progress bar maximum; for a resumed download it
     * is the length already on disk plus the remaining content length.
     */
    private long singleFileSize;
    /**
     * Counts failures; the second failure stops retrying and sets it back to zero.
     */
    private int failedTimes;
    private boolean isSucced;

	public DownloadSingleFileManager(Context context) {
		this.mContext = context;
	}
	
	public void setValue(String urlLoad,String storePath,String apkName){
		this.urlLoad = urlLoad;
		this.storePath = storePath;
		this.apkName = apkName;
	}
	
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * manager, so dialog updates run there and not on the download thread.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constant.MSG_CHANGE_PROGRESS:
                    if (msg.obj != null) {
                    	progressDialog.setProgress(Integer.valueOf(msg.obj.toString()));
                    	progressDialog.setTip("文件下载中，请稍候...");
                    }
                    break;
                case Constant.MSG_SHOW_DIALOG:
                    if(progressDialog!=null && !progressDialog.isShowing()){
                        // If nothing has been read yet, the tip says the server is being
                        // contacted; otherwise the bar starts at the bytes already counted.
                        if (mLoadCount == 0) {
                        	progressDialog.setProgress(0);
                        	progressDialog.setTip("服务器连接中，请稍候...");
                        } else {
                        	progressDialog.setProgress((int) mLoadCount);
                        	progressDialog.setTip("文件下载中，请稍候...");
                        }
                        progressDialog.show();
                    }
                    break;
                // 文件总长度已知，设置进度条最大值
                case 102:
                	// Sent by both download methods right after the content length is known; the
                	// long total is cast to int for the bar.
                	progressDialog.setMax((int) singleFileSize);
                    break;
                case Constant.MSG_DOWNLOAD_RESULT:
                    if (isSucced) {
                        cancelProgressDialog();
                        // While the preference is set, a confirmation dialog comes first;
                        // accepting it clears the preference, so later installs go straight to
                        // installApk.
                        if(PrefUtil.get_IS_SHOW_ASK_INSTALL(mContext)){
	                        new BuilderDialog(mContext) {
								@Override
								public void positiveDo(Dialog dialog) {
									dialog.cancel();
									PrefUtil.save_IS_SHOW_ASK_INSTALL(mContext, false);
									installApk();
								}
							}.show("", mContext.getResources().getString(R.string.install_ask_tip_tuijian), "去授权", "取消", false);
                        }else{
                        	installApk();
                        }
                    } else {
                    	// Example: a first failure makes failedTimes 1 and calls download again; a
                    	// second failure makes it 2, closes the dialog, shows the toast and resets
                    	// the counter to 0.
                    	failedTimes ++;
                    	if(failedTimes > 1){
                            cancelProgressDialog();
                            showToast("下载失败");
                            failedTimes = 0;
                    	}else{
                    		download();
                    	}
                    }
                    break;
            }
        }
    };

	/**
	 * 安装APK文件
	 *
	 */
	private void installApk() {
		Intent install = new Intent(Intent.ACTION_VIEW);
        install.addCategory(Intent.CATEGORY_DEFAULT);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		// At API 23 and below a file Uri is used; from 24 on the file is shared through a
		// FileProvider whose authority is the package name plus ".provider", which must match a
		// provider the app declares, or getUriForFile throws.
		if (Build.VERSION.SDK_INT < 23) {
			install.setDataAndType(Uri.fromFile(new File(storePath)),
					"application/vnd.android.package-archive");
			mContext.startActivity(install);
		} else if (Build.VERSION.SDK_INT == 23) {
			Uri uri = Uri.fromFile(new File(storePath));
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			install.setDataAndType(uri, "application/vnd.android.package-archive");
			mContext.startActivity(install);
		} else if (Build.VERSION.SDK_INT >= 24) {
			// setFlags replaces every flag with NEW_TASK alone, so the read-permission grant has
			// to be added after it.
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//代表新开一个apk安装界面
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//版本大于 N ，开启内容提供者
			String authority = mContext.getPackageName() + ".provider";
			install.setDataAndType(FileProvider.getUriForFile(mContext, authority, new File(storePath)),
					"application/vnd.android.package-archive");
			mContext.startActivity(install);
		}
	}
	

    public void cancelProgressDialog() {
        if (progressDialog != null) {
        	progressDialog.setProgress(0);
        	progressDialog.cancel();
        }
    }
	
	public boolean haveInternet() {
        NetworkInfo info = ((ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    protected void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Checks connectivity, then asks for confirmation; the progress dialog and the download are
     * created only when the positive button is pressed, while mLoadCount is reset as soon as the
     * dialog is shown.
     */
    public void downloadOrReload(String content) {
        if (!haveInternet()) {
            showToast("网络连接失败");
            return;
        }
        new BuilderDialog(mContext) {
			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
				progressDialog = new MyProgressDialog(mContext, false);
				download();
			}
		}.show("提示", content, "下载安装", "取消", false);		
		mLoadCount = 0;
    }
    
    public void downloadOrReload() {
        if (!haveInternet()) {
            showToast("网络连接失败");
            return ;
        }
		mLoadCount = 0;
		progressDialog = new MyProgressDialog(mContext, false);
		download();
    }
    
    public void download()
    {
    	// Each call starts a fresh thread running DownloadThread.
    	DownloadThread downloadThread = new DownloadThread();
    	new Thread(downloadThread).start();
    }
    
    class DownloadThread implements Runnable{
    	
		public DownloadThread() {
		}
		
		@Override
		public void run() {
			Message startMessage = new Message();
			startMessage.what = Constant.MSG_SHOW_DIALOG;
			myHandler.sendMessage(startMessage);
			// Blocks this worker until the transfer ends; the result message is posted only after
			// isSucced is assigned, so the Handler sees the final outcome.
			isSucced = downloadFile(urlLoad, storePath);
			
			Message resultMessage = new Message();
			resultMessage.what = Constant.MSG_DOWNLOAD_RESULT;
			myHandler.sendMessage(resultMessage);
		}

    }
    
    /**
     * 下载更新文件
     */
    public boolean downloadFile(String fileUrl, String fileSavePath){
    	File saveFile = new File(fileSavePath);
		// An existing file at the path is treated as a partial download and continued instead of
		// overwritten.
		if(saveFile.exists())
		{
			return downResumeFile(fileUrl, fileSavePath);
		}
		InputStream is;
		OutputStream os;
		boolean isSucceed = true;

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			URL url = new URL(fileUrl);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(Constant.CONN_TIME_OUT);
			conn.setReadTimeout(Constant.READ_TIME_OUT);
			is = conn.getInputStream();
			// getContentLength returns -1 when the server sends no length, and that value then
			// becomes the bar maximum.
			singleFileSize = conn.getContentLength();
			myHandler.sendEmptyMessage(102);
			bis = new BufferedInputStream(is);
			os = new FileOutputStream(saveFile, false);
			bos = new BufferedOutputStream(os);

			// Reads up to 100 KB per pass; each pass posts one progress message carrying the
			// cumulative count as a Long, which the Handler turns back into an int through its
			// string form.
			int dowload_buffer_size = 100 * 1024;
			// 缓冲区
			byte[] buffer = new byte[dowload_buffer_size];
			// 本次实际读取到的字节数
			int len = 0;

			// 循环读取
			while ((len = bis.read(buffer, 0, dowload_buffer_size)) != -1) {
				bos.write(buffer, 0, len);
				mLoadCount += len;
                Message message = new Message();
                message.obj = mLoadCount;
                message.what = Constant.MSG_CHANGE_PROGRESS;
				myHandler.sendMessage(message);
			}
			bos.flush();
			// A result shorter than 500 bytes is deleted and counted as a failure.
			if (saveFile.length() < 500) {
				//文件不完整
				saveFile.delete();
				isSucceed = false;
			}

		} catch (Exception e) {
			// Any exception, including connect or read timeouts from the configured limits, yields
			// false; the finally block closes both streams and ignores errors on close.
			e.printStackTrace();
			isSucceed = false;
		} finally {
			// 关闭流
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}

			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}

		return isSucceed;
    
    }
    
    /**
	 * 断点续传下载更新文件
	 * @param fileUrl
	 *            更新文件地址
	 * @param fileSavePath
	 *            文件保存地址
	 * @return 是否下载成功
	 */
	public boolean downResumeFile(String fileUrl, String fileSavePath) {

		HttpURLConnection con = null;
		RandomAccessFile blockFile = null;
		InputStream inStream = null;
		// 分配开始与结束位置
		long start = 0;
		try {
			URL url = null;
			File blockFile1 = new File(fileSavePath);
			if (!blockFile1.exists()) {
				blockFile1.createNewFile();
			}

			// Opened read-write and positioned at the end so new bytes append; example: with 40000
			// bytes on disk the request asks for bytes=40000-.
			blockFile = new RandomAccessFile(new File(fileSavePath), "rw");
			start = blockFile.length();
			blockFile.seek(start);

			url = new URL(fileUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(Constant.CONN_TIME_OUT);
			con.setReadTimeout(Constant.READ_TIME_OUT);
			con.setRequestProperty(
					"User-Agent",
					"NetFox");
			con.setRequestProperty("RANGE", "bytes=" + start + "-");

			int byteCount = 1024;// 每次读取大小
			byte[] buffer = new byte[byteCount];

			// HTTP 416 means the requested range starts at or past the end of the resource, which
			// is taken to mean the file is already complete.
			if (con.getResponseCode() == 416) {// 文件已完整
				return true;
			}
			// A 200 reply ignores the range and sends the whole body, so the file is truncated;
			// setLength(0) also pulls the file pointer back to 0 because it was past the new end.
			if (con.getResponseCode() == 200) {// 服务器发来整个文件，从头写
				start = 0;
				blockFile.setLength(0);
			}
			inStream = con.getInputStream();
			// For a partial reply, total = bytes on disk + remaining length; example: 40000 on
			// disk and 60000 remaining gives a maximum of 100000.
			singleFileSize = start + con.getContentLength();
			myHandler.sendEmptyMessage(102);
			
			// An empty body counts as success without reading.
			if (con.getContentLength() == 0) {
				return true;
			}
			int bytesRead = 0;
			// 读送流数据写入本地文件
			while ((bytesRead = inStream.read(buffer)) != -1) {
				blockFile.write(buffer, 0, bytesRead);
				mLoadCount += bytesRead;
                Message message = new Message();
                message.obj = mLoadCount;
                message.what = Constant.MSG_CHANGE_PROGRESS;
                myHandler.sendMessage(message);
			}
			// Closed here on success and again in finally, where repeat closes and their errors
			// are tolerated.
			inStream.close();
			blockFile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (con != null) {
				con.disconnect();
			}
			try {
				if (inStream != null) inStream.close();
				if (blockFile != null) blockFile.close();
			} catch (IOException e) {
			}
		}
		return true;
	}
    
}
