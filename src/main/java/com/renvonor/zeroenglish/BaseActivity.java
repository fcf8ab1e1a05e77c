/*
 * Base activity that gathers screen setup, startup loading, dialogs and navigation. onCreate
 * records the context and screen size. initOriginViewAndData runs when called directly or after a
 * permission result for request code 10 or 12. It prepares directories and resume paths, loads
 * local lists on a background thread, and, when no username is saved, logs in again from stored
 * credentials on another thread. The other helpers share one reused progress dialog, apply
 * night-mode views and backgrounds, and start activities with transitions that finish() pairs with
 * an exit animation unless finishNoAnim is set.
 */
package com.renvonor.zeroenglish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonor.zeroenglish.bean.UserBean;
import com.renvonor.zeroenglish.book.UnitVideoActivity;
import com.renvonor.zeroenglish.common.BuilderDialog;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;
import com.renvonor.zeroenglish.common.CustomProgressDialog;
import com.renvonor.zeroenglish.common.DataBaseFactory;
import com.renvonor.zeroenglish.common.PrefUtil;
import com.renvonor.zeroenglish.net.LoadDataManager;

import java.io.File;

public class BaseActivity extends Activity {
	public Context mContext;
	private CustomProgressDialog progressDialog = null;
	public int screenWidth;
	public int screenHeight;
	private boolean finishNoAnim=false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
	/**
	 * requestPermissionsIfNeeded is passed straight to CommonUtil.initDirAndPath, and checkResult
	 * decides whether resultOperate_granted runs before the background work. The loading thread
	 * does nothing while Constant.WORDS_DIR_PATH is null.
	 */
	public void initOriginViewAndData(boolean requestPermissionsIfNeeded,boolean checkResult){
		CommonUtil.initDirAndPath(mContext,requestPermissionsIfNeeded);
		setClickResumePath();
		if(checkResult){
		resultOperate_granted();
		}
		 new Thread(new Runnable(){
		        @Override
		        public void run() {
		    		if(Constant.WORDS_DIR_PATH!=null){
		    			DataBaseFactory.initDownloaded(mContext);
						DataBaseFactory.initCollect(mContext);
						HomeGroupActivity.countFromFile=CommonUtil.loadDonwloadCountFromFile();
						HomeGroupActivity.destoryList=CommonUtil.loadDestoryFromFile();
					}
		        }
		    }).start();
		    try{
			// Stored info is used only when it has exactly two entries, passed to getLoginBean in
			// that order. Username, points and phone are saved only for a bean with code 0, and
			// any error in this block is ignored.
			if(PrefUtil.getUsername(mContext)==null){			
				final String[] infoArray=CommonUtil.loadUserInfoFromFile();
				if(infoArray!=null&&infoArray.length==2){
					new Thread(new Runnable(){
				        @Override
				        public void run() {
				        	UserBean bean=LoadDataManager.getInstance(mContext).getLoginBean(infoArray[0],infoArray[1]);
				        	if(bean!=null&&bean.getCode()==0){
								PrefUtil.saveUsername(mContext,bean.getUsername());
										PrefUtil.savePoints(mContext,bean.getPoints());	
										PrefUtil.savePhone(mContext,bean.getPhone());
							}
				      }
				    }).start();
				}
			}
			}catch(Exception e){
				
			}
	}
	/**
	 * Does nothing here; an override runs from initOriginViewAndData only when checkResult is
	 * true.
	 */
	public void resultOperate_granted() {
		
	}
	public void setClickResumePath(){
    	// -1 in both termAddValue fields means nothing is pending. The zeroenglish value selects
    	// the diary-word path, while the englishyinbiao value selects the YING or MEI path with
    	// "0" appended.
    	if(UnitVideoActivity.termAddValue!=-1||com.renvonor.englishyinbiao.book.UnitVideoActivity.termAddValue!=-1){
    		if(UnitVideoActivity.termAddValue==Constant.ZERO_TERM_VIDEO_DAIRY_WORD){
    			UnitVideoActivity.storePathDir=Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_DIARY_WORD;
        		}else if(com.renvonor.englishyinbiao.book.UnitVideoActivity.termAddValue==Constant.ZERO_TERM_VIDEO_YING){
        			com.renvonor.englishyinbiao.book.UnitVideoActivity.storePathDir=Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_YING+"0";
        		}else if(com.renvonor.englishyinbiao.book.UnitVideoActivity.termAddValue==Constant.ZERO_TERM_VIDEO_MEI){
        			com.renvonor.englishyinbiao.book.UnitVideoActivity.storePathDir=Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_MEI+"0";
        		}
    	}
    }
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode,permissions, grantResults);
		// Null grantResults is handled like a grant. On a grant, code 10 passes checkResult true
		// and code 12 passes false; a denial under either code calls back with
		// requestPermissionsIfNeeded true.
		if(requestCode==10){
			if(grantResults==null){
            	initOriginViewAndData(false,true);
            }else if(grantResults!=null&&grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){//GRANTED == authed ,DENIED==disagree
            	initOriginViewAndData(false,true);    
            }else{
            	initOriginViewAndData(true,false);  
            }
		}
		if(requestCode==12){
			if(grantResults==null){
            	initOriginViewAndData(false,false);
            }else if(grantResults!=null&&grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){//GRANTED == authed ,DENIED==disagree
            	initOriginViewAndData(false,false);    
            }else{
            	initOriginViewAndData(true,false);  
            }
		}
	}
	public boolean night(){
		return PrefUtil.get_IS_NIGHT(this);
	}
	private ImageView nightIv;
	public void showOrHidderNightIv(){
		// Looks the overlay up on each call, and nothing changes when the current layout has no
		// base_iv_night.
		nightIv=(ImageView) findViewById(R.id.base_iv_night);
		Log.v("info",""+nightIv);
		if(nightIv!=null){
		if(night()){
			nightIv.setVisibility(View.VISIBLE);
		}else{
			nightIv.setVisibility(View.GONE);
		}
		}
	}
	public int getPoints(){
		int points=PrefUtil.getPoints(this);
		return points<0?0:points;
	}
	public void showProgressDialog(String msg){
		if(progressDialog==null)
			progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}
	/**
	 * setCancelable stays on the reused dialog, so later calls through the other overloads keep
	 * this setting until stopProgressDialog drops the dialog.
	 */
	public void showProgressDialog(String msg,boolean cancelable){
		if(progressDialog==null)
			progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setCancelable(cancelable);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}
	public void showProgressDialog(String msg,String spanMsg){
		if(progressDialog==null)
			progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage(msg,spanMsg);
		progressDialog.show();
	}
	public void showProgressDialog(){
		if(progressDialog==null){
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.setMessage("数据加载中，请稍候...");
		progressDialog.show();
	}
	/**
	 * Nulling the field makes the next show call build a fresh dialog.
	 */
	public void stopProgressDialog(){
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
	}

	protected void onResume() {
		super.onResume();
	}
	/*
	 * 显示toast
	 */
	protected void showToast(String info) {
		Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
	}

	/*
	 * 从资源文件中获取字符串
	 */
	public  String createStringFromRes(int id) {
		return mContext.getResources().getString(id);
	}
	/*
	 * 获取sd卡是否有足够的存储空间
	 */
	public boolean checkSdStorge(int requireMB) {
		File file = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(file.getPath());
		int count = statFs.getAvailableBlocks();
		int size = statFs.getBlockSize();
		// count is widened to long before multiplying, since blocks times block size can exceed
		// the int range. For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes,
		// which is 3906 MB after integer division.
		long mbCount = (long) count * size / 1024L / 1024L;
		if (mbCount >= requireMB) {
			return true;
		} else {

			return false;
		}
	}
	public void showTipDialog(String title,String message) {
		BuilderDialog builderDialog = new BuilderDialog(mContext) {
			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
			}
		};
		builderDialog.showTipDialog(title,message);
    }
    /*
     * 跳转到某个界面
     */
	public void gotoActivity(Bundle bundle, Class<?> cls,
			boolean needKillActivity) {
		Intent intent = new Intent();
		intent.setClass(mContext, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		mContext.startActivity(intent);
		// Pairs with the push_right animation that finish() plays when this screen closes.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		if (needKillActivity)
			finish();
	}
	 /*
     * 跳转到某个界面
     */
	public void gotoActivityNoAnim(Bundle bundle, Class<?> cls,
			boolean needKillActivity) {
		Intent intent = new Intent();
		intent.setClass(mContext, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		mContext.startActivity(intent);
		if (needKillActivity) {
			// Set before finish() so the override skips its exit animation; finish() then clears
			// it again.
			finishNoAnim=true;
			finish();
		}
	}
	public void gotoActivityFromMain(Bundle bundle, Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		// Runs the transition on the parent activity, so this only works in an activity embedded
		// in a parent; otherwise getParent() is null.
		getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	public void setTopbarTitle(String title) {
		TextView tv = (TextView) findViewById(R.id.topbar_text);
		if(tv!=null){
		tv.setText(title);
		}
		ImageView back = (ImageView) findViewById(R.id.topbar_left_iv);//返回图标
		if(back!=null){
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		}
		CommonUtil.fullScreen(this,-1);
		ImageView nightIv=(ImageView) findViewById(R.id.base_iv_night);
		boolean night= PrefUtil.get_IS_NIGHT(this);
		if(nightIv!=null){
		if(night){
			nightIv.setVisibility(View.VISIBLE);
		}else{
			nightIv.setVisibility(View.GONE);
		}}
		// Night mode always uses the dark color. In day mode the color depends on which layout
		// exists: bg_color for content_layout, or commonbg_color for content_layout_grey, which is
		// looked up only when the first is missing.
		View contentLayout = 
		findViewById(R.id.content_layout);
		if(contentLayout!=null){
		 if(PrefUtil.get_IS_NIGHT(this)){
	    	 contentLayout.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
	    }else{
	    	contentLayout.setBackgroundColor(getResources().getColor(R.color.bg_color));
	    }
		}else{
		contentLayout = 
				findViewById(R.id.content_layout_grey);
		if(contentLayout!=null){
		if(PrefUtil.get_IS_NIGHT(this)){
	    	 contentLayout.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
	    }else{
	    	contentLayout.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
	    }
		}
		}
	}
	
	/**
	 * Only 0, sizes of at least 1024 bytes, and sizes of at least 1 GB get a string; 1 to 1023 and
	 * negative sizes return null. Both branches keep one digit after the point by cutting the
	 * text, without rounding.
	 */
	public String formatFileSize(int fileS) {// 转换文件大小
		if(fileS==0){
			return "0";
		}
        String fileSizeString = null;
        if (fileS >=1024*1024*1024) {
            float fileSizeGB = (float) fileS /(1024*1024*1024);
            fileSizeString = String.valueOf(fileSizeGB);
            int dotIndex= fileSizeString.indexOf(".");
            // For example, 1,610,612,736 bytes gives 1.5 and the text "1.5" with the point at
            // index 1. "1.5000" is cut to three characters, giving "1.5GB".
            fileSizeString=(fileSizeGB+"000").substring(0, dotIndex+2)+"GB";
        }else if (fileS >= 1024) {
            // Sizes below 1 MB are still shown in MB. For example, 1024 bytes is 0.0009765625,
            // which the float text would write as 9.765625E-4; the BigDecimal plain text
            // "0.0009765625" is cut to "0.0MB".
            float fileSizeMB = (float) fileS /(1024*1024);
            fileSizeString = new java.math.BigDecimal(String.valueOf(fileSizeMB)).toPlainString();// 不用科学计数法
            int dotIndex= fileSizeString.indexOf(".");
            fileSizeString=(fileSizeString+"000").substring(0, dotIndex+2)+"MB";
        }
        return fileSizeString;
    }
	
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Plays the push-right exit animation unless gotoActivityNoAnim set finishNoAnim, and clears
	 * the flag so later finishes animate again.
	 */
	public void finish(){
		super.finish();
		if(finishNoAnim){
			finishNoAnim=false;
		}else{
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
	}
	
	/*
	 * 从资源文件中获取字符串
	 */
	public String getStringFromRes(int id) {
		return getResources().getString(id);
	}

	protected void onDestroy() {
		super.onDestroy();
	}
}
