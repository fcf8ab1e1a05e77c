/*
 * Downloads one file from a URL to a local path on a background thread, shows progress in a
 * MyProgressDialog and, on success, starts the package installer on that file. Call setValue
 * first, then downloadOrReload, which resets the byte count, creates the dialog and calls
 * download; the variant with tips asks for confirmation first. DownloadThread runs downloadFile,
 * which resumes through downResumeFile when the destination already exists, and reports through
 * myHandler, where the dialog is updated. The worker and the handler share mLoadCount,
 * singleFileSize and isSucced, and a failed attempt is retried once before a toast is shown.
 */
package com.renvonor.zeroenglish.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.renvonor.zeroenglish.R;
import com.renvonor.englishyinbiao.common.MyProgressDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载  单个文件  管理器
 * 能够进行显示进度条
 * 能够下载和断点续传
 */

public class DownloadSingleFileManager {
	private MyProgressDialog progressDialog;
	private String urlLoad;
	private String storePath;
	private String apkName;// 包名
	/**
	 * Bytes received so far, summed across reads and across the retry; reset only by
	 * downloadOrReload.
	 */
	private long mLoadCount;
	
	/**
	 * Total expected bytes, set by the worker before message 102 makes the handler use it as the
	 * dialog maximum.
	 */
	private long singleFileSize;//单个文件的大小
	private boolean isSucced;
	private int failedTimes;
	
	private Context mContext;
	
