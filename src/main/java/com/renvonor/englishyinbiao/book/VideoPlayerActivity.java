/*
 * Plays a video full screen after its file has been prepared on a background thread. initView
 * copies the intent extras into fields, shows a progress dialog and starts a worker that sets
 * pathYinVideo_jiemi through loadData or loadData_normal. The worker then sends message 100 to
 * myHandler, which builds the GooglePlayVideo player on the main thread with that path, the
 * subtitle path and isYingShi, then closes the dialog. onPause and onDestroy pause and release the
 * player only once it exists. The static renameFileMp4_recycle copies a file and decrements each
 * byte of the first block it reads.
 */
package com.renvonor.englishyinbiao.book;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.renvonor.englishyinbiao.common.GooglePlayVideo;
import com.renvonor.englishyinbiao.query.QueryTestActivity;
import com.renvonor.zeroenglish.BaseActivity;
import com.renvonor.zeroenglish.R;
import com.renvonor.zeroenglish.common.CommonUtil;
import com.renvonor.zeroenglish.common.Constant;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoPlayerActivity extends BaseActivity{
	
    private GooglePlayVideo mGooglePlayVideo;
	
	private String unitName;
	private int unitIndex;
	private int termIndex;
	private int termAddValue;
	private int wordRawId;
	private String subtitlePath;

	private String pathYinVideo_jiemi;
	private String pathYinVideo;
	private boolean isYingShi=false;
	private boolean isJiaMi;
	
	/**
	 * This handler is built while the activity is constructed, so it runs on the main thread's
	 * looper. Message 100 comes only after the worker has finished. pathYinVideo_jiemi can still
	 * be null at that point, because loadData_normal returns early when the source file is
	 * missing.
	 */
	Handler myHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==100)
				{
					mGooglePlayVideo=new GooglePlayVideo(mContext);
					mGooglePlayVideo.initGooglePlay_video_full(VideoPlayerActivity.this, pathYinVideo_jiemi,subtitlePath,isYingShi);
					stopProgressDialog();
				}
			}
	};
    
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_player_google);
    	// Any exception from initView is swallowed, such as a null extras bundle. The screen then
    	// stays up with no player and no progress dialog.
    	try {
    		initView();
		} catch (Exception e) {}
    }
	
	@Override
    public void onResume() 
	{
	     super.onResume();		
	}
	
	
	
	
	public void initView() {
		try {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {}
		
		Bundle extras = getIntent().getExtras();		
		termIndex = extras.getInt(Constant.EXTRA_TERM_INDEX);
		unitIndex = extras.getInt(Constant.EXTRA_UNIT_INDEX);
		unitName = extras.getString(Constant.EXTRA_UNIT_NAME);
		pathYinVideo = extras.getString(Constant.EXTRA_WORD_MP3_PATH);
		isYingShi=extras.getBoolean(Constant.EXTRA_IS_YING);
		isJiaMi=extras.getBoolean(Constant.EXTRA_IS_JIAMI);
		termAddValue = getIntent().getExtras().getInt("termAddValue");
		wordRawId=extras.getInt(Constant.EXTRA_WORD_RAW_ID);
		subtitlePath=extras.getString("subtitlePath");
		

		showProgressDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Only ZERO_TERM_VIDEO_YING combined with isJiaMi goes through loadData. Every
				// other case plays the source file as it is.
				if(termAddValue==Constant.ZERO_TERM_VIDEO_YING)
				{
					if(isJiaMi)
						loadData();
					else
						loadData_normal();
				}
				else
				{
					loadData_normal();
				}
				
				myHandler.sendEmptyMessage(100);
				
			}
		}).start();
		

	}
	
	private void loadData() 
	{
		try {
			
			// The derived path is the source path plus ".mp4", for example "/v/clip" becomes
			// "/v/clip.mp4". If that file already exists it is reused, so the conversion runs once
			// per file.
			pathYinVideo_jiemi=pathYinVideo+".mp4";
			if(new File(pathYinVideo_jiemi).exists())
			{ 
				return;
			}
			
			// When the source is missing, the derived path is still set even though no file was
			// written.
			if(!new File(pathYinVideo).exists()) {
				return;
			}
			
			byte[] mByte=null;
			QueryTestActivity mActivity=new QueryTestActivity(mContext);
			// jiemi returns the whole output as one byte array held in memory, and it is written
			// with a single call.
			mByte=mActivity.jiemi(pathYinVideo,VideoPlayerActivity.this);
			FileOutputStream f=new FileOutputStream(new File(pathYinVideo_jiemi));
			f.write(mByte);
			f.flush();
			f.close();
		} catch (Exception e) {
			new File(pathYinVideo_jiemi).delete();// 不留下残缺的文件，下次重新生成
		}
	}
	private void loadData_normal() 
	{
		try {
			
			if(!new File(pathYinVideo).exists())
				return;
			
			// No copy is made here: the player reads the source path directly.
			pathYinVideo_jiemi=pathYinVideo;
		} catch (Exception e) {}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mGooglePlayVideo!=null)
			mGooglePlayVideo.pause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mGooglePlayVideo!=null)
			mGooglePlayVideo.releaseVideo();
	}
	
	
	
	/**
	 * The buffer is 10240*10 = 102400 bytes.
	 */
	public final static int NOW_MAXMUM=10240*10;// 缓冲区大小 只对第一块数据做处理
	
	/**
	 * Copies oldfilePath to newFilePath and overwrites the target. It returns without writing
	 * anything if the source cannot be opened, and it logs all other I/O errors instead of
	 * throwing them.
	 */
	public static void renameFileMp4_recycle( String oldfilePath ,String newFilePath)
	{  
		CommonUtil.createFile(newFilePath);
		File old=new File(oldfilePath);
		File newFil=new File(newFilePath);
		FileInputStream  f = null;
		try {
			f=new FileInputStream(old);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		BufferedOutputStream  fo = null;
		try {
			fo = new BufferedOutputStream(new FileOutputStream(newFil,false));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		byte[] b = new byte[NOW_MAXMUM];
		int a;
		int i=0;
		try {
			// The first block is whatever the first read returns, which can be fewer than 102400
			// bytes even before the end of the file.
			while ((a = f.read(b, 0, (b.length))) != -1) 
			{  
				if(i==0)
				{
					// Every byte of the buffer is decremented, but only the first a bytes are
					// written. For a 500-byte file, a is 500, all 102400 slots change and 500 are
					// written. A byte of 0 wraps to -1.
					for(int j=0;j<b.length;j++)
					{
						b[j]--;
					}
					fo.write(b, 0, a);
				}
				else
				{
					fo.write(b, 0, a);
				}
				i++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} // 循环读写  
		try {
			fo.flush(); // 清除缓冲区  
			fo.close();
			f.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}  

}
