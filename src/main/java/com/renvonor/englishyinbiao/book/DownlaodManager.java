/*
 * Downloads the zip or mp4 files for a list of course units, shows byte progress in a dialog and
 * deducts points for each unit newly fetched. setValue must run first, since it fills the fields
 * and builds the dialog. downloadClick then confirms cost and size and calls download, which runs
 * DownloadThread on a new thread. That thread calls downloadSingle for each unit, which uses
 * downloadFile or downResumeFile. Progress and the final result are posted to myHandler, which
 * updates the dialog, charges points through subPoints and retries failed batches. The byte and
 * unit counters are written on the worker thread and read and reset in the handler.
 */
package com.renvonor.englishyinbiao.book;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renvonor.englishyinbiao.common.MyProgressDialog;
import com.renvonor.zeroenglish.HomeGroupActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.bean.ChangePointBean;
import com.renvonor.zeroenglish.bean.UserBean;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.DataBaseFactory;
import com.renvonor.zeroenglish.common.DataDownloadHelper;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.zeroenglish.net.LoadDataManager;
import com.renvonor.zeroenglish.wxapi.WXPayEntryActivity;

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
import java.text.DecimalFormat;

public class DownlaodManager {

	private Context mContext;
	/**
	 * Total bytes expected for the current batch; it becomes the dialog maximum and the divisor of
	 * the percentage in the failure dialog.
	 */
	private long allShouldLoadFileSize;
	private String tongjiStr_renvonor;
	private String urlPathTerm;
	private String storeDir;

	/**
	 * Expected byte size of each unit, index-matched to unitNameArray.
	 */
	private int[] singleUnitFileSize;
	private String [] unitNameArray;
	/**
	 * Units fetched successfully in this run without reload; it drives both the download count and
	 * the points charged.
	 */
	private int pointCount;
	/**
	 * Files completed in this run; the handler only toasts and charges when it is above zero.
	 */
	private int succedCount;
	private int failedCount;
	/**
	 * Static, so it is shared by every instance; setValue opens it and closeDb closes and clears
	 * it. It records units already downloaded once, so fetching one again is not charged twice.
	 */
	private static DataDownloadHelper agoDownloadedHelper;
	/**
	 * Units in this batch already recorded in agoDownloadedHelper; subPoints subtracts it from the
	 * charge and resets it to 0.
	 */
	private int subAgoDownloadValue = 0;
	
	
	/**
	 * 单元下载次数的积分
	 */
	private int spend_single;
	private LoadDataManager loadManager;

	private MyProgressDialog progressDialog_renvonor;
	/**
	 * Bytes received so far, summed over every file and every automatic retry; only downloadClick
	 * resets it to 0.
	 */
	private long mLoadCount;
	/**
	 * Consecutive failed batches; the third one stops the automatic retries.
	 */
	private int failedTimes;//下载失败的次数
	/**
	 * Text of the last exception caught, shown in the failure dialog.
	 */
	private String exceptionDownload;
	private boolean isVideo=false;
	
	private IDownloadResultListener mIDownloadResultListener;
	
	public void setIsVideo(boolean isVideo){
		this.isVideo=isVideo;
	}
	