	private void installApk(){
		Intent in = new Intent(Intent.ACTION_VIEW);
        in.addCategory(Intent.CATEGORY_DEFAULT);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Before Android 6.0 a plain file Uri is passed; 6.0 adds a read grant to the same file
        // Uri; 7.0 and later go through FileProvider, whose authority is the package name plus
        // .provider and must match a provider declared in the manifest.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        	in.setDataAndType(Uri.fromFile(new File(storePath)), "application/vnd.android.package-archive"); 
        	mContext.startActivity(in);	
        }else { //7.0及以上存在路径不能被识别的问题，需要做特殊处理
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.M){ //适配Android 6.0
                Uri uri_file = Uri.fromFile(new File(storePath));
                in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                in.setDataAndType(uri_file, "application/vnd.android.package-archive");
                mContext.startActivity(in);
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { 
            	in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件读写权限;
                String authority = mContext.getPackageName()+".provider";//包名 +.provider
                Uri apkUri = FileProvider.getUriForFile(mContext, authority, new File(storePath));//在AndroidManifest中的android:authorities值
                in.setDataAndType(apkUri, "application/vnd.android.package-archive");
                mContext.startActivity(in);
            }
        }
	}
	
	 public DownloadSingleFileManager(Context context){
		 this.mContext = context;
	 }
	 
	 public void setValue(String urlStr, String path, String name){
		this.urlLoad = urlStr;
		this.storePath = path;
		this.apkName = name;
	 }
	 
	 /**
	  * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	  * creates this manager, which must have one; the dialog calls below rely on that being the UI
	  * thread.
	  */
	 Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.MSG_SHOW_DIALOG:
				if (progressDialog != null) {
					if(progressDialog.isShowing() == false){
						// When no bytes have arrived yet the tip says the server is being
						// connected to; after a retry with bytes already counted it resumes at
						// that progress.
						if(mLoadCount == 0){
							progressDialog.setProgress(0);
							progressDialog.setTip("服务器连接中，请稍候...");
						}else{
							progressDialog.setProgress((int) mLoadCount);
							progressDialog.setTip("文件下载中，请稍候...");
						}
						progressDialog.show();
					}
				}
				break;
			case Constant.MSG_DOWNLOAD_RESULT:
				if (isSucced) {
					cancelProgressDialog();
					
	 				if(PrefUtil.get_IS_SHOW_ASK_INSTALL(mContext)){
	 					new BuilderDialog(mContext){  				
	 						@Override
	 						public void positiveDo(Dialog dialog){  
	 							dialog.cancel();
	 							PrefUtil.save_IS_SHOW_ASK_INSTALL(mContext, false);
	 							installApk();
	 						}  
	 					}.show("",mContext.getResources().getString(R.string.install_ask_tip_tuijian),"去授权","取消",false);
	 				}else{
	 					installApk();
						
	 				}
				} else {
					// First failure: failedTimes becomes 1 and download runs again; second
					// failure: it becomes 2, the dialog closes, a toast reports failure and the
					// count goes back to 0.
					failedTimes++;
					if (failedTimes > 1) {
						cancelProgressDialog();
						showToast("下载失败");
						failedTimes = 0;
					}else{
						download();
					}
				}
				break;
			case Constant.MSG_CHANGE_PROGRESS:
				if(msg.obj != null){
					progressDialog.setProgress(Integer.valueOf(msg.obj.toString()));
					progressDialog.setTip("文件下载中，请稍候...");
				}
				break;
			case 102:
				progressDialog.setMax((int) singleFileSize);
				break;
			default:
				break;
			}
		}
	};
	
	public void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.setProgress(0);
			progressDialog.cancel();
		}
	}
	
	protected void showToast(String string) {
		Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * mLoadCount is reset before the dialog is shown, and the progress dialog is created only when
	 * the user confirms, so cancelling starts nothing.
	 */
	public void downloadOrReload(String tips) {
		BuilderDialog downActivityAlertDialog = new BuilderDialog(this.mContext) {
			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
				progressDialog = new MyProgressDialog(mContext, false);
				download();
			}
		};		
		
		mLoadCount = 0;
		downActivityAlertDialog.show("提示", tips, "下载安装", "取消", false);		
	}
	
	public void downloadOrReload() {
		mLoadCount = 0;
		progressDialog = new MyProgressDialog(mContext, false);
		download();
	}
	
	public void download() {
		DownloadThread downloadThread = new DownloadThread();
		new Thread(downloadThread).start();
	}

	class DownloadThread implements Runnable {

		public DownloadThread() {
			super();
		}

		/**
		 * MSG_SHOW_DIALOG is posted before the blocking download and MSG_DOWNLOAD_RESULT only
		 * after isSucced is set, so the handler reads the result of this attempt.
		 */
		public void run() {
			Message m = new Message();
			m.what = Constant.MSG_SHOW_DIALOG;
			myHandler.sendMessage(m);
			isSucced = downloadFile(urlLoad, storePath);
			Message m2 = new Message();
			m2.what = Constant.MSG_DOWNLOAD_RESULT;
			myHandler.sendMessage(m2);
		}
	}
	
	/**
	 * 从网络上下载安装文件的功能
	 * @param srcFileName
	 * @param destFileName
	 */
	public boolean downloadFile(String srcFileName, String destFileName) {
		boolean rtValue = true;
		File file = null;
		// 与服务器建立连接
		URLConnection urlConn = null;
		InputStream inputStream = null;
		// 读取文件
		BufferedInputStream in = null;
		// 写入到本地
		BufferedOutputStream out = null;
		try {
			// 与服务器建立连接
			file = new File(destFileName);
			// An existing destination file, such as one left partly written by a failed first
			// attempt, is continued rather than overwritten.
			if(file.exists()){ //如果文件存在，则为断点续传！
				rtValue = downResumeFile(srcFileName,destFileName); 
				return rtValue;
			}
			urlConn = new URL(srcFileName).openConnection();			
			urlConn.setConnectTimeout(Constant.CONN_TIME_OUT);         //第一阶段：超时时间！
			urlConn.setReadTimeout(Constant.READ_TIME_OUT);  
			inputStream = urlConn.getInputStream();//返回值其实是InputStream类型,此即为从服务器得到的数据流!
			singleFileSize = urlConn.getContentLength();
			myHandler.sendEmptyMessage(102);
			
			// 读取文件
			in = new BufferedInputStream(inputStream);
			// 写入到本地
			out = new BufferedOutputStream(new FileOutputStream(file,false));
			int len = 0;
			// Reads up to 100 KB at a time and posts one progress message per read, carrying the
			// running total.
			byte[] buf = new byte[1024*100];
			while ((len = in.read(buf, 0, buf.length)) != -1) {
				out.write(buf, 0, len);
				mLoadCount += len;
				Message m = new Message();				
				m.obj = mLoadCount;
				m.what = Constant.MSG_CHANGE_PROGRESS;
				myHandler.sendMessage(m);
			}
			out.flush();
			// 文件过小视为下载失败
			if(file.length()<500){ 
				file.delete();
				rtValue = false;	
			}

		} catch (Exception e) {
			// An exception leaves the partial file in place, so the retry goes through
			// downResumeFile.
			e.printStackTrace();
			rtValue = false;
			return rtValue;		
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
				}
		}
		return rtValue;
	}
	
	
	/**
	 * 将原来的apk的绝对路径赋值给destFileName，srcFileName 即为下载的新文件地址
	 * @param srcFileName
	 * @param destFileName
	 * @return
	 */
	public boolean downResumeFile(String srcFileName, String destFileName){
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		RandomAccessFile rafile = null;
		try {
			  int BUFF_SIZE = 1024;
	          File file = new File(destFileName);
	          if (!file.exists()) {
	                file.createNewFile();
	          }
			 
			  rafile = new RandomAccessFile(
			     new File(destFileName), "rw");
			  // Writing starts at the current file length: with 3000 bytes on disk the request
			  // asks for bytes=3000-.
			  long nStartPos = rafile.length();
			  rafile.seek(nStartPos);
			 
			  URL myURL = new URL(srcFileName);
			  httpConnection = (HttpURLConnection) myURL.openConnection();
			  httpConnection.setConnectTimeout(Constant.CONN_TIME_OUT);         //第一阶段：超时时间！
			  httpConnection.setReadTimeout(Constant.READ_TIME_OUT);
			  String sProperty = "bytes=" + nStartPos + "-";
			  httpConnection.setRequestProperty("User-Agent", "NetFox"); 
              httpConnection.setRequestProperty("RANGE", sProperty);
             byte[] byteBuff = new byte[BUFF_SIZE];
             // 416 means the requested range begins at or past the end of the resource, which is
             // taken as a file already complete.
             if(httpConnection.getResponseCode() == 416){  //the file on disk is already whole
 				return true;
 			}
             // A plain 200 means the range was ignored and the whole file is coming, so the file
             // is truncated and written from offset 0.
             if(httpConnection.getResponseCode() == 200){  //the server sent the whole file: write it again
 				nStartPos = 0;
 				rafile.setLength(0);
 			}
             is = httpConnection.getInputStream();
             
             // For a 206 reply with 7000 remaining bytes after 3000 on disk this gives 10000;
             // after a 200 reply it is just the full length.
             singleFileSize = nStartPos+httpConnection.getContentLength();
             myHandler.sendEmptyMessage(102);
             
             
             
             // A zero-length body leaves the file unchanged and counts as success.
             if(httpConnection.getContentLength() == 0){  //if no updated,to normal!
 				return true;
 			}
             
             
             
			 int nRead = -1; 
			 while((nRead = is.read(byteBuff)) != -1){
				 rafile.write(byteBuff, 0, nRead);
				 
					mLoadCount += nRead;
					Message m = new Message();				
					m.obj = mLoadCount;
					m.what = Constant.MSG_CHANGE_PROGRESS;
					myHandler.sendMessage(m);
			 }
			 is.close();
			 rafile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// HttpURLConnection throws FileNotFoundException from getInputStream for a 404 reply,
			// which is reported as failure.
			return false;  //the server has no such file
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally{
			if(httpConnection != null)
				httpConnection.disconnect();
			try {
				if (is != null) is.close();
				if (rafile != null) rafile.close();
			} catch (IOException e) {
			}
		}
		return true;
	}
	
}