	/**
	 * 
	 * @param context
	 * @param singleUnitFileSizeArr
	 * @param unitNameStrArr所下载内容列表（c1,a等）
	 * @param urlPath
	 * @param storeDir_renvonor
	 * @param tongji
	 */
	public void setValue(Context context,int[] singleUnitFileSizeArr,String [] unitNameStrArr,String urlPath,String storeDir_renvonor,String tongji){

		mContext=context;
		tongjiStr_renvonor=tongji;
		// The helper is created once per process, but openDownload runs on every setValue.
		if (agoDownloadedHelper == null) {
			agoDownloadedHelper = new DataDownloadHelper();
		}
		agoDownloadedHelper.openDownload(mContext);
		singleUnitFileSize=singleUnitFileSizeArr;
		unitNameArray=unitNameStrArr;
		urlPathTerm=urlPath;
		storeDir=storeDir_renvonor;
		// The price per unit always comes from this constant, whatever the caller passes.
		spend_single=Constant.SPEND_SINGLE_POINTS_OTHER;
		progressDialog_renvonor=new MyProgressDialog(mContext,false);
		loadManager=LoadDataManager.getInstance(mContext);
		
	}
	
	
	/**
	 * 页面初始化的下载目录的创建,
	 * 
	 */
	public void initOriginViewAndData(boolean zip,boolean xml) {
		
		// storeDir is replaced only for the six known keys; any other key keeps the directory
		// given to setValue.
		CommonUtil.initDirAndPath(mContext,zip);
		
		if ("biao_e".equalsIgnoreCase(tongjiStr_renvonor)) {
			storeDir=Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK;
		}else if ("biao_u".equalsIgnoreCase(tongjiStr_renvonor)) {
			storeDir=Constant.STORAGE_PATH_ROOT_PREFIX_MEI;
		}else if ("biao_e_video".equalsIgnoreCase(tongjiStr_renvonor)) {
			storeDir=Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_YING+0;
		}else if ("biao_u_video".equalsIgnoreCase(tongjiStr_renvonor)) {
			storeDir=Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_MEI+0;
		}else if ("biao_e_dui".equalsIgnoreCase(tongjiStr_renvonor)) {
			storeDir=Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI;
		}else if ("biao_u_dui".equalsIgnoreCase(tongjiStr_renvonor)) {
			storeDir=Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI;
		}
		
		// Exceptions here are swallowed, so the static counts keep whatever values they had
		// before.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					//加载下载次数
					HomeGroupActivity.countFromFile = CommonUtil
							.loadDonwloadCountFromFile();
					//加载删除单元时间
					HomeGroupActivity.destoryList = CommonUtil
							.loadDestoryFromFile();
					
					DataBaseFactory.initDownloaded(mContext);
			
				} catch (Exception e) {
				}

			}
		}).start();

		try {
			// With no stored username, it logs in again in the background using the two values
			// saved in the user file. A result code of 0 stores the username and points.
			if (PrefUtil.getUsername(mContext) == null) {
				String [] infoArray=CommonUtil.loadUserInfoFromFile();
				
				if (infoArray!=null&&infoArray.length==2) {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// 登录验证
							UserBean bean = LoadDataManager.getInstance(mContext).getLoginBean(infoArray[0], infoArray[1]);
							if (bean != null) {
								if (bean.getCode() == 0) {
									PrefUtil.saveUsername(mContext, bean.getUsername());
									PrefUtil.savePoints(mContext, bean.getPoints());
								}
							}
							
						}
					}).start();
				}
				
			}
		} catch (Exception e) {
		}
		
	}

	

	public void gotoActivity(Bundle bundle, Class c) {
		Intent intent = new Intent();
		intent.setClass(mContext, c);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		mContext.startActivity(intent);
	}

	
	
	
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case Constant.MSG_SHOW_DIALOG:// 下载开始
				if (msg.obj!=null) {
					// The maximum arrives as a Long and is parsed as an int, so the batch size
					// must fit in an int.
					progressDialog_renvonor.setMax(Integer.valueOf(msg.obj.toString()));
				}
				if (progressDialog_renvonor != null
						&& (!progressDialog_renvonor.isShowing())) {
					// A nonzero mLoadCount means this is a retry, so the dialog resumes from the
					// bytes already counted instead of 0.
					if (mLoadCount==0) {
						progressDialog_renvonor.setProgress(0);
						progressDialog_renvonor.setTip("服务器连接中，请稍候...");
					}else {
						progressDialog_renvonor.setProgress((int)mLoadCount);
						progressDialog_renvonor.setTip("文件下载中，请稍候...");
					}
					progressDialog_renvonor.show();
				}
				
				break;
			case Constant.MSG_CHANGE_PROGRESS:// 下载进度
				if (msg.obj!=null) {
					progressDialog_renvonor.setProgress(Integer.valueOf(msg.obj.toString()));
					progressDialog_renvonor.setTip("文件下载中，请稍候...");
				}
				
				break;
				
			case Constant.MSG_NO_POINTS:// 积分不够
				Bundle bundle = new Bundle();
				String message=isVideo?mContext.getResources().getString(R.string.points_top_tip_video):mContext.getResources().getString(R.string.points_top_tip_yinbiao);
				bundle.putString(Constant.EXTRA_POINTS_TIP, message);
				// The payment screen receives the tip text and the price of one unit.
				bundle.putString(Constant.EXTRA_POINTS_TIP_VALUE, spend_single+"");
				gotoActivity(bundle, WXPayEntryActivity.class);
				
				break;
				
			case Constant.MSG_DOWNLOAD_RESULT:// 下载完成（单个下载或者全部下载 ）
				// obj carries the reload flag; reloaded units are never charged.
				boolean reloaded=false;
				if (msg.obj!=null) {
					reloaded=Boolean.valueOf(msg.obj.toString());
				}
				if (failedCount==0) {
					cancelProgressDialog();
					if (succedCount>0) {
						showToast("下载成功");
						//提交积分
						if (!reloaded) {
							subPoints(pointCount);
						}
					
						pointCount = 0;
					}
					succedCount=0;
				}else {
					// Example: the first and second failed batches set failedTimes to 1 and 2 and
					// retry at once. The third sets it to 3, charges for any successes, resets the
					// counter and asks the user.
					failedTimes+=1;
					if (failedTimes>2) {
						cancelProgressDialog();
						if (succedCount>0) {
							//提交积分
							if (!reloaded) {
								subPoints(pointCount);
							}
							
							pointCount = 0;
							succedCount=0;
						}
						failedTimes=0;
						showDownloadFailedDialog();
					}else {
						// The retry passes reload=false. With several units, any unit with a file
						// of at least 100 bytes is skipped. With one unit, it is fetched again
						// unless its size matches exactly.
						download(unitNameArray,false,false);
					}
				}
				// The listener is told after every batch, retries included.
				failedCount=0;
				if (mIDownloadResultListener!=null) {
					mIDownloadResultListener.loadedRefreshView();
				}
				break;
			}
		}
	};

	
	
	
	private void showDownloadFailedDialog(){
		BuilderDialog dialog=new BuilderDialog(mContext) {
			@Override
			public void positiveDo(Dialog d) {
				d.cancel();
				download(unitNameArray,false, false);
			}
		};
		
		// The positive button restarts the same batch; the percentage is mLoadCount over
		// allShouldLoadFileSize.
		dialog.show("提示","已下载（"+CommonUtil.getPercentStr(mLoadCount, allShouldLoadFileSize)+"）"+"，部分文件下载中断，点击下方按钮，可以继续下载。\n"
		+CommonUtil.getExceptionShowStr(exceptionDownload), "继续下载", "取消", false);
	}
	

	
	public void cancelProgressDialog(){
		
		if (progressDialog_renvonor!=null) {
			progressDialog_renvonor.setProgress(0);
			progressDialog_renvonor.cancel();
		}
		
	}
	
	
	
	/**
	 * 是否为英式或美式音标的主课件下载
	 */
	private boolean isMainDownload(){
		return "biao_e".equalsIgnoreCase(tongjiStr_renvonor)||"biao_u".equalsIgnoreCase(tongjiStr_renvonor);
	}
	
	public void downloadClick(boolean forceReload){
		downloadClick(forceReload, false);
	}
	
	
	
	/**
	 * 点击下载按钮,判断是否已经下载，如果已下载判断是否需要下载或者重新下载，
	 * 
	 * @param forceReload
	 */
	public void downloadClick(boolean forceReload,boolean forceDeleteOld){
		// A forced reload skips the points check, and its size assumes a single unit (index 0).
		if (forceReload) {
			allShouldLoadFileSize=singleUnitFileSize[0];
			mLoadCount=0;
			download(unitNameArray,forceReload,forceDeleteOld);
		}else {
			//实际需要下载的单元文件数目
			final int shouldLoadUnitCount=getShouldLoadUnitCount();
			final int shouldPoints=spend_single*shouldLoadUnitCount;
			final int currentPoints=getPoints();
			BuilderDialog dialog=new BuilderDialog(mContext) {
				public void positiveDo(Dialog dialog) {
					dialog.cancel();
					
					// Uses the balance read when the dialog was built, not when the button is
					// pressed.
					if (currentPoints>=shouldPoints) {
						//积分足够
						download(unitNameArray, forceReload, forceDeleteOld);
					}else {
						//积分不够
						
						int count=0;
						int largestCount=0;
						if (isMainDownload()) {
							 count=PrefUtil.get_DOWNLOAD_COUNT_BOOK_RJB(mContext);
							 largestCount=Constant.LARGEST_COUNT_SHOW_PAY;
						}else {
							 count=PrefUtil.get_DOWNLOAD_COUNT_OTHER(mContext);
							 largestCount=Constant.LARGEST_COUNT_SHOW_PAY_OTHER;
						}
						
						// A guest with no username downloads for free while the stored count is
						// below the limit and downloadFull is false.
						if (PrefUtil.getUsername(mContext)==null&&count<largestCount&&(!downloadFull())) {
							//不满足充值条件且未达到下载上限,继续下载
							download(unitNameArray, forceReload, forceDeleteOld);
						}else {
							
							// With zero points it opens the payment page at once; otherwise it
							// first asks for confirmation.
							if (currentPoints==0) {
								myHandler.sendEmptyMessage(Constant.MSG_NO_POINTS);
							}else {
								BuilderDialog payDialog=new BuilderDialog(mContext) {
									public void positiveDo(Dialog dialog) {
										dialog.cancel();
										myHandler.sendEmptyMessage(Constant.MSG_NO_POINTS);
									}
								};
								payDialog.show("提示", "全部下载共需要"+shouldPoints+"积分,当前仅剩余"+currentPoints+"，积分不足，是否充值？", "去充值", "取消", false);
							}
							
						}
					}
				}
			};
			
			//多个单元时只计算未下载单元的大小，单个单元时计算剩余未下载部分的大小
			if (unitNameArray.length>1) {
				allShouldLoadFileSize=getAllUnloadFileSizeInt_only();
			}else {
				allShouldLoadFileSize=getAllUnloadFileSizeInt();
			}
			mLoadCount=0;
			
			//如果需要删除重新下载，要注意当前下载的是否是单个文件的语音，如果是，此时allShouldLoadFileSize==singleUnitFileSize[0]
			if (forceDeleteOld) {
				// A delete-and-redownload fetches the whole first unit, so any partial-size
				// estimate is replaced.
				if (allShouldLoadFileSize!=singleUnitFileSize[0]) {
					allShouldLoadFileSize=singleUnitFileSize[0];
				}
			}
			
			
			// Guests see only the size; logged-in users also see the cost and balance. The button
			// shows the price when there is more than one unit or a user is logged in.
			dialog.show("提示", PrefUtil.getUsername(mContext)==null?"音标课件大小为："+formatFileSize((int)allShouldLoadFileSize)+"。":"音标课件大小为："+formatFileSize((int)allShouldLoadFileSize)+"，"+"下载共需要 "+shouldPoints+" 积分，当前帐号余额为 "+currentPoints+" 积分。"
					, shouldLoadUnitCount>1?"下载（"+shouldPoints+"积分）":((PrefUtil.getUsername(mContext)==null)?"下载":("下载（"+shouldPoints+"积分）")), "取消", false);
			
		}
	}
	
	
	
	/**
	 * Returns at once; the outcome arrives later as MSG_DOWNLOAD_RESULT on myHandler.
	 */
	private void download(String [] downloadName ,final boolean reload,final boolean deleteOld){
		
		DownloadThread downloadThread=new DownloadThread(downloadName, reload, deleteOld);
		new Thread(downloadThread).start();
	}
	
	class DownloadThread implements Runnable{
		String [] nameArray;
		private boolean reload;
		private boolean deleteOld;
		
		public DownloadThread(String [] fileNamePrefix,boolean reload,boolean deleteOld) {
			nameArray=fileNamePrefix;
			this.reload=reload;
			this.deleteOld=deleteOld;
		}

		@Override
		public void run() {
			// Reset at the start so a retry counts only its own failures.
			failedCount=0;
			
			Message message=new Message();
			message.what=Constant.MSG_SHOW_DIALOG;
			message.obj=allShouldLoadFileSize;
			myHandler.sendMessage(message);
			
			
			// With several units, a partial file of at least 100 bytes counts as present and is
			// not resumed. A single unit is fetched when reload is set or its size is not exact.
			if (nameArray.length>1) {
				// 多个单元时，只下载尚不存在的单元文件
				for (int i = 0; i < nameArray.length; i++) {
					if (!unitFileExist_only(nameArray[i])) {
						downloadSingle(nameArray[i],reload,deleteOld);
					}
				}
			}else {
				for (int i = 0; i < nameArray.length; i++) {
					if (reload || (!unitFileExist(nameArray[i]))) {
						downloadSingle(nameArray[i],reload,deleteOld);
					}
				}
			}
			
			
			//更新下载次数
			HomeGroupActivity.countFromFile+=pointCount;
			CommonUtil.inputDownloadCountToFile(HomeGroupActivity.countFromFile);
			Message m=new Message();
			m.what = Constant.MSG_DOWNLOAD_RESULT;
			m.obj=reload;
			myHandler.sendMessage(m);
		
		}
	}
	
	//获取积分数据
	public int getPoints() {
		int result=0;
		int points=PrefUtil.getPoints(mContext);
		// A negative stored balance is treated as 0.
		if (points<0) {
			points=0;
		}
		result=points;
		return result;
	
	}
	
	
	public void downloadSingle(String unitNamePrefix,boolean reload,boolean deleteOld){
		boolean loadSuccede=false;
		// The remote URL is the current IP, the root directory, urlPathTerm, the unit name and the
		// extension. After a failure, changeUriIp switches the host for the next attempt.
		if (isVideo) {
			if (!downloadFile(Constant.URL_IP+Constant.URL_DIR_ROOT_YINBIAO+urlPathTerm+unitNamePrefix+".mp4",storeDir+unitNamePrefix+Constant.FILE_HOUZUI_MP4,reload,deleteOld)) {//如果下载是失败，，换个下载地址
				failedCount++;
				CommonUtil.changeUriIp(mContext);//失败之后改变地址
				
			}else {
				loadSuccede=true;
			}
		}else {
			if (!downloadFile(Constant.URL_IP+Constant.URL_DIR_ROOT_YINBIAO+urlPathTerm+unitNamePrefix+".zip",storeDir+unitNamePrefix+".zip",reload,deleteOld)) {//如果下载是失败，，换个下载地址
				failedCount++;
				CommonUtil.changeUriIp(mContext);//失败之后改变地址
			}else {
				loadSuccede=true;
			}
		}
		
		// Only non-reload successes raise pointCount and are checked against earlier downloads.
		if (!reload&&loadSuccede) {
			pointCount+=1;//单元下载成功积分.如果是重新下载的，不计入下载次数
			//如果存在过重复下载 ,成功的下载资源在下载次数就要减去１
			checkIsAgoDownload(unitNamePrefix);
		}
		
	}
	
	/**
	 * 判断是否全部下载
	 * @return
	 */
	public boolean downloadFull(){
		try {
			// Returns true when the words directory has at least 18 entries or the global count is
			// above 8. A missing directory, a non-directory or any exception gives false.
			File wordsDir=new File(Constant.WORDS_DIR_PATH);
			if (!wordsDir.exists()) {
				return false;
			}
			
			if (!wordsDir.isDirectory()) {
				return false;
			}
			
			int size=wordsDir.listFiles()==null?0:wordsDir.listFiles().length;
			if (size>=18) {
				return true;
			}else if(HomeGroupActivity.countFromFile>8){
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	private void subPoints(int pointCount){
		// Example: pointCount 3 with subAgoDownloadValue 1 raises the stored download count by 3
		// but charges 2 units. Nothing is charged when the local balance is 0.
		int points=PrefUtil.getPoints(mContext);
		
		int downloadCount=0;
		if (isMainDownload()) {
			downloadCount=PrefUtil.get_DOWNLOAD_COUNT_BOOK_RJB(mContext);
		}else {
			downloadCount=PrefUtil.get_DOWNLOAD_COUNT_OTHER(mContext);
		}
		
		downloadCount+=pointCount;
		if (isMainDownload()) {
			PrefUtil.save_DOWNLOAD_COUNT_BOOK_RJB(mContext, downloadCount);
		}else {
			PrefUtil.save_DOWNLOAD_COUNT_OTHER(mContext, downloadCount);
		}
		//减去下载资源重复之前有相同未删除的资源
		pointCount=pointCount-subAgoDownloadValue;
		
		subAgoDownloadValue=0;
		
		if (points>0) {
			final int subValue=spend_single*pointCount;
			points=points-subValue;
			// The local balance never goes below 0.
			if (points<=0) {
				points=0;
			}
			PrefUtil.savePoints(mContext,points);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					// On server success, the server's balance overwrites the local one. Otherwise
					// the amount is added to the failed-spend preference.
					ChangePointBean bean=loadManager.getSpendPointBean(subValue);
					if (bean!=null&&bean.getCode()==0) {
						PrefUtil.savePoints(mContext, bean.getCountPoints());
					}else {
						int value=PrefUtil.getPOINT_SPEND_FAILED(mContext);
						PrefUtil.savePOINT_SPEND_FAILED(mContext,value+subValue);
					}
					//提交积分统计
					if (tongjiStr_renvonor!=null&&tongjiStr_renvonor.length()>2) {
						// subValue / spend_single gives back the number of units charged.
						loadManager.getTongjiBean(tongjiStr_renvonor,subValue/spend_single);
					}
				}
			}).start();
		}
	}
	

	
	/**
     *  下载文件
     */
    public boolean downloadFile(String urlStr,String path,boolean reload,boolean deleteOld){
    	File myFile = new File(path);
	
		// An existing file is resumed unless reload or deleteOld is set, in which case it is
		// deleted and fetched whole.
		if (myFile.exists()) {
			if (reload||deleteOld) {
				myFile.delete();
			}else {
				return downResumeFile(urlStr, path);
			}
		}

    	
    	boolean downStatus = true;//标记是否下载完全
    	BufferedInputStream bi = null;
    	BufferedOutputStream bo = null;
    	
    	try {
    		//创建连接
    		URL url=new URL(urlStr);
    		URLConnection mURLConnection = url.openConnection();;
    		mURLConnection.setConnectTimeout(Constant.CONN_TIME_OUT);
    		mURLConnection.setReadTimeout(Constant.READ_TIME_OUT);
    		
			//创建输入流
    		bi = new BufferedInputStream(mURLConnection.getInputStream());
			
    		
    		// Opened in overwrite mode, so nothing from an earlier file survives.
    		bo=new BufferedOutputStream(new FileOutputStream(myFile,false));
            
    		int len1 = 0;
    		// Each 100 KB read adds to mLoadCount and posts the running total as progress.
    		byte[] bytes=new byte[1024*100];//存放读取到的数据
    		
			while ((len1 = bi.read(bytes,0, bytes.length)) != -1) {
				bo.write(bytes, 0, len1);
				
				mLoadCount+=len1;
				Message message=new Message();
				message.obj=mLoadCount;
				message.what=Constant.MSG_CHANGE_PROGRESS;
				myHandler.sendMessage(message);
			}
			
    		bo.flush();
    		
    		//判断是否完全下载,如果下载后大小过小，删除文件
    		if (myFile.length()<10*1000) {
				myFile.delete();
				downStatus=false;
			}
    		if (downStatus) {
    			succedCount+=1;
    		}
		} catch (Exception e) {
			downStatus = false;
			exceptionDownload=e.toString();
			e.printStackTrace();
			
		}finally{
			try {
				if(bi != null){
					bi.close();
				}
			} catch (IOException e1) {
			}
			try {
				if(bo != null){
					bo.close();
				}
			} catch (IOException e1) {
			}
		}
    	
    	return  downStatus;
    }
    
    /** 
     * java代碼實現斷點下載 
     * @param urlpath 下載地址 
     * @param path 本地文件路径
     * @return 
     */
	public boolean downResumeFile(String urlpath,String path){

		boolean downOver=true;
		HttpURLConnection conn = null;
		RandomAccessFile raf = null;
		InputStream inputStream = null;
		try {
			//文件路径
			File file = new File(path);
			if (!file.exists()) {
				// An empty file gives beginPos 0, which requests the whole file.
				file.createNewFile();
			}

			raf = new RandomAccessFile(new File(path), "rw");
			long beginPos=raf.length();
			raf.seek(beginPos);

			//创建下载连接
			URL url = new URL(urlpath);
			conn = (HttpURLConnection) url.openConnection();

			//设置链接超时时间15秒
			conn.setConnectTimeout(Constant.CONN_TIME_OUT);
			conn.setReadTimeout(Constant.READ_TIME_OUT);
			conn.setRequestProperty("User-Agent", "NetFox");
			//断点下载
			String sProperty = "bytes=" + beginPos + "-";
			// Asks the server for the bytes from the current file length onward, so the local file
			// is extended rather than rewritten. A server that ignores the range sends the whole
			// file, which then replaces the partial data.
			conn.setRequestProperty("RANGE", sProperty);

			byte[] buffer = new byte[1024];
			int len = 0;
			// HTTP 416 means the range starts past the end, so the file counts as complete.
			// succedCount is not raised, so the handler will neither toast nor charge for it.
			if (conn.getResponseCode()==416) {//已下载完整
				return downOver;
			}
			if (conn.getResponseCode()==200) {
				// A 200 reply carries the whole file. setLength(0) also moves the file pointer
				// back to 0, so the body overwrites from the start.
				raf.setLength(0);
			}
			inputStream = conn.getInputStream();

			//判断是否已经下载完毕
			if (conn.getContentLength()==0) {
				downOver=true;
				return downOver;
			}


			while ((len = inputStream.read(buffer)) != -1) {
				raf.write(buffer, 0, len);

				mLoadCount+=len;
				Message message=new Message();
				message.obj=mLoadCount;
				message.what=Constant.MSG_CHANGE_PROGRESS;
				myHandler.sendMessage(message);
			}
			inputStream.close();

			raf.close();
			succedCount+=1;

		} catch (FileNotFoundException ef){
			downOver=false;
			ef.printStackTrace();
		}catch (Exception e) {
			downOver=false;
			e.printStackTrace();
			exceptionDownload=e.toString()+"onresume";
		}finally {
			if (conn!=null) {
				conn.disconnect();
			}
			try {
				if (inputStream!=null) inputStream.close();
				if (raf!=null) raf.close();
			} catch (IOException e) {
			}
		}
		return downOver;
	}
	
	/**
	 * 获取当前未下载的文件总的大小
	 * @return
	 */
	public int getAllUnloadFileSizeInt_only(){
		// Counts full sizes only for units whose file is under 100 bytes; partial files of 100
		// bytes or more add nothing.
		int lData=0;
		for (int i = 0; i < unitNameArray.length; i++) {
			if (!unitFileExist_only(unitNameArray[i])) {
				lData+=singleUnitFileSize[i];
			}
		}
		
		return lData;
	}
	
	
	/**
	 * 获取当前未下载或者重复的文件总的大小
	 * @return
	 */
	public int getAllUnloadFileSizeInt(){
		// Example: sizes {100, 200} with 50 bytes of the second unit on disk give 300 - 50 = 250.
		int lData=0;
		int subData=0;
		for (int i = 0; i < unitNameArray.length; i++) {
			subData+=getSingleUnitAlreadyDownloadSizeInt(unitNameArray[i]);//下载不完全的已下载文件的原来大小，原来包含原有数据的大小
			lData+=singleUnitFileSize[i];
		}
		
		return lData-subData;
	}
	
	private int getShouldLoadUnitCount(){
		int shouldLoadUnitCount=0;
		for (int i = 0; i < unitNameArray.length; i++) {
			// Counts units neither complete on disk nor recorded in agoDownloadedHelper; only
			// these are priced.
			if ((!unitFileExist(unitNameArray[i]))&& (!agoDownloadedHelper.wordHaveInDownload(unitNameArray[i]))) {
				shouldLoadUnitCount+=1;
			}
		}
		
		return shouldLoadUnitCount;
	}
	
	
	private void checkIsAgoDownload(String unit){
		try {
			// The first successful download records the unit; a repeat only raises the deduction
			// applied in subPoints.
			if (agoDownloadedHelper.wordHaveInDownload(unit)) {
				subAgoDownloadValue+=1;
			}else {
				agoDownloadedHelper.insertDownloadData(unit);
			}
		} catch (Exception e) {
		}
	}
	
	
	
	/**
	 * A unit exists only when its file size equals the expected size exactly; a name missing from
	 * the array is compared with index 0.
	 */
	public boolean unitFileExist(String unitName) {
		
		long existSize=getSingleUnitAlreadyDownloadSizeInt(unitName);
		
		int index=0;
		for (int i = 0; i < unitNameArray.length; i++) {
			if (unitName.equals(unitNameArray[i])) {
				index=i;
				break;
			}
		}
		
		boolean ok=existSize==singleUnitFileSize[index];
		
		return ok;
	}
	
	
	/**
	 * Any file of 100 bytes or more counts, even if it is only partly downloaded.
	 */
	public boolean unitFileExist_only(String unitName) {
		long existSize=getSingleUnitAlreadyDownloadSizeInt(unitName);

		return existSize>=100;
	}
	
	
	/**
	 * 获取单元已下载文件的大小
	 * 
	 * */
	
	private long getSingleUnitAlreadyDownloadSizeInt(String unitName) {
		long downloadSize=0;
		
		// The file path and extension follow isVideo, matching the paths used in downloadSingle.
		if (isVideo) {
			String path=storeDir+unitName+Constant.FILE_HOUZUI_MP4;
			File myFile = new File(path);
			
			if (myFile.exists()) {
				downloadSize+=myFile.length();
			}
		}else {
			String path=storeDir+unitName+Constant.FILE_HOUZUI_ZIP;
			File myFile = new File(path);
			
			if (myFile.exists()) {
				downloadSize+=myFile.length();
			}
		}

		return downloadSize;
	}
	
	
	
	
	

	protected void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 获取文件单位
	 * @param i
	 * @return
	 */
	public String formatFileSize(int i){
		
		// Example: 5,242,880 gives "5.0M". Values of 1 GiB or more keep two truncated decimals:
		// 1.5 becomes "1.5000", is cut at index+3 to "1.50" and gives "1.50GB".
		String fileS ="0M";
		if(i ==0){
			fileS = "0M";
		}else if(i >= 1024*1024*1024){
			float f1 = i/(1024f*1024f*1024f);
			
			String s=f1+"";
			int index=s.indexOf(".");
			s+="000";
			
			s=s.substring(0, index+3);
			fileS=s+"GB";
		}else {
			DecimalFormat df= new DecimalFormat("0.0");
			fileS =  df.format(i/1024f/1024f) +"M";
		}
		return  fileS;
	}
    
    
    public void closeDb(){
    	// The helper is static, so this closes it for every instance; the next setValue creates a
    	// new one.
    	if (agoDownloadedHelper != null) {
			agoDownloadedHelper.close();
			agoDownloadedHelper = null;
		}
    }

	public void setmIDownloadResultListener(IDownloadResultListener mIDownloadResultListener) {
		this.mIDownloadResultListener = mIDownloadResultListener;
	}
	
	/**
	 * Called on the handler thread after each batch result, so views can be refreshed there.
	 */
	public interface IDownloadResultListener {
		public void loadedRefreshView();
	}

	
}
